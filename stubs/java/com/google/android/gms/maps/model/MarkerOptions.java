// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Maps SDK): what GoogleMap.addMarker
// puts on the map.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /** The stand-in map draws every marker as a plain dot. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
