package br.com.raldazo.taxifonedriver.util;

/**
 * Null-safe conversions to Integer.
 */
public class IntegerUtil {

    /**
     * Null, empty or unparsable text gives {@code defaultValue}.
     */
    public static Integer toInteger(final String s, final Integer defaultValue) {
        if (StringUtil.isNullOrEmpty(s)) {
            return defaultValue;
        }
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
