package br.com.raldazo.taxifonedriver.util;

import android.content.Context;

import java.util.Locale;

/**
 * The locale the app formats and parses numbers, money and dates with. The app is Brazilian, so
 * it is always pt-BR whatever the device language: "%.2f" gives "1234,56" and NumberFormat reads
 * "1.234,5" as 1234.5.
 */
public class LocaleUtil {

    private static final Locale BRAZIL = new Locale("pt", "BR");

    public static Locale brazil() {
        return BRAZIL;
    }

    public static Locale getCurrent() {
        return BRAZIL;
    }

    /**
     * Same as {@link #getCurrent()}; the context is not needed to pick it.
     */
    public static Locale getCurrent(final Context context) {
        return getCurrent();
    }
}
