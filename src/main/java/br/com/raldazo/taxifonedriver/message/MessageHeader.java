/*
 * Holds the context data sent with each message: source, date, license key, company, several ids,
 * the message type and the latest location fix. The constructor gives the six location fields
 * non-null defaults, while the string ids start null and date starts at 0. All fields are mutable
 * through plain setters, with no checks or links between them.
 */
package br.com.raldazo.taxifonedriver.message;

import java.io.Serializable;

public class MessageHeader implements Serializable {

    private String source;
    /**
     * Primitive long, so a header whose date is never set reads 0 rather than null.
     */
    private long date;
    private String taxifoneLicenseKey;
    private String company;
    private String remoteId;
    private String messageId;
    private String mobileId;
    private String messageOriginId;
    /**
     * Nothing in the header fills this from a message class's TYPE constant; it stays null until
     * setMessageType is called.
     */
    private String messageType;
    /**
     * Location fields are boxed, so a setter may store null and undo the defaults the constructor
     * gives.
     */
    private Double locationAccuracy;
    private Double locationBearing;
    private Double locationSpeed;
    private Long locationTime;
    /**
     * Latitude and longitude are Strings, so no numeric parsing or range check happens here.
     */
    private String locationLatitude;
    private String locationLongitude;

    /**
     * Sets accuracy, bearing and speed to 0.0, time to 0L, and latitude and longitude to empty
     * strings, so a header whose location setters are never called carries zero-valued location
     * fields instead of nulls.
     */
    public MessageHeader() {
        this.locationAccuracy = 0.0;
        this.locationBearing = 0.0;
        this.locationSpeed = 0.0;
        this.locationTime = 0L;
        this.locationLatitude = "";
        this.locationLongitude = "";
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getTaxifoneLicenseKey() {
        return taxifoneLicenseKey;
    }

    public void setTaxifoneLicenseKey(String taxifoneLicenseKey) {
        this.taxifoneLicenseKey = taxifoneLicenseKey;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public String getMessageOriginId() {
        return messageOriginId;
    }

    public void setMessageOriginId(String messageOriginId) {
        this.messageOriginId = messageOriginId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public Double getLocationAccuracy() {
        return locationAccuracy;
    }

    public void setLocationAccuracy(Double locationAccuracy) {
        this.locationAccuracy = locationAccuracy;
    }

    public Double getLocationBearing() {
        return locationBearing;
    }

    public void setLocationBearing(Double locationBearing) {
        this.locationBearing = locationBearing;
    }

    public Double getLocationSpeed() {
        return locationSpeed;
    }

    public void setLocationSpeed(Double locationSpeed) {
        this.locationSpeed = locationSpeed;
    }

    public Long getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(Long locationTime) {
        this.locationTime = locationTime;
    }

    public String getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(String locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public String getLocationLongitude() {
        return locationLongitude;
    }

    public void setLocationLongitude(String locationLongitude) {
        this.locationLongitude = locationLongitude;
    }
}
