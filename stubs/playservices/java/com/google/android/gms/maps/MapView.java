// Stand-in for Google Play services (maps). The real map is drawn by the renderer of the Play
// services app, which is missing on this JVM/Robolectric build; this stand-in keeps what it is
// given and draws a plain placeholder, with no tiles and no network.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * Shows a GoogleMap as a plain background with its circles, polylines and markers (as dots),
 * placed by the Web Mercator projection around the camera target.
 */
public class MapView extends FrameLayout {

    private static final int BACKGROUND = 0xFFE8E4DC;
    private static final int RESOURCE_ICON_COLOR = 0xFF424242;
    private static final double EARTH_CIRCUMFERENCE_METRES = 40075016.686;
    private static final float MARKER_RADIUS = 10f;

    private final GoogleMap map;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, new GoogleMap());
    }

    /** Shows a map that already exists (used by SupportMapFragment). */
    MapView(Context context, GoogleMap map) {
        this(context, null, map);
    }

    private MapView(Context context, AttributeSet attrs, GoogleMap map) {
        super(context, attrs);
        this.map = map;
        map.setView(this);
        setWillNotDraw(false);
    }

    /** Hands the map to the callback at the next turn of the main looper. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    // The lifecycle calls the real view needs have nothing to do here.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        CameraPosition camera = map.getCameraPosition();
        double worldSize = 256 * Math.pow(2, camera.zoom);

        for (Circle circle : map.getCircles()) {
            float[] centre = toScreen(circle.getCenter(), camera, worldSize);
            double metresPerPixel = EARTH_CIRCUMFERENCE_METRES
                    * Math.cos(Math.toRadians(circle.getCenter().latitude)) / worldSize;
            float radius = (float) (circle.getRadius() / metresPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(centre[0], centre[1], radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(centre[0], centre[1], radius, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        for (Polyline polyline : map.getPolylines()) {
            List<LatLng> points = polyline.getPoints();
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float[] point = toScreen(points.get(i), camera, worldSize);
                if (i == 0) {
                    path.moveTo(point[0], point[1]);
                } else {
                    path.lineTo(point[0], point[1]);
                }
            }
            paint.setStrokeWidth(polyline.getWidth());
            paint.setColor(polyline.getColor());
            canvas.drawPath(path, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.getMarkers()) {
            float[] point = toScreen(marker.getPosition(), camera, worldSize);
            paint.setColor(markerColor(marker.getIcon()));
            canvas.drawCircle(point[0], point[1], MARKER_RADIUS, paint);
        }
    }

    private float[] toScreen(LatLng point, CameraPosition camera, double worldSize) {
        double x = (mercatorX(point) - mercatorX(camera.target)) * worldSize;
        double y = (mercatorY(point) - mercatorY(camera.target)) * worldSize;
        return new float[] {(float) x + getWidth() / 2f, (float) y + getHeight() / 2f};
    }

    /** Longitude as a fraction of the world's width, 0 at 180 W. */
    private static double mercatorX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height in the Mercator projection, 0 at the top. */
    private static double mercatorY(LatLng point) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** A null icon is the default red marker; a resource icon is drawn dark grey. */
    private static int markerColor(BitmapDescriptor icon) {
        if (icon == null) {
            return Color.HSVToColor(new float[] {0f, 1f, 1f});
        }
        if (Float.isNaN(icon.getHue())) {
            return RESOURCE_ICON_COLOR;
        }
        return Color.HSVToColor(new float[] {icon.getHue(), 1f, 1f});
    }
}
