/*
 * Shows the meter reader's code and name, two charts built from database summaries, and the device
 * position from the fused location provider. onCreateView builds a Play Services client only when
 * Play Services is available. onStart connects it, and onConnected shows the last location and
 * turns periodic updates on. Each update or button press re-reads the fused last location into the
 * label and into Data_Bacaan. mRequestingLocationUpdates is shared by the toggle, onConnected and
 * onDestroyView to decide whether updates are running.
 */
package com.renreto.bacameter.fragment;

import android.app.Fragment;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.renreto.bacameter.R;
import com.renreto.bacameter.common.AccountHelper;
import com.renreto.bacameter.common.Data_Bacaan;
import com.renreto.bacameter.database.Db_Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private static final String TAG = MainFragment.class.getSimpleName();
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * Update timings in milliseconds: about every 10 s, never faster than every 5 s, and only
     * after 10 m of movement.
     */
    private static int UPDATE_INTERVAL = 10000;
    private static int FATEST_INTERVAL = 5000;
    private static int DISPLACEMENT = 10; //Meter
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    private TextView txtKdPm;
    private TextView txtNmPm;
    private Button btnShowLocation, btnStartLocationUpdates;
    private TextView lblLocation;
    private TextView statLocation;
    private LineChart lineChart;
    private BarChart barChart;
    private ListView listView;
    private Db_Helper db;
    private Data_Bacaan share;
    private AccountHelper accHelper;
    /**
     * Chart labels and values; they are replaced on each successful chart load and keep the
     * previous contents when a query returns no rows.
     */
    private ArrayList<String> xVall = new ArrayList<String>();
    private ArrayList<Entry> yVall = new ArrayList<Entry>();
    private ArrayList<String> xValp = new ArrayList<String>();
    private ArrayList<BarEntry> yValp = new ArrayList<BarEntry>();
    /**
     * True while periodic updates are wanted; it also decides the button label the toggle sets.
     */
    private boolean mRequestingLocationUpdates = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        txtKdPm = (TextView) view.findViewById(R.id.txtKdPm);
        txtNmPm = (TextView) view.findViewById(R.id.txtNmPm);
        btnShowLocation = (Button) view.findViewById(R.id.btn1);
        btnStartLocationUpdates = (Button) view.findViewById(R.id.btn2);
        lblLocation = (TextView) view.findViewById(R.id.koord);
        statLocation = (TextView) view.findViewById(R.id.statkoord);
        lineChart = (LineChart) view.findViewById(R.id.chartLine);
        barChart = (BarChart) view.findViewById(R.id.barLine);
        listView = (ListView) view.findViewById(R.id.listFrag);
        accHelper = new AccountHelper(getActivity());
        db = new Db_Helper(getActivity());
        share = new Data_Bacaan(getActivity());
        // The client is built per view, so a view recreated after onDestroyView gets a fresh
        // client.
        createlokasi();
        btnShowLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayLocation();
            }
        });
        btnStartLocationUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePeriodicLocationUpdates();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        db.open();
        accHelper.getKodePmByAccount();
        Cursor c = db.getSinglePm();
        // Columns 2 and 1 of the reader row are the code and the name; column 0 is what the report
        // screen uses.
        if (c.getCount() > 0) {
            c.moveToFirst();
            txtKdPm.setText(c.getString(2));
            txtNmPm.setText(c.getString(1));
        }
        db.close();
        // The connection is asynchronous; the location work starts in onConnected, not here.
        startlokasi();
        startChartLine();
        startChartBar();
    }

    /**
     * The view's client and its updates end with the view; onCreateView builds a new client, which
     * turns the updates on again once it connects.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopLocationUpdates();
        mRequestingLocationUpdates = false;
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    private void createlokasi() {
        // When Play Services is missing, no client or request is built; later calls see a null
        // client and do nothing.
        if (checkPlayServices()) {
            buildGoogleApiClient();
            createLocationRequest();
        }
    }

    private void startlokasi() {
        if (mGoogleApiClient != null) {
            // Also a no-op when checkPlayServices failed and left the client null.
            mGoogleApiClient.connect();
        }
    }

    protected synchronized void buildGoogleApiClient() {
        // This fragment receives both the connection callbacks and the failure callback.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    private boolean checkPlayServices() {
        // A user-recoverable error shows the Play Services dialog; otherwise a toast reports that
        // the device is unsupported. Either way, false is returned.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getActivity(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
            }
            return false;
        }
        return true;
    }

    /**
     * Uses the fused last location, not the value set by onLocationChanged, so a new fix is shown
     * only once the fused provider returns it; with no connected client there is none. The
     * coordinates are also stored in Data_Bacaan for other screens.
     */
    private void displayLocation() {
        mLastLocation = isConnected() ? LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient) : null;
        if (mLastLocation != null) {
            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();
            MapFragment map = new MapFragment();
            Bundle args = new Bundle();
            args.putDouble("lat", latitude);
            args.putDouble("lng", longitude);
            map.setArguments(args);
            lblLocation.setText(latitude + ", " + longitude);
            share.setxKoord("" + latitude);
            share.setyKoord("" + longitude);
        } else {
            lblLocation
                    .setText("(Couldn't get the location. Make sure location is enabled on the device)");
        }
    }

    /** Without a connected client nothing is asked yet; onConnected starts what was requested. */
    protected void startLocationUpdates() {
        if (isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }
    }

    protected void stopLocationUpdates() {
        if (isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    private boolean isConnected() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public void togglePeriodicLocationUpdates() {
        // The label and flag change right away even when not connected; startLocationUpdates then
        // waits for onConnected.
        if (!mRequestingLocationUpdates) {
            btnStartLocationUpdates.setText("STOP LOCATION UPDATES");
            statLocation.setText("Position... : ");
            mRequestingLocationUpdates = true;
            startLocationUpdates();
            Log.d(TAG, "Periodic location updates started!");

        } else {
            btnStartLocationUpdates.setText("START LOCATION UPDATES");
            statLocation.setText("Position : ");
            mRequestingLocationUpdates = false;
            stopLocationUpdates();
            Log.d(TAG, "Periodic location updates stopped!");
        }
    }

    /**
     * After each connection, updates already requested are started again; otherwise the toggle
     * turns them on, with its label.
     */
    @Override
    public void onConnected(Bundle bundle) {
        displayLocation();
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        } else {
            togglePeriodicLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // After a suspension the client reconnects, and onConnected runs again to restart
        // requested updates.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        Log.d(TAG, "Location changed!");
        displayLocation();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failure is only logged; the client stays disconnected, so no location or updates arrive.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());
    }

    private void startChartLine() {
        // Column 0 of each row is the x label and column 1 the integer value.
        try {
            db.open();
            Cursor c = db.getChartSR();
            c.moveToFirst();
            int count = c.getCount();
            String[] tgl = new String[count];
            List<String> newlist = Arrays.asList(tgl);
            int[] sr = new int[count];
            if (c != null) {
                // Each pass stores one row and rebuilds both lists from the arrays. For 3 rows
                // with values 5, 8 and 2, the final pass leaves labels for all three and entries
                // (5,0), (8,1), (2,2). With no rows the loop does not run, and the chart gets the
                // lists left from before.
                for (int m = 0; m < count; m++) {
                    tgl[m] = c.getString(0);
                    sr[m] = c.getInt(1);
                    c.moveToNext();
                    xVall = new ArrayList<String>();
                    xVall.addAll(newlist);
                    yVall = new ArrayList<Entry>();
                    for (int i = 0; i < tgl.length; i++) {
                        // Each Entry pairs a value with its x index, which lines it up with the
                        // label at the same position.
                        yVall.add(new Entry(sr[i], i));
                    }
                }
                LineDataSet dataset = new LineDataSet(yVall, "SR Upload");
                LineData data = new LineData(xVall, dataset);
                dataset.setDrawFilled(true);
                lineChart.setData(data);
                lineChart.setDescription("Rekap Hasil Baca Meter");
                // The y axis animates over 5000 ms, which also draws the new data.
                lineChart.animateY(5000);
                Log.e("Chartx", xVall.toString());
                Log.e("Charty", yVall.toString());
            }
            db.close();
        } catch (Exception e) {
            // Errors are only logged, and the chart keeps whatever it showed before.
            Log.e("Chart", e.toString());
        }
    }

    private void startChartBar() {
        try {
            db.open();
            Cursor c = db.getChartStat();
            c.moveToFirst();
            int count = c.getCount();
            String[] name = new String[count];
            List<String> newlist = Arrays.asList(name);
            int[] nilai = new int[count];
            if (c != null) {
                // Built the same way as the line chart: after the last pass the lists hold one
                // label and one BarEntry(value, index) per row.
                for (int m = 0; m < count; m++) {
                    name[m] = c.getString(0);
                    nilai[m] = c.getInt(1);
                    c.moveToNext();
                    xValp = new ArrayList<String>();
                    xValp.addAll(newlist);
                    yValp = new ArrayList<BarEntry>();
                    for (int i = 0; i < name.length; i++) {
                        yValp.add(new BarEntry(nilai[i], i));
                    }
                }
                BarDataSet dataset = new BarDataSet(yValp, "Status WM");
                // Bars cycle through the library's VORDIPLOM palette.
                dataset.setColors(ColorTemplate.VORDIPLOM_COLORS);
                BarData data = new BarData(xValp, dataset);
                barChart.setData(data);
                barChart.setDescription("Rekap Status Meter");
                // Clears any highlighted bar, then invalidate redraws the chart with the new data.
                barChart.highlightValues(null);
                barChart.invalidate();
            }
            db.close();
        } catch (Exception e) {
            // Errors only print a stack trace, and the bar chart keeps its previous data.
            e.printStackTrace();
        }
    }

}
