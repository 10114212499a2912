/*
 * A job that requests payment options for a type and currentKm value. start turns the stored
 * values into a PaymentOptionsMessage through MessageBuilder, and the response comes back as the
 * same message type with its Body.
 */
package br.com.raldazo.taxifonedriver.messagejob;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.message.PaymentOptionsMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;

public class PaymentOptionsMessageJob extends MessageJob<PaymentOptionsMessage,PaymentOptionsMessage.Body,PaymentOptionsMessage> {
	
	public static final String JOB_TYPE = "PaymentOptionsMessageJob";
	
	private String type;
	private Integer currentKm;

	public PaymentOptionsMessageJob(String type, Integer currentKm) {
		this.type = type;
		this.currentKm = currentKm;
	}
	
	@Override
	public void start() {
		
		message = new MessageBuilder(TaxifoneDriverApplication.getContext()).createPaymentOptionsMessage(type, currentKm);
		
	}
	
	@Override
	public String getJobType() {
		return JOB_TYPE; 
	}

	@Override
	public void onResultSuccess() {
		
	}

}
