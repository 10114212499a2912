package br.com.raldazo.taxifonedriver.service;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Base of the XML answers of the Taxifone service: &lt;status&gt;OK|ERROR&lt;/status&gt;, plus a
 * message for the user and an error text.
 */
@Root(strict = false)
public class GenericResponse {

    private static final String STATUS_SUCCESS = "OK";

    @Element(required = false)
    private String status;

    @Element(required = false)
    private String msg;

    @Element(required = false)
    private String error;

    public boolean isStatusSuccess() {
        return STATUS_SUCCESS.equalsIgnoreCase(status);
    }

    public String getMsg() {
        return msg;
    }

    public String getError() {
        return error;
    }
}
