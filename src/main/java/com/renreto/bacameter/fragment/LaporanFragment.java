/*
 * Builds and sends a field report: the reporter name from the local database, a category chosen
 * from a database list, a photo taken through CameraHelper, a coordinate from the platform
 * LocationManager, and a free note. The photo's file name is built from the customer ID, the
 * category code and a date stamp. That name is kept in txtFileFoto so that onActivityResult,
 * showFotoUlang and the save button all use the same file. onCreateView must run before onStart,
 * because onStart uses the helpers and location manager it creates. Saving copies the form into
 * TransferLaporan and starts its upload.
 */
package com.renreto.bacameter.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renreto.bacameter.R;
import com.renreto.bacameter.common.AccountHelper;
import com.renreto.bacameter.common.CameraHelper;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.common.SettingHelper;
import com.renreto.bacameter.database.Db_Helper;
import com.renreto.bacameter.network.TransferLaporan;

import java.io.File;

/**
 * The fragment is its own LocationListener, so the same this is passed to requestLocationUpdates
 * and later to removeUpdates.
 */
public class LaporanFragment extends Fragment implements LocationListener {

    private TextView txtFileFoto;
    private TextView txtpelapor;
    private EditText edIdlgn;
    private EditText edCatatan;
    private EditText edKoord;
    private Spinner spinKrit;
    private ImageView imgLaporan;
    private ImageButton btnKoord;
    private ImageButton btnSimpan;
    private ImageButton btnFoto;
    private AccountHelper accHelper;
    private SettingHelper settingHelper;
    private Db_Helper db;
    private CameraHelper cam;
    /**
     * Set in onStart from column 0 of the reader row and sent as the reporter code on save; stays
     * null until a row is found.
     */
    private String nama;
    private TransferLaporan transLap;
    protected LocationManager locationManager;
    protected LocationListener locationListener;

    public LaporanFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the clear action.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_laporan, container, false);
        txtpelapor = (TextView) view.findViewById(R.id.txtpelapor);
        txtFileFoto = (TextView) view.findViewById(R.id.txtFileFoto);
        edIdlgn = (EditText) view.findViewById(R.id.edIdlgn);
        edKoord = (EditText) view.findViewById(R.id.edKoord);
        spinKrit = (Spinner) view.findViewById(R.id.spinKrit);
        edCatatan = (EditText) view.findViewById(R.id.edCatatan);
        imgLaporan = (ImageView) view.findViewById(R.id.imgLaporan);
        btnSimpan = (ImageButton) view.findViewById(R.id.btnSimpan);
        btnFoto = (ImageButton) view.findViewById(R.id.btnFoto);
        btnKoord = (ImageButton) view.findViewById(R.id.btnKoord);
        // Listeners are attached before the helpers below are assigned; they read the fields only
        // when they fire, which is after onCreateView has returned.
        settingAction();
        settingHelper = new SettingHelper(getActivity());
        accHelper = new AccountHelper(getActivity());
        db = new Db_Helper(getActivity());
        cam = new CameraHelper(getActivity());
        transLap = new TransferLaporan(getActivity(), this);
        // Has to be assigned here, because onStart calls startGetLocation right away.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return view;
    }

    /**
     * Resets the form for a new report while keeping the coordinate and the chosen category. It
     * unlocks the spinner, which stays disabled once a photo is shown.
     */
    public void KosongLap() {
        txtFileFoto.setText(null);
        edIdlgn.setText(null);
        edCatatan.setText(null);
        imgLaporan.setImageDrawable(null);
        spinKrit.setEnabled(true);
        txtFileFoto.setText(null);
    }

    @Override
    public void onStart() {
        super.onStart();
            // Location is requested first. The database is opened and closed around the reader
            // query alone, and setSpinnerlaporan opens it again by itself.
            startGetLocation();
            db.open();
            Cursor c = db.getSinglePm();
            // With no reader row, nama and the label keep their previous values.
            if (c.moveToFirst()) {
                nama = c.getString(0);
                txtpelapor.setText("Pelapor : "+nama);
            }
            c.close();
            db.close();
            // Runs on every start, so the category list always reflects the current database
            // contents.
            setSpinnerlaporan();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 12 is the request code that btnFoto passes to TakePictureForLaporan; results for
            // other codes are ignored.
            case 12:
                if (resultCode == getActivity().RESULT_OK) {
                    // Assumes txtFileFoto still holds the name set when the photo was taken; the
                    // same folder and name are rebuilt in showFotoUlang.
                    String cFileAddress = Environment.getExternalStorageDirectory() + "/" + CameraHelper.FolderUtama + "/Laporan/" + txtFileFoto.getText().toString();
                    // With compression off, the photo is shown at once. With it on, the photo is
                    // compressed under the same request code, and only when the file exists.
                    if (!settingHelper.isCompressFoto()) {
                        cam.showPictureLap(cFileAddress, imgLaporan);
                        spinKrit.setEnabled(false);
                    } else {
                        File file = new File(cFileAddress);
                        // If the camera reported OK but wrote no file, nothing is shown and the
                        // spinner stays enabled, so save is refused by its photo check.
                        if (file.isFile()) {
                            cam.doCompressFoto(cFileAddress, 12, this);
                            spinKrit.setEnabled(false);
                        }
                    }
                }
                break;

        }

    }

    public void showFotoUlang() {
        // Reloads the preview from the same path onActivityResult builds, using the current
        // txtFileFoto text.
        cam.showPictureLap(Environment.getExternalStorageDirectory() + "/" + CameraHelper.FolderUtama + "/Laporan/" + txtFileFoto.getText().toString(), imgLaporan);
    }

    private void settingAction() {
        spinKrit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The category code is the text before the first dash. For an item "A1 - Meter
                // rusak" and customer ID "123", the name becomes "123-A1-" plus the date stamp
                // plus ".jpg".
                String KodeFoto = spinKrit.getSelectedItem().toString().split("-")[0].trim();
                txtFileFoto.setText(edIdlgn.getText().toString() + "-" + KodeFoto + "-" + DialogHelper.getmmyyyNow() + ".jpg");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The coordinate text must be longer than six characters; a filled value such as
                // "-6.2,106.8" has 10. An empty field fails here before the photo is checked.
                if (edKoord.getText().length() > 6) {
                    // A drawable is present only after showPictureLap has loaded the photo.
                    if (imgLaporan.getDrawable() != null) {
                        String KodeFoto = spinKrit.getSelectedItem().toString().split("-")[0].trim();
                        transLap.setKritLaporan(KodeFoto);
                        transLap.setNoDS(edIdlgn.getText().toString());
                        transLap.setKoordinat(edKoord.getText().toString());
                        transLap.setCatatan(edCatatan.getText().toString());
                        transLap.setKdPelapor(nama);
                        transLap.setNmFoto(txtFileFoto.getText().toString());
                        // startUpload reads the values set just above; TransferLaporan also
                        // received this fragment in its constructor.
                        transLap.startUpload();
                    } else {
                        DialogHelper.ShowDialogM("PESAN_SIMPAN", "Foto belum diambil!", getActivity(), R.drawable.cccancel48);
                    }
                } else {
                    DialogHelper.ShowDialogM("ERROR_KOORDINAT", "Koordinat Belum Didapat!", getActivity(), R.drawable.cccancel48);
                }
            }
        });
        btnFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is rebuilt at click time, so an ID edited after the category was picked
                // is still used.
                String KodeFoto = spinKrit.getSelectedItem().toString().split("-")[0].trim();
                txtFileFoto.setText(edIdlgn.getText().toString() + "-" + KodeFoto + "-" + DialogHelper.getmmyyyNow() + ".jpg");
                cam.TakePictureForLaporan(edIdlgn.getText().toString(), DialogHelper.getmmyyyNow(), KodeFoto, 12, LaporanFragment.this);
            }
        });
        btnKoord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the same provider selection as onStart, giving a new live fix or a new last
                // known value.
                startGetLocation();
            }
        });
    }

    private void setSpinnerlaporan() {
        try {
            db.open();
            // The selection is read before setAdapter replaces the adapter and resets it.
            int pos = spinKrit.getSelectedItemPosition();
            // List entries are expected as "code - text", since the listeners take the part before
            // the first dash.
            ArrayAdapter<String> adpNotes = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, db.getListKet("1"));
            adpNotes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinKrit.setAdapter(adpNotes);
            // on a restart (e.g. back from the camera) the category chosen for the photo's name stays
            if (pos > 0 && pos < adpNotes.getCount()) {
                spinKrit.setSelection(pos);
            }
        } catch (Exception e) {
            // Any failure while loading the list is shown as a dialog; finally still closes the
            // database.
            DialogHelper.ShowDialogM("ERROR", e.toString(), getActivity(), R.drawable.cccancel48);
        } finally {
            db.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement

        if(id == R.id.action_clear) {
            KosongLap();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLocationChanged(Location latlong) {
                // Uses the same "lat,lon" form as setLastKnowKoordinat, which the save button's
                // length check reads.
                edKoord.setText(Double.toString(latlong.getLatitude()) + "," + Double.toString(latlong.getLongitude()));
                // The first fix ends the request, so each call to startGetLocation yields at most
                // one live update.
                locationManager.removeUpdates(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a live fix that has not come yet ends with the screen
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    private void setLastKnowKoordinat(double lat, double lon) {
        // Writes the cached position in the same "lat,lon" form as a live fix.
        edKoord.setText(Double.toString(lat) + "," + Double.toString(lon));
    }

    private void startGetLocation() {
        // Exactly one of the three provider branches below applies. GPS is used whenever it is
        // enabled, and network only when GPS is off.
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Location location;
        if (!isGPSEnabled && !isNetworkEnabled) {
            // no location provider is enabled, ask the user to turn one on
            DialogHelper.showSettingsAlert(getActivity());
        } else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no request: without the location permission it throws SecurityException
        } else {
            if (isNetworkEnabled && !isGPSEnabled) {
                // Setting 1 asks for a live fix with no minimum time or distance, delivered to
                // onLocationChanged.
                if (settingHelper.getConfKoordinat() == 1) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                } else {
                    // Any other setting uses the cached position, which is null when the provider
                    // has no fix yet; the error dialog covers that case.
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        setLastKnowKoordinat(location.getLatitude(), location.getLongitude());
                    } else
                        DialogHelper.ShowDialogM("ERROR_KOORDINAT", "Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST", getActivity(), R.drawable.cccancel48);
                }
            }
            if (isGPSEnabled && isNetworkEnabled) {
                if (settingHelper.getConfKoordinat() == 1) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                } else {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        setLastKnowKoordinat(location.getLatitude(), location.getLongitude());
                    } else
                        DialogHelper.ShowDialogM("ERROR_KOORDINAT", "Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST", getActivity(), R.drawable.cccancel48);
                }
            }
            if (isGPSEnabled && !isNetworkEnabled) {
                if (settingHelper.getConfKoordinat() == 1) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                } else {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        setLastKnowKoordinat(location.getLatitude(), location.getLongitude());
                    } else
                        DialogHelper.ShowDialogM("ERROR_KOORDINAT", "Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST", getActivity(), R.drawable.cccancel48);
                }
            }
        }
    }
}
