/*
 * Chains filters in the order given, feeding each one the previous result. It stops at the first
 * null, which then becomes the result.
 */
package br.com.raldazo.taxifonedriver.taximeter.v2;

import android.location.Location;

import java.util.Arrays;
import java.util.List;

public class CompositeLocationFilter implements LocationFilter {

    private List<LocationFilter> filters;

    public CompositeLocationFilter(LocationFilter... filters) {
        // Arrays.asList wraps the varargs array in a fixed-size list, so the chain cannot grow
        // after construction.
        this.filters = Arrays.asList(filters);
    }

    @Override
    public Location filter(Location location) {
        Location filteredLocation = location;
        for(LocationFilter filter : this.filters) {
            filteredLocation = filter.filter(filteredLocation);
            if(filteredLocation == null) {
                filteredLocation = null;
                break;
            }
        }
        return filteredLocation;
    }

}
