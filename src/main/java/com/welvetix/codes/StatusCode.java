/*
 * Fixed three-letter status codes wrapped in StatusCode objects. The private constructor limits
 * them to the constants below, so references can be compared with ==, and getCode returns the
 * string.
 */
package com.welvetix.codes;

public final class StatusCode {
	public static final StatusCode OPEN = new StatusCode("OPN");
	public static final StatusCode CLOSE = new StatusCode("CLO");
	public static final StatusCode DISPLAY = new StatusCode("DSP");
	/**
	 * The private non-final constants can be used only inside this class, and only the public
	 * final ones can be used by other classes.
	 */
	private static StatusCode DEVICE_EXCHANGE = new StatusCode("DEX");
	private static StatusCode GATEWAY_KEY = new StatusCode("GKY");
	public static final StatusCode GET_PIN = new StatusCode("GPN");
	public static final StatusCode REMOVE_CARD = new StatusCode("RMC");
	private static StatusCode GENERATE = new StatusCode("GEN");
	public static final StatusCode CARD_KEY = new StatusCode("CKE");
	public static final StatusCode GET_CARD = new StatusCode("GCR");
	public static final StatusCode GET_OFFLINE_CODE = new StatusCode("GOC");
	public static final StatusCode FUNCTION = new StatusCode("FNC");
	private static StatusCode CHIP = new StatusCode("CHP");
	private static StatusCode CANCEL = new StatusCode("CNG");
	
	public static final StatusCode GET_INFO = new StatusCode("GIN");
	private static StatusCode ENABLE = new StatusCode("ENB");
	public static final StatusCode TLI = new StatusCode("TLI");
	public static final StatusCode TLR = new StatusCode("TLR");
	public static final StatusCode TLE = new StatusCode("TLE");
	private static StatusCode GET_DUMP = new StatusCode("GDU");
	public static final StatusCode GET_STATUS = new StatusCode("GTS");
	
	public static final StatusCode DWK = new StatusCode("DWK");
	
	private String code;
	public final String getCode() {
		return code;
	}

	/**
	 * Private, so every code is declared here.
	 */
	private StatusCode(String code) {
		this.code = code;
	}

}
