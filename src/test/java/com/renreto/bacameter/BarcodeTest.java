/*
 * Drives the barcode reading flow under Robolectric. A scan in BarcodeActivity opens StandActivity
 * for the matched customer, which checks the stand, the photo and the coordinate before
 * SummaryActivity works out usage and the bill and saves the reading. The private helpers chain
 * the screens by taking each started intent from the previous activity's shadow and building the
 * next activity from it, so they run in order: scanner, then scan or scanned, then shoot and type,
 * then summary. Saved readings are read back through db(), and each helper opened that way is
 * closed again.
 */
package com.renreto.bacameter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.activity.barcode.BarcodeActivity;
import com.renreto.bacameter.activity.barcode.StandActivity;
import com.renreto.bacameter.activity.barcode.SummaryActivity;
import com.renreto.bacameter.database.Db_Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarcodeTest extends AppTestSupport {

    @Test
    public void scannedMeterIsReadAndSaved() throws Exception {
        // MA7001 matches customer 100101, and scanner(true) sets up master data, so the summary
        // has notes to pick from.
        StandActivity stand = scanned(scanner(true), "MA7001");
        assertEquals("100101", text(stand, R.id.bSL));
        assertEquals("-0.41021,116.98712", text(stand, R.id.bKoord));
        // shoot returns the file the camera wrote; once the result arrives the same path holds a
        // smaller copy, which the size check below reads.
        File photo = shoot(stand);
        Bitmap small = BitmapFactory.decodeFile(photo.getPath());
        assertEquals("640x480", small.getWidth() + "x" + small.getHeight()); // the settings' default size
        type(stand, R.id.bKini, "134");
        SummaryActivity summary = summary(stand);
        // Usage is current stand minus previous stand: 134 typed, 120 stored, 14 used.
        assertEquals(": 134 - 120 = 14", text(summary, R.id.txtStand));
        assertEquals("44000", text(summary, R.id.txtTagihan).replaceAll("\\D", "")); // R1: 25000 + 5000 + 4 x 3500
        ((Spinner) summary.findViewById(R.id.spinCatatan)).setSelection(1);
        summary.findViewById(R.id.btnSimpan).performClick();
        // A successful save finishes the summary screen, and the row checks below read what it
        // wrote.
        assertTrue(summary.isFinishing());

        Db_Helper db = db();
        Cursor c = db.getSingleCustomer("100101");
        c.moveToFirst();
        // IS_READ becomes 1, and the stand, note code, coordinate and reader code are written to
        // the customer's row.
        assertEquals(1, c.getInt(c.getColumnIndex("IS_READ")));
        assertEquals("134", c.getString(c.getColumnIndex("STAND_BACA")));
        assertEquals("01", c.getString(c.getColumnIndex("KD_BACA")));
        assertEquals("-0.41021,116.98712", c.getString(c.getColumnIndex("KOORD_BACA")));
        assertEquals(PM, c.getString(c.getColumnIndex("PM_BACA")));
        db.close();
    }

    @Test
    public void unknownCodeIsSaidAndScanningGoesOn() {
        BarcodeActivity scanner = scanner(true);
        scan(scanner, "MA0000");
        // An unmatched code only shows a toast; the scanner stays open and takes the next scan.
        assertEquals("No Meter MA0000 tidak ditemukan", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        scan(scanner, "MA7103");
        // Built through a controller so the lifecycle can be run down at the end to check that the
        // listener is removed.
        ActivityController<StandActivity> screen = Robolectric.buildActivity(StandActivity.class, shadowOf(scanner).getNextStartedActivity()).setup();
        StandActivity stand = screen.get();
        assertEquals("200203", text(stand, R.id.bSL));
        ShadowLocationManager locations = shadowOf((LocationManager) stand.getSystemService(Context.LOCATION_SERVICE));
        assertTrue(locations.getLocationUpdateListeners().contains(stand)); // waiting for a fix: no coordinate yet

        // Going back from the stand screen starts a new scanner and finishes this screen.
        stand.findViewById(R.id.btnPrev).performClick();
        assertEquals(BarcodeActivity.class.getName(), shadowOf(stand).getNextStartedActivity().getComponent().getClassName());
        assertTrue(stand.isFinishing());
        // Destroying the stand screen must unregister it from location updates, checked on the
        // same shadow as before.
        screen.pause().stop().destroy();
        assertFalse(locations.getLocationUpdateListeners().contains(stand));
    }

    @Test
    public void lastPeriodsMeterWithNoPreviousStandIsReadAndAFailedSaveKeepsTheScreen() throws Exception {
        Db_Helper db = db();
        // The month before now, formatted as MMyyyy, so the inserted customer belongs to the
        // previous period.
        String lastPeriod = YearMonth.now().minusMonths(1).format(DateTimeFormatter.ofPattern("MMyyyy"));
        // Inserted directly with null where DownloadTest's customer helper passes 120, 108 and 97;
        // the previous stand then shows empty.
        db.InsertCustomer("300301", "Toko Baru", "Jl. Juanda No. 20", "R1", "MA7301", "B2", "RBM02", lastPeriod, "2026-01-12", "-0.42,116.99", null, null, null, PM, "0", "0", "0", "00", 1, "1");
        db.close();
        StandActivity stand = scanned(scanner(false), "MA7301"); // no master data: no notes to choose
        assertEquals("", text(stand, R.id.bLalu));
        type(stand, R.id.bKini, "7");
        shoot(stand); // named for the customer's period, as the check looks for it
        SummaryActivity summary = summary(stand);
        // An empty previous stand counts as 0, so 7 typed gives usage 7.
        assertEquals(": 7 - 0 = 7", text(summary, R.id.txtStand));

        summary.findViewById(R.id.btnSimpan).performClick();
        // This save puts the exception text in a dialog, and the summary stays open with no toast
        // shown.
        assertTrue(dialogText().startsWith("java.lang.NullPointerException"));
        assertFalse(summary.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void standScreenChecksStandPhotoAndCoordinate() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager locations = shadowOf(lm);
        // With both providers off, opening the stand screen asks whether to open the location
        // settings.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        StandActivity stand = scanned(scanner(true), "MA7103");
        assertEquals("Lokasi tidak aktif. Buka pengaturan lokasi?", dialogText());

        // Each press of next shows only the first check that fails, in this order: stand, photo,
        // stand not below the previous one, coordinate.
        next(stand);
        assertEquals("Stand Meter Tidak Boleh Kosong!", dialogText());
        type(stand, R.id.bKini, "14");
        next(stand);
        assertEquals("Foto Meter Belum Diambil!", dialogText());
        shoot(stand);
        next(stand);
        // 14 is below this customer's previous stand of 15, as the later 15 - 15 = 0 shows.
        assertEquals("Angka meter tidak boleh lebih kecil dari stand lalu !", dialogText());
        type(stand, R.id.bKini, "15");
        next(stand);
        assertEquals("Koordinat Belum Didapat!", dialogText());
        assertFalse(stand.isFinishing());

        // With GPS on, btnKoor asks for updates, and the simulated position fills bKoord once the
        // looper is idled.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        stand.findViewById(R.id.btnKoor).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-0.5);
        fix.setLongitude(117.25);
        locations.simulateLocation(fix);
        idle();
        assertEquals("-0.5,117.25", text(stand, R.id.bKoord));
        SummaryActivity summary = summary(stand);
        assertEquals(": 15 - 15 = 0", text(summary, R.id.txtStand));
        assertEquals("50000", text(summary, R.id.txtTagihan).replaceAll("\\D", "")); // N1: 45000 + 5000
        assertEquals("-0.5,117.25", text(summary, R.id.txtKoordinat)); // the fix, not the stored "0,0"
        summary.findViewById(R.id.btnSimpan).performClick();
        Db_Helper db = db();
        Cursor c = db.getSingleCustomer("200203");
        c.moveToFirst();
        // The row keeps the coordinate obtained on this screen.
        assertEquals("-0.5,117.25", c.getString(c.getColumnIndex("KOORD_BACA")));
        db.close();
    }

    @Test
    public void scannedCustomerIsShownOnBacaMeter() {
        MainActivity main = bacaMeter(true);
        main.findViewById(R.id.btnBarcode).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        BarcodeActivity scanner = Robolectric.buildActivity(BarcodeActivity.class, open).setup().get();
        scan(scanner, "MA7001");
        // Hands the scanner's result code and intent back to MainActivity as the reply to the
        // intent it started.
        shadowOf(main).receiveResult(open, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        assertEquals("100101", text(main, R.id.etKode));
        // Baca Meter fills in the id and the customer's name from that result.
        assertEquals(": Hasan Basri", text(main, R.id.txtNama));
    }

    /** Signed in with customers and master data, the scanner opened from Baca Meter. */
    private static BarcodeActivity scanner(boolean master) {
        // master tells bacaMeter whether to set up master data; the summary's notes depend on it.
        MainActivity main = bacaMeter(master);
        main.findViewById(R.id.btnBarcode).performClick();
        BarcodeActivity scanner = Robolectric.buildActivity(BarcodeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Scan Barcode Meter", scanner.getActionBar().getTitle()); // shown in its action bar
        return scanner;
    }

    /**
     * Feeds the code straight into the ZBarScannerView that is the first child of the content
     * view, then idles so the handling runs before any assertion.
     */
    private static void scan(BarcodeActivity scanner, String code) {
        ((ZBarScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).scan(code);
        idle();
    }

    /**
     * A known code must finish the scanner; the stand screen is built from the intent the scanner
     * started and idled once more.
     */
    private static StandActivity scanned(BarcodeActivity scanner, String code) {
        scan(scanner, code);
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertTrue(scanner.isFinishing());
        StandActivity stand = Robolectric.buildActivity(StandActivity.class, next).setup().get();
        idle();
        return stand;
    }

    /** The photo button; the camera writes a large JPEG where it was told and answers RESULT_OK. */
    private static File shoot(StandActivity stand) throws Exception {
        stand.findViewById(R.id.btnFotoUlang1).performClick();
        // Peeks instead of taking the request, so the same intent can be handed back to
        // receiveResult.
        Intent cam = shadowOf(stand).peekNextStartedActivityForResult().intent;
        File f = AppTestSupport.shoot((Activity) stand);
        // No data intent comes back, so the app has to find the photo at the path it gave the
        // camera.
        shadowOf(stand).receiveResult(cam, Activity.RESULT_OK, null);
        idle();
        return f;
    }

    private static void next(StandActivity stand) {
        stand.findViewById(R.id.btnNext).performClick();
        idle();
    }

    /**
     * Presses next and checks that it went on: SummaryActivity was started and the stand screen is
     * finishing.
     */
    private static SummaryActivity summary(StandActivity stand) {
        next(stand);
        Intent i = shadowOf(stand).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(stand.isFinishing());
        return Robolectric.buildActivity(SummaryActivity.class, i).setup().get();
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
