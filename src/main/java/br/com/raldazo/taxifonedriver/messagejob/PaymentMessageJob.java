/*
 * A job that sends a payment request for a transaction with the chosen option and card values. The
 * inputs are kept until start builds the PaymentMessage through a MessageBuilder on the
 * application context. The request and its response share the PaymentMessage type, and a success
 * triggers no local work.
 */
package br.com.raldazo.taxifonedriver.messagejob;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.CreditCardValues;
import br.com.raldazo.taxifonedriver.message.PaymentMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;

public class PaymentMessageJob extends MessageJob<PaymentMessage, PaymentMessage.Body, PaymentMessage> {
	
	public static final String JOB_TYPE = "PaymentMessageJob";

	private Long transactionId;
	private String option;
	private CreditCardValues creditCard;

	public PaymentMessageJob(Long transactionId, String option, CreditCardValues creditCard) {
		this.transactionId = transactionId;
		this.option = option;
		this.creditCard = creditCard;
	}

	@Override
	public void start() {
		message = new MessageBuilder(TaxifoneDriverApplication.getContext()).createPaymentMessage(transactionId,option,creditCard);
	}
	
	@Override
	public String getJobType() {
		return JOB_TYPE; 
	}

	@Override
	public void onResultSuccess() {
	}
	
}
