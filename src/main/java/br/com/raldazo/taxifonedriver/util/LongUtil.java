package br.com.raldazo.taxifonedriver.util;

/**
 * Null-safe conversions to Long.
 */
public class LongUtil {

    /**
     * Null, empty or unparsable text gives {@code defaultValue}.
     */
    public static Long toLong(final String s, final Long defaultValue) {
        if (StringUtil.isNullOrEmpty(s)) {
            return defaultValue;
        }
        try {
            return Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
