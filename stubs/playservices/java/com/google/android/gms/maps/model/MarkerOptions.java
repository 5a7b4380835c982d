// Stand-in for Google Play services (maps). The real map model objects are handles into the map
// renderer of the Play services app, which is missing on this JVM/Robolectric build; here they
// are plain values kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;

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

    /** A null icon stands for the default (red) marker. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Accepted for the caller; the placeholder map draws every marker as a flat dot. */
    public MarkerOptions flat(boolean flat) {
        return this;
    }

    /** Accepted for the caller; the placeholder map draws every marker centred on its position. */
    public MarkerOptions anchor(float u, float v) {
        return this;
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

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
