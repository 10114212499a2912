package br.com.raldazo.taxifonedriver.taximeter.v2;

import android.location.Location;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * One location of a taximeter session with the distance, stopped time and price it added and
 * the running totals after it. Speed is in km/h.
 */
public class TaximeterSegment extends BaseModel {

    private Long id;

    private Long sessionId;

    private String rideId;

    private Date serverDate;

    private String flag;

    private String provider;

    private Long time;

    private Long elapsedRealtimeNanos;

    /**
     * Null for a segment built without a location, such as the opening one.
     */
    private Double latitude;

    private Double longitude;

    private Double altitude;

    private Float speed;

    private Float bearing;

    private Float accuracy;

    private float distance;

    private float distanceTotal;

    private float distanceFlag1Total;

    private float distanceFlag2Total;

    private boolean slowSpeed;

    private double price;

    private double priceTotal;

    private long stoppedTimeTotal;

    public TaximeterSegment() {
    }

    /**
     * A segment of the session at serverDate under the given flag. With a location, its fix is
     * copied and the speed converted from m/s to km/h, e.g. 10 m/s gives 36 km/h.
     */
    public TaximeterSegment(TaximeterSession session, Location location, Date serverDate, String flag) {
        this.sessionId = session.getId();
        this.rideId = session.getRideId();
        this.serverDate = serverDate;
        this.flag = flag;
        if (location != null) {
            this.provider = location.getProvider();
            this.time = location.getTime();
            this.elapsedRealtimeNanos = location.getElapsedRealtimeNanos();
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            this.altitude = location.getAltitude();
            this.speed = location.getSpeed() * 3600 / 1000;
            this.bearing = location.getBearing();
            this.accuracy = location.getAccuracy();
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public String getRideId() {
        return rideId;
    }

    public void setRideId(String rideId) {
        this.rideId = rideId;
    }

    public Date getServerDate() {
        return serverDate;
    }

    public void setServerDate(Date serverDate) {
        this.serverDate = serverDate;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getElapsedRealtimeNanos() {
        return elapsedRealtimeNanos;
    }

    public void setElapsedRealtimeNanos(Long elapsedRealtimeNanos) {
        this.elapsedRealtimeNanos = elapsedRealtimeNanos;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public Float getBearing() {
        return bearing;
    }

    public void setBearing(Float bearing) {
        this.bearing = bearing;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getDistanceTotal() {
        return distanceTotal;
    }

    public void setDistanceTotal(float distanceTotal) {
        this.distanceTotal = distanceTotal;
    }

    public float getDistanceFlag1Total() {
        return distanceFlag1Total;
    }

    public void setDistanceFlag1Total(float distanceFlag1Total) {
        this.distanceFlag1Total = distanceFlag1Total;
    }

    public float getDistanceFlag2Total() {
        return distanceFlag2Total;
    }

    public void setDistanceFlag2Total(float distanceFlag2Total) {
        this.distanceFlag2Total = distanceFlag2Total;
    }

    public boolean isSlowSpeed() {
        return slowSpeed;
    }

    public void setSlowSpeed(boolean slowSpeed) {
        this.slowSpeed = slowSpeed;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPriceTotal() {
        return priceTotal;
    }

    public void setPriceTotal(double priceTotal) {
        this.priceTotal = priceTotal;
    }

    public long getStoppedTimeTotal() {
        return stoppedTimeTotal;
    }

    public void setStoppedTimeTotal(long stoppedTimeTotal) {
        this.stoppedTimeTotal = stoppedTimeTotal;
    }
}
