package com.welvetix.commons;

/**
 * Here we keep hard coded internal constants
 */

public class Configuration {

    /**
     * Compile-time constants: branches that test them are fixed when the code is built.
     */
    public static final boolean DEBUG_BC_LOW_LEVEL_COMMANDS = false;


    public static final int DEFAULT_LOG_SENDING_STYLE = 1;


    public static final boolean DEBUG_MODE = false;

	public static final boolean TESTING_VERSION_ALLOW_MAGSTRIPE_ALWAYS = false;

	/**
	 * When not null, DeviceMonitor logs this value instead of the device location.
	 */
	public static final String sTestOutputAllDeviceInfoData = null;


    /**
     * Ids are bytes, so they cannot exceed 127. The "next" entry must stay one above the highest
     * id.
     */
    public final static byte APPLICATION_ID_ZOOP_ANDROID_SDK_GENERIC_ID = 1;
    public final static byte APPLICATION_ID_ZOOP_CHECKOUT_LITE_EASY = 10;
    public final static byte APPLICATION_ID_ZOOP_CHECKOUT_TOPPAG = 11;
    public final static byte APPLICATION_ID_ZOOP_CHECKOUT_RECEBAAKI = 12;
    public final static byte APPLICATION_ID_ZOOP_CHECKOUT_CLUBEORGANICO = 13;
    public final static byte APPLICATION_ID_ZOOP_CHECKOUT_QTALPAY = 14;
    public final static byte APPLICATION_ID_ZOOP_CHECKOUT_ACISA = 15;
    public final static byte APPLICATION_ID_ZOOP_CHECKOUT_COMPUFACIL = 16;
	public final static byte APPLICATION_ID_ZOOP_CHECKOUT_next = 17;   // One more than the last id above

    public static final boolean DEFAULT_PASS_PLATFORM_TAGS_TO_FINISH_CHIP = false;


}
