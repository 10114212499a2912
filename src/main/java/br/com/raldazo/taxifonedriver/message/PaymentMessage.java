/*
 * Payment message. The three-argument constructor copies a transaction id, a chosen option and the
 * card fields from a CreditCardValues into a new public-field body. The no-argument constructor
 * leaves every body field null.
 */
package br.com.raldazo.taxifonedriver.message;

import br.com.raldazo.taxifonedriver.entity.CreditCardValues;

public class PaymentMessage extends Message<PaymentMessage.Body> {
    public static final String TYPE = "PaymentMessage";

    private Body body;

    public PaymentMessage() {
        this.body = new Body();
    }

    /**
     * ccValues must be non-null, since each card field is read from it; success and message are
     * left null by both constructors.
     */
    public PaymentMessage(Long transactionId, String option, CreditCardValues ccValues) {
        this.body = new Body();
        this.body.transactionId = transactionId;
        this.body.option = option;
        this.body.ccNumber = ccValues.getNumber();
        this.body.ccBrand = ccValues.getNetwork();
        this.body.ccHolder = ccValues.getHolderName();
        this.body.ccHolderCpf = ccValues.getHolderCpf();
        this.body.ccExpiration = ccValues.getExpirationDate();
        this.body.ccCode = ccValues.getSecurityCode();
    }

    @Override
    public Body getBody() {
        return this.body;
    }

    @Override
    public void setBody(Body body) {
        this.body = body;
    }

    /**
     * Fields are public and are read or written directly.
     */
    public static class Body extends ResponseMessageBody {
        public Long transactionId;
        public Boolean success;
        public String message;

        public String option;
        public String ccNumber;
        public String ccBrand;
        public String ccHolder;
        public String ccHolderCpf;
        public String ccExpiration;
        public String ccCode;
    }
}
