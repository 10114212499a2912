/*
 * Request message with an empty static nested body, created eagerly so getBody is non-null on a
 * new instance.
 */
package br.com.raldazo.taxifonedriver.message;

public class RequestPaListMessage extends Message<RequestPaListMessage.RequestPaListMessageBody> {

    /**
     * Identifier of this message kind, matching the class's simple name.
     */
    public static final String TYPE  = "RequestPaListMessage";
    
    private RequestPaListMessageBody body = new RequestPaListMessageBody();

    @Override
    public RequestPaListMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(RequestPaListMessageBody body) {
        this.body = body;
    }

    public static class RequestPaListMessageBody extends MessageBody {
    }

}
