/*
 * Covers the report form that MainActivity shows for menu item 4: a customer id, a category taken
 * from the remarks, a note, a GPS coordinate and a photo, uploaded to upload_lap_baca.php, after
 * which the form is cleared. open sets the fields activity and main, and fix, text and clear read
 * them, so each test calls open first. The @Before method stores remarks, enables GPS and grants
 * fine location for every test; a test changes those before calling open when it needs otherwise.
 */
package com.renreto.bacameter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.database.Db_Helper;
import com.renreto.bacameter.fragment.LaporanFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaporanTest extends AppTestSupport {
    /**
     * Kept so a test can drive the lifecycle around the camera by hand.
     */
    private ActivityController<MainActivity> activity;
    private MainActivity main;

    @Before
    public void readerWithCategories() {
        signIn();
        Db_Helper db = db();
        // Two remarks in group 1 and one in group 2; the category spinner below lists two entries.
        db.insertKet("L1", "Meter rusak", "1");
        db.insertKet("L2", "Pipa bocor", "1");
        db.insertKet("M1", "Meter tidak terbaca", "2");
        db.close();
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void reportWithPhotoIsUploadedAndTheFormCleared() throws Exception {
        LaporanFragment lap = open();
        assertEquals("Pelapor : " + USER, text(R.id.txtpelapor));
        Spinner krit = main.findViewById(R.id.spinKrit);
        assertEquals(2, krit.getCount());
        ((EditText) main.findViewById(R.id.edIdlgn)).setText("100101");
        // Index 1 is L2, which appears in the photo name and in the uploaded kode.
        krit.setSelection(1);
        ((EditText) main.findViewById(R.id.edCatatan)).setText("Pipa depan bocor");
        // The simulated position shows in edKoord as lat,lon.
        fix(-6.2, 106.8);
        assertEquals("-6.2,106.8", text(R.id.edKoord));

        main.findViewById(R.id.btnFoto).performClick();
        activity.pause().stop(); // the camera app is in front
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera request uses code 12, which the test passes back to the fragment below.
        assertEquals(12, camera.requestCode);
        // The photo is named from the id, the category code and the current period, joined by
        // dashes.
        String name = "100101-L2-" + DialogHelper.getmmyyyNow() + ".jpg";
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(name, photo.getName());
        // Writes a 1600 by 1200 JPEG to the output path named in the intent, as a camera app
        // would.
        writeJpeg(photo, 1600, 1200);
        // Restart, then the result, then resume: the order Android uses when coming back from the
        // camera.
        activity.restart();
        lap.onActivityResult(12, Activity.RESULT_OK, null);
        activity.resume();
        ImageView img = main.findViewById(R.id.imgLaporan);
        // The preview is polled for rather than checked at once, as the photo reaches the image
        // view after the result is handled.
        waitFor("the photo", () -> img.getDrawable() != null);
        // With a photo taken the category spinner is locked; it is enabled again after the upload.
        assertTrue(!krit.isEnabled());

        main.findViewById(R.id.btnSimpan).performClick();
        waitFor("the upload", () -> "Laporan & Foto berhasil di kirim".equals(dialogText()));
        // The first stored request to upload_lap_baca.php holds the form's fields as they were
        // sent.
        Map<String, String> row = server.stored("upload_lap_baca.php").get(0);
        assertEquals("100101", row.get("idlgn"));
        assertEquals("L2", row.get("kode"));
        assertEquals("Pipa depan bocor", row.get("ket"));
        assertEquals("-6.2,106.8", row.get("koord"));
        assertEquals(USER, row.get("pelapor"));
        assertEquals(name, row.get("nmfoto"));
        // The photo also arrives in the test server's data directory, in the period's laporan
        // folder.
        assertTrue(new File(server.dataDir(), "ftp/pelayanan/" + DialogHelper.getmmyyyNow() + "/laporan/" + name).isFile());
        assertEquals("", text(R.id.edIdlgn));
        assertEquals("", text(R.id.txtFileFoto));
        assertNull(img.getDrawable());
        assertTrue(krit.isEnabled());
    }

    @Test
    public void missingCoordinateOrPhotoIsRefusedAndClearEmptiesTheForm() {
        open();
        ((EditText) main.findViewById(R.id.edIdlgn)).setText("100102");
        ((EditText) main.findViewById(R.id.edCatatan)).setText("catatan");
        // Both the coordinate and the photo are missing and the coordinate is the one reported, so
        // it is checked first.
        main.findViewById(R.id.btnSimpan).performClick();
        assertEquals("Koordinat Belum Didapat!", dialogText());
        fix(-6.2, 106.8);
        // Clearing through the options menu empties the id and the note.
        clear();
        assertEquals("", text(R.id.edIdlgn));
        assertEquals("", text(R.id.edCatatan));
        ((EditText) main.findViewById(R.id.edIdlgn)).setText("100102");
        main.findViewById(R.id.btnSimpan).performClick();
        assertEquals("Foto belum diambil!", dialogText());
        // Neither refusal sends anything to the server.
        assertTrue(server.stored("upload_lap_baca.php").isEmpty());
    }

    @Test
    public void coordinateNeedsAProviderAndFastModeTakesTheLastKnownFix() {
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        open();
        assertEquals("Lokasi tidak aktif. Buka pengaturan lokasi?", dialogText());
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Setting 2 selects FAST mode, which takes the last known position instead of waiting for
        // an update.
        setting("pref_key_koordinat", "2");
        main.findViewById(R.id.btnKoord).performClick();
        // With no last known position, FAST mode refuses.
        assertEquals("Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST", dialogText());
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(-6.3);
        l.setLongitude(106.9);
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        main.findViewById(R.id.btnKoord).performClick();
        assertEquals("-6.3,106.9", text(R.id.edKoord));
    }

    @Test
    public void withoutLocationPermissionNoFixIsAsked() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        fix(-6.2, 106.8); // on a device the request would have thrown SecurityException
        // Without the permission, the simulated position never reaches edKoord.
        assertEquals("", text(R.id.edKoord));
    }

    /**
     * Lets the activity fill a RoboMenu with its options menu, then selects action_clear and
     * checks that the handler returns true.
     */
    private void clear() {
        RoboMenu menu = new RoboMenu(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_clear)));
    }

    /**
     * Builds a new MainActivity each call and picks menu item 4, which shows the report fragment.
     */
    private LaporanFragment open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        main = activity.get();
        shadowOf(main).clickMenuItem(4);
        idle();
        return (LaporanFragment) shown(main);
    }

    /**
     * Sends a GPS position through the shadow of main's LocationManager and idles so the listener
     * runs.
     */
    private void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
