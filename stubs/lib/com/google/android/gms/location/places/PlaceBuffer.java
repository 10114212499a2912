package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old Places API's PlaceBuffer (play-services-places is not served): the result
 * of a place lookup, holding its status and the places found. Once released it holds no places;
 * freeze a Place to keep it.
 */
public class PlaceBuffer implements Result, Releasable {

    private final Status status;
    private final List<Place> places;

    public PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = new ArrayList<>(places);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public Place get(int position) {
        return places.get(position);
    }

    @Override
    public void release() {
        places.clear();
    }
}
