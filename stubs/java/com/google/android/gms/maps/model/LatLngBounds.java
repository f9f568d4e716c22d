// Stand-in for com.google.android.gms.maps.model.LatLngBounds (Maps SDK): a rectangle of points,
// used as the area of a Places autocomplete query.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
