/*
 * Carries a reply to a job as a message, with the three RESPONSE_ constants as the reply values
 * the class defines.
 */
package br.com.raldazo.taxifonedriver.message;

public class JobResponseMessage extends Message<JobResponseMessage.JobResponseMessageBody> {

    public static final String TYPE = "JobResponseMessage";

    public static final String RESPONSE_ACCEPTED = "accepted";
    public static final String RESPONSE_REJECTED = "rejected";
    public static final String RESPONSE_TIMEOUT = "timeout";

    private JobResponseMessageBody body;

    /**
     * Leaves body null, unlike the other message classes here; getBody returns null until setBody
     * is called.
     */
    public JobResponseMessage() {
    }

    /**
     * Builds the body against this message, since the body is an inner class, then stores the
     * given reply unchecked.
     */
    public JobResponseMessage(String response) {
        JobResponseMessageBody body = new JobResponseMessageBody();
        body.setResponse(response);
        this.body = body;
    }

    @Override
    public JobResponseMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(JobResponseMessageBody body) {
        this.body = body;
    }

    /**
     * Non-static inner class, so each body needs an enclosing JobResponseMessage to be created.
     */
    public class JobResponseMessageBody extends MessageBody {

        private String response;

        public String getResponse() {
            return response;
        }

        public void setResponse(String response) {
            this.response = response;
        }
    }
}
