// Stand-in for MPAndroidChart (com.github.mikephil.charting). The library is not served by the
// package registry this build uses, so this small version with only what the app calls takes its
// place.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The x-axis labels and the (single) data set a chart shows. */
public abstract class ChartData<T extends DataSet<? extends Entry>> {

    private final List<String> xVals;
    private final T dataSet;

    protected ChartData(List<String> xVals, T dataSet) {
        this.xVals = Collections.unmodifiableList(new ArrayList<>(xVals));
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    /** The data set at this index; there is only one, at index 0. */
    public T getDataSetByIndex(int index) {
        return index == 0 ? dataSet : null;
    }
}
