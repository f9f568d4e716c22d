// Stand-in for com.google.android.gms.maps.model.Marker (Maps SDK): a marker on a stand-in
// GoogleMap, with ids "m0", "m1", ... in the order markers were added, as the real map gives them.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private final LatLng position;
    private final String title;
    private final String snippet;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The stand-in map draws every marker as a plain dot. */
    public void setIcon(BitmapDescriptor icon) {
    }
}
