package br.com.raldazo.taxifonedriver.entity;

import br.com.raldazo.taxifonedriver.messagejob.MessageJobStatus;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * A posted MessageJob, kept by the id of its message so the server's reply can find it again.
 * serializedMessageJob holds the job as JSON and jobType names its class.
 */
public class MessageJobTracking extends BaseModel {

    private String messageId;

    private Date startDate;

    private String jobType;

    private MessageJobStatus status;

    private String serializedMessageJob;

    /**
     * Returns null when no job was kept for that message id.
     */
    public static MessageJobTracking findByMessageId(String messageId) {
        return SQLite.select()
                .from(MessageJobTracking.class)
                .where(MessageJobTracking_Table.messageId.eq(messageId))
                .querySingle();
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

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public MessageJobStatus getStatus() {
        return status;
    }

    public void setStatus(MessageJobStatus status) {
        this.status = status;
    }

    public String getSerializedMessageJob() {
        return serializedMessageJob;
    }

    public void setSerializedMessageJob(String serializedMessageJob) {
        this.serializedMessageJob = serializedMessageJob;
    }
}
