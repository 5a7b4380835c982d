// Stand-in for MPAndroidChart (com.github.mikephil.charting). The library is not served by the
// package registry this build uses, so this small version with only what the app calls takes its
// place.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Draws the entries as a polyline with a dot on each, with the area under it filled if the data set
 * asks for it.
 */
public class LineChart extends Chart<LineData> {

    private static final int FILL_ALPHA = 0x60;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, LineData data) {
        LineDataSet set = data.getDataSetByIndex(0);
        List<Entry> entries = set.getYVals();
        if (entries.isEmpty()) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            if (i == 0) {
                line.moveTo(xFor(entry.getXIndex()), yFor(entry.getVal()));
            } else {
                line.lineTo(xFor(entry.getXIndex()), yFor(entry.getVal()));
            }
        }
        int color = set.getColor(0);
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(xFor(entries.get(entries.size() - 1).getXIndex()), yFor(0f));
            fill.lineTo(xFor(entries.get(0).getXIndex()), yFor(0f));
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            paint.setAlpha(FILL_ALPHA);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(color);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        // a dot on each entry, so that a single entry shows too
        for (Entry entry : entries) {
            canvas.drawCircle(xFor(entry.getXIndex()), yFor(entry.getVal()), 3 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
