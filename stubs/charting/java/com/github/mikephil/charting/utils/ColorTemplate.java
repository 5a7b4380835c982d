// Stand-in for MPAndroidChart (com.github.mikephil.charting). The library is not served by the
// package registry this build uses, so this small version with only what the app calls takes its
// place.
package com.github.mikephil.charting.utils;

public final class ColorTemplate {

    /** A few pastel colours. */
    public static final int[] VORDIPLOM_COLORS = {
            0xFFB9E4A0, 0xFFFFF29B, 0xFFFFD39B, 0xFF9FDCEF, 0xFFF5AAB9
    };

    private ColorTemplate() {
    }
}
