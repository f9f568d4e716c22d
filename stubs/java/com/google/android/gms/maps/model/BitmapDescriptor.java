// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Maps SDK): the image of a marker.
// The stand-in map draws every marker as a plain dot, so the image is not kept.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
