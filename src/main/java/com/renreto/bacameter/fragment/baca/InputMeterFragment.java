/*
 * Collects the meter reading for one customer record: the typed stand value, a coordinate string
 * and the "M" photo. It then sends the user either to KoordinatRmhFragment or straight to
 * ResultMeterFragment. onCreateView wires the views and buttons, onStart rebuilds cam and bc and
 * refills the fields from bc, and the next button runs a chain of checks that decides where to go.
 * Photos are taken through CameraHelper with request codes 5 and 6, and their results come back in
 * onActivityResult. Coordinates come from LocationManager as one live fix delivered to
 * onLocationChanged or as the last known fix, depending on the coordinate setting.
 */
package com.renreto.bacameter.fragment.baca;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renreto.bacameter.R;
import com.renreto.bacameter.common.CameraHelper;
import com.renreto.bacameter.common.Data_Bacaan;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.common.Layout_Helper;
import com.renreto.bacameter.common.SettingHelper;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class InputMeterFragment extends Fragment implements LocationListener{

    private Button btnFotoUlang1, btnKoor;
    private ImageButton btnNextMeter1, btnPrevMeter1;
    private EditText edtStandMtr, edtKoordinat;
    private CameraHelper cam;
    private Data_Bacaan bc;
    private Layout_Helper layout_Helper;
    private ImageView imgMeter;
    protected LocationManager locationManager;
    private TextView txtLog;
    protected LocationListener locationListener;
    /**
     * Previous stand, read from the "standLama" argument; Bundle.getInt gives 0 when the key is
     * absent, so with no argument any non-negative stand passes the lower-bound check.
     */
    private Integer intStandLama;
    private SettingHelper settingHelper;
    private MaterialProgressBar pb;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_meter, container, false);
        getActivity().setTitle("Input Data Meter");
        Bundle args = getArguments();
        intStandLama = args.getInt("standLama");
        settingHelper = new SettingHelper(getActivity());

        imgMeter = (ImageView) view.findViewById(R.id.imgMeter);
        edtStandMtr = (EditText) view.findViewById(R.id.edtStandMtr);
        edtKoordinat =  (EditText) view.findViewById(R.id.edtKoordinat);
        btnNextMeter1 = (ImageButton) view.findViewById(R.id.btnNextMeter);
        btnKoor = (Button) view.findViewById(R.id.btnKoor);
        // Lets the user retry the lookup at any time, for example after turning a provider on from
        // the settings alert.
        btnKoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGetLocation();
            }
        });
        txtLog = (TextView) view.findViewById(R.id.txtLog);
        pb = (MaterialProgressBar) view.findViewById(R.id.viewpb);
        btnFotoUlang1 = (Button) view.findViewById(R.id.btnFotoUlang1);
        // Retakes the meter photo with request code 5; cam is created in onStart, which runs
        // before any click can arrive.
        btnFotoUlang1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cam.TakePictureViaFragment(bc.getIdlgn(), bc.getPm(), "M", bc.getKode(), bc.getBlTh(), 5, InputMeterFragment.this);
            }
        });
        bc = new Data_Bacaan(getActivity());
        layout_Helper = new Layout_Helper(getActivity());
        btnNextMeter1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and the first match decides the outcome: empty stand,
                // missing meter photo, house photo already present, optional house step, and
                // otherwise a house photo is requested.
                if (edtStandMtr.getText().length() <= 0 ){
                    DialogHelper.ShowDialogM("ERROR_STAND","Stand Meter Tidak Boleh Kosong!",getActivity(), R.drawable.cccancel48 );
                }
                else if (!(cam.isImageExist(bc.getIdlgn(),bc.getPm(),"M",bc.getKode(),bc.getBlTh()))) {
                    DialogHelper.ShowDialogM("ERROR_FOTO","Foto Meter Belum Diambil!",getActivity(), R.drawable.cccancel48);
                    return;
                }
                else if  ((cam.isImageExist(bc.getIdlgn(),bc.getPm(),"R",bc.getKode(),bc.getBlTh()))) {
                    switchToFotoRumah();

                }
                else if (settingHelper.getIsRumahOptional() == true) {
                    // Example: with a previous stand of 1200, typing 1150 shows the error and
                    // stays here, while 1200 or more moves on.
                    if (Integer.parseInt(edtStandMtr.getText().toString()) < intStandLama) {
                        DialogHelper.ShowDialogM("ERROR_STAND","Angka meter tidak boleh lebih kecil dari stand lalu !", getActivity(), R.drawable.cccancel48);
                    }
                    else if (edtKoordinat.getText().length() <= 6) {
                        DialogHelper.ShowDialogM("ERROR_KOORDINAT","Koordinat Belum Didapat!",getActivity(), R.drawable.cccancel48);
                    }
                    else if (settingHelper.getIsRumahOptional()) {
                        switchToSummary();
                    }
                    else {
                        switchToSummary();
                    }
                }
                else {
                    // The stand is saved before the camera opens, so onStart, which runs again on
                    // return, can refill it from bc; the result for code 6 then leads to
                    // switchToFotoRumah.
                    bc.setStand(edtStandMtr.getText().toString());
                    cam.TakePictureViaFragment(bc.getIdlgn(), bc.getPm(), "R", bc.getKode(), bc.getBlTh(), 6, InputMeterFragment.this);
                }
                }
        });

        btnPrevMeter1 = (ImageButton) view.findViewById(R.id.btnPrevMeter);
        btnPrevMeter1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_Helper.popBackStack(new BacaMeterFragment(), "Menu_Bacameter");
            }
        });

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Registered after the views exist, so every coordinate change, typed or filled by a
        // lookup, is echoed into txtLog.
        edtKoordinat.addTextChangedListener(textWatcher);
        return view;
    }

    /**
     * Mirrors the coordinate text into txtLog, which also replaces the locking message set by
     * startGetLocation once a fix arrives.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            txtLog.setText(edtKoordinat.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Saves both fields into bc before switching, since KoordinatRmhFragment reads the coordinate
     * back from bc in its onStart and, finding one, moves straight on to the summary on its first
     * start.
     */
    public void switchToFotoRumah() {
        bc.setStand(edtStandMtr.getText().toString());
        bc.setKoordinat(edtKoordinat.getText().toString());
        layout_Helper.switchContentWithBackStack(new KoordinatRmhFragment(),"KoordinatRmhFragment");
    }

    /**
     * Same saving step as switchToFotoRumah, but it ends at ResultMeterFragment and skips the
     * house screen.
     */
    private void switchToSummary(){
        bc.setStand(edtStandMtr.getText().toString());
        bc.setKoordinat(edtKoordinat.getText().toString());
        layout_Helper.switchContentWithBackStack(new ResultMeterFragment(), "ResultMeterFragment");
    }

    public void showFotoUlang() {
        cam.showPicture(bc.getIdlgn(),bc.getPm(),"M",bc.getKode(),bc.getBlTh(), imgMeter);
    }

    /**
     * Runs on first show and again whenever the fragment becomes visible, such as after the camera
     * returns, so cam and bc are recreated and the fields refilled from bc each time. A stored
     * coordinate longer than six characters is reused; otherwise a lookup starts automatically.
     */
    @Override
    public void onStart() {
        super.onStart();
        cam = new CameraHelper(getActivity());
        bc = new Data_Bacaan(getActivity());
        if (bc.getStand().length() > 0) {
            edtStandMtr.setText(bc.getStand());
        }
        if (bc.getKoordinat().length() > 6) {
            edtKoordinat.setText(bc.getKoordinat());
        }
        else {
            startGetLocation();
        }
        // Loads the meter photo into imgMeter on every start, so a newly taken photo appears after
        // the camera returns.
        cam.showPicture(bc.getIdlgn(),bc.getPm(),"M",bc.getKode(),bc.getBlTh(), imgMeter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 is the meter photo from btnFotoUlang1 and code 6 the house photo from the
        // next button; a cancelled capture does nothing.
        switch (requestCode) {
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    if ((settingHelper.isCompressFoto() == true)) {
                        // With compression on, the path is external storage, then cam.FolderUtama,
                        // then idlgn-kode-blTh-M.jpg (for example 5100-1-0119-M.jpg), and the
                        // request code and this fragment go to doCompressFoto instead of the photo
                        // being shown here.
                        cam.doCompressFoto(Environment.getExternalStorageDirectory() + "/" + cam.FolderUtama + "/" + bc.getIdlgn() + "-" + bc.getKode() + "-" + bc.getBlTh() + "-M.jpg", 5, InputMeterFragment.this);
                    }
                    else {
                        showFotoUlang();
                    }

                }
                break;
            case 6:
                if (resultCode == Activity.RESULT_OK) {

                    if ((settingHelper.isCompressFoto() == true)) {
                        cam.doCompressFoto(Environment.getExternalStorageDirectory() + "/" + cam.FolderUtama + "/" + bc.getIdlgn() + "-" + bc.getKode() + "-" + bc.getBlTh() + "-R.jpg", 6, InputMeterFragment.this);
                    }
                    else {
                        // Without compression, the house photo leads straight to the house screen,
                        // with the stand and coordinate saved first.
                        switchToFotoRumah();
                    }
                }
                break;
        }
    }

    /**
     * Picks one source from the enabled providers: network alone uses NETWORK_PROVIDER, and any
     * case with GPS on uses GPS_PROVIDER, so the three if blocks are mutually exclusive. A setting
     * of 1 asks for live updates with zero time and distance thresholds, delivered to
     * onLocationChanged; any other value reads the last known fix at once and shows an error if
     * there is none.
     */
    private void startGetLocation() {
        txtLog.setText("Sedang Mengunci Koordinat...");
        // The bar is hidden again only by setLastKnowKoordinat or onLocationChanged, that is, when
        // a coordinate is written.
        pb.setVisibility(View.VISIBLE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


        // With both providers off, the settings alert is shown and no lookup starts.
        if ((isGPSEnabled == false) && (isNetworkEnabled == false)) {
            DialogHelper.showSettingsAlert(getActivity());
        }else {
            if (isNetworkEnabled == true && isGPSEnabled == false) {
                if (settingHelper.getConfKoordinat() == 1) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                } else {
                    Location myLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (myLocation != null) {

                        setLastKnowKoordinat(myLocation.getLatitude(), myLocation.getLongitude());
                    }else {
                        DialogHelper.ShowDialogM("ERROR_KOORDINAT","Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST",getActivity(), R.drawable.cccancel48);
                    }

                }

            }
            if (isGPSEnabled == true && isNetworkEnabled == true) {
                if (settingHelper.getConfKoordinat() == 1) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                } else {
                    Location myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (myLocation != null) {
                        setLastKnowKoordinat(myLocation.getLatitude(), myLocation.getLongitude());
                    }else {
                        DialogHelper.ShowDialogM("ERROR_KOORDINAT","Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST",getActivity(), R.drawable.cccancel48);
                    }
                }
            }
            if (isGPSEnabled == true && isNetworkEnabled == false) {
                if (settingHelper.getConfKoordinat() == 1) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                } else {
                    Location myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (myLocation != null) {
                        setLastKnowKoordinat(myLocation.getLatitude(), myLocation.getLongitude());
                    }else {
                        DialogHelper.ShowDialogM("ERROR_KOORDINAT","Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST",getActivity(), R.drawable.cccancel48);
                    }
                }
            }

        }
    }

    private void setLastKnowKoordinat(double Lat, double Lon) {
        // Writes "lat,lon" using Double.toString; for example -6.2 and 106.8 give "-6.2,106.8".
        edtKoordinat.setText(Double.toString(Lat) + "," + Double.toString(Lon));
        pb.setVisibility(View.INVISIBLE);

    }


    @Override
    public void onLocationChanged(Location location) {
        edtKoordinat.setText(Double.toString(location.getLatitude()) + "," +  Double.toString(location.getLongitude()));
        // Updates are removed after the first fix, so each request yields a single coordinate.
        locationManager.removeUpdates(this);
        pb.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops updates together with the view, so a late fix cannot write into the views of a
        // destroyed layout.
        locationManager.removeUpdates(this);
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
}
