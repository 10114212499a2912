package br.com.raldazo.taxifonedriver.valueobject;

import java.io.Serializable;

/**
 * A card typed by the driver to charge a job: number, network (brand), expiration as "MM/yy",
 * holder and security code.
 */
public class CreditCard implements Serializable {

    private String number;

    private String network;

    private String expiration;

    private String holder;

    private String cvv;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getHolder() {
        return holder;
    }

    public void setHolder(String holder) {
        this.holder = holder;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }
}
