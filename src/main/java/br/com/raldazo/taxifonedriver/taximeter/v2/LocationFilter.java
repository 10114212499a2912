/*
 * Contract for filters that return the location to keep, or null to drop it.
 */
package br.com.raldazo.taxifonedriver.taximeter.v2;

import android.location.Location;

public interface LocationFilter {

    Location filter(Location location);

}
