/*
 * Lets the user enter a meter reading for one customer. It loads the customer row named by the
 * "IDLGN" intent extra into the header fields and into bc, shows the meter photo already taken,
 * and fills the coordinate field either from the stored coordinate or from a new location fix.
 * onCreate builds the helpers, then initialId wires the views, then getId runs the lookup that
 * writes into them. Next checks the stand, the photo, the previous stand and the coordinate in
 * turn before switchToSummary opens SummaryActivity. Location arrives either at once from a last
 * known fix or later through onLocationChanged, and both write "lat,lon" into mKoord.
 */
package com.renreto.bacameter.activity.barcode;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renreto.bacameter.R;
import com.renreto.bacameter.common.CameraHelper;
import com.renreto.bacameter.common.Data_Bacaan;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.common.SettingHelper;
import com.renreto.bacameter.database.Db_Helper;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class StandActivity extends AppCompatActivity implements LocationListener {

    private Data_Bacaan bc;
    private Db_Helper db;
    private SettingHelper settingHelper;
    private CameraHelper cam;
    private TextView mSL, mNama, mZona, txtLog;
    private ImageView mImg;
    private EditText mKini, mLalu,mKoord;
    private MaterialProgressBar pb;
    protected LocationManager locationManager;
    private BarcodeActivity ba;
    /**
     * Copies every edit of the coordinate field into txtLog, so the log line replaces the "Sedang
     * Mengunci Koordinat..." status as soon as setLastKnowKoordinat or onLocationChanged writes a
     * fix.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            txtLog.setText(mKoord.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_barcode);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        db = new Db_Helper(this);
        bc = new Data_Bacaan(this);
        cam = new CameraHelper(this);
        // Created directly with new, and used only for its compressBitmapToFile call in
        // onActivityResult.
        ba = new BarcodeActivity();
        settingHelper = new SettingHelper(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // initialId must run before getId, because searchPlg writes to the bound views and may
        // call startGetLocation, which uses txtLog and pb.
        initialId();
        getId();
    }

    private void initialId() {
        mSL = (TextView) findViewById(R.id.bSL);
        mNama = (TextView) findViewById(R.id.bNama);
        mZona = (TextView) findViewById(R.id.bZona);
        txtLog = (TextView) findViewById(R.id.txtLog);
        pb = (MaterialProgressBar) findViewById(R.id.viewpb);
        mImg = (ImageView) findViewById(R.id.bimg);
        mKoord = (EditText) findViewById(R.id.bKoord);
        mKini = (EditText) findViewById(R.id.bKini);
        mLalu = (EditText) findViewById(R.id.bLalu);
        ImageButton mNext = (ImageButton) findViewById(R.id.btnNext);
        // A layout without this button simply gets no Next handler instead of a
        // NullPointerException.
        if (mNext != null) {
            mNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters here: the empty check must run before the later parseInt, and
                    // the coordinate check allows at most 6 characters. With no previous stand any
                    // stand passes; a stored one may be "120.0".
                    if (mKini.getText().length() <= 0) {
                        DialogHelper.ShowDialogM("ERROR_STAND", "Stand Meter Tidak Boleh Kosong!", StandActivity.this, R.drawable.cccancel48);
                    }else if (!cam.isImageExist(bc.getIdlgn(), bc.getPm(), "M", bc.getKode(), bc.getBlTh())) {
                        DialogHelper.ShowDialogM("ERROR_FOTO", "Foto Meter Belum Diambil!", StandActivity.this, R.drawable.cccancel48);
                    }else if (mLalu.getText().length() > 0 && Integer.parseInt(mKini.getText().toString()) < Double.parseDouble(mLalu.getText().toString())){
                        DialogHelper.ShowDialogM("ERROR_STAND", "Angka meter tidak boleh lebih kecil dari stand lalu !", StandActivity.this, R.drawable.cccancel48);
                    }
                    else if (mKoord.getText().length() <= 6){
                        DialogHelper.ShowDialogM("ERROR_KOORDINAT", "Koordinat Belum Didapat!", StandActivity.this, R.drawable.cccancel48);
                    }
                    else {
                        switchToSummary();
                    }
                }
            });
        }
        ImageButton mPrev = (ImageButton) findViewById(R.id.btnPrev);
        if (mPrev != null) {
            mPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No IDLGN extra is passed back, and finish removes this screen so Back won't
                    // return to it.
                    Intent i = new Intent(StandActivity.this, BarcodeActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_right_out, R.anim.slide_right_in);
                    finish();
                }
            });
        }
        Button btnFoto = (Button) findViewById(R.id.btnFotoUlang1);
        if (btnFoto != null) {
            btnFoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 15 must match the case in onActivityResult so the new photo is
                    // compressed or shown; the name is the one isImageExist and showPicture look for.
                    cam.TakePicture(bc.getIdlgn(), bc.getPm(), "M", bc.getKode(), bc.getBlTh(), 15);

                }
            });
        }
        Button btnKoor = (Button) findViewById(R.id.btnKoor);
        if (btnKoor != null){
            btnKoor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Lets the user retry the lookup by hand, e.g. after fast mode found no last
                    // known fix.
                    startGetLocation();
                }
            });
        }
        // Registered only after every view is bound, since the watcher writes into txtLog.
        mKoord.addTextChangedListener(textWatcher);
    }

    private void getId(){
        // SummaryActivity.pindahToMenuMeter sets this extra when it reopens this screen.
        searchPlg(getIntent().getStringExtra("IDLGN"));
    }

    private void searchPlg(String sl){
        db.open();
        // Column indexes read below: 0 id, 1 name, 7 zone, 8 BlTh, 10 stored coordinate, 11
        // previous stand, 23 pm.
        Cursor c = db.getSingleCustomer(sl);
        // An id with no row leaves the fields empty and bc unset, and no location lookup starts.
        if (c.getCount() > 0){
            c.moveToFirst();
            try{
                mSL.setText(c.getString(0));
                mNama.setText(c.getString(1));
                mZona.setText(c.getString(7));
                mLalu.setText(c.getString(11));
            }finally {
                // Filling bc in finally still happens if setting a view throws; Kode is fixed to
                // "BM", the same tag SummaryActivity.setInfoPel uses in the photo file name.
                bc.setIdlgn(c.getString(0));
                bc.setBlTh(c.getString(8));
                bc.setKoordinat(c.getString(10));
                bc.setPm(c.getString(23));
                bc.setKode("BM");
                db.close();
                showFotoUlang();
                // A stored coordinate longer than 6 characters counts as known, matching the Next
                // check: "-6.2,106.8" (10 characters) is reused, while a shorter one starts a new
                // lookup.
                if (bc.getKoordinat().length() > 6){
                    mKoord.setText(bc.getKoordinat());
                }else{
                    startGetLocation();
                }
            }
        }
    }

    public void showFotoUlang() {
        // Uses the same five-part key as TakePicture and isImageExist, so the picture shown is the
        // one the Next check requires.
        cam.showPicture(bc.getIdlgn(), bc.getPm(),"M", bc.getKode(), bc.getBlTh(), mImg);
    }

    private void switchToSummary(){
        // bc.getStand() and bc.getKoordinat() are read later by SummaryActivity, so both are stored
        // before switching screens.
        bc.setStand(mKini.getText().toString());
        bc.setKoordinat(mKoord.getText().toString());
        startActivity(new Intent(this, SummaryActivity.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        // finish keeps this screen off the back stack; SummaryActivity returns here by starting a
        // new instance.
        finish();
    }




    private void startGetLocation() {
        txtLog.setText("Sedang Mengunci Koordinat...");
        pb.setVisibility(View.VISIBLE);
        // getting GPS status
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With neither provider on, the user is sent to the location settings and no lookup runs.
        if (!isGPSEnabled && !isNetworkEnabled) {
            DialogHelper.showSettingsAlert(this);
        } else {

            // The three branches exclude each other: network alone uses NETWORK_PROVIDER, and GPS,
            // with or without network, uses GPS_PROVIDER.
            if (isNetworkEnabled && !isGPSEnabled) {
                // First get location from Network Provider
                if (settingHelper.getConfKoordinat() == 1) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            0,
                            0.0f, this);
                } else {
                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        setLastKnowKoordinat(location.getLatitude(), location.getLongitude());
                    } else {
                        DialogHelper.ShowDialogM("ERROR_KOORDINAT", "Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST", this, R.drawable.cccancel48);
                    }
                }

            }
            // If GPS enabled, get latitude/longitude using GPS Services
            if (isGPSEnabled && isNetworkEnabled) {
                if (settingHelper.getConfKoordinat() == 1) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            0,
                            0.0f, this);
                } else {
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        setLastKnowKoordinat(location.getLatitude(), location.getLongitude());
                    }else {
                        DialogHelper.ShowDialogM("ERROR_KOORDINAT", "Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST", this, R.drawable.cccancel48);
                    }
                }
            }

            if (isGPSEnabled && !isNetworkEnabled){
                if (settingHelper.getConfKoordinat() == 1) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            0,
                            0.0f, this);
                } else {
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        setLastKnowKoordinat(location.getLatitude(), location.getLongitude());
                    }else {
                        DialogHelper.ShowDialogM("ERROR_KOORDINAT", "Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST", this, R.drawable.cccancel48);
                    }
                }
            }

        }
    }


    private void setLastKnowKoordinat(double lat, double lot) {
        // Joins the values with Double.toString, e.g. -6.2 and 106.8 give "-6.2,106.8", more than
        // the 6 characters the Next check needs.
        mKoord.setText(Double.toString(lat)
                        + "," + Double.toString(lot)
        );
        // Hides the progress bar that startGetLocation showed, now that a fix is on screen.
        pb.setVisibility(View.INVISIBLE);
    }



    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix is kept: updates are removed right after it is written, so the field
        // stops changing while the user checks it.
        mKoord.setText(Double.toString(location.getLatitude())
                        + "," + Double.toString(location.getLongitude())
        );
        // Remove the listener you previously added
        locationManager.removeUpdates(this);
        pb.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    protected void onDestroy() {
        // Drops any pending update request when the screen closes before a fix arrives, so the
        // manager stops calling this activity.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 15 from the photo button is handled; any other result is ignored.
        switch (requestCode) {
            // meter photo taken via btnFotoUlang1
            case 15: {
                if (resultCode == RESULT_OK) {
                    // With compression on, compressBitmapToFile rewrites the photo at the path
                    // built from id, Kode and BlTh with a "-M.jpg" suffix, and the preview is not
                    // reloaded here; otherwise showFotoUlang shows the new photo.
                    if (settingHelper.isCompressFoto()) {
                        ba.compressBitmapToFile(Environment.getExternalStorageDirectory() + "/"
                                        + CameraHelper.FolderUtama + "/"
                                        + bc.getIdlgn() + "-"
                                        + bc.getKode() + "-"
                                        + bc.getBlTh() + "-M.jpg"
                        );
                    } else {
                        showFotoUlang();
                    }
                }


                break;
            }

            default:
                break;
        }
    }
}
