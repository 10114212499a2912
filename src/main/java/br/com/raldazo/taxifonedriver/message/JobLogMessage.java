/*
 * Wraps a log text in a message; the String constructor chains to the no-arg one so the body
 * exists before the log is stored.
 */
package br.com.raldazo.taxifonedriver.message;

public class JobLogMessage extends Message<JobLogMessage.JobLogMessageBody> {


    /**
     * A literal, unlike ImageMessage.TYPE, so renaming this class leaves the value unchanged.
     */
    public static final String TYPE = "JobLogMessage";

    private JobLogMessageBody body;

    public JobLogMessage() {
        body = new JobLogMessageBody();
    }

    public JobLogMessage(String log) {
        this();
        body.setLog(log);
    }

    @Override
    public JobLogMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(JobLogMessageBody body) {
        this.body = body;
    }


    public static class JobLogMessageBody extends MessageBody {
        private String log;

        public String getLog() {
            return log;
        }

        public void setLog(String log) {
            this.log = log;
        }
    }
}
