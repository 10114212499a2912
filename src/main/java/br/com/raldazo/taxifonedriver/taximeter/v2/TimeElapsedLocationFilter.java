/*
 * Thins a location stream by time: it passes a fix only when at least intervalMillis have elapsed
 * since the last accepted one, and returns null otherwise.
 */
package br.com.raldazo.taxifonedriver.taximeter.v2;

import android.location.Location;

public class TimeElapsedLocationFilter implements LocationFilter {

    private Location lastValidLocation;
    private int intervalMillis;

    public TimeElapsedLocationFilter(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public Location filter(Location location) {

        // the first location received is always accepted
        if (lastValidLocation == null) {
            lastValidLocation = location;
            return location;
        }

        if (location == null) {
            return null;
        }

        // Uses elapsed-realtime stamps, which don't jump when the wall clock changes. Rejected
        // fixes leave the reference unchanged, so each gap is measured from the last accepted fix.
        long elapsedNanos = location.getElapsedRealtimeNanos() - lastValidLocation.getElapsedRealtimeNanos();
        long elapsedMillis = elapsedNanos / Taximeter.NANOS_TO_MILLIS_FACTOR;

        if (elapsedMillis >= intervalMillis) {
            lastValidLocation = location;
            return lastValidLocation;
        } else {
            return null;
        }

    }

}
