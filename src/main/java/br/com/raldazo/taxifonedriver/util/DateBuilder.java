package br.com.raldazo.taxifonedriver.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Data com suporte para operações do tipo
 * Calendar.add e Calendar.set de rápida utilização.
 *
 * Features:
 * 1 - métodos que representam as operações realizadas sobre Date e Calendar.
 *
 * 2 - método de rápida utilização e frequente para criar um Date com horário zerado.
 *
 * 3 - métodos estáticos específicos e frequentemente utilizados de SimpleDateFormat.
 */
public class DateBuilder {

    /**
     * Every builder method mutates this one calendar and returns this, so calls chain and build()
     * can be repeated.
     */
    private Calendar calendar;

    public DateBuilder(Date date) {
        calendar = Calendar.getInstance();
        calendar.setTime(date);
    }

    public DateBuilder() {
        this(new Date());
    }

    public DateBuilder plusDays(int days) {
        // Calendar.add carries over month and year boundaries, so January 31 plus one day is
        // February 1.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return this;
    }

    public DateBuilder plusMins(int mins) {
        calendar.add(Calendar.MINUTE, mins);
        return this;
    }

    public DateBuilder firstMoment() {
        // Midnight in the device's default time zone, which Calendar.getInstance() uses.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return this;
    }

    public Date build() {
        return calendar.getTime();
    }

    public static String format(Date date, String pattern) {
        // A new SimpleDateFormat is created per call because the class is not thread-safe. The
        // default locale applies.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static Date parse(String formattedDate, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        Date date = null;

        try {
            // Returns null when the text does not match the pattern.
            date = sdf.parse(formattedDate);
        } catch (Exception ex) {

        }
        return date;
    }

}
