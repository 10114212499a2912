package br.com.raldazo.taxifonedriver.service;

import com.google.android.gms.maps.model.LatLng;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Circle of a PA: centre "lat,lng", radius in metres and colour "#RRGGBB". Without a radius there
 * is nothing to draw.
 */
@Root(strict = false)
public class PaResponse extends GenericResponse {

    @Element(required = false)
    private Double radius;

    @Element(required = false)
    private String center;

    @Element(required = false)
    private String color;

    public Double getRadius() {
        return radius;
    }

    /**
     * Null when center is absent or not "lat,lng".
     */
    public LatLng getCenterLatLng() {
        try {
            final String[] latlng = center.split(",");
            return new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]));
        } catch (Exception e) {
            return null;
        }
    }

    public String getColor() {
        return color;
    }
}
