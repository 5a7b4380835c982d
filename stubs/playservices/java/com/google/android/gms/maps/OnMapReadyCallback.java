// Stand-in for Google Play services (maps). The real map is drawn by the renderer of the Play
// services app, which is missing on this JVM/Robolectric build; this stand-in keeps what it is
// given and draws a plain placeholder, with no tiles and no network.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
