/*
 * Carries login credentials and device details. The full constructor copies username, password,
 * the intentional flag, imei and appVersion into a new body, while the no-arg constructor creates
 * an empty body for later setters or setBody. Body fields are private behind getters and setters.
 */
package br.com.raldazo.taxifonedriver.message;

public class LoginMessage extends Message<LoginMessage.LoginMessageBody> {

    public static final String TYPE = "LoginMessage";

    private LoginMessageBody body;

    /**
     * Creates the body up front so getBody() is non-null even before any field is set.
     */
    public LoginMessage() {
        body = new LoginMessageBody();
    }

    /**
     * The strings and the Boolean may be null and are stored as given, but appVersion is a
     * primitive int and always holds a number.
     */
    public LoginMessage(final String username, final String password, final Boolean intentional, String imei, int appVersion) {
        body = new LoginMessageBody();
        body.setUsername(username);
        body.setPassword(password);
        body.setIntentional(intentional);
        body.setImei(imei);
        body.setAppVersion(appVersion);
    }

    @Override
    public LoginMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(final LoginMessageBody body) {
        this.body = body;
    }

    /**
     * Non-static inner class, so it is created through a LoginMessage instance; when the no-arg
     * path is used, appVersion reads 0 and the other fields read null.
     */
    public class LoginMessageBody extends MessageBody {

        private String username;
        private String password;
        private Boolean intentional;
        private String imei;
        private int appVersion;

        public String getUsername() {
            return username;
        }

        public void setUsername(final String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(final String password) {
            this.password = password;
        }

        public Boolean getIntentional() {
            return intentional;
        }

        public void setIntentional(final Boolean intentional) {
            this.intentional = intentional;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public int getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(int appVersion) {
            this.appVersion = appVersion;
        }
    }

}
