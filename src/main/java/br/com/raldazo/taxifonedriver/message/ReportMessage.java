/*
 * Message whose body carries report text in a single content string.
 */
package br.com.raldazo.taxifonedriver.message;

public class ReportMessage extends Message<ReportMessage.ReportMessageBody> {
    public static final String TYPE = "ReportMessage";

    private ReportMessageBody body = new ReportMessageBody();

    @Override
    public ReportMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(ReportMessageBody body) {
        this.body = body;
    }

    /**
     * Non-static inner class. The field initializer above creates it bound to this message, so
     * getBody is non-null until setBody replaces it.
     */
    public class ReportMessageBody extends ResponseMessageBody {
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
