package br.com.raldazo.taxifonedriver.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the saved-card form and the sign-up check a card number and a CPF by.
 */
@RunWith(RobolectricTestRunner.class)
public class CardAndCpfRulesTest {

    private static CreditCardValidator validated(String number) {
        CreditCardValidator validator = new CreditCardValidator(number);
        validator.validate();
        return validator;
    }

    @Test
    public void cardBrandDecidesLengthsAndAcceptance() {
        assertEquals("MasterCard", validated("2221000000000009").getType());
        assertEquals("Elo", validated("4011780000000000").getType());
        assertEquals("Visa", validated("4012001037141112").getType());
        CreditCardValidator amex = validated("376449047333005");
        assertEquals("Amex", amex.getType());
        assertEquals(4, amex.getCvvLength());
        assertEquals(15, amex.getNumberMaxLength());
        assertEquals(19, validated("3841001111222233334").getNumberMaxLength());
        assertEquals("", validated("4012 0010").getType());
        assertEquals("", validated("1234567890123456").getType());
        assertFalse(validated("376449047333005").validateCardFlag(Arrays.asList("Visa", "MasterCard")));
    }

    @Test
    public void cpfCheckDigits() {
        assertTrue(BrazilUtils.isCPF("111.444.777-35"));
        assertTrue(BrazilUtils.isCPF("52998224725"));
        assertFalse(BrazilUtils.isCPF("111.444.777-36"));
        assertFalse(BrazilUtils.isCPF("111.111.111-11"));
        assertFalse(BrazilUtils.isCPF("111.444.777-3"));
    }
}
