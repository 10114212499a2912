/*
 * Keeps the application Context in a static field and starts the session singleton with the
 * gateway session id; getContext returns null until initialize has run.
 */
package com.welvetix.commons;

import android.content.Context;

/**
 * ZoopCommons initializes the session and keeps the application context.
 */
public class ZoopCommons
{

	public static Context applicationContext;
	
	/**
	 * initialize the session with the given gateway session id and store the application context
	 */
	public static void initialize(Context applicationContext, String gatewaySessionId) {
		
		ZoopSession.getInstance().initialize(gatewaySessionId);
		ZoopCommons.applicationContext = applicationContext;
	}
	
	public static Context getContext()
	{
		return applicationContext;
	}
	
	/**
	 * get cardholder signature saved for this transaction type
	 */

	public static String getCardholderSignature(String transactionType)
	{
		// The parameter name is the transaction type with "SD" appended, so "sale" reads "saleSD".
		return APIParameters.getInstance().getStringParameter(transactionType + "SD");
	}

}
