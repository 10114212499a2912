package br.com.raldazo.taxifonedriver.service;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Details of the driver of a car, shown from the PA list. The photo is Base64 and may be empty.
 */
@Root(strict = false)
public class DriverResponse extends GenericResponse {

    @Element(required = false)
    private String photo;

    @Element(required = false)
    private String name;

    @Element(name = "car_status", required = false)
    private String carStatus;

    @Element(required = false)
    private String features;

    @Element(required = false)
    private String prefs;

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getCarStatus() {
        return carStatus;
    }

    public String getFeatures() {
        return features;
    }

    public String getPrefs() {
        return prefs;
    }
}
