package br.com.raldazo.taxifonedriver.message;

import java.io.Serializable;

/**
 * One passenger of a JobMessage (or the passenger a JobUpdateMessage adds), as the server sends
 * it. Every field is text, coordinates included; id is the passenger's number in the job ("1",
 * "2"...).
 */
public class JobMessagePassenger implements Serializable {

    private String id;
    private String name;
    private String mobile;
    private String re;
    private String password;
    private String addressOrigin;
    private String addressOriginReference;
    private String latitudeOrigin;
    private String longitudeOrigin;
    private String addressDestination;
    private String latitudeDestination;
    private String longitudeDestination;
    private String validateStartDistance;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRe() {
        return re;
    }

    public String getPassword() {
        return password;
    }

    public String getAddressOrigin() {
        return addressOrigin;
    }

    public String getAddressOriginReference() {
        return addressOriginReference;
    }

    public String getLatitudeOrigin() {
        return latitudeOrigin;
    }

    public String getLongitudeOrigin() {
        return longitudeOrigin;
    }

    public String getAddressDestination() {
        return addressDestination;
    }

    public String getLatitudeDestination() {
        return latitudeDestination;
    }

    public String getLongitudeDestination() {
        return longitudeDestination;
    }

    public String getValidateStartDistance() {
        return validateStartDistance;
    }
}
