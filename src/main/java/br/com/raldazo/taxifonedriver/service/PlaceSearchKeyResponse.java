package br.com.raldazo.taxifonedriver.service;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The company's key for the address search of the sign-up form.
 */
@Root(strict = false)
public class PlaceSearchKeyResponse extends GenericResponse {

    @Element(required = false)
    private String key;

    public String getKey() {
        return key;
    }
}
