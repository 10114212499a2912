/*
 * Batches several location samples into one message: addLocation appends a BufferLocation to the
 * body's list, which keeps insertion order. Each BufferLocation repeats LocationMessageBody's
 * fields and adds a date, so one buffered entry can hold what a single LocationMessage carries.
 */
package br.com.raldazo.taxifonedriver.message;

import br.com.raldazo.taxifonedriver.valueobject.LocationSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocationBufferMessage extends Message<LocationBufferMessage.LocationBufferMessageBody> {

    public static final String TYPE = "LocationBufferMessage";

    private LocationBufferMessageBody body = new LocationBufferMessageBody();

    /**
     * Static nested with public fields and no accessors, so entries can be built and filled
     * without any message instance.
     */
    public static class BufferLocation implements Serializable {

        public LocationSerializable inputLocation;
        public LocationSerializable fineFusedLocation;
        public String status;
        public Integer secsBetweenLocations;
        public String log;
        public int pendencies;
        public Long taximeterStoppedTime;
        public Double taximeterDistanceFlag1;
        public Double taximeterDistanceFlag2;
        public Double taximeterPrice;
        public Long date;
    }

    /**
     * Appends to whatever body is current; if setBody(null) was called earlier this throws
     * NullPointerException.
     */
    public void addLocation(BufferLocation location) {
        this.body.locations.add(location);
    }

    @Override
    public LocationBufferMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(final LocationBufferMessageBody body) {
        this.body = body;
    }

    public static class LocationBufferMessageBody extends MessageBody {

        /**
         * Starts as an empty list, not null, so a message with no added entries still carries a
         * list.
         */
        public List<BufferLocation> locations = new ArrayList<>();
    }

}
