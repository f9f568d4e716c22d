// Stand-in for com.google.android.gms.location.places.PlaceBuffer (Places API for Android,
// play-services-places, not served): the places a getPlaceById call found.
package com.google.android.gms.location.places;

import java.util.List;

public class PlaceBuffer {
    private final List<Place> places;

    PlaceBuffer(List<Place> places) {
        this.places = places;
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int index) {
        return places.get(index);
    }

    /** Nothing is held outside the list, so there is nothing to free. */
    public void release() {
    }
}
