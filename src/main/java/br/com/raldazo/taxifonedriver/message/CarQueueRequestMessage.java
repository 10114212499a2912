/*
 * Request message whose body is always created by the constructor but has no fields, so the
 * message type alone tells the receiver what is wanted.
 */
package br.com.raldazo.taxifonedriver.message;

public class CarQueueRequestMessage extends Message<CarQueueRequestMessage.RequestCarQueueMessageBody>{
	
	public static final String TYPE = "CarQueueRequestMessage";
	
	private RequestCarQueueMessageBody body;
	
	public CarQueueRequestMessage() {
		this.body = new RequestCarQueueMessageBody();
	}
	
	@Override
	public RequestCarQueueMessageBody getBody() {
		return body;
	}

	@Override
	public void setBody(RequestCarQueueMessageBody body) {
		this.body = body;
	}

	// //////////////////////////////////
	// classe que representa o corpo da mensagem 
	// //////////////////////////////////
	public static class RequestCarQueueMessageBody extends MessageBody {
	}

}
