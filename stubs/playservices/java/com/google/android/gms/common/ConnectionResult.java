// Stand-in for Google Play services (common). The real client library only talks to the Play
// services app, which is missing on this JVM/Robolectric build, so this plain class takes its place.
package com.google.android.gms.common;

/** The outcome of a Play services check or connection; only the success code is ever produced. */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
