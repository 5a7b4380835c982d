/*
 * Shows a map of customer locations read from the local database, tracks the device position, and
 * draws a driving route from that position to a tapped marker. After the activity is created, the
 * map is requested asynchronously. onMapReady then starts location updates and a background task
 * that adds one coloured marker per customer row. The first location fix fills origin,
 * LatAsal/LonAsal and currPosition, and a marker tap fills LatDest/LonDest. The Go button needs
 * both: it frames the two points and asks the Google Directions API for a route, then decodes the
 * returned polyline onto the map. The MapView's lifecycle calls are forwarded from the fragment's
 * own.
 */
package com.renreto.bacameter.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.renreto.bacameter.AppConfig;
import com.renreto.bacameter.CodApp;
import com.renreto.bacameter.R;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.database.Db_Helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map-ready, location and marker-click callbacks itself, so this instance is what
 * gets passed to getMapAsync, requestLocationUpdates and setOnMarkerClickListener.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, LocationListener, GoogleMap.OnMarkerClickListener {

    private MapView mapView;
    private GoogleMap gMap;
    private Bundle args;
    private StreetViewPanoramaView panoramaView;
    private StreetViewPanorama mPanorama;
    /**
     * lat/lng hold a position restored from saved state; LatAsal/LonAsal hold the first location
     * fix; LatDest/LonDest hold the last tapped marker and stay 0.0 until a tap; LatTuju/LonTuju
     * hold the marker whose title equals IdlgnTuju.
     */
    private double lat, lng, LatTuju, LonTuju, LatAsal, LonAsal, LatDest, LonDest;
    private String IdlgnTuju;
    private TextView destinition, durasi, jarak, nama;
    private Polyline polyline;
    /**
     * Null means no fix has been drawn yet: onLocationChanged only acts while it is null, and
     * zoomLevel refuses to route while it is null.
     */
    private Marker currPosition;
    protected LocationManager locationManager;
    private LatLng origin;
    /**
     * Holds the PolylineOptions of the last drawn route; clear uses a non-null value as the sign
     * that a route polyline exists.
     */
    private PolylineOptions line = null;
    private boolean mapsSupported = true;
    /**
     * Set after the first fix so the camera jumps to the device position only once.
     */
    private boolean centerMap = false;
    private LinearLayout direction;

    /**
     * Starts empty rather than null, so the length check in onPostExecute cannot throw.
     */
    public MapFragment() {
        IdlgnTuju = "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map, container, false);

        mapView = (MapView) v.findViewById(R.id.map);

        Button btnGO = (Button) v.findViewById(R.id.go);
        ImageButton btnView = (ImageButton) v.findViewById(R.id.sview);
        destinition = (TextView) v.findViewById(R.id.dest);
        durasi = (TextView) v.findViewById(R.id.durasi);
        jarak = (TextView) v.findViewById(R.id.jarak);
        nama = (TextView) v.findViewById(R.id.nama);
        direction = (LinearLayout) v.findViewById(R.id.direction);

        btnGO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomLevel();
            }
        });

        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens street view at LatDest/LonDest; before any marker tap these are 0.0, so
                // the panorama is asked for position (0, 0).
                streetview(savedInstanceState);
            }
        });

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        direction.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MapsInitializer.initialize(getActivity());

        if (savedInstanceState != null) {
            // Keeping the bundle tells onMapReady that a restore happened and whether a position
            // was saved.
            args = savedInstanceState;
            lat = args.getDouble("lat");
            lng = args.getDouble("lng");
        }

        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }

        initializeMap();
    }


    /**
     * getMapAsync calls onMapReady back on the main thread; the gMap check keeps a second request
     * from being made once a map is held.
     */
    private void initializeMap() {

        if (gMap == null && mapsSupported) {
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        gMap.getUiSettings().setZoomControlsEnabled(true);
        gMap.getUiSettings().isMyLocationButtonEnabled();
        gMap.getUiSettings().setMapToolbarEnabled(false);
        gMap.getUiSettings().setCompassEnabled(true);

        // A fixed blue marker at a hard-coded position; tapping it sets it as the route
        // destination like any other marker.
        LatLng kantor = new LatLng(-0.4081521, 116.9891432);
        gMap.addMarker(new MarkerOptions().position(kantor).title("PDAM Tirta Mahakam").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));

        gMap.setOnMarkerClickListener(this);

        // args is only set when restoring saved state. If it holds the position saved then, the
        // map centres on that lat/lng until the new location fix comes.
        if (args != null && args.containsKey("lat")) {
            LatLng current = new LatLng(lat, lng);
            gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(current, 17.0f));
            gMap.addMarker(new MarkerOptions().title("Saya").position(current).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_origin)));

        }
        // Removes any earlier own-position marker and requests updates, so the next fix is drawn
        // afresh.
        currectPosition();

        //fetch list marker, now that gMap is set for the task's rows
        Db_Helper db = new Db_Helper(getActivity());
        db.open();
        Cursor c = db.getListCustForMap();
        // The task walks the cursor off the main thread and closes it when done.
        if (c != null) {
            new GetAsyncAddMarker().execute(c);
        }
        db.close();
    }

    public void slideUp(View view) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -view.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        LatLng tujuan = marker.getPosition();
        LatDest = tujuan.latitude;
        LonDest = tujuan.longitude;
        nama.setText(marker.getTitle() + " | " + marker.getSnippet());
        direction.setVisibility(View.VISIBLE);
        nama.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null && currPosition == null) {
            origin = new LatLng(location.getLatitude(), location.getLongitude());
            currPosition = gMap.addMarker(new MarkerOptions().flat(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_origin)).title("Posisi saya").anchor(0.5f, 0.5f).position(origin));

            gMap.addCircle(new CircleOptions().center(origin).radius(location.getAccuracy()).strokeColor(Color.parseColor("#AF1700C6")).strokeWidth(2f).fillColor(Color.parseColor("#640099FF")));

            if (!centerMap) {
                gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(origin, 16.0f));
                centerMap = true;
            }
            // These feed createUrl as the route origin and onSaveInstanceState as the saved
            // position.
            LatAsal = location.getLatitude();
            LonAsal = location.getLongitude();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Picks one provider: GPS whenever it is enabled, otherwise network. For example, GPS on and
     * network on gives GPS, and only network on gives network. A zero time and distance means
     * updates come as often as the provider emits them.
     */
    private void currectPosition() {

        if (currPosition != null) {
            currPosition.remove();
        }
        currPosition = null;

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With both providers off nothing is requested, currPosition stays null, and Go shows the
        // snackbar instead of routing.
        if (!isGPSEnabled && !isNetworkEnabled) {

        } else {
            // without the location permission a request throws SecurityException
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (isNetworkEnabled && !isGPSEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, this);
            }

            if (isGPSEnabled && isNetworkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
            }
            if (isGPSEnabled && !isNetworkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
            }

        }

        return;
    }

    private void animateMarker(final Marker marker, final Location location) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final LatLng startLatLng = marker.getPosition();
        final double startRotation = marker.getRotation();
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {

            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * location.getLongitude() + (1 - t) * startLatLng.longitude;
                double lat = t * location.getLatitude() + (1 - t) * startLatLng.latitude;
                float rotation = (float) (t * location.getBearing() + (1 - t) * startRotation);
                marker.setPosition(new LatLng(lat, lng));
                marker.setRotation(rotation);
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Requires a drawn fix. The camera fits origin and the destination with 70 px of padding, then
     * the Directions URL is built and fetched. With no marker tapped, the destination is (0, 0).
     */
    private void zoomLevel() {
        if (currPosition != null) {
            LatLng tujuan = new LatLng(LatDest, LonDest);

            LatLngBounds.Builder build = new LatLngBounds.Builder();
            build.include(origin);
            build.include(tujuan);

            LatLngBounds bounds = build.build();

            gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));

            try {
                String url = createUrl();
                rute(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            Snackbar.make(direction, "Koordinat beleum terkunci...", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * The panorama view lives inside the dialog's custom layout and gets the fragment's creation
     * bundle. The ready callback may fire before or after show(), and it stores the panorama
     * before positioning it.
     */
    private void streetview(Bundle savedInstanceState) {
        final LatLng tujuan = new LatLng(LatDest, LonDest);

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.layout_streetview, true)
                .negativeText("tutup")
                .build();

        panoramaView = (StreetViewPanoramaView) dialog.findViewById(R.id.street);
        panoramaView.onCreate(savedInstanceState);
        panoramaView.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
            @Override
            public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
                mPanorama = panorama;
                showStreetView(tujuan);
            }
        });

        dialog.show();
    }

    /**
     * The camera is reset to tilt, zoom and bearing 0 with a duration of 0, so it jumps.
     * setPosition then looks for the nearest panorama within 300 metres of the destination.
     */
    private void showStreetView(LatLng latLng) {
        if (mPanorama != null) {
            StreetViewPanoramaCamera.Builder builder = new StreetViewPanoramaCamera.Builder(mPanorama.getPanoramaCamera());
            builder.tilt(0);
            builder.zoom(0);
            builder.bearing(0);
            mPanorama.animateTo(builder.build(), 0);

            mPanorama.setPosition(latLng, 300);
            mPanorama.setStreetNamesEnabled(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
        // the own position, once a fix has come, for onMapReady after a restore
        if (origin != null) {
            outState.putDouble("lat", LatAsal);
            outState.putDouble("lng", LonAsal);
        }
        // the panorama only exists once street view has been opened
        if (panoramaView != null) {
            panoramaView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // currectPosition's updates end with the screen's view
        locationManager.removeUpdates(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Reads customer rows in the background. Each valid row is handed to addMarker, which posts
     * the actual map work to the main thread. A row that throws, for example from a missing column
     * or a badly formed LATLON, is skipped by the catch.
     */
    private class GetAsyncAddMarker extends AsyncTask<Cursor, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Cursor... params) {
            Cursor data = params[0];
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            data.moveToFirst();
            while (!data.isAfterLast()) {

                try {
                    String latlon = data.getString(data.getColumnIndexOrThrow("LATLON"));
                    String idlgn = data.getString(data.getColumnIndexOrThrow("IDLGN"));
                    String nama = data.getString(data.getColumnIndexOrThrow("NAMA"));

                    int nRead = data.getInt(data.getColumnIndexOrThrow("IS_READ"));
                    int nTrans = data.getInt(data.getColumnIndexOrThrow("IS_TRANSFER"));

                    // LATLON is "lat,lng", e.g. "-0.5,117.1" gives -0.5 and 117.1. An empty string
                    // is skipped. A null value or a value without a comma throws and is caught.
                    if (latlon.length() > 0) {
                        String[] split = latlon.split(",");
                        addMarker(Double.parseDouble(split[0]), Double.parseDouble(split[1]), idlgn, nama, nRead, nTrans);
                    }
                } catch (Exception e) {
                    // langsung nyelonong walau error...
                }
                data.moveToNext();
            }
            data.close();
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (IdlgnTuju.length() > 0) {
                        if (LatTuju != 0.0 && LonTuju != 0.0) {
                            getLocationIdlgnTuju(LatTuju, LonTuju);
                        } else {
                            DialogHelper.ShowDialogM("NO_KOORDINAT", IdlgnTuju + " Tidak punya koordinat.", getActivity(), android.R.drawable.ic_dialog_alert);
                        }
                    }
                }
            });
        }
    }

    /**
     * The marker colour follows the read and transfer flags: 0/0 red, 1/0 orange, 1/1 green, 0/1
     * azure. Any other pair leaves the descriptor null.
     */
    private void addMarker(double x, double y, String title, String nama, int Read, int Trans) {
        BitmapDescriptor colorMarker = null;
        if (Read == 0 && Trans == 0) {
            colorMarker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        }
        if (Read == 1 && Trans == 0) {
            colorMarker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE);
        }
        if (Read == 1 && Trans == 1) {
            colorMarker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
        }
        if (Read == 0 && Trans == 1) {
            colorMarker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);
        }

        // These are final copies for the Runnable. The method runs on the background thread, while
        // GoogleMap calls must run on the main thread.
        final BitmapDescriptor colorFinal = colorMarker;
        final String markerTitle = title;
        final double markerLat = x;
        final double markerLon = y;
        final String markerSnippet = nama;

        getActivity().runOnUiThread(new Runnable() {

            public void run() {


                // The marker whose title matches the target id also records its position for
                // onPostExecute.
                if (markerTitle.equals(IdlgnTuju)) {
                    gMap.addMarker(new MarkerOptions().position(new LatLng(markerLat, markerLon))
                            .title(markerTitle).snippet(markerSnippet)
                            .icon(colorFinal));

                    LatTuju = markerLat;
                    LonTuju = markerLon;
                } else {
                    gMap.addMarker(new MarkerOptions().position(new LatLng(markerLat, markerLon))
                            .title(markerTitle).snippet(markerSnippet)
                            .icon(colorFinal));
                }

            }
        });

    }

    /**
     * Centres the map on the given point at zoom 15.
     */
    public void getLocationIdlgnTuju(double lat, double lon) {
        LatLng kordinat = new LatLng(lat, lon);

        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(kordinat, 15.0f));
    }

    /**
     * Each point is sent as "lat lng" and URL-encoded, so a space becomes a plus: LatAsal -0.5 and
     * LonAsal 117.25 give "-0.5+117.25". Minus signs and dots pass through unchanged.
     */
    private String createUrl() throws UnsupportedEncodingException {
        String currLocation = String.valueOf(LatAsal) + " " + String.valueOf(LonAsal);
        String destLocation = String.valueOf(LatDest) + " " + String.valueOf(LonDest);

        String urlOrigin = URLEncoder.encode(currLocation, "utf-8");
        String urlDestination = URLEncoder.encode(destLocation, "utf-8");

        return "https://maps.googleapis.com/maps/api/directions/json"
                + "?origin=" + urlOrigin +
                "&destination=" + urlDestination +
                "&key=YOUR_API_KEY";
    }

    /**
     * Removes the previous route, then queues a Volley GET whose listener runs on the main thread.
     * On status "OK", each route's first leg fills the address, duration and distance views, so a
     * later route overwrites an earlier one. Each route's points are appended to routes, and the
     * finally block adds a polyline built from the newest entry.
     */
    private void rute(String url) {
        clear();
        final List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        String tag = "rute";
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);

                    String success = jObj.getString("status");

                    if (TextUtils.equals(success, "OK")) {
                        JSONArray aRoutes = jObj.getJSONArray("routes");
                        for (int i = 0; i < aRoutes.length(); i++) {
                            JSONObject oRoutes = aRoutes.getJSONObject(i);

                            //decode polyline
                            JSONObject oPolyline = oRoutes.getJSONObject("overview_polyline");

                            //detail rute
                            JSONArray aLegs = oRoutes.getJSONArray("legs");
                            JSONObject oLegs = aLegs.getJSONObject(0);


                            JSONObject oDistance = oLegs.getJSONObject("distance");
                            JSONObject oDuration = oLegs.getJSONObject("duration");
                            JSONObject oEndLocation = oLegs.getJSONObject("end_location");
                            JSONObject oStartLocation = oLegs.getJSONObject("start_location");

                            destinition.setText(oLegs.getString("end_address"));
                            durasi.setText(oDuration.getString("text"));
                            jarak.setText(oDistance.getString("text"));

                            try {
                                // Points are stored as strings in lat/lng maps and parsed back to
                                // doubles when the polyline is built below.
                                List path = new ArrayList<HashMap<String, String>>();
                                List<LatLng> rute = decodePolyLine(oPolyline.getString("points"));
                                for (int l = 0; l < rute.size(); l++) {
                                    HashMap<String, String> hm = new HashMap<String, String>();
                                    hm.put("lat", Double.toString(rute.get(l).latitude));
                                    hm.put("lng", Double.toString(rute.get(l).longitude));
                                    path.add(hm);
                                }
                                routes.add(path);

                            } finally {
                                MarkerOptions markerOptions = new MarkerOptions();
                                for (int z = 0; z < routes.size(); z++) {
                                    ArrayList<LatLng> points = new ArrayList<LatLng>();
                                    line = new PolylineOptions();
                                    List<HashMap<String, String>> path = routes.get(z);
                                    for (int x = 0; x < path.size(); x++) {
                                        HashMap<String, String> point = path.get(x);
                                        double lat = Double.parseDouble(point.get("lat"));
                                        double lng = Double.parseDouble(point.get("lng"));
                                        LatLng position = new LatLng(lat, lng);

                                        points.add(position);
                                    }
                                    // Adding all the points in the route to LineOptions
                                    line.addAll(points).color(Color.BLUE).width(5).geodesic(true);
                                }

                                polyline = gMap.addPolyline(line);
                            }

                        }

                    } else {

                        // For a non-OK status the API's error_message is shown as a toast; if that
                        // field is absent, getString throws, and the exception is caught and
                        // printed below.
                        String Msg = jObj.getString("error_message");
                        Toast.makeText(getActivity(), Msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts land here, after the retry below has been used.
                DialogHelper.ShowDialogM("ERROR_RESPONSE", error.toString(), getActivity(), android.R.drawable.ic_dialog_alert);
            }
        });

        // The first attempt waits AppConfig.timeout milliseconds, with one retry whose timeout
        // grows by Volley's default backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(AppConfig.timeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        CodApp.getInstance().addToRequestQueue(req, tag);
    }

    /**
     * Removes the drawn route before a new request; line is only non-null after a route has been
     * drawn.
     */
    private void clear() {
        if (line != null) {
            polyline.remove();
        }
    }

    /**
     * Decodes the encoded polyline format. Each coordinate is a delta from the previous one, sent
     * in 5-bit chunks plus 63, with bit 0x20 marking that more chunks follow. An empty string
     * gives an empty list, and a truncated string makes charAt throw.
     */
    private List<LatLng> decodePolyLine(final String poly) {

        int len = poly.length();
        int index = 0;
        List<LatLng> decoded = new ArrayList<LatLng>();
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // Example: "_p~iF" gives chunk values 0, 17, 31, 10 and 7. Every chunk but the
                // last has the 0x20 bit set, so result builds to 7700000.
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit carries the sign: an even result halves (7700000 gives 3850000), and an
            // odd one inverts the half (3 gives ~1, which is -2).
            int dlat = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            lng += dlng;

            // The running sums are in units of 1e-5 degrees, so 3850000 becomes latitude 38.5.
            decoded.add(new LatLng(((double) lat / 1E5), ((double) lng / 1E5)));

        }

        return decoded;
    }
}
