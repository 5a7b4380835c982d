// Stand-in for Google Play services (maps). The real map model objects are handles into the map
// renderer of the Play services app, which is missing on this JVM/Robolectric build; here they
// are plain values kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

/** A marker icon: either a default marker of a hue, or a drawable resource. */
public final class BitmapDescriptor {

    private final float hue;
    private final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }

    /** The hue of a default marker, or NaN for an icon made from a resource. */
    public float getHue() {
        return hue;
    }

    /** The drawable resource id, or 0 for a default marker. */
    public int getResourceId() {
        return resourceId;
    }
}
