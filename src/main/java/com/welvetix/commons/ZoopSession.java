/*
 * Sends JSON or form-parameter HTTP requests through the android-async-http library, with a shared
 * user agent, a configurable timeout and the seller ID as the basic-auth user name. Method codes
 * are 1 PUT, 2 POST, 3 GET and 4 DELETE. The async path builds a fresh non-blocking client and
 * hands its outcome to an HTTPJSONReceiver through AsyncRequestHandler. The synchronous paths
 * build a blocking client whose handler writes into one-element arrays; the caller reads them once
 * put, post or get returns, then returns the JSON or throws the stored exception. A singleton
 * holds shared state: the user agent, the latest JSON blocking client for cancellation, and a
 * one-shot flag that makes the next synchronous success record the server Date header and the
 * device clock offset.
 */
package com.welvetix.commons;

import android.os.Build;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.welvetix.api.ZoopAPI;
import com.welvetix.api.ZoopAPIErrors;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * Process-wide session holding the user agent, the last server time and the device clock offset.
 * The handler classes AsyncRequestHandler, SynchronousRESTRequestHandler and
 * SynchronousRequestHandler write directly into its package-private fields.
 */
public class ZoopSession {
	/**
	 * Device time minus server time in milliseconds, so it is positive when the device clock is
	 * ahead. It stays 0 until a synchronous success handler sees captureDeviceDateOffset set and
	 * parses a Date header.
	 */
	long deviceMillisOffset = 0;
	/**
	 * One-shot flag. setCaptureTheDeviceDateOffsetToCheckTime sets it, and the next synchronous
	 * success handler clears it even when no Date header was found or parsing failed.
	 */
	boolean captureDeviceDateOffset = false;
	
	public static final String FILE_DATABASE_PATH = "/fileDB";
	private String userAgent = null;

	/**
	 * Created on the first getInstance call, which also sets the user-agent prefix that initialize
	 * extends.
	 */
	private static ZoopSession instance = null; 
	
	
	public static ZoopSession getInstance(){
			
		if (instance == null){
    		instance = new ZoopSession();
    		instance.userAgent = "Zoop (Android) SDK/";
		}
		
		return instance; 	
	}
	
	public String tweakURLForRuntimeNeeds(String previousURL){
		APIParameters.getInstance();
		return "";
	}
	
	public void initialize(String suffix){
		// Appends rather than replaces, so calling it twice with "x" leaves the prefix followed by
		// "xx".
		userAgent += suffix;
	}
	
	public String getUserAgent(){
		return userAgent;
	}
	
	/**
	 * Callback for the async requests. On success, id is the method code (1 PUT, 2 POST, 3 GET, 4
	 * DELETE). On failure, AsyncRequestHandler passes an HTTP status instead.
	 */
	public interface HTTPJSONReceiver{
		public void requestOK(int id, JSONObject jo);
		/**
		 * errorJO is null when AsyncRequestHandler itself fails while building the error object.
		 */
		public void requestFailed(int id, Throwable throwable, JSONObject errorJO);
	}

	/**
	 * Each verb wrapper only picks the method code; GET and DELETE pass no body. Nothing is
	 * actually thrown from here, because _postAsyncRESTRequest logs its own failures.
	 */
	public void postAsyncRESTRequest(String url, String itemsSellerID, JSONObject jo, HTTPJSONReceiver receiver) throws Exception{
		_postAsyncRESTRequest(2, url, itemsSellerID, jo, receiver);
	}
	
	public void putAsyncRESTRequest(String url, String itemsSellerID, JSONObject jo, HTTPJSONReceiver receiver) throws Exception{
		_postAsyncRESTRequest(1, url, itemsSellerID, jo, receiver);
	}
	
	public void getAsyncRESTRequest(String url, String itemsSellerID, HTTPJSONReceiver receiver) throws Exception{
		_postAsyncRESTRequest(3,url,itemsSellerID,null,receiver);
	}
	
	public void deleteAsyncRESTRequest(String url, String itemsSellerID, HTTPJSONReceiver receiver) throws Exception{
		_postAsyncRESTRequest(4,url,itemsSellerID,null,receiver);
	}

	/**
	 * Builds a new non-blocking client per call. The result reaches the receiver through
	 * AsyncRequestHandler. An exception while building the request is only logged, and the receiver is
	 * then never called.
	 */
	public void _postAsyncRESTRequest(final int methodCode,String url, String itemsSellerID, JSONObject jo, final HTTPJSONReceiver receiver){
		// Built only for logging; toString(5) pretty-prints with an indent of 5, and a failure
		// there is logged while the request still goes ahead.
		String message = url;
		if (jo != null) {
			try {
				message += "\njo=" +jo.toString(5);
			}
			catch (Exception e){
				ZLog.exception(677337, e);
			}
		}

		ZLog.logMessageNumber(677336, message, methodCode);

		AsyncHttpClient client;

		try {
			client = new AsyncHttpClient();
			// Below API level 20, installs a socket factory built on createTrustAllSslContext with
			// browser-compatible hostname verification; newer levels keep the library default.
			if (Build.VERSION.SDK_INT < 20) {
				client.setSSLSocketFactory(new SSLSocketFactory(createTrustAllSslContext(),
								SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER)
				);
			}
			client.setUserAgent(userAgent);
			// The seller ID is the basic-auth user name with an empty password.
			client.setBasicAuth(itemsSellerID, "");
			// Timeout comes from the "HTTP Timeout" parameter with default 10;
			// httpSynchronousRequestWithEtag uses default 30 instead.
			final int httpTimeout = APIParameters.getInstance().getIntParameter("HTTP Timeout",10);
			client.setTimeout(httpTimeout);

			StringEntity entity = null;
			// Used as the content type for PUT and DELETE; POST passes the same literal.
			String jsonType = "application/json"; //default
			if (jo != null) {
				entity = new StringEntity(jo.toString());
			 	ZLog.logMessageNumberExtra(677157, url, 0, "\nJSON=\n" +jo.toString(5));
			}

			// Create a handler for the connection to the server
			AsyncRequestHandler jsonHandler = new AsyncRequestHandler(receiver, methodCode);

			ZLog.logMessage(677140, url);
			// PUT and POST call jo.toString() here, so a null jo throws NullPointerException. It
			// is caught below and only logged, and the receiver is never called. A code other than
			// 1 to 4 sends nothing and also leaves the receiver uncalled.
			if (1 == methodCode) {
				ZLog.logMessage(677141, jo.toString());
				client.addHeader("Content-Type", "application/json");
				client.put(ZoopCommons.getContext(), url, entity, jsonType, jsonHandler);
			} else if (2 == methodCode){
				ZLog.logMessage(677142, jo.toString());
				client.addHeader("Content-Type", "application/json");
				client.post(ZoopCommons.getContext(), url, entity, "application/json", jsonHandler);
			} else if (4 == methodCode){
				// String.valueOf lets DELETE run with a null jo, logging "null" and sending no
				// entity.
				ZLog.logMessage(677142, String.valueOf(jo));
				client.addHeader("Content-Type", "application/json");				
				client.delete(ZoopCommons.getContext(), url, entity, jsonType, jsonHandler);
								
			} else if (3 == methodCode){
				// GET sends no entity and no Content-Type header.
				client.get(ZoopCommons.getContext(), url, jsonHandler);
			}

		} catch (Exception e) {
			// Covers failures while building the client or the StringEntity as well as the
			// NullPointerException above.
			ZLog.exception(677143, e);
		}
	}
	
	/**
	 * Synchronous JSON wrappers, all routed to httpSynchronousRESTRequestWithEtag with no ETag.
	 * Unlike the async DELETE, this DELETE carries a body.
	 */
	public JSONObject postSynchronousRESTRequest(final String url, String itemsSellerID, JSONObject jo) throws Exception{
		return httpSynchronousRESTRequestWithEtag(2, url, itemsSellerID, jo, null, null);
	}

	public JSONObject deleteSynchronousRESTRequest(final String url, String itemsSellerID, JSONObject jo) throws Exception{
		return httpSynchronousRESTRequestWithEtag(4, url, itemsSellerID, jo, null, null);
	}	
	
	public JSONObject putSynchronousRESTRequest(String url, String itemsSellerID, JSONObject jo) throws Exception{
		 return httpSynchronousRESTRequestWithEtag(1, url, itemsSellerID, jo, null, null);
	}

	public JSONObject getSynchronousRESTRequest(String url, String itemsSellerID) throws Exception{
		return httpSynchronousRESTRequestWithEtag(3,url,itemsSellerID,null, null, null);
	}
	
	/**
	 * The server's ETag is appended to newETag, so the caller should pass an empty buffer to read
	 * it back alone.
	 */
	public JSONObject getSynchronousRESTRequestWithETag(String url, String itemsSellerID, String eTag, StringBuffer newETag) throws Exception{
		return httpSynchronousRESTRequestWithEtag(3,url,itemsSellerID,null, eTag, newETag);
	}
	
	public JSONObject httpSynchronousRESTRequest(int method, String url, String itemsSellerID, JSONObject jo) throws Exception{
		return httpSynchronousRESTRequestWithEtag(method, url, itemsSellerID, jo, null, null);
	}
	
	 /**
	  * Latest blocking client created by the two JSON synchronous methods, replaced on every call,
	  * so cancelRunningRequest reaches only the most recent one.
	  */
	 private SyncHttpClient syncClient = null;
	public void cancelRunningRequest(){
	  if(syncClient!=null){
		  // true lets requests that are already running be interrupted.
		  syncClient.cancelAllRequests(true);
	  }
	}

	/** Sends a JSON request with a blocking client. If <e>eTag</e> is given, it is sent in the "If-None-Match" header
	 * and the ETag received from the server is appended to <e>newETag</e>.
	 * @param method - The HTTP method to be used (1 = Put, 2 = Post, 3 = Get, 4 = Delete).
	 * @param url - It represents the URL address.
	 * @param itemsSellerID - The user name for the basic authentication and it can be null.
	 * @param jo - This is a JSONObject data and it can be null.
	 * @param eTag - The ETag previously received and it can be null.
	 * @param newETag - Receives the ETag returned by the server and it can be null.
	 * @return - It returns a JSONObject.
	 * @throws Exception
	 */
	public JSONObject httpSynchronousRESTRequestWithEtag(int method, final String url, String itemsSellerID, final JSONObject jo, String eTag, StringBuffer newETag) throws ZoopSessionHTTPJSONResponseException, Exception{
		// One-element arrays let the handler hand back results. In synchronous mode the callbacks
		// run on this thread before put, post or get returns, so the checks below see their
		// writes.
		final JSONObject[] retval = new JSONObject[1];
		final Exception[] excep =  new Exception[1];
		final boolean[] succeeded = new boolean[1];succeeded[0] = false;
		
		final int httpTimeout = APIParameters.getInstance().getIntParameter("HTTP Timeout",10);
		final SyncHttpClient syncClient = createSyncHttpClient();
		// Stored before sending so another thread can cancel this request through
		// cancelRunningRequest.
		this.syncClient = syncClient;
		syncClient.setUserAgent(userAgent);
		if (itemsSellerID != null) {
			syncClient.setBasicAuth(itemsSellerID, "");
		}
		syncClient.setTimeout(httpTimeout);
		// Conditional GET. A 304 reply to this header ends as success with a null result (see
		// SynchronousRESTRequestHandler).
		if (eTag != null){
			syncClient.addHeader("If-None-Match", eTag);
		}
		// The body stays null without jo; GET never sends one anyway.
		StringEntity newEntity = null;
		if (jo != null){
			newEntity = new StringEntity(jo.toString());
		}
		
		// Create a handler for the connection to the server
		SynchronousRESTRequestHandler jsonHandler = new SynchronousRESTRequestHandler(this, newETag, retval, succeeded, excep, eTag);

		// A code other than 1 to 4 sends nothing, so succeeded stays false and excep[0] stays
		// null. Throwing that null then raises NullPointerException.
		if (1 == method) {
			ZLog.logMessageNumberExtra(677151, url, 0, "");
			syncClient.put(ZoopCommons.getContext(), url, newEntity, "application/json", jsonHandler);
		} else if (2 == method){
			ZLog.logMessageNumberExtra(677152, url, 0, "");
			syncClient.post(ZoopCommons.getContext(), url, newEntity, "application/json", jsonHandler);
		}  else if (4 == method){
			ZLog.logMessageNumberExtra(677152, url, 0, "");
			syncClient.delete(ZoopCommons.getContext(), url, newEntity, "application/json", jsonHandler);
		}  else if (3 == method){
			ZLog.logMessage(677190,url);
			syncClient.get(ZoopCommons.getContext(), url, jsonHandler);
		} 
		// Success can carry a null result: a 304 answering a sent ETag, or a 200 whose body is not
		// a JSON object.
		if (succeeded[0]){
			ZLog.logCode(677146);
			return retval[0];
		}
		else{
			ZLog.logCode(677145);
			// Rethrows what the handler stored; its status code tells a 500 from other failures.
			throw (ZoopSessionHTTPJSONResponseException)excep[0];
		}
		
	}
	
	
	/**
	 * POST-only variant with a transaction id header and an inline handler. It keeps the
	 * Date-offset capture but has no ETag or 304 handling.
	 */
	public JSONObject httpPostSynchronousRESTRequestWithTransactionUniqueId(final String url, String itemsSellerID, final JSONObject jo, String transactionUniqueId) throws ZoopSessionHTTPJSONResponseException, Exception{
		ZLog.logMessageNumber(677300,url, 2L);
		final JSONObject[] retval = new JSONObject[1];
		final Exception[] excep =  new Exception[1];
		final boolean[] succeeded = new boolean[1];succeeded[0] = false;
		
		final int httpTimeout = APIParameters.getInstance().getIntParameter("HTTP Timeout",10);
		final SyncHttpClient syncClient = createSyncHttpClient();
		this.syncClient = syncClient;
		syncClient.setUserAgent(userAgent);
		if (itemsSellerID != null) {
			syncClient.setBasicAuth(itemsSellerID, "");
		}
		syncClient.setTimeout(httpTimeout);
		if (transactionUniqueId != null){
			// The header is added only for a non-null id; a null id logs a warning and the post
			// still goes out.
			syncClient.addHeader("X-Zoop-TUID", transactionUniqueId);
		}
		else {
			ZLog.warning(677495);
		}
		StringEntity newEntity = null;
		if (jo != null){
			newEntity = new StringEntity(jo.toString());
		}
		
		// Create a handler for the connection to the server
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			@Override
			 public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				ZLog.logNumber(677154, statusCode);
					try {
					if (ZoopSession.this.captureDeviceDateOffset){
						try {
							for (final Header header : headers) {
							      // The header name match is case-sensitive here, unlike the ETag
							      // match in SynchronousRESTRequestHandler.
							      if (header.getName().compareTo("Date") == 0) {
							    	  SimpleDateFormat dateFormat 
							    	  		= new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzz", Locale.US);
							    	  // Cleared before parsing, so a failed parse leaves
							    	  // lastServerDatetime null.
							    	  ZoopSession.this.lastServerDatetime = null;
							    	  // substring(5) drops the five-character weekday prefix such
							    	  // as "Tue, " from the RFC 1123 form, leaving the "dd MMM
							    	  // yyyy HH:mm:ss zzz" pattern. A header without that prefix
							    	  // fails to parse, is logged, and the offset keeps its old
							    	  // value.
							    	  ZoopSession.this.lastServerDatetime = dateFormat.parse(header.getValue().substring(5));
							    	  // For example, a device clock at 10000 ms and a server time
							    	  // of 7000 ms give an offset of 3000, meaning the device is 3
							    	  // seconds ahead.
							    	  ZoopSession.this.deviceMillisOffset = System.currentTimeMillis() - ZoopSession.this.lastServerDatetime.getTime();
						          	 break;
						          }
						    }
						}
						catch(Exception exc){
							ZLog.exception(677557, exc);
						}
						ZoopSession.this.captureDeviceDateOffset = false;
					}
					retval[0] = json;
					succeeded[0] = true;
				} catch (Exception e) {
					ZLog.exception(677155, e);
					succeeded[0] = false;
					excep[0] = e;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage,Throwable throwableErr){
                ZLog.exception(677463, throwableErr);
                ZoopSessionHTTPJSONResponseException zse = new ZoopSessionHTTPJSONResponseException(677463, statusCode, null);
                excep[0] = zse;
                succeeded[0] = false;
			}

			@Override
			public boolean getUseSynchronousMode() {
				return true;
			}

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwableErr, JSONObject errorMessageJO){
				ZLog.logCode(677186);
                try {
                    ZLog.exception(677189, throwableErr);
                    try {
                        // A null errorMessageJO throws here. The stored exception is then
                        // overwritten just below, so the caller always receives a status-coded
                        // response exception.
                        String json = errorMessageJO.toString(5);
                        ZLog.logMessageNumber(677187,"JSON=\n" + json, statusCode);
                    } catch (Exception e) {
                        excep[0] = e;
                        succeeded[0] = false;
                    }
                    // A 500 is tagged 677280 and every other status 677281; both carry the
                    // server's error JSON.
                    if (HttpURLConnection.HTTP_INTERNAL_ERROR == statusCode) {
                        ZoopSessionHTTPJSONResponseException zse = new ZoopSessionHTTPJSONResponseException(677280, statusCode, errorMessageJO);
                        excep[0] = zse;
                        succeeded[0] = false;
                        return;
                    }
                    ZoopSessionHTTPJSONResponseException zse = new ZoopSessionHTTPJSONResponseException(677281, statusCode, errorMessageJO);
                    excep[0] = zse;
                    succeeded[0] = false;
                } catch (Exception e) {
                    ZLog.exception(677188, e);
                    succeeded[0] = false;
                    excep[0] = e;
                }
            }
		};

		ZLog.logMessageNumberExtra(677152, url, 0, "");
		
		// Blocks until a callback has run.
		syncClient.post(ZoopCommons.getContext(), url, newEntity, "application/json", jsonHandler);

		if (succeeded[0]){
			ZLog.logCode(677146);
			return retval[0];
		}
		else{
			ZLog.logCode(677145);
			throw (ZoopSessionHTTPJSONResponseException)excep[0];
		}
		
	}
	
	
	/**
	 * @param aFile - File object to be transferred to the server.
	 * @param responseHandler - Interface for the handling of the server response. 
	 * @param aURL - Server URL. 
	 */
	public void sendFileToServer(File aFile, AsyncHttpResponseHandler responseHandler, String aURL) {
		try {
			RequestParams params = new RequestParams();
			// Sends the file as a multipart form field named "data".
			params.put("data", aFile);
			// Unlike the JSON methods, no basic auth is set. The outcome reaches only
			// responseHandler, and exceptions here are only logged.
			SyncHttpClient client = createSyncHttpClient();// SyncHttpClient because of the returned value
			client.setUserAgent(userAgent);
			client.post(aURL, params, responseHandler);			
		} catch (Exception e) {
			ZLog.exception(677529, e);
		}
	}

	/**
	 * @param aString - The information to be sent to the server.
	 * @param aName - The name of the file to be sent.
	 * @param responseHandler - Interface for the handling of the server response. 
	 */
	public void sendLogStringToServer(String aString, String aName, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		ByteArrayInputStream auxStream = null;
		try {
			// UTF-8 is always available on Java, so the empty catch is not reached in practice.
			auxStream = new ByteArrayInputStream(aString.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e1) {
		}
		try {
			// aName serves as both the form field name and the file name, with content type
			// text/plain.
			params.put(aName, auxStream, aName, "text/plain");
		} catch (Exception e) {
			Log.e("677147", e.getMessage());
		}
		try {
			SyncHttpClient client = createSyncHttpClient();// SyncHttpClient because of the returned value
			client.setUserAgent(userAgent);
			// The target URL is looked up from the logging-URL setting through Extras.getURL.
			client.post(Extras.getURL(APISettingsConstants.ZoopURL_LoggingURL), params, responseHandler);
		} catch (Exception e) {
			Log.e("677148", e.getMessage());
		}
		
	} 
	
	public String putMarketplaceIdIntoURL(String baseURL, String id) throws Exception{
		// Replaces every occurrence of the literal MARKETPLACE_ID with the marketplace id from
		// ZoopAPI, so "a/MARKETPLACE_ID/b" becomes "a/<id>/b".
		String mathReplaceThisMarketplace = baseURL.replace("MARKETPLACE_ID", ZoopAPI.getInstance().getMarketplaceId());

		return mathReplaceThisMarketplace;
	}

	/**
	 * Form-parameter wrappers around httpSynchronousRequestWithEtag. The eTag is always null and
	 * there is no DELETE variant.
	 */
	public JSONObject postSynchronousRequest(final String url, String itemsSellerID, RequestParams requestParams) throws Exception{
		return httpSynchronousRequestWithEtag(2, url, itemsSellerID, requestParams, null);
	}
	
	public JSONObject putSynchronousRequest(String url, String itemsSellerID, RequestParams requestParams) throws Exception{
		 return httpSynchronousRequestWithEtag(1, url, itemsSellerID, requestParams, null);
	}
	
	public JSONObject getSynchronousRequest(String url, String itemsSellerID) throws Exception{
		return httpSynchronousRequestWithEtag(3,url,itemsSellerID,null, null);
	}

	public JSONObject httpSynchronousRequest(int method, String url, String itemsSellerID, RequestParams requestParams) throws Exception{
		return httpSynchronousRequestWithEtag(method, url, itemsSellerID, requestParams, null);
	}
	
	/** Sends a request with form parameters using a blocking client.
	 * @param method - The HTTP method to be used (1 = Put, 2 = Post, 3 = Get).
	 * @param url - It represents the URL address.
	 * @param itemsSellerID - The user name for the basic authentication and it can be null.
	 * @param requestParams - This is a RequestParams data and it can be null.
	 * @param eTag - Only written to the trace and it can be null.
	 * @return - It returns a JSONObject.
	 * @throws Exception
	 */
	public JSONObject httpSynchronousRequestWithEtag(int method, final String url, String itemsSellerID, final RequestParams requestParams, String eTag) throws ZoopSessionHTTPJSONResponseException, Exception{
		String trace = url;
		// Building the trace never blocks the request; a failure just keeps the shorter text.
		try {
			if (requestParams != null) {
				trace = url + "\nrequestParams " + requestParams.toString();
			}
			if (eTag != null) {
				trace = trace + "\neTag=" + eTag;
			}
		} catch (Exception e) {
			// the trace is only informative
		}
		ZLog.logMessageNumber(677299, trace, method);
		// SynchronousRequestHandler counts this latch down on every callback path.
		final CountDownLatch signal = new CountDownLatch(1);
		final JSONObject[] retval = new JSONObject[1];
		final Exception[] excep =  new Exception[1];
		final boolean[] succeeded = new boolean[1];
		
		// Default of 30, unlike the 10 used by the JSON methods.
		final int httpTimeout = APIParameters.getInstance().getIntParameter("HTTP Timeout",30);
		// Creates the client directly, so it gets no pre-API-20 socket factory and is not stored
		// in syncClient. cancelRunningRequest therefore cannot cancel it.
		SyncHttpClient client = new SyncHttpClient(); // this is a blocking call
		client.setUserAgent(userAgent);
		if (itemsSellerID != null) {
			client.setBasicAuth(itemsSellerID, "");
		}
		client.setTimeout(httpTimeout);
		
		// Create a handler for the connection to the server
		SynchronousRequestHandler jsonHandler = new SynchronousRequestHandler(this, retval, succeeded, signal, excep);

		// Codes other than 1 to 3 send nothing, so excep[0] stays null and the final throw raises
		// NullPointerException.
		if (1 == method) {
			client.put(ZoopCommons.getContext(), url, requestParams, jsonHandler);
		} else if (2 == method){
			client.post(ZoopCommons.getContext(), url, requestParams, jsonHandler);
		} else if (3 == method){
			client.get(ZoopCommons.getContext(), url, jsonHandler);
		} 

		if (succeeded[0]){
			return retval[0];
		}
		else throw excep[0];
		
	}
	
	/**
	 * Arms the one-shot capture for the next successful synchronous request.
	 */
	public void setCaptureTheDeviceDateOffsetToCheckTime() {
		captureDeviceDateOffset = true;
	}
	
	/**
	 * Returns 0 until a Date header has been parsed.
	 */
	public long getCurrentDeviceMillisecondsOffsetToRealTime(){
		return deviceMillisOffset;
	}
	/**
	 * Written only by the synchronous success handlers; null before the first capture or after a
	 * failed parse.
	 */
	Date lastServerDatetime;
	public Date getLastServerDatetime(){
		return lastServerDatetime;
	}

	/**
	 * Initialises a TLS context with null key and trust managers, which makes the platform default
	 * managers apply. Exceptions from lookup or init are only printed.
	 */
	private static SSLContext createTrustAllSslContext() {

		// Use the platform's default trust managers
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		try {
			sslContext.init(null, null, new SecureRandom());
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		return sslContext;
	}

	/**
	 * Blocking client shared by the JSON, file and log uploads; below API level 20 it gets the
	 * same socket factory as the async client.
	 */
	private static SyncHttpClient createSyncHttpClient(){
		SyncHttpClient client = new SyncHttpClient(); // this is a blocking call

		if (Build.VERSION.SDK_INT < 20) {
			client.setSSLSocketFactory(new SSLSocketFactory(createTrustAllSslContext(), SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER));
		}
		return client;
	}

	/**
	 * Non-blocking handler that forwards outcomes to an HTTPJSONReceiver. On success the id is the
	 * method code; on failure it is an HTTP status, and exceptions thrown by requestOK are only
	 * logged.
	 */
	static final class AsyncRequestHandler extends JsonHttpResponseHandler {
		private ZoopSession.HTTPJSONReceiver receiver;
		private int methodCode;

		AsyncRequestHandler(final ZoopSession.HTTPJSONReceiver httpjsonReceiver,  final int methodCode) {
			this.receiver = httpjsonReceiver;
			this.methodCode = methodCode;
		}

		public boolean getUseSynchronousMode() {
			return false;
		}

		public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
			ZLog.logNumber(677158, statusCode);
			try {

				receiver.requestOK(methodCode,json);
			} catch (Exception e) {
				ZLog.exception(677159, e);
			}

		}

		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorJO) {
			try {
				// The incoming errorJO is replaced, so any server error body is dropped. The
				// receiver gets {"error":{status_code, status_subcode, type}}, with status_code
				// always CONNECTION_ERROR.
				JSONObject json = new JSONObject();
				errorJO = new JSONObject();
				json.put("error", errorJO);
				errorJO.put("status_code", ZoopAPIErrors.CONNECTION_ERROR);
				// Tests the cause, not the throwable itself. A ConnectTimeoutException cause maps
				// to 408, an HttpResponseException cause with status 503 gives subcode 503 and id
				// 503, and anything else gives subcode 0 and id 404.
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
				// Reached if building the JSON fails or throwable is null; the receiver then gets
				// 408 and no error object.
				receiver.requestFailed(HttpURLConnection.HTTP_CLIENT_TIMEOUT,throwable,null);
			}
		}

		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// Non-JSON failure bodies take the same path with a null error object, so they follow
			// the same mapping.
			onFailure(statusCode, headers, throwable, (JSONObject) null);
		}

	}

	// Create a handler for the connection to the server
	static final class SynchronousRESTRequestHandler extends JsonHttpResponseHandler {
		/**
		 * References to the caller's one-element arrays, which the callbacks fill in; buffer and
		 * eTag may be null.
		 */
		private ZoopSession session;
		private StringBuffer buffer;
		private JSONObject[] objects;
		private boolean[] successFlags;
		private Exception[] errors;
		private String eTag;

		SynchronousRESTRequestHandler(ZoopSession session, StringBuffer buffer, JSONObject[] objects, boolean[] successFlags, Exception[] errors,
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
				// Only the first header matching ETag, case-insensitively, is appended.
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
			// A 200 whose body is not a JSON object counts as success with a null result. Any
			// other status becomes response exception 677463 with no JSON.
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
			// Starts as failure; only a 304 answering a sent ETag turns it into success with a
			// null result.
			successFlags[0] = false;
			ZLog.logCode(677186);
			if (HttpURLConnection.HTTP_NOT_MODIFIED == statusCode) {
				if (this.eTag != null){
					objects[0] = null;
					successFlags[0] = true;
				}
				else {
					// A 304 when no ETag was sent is treated as error 677279.
					ZoopSessionHTTPJSONResponseException zse = new ZoopSessionHTTPJSONResponseException(677279, statusCode, errorMessageJO);
					errors[0] = zse;
				}
				return;
			}
			// A 500 is stored as 677280 with the server's JSON and skips the logging below.
			if (HttpURLConnection.HTTP_INTERNAL_ERROR == statusCode) {
				ZoopSessionHTTPJSONResponseException zse = new ZoopSessionHTTPJSONResponseException(677280, statusCode, errorMessageJO);
				errors[0] = zse;
				return;
			}

			try {
				// A null throwableErr throws here; the outer catch then stores that plain
				// exception.
				String errorDescription = throwableErr.toString();
				ZLog.exception(677189, throwableErr);
				try {
					String json = errorMessageJO.toString(5);
					ZLog.logMessageNumber(677187,"JSON=\n" + json, statusCode);
				} catch (Exception e) {
					errors[0] = e;
				}
				// Matches a handshake failure about a certificate's validity start, which the
				// substituted body blames on a wrong device clock. It swaps in a fixed
				// client_error body with status_code 677560 and a user-facing message about the
				// device date and time.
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
				// Overwrites any earlier entry, so the caller gets code 677281 carrying either the
				// server JSON or the substituted clock-error body.
				ZoopSessionHTTPJSONResponseException zse = new ZoopSessionHTTPJSONResponseException(677281, statusCode, errorMessageJO);
				errors[0] = zse;
			} catch (Exception e) {
				ZLog.exception(677188, e);
				successFlags[0] = false;
				errors[0] = e;
			}
		}
	}

	// Create a handler for the connection to the server
	static final class SynchronousRequestHandler extends JsonHttpResponseHandler {
			/**
			 * Handler for the form-parameter path. Each callback writes the result flags and
			 * counts down the latch.
			 */
			private ZoopSession session;
			private JSONObject[] objects;
			private boolean[] successFlags;
			private CountDownLatch latch;
			private Exception[] errors;

			SynchronousRequestHandler(ZoopSession session, JSONObject[] objects, boolean[] successFlags,CountDownLatch latch, Exception[] errors) {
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
					// A null json throws here before success is set. The exception is only logged,
					// errors[0] stays unset, and the caller's throw raises NullPointerException.
					String up = json.toString(5);
					if (up.length() > 1000) up = up.substring(0, 1000);
					objects[0] = json;
					successFlags[0] = true;
				} catch (Exception e) {
					ZLog.exception(677298, e);
				}
				// Runs on every path, since exceptions above are caught.
				latch.countDown();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorJO) {

				// Failures whose text mentions a missing peer certificate get exception code
				// 677448, with the message taken from a configured parameter. A null errorJO makes
				// the put fail and falls back to a plain Exception.
				if (throwable.toString().contains("No peer certificate")) {
					try {
						ZoopSessionHTTPJSONResponseException zse = new ZoopSessionHTTPJSONResponseException(677448, statusCode, errorJO);
						errorJO.put("message", APIParameters.getInstance().getStringParameter(APISettingsConstants.ExceptionForSSLPeerUnverifiedExceptionErrorMessage));
						errors[0] = zse;
					} catch (Exception e) {
						String message = throwable != null ? "Error processing onFailure - Message: " + throwable.getMessage() : "Error processing onFailure";
						errors[0] = new Exception(message);
					}
				} else {
					// Other failures become a plain Exception holding the error JSON text, or
					// "null" when there was none.
					errors[0] = new Exception("Error getting JSON.\nresponse=\n" + errorJO);
				}
				successFlags[0] = false;
				latch.countDown();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Non-JSON failure bodies are kept verbatim in a plain Exception.
				errors[0] = new Exception("Error getting JSON.\nresponse=\n" + responseString);
				successFlags[0] = false;
				latch.countDown();
			}
		}

}
