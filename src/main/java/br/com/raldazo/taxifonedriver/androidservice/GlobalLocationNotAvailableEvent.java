/*
 * A location event raised when no usable location is available. It carries the time since the last
 * valid location and, optionally, a message.
 */
package br.com.raldazo.taxifonedriver.androidservice;

public class GlobalLocationNotAvailableEvent implements GlobalLocationEvent {

    private long timeSinceTheLastValidLocation;
    /**
     * The message is null when the event is built with the one-argument constructor.
     */
    private String message;

    public GlobalLocationNotAvailableEvent(long timeSinceTheLastValidLocation) {
        this.timeSinceTheLastValidLocation = timeSinceTheLastValidLocation;
    }

    public GlobalLocationNotAvailableEvent(long timeSinceTheLastValidLocation, String message) {
        this.timeSinceTheLastValidLocation = timeSinceTheLastValidLocation;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTimeSinceTheLastValidLocation() {
        return timeSinceTheLastValidLocation;
    }

    public void setTimeSinceTheLastValidLocation(long timeSinceTheLastValidLocation) {
        this.timeSinceTheLastValidLocation = timeSinceTheLastValidLocation;
    }
}
