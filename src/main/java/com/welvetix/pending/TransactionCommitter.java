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
 * Retries a PUT with {"confirm": false} for each transaction stored under a name starting with
 * "tbrev", valued "marketplaceId/transactionId".
 */
public final class TransactionCommitter implements Runnable {

	private static TransactionCommitter instance = null;

	private static long lastTimeStamp = 0;

	public static TransactionCommitter getInstance() {
		if (instance == null) {
			instance = new TransactionCommitter();
		}
		return instance;
	}

	
	private TransactionCommitter() {
		APIParameters parameters = APIParameters.getInstance();
		String keys[] = parameters.getParameterNamesByString("tbrev", true);
		if ( keys.length > 0 ) {
			ZLog.t(677437);
			ZoopQueue.getInstance().addQueuedRunnable(this, 30);
		}

	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public final void run() {
		APIParameters parameters = APIParameters.getInstance();
		String[] keys = parameters.getParameterNamesByString("tbrev", true);
		if ( keys.length > 0 ) {
			// Declared outside the loop so the catch blocks can log and delete the entry being
			// processed.
			String key = null, value = null;
			for (int i = 0; i < keys.length; i++) {
				try {
					key = keys[i];
					value = parameters.getStringParameter(key);
					ZLog.t( 677438, value );

					String url = Extras.getURL("zoopCommitTransactionEndpointv1.1");
					// Split at the first '/' only, so "m1/t/42" gives "m1" and "t/42". A value
					// with no '/' throws here and is kept.
					url = url.replace("MARKETPLACE_ID", value.substring(0,value.indexOf('/')) );
					url = url.replace("TRANSACTION_ID", value.substring(value.indexOf('/') + 1) );
					JSONObject json = new JSONObject();
					json.put("confirm", false);
					/**
					 * If HTTP response code is 404 then remove from list.
					 * otherwise only remove from the list when response is OK.
					 */
					ZoopSession.getInstance().putSynchronousRESTRequest(url, ZoopAPI.getInstance().getPublishableKey(), json);
					
					parameters.deleteGlobalParameter(key);

				} catch (ZoopSessionHTTPJSONResponseException e) {
					
					// A 404 is final, so the entry is dropped. Any other status keeps it for the
					// next run.
					if (404 == e.getStatusCode()) {
						ZLog.warning(677435, value );
						parameters.deleteGlobalParameter(key);						
					} else {
						ZLog.exception(677434, e);
					}

				} catch (Exception e) {
					ZLog.exception(677433, e);
				} 

			}
		} else {
			// Empty list: the runnable leaves the queue until enqueue adds it again.
			ZoopQueue.getInstance().removeQueuedRunnable(this);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	public final void enqueue(String merchantCode, String transactionId) {

		long timeStamp = System.currentTimeMillis();
		// Two calls in the same millisecond get distinct names.
		synchronized (TransactionCommitter.class) {
			if (timeStamp <= lastTimeStamp) {
				timeStamp = lastTimeStamp + 1;
			}
			lastTimeStamp = timeStamp;
		}
		String keyName = "tbrev" + timeStamp;
		APIParameters parameters = APIParameters.getInstance();
		parameters.putGlobalStringParameter(keyName, merchantCode + "/" + transactionId);
		// The retry period is a server-updatable setting.
		ZoopQueue.getInstance().addQueuedRunnable(this, parameters.getIntParameter(APISettingsConstants.ZoopURL_2PCRollbackRequestQueuePeriod));
	}
}
