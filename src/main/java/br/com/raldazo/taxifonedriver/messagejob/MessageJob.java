/*
 * Base for one request/response exchange: A is the outgoing message, and C is the expected
 * response, whose body B is a ResponseMessageBody. A subclass builds message in start, and the
 * setters record messageId, startDate, status and result. finish then routes the result to exactly
 * one of three hooks, all of them no-ops by default.
 */
package br.com.raldazo.taxifonedriver.messagejob;

import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.ResponseMessageBody;

import java.io.Serializable;
import java.util.Date;

public abstract class MessageJob<A extends Message, B extends ResponseMessageBody, C extends Message<B>> implements Serializable {

    protected A message;
    /**
     * Lifecycle state, separate from result's Status; this class only stores it.
     */
    protected MessageJobStatus status;
    protected String messageId;
    protected Date startDate;
    protected MessageJobResult<C> result;

    public MessageJob() {
    }

    public void onResultSuccess() {};

    public void onResultRequestFail() {};

    public void onResultResponseFail() {};

    public abstract String getJobType();

    public void start() {};

    /**
     * Requires result to be set with a non-null status, or the switch throws NullPointerException;
     * each Status value maps to one hook.
     */
    public void finish() {
        switch (result.getStatus()) {
            case SUCCESS:

                onResultSuccess();
                break;

            case REQUEST_FAIL:

                onResultRequestFail();
                break;

            case RESPONSE_FAIL:

                onResultResponseFail();
                break;

        }
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public A getMessage() {
        return message;
    }

    public MessageJobStatus getStatus() {
        return status;
    }

    public void setStatus(MessageJobStatus status) {
        this.status = status;
    }

    public MessageJobResult<C> getResult() {
        return result;
    }

    public void setResult(MessageJobResult<C> result) {
        this.result = result;
    }
}
