package br.com.raldazo.taxifonedriver.event;

/**
 * Event for signaling the driver status, or the connection state shown with it, changed.
 * Subscribers take the description from Preferences, so only the status is kept.
 */
public class StatusChangeEvent {

    private final String status;

    public StatusChangeEvent(String status, String description) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
