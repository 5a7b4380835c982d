/*
 * Records a manual entry: the user types an SL number and a stand value, picks a category from the
 * spinner, photographs it through a live camera preview and saves it with the current coordinates
 * into the local database. onCreateView wires the views, the surface callback and the helpers, and
 * onStart loads the cater name, fills the spinner, starts the location lookup and builds the JPEG
 * callback. The foto button takes the picture, which the callback writes under the Manual folder
 * of external storage and then shows in imgKet. The surface callbacks own the Camera, and the text
 * of nameFile links the photo file, the shown image and the stored row. Saving needs a coordinate,
 * a stand and a shown photo, and then KosongManual resets the form for the next entry.
 */
package com.renreto.bacameter.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renreto.bacameter.R;
import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.common.CameraHelper;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.common.Layout_Helper;
import com.renreto.bacameter.common.SettingHelper;
import com.renreto.bacameter.common.backfragment.BaseBackPressedListener;
import com.renreto.bacameter.database.Db_Helper;
import com.renreto.bacameter.network.TransferManual;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ManualFragment extends Fragment implements LocationListener, SurfaceHolder.Callback {

    private EditText edSL, edAlamat, edStand, edKoord;
    private Spinner spinKet;
    /**
     * Holds the shown photo; simpan treats a non-null drawable here as proof that a photo was
     * taken.
     */
    public ImageView imgKet;

    private ImageButton simpan, foto;
    private TextView namaCater, nameFile;

    /**
     * Code part of the selected spinner item, the text before the first '-', trimmed; it is used
     * in the photo's file name.
     */
    private String KodeFoto;
    /**
     * Cater name read from the first row of getSinglePm in onStart and stored with every saved
     * row; it stays null if that cursor has no rows.
     */
    private String nama;

    /**
     * True only while this fragment holds an open Camera with a running preview; surfaceCreated
     * and surfaceDestroyed use it so the camera is opened and released once per surface.
     */
    private boolean previewing = false;
    private Camera camera;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private Db_Helper db;
    private TransferManual transMan;
    private LocationManager locationManager;
    private SettingHelper settingHelper;
    private Layout_Helper layout_Helper;
    private CameraHelper cam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_manual, container, false);

        ((MainActivity) getActivity()).setOnBackPressListener(new BaseBackPressedListener((FragmentActivity) getActivity()));
        layout_Helper = new Layout_Helper(getActivity());

        configId(v);

        // surfaceView must already be found by configId, and the camera opens only once
        // surfaceCreated fires on this callback.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        //deprecated setting, but required on Android versions prior to 3.0
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        settingHelper = new SettingHelper(getActivity());
        cam = new CameraHelper(getActivity());

        transMan = new TransferManual(getActivity(), this);
        db = new Db_Helper(getActivity());

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        actionId();

        return v;
    }

    private void configId(View v) {
        edSL = (EditText) v.findViewById(R.id.edSL);
        edAlamat = (EditText) v.findViewById(R.id.txtAlamat);
        edStand = (EditText) v.findViewById(R.id.edStand);
        edKoord = (EditText) v.findViewById(R.id.edKoord);

        simpan = (ImageButton) v.findViewById(R.id.btnSimpan);
        foto = (ImageButton) v.findViewById(R.id.btnFoto);
        imgKet = (ImageView) v.findViewById(R.id.imgKet);
        spinKet = (Spinner) v.findViewById(R.id.spinKet);
        nameFile = (TextView) v.findViewById(R.id.nameFile);
        namaCater = (TextView) v.findViewById(R.id.txtCater);
        surfaceView = (SurfaceView) v.findViewById(R.id.surfaceView);
    }

    @Override
    public void onStart() {
        super.onStart();

        startGetLocation();

        db.open();

        // Only column 0 of the first row is used, as the cater name.
        Cursor c = db.getSinglePm();
        if (c.moveToFirst()) {
            nama = c.getString(0);
            namaCater.setText("Cater : " + nama);
        }
        c.close();
        // The database is closed before setSpinnerManual, which opens and closes it on its own.
        db.close();
        setSpinnerManual();

        //camera JPEG callback
        jpegCallback = new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
                //process picture

                File dirUtama = new File(Environment.getExternalStorageDirectory() + "/" + CameraHelper.FolderUtama);
                if (!dirUtama.isDirectory()) {
                    dirUtama.mkdirs();
                }

                File subDir = new File(Environment.getExternalStorageDirectory() + "/" + CameraHelper.FolderUtama + "/Manual");
                if (!subDir.isDirectory()) {
                    subDir.mkdirs();
                }
                // The name is built again here with the same SL-code-date pattern that the foto
                // click put into nameFile; for SL "12345" and code "A1" it is "12345-A1-" plus the
                // getmmyyyNow text plus ".jpg".
                String NmFile = edSL.getText().toString() + "-" + KodeFoto + "-" + DialogHelper.getmmyyyNow() + ".jpg";

                try (FileOutputStream outStream = new FileOutputStream(new File(subDir + "/" + NmFile))) {
                    outStream.write(data);
                    Log.d("Log", "onPictureTaken - wrote bytes: " + data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after a failed write, so the path is built from nameFile's text
                    // and the compress branch checks that the file exists first.
                    final String cFileAddress = Environment.getExternalStorageDirectory() + "/" + CameraHelper.FolderUtama + "/Manual/" + nameFile.getText().toString();

                        // Without compression the file is passed to showPictureLap right away;
                        // either way the spinner is locked and the preview hidden so the code in
                        // the name can't change after the shot.
                        if (!settingHelper.isCompressFoto()) {
                            cam.showPictureLap(cFileAddress, imgKet);
                            spinKet.setEnabled(false);
                            surfaceView.setVisibility(View.GONE);
                            imgKet.setVisibility(View.VISIBLE);
                        } else {
                            if (new File(cFileAddress).isFile()) {
                                // Request code 13 makes doCompressFoto call showFotoUlang once
                                // the photo is compressed.
                                cam.doCompressFoto(cFileAddress, 13, ManualFragment.this);
                                spinKet.setEnabled(false);
                                surfaceView.setVisibility(View.GONE);
                                imgKet.setVisibility(View.VISIBLE);
                            }
                        }

                }
            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();

        // The view must be focusable and focused to receive key events at all.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting only on ACTION_UP switches fragments once per press; returning false lets
                // the event go on to other handlers.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    layout_Helper.switchMainFragment();
                }
                return false;
            }
        });
    }

    /**
     * Clears the SL, stand, file name and photo but keeps the address and coordinates, so the next
     * entry at the same place can reuse the last fix.
     */
    public void KosongManual() {
        nameFile.setText(null);
        edSL.setText(null);
        edStand.setText(null);
        imgKet.setImageDrawable(null);
        spinKet.setEnabled(true);
        nameFile.setText(null);
        surfaceView.setVisibility(View.VISIBLE);
        imgKet.setVisibility(View.GONE);
        // Restarts the preview that ended when the picture was taken.
        refreshCamera();
    }

    private void actionId() {

        foto.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The check is for anything not VISIBLE, so it covers both the GONE set by the
                // JPEG callback and the INVISIBLE set by onActivityResult.
                if (surfaceView.getVisibility() != View.VISIBLE) {
                    // the last picture stopped the preview and hid it: show it again to retake
                    surfaceView.setVisibility(View.VISIBLE);
                    imgKet.setVisibility(View.GONE);
                    refreshCamera();
                } else if (!TextUtils.isEmpty(edSL.getText().toString())) {
                    // The JPEG callback comes later on the main thread, after this handler
                    // returns, so it sees the KodeFoto set on the next line.
                    camera.takePicture(null, null, jpegCallback);
                    // For an item such as "A1 - Note", split("-")[0].trim() gives "A1"; an item
                    // with no '-' is used whole, trimmed.
                    KodeFoto = spinKet.getSelectedItem().toString().split("-")[0].trim();
                    nameFile.setText(edSL.getText().toString() + "-" + KodeFoto + "-" + DialogHelper.getmmyyyNow() + ".jpg");
                } else {
                    DialogHelper.ShowDialogM("ERROR", "SL/Nama Masih Kosong.", getActivity(), R.drawable.cccancel48);
                }
            }
        });

        simpan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A coordinate is "lat,long" text, so 6 characters or fewer means no fix has been
                // written into edKoord yet.
                if (edKoord.getText().length() > 6) {
                    if (edStand.getText().length() > 0) {
                        if (imgKet.getDrawable() != null) {
                            try {
                                db.open();
//	                simpan manual
                                String sl = edSL.getText().toString();
                                String alamat = edAlamat.getText().toString();
                                // The code is read again from the spinner; it can't differ from
                                // the file name's code because the spinner is locked once a photo
                                // is shown.
                                String kode = spinKet.getSelectedItem().toString().split("-")[0].trim();
                                String koord = edKoord.getText().toString();
                                String stand = edStand.getText().toString();
                                String tgl = DialogHelper.getNowDateTime();
                                String file = nameFile.getText().toString();
                                // The file name is stored rather than the full path; the path is
                                // always the Manual folder plus this name.
                                db.insertManual(sl, alamat, tgl, kode, stand, koord, nama, file);
                                db.close();
                                Toast.makeText(getActivity(), "Bacaan Manual Tersimpan!", Toast.LENGTH_SHORT).show();
                                // Only a successful insert clears the form; on an exception the
                                // entered data stays so the user can retry.
                                KosongManual();
                            } catch (Exception e) {
                                DialogHelper.ShowDialogM("PESAN_SIMPAN", e.toString(), getActivity(), R.drawable.cccancel48);
                            }
                        } else {
                            DialogHelper.ShowDialogM("PESAN_SIMPAN", "Foto belum diambil!", getActivity(), R.drawable.cccancel48);
                        }

                    } else {
                        DialogHelper.ShowDialogM("PESAN_SIMPAN", "Stand Meter Belum Input!", getActivity(), R.drawable.cccancel48);
                    }
                } else {
                    DialogHelper.ShowDialogM("ERROR_KOORDINAT", "Koordinat Belum Didapat!", getActivity(), R.drawable.cccancel48);
                }
            }

        });


        spinKet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Keeps nameFile in step with the chosen category, using whatever SL is typed at
                // that moment.
                KodeFoto = spinKet.getSelectedItem().toString().split("-")[0].trim();
                nameFile.setText(edSL.getText().toString() + "-" + KodeFoto + "-" + DialogHelper.getmmyyyNow() + ".jpg");

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    //	set spinner notes
    private void setSpinnerManual() {
        try {
            db.open();
            // The current position is read before a new adapter replaces the old one, since
            // setAdapter resets the selection.
            int pos = spinKet.getSelectedItemPosition();
            // The list comes from getListKet("2") on each start, so edits to the table show up
            // after the fragment restarts.
            ArrayAdapter<String> adpNotes = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, db.getListKet("2"));
            adpNotes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinKet.setAdapter(adpNotes);
            // on a restart the category chosen for the photo's name stays
            if (pos > 0 && pos < adpNotes.getCount()) {
                spinKet.setSelection(pos);
            }
        } catch (Exception e) {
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

        if (item.getItemId() == R.id.action_clear) {

            // The clear menu item resets the form as after a save, without writing anything.
            KosongManual();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 13 is handled; other codes fall through the switch and do nothing.
        switch (requestCode) {
            case 13:
                if (resultCode == Activity.RESULT_OK) {
                    // Same steps as the end of the JPEG callback, except the preview is made
                    // INVISIBLE, keeping its layout space, instead of GONE.
                    final String cFileAddress = Environment.getExternalStorageDirectory() + "/" + CameraHelper.FolderUtama + "/Manual/" + nameFile.getText().toString();

                        if (!settingHelper.isCompressFoto()) {
                            cam.showPictureLap(cFileAddress, imgKet);
                            spinKet.setEnabled(false);
                            surfaceView.setVisibility(View.INVISIBLE);
                            imgKet.setVisibility(View.VISIBLE);
                        } else {
                            if (new File(cFileAddress).isFile()) {
                                cam.doCompressFoto(cFileAddress, 13, ManualFragment.this);
                                spinKet.setEnabled(false);
                                surfaceView.setVisibility(View.INVISIBLE);
                                imgKet.setVisibility(View.VISIBLE);
                            }
                        }

                }
                break;

        }

    }

    /**
     * Reloads the photo from the Manual folder using the name currently in nameFile.
     */
    public void showFotoUlang() {
        cam.showPictureLap(Environment.getExternalStorageDirectory() + "/" + CameraHelper.FolderUtama + "/Manual/" + nameFile.getText().toString(), imgKet);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Writes the fix as Double.toString values joined by a comma, e.g. latitude -6.2 and
        // longitude 106.8 give "-6.2,106.8".
        edKoord.setText(Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude()));
        // Updates stop after the first fix, so the coordinate is taken once per start unless
        // onStart asks again.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Fills edKoord with the same "lat,long" format that onLocationChanged uses.
     */
    private void setLastKnowKoordinat(double Lat, double Long) {


        edKoord.setText(Double.toString(Lat) + "," + Double.toString(Long));
    }

    private void startGetLocation() {

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With both providers off the user is sent to the settings alert and no lookup starts.
        if (isGPSEnabled == false && isNetworkEnabled == false) {
            DialogHelper.showSettingsAlert(getActivity());
        } else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no request: without the location permission it throws SecurityException
        } else {
            // The three ifs below cover the combinations network-only, both on and GPS-only, so
            // only one runs; GPS is used whenever it is enabled.
            if (isNetworkEnabled && isGPSEnabled == false) {

                // Setting value 1 asks for live updates with no minimum time or distance, handled
                // by onLocationChanged; any other value uses the last known fix and shows an error
                // if there is none.
                if (settingHelper.getConfKoordinat() == 1) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                } else {
                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    if (location != null) {
                        setLastKnowKoordinat(location.getLatitude(), location.getLongitude());
                    } else {
                        DialogHelper.ShowDialogM("ERROR_KOORDINAT", "Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST", getActivity(), R.drawable.cccancel48);

                    }
                }
            }

            if (isGPSEnabled && isNetworkEnabled) {

                if (settingHelper.getConfKoordinat() == 1) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                } else {
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        setLastKnowKoordinat(location.getLatitude(), location.getLongitude());
                    } else {
                        DialogHelper.ShowDialogM("ERROR_KOORDINAT", "Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST", getActivity(), R.drawable.cccancel48);
                    }
                }

            }
            if (isGPSEnabled && !isNetworkEnabled) {

                if (settingHelper.getConfKoordinat() == 1) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                } else {
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        setLastKnowKoordinat(location.getLatitude(), location.getLongitude());
                    } else {
                        DialogHelper.ShowDialogM("ERROR_KOORDINAT", "Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST", getActivity(), R.drawable.cccancel48);
                    }
                }
            }
        }
    }

    private void refreshCamera() {
        // Without a surface there is nowhere to draw the preview.
        if (surfaceHolder.getSurface() == null) {
            return;
        }

        // stopPreview may throw when no preview is running, so that error is ignored and the
        // preview is restarted anyway.
        try {
            camera.stopPreview();
        } catch (Exception e) {

        }

        // If camera is null, both calls throw inside their try blocks and the method does nothing.
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The previewing guard keeps a second surfaceCreated from opening the camera again while
        // this fragment still holds it.
        if (surfaceHolder.getSurface() == null || previewing) {
            return;
        }

        // Camera.open() returns null when the device has no back-facing camera, so nothing is set
        // up then.
        camera = Camera.open();
        if (camera != null) {
            try {
                // Rotates the preview by 90 degrees for a portrait layout.
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                // Set only after the preview starts, so a failed setPreviewDisplay leaves
                // previewing false.
                previewing = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing frees the camera for other apps and lets the next surfaceCreated open it
        // again; resetting previewing is what allows that reopen.
        if (camera != null && previewing) {
            camera.stopPreview();
            camera.release();
            camera = null;
            previewing = false;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a live fix that has not come yet ends with the screen
        locationManager.removeUpdates(this);
    }

    /**
     * Created in onStart and passed to takePicture by the foto button.
     */
    private Camera.PictureCallback jpegCallback;
}
