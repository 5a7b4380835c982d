// Stand-in for Google Play services (maps). The real map model objects are handles into the map
// renderer of the Play services app, which is missing on this JVM/Robolectric build; here they
// are plain values kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on a map, made by GoogleMap.addMarker. */
public final class Marker {

    private final List<Marker> owner;
    private final Runnable redraw;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private LatLng position;
    private float rotation;

    /** owner is the map's marker list (remove() takes the marker out of it); redraw repaints the map. */
    public Marker(MarkerOptions options, List<Marker> owner, Runnable redraw) {
        this.owner = owner;
        this.redraw = redraw;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw.run();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The icon given in the options (null for the default marker), so a test can tell colours apart. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }
}
