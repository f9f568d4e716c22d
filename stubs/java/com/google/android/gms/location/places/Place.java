// Stand-in for com.google.android.gms.location.places.Place (Places API for Android,
// play-services-places, not served): a place found by id. The stand-in GeoDataApi finds none.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
