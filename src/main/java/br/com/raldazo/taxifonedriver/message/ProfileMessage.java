/*
 * Message whose body pairs an optional discount value with an ordered map of string items.
 */
package br.com.raldazo.taxifonedriver.message;

import java.util.LinkedHashMap;

public class ProfileMessage extends Message<ProfileMessage.ProfileMessageBody> {
    public static final String TYPE = "ProfileMessage";

    private ProfileMessageBody body = new ProfileMessageBody();

    @Override
    public ProfileMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(ProfileMessageBody body) {
        this.body = body;
    }



    public static class ProfileMessageBody extends MessageBody {
        /**
         * Integer rather than int, so null means no discount value was set.
         */
        private Integer discountValue;

        /**
         * Declared as LinkedHashMap, so iteration follows the order in which entries were
         * inserted; null until setItems is called.
         */
        private LinkedHashMap<String, String> items;

        public Integer getDiscountValue() {
            return discountValue;
        }

        public void setDiscountValue(Integer discountValue) {
            this.discountValue = discountValue;
        }

        public LinkedHashMap<String, String> getItems() {
            return items;
        }

        public void setItems(LinkedHashMap<String, String> items) {
            this.items = items;
        }
    }
}
