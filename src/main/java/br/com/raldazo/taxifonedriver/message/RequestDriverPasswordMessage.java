/*
 * Request message whose body has no fields of its own; the body is created eagerly with the
 * message.
 */
package br.com.raldazo.taxifonedriver.message;

public class RequestDriverPasswordMessage extends Message<RequestDriverPasswordMessage.RequestDriverPasswordMessageBody> {

    public static final String TYPE  = "RequestDriverPasswordMessage";
    
    private RequestDriverPasswordMessageBody body = new RequestDriverPasswordMessageBody();
    
    @Override
    public RequestDriverPasswordMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(RequestDriverPasswordMessageBody body) {
        this.body = body;
    }


    /**
     * Inner class, so it is instantiated through an enclosing message, as the field initializer
     * does.
     */
    public class RequestDriverPasswordMessageBody extends MessageBody {
    }


}
