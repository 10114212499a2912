/*
 * Acknowledgement message with no body: getBody always returns null, and setBody ignores its
 * argument.
 */
package br.com.raldazo.taxifonedriver.message;

public class AcknowledgeMessage extends Message<MessageBody>{
	
	public static final String TYPE = "AcknowledgeMessage";
	
	public AcknowledgeMessage(){}

	@Override
	public MessageBody getBody() {
		return null;
	}

	@Override
	public void setBody(MessageBody body) {
		
	}
	
}
