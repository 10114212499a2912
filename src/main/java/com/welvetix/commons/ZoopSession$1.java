package com.welvetix.commons;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Async handler used by _postAsyncRESTRequest. It forwards results to the receiver and logs
 * exceptions thrown by requestOK.
 */
final class ZoopSession$1 extends JsonHttpResponseHandler {
	private ZoopSession.HTTPJSONReceiver receiver;
	private int requestId;

	ZoopSession$1(final ZoopSession.HTTPJSONReceiver httpjsonReceiver,  final int requestId) {
		this.receiver = httpjsonReceiver;
		this.requestId = requestId;
	}

	public boolean getUseSynchronousMode() {
		return false;
	}

	public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
		ZLog.logNumber(677158, statusCode);
		try {

			receiver.requestOK(requestId,json);
		} catch (Exception e) {
			ZLog.exception(677159, e);
		}

	}

	/**
	 * Discards the server's error body and sends {"error":{...}} with status_code 8781006 and a
	 * status_subcode. The id is 408 for a connect timeout, the response status for
	 * HttpResponseException, and 404 otherwise.
	 */
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorJO) {
		try {
			JSONObject json = new JSONObject();
			errorJO = new JSONObject();
			json.put("error", errorJO);
			errorJO.put("status_code", 8781006);
			if (throwable.getCause() instanceof ConnectTimeoutException) {
				errorJO.put("status_subcode", HttpURLConnection.HTTP_CLIENT_TIMEOUT);
				errorJO.put("type", "Client network timeout");
				receiver.requestFailed(HttpURLConnection.HTTP_CLIENT_TIMEOUT,throwable,json);
			}
			else if (throwable.getCause() instanceof HttpResponseException) {
				HttpResponseException httpResponseException = (HttpResponseException) throwable.getCause();
				errorJO.put("status_subcode", httpResponseException.getStatusCode());
				errorJO.put("type", "Unknown client network timeout");
				receiver.requestFailed(httpResponseException.getStatusCode(),throwable,json);
			}
			else {
				errorJO.put("status_subcode", 0);
				receiver.requestFailed(HttpURLConnection.HTTP_NOT_FOUND,throwable,json);
			}

		} catch (Exception e) {
			// If building that JSON fails, the receiver still gets 408, with a null body.
			receiver.requestFailed(HttpURLConnection.HTTP_CLIENT_TIMEOUT,throwable,null);
		}
	}

	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		onFailure(statusCode, headers, throwable, (JSONObject) null);
	}

}
