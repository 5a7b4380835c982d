// Stand-in for Google Play services (maps). The real Street View panorama is drawn by the renderer
// of the Play services app, which is missing on this JVM/Robolectric build, and is fetched over
// the network; this one only keeps its position and camera.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

/** Handed out by StreetViewPanoramaView.getStreetViewPanoramaAsync. */
public class StreetViewPanorama {

    private final View view;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0f, 0f, 0f);
    private LatLng position;
    private boolean streetNamesEnabled = true;

    StreetViewPanorama(View view) {
        this.view = view;
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    /** Moves at once: the placeholder does not animate. */
    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
        this.camera = camera;
        view.invalidate();
    }

    /** Takes the position as it is; there is no panorama data to search within the radius. */
    public void setPosition(LatLng position, int radius) {
        this.position = position;
        view.invalidate();
    }

    /** Test helper: the position last set, or null. */
    public LatLng getPosition() {
        return position;
    }

    public void setStreetNamesEnabled(boolean enabled) {
        streetNamesEnabled = enabled;
    }

    public boolean isStreetNamesEnabled() {
        return streetNamesEnabled;
    }
}
