package com.welvetix.api;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.welvetix.commons.APIParameters;
import com.welvetix.commons.ZLog;
import com.welvetix.commons.ZoopAPIDBOpenHelper;
import com.welvetix.commons.ZoopCommons;
import com.welvetix.pending.TransactionCommitter;

import java.util.concurrent.CountDownLatch;

/**
 * Process-wide singleton that holds the application context and the credentials used by API calls.
 */
public class ZoopAPI {

	// The API client itself
	private static ZoopAPI instance = null;

	private Context context = null;
	private String marketplaceId = null;
	private String sellerId = null;
	private String publishableKey = null;
	private byte platformType = -1;

	/**
	 * The instance is created lazily on the first call, and every later call returns that same
	 * instance.
	 */
	public static ZoopAPI getInstance() {
		if (instance == null) {
			instance = new ZoopAPI();
		}
		return instance;
	}

	/**
	 * A value set by initialize takes priority over the stored "marketplaceId" parameter. If both
	 * are null, this logs and throws.
	 */
	public String getMarketplaceId() throws Exception {
		if (marketplaceId != null) {
			return marketplaceId;
		} else {
			String s = APIParameters.getInstance().getStringParameter("marketplaceId");
			if (s != null) {
				return s;
			} else {
				Exception e = new Exception(
						"Error initializing Zoop Android SDK: marketplace_id is null");
				ZLog.exception(677477, e);
				throw e;
			}
		}
	}

	public String getSellerId() throws Exception {
		if (sellerId != null) {
			return sellerId;
		} else {
			String s = APIParameters.getInstance().getStringParameter("sellerId");
			if (s != null) {
				return s;
			} else {
				Exception e = new Exception(
						"Error initializing Zoop Android SDK: seller_id is null");
				ZLog.exception(677478, e);
				throw e;
			}
		}
	}

	public void setSellerId(String sellerId) throws Exception {
		this.sellerId =sellerId;
	}

	/**
	 * Unlike the ID getters, this returns null instead of throwing when no key is found.
	 */
	public String getPublishableKey() throws Exception {
		if (publishableKey != null) {
			return publishableKey;
		} else {
			String s = APIParameters.getInstance().getStringParameter("publishableKey");
			if (s != null) {
				return s;
			} else {
				return null;
			}
		}
	}

	CountDownLatch initLatch = null;

	/**
	 * basicInitialize runs with platform 1 only if no context exists yet. The three values are
	 * stored before validation, so a call that throws still leaves them set. Every missing name is
	 * collected into one exception message.
	 */
	public void initialize(Application application, String marketplaceId_P,
			String sellerId_P, String publishableKey_P) throws Exception {
		if (context == null) {
			basicInitialize (application, (byte) 1);
		}

		marketplaceId = marketplaceId_P;
		sellerId = sellerId_P;
		publishableKey = publishableKey_P;

		StringBuffer errors = new StringBuffer();
		// -1 means no platform has been set yet.
		if (-1 == platformType) {
			platformType = 1;
		}
		Settings.Secure.getString(context
				.getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		if (marketplaceId == null) {
			errors.append("marketplaceId");
			errors.append(" can't be null. ");
		} else {
			ZLog.logMessage(677286, marketplaceId);
		}
		if (sellerId == null) {
			errors.append("sellerId");
			errors.append(" can't be null. ");
		} else {
			ZLog.logMessage(677287, sellerId);
		}
		if (publishableKey == null) {
			errors.append("publishableKey");
			errors.append(" can't be null. ");
		} else {
			ZLog.logCode(677288);
		}
		if (errors.length() > 0) {
			Exception e = new Exception(
					"Error initializing Zoop Android SDK: " + errors.toString());
			ZLog.exception(677381, e);
			throw e;
		}

		// The latch is created before the thread starts, so waitInitialization can see it straight
		// away.
		initLatch = new CountDownLatch(1);

		// Initialize the parameter controller on background
		initThread = new ApiInitThread();
		initThread.start();
		// transactions commit
		TransactionCommitter.getInstance();
	}

	private ZoopAPI.ApiInitThread initThread = null;

	/**
	 * Loads the parameters for the seller, refreshes them, and then releases any waiters. If
	 * either step throws, the error is logged and waiters are still released.
	 */
	final class ApiInitThread extends Thread {
		private ZoopAPI owner = null;

		public ApiInitThread() {
			super("Zoop APT");
			owner = ZoopAPI.this;
		}

		@Override
		public final void run() {
			try {
					APIParameters api = APIParameters.getInstance();
					api.processAPIParametersInitialization(owner
							.getSellerId());
					api.updateAPIParameters();
					owner.initLatch.countDown();
					// Clearing the field makes later waitInitialization calls return immediately.
					owner.initLatch = null;
			} catch (Exception e) {
				ZLog.exception(677043, e);
				CountDownLatch latch = owner.initLatch;
				if (null != latch) {
					latch.countDown();
					owner.initLatch = null;
				}
			}
		}
	}

	/**
	 * Waits for SDK initialization to complete, to have full SDK functionality
	 * available.
	 */
	public void waitInitialization() {
		// The field is read once because the init thread may set it to null at any moment.
		CountDownLatch latch = initLatch;
		if (null != latch) {
			try {
				latch.await();
				ZLog.logCode(677122);
			} catch (Exception e) {
				ZLog.exception(677044, e);
			}
		}
	}

	/**
	 * Initialize components
	 * 
	 * @param application To be provided with application context
	 * @param platform_P Platform type, used in the client unique id.
	 * @throws Exception If any error in initialization process.
	 */
	public void basicInitialize(Application application, byte platform_P) throws Exception {
		// context must be set before getApplicationContext is called below.
		context = application;
		platformType = platform_P;

		String androidId = Settings.Secure.getString(context
				.getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// The client id is the ANDROID_ID followed by "_" and the platform, for example a suffix
		// of "_1" for platform 1.
		ZoopCommons.initialize(getApplicationContext(), androidId + "_"
				+ platformType);
		ZLog.setLoggingDB(ZoopAPIDBOpenHelper.getInstance());
		APIParameters.getInstance().processAPIParametersInitialization(null);

		Long uniqueId = APIParameters.getInstance().getLongParameter(
				"clientId");
		if (uniqueId == null) {
			// The platform goes in the top byte and the millisecond clock in the low bits. For
			// platform 1, 1L<<56 = 72057594037927936, plus e.g. 1000000000000 ms. That clock value
			// is far below 2^56, so the platform byte stays intact.
			uniqueId = ((long) platformType << 56)
					+ System.currentTimeMillis();
			// Because the id is persisted, device details are logged only on the first
			// initialization.
			APIParameters.getInstance().putLongParameter("clientId",
					uniqueId);
			ZLog.setLoggingUniqueId(androidId);
			ZLog.logMessage(677356, Long.toString(uniqueId));

			ZLog.logMessageNumber(677350,
					Build.VERSION.INCREMENTAL, Build.VERSION.SDK_INT);
			ZLog.logMessage(677358, Build.VERSION.CODENAME);
			ZLog.logMessage(677360, Build.MANUFACTURER);
			ZLog.logMessage(677359, Build.MODEL);
			ZLog.logMessage(677351, Build.HARDWARE);
			ZLog.logMessage(677352, Build.BRAND);
			ZLog.logMessage(677353, Build.DEVICE);
			ZLog.logMessage(677354, Build.FINGERPRINT);
			ZLog.logMessage(677355, Build.ID);
			ZLog.logMessage(677382, androidId);
		} else {
			ZLog.setLoggingUniqueId(androidId);
		}
	}

	/**
	 * Set marketplace and seller IDs to null.
	 * <p>Resets the last marketplace and seller used in the Android SDK, so it is
	 * necessary to redefine the set of IDs used in subsequent
	 * operations.
	 */
	public void detachMarketplaceAndSeller() {
		APIParameters.getInstance().resetSetId(null);
		marketplaceId = null;
		sellerId = null;
		// setUFU(null) switches replacement on with no UFU. getUFU will then still apply a
		// payments replacement URL if one was set earlier.
		setUFU(null);
	}

	public static Context getApplicationContext() {
		// Throws NullPointerException if neither initialize nor basicInitialize has run.
		return getInstance().context.getApplicationContext();
	}

	/******************************************************************************************************************
	 * URL replacement, to run the API calls against another server.
	 */

	private static boolean replacementEnabled = false;
	private static String paymentsReplacementUrl = null;
	private static String ufuReplacement = null;

	public static String getUFU(String officialUFUinput) {
		if (!replacementEnabled){
			return officialUFUinput;
		}
		
		if (paymentsReplacementUrl != null) {
			return officialUFUinput.replace("https://api.payments.example",
					paymentsReplacementUrl);
		}
		if (ufuReplacement == null) {
			return officialUFUinput;
		}
		return officialUFUinput.replace("https://", ufuReplacement);
	}

	/**
	 * Will replace the base URL used to send pos transactions with another URL.
	 * 
	 * @param URL replacement base URL
	 */
	public static void setZoopPaymentsReplacementURL(final String URL) {
		// Nothing in this class turns replacement off again once it is enabled.
		replacementEnabled = true;
		paymentsReplacementUrl = URL;
	}

	/**
	 * Replaces the https part of the API URL with the parameter string passed.
	 * <p>This mechanism can be useful for developing new features or debugging
	 * purposes.
	 * 
	 * @param URL UFU to be used instead of the official Zoop API
	 */
	public static void setUFU(final String URL) {
		replacementEnabled = true;
		ufuReplacement = URL;
	}

	/**
	 * Replaces the application context.
	 * @param context new instance of application context
	 */
	public void resetApplicationContext(Context context) {
		this.context = context;
	}

	public final static String reverseEngineering = "REALLY? Most of the processing and intelligence is on the server side. Client won't help much.";
}
