/*
 * Status message whose body bundles a status string with related strings such as qru, position,
 * cpf, password, busy reason and description. A static slot remembers the most recent message. The
 * one-argument constructor creates a body holding only the status, while the no-argument one
 * leaves the body null until setBody. TaxifoneDriverStatus.change reads the status and, for
 * RUNNING only, the qru from this body.
 */
package br.com.raldazo.taxifonedriver.message;

public class StatusMessage extends Message<StatusMessage.StatusMessageBody> {

    public static final String TYPE  = "StatusMessage";
    /**
     * Static, so one value is shared by every StatusMessage in the process. It stays null until
     * setLastOne is called and is replaced, not merged, by each later call.
     */
    private static StatusMessage lastOne;

    private StatusMessageBody body;

    public StatusMessage() {
    }

    /**
     * Only status is set; every other body field starts null.
     */
    public StatusMessage(String status) {
        this.body = new StatusMessageBody();
        this.body.setStatus(status);
    }

    public static StatusMessage getLastOne() {
        return lastOne;
    }

    public static void setLastOne(StatusMessage lastOne) {
        StatusMessage.lastOne = lastOne;
    }

    @Override
    public StatusMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(StatusMessageBody body) {
        this.body = body;
    }

    public static class StatusMessageBody extends MessageBody {
        private String status;
        private String qru;
        private String password;
        /**
         * Position is stored as a string, not as a parsed coordinate.
         */
        private String position;
        private String cpf;
        private String busyReason;
        private String description;
        /**
         * paVersion and drawPa are strings stored as given; nothing parses them here.
         */
        private String paVersion;
        private String drawPa;

        /**
         * Values for busyReason. The field itself is a free string, so nothing forces it to be one
         * of these.
         */
        public final static String BUSY_REASON_AUTO_TIME_DISABLED = "AUTO_TIME_DISABLED";
        public final static String BUSY_REASON_DEVELOPER_MODE_ENABLED = "DEVELOPER_MODE_ENABLED";
        public final static String BUSY_REASON_FORBIDDEN_APP = "FORBIDDEN_APP";
        public final static String BUSY_REASON_GPS_DISABLED = "GPS_DISABLED";
        public final static String BUSY_REASON_MOCK_LOCATION_ENABLED = "MOCK_LOCATION_ENABLED";

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getQru() {
            return qru;
        }

        public void setQru(String qru) {
            this.qru = qru;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getCpf() {
            return cpf;
        }

        public void setCpf(String cpf) {
            this.cpf = cpf;
        }

        public String getBusyReason() {
            return busyReason;
        }

        public void setBusyReason(String busyReason) {
            this.busyReason = busyReason;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPaVersion() {
            return paVersion;
        }

        public void setPaVersion(String paVersion) {
            this.paVersion = paVersion;
        }

        public String getDrawPa() {
            return drawPa;
        }

        public void setDrawPa(String drawPa) {
            this.drawPa = drawPa;
        }
    }
}
