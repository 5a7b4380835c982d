/*
 * Tests ManualFragment, opened by menu item 5, where a reader enters a customer number, address,
 * meter stand and category, gets a GPS fix and a photo, then saves. DeviceCamera and
 * DeviceSurfaceView give the camera and preview surface device-like behaviour, so a photo only
 * comes from a running preview and arrives on the main looper. readerWithCategories runs before
 * each test: it signs in, stores three categories, turns GPS on and grants fine location. The
 * tests then cover the saved unsent row and the cleared form, the refusal messages for missing
 * input, and a denied permission.
 */
package com.renreto.bacameter;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.database.Db_Helper;
import com.renreto.bacameter.fragment.MainFragment;
import com.renreto.bacameter.fragment.ManualFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ManualTest.DeviceCamera.class, ManualTest.DeviceSurfaceView.class})
public class ManualTest extends AppTestSupport {
    // Kept from open so a test can take the same activity through pause, stop, restart and resume;
    // main is its activity and stays null until open runs.
    private ActivityController<MainActivity> activity;
    private MainActivity main;

    /**
     * The camera as on a device: it takes a picture only from a running preview, which the picture
     * stops; the JPEG arrives on the main thread after takePicture returns.
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Bytes handed to the jpeg callback on each takePicture; a test assigns them before
         * pressing btnFoto.
         */
        static byte[] jpeg;
        /**
         * The Camera being shadowed, passed back to the callback as the app would receive it.
         */
        @RealObject private Camera real;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // A repeat photo therefore works only after the form restarts the preview, which is
            // what the second press of btnFoto in the first test must do.
            if (!isPreviewing()) {
                throw new RuntimeException("takePicture failed");
            }
            stopPreview();
            // The bytes are read now, so a later assignment to jpeg cannot change a picture
            // already taken.
            byte[] data = jpeg;
            // Posting instead of calling directly means the callback runs only when the test idles
            // or waits, after takePicture has returned.
            new Handler(Looper.getMainLooper()).post(() -> jpegCallback.onPictureTaken(data, real));
        }
    }

    /** A preview surface that exists while the view is attached, as on a device. */
    @Implements(SurfaceView.class)
    public static class DeviceSurfaceView extends ShadowSurfaceView {
        /**
         * There is one holder per view, so the callbacks the app adds through getHolder are the
         * ones called on attach and detach.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            // A real Surface over a texture, so getSurface never returns null.
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Implementation
        @Override
        protected void onAttachedToWindow() {
            // Every callback registered so far learns that the surface exists.
            for (SurfaceHolder.Callback c : holder.getCallbacks()) {
                c.surfaceCreated(holder);
            }
        }

        @Implementation
        protected void onDetachedFromWindow() {
            for (SurfaceHolder.Callback c : holder.getCallbacks()) {
                c.surfaceDestroyed(holder);
            }
        }
    }

    @Before
    public void readerWithCategories() {
        signIn();
        // Three categories are stored; the spinner later offers two of them, and position 1 is
        // saved as M2.
        Db_Helper db = db();
        db.insertKet("L1", "Meter rusak", "1");
        db.insertKet("M1", "Meter tidak terbaca", "2");
        db.insertKet("M2", "Rumah terkunci", "2");
        db.close();
        // GPS is on and fine location is granted, so the fragment can ask for updates and a
        // simulated fix reaches it.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void manualReadingWithPhotoIsSavedUnsentAndTheFormCleared() throws Exception {
        open();
        assertEquals("Cater : " + USER, text(R.id.txtCater));
        Spinner ket = main.findViewById(R.id.spinKet);
        assertEquals(2, ket.getCount());
        set(R.id.edSL, "300301");
        set(R.id.txtAlamat, "Jl. Mawar 5");
        set(R.id.edStand, "123");
        // Position 1 is the category whose code, M2, appears in the file name and in the saved
        // row.
        ket.setSelection(1);
        fix(-6.25, 106.75);
        File jpeg = File.createTempFile("cam", ".jpg");
        // A 1600 by 1200 picture, whose bytes become what DeviceCamera hands to the app.
        writeJpeg(jpeg, 1600, 1200);
        DeviceCamera.jpeg = Files.readAllBytes(jpeg.toPath());

        main.findViewById(R.id.btnFoto).performClick();
        ImageView img = main.findViewById(R.id.imgKet);
        waitFor("the photo", () -> img.getDrawable() != null);
        // The file is named from SL, category code and getmmyyyNow, for example 300301-M2-
        // followed by that value and .jpg.
        String name = "300301-M2-" + DialogHelper.getmmyyyNow() + ".jpg";
        assertEquals(name, text(R.id.nameFile));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "BacaMeter/Manual/" + name).isFile());
        // After the picture the preview is hidden and the spinner is locked.
        assertEquals(View.GONE, main.findViewById(R.id.surfaceView).getVisibility());
        assertFalse(ket.isEnabled());

        // the screen stopped and started again (e.g. turned off): the category stays
        activity.pause().stop().restart().resume();
        idle();
        assertEquals(name, text(R.id.nameFile));
        // a second press brings the stopped preview back, a third takes the photo again
        main.findViewById(R.id.btnFoto).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.surfaceView).getVisibility());
        main.findViewById(R.id.btnFoto).performClick();
        // The hidden preview shows that the repeated picture was delivered.
        waitFor("the photo again", () -> main.findViewById(R.id.surfaceView).getVisibility() == View.GONE);

        main.findViewById(R.id.btnSimpan).performClick();
        assertEquals("Bacaan Manual Tersimpan!", ShadowToast.getTextOfLatestToast());
        Db_Helper db = db();
        // IS_TRANS=0 selects unsent rows; the one saved reading must be the only such row.
        Cursor c = db.getManForTransfer("WHERE IS_TRANS=0");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("300301", c.getString(0));
        assertEquals("Jl. Mawar 5", c.getString(1));
        assertEquals("M2", c.getString(3));
        // The stand is stored as a number, so 123 is compared as a double.
        assertEquals(123, c.getDouble(4), 0);
        assertEquals("-6.25,106.75", c.getString(5));
        assertEquals(USER, c.getString(6));
        assertEquals(name, c.getString(7));
        db.close();
        // After saving, the form is emptied, the preview is shown again and the spinner is
        // unlocked for the next reading.
        assertEquals("", text(R.id.edSL));
        assertEquals("", text(R.id.edStand));
        assertNull(img.getDrawable());
        assertEquals(View.VISIBLE, main.findViewById(R.id.surfaceView).getVisibility());
        assertTrue(ket.isEnabled());
    }

    @Test
    public void missingInputsAreRefusedClearEmptiesAndBackGoesHome() {
        open();
        main.findViewById(R.id.btnFoto).performClick();
        assertEquals("SL/Nama Masih Kosong.", dialogText());
        set(R.id.edSL, "300302");
        set(R.id.edStand, "45");
        main.findViewById(R.id.btnSimpan).performClick();
        // SL and stand are filled but no fix has come, so the coordinates are named.
        assertEquals("Koordinat Belum Didapat!", dialogText());
        fix(-6.25, 106.75);
        set(R.id.edStand, "");
        main.findViewById(R.id.btnSimpan).performClick();
        // With the fix in but the stand emptied, the stand is named instead.
        assertEquals("Stand Meter Belum Input!", dialogText());
        set(R.id.edStand, "45");
        RoboMenu menu = new RoboMenu(main);
        // The options menu is built through the panel call so that the action_clear item exists;
        // onMenuItemSelected must report it as handled.
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_clear)));
        assertEquals("", text(R.id.edSL));
        assertEquals("", text(R.id.edStand));
        set(R.id.edStand, "45");
        // Clear emptied SL and only the stand was refilled, yet the refusal names the missing
        // photo.
        main.findViewById(R.id.btnSimpan).performClick();
        assertEquals("Foto belum diambil!", dialogText());
        Db_Helper db = db();
        // No manual reading was stored by any of the refused saves.
        assertEquals(0, db.getJmlMan(""));
        db.close();

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(shown(main) instanceof MainFragment);
    }

    @Test
    public void withoutLocationPermissionNoFixIsAsked() {
        // The permission is denied before open, so the fragment starts without it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        fix(-6.25, 106.75); // on a device the request would have thrown SecurityException
        // No listener was registered, so the fix reaches nothing and edKoord stays empty.
        assertEquals("", text(R.id.edKoord));
    }

    // Built with a controller rather than startMain so the controller is kept for lifecycle steps;
    // menu item 5 opens ManualFragment.
    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        main = activity.get();
        shadowOf(main).clickMenuItem(5);
        idle();
        assertTrue(shown(main) instanceof ManualFragment);
    }

    private void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // simulateLocation hands the GPS fix to the registered listeners; idle lets the app's
        // posted updates land.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    private void set(int id, String value) {
        ((EditText) main.findViewById(id)).setText(value);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
