/*
 * Turns an HTTP error response into an exception whose body holds an "error" object. Missing
 * response code and i18n message fields in that object are looked up from Extras by response code.
 * The constructor does all the work and logs its failures instead of throwing, so the getters may
 * return a partly filled body.
 */
package com.welvetix.commons;

import org.json.JSONObject;

/**
 * Wraps an error JSON response of an HTTP API call, filling in the i18n message fields when missing.
 */
public class ZoopSessionHTTPJSONResponseException extends Exception 
{
	private int statusCode;
	private JSONObject jsonBody;
	private JSONObject errorObject;

	public ZoopSessionHTTPJSONResponseException(int code, int statusCode, JSONObject jsonFromServer)
	{
		// The exception message is the numeric code as text, which toString prints as the user
		// message.
		super(Integer.toString(code));
		this.statusCode=statusCode;
		this.jsonBody=jsonFromServer;
		try
		{
			if(jsonFromServer!=null)
			{
				if(jsonFromServer.has("error"))
					errorObject = this.jsonBody.getJSONObject("error");
				else
				{
					// A body without an "error" key is taken as the error itself and wrapped, so
					// {"response_code":"X"} becomes {"error":{"response_code":"X"}}.
					errorObject = this.jsonBody;		
					this.jsonBody = new JSONObject();
					this.jsonBody.put("error", errorObject);
				}
			}
			else
			{
				//Create a basic error message json object.
				errorObject = new JSONObject();
				errorObject.put("response_code", "677811");
				this.jsonBody = new JSONObject();
				this.jsonBody.put("error", errorObject);
			}	

			//Now fill in the missing response code and i18n fields.
			if(!errorObject.has("response_code"))
				errorObject.put("response_code", "677810");	
			// Each i18n lookup reads response_code, so the default code must be set before these
			// steps.
			if(!errorObject.has("i18n_checkout_message"))
			{
				String message = Extras.getTransactionAcquirer16CharCheckoutMessageForResponseCode(errorObject.getString("response_code"));
				errorObject.put("i18n_checkout_message",message);
			}
			if(!errorObject.has("i18n_checkout_message_explanation"))
			{
				String message = Extras.getTransactionAcquirerCheckoutExplanationMessage(errorObject.getString("response_code"));
				errorObject.put("i18n_checkout_message_explanation",message);
			}
			if(!errorObject.has("i18n_terminal_display"))
			{
				String message = Extras.getTransactionAcquirer16CharCustomerMessageForResponseCode(errorObject.getString("response_code"));
				errorObject.put("i18n_terminal_display",message);
			}
		}
		catch(Exception e)
		{
			// Any failure, such as "error" not being an object, is logged and the constructor
			// still completes.
			ZLog.exception(677456, e);
		}
	}

	public JSONObject getJSONOutputObject()
	{
		return jsonBody;
	}

	/**
	 * Returns the same object as getJSONOutputObject.
	 */
	public JSONObject getJSONRepresentation()
	{
		return jsonBody;
	}

	public int getStatusCode() 
	{
		return statusCode;
	}

	@Override
	public String toString()
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Error on ZoopSessionHTTPJSONResponseException");
			sb.append("\nUser message: "+this.getMessage());
			sb.append("\nHTTP status code: "+this.statusCode);

			// errorObject stays null if the constructor failed before assigning it.
			if(this.errorObject!=null)
				sb.append("JSON Response: \n" + errorObject.toString(5));

			return sb.toString();
		}
		catch(Exception e)
		{
			ZLog.exception(677334, e);
			return null;
		}
	}
}
