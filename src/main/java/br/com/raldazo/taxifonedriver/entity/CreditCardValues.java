package br.com.raldazo.taxifonedriver.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * A card the driver saved (kept as JSON by Preferences through CreditCardRepository). Equal when
 * every value is equal, so a card read back from Preferences matches the one that was saved.
 */
public class CreditCardValues implements Serializable {

    private String alias;
    private String network;
    private String holderName;
    private String holderCpf;
    private String holderPassport;
    private String number;
    /** "MM/yy" */
    private String expirationDate;
    private String securityCode;

    /**
     * The last four digits of the number, or the whole number when shorter; "" without one.
     */
    public String lastNumberDigits() {
        if (number == null) {
            return "";
        }
        return number.substring(Math.max(number.length() - 4, 0));
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getHolderCpf() {
        return holderCpf;
    }

    public void setHolderCpf(String holderCpf) {
        this.holderCpf = holderCpf;
    }

    public void setHolderPassport(String holderPassport) {
        this.holderPassport = holderPassport;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CreditCardValues)) return false;
        CreditCardValues c = (CreditCardValues) o;
        return Objects.equals(alias, c.alias) && Objects.equals(network, c.network)
                && Objects.equals(holderName, c.holderName) && Objects.equals(holderCpf, c.holderCpf)
                && Objects.equals(holderPassport, c.holderPassport) && Objects.equals(number, c.number)
                && Objects.equals(expirationDate, c.expirationDate) && Objects.equals(securityCode, c.securityCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(alias, number, expirationDate);
    }
}
