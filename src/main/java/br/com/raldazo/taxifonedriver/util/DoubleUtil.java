package br.com.raldazo.taxifonedriver.util;

/**
 * Null-safe conversions to Double.
 */
public class DoubleUtil {

    /**
     * Parses dot-decimal text ("12.34"); null, empty or unparsable text gives {@code defaultValue}.
     */
    public static Double toDouble(final String s, final Double defaultValue) {
        if (StringUtil.isNullOrEmpty(s)) {
            return defaultValue;
        }
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Double toDouble(final Number n, final Double defaultValue) {
        return n == null ? defaultValue : Double.valueOf(n.doubleValue());
    }
}
