/*
 * Carries nothing beyond the header: its body is an empty static nested MessageBody created
 * eagerly, so serialize writes an empty body object next to the header.
 */
package br.com.raldazo.taxifonedriver.message;

public class LogoffMessage extends Message<LogoffMessage.LogoffMessageBody> {

    public static final String TYPE = "LogoffMessage";

    private LogoffMessageBody body = new LogoffMessageBody();

    @Override
    public LogoffMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(LogoffMessageBody body) {
        this.body = body;
    }

    public static class LogoffMessageBody extends MessageBody {

    }

}
