// Stand-in for MPAndroidChart (com.github.mikephil.charting). The library is not served by the
// package registry this build uses, so this small version with only what the app calls takes its
// place.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A labelled list of entries with the colours to draw them in. */
public abstract class DataSet<T extends Entry> {

    private static final int DEFAULT_COLOR = 0xFF5B9BD5;

    private final List<T> yVals;
    private final String label;
    private int[] colors = {DEFAULT_COLOR};

    protected DataSet(List<T> yVals, String label) {
        this.yVals = Collections.unmodifiableList(new ArrayList<>(yVals));
        this.label = label;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(int[] colors) {
        this.colors = colors.clone();
    }

    /** The colour of the entry at this index: the colours are used in turn. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
