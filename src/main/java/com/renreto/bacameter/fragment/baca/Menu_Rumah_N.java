/*
 * Captures the house coordinates and house photo for the current customer, then opens the meter
 * step. Coordinates come from a stored value, from a live fix delivered to this fragment as
 * LocationListener, or from a provider's last known location, and are shown as "lat,lon" in
 * edtKoordinat. The next button needs coordinates, then a house photo unless the setting makes it
 * optional. It then stores the coordinates and either pushes Menu_Meter_N or, when no meter photo
 * exists yet, starts a meter capture with request code 9. onActivityResult compresses the meter
 * photo for code 9 or the house photo for code 10.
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
import android.view.View.OnClickListener;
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

public class Menu_Rumah_N extends Fragment implements LocationListener {

	private ImageButton bntNextRumah, btnPrevRumah;

	private Data_Bacaan bc;

	private Layout_Helper layout_Helper;

	private EditText edtKoordinat;

	private CameraHelper cam;
	private Button btnFotoRumahUlang, btnKoord;

	private ImageView imgRmh;

	protected LocationListener locationListener;

	protected LocationManager locationManager;

	private SettingHelper settingHelper;

	private TextView txtLog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)

	{
		View view = inflater.inflate(R.layout.layout_rumah, container, false);
		getActivity().setTitle("Input Data Rumah");
		imgRmh = (ImageView) view.findViewById(R.id.imgRumah);
		edtKoordinat = (EditText) view.findViewById(R.id.edtKoordinat);
		bntNextRumah = (ImageButton) view.findViewById(R.id.bntNextRumah);
		btnFotoRumahUlang = (Button) view.findViewById(R.id.btnFotoRumahUlang);
		btnKoord = (Button) view.findViewById(R.id.btnKoord);
		txtLog = (TextView) view.findViewById(R.id.txtLog);
		settingHelper = new SettingHelper(getActivity());

        btnKoord.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startGetLocation();
            }
        });

		btnFotoRumahUlang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// cam is assigned in onStart, so this capture relies on onStart having run; code
				// 10 routes the result to the house-photo compression in onActivityResult.
				cam.TakePictureViaFragment(bc.getIdlgn(), bc.getPm(), "R",
						bc.getKode(), bc.getBlTh(), 10, Menu_Rumah_N.this);

			}
		});
		layout_Helper = new Layout_Helper(getActivity());
		bntNextRumah.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Coordinates are checked first; only after that does getIsRumahOptional decide
				// whether the house photo may be skipped.
				if (edtKoordinat.getText().length() > 0) {
					if (settingHelper.getIsRumahOptional()) {
						switchToMenuMeter();
					} else if (cam.isImageExist(bc.getIdlgn(), bc.getPm(), "R",
							bc.getKode(), bc.getBlTh())) {
						switchToMenuMeter();
					} else {
						DialogHelper.ShowDialog("ERROR_FOTO",
								"Foto Rumah Belum Diambil!", getActivity());
					}
				} else {

					DialogHelper.ShowDialog("ERROR_KOORDINAT",
							"Koordinat Belum Didapat!", getActivity());

				}

			}
		});
		btnPrevRumah = (ImageButton) view.findViewById(R.id.btnPrevRumah);
		btnPrevRumah.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		// The manager is fetched here, before onStart, because onStart may call startGetLocation
		// straight away.
		locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		return view;
	}

	public void switchToMenuMeter() {
		// Coordinates are stored before leaving so that onStart can read them back when the user
		// returns to this screen.
		bc.setKoordinat(edtKoordinat.getText().toString());
		// If the meter photo already exists the meter screen opens directly; otherwise the camera
		// comes first and its result arrives as code 9.
		if (cam.isImageExist(bc.getIdlgn(), bc.getPm(), "M", bc.getKode(),
				bc.getBlTh())) {
			layout_Helper.switchContentWithBackStack(new Menu_Meter_N(),
					"Menu_Meter_N");
		} else {
			cam.TakePictureViaFragment(bc.getIdlgn(), bc.getPm(), "M",
					bc.getKode(), bc.getBlTh(), 9, Menu_Rumah_N.this);

		}

	}

	private void startGetLocation() {
		txtLog.setText("Mulai Mencari Koordinat...!");
		// Provider choice: network alone uses NETWORK_PROVIDER, while GPS alone or both together
		// use GPS_PROVIDER; the three blocks below cannot both match, so at most one runs. With
		// neither provider enabled, only the settings alert is shown.
		boolean isGPSEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!isGPSEnabled && !isNetworkEnabled) {
			DialogHelper.showSettingsAlert(getActivity());
		} else

		{
			// Mode 1 waits for a fresh fix; any other mode uses the last known location
			if (isNetworkEnabled && !isGPSEnabled) {
				if (settingHelper.getConfKoordinat() == 1) {
					// A minimum time and distance of 0 ask for every update, but onLocationChanged
					// removes the listener after the first fix, so this is a one-shot request.
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 0, 0, this);
				} else {
					// A null last location means no fix is cached for that provider, so fast mode
					// shows an error instead of filling the field.
					Location location = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						setLastKnowKoordinat(location.getLatitude(),
								location.getLongitude());
					} else {
						DialogHelper
								.ShowDialog(
										"ERROR_KOORDINAT",
										"Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST",
										getActivity());
					}
				}
			}

			if (isGPSEnabled && isNetworkEnabled) {
				if (settingHelper.getConfKoordinat() == 1) {
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 0, 0, this);
				} else {
					Location location = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location != null) {
						setLastKnowKoordinat(location.getLatitude(),
								location.getLongitude());
					} else {
						DialogHelper
								.ShowDialog(
										"ERROR_KOORDINAT",
										"Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST",
										getActivity());
					}
				}

			}
			if (isGPSEnabled && !isNetworkEnabled) {
				if (settingHelper.getConfKoordinat() == 1) {
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 0, 0, this);

				} else {
					Location location = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location != null) {
						setLastKnowKoordinat(location.getLatitude(),
								location.getLongitude());
					} else {
						DialogHelper
								.ShowDialog(
										"ERROR_KOORDINAT",
										"Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST",
										getActivity());
					}
				}
			}

		}
	}

    public void showFotoUlang() {
        cam.showPicture(bc.getIdlgn(), bc.getPm(), "R", bc.getKode(), bc.getBlTh(),
                imgRmh);
    }

	@Override
	public void onStart() {
		super.onStart();
		bc = new Data_Bacaan(getActivity());
		cam = new CameraHelper(getActivity());
		// An empty stored coordinate starts an automatic search each time the fragment starts.
		if (bc.getKoordinat().length() > 0) {
			edtKoordinat.setText(bc.getKoordinat());
		} else {
			startGetLocation();
		}

		cam.showPicture(bc.getIdlgn(), bc.getPm(), "R", bc.getKode(), bc.getBlTh(),
				imgRmh);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 9:
			if (resultCode == Activity.RESULT_OK) {
				// The file name is <idlgn>-<kode>-<blTh>-M.jpg, the same meter photo that
				// Menu_Meter_N compresses for code 11; any result other than RESULT_OK does
				// nothing here.
				cam.doCompressFoto(Environment.getExternalStorageDirectory()
						+ "/" + CameraHelper.FolderUtama + "/"
						+ bc.getIdlgn() + "-" + bc.getKode() + "-"
						+ bc.getBlTh() + "-M.jpg", 9, this);
			}
			break;
		case 10:
			if (resultCode == Activity.RESULT_OK) {
				// Same pattern with the -R.jpg suffix for the house photo.
				cam.doCompressFoto(Environment.getExternalStorageDirectory()
						+ "/" + CameraHelper.FolderUtama + "/"
						+ bc.getIdlgn() + "-" + bc.getKode() + "-"
						+ bc.getBlTh() + "-R.jpg", 10, this);
			}
			break;
		}
	}

	//// Proses GPS
	@Override
	public void onLocationChanged(Location latlong) {
		// For example, latitude -6.2 and longitude 106.8 give "-6.2,106.8"; removing updates right
		// after keeps only this first fix.
		edtKoordinat.setText(Double.toString(latlong.getLatitude()) + ","
				+ Double.toString(latlong.getLongitude()));
		locationManager.removeUpdates(this);
        txtLog.setText("");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A request still pending from startGetLocation is stopped here, so onLocationChanged no
		// longer writes into this view once it is gone.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	/**
	 * Used by fast mode; writes the same "lat,lon" form as onLocationChanged and clears the search
	 * message.
	 */
	private void setLastKnowKoordinat(double latitude, double longitude) {
		edtKoordinat.setText(Double.toString(latitude) + ","
				+ Double.toString(longitude));
		txtLog.setText("");
	}
	//// End Proses GPS

}
