/*
 * Message carrying a single pa value. The no-argument constructor leaves body null until setBody
 * is called, while the one-argument constructor builds the body itself.
 */
package br.com.raldazo.taxifonedriver.message;

public class CheckInMessage extends Message<CheckInMessage.CheckInMessageBody>{
	
	public static final String TYPE = "CheckInMessage";
	
	private CheckInMessageBody body;
	
	/**
	 * The body stays null here, so getBody returns null until setBody supplies one.
	 */
	public CheckInMessage() {
	}
	
	public CheckInMessage(String pa) {
		// CheckInMessageBody is a non-static inner class, so it can only be created through an
		// enclosing CheckInMessage, as this line does.
		this.body = new CheckInMessageBody();
		body.setPa(pa);
	}
	
	@Override
	public CheckInMessageBody getBody() {
		return body;
	}

	@Override
	public void setBody(CheckInMessageBody body) {
		this.body = body;
	}
	
	// //////////////////////////////////
	// classe que representa o corpo da mensagem 
	// //////////////////////////////////
	public class CheckInMessageBody extends MessageBody{
		
		private String pa;

		public String getPa() {
			return pa;
		}

		public void setPa(String pa) {
			this.pa = pa;
		}
		
	}
}
