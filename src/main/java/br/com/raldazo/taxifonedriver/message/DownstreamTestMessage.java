/*
 * Message holding one text string in its body. The no-argument constructor leaves body null until
 * setBody is called, while the one-argument constructor builds the body and sets the text.
 */
package br.com.raldazo.taxifonedriver.message;

public class DownstreamTestMessage extends Message<DownstreamTestMessage.DownstreamTestMessageBody>{
	
	public static final String TYPE = "DownstreamTestMessage";
	
	private DownstreamTestMessageBody body;
	
	public DownstreamTestMessage() {
	}
	
	public DownstreamTestMessage(String message) {
		// DownstreamTestMessageBody is a non-static inner class, so it can be created here only
		// through this enclosing message instance.
		body = new DownstreamTestMessageBody();
		body.setMessage(message);
	}

	@Override
	public DownstreamTestMessageBody getBody() {
		return body;
	}

	@Override
	public void setBody(DownstreamTestMessageBody body) {
		this.body = body;
	}

	// //////////////////////////////////
	// classe que representa o corpo da mensagem 
	// //////////////////////////////////
	public class DownstreamTestMessageBody extends MessageBody{
		
		private String message;

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

	}

}
