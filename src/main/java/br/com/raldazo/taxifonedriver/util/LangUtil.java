package br.com.raldazo.taxifonedriver.util;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;

import java.util.Collection;

/**
 * Null-safe helpers for any value.
 */
public class LangUtil {

    /**
     * Returns {@code orElse} when {@code value} is null.
     */
    public static <T> T valueOrElse(final T value, final T orElse) {
        return value == null ? orElse : value;
    }

    /**
     * Returns {@code value}, or the text of the string resource {@code orElseResId} when it is null.
     */
    public static String valueOrElse(final String value, final int orElseResId) {
        return value == null ? TaxifoneDriverApplication.getContext().getString(orElseResId) : value;
    }

    public static boolean isNullOrEmpty(final Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(final CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * One line for the user: the exception's class name, then its message when it has one.
     */
    public static String createThrowableSummary(final Throwable t) {
        if (t == null) {
            return "";
        }
        String summary = t.getClass().getSimpleName();
        return t.getMessage() == null ? summary : summary + ": " + t.getMessage();
    }
}
