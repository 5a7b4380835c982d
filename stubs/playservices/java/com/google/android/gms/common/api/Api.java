// Stand-in for Google Play services (common). The real API tokens select services inside the Play
// services app, which is missing on this JVM/Robolectric build; here a token is only a name.
package com.google.android.gms.common.api;

/** Names a Play services API that a GoogleApiClient is built with. */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
