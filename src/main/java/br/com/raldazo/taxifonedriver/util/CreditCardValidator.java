/*
 * Identifies a card brand from the leading digits of a card number and derives the expected CVV
 * length and maximum number length. The constructor only stores the number; validate() must run
 * before the getters or validateCardFlag, which otherwise see a null type and zero lengths. Brand
 * checks run in a fixed order and the first match wins, so overlapping prefixes resolve to the
 * earlier brand. runAllTests logs the outcome for a few sample numbers instead of throwing.
 */
package br.com.raldazo.taxifonedriver.util;

import android.util.Log;

import java.util.List;

public class CreditCardValidator {
    private static final String TAG = CreditCardValidator.class.getSimpleName();

    /**
     * The raw card number, checked for being all digits only inside validate.
     */
    private String number;

    /**
     * The matched brand name, or "" when the number is not all digits or matches no brand.
     */
    private String type;
    private int cvvLength;
    private int numberMaxLength;

    public CreditCardValidator(String number) {
        this.number = number;
    }

    public void validate() {
        // Null, empty or non-digit input such as "1234 5678" gets the empty result; this guard
        // also means the later parseInt calls only ever see digits.
        if (number == null || !number.matches("\\d+")) {
            type = "";
            cvvLength = 0;
            numberMaxLength = 0;
        } else if (isNumberMasterCard()) {
            type = "MasterCard";
            cvvLength = 3;
            numberMaxLength = 16;
        } else if (isNumberElo()) {
            type = "Elo";
            cvvLength = 3;
            numberMaxLength = 16;
        } else if (isNumberAmex()) {
            type = "Amex";
            cvvLength = 4;
            numberMaxLength = 15;
        } else if (isNumberHiperCard()) {
            type = "Hipercard";
            cvvLength = 3;
            numberMaxLength = 19;
        } else if (isNumberDiscover()) {
            type = "Discover";
            cvvLength = 4;
            numberMaxLength = 16;
        } else if (isNumberDinners()) {
            type = "Diners";
            cvvLength = 3;
            numberMaxLength = 16;
        } else if (isNumberAura()) {
            type = "Aura";
            cvvLength = 3;
            numberMaxLength = 16;
        } else if (isNumberJcb()) {
            type = "JCB";
            cvvLength = 3;
            numberMaxLength = 16;
        } else if (isNumberVisa()) {
            type = "Visa";
            cvvLength = 3;
            numberMaxLength = 16;
        } else {
            type = "";
            cvvLength = 0;
            numberMaxLength = 0;
        }
    }

    private boolean isNumberMasterCard() {
        // Compares the first six digits as an integer: "5453010000066167" gives 545301, inside
        // 510000–559999, so MasterCard; 222100–272099 covers the other MasterCard block.
        return firstNNumbersAreBetween(6, 510000, 559999) || firstNNumbersAreBetween(6, 222100, 272099);
    }

    private boolean isNumberElo() {
        return number.startsWith("4011") ||
                number.startsWith("431274") ||
                number.startsWith("438935") ||
                number.startsWith("451416") ||
                number.startsWith("457393") ||
                number.startsWith("4576") ||
                number.startsWith("457631") ||
                number.startsWith("457632") ||
                number.startsWith("504175") ||
                firstNNumbersAreBetween(6, 506699, 506778) ||
                firstNNumbersAreBetween(6, 509000, 509999) ||
                number.startsWith("627780") ||
                number.startsWith("636297") ||
                number.startsWith("636368") ||
                number.startsWith("636369") ||
                firstNNumbersAreBetween(6, 650031, 650033) ||
                firstNNumbersAreBetween(6, 650035, 650051) ||
                firstNNumbersAreBetween(6, 650405, 650439) ||
                firstNNumbersAreBetween(6, 650485, 650538) ||
                firstNNumbersAreBetween(6, 650541, 650598) ||
                firstNNumbersAreBetween(6, 650700, 650718) ||
                firstNNumbersAreBetween(6, 650720, 650727) ||
                firstNNumbersAreBetween(6, 650901, 650920) ||
                firstNNumbersAreBetween(6, 651652, 651679) ||
                firstNNumbersAreBetween(6, 655000, 655019) ||
                firstNNumbersAreBetween(6, 655021, 655058);
    }

    private boolean isNumberAmex() {
        return firstNNumbersAreBetween(6, 340000, 349999) || firstNNumbersAreBetween(6, 370000, 379999);
    }

    private boolean isNumberHiperCard() {
        return number.startsWith("384100") ||
                number.startsWith("384140") ||
                number.startsWith("384160") ||
                number.startsWith("606282") ||
                number.startsWith("637095") ||
                number.startsWith("637568") ||
                number.startsWith("637599") ||
                number.startsWith("637609") ||
                number.startsWith("637612");
    }

    private boolean isNumberDiscover() {
        return number.startsWith("6011") || number.startsWith("622") || number.startsWith("64") || number.startsWith("65");
    }

    private boolean isNumberDinners() {
        return number.startsWith("301") || number.startsWith("305") || number.startsWith("36") || number.startsWith("38");
    }

    private boolean isNumberAura() {
        return number.startsWith("50");
    }

    private boolean isNumberJcb() {
        return number.startsWith("35");
    }

    private boolean isNumberVisa() {
        return number.startsWith("4");
    }

    // Testes

    private static void testCardNumber(String cardNumber, String cvv, String expectedCardFlag) {
        CreditCardValidator creditCardValidator = new CreditCardValidator(cardNumber);
        creditCardValidator.validate();
        // A sample passes only if both the brand and the CVV length, compared with the sample
        // CVV's length, match.
        boolean isEqual = creditCardValidator.type.equals(expectedCardFlag) && creditCardValidator.cvvLength == cvv.length();
        Log.i(TAG, "número " + cardNumber + " e cvv " + cvv + " é da bandeira " + expectedCardFlag + ": " + (isEqual ? "SIM" : "NÃO"));
    }

    public static void runAllTests() {
        testCardNumber("5453010000066167", "123", "MasterCard");
        testCardNumber("4012001037141112", "123", "Visa");
        testCardNumber("376449047333005", "1234", "Amex");
        testCardNumber("6362970000457013", "123", "Elo");
        testCardNumber("5078601870000127", "123", "Aura");
        testCardNumber("3841001111222233334", "123", "Hipercard");
    }

    /**
     * Verifica se os n primeiros dígitos do número estão dentro do intervalo.
     * Retorna false se o número tiver menos de n dígitos.
     * @param n o numero de digitos
     * @param start intervalo inicial
     * @param end intervalo final
     * @return true se o valor estiver no intervalo
     */
    private boolean firstNNumbersAreBetween(int n, int start, int end) {
        // Numbers shorter than n digits can't match a range, though the startsWith checks still
        // apply to them, so a short number like "40" already comes out as Visa.
        if (number.length() < n) {
            return false;
        }
        // Six digits never exceed the int range, and parsing sees no non-digit because validate
        // filtered the number first.
        int value = Integer.parseInt(number.substring(0, n));
        return value >= start && value <= end;
    }

    public String getType() {
        return type;
    }

    public int getCvvLength() {
        return cvvLength;
    }

    public int getNumberMaxLength() {
        return numberMaxLength;
    }

    /**
     * Matches the detected brand by exact string, so the accepted list must use the same spellings
     * validate assigns, such as "Hipercard" and "Diners".
     */
    public boolean validateCardFlag( List<String> acceptedCardFlags) {
        return acceptedCardFlags.contains(type);
    }
}
