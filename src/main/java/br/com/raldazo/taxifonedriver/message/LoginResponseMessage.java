/*
 * Carries a login reply whose body adds qru and mapKey to whatever ResponseMessageBody holds. The
 * body is created eagerly, and both added fields start null until their setters run.
 */
package br.com.raldazo.taxifonedriver.message;

public class LoginResponseMessage extends Message<LoginResponseMessage.LoginResponseMessageBody> {

    public static final String TYPE = "LoginResponseMessage";

    private LoginResponseMessageBody body = new LoginResponseMessageBody();

    @Override
    public LoginResponseMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(final LoginResponseMessageBody body) {
        this.body = body;
    }

    /**
     * Non-static inner class; unlike the other bodies in this package it extends
     * ResponseMessageBody instead of MessageBody.
     */
    public class LoginResponseMessageBody extends ResponseMessageBody {

        private String qru;
        private String mapKey;

        public String getQru() {
            return qru;
        }

        public void setQru(final String qru) {
            this.qru = qru;
        }

        public String getMapKey() {
            return mapKey;
        }

        public void setMapKey(String mapKey) {
            this.mapKey = mapKey;
        }
    }

}
