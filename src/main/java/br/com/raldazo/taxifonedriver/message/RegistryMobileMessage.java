/*
 * Registration message that sends a messaging service token together with a fixed application key.
 */
package br.com.raldazo.taxifonedriver.message;

public class RegistryMobileMessage extends Message<RegistryMobileMessage.RegistryMobileMessageBody> {

    public static final String TYPE  = "RegistryMobileMessage";

    private RegistryMobileMessageBody body;

    /**
     * Leaves body null; getBody returns null until setBody is called.
     */
    public RegistryMobileMessage() {
    }

    /**
     * Builds the body as an inner instance tied to this message, stores the token as given, and
     * sets the application key to the fixed literal below.
     */
    public RegistryMobileMessage(String messagingServiceToken) {
        body = new RegistryMobileMessageBody();
        body.setMessagingServiceToken(messagingServiceToken);
        body.setApplicationKey("APPLICATION_KEY_PLACEHOLDER");
    }

    @Override
    public RegistryMobileMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(RegistryMobileMessageBody body) {
        this.body = body;
    }


    /**
     * Inner (non-static) class, so each instance needs an enclosing RegistryMobileMessage to be
     * created.
     */
    public class RegistryMobileMessageBody extends MessageBody {
        private String messagingServiceToken;
        private String applicationKey;

        public String getMessagingServiceToken() {
            return messagingServiceToken;
        }

        public void setMessagingServiceToken(String messagingServiceToken) {
            this.messagingServiceToken = messagingServiceToken;
        }

        public String getApplicationKey() {
            return applicationKey;
        }

        public void setApplicationKey(String applicationKey) {
            this.applicationKey = applicationKey;
        }
    }



}
