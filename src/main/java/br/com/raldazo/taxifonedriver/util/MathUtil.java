/*
 * Rounds float and double values to a given number of decimal places through BigDecimal, half-up
 * unless a RoundingMode is passed; negative places throw IllegalArgumentException.
 */
package br.com.raldazo.taxifonedriver.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtil  {

    public static double round(double value, int places) {
        return round(value, places, RoundingMode.HALF_UP);
    }

    /**
     * Arredondamento customizado.
     * @param roundingMode estratégia de arredondamento
     */
    public static double round(double value, int places, RoundingMode roundingMode) {
        if (places < 0) {
            throw new IllegalArgumentException();
        }

        // NaN and infinities cannot become a BigDecimal, so they return 0 instead of throwing.
        if (!Double.isInfinite(value) && !Double.isNaN(value))  {
            // new BigDecimal(double) keeps the exact binary value, so 2.675, which is stored just
            // below itself, rounds to 2.67 at two places.
            BigDecimal bd = new BigDecimal(value);
            bd = bd.setScale(places, roundingMode);
            return bd.doubleValue();
        }

        return 0;
    }

    public static float round(float value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.floatValue();
    }
}
