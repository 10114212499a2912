/*
 * Response read from XML by Simple XML, with every element optional and unknown elements ignored.
 * It carries a prefix, the car status, features and a position kept as raw text. getPositionLatLng
 * turns that text into a map point.
 */
package br.com.raldazo.taxifonedriver.service;

import br.com.raldazo.taxifonedriver.util.LangUtil;

import com.google.android.gms.maps.model.LatLng;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PrefixPositionResponse extends GenericResponse {

    @Element(required = false)
    private String prefix;

    /**
     * Maps the XML element car_status onto carStatus.
     */
    @Element(name = "car_status", required = false)
    private String carStatus;

    @Element(required = false)
    private String features;

    @Element(required = false)
    private String position;

    /**
     * Parses "lat,lng" from the position text; anything after the second comma-separated part is
     * ignored. It returns null for a null or empty value, for a value that cannot be parsed or has
     * fewer than two parts, and for exactly 0,0. For example, "-23.5,-46.6" gives LatLng(-23.5,
     * -46.6).
     */
    public LatLng getPositionLatLng() {
        if (LangUtil.isNullOrEmpty(position)) {
            return null;
        }
        try {
            final String[] latlng = position.split(",");
            double lat = Double.parseDouble(latlng[0]);
            double lng = Double.parseDouble(latlng[1]);
            if (lat == 0 && lng == 0) {
                return null;
            }
            return new LatLng(lat, lng);
        } catch (Exception e) {
            return null;
        }
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(String carStatus) {
        this.carStatus = carStatus;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
