// Stand-in for Google Play services (maps). The real map is drawn by the renderer of the Play
// services app, which is missing on this JVM/Robolectric build; this stand-in keeps what it is
// given and draws a plain placeholder, with no tiles and no network.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move, made by CameraUpdateFactory: either a target and zoom, or bounds to show. */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
