/*
 * Outcome of a MessageJob: a Status plus either the raw RemoteServiceResponse, for failed
 * requests, or the decoded response message. getErrorMessage chooses where to take the error text
 * from, based on which of these the status implies.
 */
package br.com.raldazo.taxifonedriver.messagejob;

import android.util.Log;

import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.ResponseMessageBody;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;

import java.io.Serializable;

public class MessageJobResult<T extends Message> implements Serializable {

	private static final String TAG = "MessageJobResult";

	private Status status;
	private RemoteServiceResponse remoteServiceResponse;
	private T responseMessage;
	

	/**
	 * Pairs with REQUEST_FAIL; responseMessage stays null.
	 */
	public MessageJobResult(Status status, RemoteServiceResponse remoteServiceResponse) {
		this.status = status;
		this.remoteServiceResponse = remoteServiceResponse;
	}

	/**
	 * Pairs with SUCCESS or RESPONSE_FAIL; remoteServiceResponse stays null.
	 */
	public MessageJobResult(Status status, T responseMessage) {
		this.status = status;
		this.responseMessage = responseMessage;
	}

	public boolean isSucess() {
		return status == Status.SUCCESS;
	}

	public boolean isRequestFail() {
		return status == Status.REQUEST_FAIL;
	}
	
	public boolean isResponseFail() {
		return status == Status.RESPONSE_FAIL;
	}
	
	public String getErrorMessage(String defaultErrorMessage) {
		
		switch (status) {
		case REQUEST_FAIL:
			// Assumes the first constructor was used; a null remoteServiceResponse throws here.
			return remoteServiceResponse.getErrorMessage(defaultErrorMessage);
		case RESPONSE_FAIL:
			
			// Any failure, such as a null responseMessage or a body that is not a
			// ResponseMessageBody, is logged and answered with the default text.
			try {
				
				return ((ResponseMessageBody)responseMessage.getBody()).getResponseError();
				
			} catch (Exception e) {
				Log.e(TAG, "erro inesperado");
				return defaultErrorMessage;
			}
		default:
			return defaultErrorMessage;
		}
	}
	
	public Status getStatus() {
		return status;
	}

	public RemoteServiceResponse getRemoteServiceResponse() {
		return remoteServiceResponse;
	}

	public T getResponseMessage() {
		return responseMessage;
	}

	public enum Status {
		SUCCESS,
		REQUEST_FAIL,
		RESPONSE_FAIL
	}
}
