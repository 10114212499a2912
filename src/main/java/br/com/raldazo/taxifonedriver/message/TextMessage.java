package br.com.raldazo.taxifonedriver.message;

/**
 * Text sent by the base: a toast (TOAST, AREA_CHANGE) or a message kept in the inbox (DIALOG,
 * QUIZ, ALARM, INPUT, INBOX).
 */
public class TextMessage extends Message<TextMessage.TextMessageBody> {

    private TextMessageBody body;

    /**
     * Creates an empty body, so getBody is non-null before setBody.
     */
    public TextMessage() {
        body = new TextMessageBody();
    }

    @Override
    public TextMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(TextMessageBody body) {
        this.body = body;
    }

    /**
     * soundType is ONCE, INTERMITENT or NONE; filter, when set, marks a toast to keep as
     * responded.
     */
    public static class TextMessageBody extends MessageBody {

        private String type;
        private String text;
        private String soundType;
        private String filter;

        public String getType() {
            return type;
        }

        public String getText() {
            return text;
        }

        public String getSoundType() {
            return soundType;
        }

        public String getFilter() {
            return filter;
        }
    }
}
