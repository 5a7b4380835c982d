// Stand-in for Google Play services (location). The real fused location provider runs inside the
// Play services app, which is missing on this JVM/Robolectric build; see FusedLocationProviderApi.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
