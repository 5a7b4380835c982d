// Stand-in for Google Play services (maps). The real Street View panorama is drawn by the renderer
// of the Play services app, which is missing on this JVM/Robolectric build, and is fetched over
// the network; this view draws a plain sky and ground with the position as text.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

public class StreetViewPanoramaView extends FrameLayout {

    private static final int SKY = 0xFFAFCFE8;
    private static final int GROUND = 0xFF8C8C84;

    private final StreetViewPanorama panorama = new StreetViewPanorama(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StreetViewPanoramaView(Context context) {
        this(context, null);
    }

    public StreetViewPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setTextSize(32f);
    }

    /** Hands the panorama to the callback at the next turn of the main looper. */
    public void getStreetViewPanoramaAsync(final OnStreetViewPanoramaReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStreetViewPanoramaReady(panorama);
            }
        });
    }

    // The lifecycle calls the real view needs have nothing to do here.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float horizon = getHeight() / 2f;
        paint.setColor(SKY);
        canvas.drawRect(0, 0, getWidth(), horizon, paint);
        paint.setColor(GROUND);
        canvas.drawRect(0, horizon, getWidth(), getHeight(), paint);
        LatLng position = panorama.getPosition();
        if (position != null) {
            paint.setColor(0xFFFFFFFF);
            canvas.drawText(position.latitude + ", " + position.longitude, 16f, horizon - 16f, paint);
        }
    }
}
