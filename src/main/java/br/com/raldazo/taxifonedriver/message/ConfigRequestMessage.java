/*
 * Request message whose body is always created but has no fields, so only its type carries
 * meaning. ConfigRequestMessageBody is a non-static inner class, so it can only be created through
 * an enclosing ConfigRequestMessage, as the constructor does.
 */
package br.com.raldazo.taxifonedriver.message;

public class ConfigRequestMessage extends Message<ConfigRequestMessage.ConfigRequestMessageBody>{

	public static final String TYPE = "ConfigRequestMessage";
	
	private ConfigRequestMessageBody body;
	
	public ConfigRequestMessage() {
		this.body = new ConfigRequestMessageBody();
	}
	
	@Override
	public ConfigRequestMessageBody getBody() {
		return body;
	}

	@Override
	public void setBody(ConfigRequestMessageBody body) {
		this.body = body;
	}
	
	// //////////////////////////////////
	// classe que representa o corpo da mensagem 
	// //////////////////////////////////
	public class ConfigRequestMessageBody extends MessageBody{

	}
}
