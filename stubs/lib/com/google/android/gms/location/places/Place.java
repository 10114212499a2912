package com.google.android.gms.location.places;

import com.google.android.gms.common.data.Freezable;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the old Places API's Place (play-services-places is not served): a place found by
 * its id, with its name, address text and position.
 */
public interface Place extends Freezable<Place> {

    String getId();

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
