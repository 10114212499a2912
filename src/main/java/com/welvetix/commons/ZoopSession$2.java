package com.welvetix.commons;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

// Create a handler for the connection to the server
final class ZoopSession$2 extends JsonHttpResponseHandler {
	/**
	 * Handler for httpSynchronousRESTRequestWithEtag. It writes into the caller's arrays and runs
	 * in synchronous mode, so it has finished before the request call returns.
	 */
	private ZoopSession session;
	private StringBuffer buffer;
	private JSONObject[] objects;
	private boolean[] successFlags;
	private Exception[] errors;
	private String eTag;

	ZoopSession$2(ZoopSession session, StringBuffer buffer, JSONObject[] objects, boolean[] successFlags, Exception[] errors,
			String eTag) {
		this.session = session;
		this.buffer = buffer;
		this.objects = objects;
		this.successFlags = successFlags;
		this.errors = errors;
		this.eTag = eTag;

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,JSONObject json) {
		ZLog.logNumber(677154, statusCode);
		try {
			if (session.captureDeviceDateOffset){
				try {
					for (final Header header : headers) {
						if (header.getName().compareTo("Date") == 0) {
							SimpleDateFormat dateFormat
									= new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzz", Locale.US);
							session.lastServerDatetime = null;
							session.lastServerDatetime = dateFormat.parse(header.getValue().substring(5));
							session.deviceMillisOffset = System.currentTimeMillis() - session.lastServerDatetime.getTime();
							break;
						}
					}
				}
				catch(Exception exc){
					ZLog.exception(677557, exc);
				}
				session.captureDeviceDateOffset = false;
			}
			// The ETag name is matched ignoring case, and only the first match is appended. The
			// buffer is never cleared, so a caller expecting only the new ETag must pass an empty
			// buffer.
			if (buffer != null){
				for (final Header header : headers) {
					if (header.getName().compareToIgnoreCase("ETag") == 0) {
						buffer.append(header.getValue());
						break;
					}
				}
			}

			objects[0] = json;
			successFlags[0] = true;

		} catch (Exception e) {
			ZLog.exception(677155, e);
			successFlags[0] = false;
			errors[0] = e;
		}
	}

	@Override
	public void onFailure(int statusCode,Header[] headers, String errorMessage,Throwable throwable){
		// A 200 whose body was not JSON still counts as success, with a null result.
		if(HttpURLConnection.HTTP_OK==statusCode){
			successFlags[0] = true;
			objects[0] = null;
		}else{
			ZLog.exception(677463, throwable);
			ZoopSessionHTTPJSONResponseException zse = new ZoopSessionHTTPJSONResponseException(677463, statusCode, null);
			errors[0] = zse;
			successFlags[0] = false;
		}
	}

	@Override
	public boolean getUseSynchronousMode() {
		return true;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwableErr, JSONObject errorMessageJO){
		successFlags[0] = false;
		ZLog.logCode(677186);
		// A 304 is success with a null result only when an If-None-Match value was sent. Otherwise
		// it becomes an error.
		if (HttpURLConnection.HTTP_NOT_MODIFIED == statusCode) {
			if (this.eTag != null){
				objects[0] = null;
				successFlags[0] = true;
			}
			else {
				ZoopSessionHTTPJSONResponseException zse = new ZoopSessionHTTPJSONResponseException(677279, statusCode, errorMessageJO);
				errors[0] = zse;
			}
			return;
		}
		if (HttpURLConnection.HTTP_INTERNAL_ERROR == statusCode) {
			ZoopSessionHTTPJSONResponseException zse = new ZoopSessionHTTPJSONResponseException(677280, statusCode, errorMessageJO);
			errors[0] = zse;
			return;
		}

		try {
			String errorDescription = throwableErr.toString();
			ZLog.exception(677189, throwableErr);
			try {
				String json = errorMessageJO.toString(5);
				ZLog.logMessageNumber(677187,"JSON=\n" + json, statusCode);
			} catch (Exception e) {
				errors[0] = e;
			}
			// Both texts must appear after position 0 of the description. The replacement body
			// asks the user to check the device clock. The exception built just below then
			// replaces this one, but it keeps this body.
			if(errorDescription.indexOf("SSLHandshakeException")>0 && errorDescription.indexOf("Certificate not valid until")>0){
				try {
					errorMessageJO = new JSONObject("{" +
							"    \"error\": {" +
							"        \"status\": \"Invalid datetime error\"," +
							"        \"status_code\": 677560," +
							"        \"type\": \"client_error\"," +
							"        \"category\": \"client_configuration_error\"," +
							"        \"message\": \"Verifique o relógio do celular/ tablet. Provavelmente a data e hora estão incorretas.\"" +
							"     }" +
							"}");
					ZoopSessionHTTPJSONResponseException zse = new ZoopSessionHTTPJSONResponseException(677560, statusCode, errorMessageJO);
					errors[0] = zse;
				}catch(Exception e){
					ZLog.exception(677561, e);
				}

			}
			ZoopSessionHTTPJSONResponseException zse = new ZoopSessionHTTPJSONResponseException(677281, statusCode, errorMessageJO);
			errors[0] = zse;
		} catch (Exception e) {
			ZLog.exception(677188, e);
			successFlags[0] = false;
			errors[0] = e;
		}
	}
}
