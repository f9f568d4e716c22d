// Stand-in for com.google.android.gms.location.places.Places (Places API for Android,
// play-services-places, not served): the Places APIs a GoogleApiClient is built with, and
// GeoDataApi, which here finds nothing (see GeoDataApi).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api<Void> GEO_DATA_API = new Api<>("Places.GEO_DATA_API");
    public static final Api<Void> PLACE_DETECTION_API = new Api<>("Places.PLACE_DETECTION_API");
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
