package br.com.raldazo.taxifonedriver.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers.
 */
public class DateUtil {

    /**
     * Seconds since the epoch, as the server expects for embark and taximeter times.
     */
    public static Long toUnixTimestamp(final Date date) {
        return toUnixTimestamp(date.getTime());
    }

    /**
     * The same for a time in epoch milliseconds.
     */
    public static Long toUnixTimestamp(final long millis) {
        return millis / 1000;
    }

    /**
     * The last millisecond of the date's month in the default time zone, e.g. a card expiring
     * 03/25 is valid through 31/03/2025 23:59:59.999.
     */
    public static Date lastMomentOfMonth(final Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * Formats a Date that wraps a duration (its epoch milliseconds) as "HH:mm:ss".
     */
    public static String formatDuration(final Date duration) {
        return IntervalUtil.formatMillis(duration.getTime());
    }
}
