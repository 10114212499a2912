package com.welvetix.pending;

import com.welvetix.api.ZoopAPI;
import com.welvetix.commons.APIParameters;
import com.welvetix.commons.APISettingsConstants;
import com.welvetix.commons.Extras;
import com.welvetix.commons.ZLog;
import com.welvetix.commons.ZoopQueue;
import com.welvetix.commons.ZoopSession;
import com.welvetix.commons.ZoopSessionHTTPJSONResponseException;

import org.json.JSONObject;

/**
 * Retries stored denied-advice posts until the server accepts them. Each pending post is a
 * parameter whose name starts with "tqadol" and whose value is "marketplaceId/sellerId/json".
 */
public final class AdviceDeniedSender implements Runnable {

	private static AdviceDeniedSender instance = null;

	public static AdviceDeniedSender getInstance() {
		if (instance == null) {
			instance = new AdviceDeniedSender();
		}
		return instance;
	}

	
	/**
	 * Entries can survive from an earlier run, so the runnable is queued again with period 30 as
	 * soon as any are found.
	 */
	private AdviceDeniedSender() {
		APIParameters parameters = APIParameters.getInstance();
		String keys[] = parameters.getParameterNamesByString("tqadol", true);
		if ( keys.length > 0 ) {
			ZLog.t(677437);
			ZoopQueue.getInstance().addQueuedRunnable(this, 30);
		}

	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public final void run() {
		APIParameters parameters = APIParameters.getInstance();
		String[] keys = parameters.getParameterNamesByString("tqadol", true);
		if ( keys.length > 0 ) {
			String markeplaceId, sellerId, jsonString, key;
			for (int i = 0; i < keys.length; i++) {
				try {
					key = keys[i];
					String value = parameters.getStringParameter(key);
					ZLog.t( 677531, value );

					// The URL must hold both MARKETPLACE_ID and SELLER_ID tags; a missing tag
					// leaves that id out of the request.
					String url = Extras.getURL(APISettingsConstants.ZoopURL_SendAdviceDeniedOfflineURL);  // requires MARKETPLACE_ID AND SELLER_ID tags

					// Only the first two '/' split the value, so the JSON may contain '/'.
					// Example: "m1/s9/{\"a\":1}" gives "m1", "s9" and {"a":1}.
					int firstSlash  = value.indexOf('/');
					markeplaceId = value.substring(0, firstSlash);
					url = url.replace("MARKETPLACE_ID", markeplaceId);

					int secondSlash = value.indexOf('/', firstSlash + 1 );
					sellerId = value.substring(firstSlash + 1, secondSlash);
					url = url.replace("SELLER_ID", sellerId);

					jsonString = value.substring(secondSlash + 1);
					//------------------
					JSONObject json = new JSONObject(jsonString);  // The response is ignored; the entry is removed once the request succeeds.
					ZoopSession.getInstance().postSynchronousRESTRequest(url, ZoopAPI.getInstance().getPublishableKey(), json);
					
					// Deleted only when the post returns without throwing; any exception keeps the
					// entry for the next run.
					parameters.deleteParameter(key);
					
				} catch (ZoopSessionHTTPJSONResponseException e) {
					ZLog.exception(677532, e);

				} catch (Exception e) {
					ZLog.exception(677533, e);
				} 

			}
		} else {
			// Nothing left to send, so the runnable leaves the queue until enqueue adds it again.
			ZoopQueue.getInstance().removeQueuedRunnable(this);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	public final void enqueue(String marketPlaceId, String sellerId, JSONObject jsonObject) {

		long timeStamp = System.currentTimeMillis();
		// Two calls in the same millisecond produce the same name.
		String keyName = "tqadol" + timeStamp;
		APIParameters parameters = APIParameters.getInstance();
		parameters.putGlobalStringParameter(keyName, marketPlaceId + "/" + sellerId + "/" + jsonObject);
		ZoopQueue.getInstance().addQueuedRunnable(this, parameters.getIntParameter(APISettingsConstants.ZoopURL_SendAdviceDeniedOfflineQueuePeriod));
	}
}
