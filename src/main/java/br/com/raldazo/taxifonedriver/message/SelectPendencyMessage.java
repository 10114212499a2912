/*
 * Message that names one pendency by its qru string, held in an eagerly created static nested
 * body.
 */
package br.com.raldazo.taxifonedriver.message;

public class SelectPendencyMessage extends Message<SelectPendencyMessage.MessageToBaseMessageBody> {
    public static final String TYPE = "SelectPendencyMessage";

    private MessageToBaseMessageBody body = new MessageToBaseMessageBody();

    @Override
    public MessageToBaseMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(MessageToBaseMessageBody body) {
        this.body = body;
    }

    public static class MessageToBaseMessageBody extends MessageBody {
        /**
         * Null until setQru is called; nothing here checks it against a pendency list.
         */
        private String qru;

        public String getQru() {
            return qru;
        }

        public void setQru(String qru) {
            this.qru = qru;
        }
    }
}
