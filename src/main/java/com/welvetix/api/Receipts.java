package com.welvetix.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.welvetix.api.terminal.ReceiptDeliveryListener;
import com.welvetix.commons.APIParameters;
import com.welvetix.commons.Extras;
import com.welvetix.commons.ZLog;
import com.welvetix.commons.ZoopCommons;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import org.json.JSONObject;

/**
 * Sends sales receipts through the API's receipt endpoints. Each send is an asynchronous POST, and
 * its outcome reaches the caller only through the optional listener.
 */
public class Receipts {
	public static AsyncHttpClient asyncClient;

	/**
	 * Email transaction receipt.
	 * <p>
	 * Used to send an email receipt to the buyer.
	 * <p>
	 * @param salesReceipt Sales receipt object containing the "sales_receipt" id
	 * @param toAddress string with the email address, where the receipt must be sent.
	 */
	public static boolean sendEmailReceipt(JSONObject salesReceipt, String toAddress)
			throws Exception {
		// With a null listener the request is still sent, but no result is reported.
		return sendEmailReceipt(salesReceipt, toAddress, null);
	}

	public static boolean sendEmailReceipt(JSONObject salesReceipt, String toAddress,
			final ReceiptDeliveryListener listener) throws Exception {
		// The URL is a template. sendReceipt fills in its MARKETPLACE_ID and RECEIPT_ID
		// placeholders.
		String fullUrlReceipt = Extras.getURL("zoopSendReceiptViaEmailEndpoint");

		JSONObject objectReceipt = new JSONObject();
		// These flags go out as the strings "false" and "true", not as JSON booleans.
		objectReceipt.put("subscription_track", "false");
		objectReceipt.put("bypass_list_management", "true");
		objectReceipt.put("to", toAddress);

		return sendReceipt(RECEIPT_TYPE_EMAIL, fullUrlReceipt, objectReceipt, salesReceipt, listener);
	}

	/**
	 * Sends an transaction receipt by SMS to the given phone number.
	 * <p>
	 * Used to send an SMS receipt to the buyer.
	 * <p>
	 * @param salesReceipt Sales receipt object containing the "sales_receipt" id
	 * @param toNumber string with the recipient celular phone number, where the receipt must be sent
	 */
	public static boolean sendSMSReceipt(JSONObject salesReceipt, String toNumber)
			throws Exception {
		return sendSMSReceipt(salesReceipt, toNumber, null);
	}

	public static boolean sendSMSReceipt(JSONObject salesReceipt, String toNumber,
			final ReceiptDeliveryListener listener) throws Exception {
		String fullUrlReceipt = Extras.getURL("zoopSendReceiptViaSMSEndpoint");

		JSONObject objectReceipt = new JSONObject();
		objectReceipt.put("to", toNumber);

		return sendReceipt(RECEIPT_TYPE_SMS, fullUrlReceipt, objectReceipt, salesReceipt, listener);
	}

	/**
	 * Will send the transaction receipt to the default Buyer's receipt delivery
	 * channel.
	 * <p>
	 * Used to send an receipt to a buyer, without the seller know the
	 * appropriated contact information
	 * <p>
	 * @param salesReceipt Sales receipt object containing the "sales_receipt" id
	 * @param listener Object that implements the interface {@link ReceiptDeliveryListener}, to be notified of receipt transmission.
	 */
	public static boolean sendReceiptToBuyerDefault(JSONObject salesReceipt,
			final ReceiptDeliveryListener listener) throws Exception {
		String fullUrlReceipt = Extras.getURL("zoopSendReceiptViaDefaultEndpoint");

		// A null body makes sendReceipt post with no entity at all.
		return sendReceipt(RECEIPT_TYPE_DEFAULT_METHOD, fullUrlReceipt, null, salesReceipt, listener);
	}

	/**
	 * These values tell the success handler which listener callback to call.
	 */
	public static final int RECEIPT_TYPE_EMAIL = 1;
	public static final int RECEIPT_TYPE_SMS = 2;
	public static final int RECEIPT_TYPE_DEFAULT_METHOD = 3;

	/**
	 * The return value is always true, even when building the request throws and the exception is
	 * caught below. The real outcome arrives only through the listener.
	 */
	public static boolean sendReceipt(final int method, String fullUrlReceipt,
			JSONObject objectReceipt_P, JSONObject salesReceipt, final ReceiptDeliveryListener listener){
		try { 
			// getMarketplaceId throws when no ID is configured. salesReceipt must contain
			// "sales_receipt", or getString throws. Both cases end in the catch below.
			fullUrlReceipt = fullUrlReceipt.replace("MARKETPLACE_ID", ZoopAPI.getInstance()
					.getMarketplaceId());

			fullUrlReceipt = fullUrlReceipt
					.replace("RECEIPT_ID", salesReceipt.getString("sales_receipt"));

			// Each call replaces the static client, so the field only ever holds the most recent
			// one.
			asyncClient = new AsyncHttpClient();
			// The publishable key is sent as the basic-auth user name, with an empty password.
			asyncClient.setBasicAuth(ZoopAPI.getInstance().getPublishableKey(), "");
			// 10 is passed as the fallback when the "HTTP Timeout" parameter is absent.
			asyncClient.setTimeout(APIParameters.getInstance().getIntParameter("HTTP Timeout",10));

			StringEntity stEntity = null;
			if (objectReceipt_P != null) {
				stEntity = new StringEntity(objectReceipt_P.toString());
				stEntity.setContentType(new BasicHeader("Content-Type",
						"application/json"));
			}

			ZLog.logMessageNumberExtra(677496, fullUrlReceipt, 0L, String.valueOf(objectReceipt_P));

			asyncClient.post(ZoopCommons.getContext(), fullUrlReceipt, stEntity,
					"application/json", new JsonHttpResponseHandler() {
						@Override
						public final boolean getUseSynchronousMode() {
							return false;
						};

						@Override
						public final void onSuccess(int statusCode, Header[] headers,
								JSONObject obj) {
							if (listener != null) {
								try { 
									if (RECEIPT_TYPE_EMAIL == method) {
										listener.emailReceiptResult(0);
									} else if (RECEIPT_TYPE_SMS == method) {
										listener.smsReceiptResult(0);
									} else if (RECEIPT_TYPE_DEFAULT_METHOD == method) {
										// For the default method, the server's "delivery_method"
										// picks the callback. Only "email" and "sms" notify the
										// listener, and other values are only logged. If the key
										// is missing, the listener is not called.
										if (obj.has("delivery_method")) {
											if (obj.getString("delivery_method").compareTo("email") == 0) {
												listener.emailReceiptResult(0);
											} else if (obj.getString("delivery_method").compareTo("sms") == 0) {
												listener.smsReceiptResult(0);
											} else {
												ZLog.warning(677027, obj.toString(5));
											}
										}
									}
								} catch (Exception e) {
									ZLog.warning(677294);
								}
							}

						}

						@Override
						public final void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							try {
								ZLog.error(677121, errorResponse.toString(5));
							} catch (Exception e) {
								ZLog.warning(677295);
								ZLog.exception(677295, e);
							}
							notifyFailure(method, listener, 1);
						}

						@Override
						public final void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							ZLog.exception(677445, throwable);
							ZLog.logMessageNumber(677446, responseString, statusCode);
							if (listener == null) {
								return;
							}
							if (responseString.indexOf("prefix matching dst number") > 0) {
								listener.smsReceiptResult(2);
							} else {
								notifyFailure(method, listener, 1);
							}
						}

					});

		} catch (Exception e) {
			ZLog.exception(677291, e);
			notifyFailure(method, listener, 1);
		}
		return true;
	}

	private static void notifyFailure(int method, ReceiptDeliveryListener listener, int result) {
		if (listener == null) {
			return;
		}
		if (RECEIPT_TYPE_EMAIL == method) {
			listener.emailReceiptResult(result);
		} else {
			listener.smsReceiptResult(result);
		}
	}
	
	
	

}
