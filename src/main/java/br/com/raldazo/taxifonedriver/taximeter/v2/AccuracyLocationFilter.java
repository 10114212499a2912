/*
 * Returns the location only when its reported accuracy is at or below maxAccuracy; a null
 * location, or any worse fix, becomes null.
 */
package br.com.raldazo.taxifonedriver.taximeter.v2;

import android.location.Location;

public class AccuracyLocationFilter implements LocationFilter {

    private float maxAccuracy;

    public AccuracyLocationFilter(float maxAccuracy) {
        this.maxAccuracy = maxAccuracy;
    }

    @Override
    public Location filter(Location location) {
        return location != null && location.getAccuracy() <= maxAccuracy ? location : null;
    }

}
