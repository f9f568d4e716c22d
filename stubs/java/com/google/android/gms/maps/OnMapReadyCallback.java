// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Maps SDK): receives the GoogleMap of
// a SupportMapFragment once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
