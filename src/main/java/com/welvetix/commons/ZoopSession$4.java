package com.welvetix.commons;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

// Create a handler for the connection to the server
final class ZoopSession$4 extends JsonHttpResponseHandler {
		/**
		 * Handler for httpSynchronousRequestWithEtag, running in synchronous mode.
		 */
		private ZoopSession session;
		private JSONObject[] objects;
		private boolean[] successFlags;
		private CountDownLatch latch;
		private Exception[] errors;

		ZoopSession$4(ZoopSession session, JSONObject[] objects, boolean[] successFlags,CountDownLatch latch, Exception[] errors) {
			this.session = session;
			this.objects = objects;
			this.successFlags = successFlags;
			this.latch = latch;
			this.errors = errors;
		}
		@Override
		public boolean getUseSynchronousMode() {
			return true;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
			try {
				if (this.session.captureDeviceDateOffset){
					try {
						for (final Header header : headers) {
							if (header.getName().compareTo("Date") == 0) {
								SimpleDateFormat dateFormat
										= new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzz", Locale.US);
								this.session.lastServerDatetime = null;
								this.session.lastServerDatetime = dateFormat.parse(header.getValue().substring(5));
								this.session.deviceMillisOffset = System.currentTimeMillis() - this.session.lastServerDatetime.getTime();
								break;
							}
						}
					}
					catch(Exception exc){
						ZLog.exception(677557, exc);
					}
					this.session.captureDeviceDateOffset = false;
				}
				// A null json makes this throw. Success then stays false with no exception
				// recorded, and the caller's rethrow sees null.
				String up = json.toString(5);
				if (up.length() > 1000) up = up.substring(0, 1000);
				objects[0] = json;
				successFlags[0] = true;
			} catch (Exception e) {
				ZLog.exception(677298, e);
			}
			// Reached on every path, whether or not the try block failed.
			latch.countDown();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorJO) {

			// Certificate failures keep the server's JSON, with "message" replaced by a configured
			// text. Any other failure becomes a plain Exception carrying the error body.
			if (throwable.toString().contains("No peer certificate")) {
				try {
					ZoopSessionHTTPJSONResponseException zse = new ZoopSessionHTTPJSONResponseException(677448, statusCode, errorJO);
					errorJO.put("message", APIParameters.getInstance().getStringParameter(878201));
					errors[0] = zse;
				} catch (Exception e) {
					String message = throwable != null ? "Error processing onFailure - Message: " + throwable.getMessage() : "Error processing onFailure";
					errors[0] = new Exception(message);
				}
			} else {
				errors[0] = new Exception("Error getting JSON.\nresponse=\n" + errorJO);
			}
			successFlags[0] = false;
			latch.countDown();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			errors[0] = new Exception("Error getting JSON.\nresponse=\n" + responseString);
			successFlags[0] = false;
			latch.countDown();
		}
	}
