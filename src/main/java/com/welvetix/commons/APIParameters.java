package com.welvetix.commons;

import android.database.sqlite.SQLiteDatabase;

import com.welvetix.api.Version;
import com.welvetix.api.ZoopAPI;

import org.json.JSONObject;

/**
 * Singleton parameter store over the database from ZoopAPIDBOpenHelper.
 */
public class APIParameters extends ZoopParameters {

	private static APIParameters instance = null;


	public static APIParameters getInstance() {
		if (instance == null) {
			instance = new APIParameters();
		}
		return instance;
	}

	//------------------------------------------------------------------------------------------------------------------
	/**
	 * @return true if APIParameters object element _must_ be initialized by the application (e.g. install or upgrade)
	 */
	public boolean checkIfAPIParametersFullInitializationIsNeeded() {
		// Writes no marker, so repeated calls keep returning true until
		// processAPIParametersInitialization has run for this build.
		return getParameterBooleanTrueIfNewVersionReadOnly( "newVersionAPIParameters" );
	}
	
	//------------------------------------------------------------------------------------------------------------------
	public void resetSetId(String setId) {
		currentSetId = setId;
	}

	//------------------------------------------------------------------------------------------------------------------
	public void processAPIParametersInitialization(String setId) {

		// Assigned whether or not the defaults are loaded.
		currentSetId = setId;
		
		// The marker name includes the build number, e.g. build 57 checks
		// "newVersionAPIParameters57". Defaults load once per build.
		if ( true == getAndUpdateParameterBooleanTrueIfNewVersion( "newVersionAPIParameters" ) ) {
			ZLog.localTrace(677325L);
			try {
				// Each row is name, value, timestamp. The marker is already written, so rows after
				// a failing one are not retried on this build.
				for ( int i=0; i<Resources.APIParametersInitialization.length; i++ ) {
					updateOrInsertParameterWithTimestamp(
							Resources.APIParametersInitialization[i][0],
							Resources.APIParametersInitialization[i][1],
							Resources.APIParametersInitialization[i][2],
							false,
							true);
				}

			} catch (Exception e) {
				ZLog.localException(677272L, e);
			}
		} else { 
			ZLog.localTrace(677326L);
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	/**
	 * @return true if parameter was NOT found, in which case it is CREATED and the parameter becomes true
	 */
	public boolean getAndUpdateParameterBooleanTrueIfNewVersion(String parameterName) {
		// True only on the first call for a build; that call stores the marker.
		boolean returnValue = false;
		String newParameterName = parameterName + Version.getBuildNumber();
		if ( false == getBooleanParameter(newParameterName, false) ) {
			returnValue = true;
			putBooleanParameter(newParameterName, true);
		}
		return returnValue;
	}

	
	//------------------------------------------------------------------------------------------------------------------
	public boolean getParameterBooleanTrueIfNewVersionReadOnly(String parameterName) {
		boolean returnValue = false;
		String newParameterName = parameterName + Version.getBuildNumber();
		if ( false == getBooleanParameter(newParameterName, false) ) {
			returnValue = true;
		}
		
		return returnValue;
	}



	@Override
	public SQLiteDatabase getParameterSQLiteDatabase() {
		// Returns null when the database cannot be opened.
		SQLiteDatabase db = null;
		try {
			db = ZoopAPIDBOpenHelper.getInstance().getDB();

		} catch (Exception e) {
			ZLog.exception(677320, e);
		}
		return db;
	}
	
	
	/**
	 * Fetches settings changed since the stored last-update value, stores each one, then moves
	 * that value forward.
	 */
	public void updateAPIParameters() {

		try {
			long lastSettingsUpdate = getInstance().getLongParameter("api_settings_last_update", 0L);
			APIParameters parameters = getInstance();
			    
			String url = Extras.getURL(APISettingsConstants.ZoopURL_ZoopApiSettingsEndpointWithSellerId);
			    
			url = url.replace("MARKETPLACE_ID", ZoopAPI.getInstance().getMarketplaceId() );
			url = url.replace("CUSTOMER_ID", ZoopAPI.getInstance().getSellerId() );
			url = url.replace("LAST_UPDATE", Long.toString(lastSettingsUpdate) );
			 
			JSONObject json = ZoopSession.getInstance().getSynchronousRESTRequest(url, ZoopAPI.getInstance().getPublishableKey());
			// get the array of settings
			int numberOfItens = json.getJSONArray("items").length();
			// The newest updated_at is picked by string comparison. This matches time order only
			// when all timestamps share one fixed-width format.
			String newLastUpdate = "0";
			// An empty list leaves the stored last-update value unchanged.
			if (numberOfItens > 0) {
				for(int i=0; i < numberOfItens; i++){ 
					JSONObject settings = (JSONObject)json.getJSONArray("items").get(i);
				    
					if(newLastUpdate.compareTo(settings.getString("updated_at")) < 0){
						newLastUpdate = settings.getString("updated_at");
					}
			
							parameters.updateOrInsertParameterWithTimestamp(settings.getString("key"), settings.getString("value"), settings.getString("updated_at"), false, true);
						 
				}

				// Stored in seconds, e.g. 123456789 ms becomes 123456.
				long lastUpdate = Extras.getDateFromFullZoopAPITimestampString(newLastUpdate).getTime() / 1000;
						parameters.putLongParameter("api_settings_last_update", lastUpdate);
			}
		} catch (Exception e) {
			// A failure midway keeps the items already stored but leaves the timestamp unchanged,
			// so the next call fetches them again.
			ZLog.exception(21941374, e);
		}
	}
}
