/*
 * Sends one location sample: the constructor creates the body and sets status and pendencies, and
 * callers then fill the public location, interval, log and taximeter fields directly. There is no
 * no-arg constructor.
 */
package br.com.raldazo.taxifonedriver.message;

import br.com.raldazo.taxifonedriver.valueobject.LocationSerializable;

public class LocationMessage extends Message<LocationMessage.LocationMessageBody> {

    public static final String TYPE = "LocationMessage";

    /**
     * Assigned only in the constructor, so it stays non-null unless setBody replaces it.
     */
    private LocationMessageBody body;

    public LocationMessage(String status, int pendencies) {
        body = new LocationMessageBody();
        body.status = status;
        body.pendencies = pendencies;
    }

    @Override
    public LocationMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(final LocationMessageBody body) {
        this.body = body;
    }

    /**
     * Non-static inner class; pendencies is a primitive int and defaults to 0, while every other
     * field defaults to null.
     */
    public class LocationMessageBody extends MessageBody {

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
    }

}
