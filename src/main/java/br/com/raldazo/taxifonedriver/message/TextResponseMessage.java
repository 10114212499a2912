/*
 * A reply message whose body pairs a response with free text. Both are fixed at construction,
 * since the body has getters but no setters.
 */
package br.com.raldazo.taxifonedriver.message;

public class TextResponseMessage extends Message<TextResponseMessage.TextResponseMessageBody> {

    public static final String TYPE = "TextResponseMessage";

    /**
     * Always assigned by the only constructor, so it is non-null unless setBody replaces it with
     * null.
     */
    private TextResponseMessage.TextResponseMessageBody body;

    public TextResponseMessage(String response, String text) {
        body = new TextResponseMessage.TextResponseMessageBody();
        body.response = response;
        body.text = text;
    }

    @Override
    public TextResponseMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(TextResponseMessageBody body) {
        this.body = body;
    }

    public static class TextResponseMessageBody extends MessageBody {

        /**
         * Values for response; this class itself never checks that response is one of them.
         */
        public static String RESPONSE_YES = "SIM";
        public static String RESPONSE_NO = "NAO";

        private String response;
        private String text;

        public TextResponseMessageBody() {
        }

        public String getResponse() {
            return response;
        }

        public String getText() {
            return text;
        }
    }
}
