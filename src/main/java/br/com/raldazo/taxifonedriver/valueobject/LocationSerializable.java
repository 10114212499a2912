package br.com.raldazo.taxifonedriver.valueobject;

import android.location.Location;

import java.io.Serializable;

/**
 * The parts of a Location that LocationMessage sends, in a form that is Serializable (for Intent
 * extras) and goes through Gson both ways. Values the fix lacks stay null and are left out of the
 * JSON.
 */
public class LocationSerializable implements Serializable {

    public String provider;
    public Double latitude;
    public Double longitude;
    public Float accuracy;
    public Float bearing;
    public Float speed;
    public Double altitude;
    public Long time;

    public static LocationSerializable fromLocation(Location location) {
        LocationSerializable l = new LocationSerializable();
        l.provider = location.getProvider();
        l.latitude = location.getLatitude();
        l.longitude = location.getLongitude();
        l.accuracy = location.hasAccuracy() ? location.getAccuracy() : null;
        l.bearing = location.hasBearing() ? location.getBearing() : null;
        l.speed = location.hasSpeed() ? location.getSpeed() : null;
        l.altitude = location.hasAltitude() ? location.getAltitude() : null;
        l.time = location.getTime();
        return l;
    }
}
