// Stand-in for MPAndroidChart (com.github.mikephil.charting). The library is not served by the
// package registry this build uses, so this small version with only what the app calls takes its
// place.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * A chart view: draws the axes, the x labels under one slot per x index, the description in the
 * bottom right corner, and lets the subclass draw the data set between the axes.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    private static final int AXIS_COLOR = 0xFF616161;
    private static final int TEXT_COLOR = 0xFF424242;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private T data;
    private String description = "";
    private float phaseY = 1f;

    // The plot area and value range, worked out at the start of each onDraw.
    private float left;
    private float top;
    private float bottom;
    private float slotWidth;
    private float yMin;
    private float yMax;

    protected Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    /** Grows the values from zero to their full height over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(12 * density);
        paint.setStyle(Paint.Style.FILL);
        if (data == null) {
            paint.setColor(TEXT_COLOR);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        List<String> xVals = data.getXVals();
        List<? extends Entry> entries = data.getDataSetByIndex(0).getYVals();

        int slots = Math.max(1, xVals.size());
        yMin = 0f;
        yMax = 0f;
        for (Entry entry : entries) {
            slots = Math.max(slots, entry.getXIndex() + 1);
            yMin = Math.min(yMin, entry.getVal());
            yMax = Math.max(yMax, entry.getVal());
        }
        if (yMax == yMin) {
            yMax = yMin + 1f;
        }
        left = 40 * density;
        top = 16 * density;
        float right = getWidth() - 16 * density;
        bottom = getHeight() - 40 * density;
        slotWidth = (right - left) / slots;

        paint.setColor(AXIS_COLOR);
        paint.setStrokeWidth(density);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, yFor(0f), right, yFor(0f), paint);

        paint.setColor(TEXT_COLOR);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(format(yMax), left - 4 * density, top + paint.getTextSize() / 2, paint);
        canvas.drawText(format(yMin), left - 4 * density, bottom, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xVals.size(); i++) {
            String label = xVals.get(i) == null ? "" : xVals.get(i);
            canvas.drawText(label, xFor(i), bottom + 16 * density, paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, right, getHeight() - 6 * density, paint);

        drawData(canvas, data);
    }

    /** Draws the data set inside the plot area, using xFor, yFor and getSlotWidth. */
    protected abstract void drawData(Canvas canvas, T data);

    /** The centre of the slot for this x index. */
    protected float xFor(int xIndex) {
        return left + (xIndex + 0.5f) * slotWidth;
    }

    /** The height of this value, scaled by the running Y animation. */
    protected float yFor(float val) {
        return bottom - (val * phaseY - yMin) / (yMax - yMin) * (bottom - top);
    }

    protected float getSlotWidth() {
        return slotWidth;
    }

    private static String format(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
