/*
 * Message whose public-field body carries payment option data: a transaction id, an option list,
 * an html string, currentKm and lastKm values with an askKm flag, and a type string.
 */
package br.com.raldazo.taxifonedriver.message;

import java.util.List;

public class PaymentOptionsMessage extends Message<PaymentOptionsMessage.Body> {
    public static final String TYPE = "PaymentOptionsMessage";

    private Body body;

    public PaymentOptionsMessage() {
        this.body = new Body();
    }

    /**
     * The argument is stored in body.type, not in the options list, so this overload only sets the
     * type.
     */
    public PaymentOptionsMessage(String options) {
        this.body = new Body();
        this.body.type = options;
    }

    @Override
    public Body getBody() {
        return this.body;
    }

    @Override
    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body extends ResponseMessageBody {
        public static final String TYPE_MY_ACCOUNT = "minha conta";
        public static final String TYPE_CHECKOUT = "caixa";

        public Integer currentKm;
        public Integer lastKm;
        public String type;
        public Boolean askKm;

        public Long transactionId;
        public List<String> options;
        public String html;
    }
}
