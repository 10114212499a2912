/*
 * Request message with a fieldless inner body type. The body field is never initialized here, so
 * getBody returns null until setBody is called.
 */
package br.com.raldazo.taxifonedriver.message;

public class RequestJobMessage extends Message<RequestJobMessage.RequestJobMessageBody> {
  public static final String TYPE = "RequestJobMessage";

  private RequestJobMessageBody body;

  @Override
  public RequestJobMessageBody getBody() {
    return body;
  }

  @Override
  public void setBody(RequestJobMessageBody body) {
    this.body = body;
  }

  public class RequestJobMessageBody extends MessageBody {
  }
}
