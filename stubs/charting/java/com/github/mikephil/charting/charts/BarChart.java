// Stand-in for MPAndroidChart (com.github.mikephil.charting). The library is not served by the
// package registry this build uses, so this small version with only what the app calls takes its
// place.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/** Draws one bar per entry, in the data set's colours in turn; highlighted bars get an outline. */
public class BarChart extends Chart<BarData> {

    private static final int HIGHLIGHT_COLOR = 0xFF212121;

    private Highlight[] highlighted = new Highlight[0];

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Highlights the bars at these x indexes; null clears every highlight. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null ? new Highlight[0] : highs.clone();
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return highlighted.clone();
    }

    @Override
    protected void drawData(Canvas canvas, BarData data) {
        BarDataSet set = data.getDataSetByIndex(0);
        List<BarEntry> entries = set.getYVals();
        float halfWidth = getSlotWidth() * 0.35f;
        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            float x = xFor(entry.getXIndex());
            float valueY = yFor(entry.getVal());
            float zeroY = yFor(0f);
            float barTop = Math.min(valueY, zeroY);
            float barBottom = Math.max(valueY, zeroY);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(i));
            canvas.drawRect(x - halfWidth, barTop, x + halfWidth, barBottom, paint);
            if (isHighlighted(entry.getXIndex())) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(HIGHLIGHT_COLOR);
                canvas.drawRect(x - halfWidth, barTop, x + halfWidth, barBottom, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }

    private boolean isHighlighted(int xIndex) {
        for (Highlight highlight : highlighted) {
            if (highlight.getXIndex() == xIndex) {
                return true;
            }
        }
        return false;
    }
}
