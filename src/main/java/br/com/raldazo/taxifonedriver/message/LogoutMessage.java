/*
 * Wraps a username for logout. The one-argument constructor creates the body and sets the name,
 * while the no-arg constructor creates no body, so getBody() returns null until setBody is called.
 */
package br.com.raldazo.taxifonedriver.message;

public class LogoutMessage extends Message<LogoutMessage.LogoutMessageBody> {

    public static final String TYPE = "LogoutMessage";

    /**
     * Has no field initializer, so whether a body exists depends on which constructor ran.
     */
    private LogoutMessageBody body;

    public LogoutMessage() {
    }

    public LogoutMessage(String username) {
        body = new LogoutMessageBody();
        body.setUsername(username);
    }

    @Override
    public LogoutMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(final LogoutMessageBody body) {
        this.body = body;
    }

    public class LogoutMessageBody extends MessageBody {

        private String username;

        public String getUsername() {
            return username;
        }

        public void setUsername(final String username) {
            this.username = username;
        }
    }

}
