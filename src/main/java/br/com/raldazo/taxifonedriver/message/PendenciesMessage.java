/*
 * Message carrying a list of pendencies, each a Serializable pair of a qru string and a
 * description. The body is created eagerly, but its job list stays null until setJobList is
 * called, so readers must handle a null list.
 */
package br.com.raldazo.taxifonedriver.message;

import java.io.Serializable;
import java.util.List;

public class PendenciesMessage extends Message<PendenciesMessage.PendenciesMessageBody> {

    public static final String TYPE  = "PendenciesMessage";
    
    private PendenciesMessageBody body = new PendenciesMessageBody();

    @Override
    public PendenciesMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(PendenciesMessageBody body) {
        this.body = body;
    }

    public static class PendenciesMessageBody extends MessageBody {
        /**
         * Stores and returns the list reference passed in; no copy is made.
         */
        private List<Pendency> jobList;

        public List<Pendency> getJobList() {
            return jobList;
        }

        public void setJobList(List<Pendency> jobList) {
            this.jobList = jobList;
        }
    }

    /**
     * Both fields are plain strings with no validation.
     */
    public static class Pendency implements Serializable {
        private String qru;
        private String description;

        public String getQru() {
            return qru;
        }

        public void setQru(String qru) {
            this.qru = qru;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
