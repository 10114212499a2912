package br.com.raldazo.taxifonedriver.util;

/**
 * Formats time intervals.
 */
public class IntervalUtil {

    /**
     * "HH:mm:ss"; hours go past 24 instead of wrapping, and a negative interval shows as zero.
     * Example: 3_723_000 ms gives "01:02:03".
     */
    public static String formatMillis(final long millis) {
        long secs = Math.max(millis, 0) / 1000;
        return String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
    }
}
