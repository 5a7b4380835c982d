/*
 * Collects the house step, a coordinate string and the "R" photo, before moving on to
 * ResultMeterFragment. onCreateView wires the buttons; onStart recreates bc and cam, fills the
 * coordinate from bc, and either skips ahead on the first start or begins a lookup. The next
 * button requires a coordinate and, unless the house step is optional by setting, an existing
 * house photo. Photos are retaken with request code 7 and handled in onActivityResult, and
 * coordinates come from LocationManager as a single live fix or the last known fix.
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

public class KoordinatRmhFragment extends Fragment implements LocationListener {
    private Button btnFotoRumahUlang, btnKoord;
    private ImageButton bntNextRumah, btnPrevRumah;
    private ImageView imgRmh;
    private EditText edtKoordinat;
    private Data_Bacaan bc;
    private CameraHelper cam;
    private Layout_Helper layout_Helper;
    private SettingHelper settingHelper;
    protected LocationManager locationManager;
    protected LocationListener locationListener;
    private TextView txtLog;
    /**
     * Held per instance: each navigation from InputMeterFragment builds a new
     * KoordinatRmhFragment, so the skip in onStart can fire once per arrival.
     */
    private boolean firstStart = true;


    public KoordinatRmhFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_rumah, container, false);
        getActivity().setTitle("Input Data Rumah");
        imgRmh = (ImageView) view.findViewById(R.id.imgRumah);
        edtKoordinat = (EditText) view.findViewById(R.id.edtKoordinat);
        bntNextRumah = (ImageButton) view.findViewById(R.id.bntNextRumah);
        btnFotoRumahUlang = (Button) view.findViewById(R.id.btnFotoRumahUlang);
        btnKoord = (Button) view.findViewById(R.id.btnKoord);
        txtLog = (TextView) view.findViewById(R.id.txtLog);
        settingHelper = new SettingHelper(getActivity());

        btnKoord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGetLocation();
            }
        });
        // Uses request code 7 so onActivityResult can tell this capture apart; cam exists because
        // onStart runs before any click.
        btnFotoRumahUlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cam.TakePictureViaFragment(bc.getIdlgn(),bc.getPm(),"R",bc.getKode(),bc.getBlTh(), 7, KoordinatRmhFragment.this);
            }
        });
        layout_Helper = new Layout_Helper(getActivity());
        bntNextRumah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected here, unlike the six-character rule on the meter
                // screen, so any typed text passes.
                if (edtKoordinat.getText().length() <= 0 ) {
                    DialogHelper.ShowDialogM("ERROR_KOORDINAT","Koordinat Belum Didapat!", getActivity(), R.drawable.ic_error);
                }
                else if ((settingHelper.getIsRumahOptional() == true)) {
                    switchToSummary();
                }
                else if  (cam.isImageExist(bc.getIdlgn(),bc.getPm(),"R",bc.getKode(),bc.getBlTh()) == true) {
                    switchToSummary();
                }

                else {
                    DialogHelper.ShowDialogM("ERROR_FOTO","Foto Rumah Belum Diambil!", getActivity(), R.drawable.ic_error);
                }
            }
        });



        btnPrevRumah = (ImageButton) view.findViewById(R.id.btnPrevRumah);
        btnPrevRumah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the activity's back handling rather than creating a new fragment to return
                // to.
                getActivity().onBackPressed();

            }
        });
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return view;
    }

    /**
     * Only the coordinate is saved here; InputMeterFragment already put the stand into bc before
     * this screen opened.
     */
    private void switchToSummary() {
        bc.setKoordinat(edtKoordinat.getText().toString());
        layout_Helper.switchContentWithBackStack(new ResultMeterFragment(), "ResultMeterFragment");
    }

    /**
     * Uses the same provider choice as the meter screen: network alone uses NETWORK_PROVIDER, GPS
     * on uses GPS_PROVIDER, a setting of 1 requests live updates, and other values read the last
     * known fix. Progress is reported only through txtLog, which is cleared when a coordinate is
     * written.
     */
    private void startGetLocation() {
        txtLog.setText("Mulai Mencari Koordinat...!");
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


        // With no provider enabled, only the settings alert is shown, and the button can be
        // pressed again afterwards.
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
                        DialogHelper.ShowDialogM("ERROR_KOORDINAT","Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST", getActivity(), R.drawable.ic_error);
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
                        DialogHelper.ShowDialogM("ERROR_KOORDINAT","Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST", getActivity(), R.drawable.ic_error);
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
                        DialogHelper.ShowDialogM("ERROR_KOORDINAT","Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST", getActivity(), R.drawable.ic_error);
                    }
                }
            }

        }

    }

    public void showFotoUlang() {
        cam.showPicture(bc.getIdlgn(), bc.getPm(),"R", bc.getKode(), bc.getBlTh(), imgRmh);
    }

    @Override
    public void onStart() {
        super.onStart();
        // bc and cam are rebuilt on every start, before the coordinate check and the photo load
        // below use them.
        bc = new Data_Bacaan(getActivity());
        cam = new CameraHelper(getActivity());
        // A saved coordinate sends the user straight on to the summary on the first start only,
        // so returning to this screen (back, or from the camera) stays here.
        if (bc.getKoordinat().length() > 0) {
            edtKoordinat.setText(bc.getKoordinat());
            if (firstStart) {
                switchToSummary();
            }
        }
        else {
            // With no stored coordinate, a lookup starts immediately and its result lands in
            // edtKoordinat.
            startGetLocation();
        }
        firstStart = false;
        // Reloads the "R" photo on each start, so imgRmh reflects the current file whenever the
        // screen becomes visible.
        cam.showPicture(bc.getIdlgn(), bc.getPm(), "R", bc.getKode(), bc.getBlTh(), imgRmh);
    }

    @Override
    public void onLocationChanged(Location location) {
        edtKoordinat.setText(Double.toString(location.getLatitude()) + "," +  Double.toString(location.getLongitude()));
        // One fix is enough, so updates stop and later fixes do not overwrite the field.
        locationManager.removeUpdates(this);
        txtLog.setText("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the listener along with the view, so no callback reaches a discarded layout.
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

    /**
     * Writes the same "lat,lon" text as onLocationChanged (for example -6.2 and 106.8 become
     * "-6.2,106.8") and clears the search message.
     */
    private void setLastKnowKoordinat(double Lat, double Lon) {
        edtKoordinat.setText(Double.toString(Lat) + "," + Double.toString(Lon));
        txtLog.setText("");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Code 7 is the retake from btnFotoRumahUlang. With compression on, the -R.jpg path,
            // built the same way as on the meter screen, goes to doCompressFoto; otherwise the
            // photo is shown at once. A cancelled capture changes nothing.
            case 7:
                if (resultCode == Activity.RESULT_OK) {
                    if ((settingHelper.isCompressFoto() == true)) {
                        cam.doCompressFoto(Environment.getExternalStorageDirectory() + "/" + cam.FolderUtama + "/" + bc.getIdlgn() + "-" + bc.getKode() + "-" + bc.getBlTh() + "-R.jpg", 7, KoordinatRmhFragment.this);
                    }
                    else {
                        showFotoUlang();
                    }
                }
                break;
        }

    }
}
