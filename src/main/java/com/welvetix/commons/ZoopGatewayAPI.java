/*
 * Builds small JSON request fragments: the installment payment mode with its count, and
 * point-of-sale data holding the terminal id from APIParameters. Each builder returns a new
 * object, or null after logging when building fails.
 */
package com.welvetix.commons;

import org.json.JSONObject;

public class ZoopGatewayAPI {
	/**
	 * all methods here return JSON data that are used in various ways, each method's doc for more
	 * single instance
	 */
	private static ZoopGatewayAPI	instance	=	null;

	
	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static ZoopGatewayAPI getInstance() {
        if(instance == null) {
           instance = new ZoopGatewayAPI();
        }
        return instance;
     }
	

	/**
	 * get payment installments data
	 */
	public JSONObject getPaymentInstallmentPlanInterestFree_Payments(int plan)
		{
			
			JSONObject j; 
			try {
				j = new JSONObject();
				// The mode string is the only difference between this builder and the
				// with-interest one.
				j.put("mode","interest_free");
				j.put("number_installments", plan);
				
			} catch (Exception e) {
                ZLog.exception("getting basic payment data",e);
				return null;
			}
			return j;
		}

		public JSONObject getPaymentInstallmentPlanWithInterest_Payments(int plan)
		{
			
			JSONObject j; 
			try {
				j = new JSONObject();
				j.put("mode","with_interest");
				j.put("number_installments", plan);
			} catch (Exception e) {
                ZLog.exception("getting basic payment data",e);
				return null;
			}
			return j;
		}

		
		
		public JSONObject getPaymentPOS()
		{
			
			JSONObject j; 
			try {
				j = new JSONObject();
				
				// Only the terminal id comes from parameters; entry mode and PIN capability are
				// always the fixed values below.
				j.put("identification_number", APIParameters.getInstance().getStringParameter("terminalId"));
				// the way the card data was entered
				j.put("entry_mode","magstripe");	
				// to what extent the POS can capture card PIN numbers
				j.put("pin_capability","capable");	
				return j;
			
		} catch (Exception e) {
            ZLog.exception("getting basic POS",e);
			return null;
		}
	}



}
