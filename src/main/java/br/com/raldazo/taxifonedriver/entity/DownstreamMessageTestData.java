package br.com.raldazo.taxifonedriver.entity;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * One downstream test message: when its request was sent and when the reply came back (null
 * while none has).
 */
public class DownstreamMessageTestData extends BaseModel {

    private Long id;

    private String messageId;

    private Date sent;

    private Date received;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public Date getSent() {
        return sent;
    }

    public void setSent(Date sent) {
        this.sent = sent;
    }

    public Date getReceived() {
        return received;
    }

    public void setReceived(Date received) {
        this.received = received;
    }
}
