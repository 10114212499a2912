/*
 * Request message that carries one report string in an eagerly created body.
 */
package br.com.raldazo.taxifonedriver.message;

public class RequestReportMessage extends Message<RequestReportMessage.RequestReportMessageBody> {
    public static final String TYPE  = "RequestReportMessage";

    private RequestReportMessageBody body = new RequestReportMessageBody();

    public RequestReportMessage() {
    }

    /**
     * The body already exists from its field initializer before either constructor body runs, so
     * after this() the report is set on that body.
     */
    public RequestReportMessage(String report) {
        this();
        body.setReport(report);
    }

    @Override
    public RequestReportMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(RequestReportMessageBody body) {
        this.body = body;
    }

    public static class RequestReportMessageBody extends MessageBody {
        private String report;

        public String getReport() {
            return report;
        }

        public void setReport(String report) {
            this.report = report;
        }
    }

}
