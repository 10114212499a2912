package br.com.raldazo.taxifonedriver.entity;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A message kept on the device until it can be sent: its type, its JSON body and a status ("N"
 * for new).
 */
public class MessageBuffer extends BaseModel {

    private Long id;

    private String messageType;

    private String messageBody;

    private String status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
