/*
 * Carries two free-text strings, messageToBase and userMessage, in a body created eagerly. Both
 * start null and are set through the body's setters.
 */
package br.com.raldazo.taxifonedriver.message;

public class MessageToBaseMessage extends Message<MessageToBaseMessage.MessageToBaseMessageBody> {

    public static final String TYPE = "MessageToBaseMessage";

    private MessageToBaseMessageBody body = new MessageToBaseMessageBody();

    @Override
    public MessageToBaseMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(MessageToBaseMessageBody body) {
        this.body = body;
    }

    /**
     * Static nested, so a body can be created and filled on its own and then attached with
     * setBody.
     */
    public static class MessageToBaseMessageBody extends MessageBody {

        private String messageToBase;
        private String userMessage;

        public String getMessageToBase() {
            return messageToBase;
        }

        public void setMessageToBase(String messageToBase) {
            this.messageToBase = messageToBase;
        }

        public String getUserMessage() {
            return userMessage;
        }

        public void setUserMessage(String userMessage) {
            this.userMessage = userMessage;
        }
    }


}
