/*
 * Walks a customer through the meter-reading screens in both orders chosen by pref_key_urut_baca
 * and checks what the save writes to the database, along with the search, validation and location
 * handling around it. Photos come from shoot(), and the camera's result is delivered by calling
 * the current fragment's onActivityResult with its request code (4 and 6 in order 1, 8 and 9 in
 * order 2), after which waitFor polls until the next fragment shows. click() and type() run the
 * main looper after each action, so posted work and text watchers finish before the next check.
 * assertSaved reads the stored row back through Db_Helper.getSingleCustomer.
 */
package com.renreto.bacameter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.renreto.bacameter.activity.List_Customer;
import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.common.CameraHelper;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.common.RekeningHelper;
import com.renreto.bacameter.database.Db_Helper;
import com.renreto.bacameter.fragment.DownloadFragment;
import com.renreto.bacameter.fragment.baca.BacaMeterFragment;
import com.renreto.bacameter.fragment.baca.InputMeterFragment;
import com.renreto.bacameter.fragment.baca.KoordinatRmhFragment;
import com.renreto.bacameter.fragment.baca.Menu_Meter_N;
import com.renreto.bacameter.fragment.baca.Menu_Rumah_N;
import com.renreto.bacameter.fragment.baca.ResultMeterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadMeterTest extends AppTestSupport {

    /** Order 1: meter photo (compressed), stand and a live fix, house photo, summary, save. */
    @Test
    public void orderOneReadsMeterThenHouseAndSaves() throws Exception {
        // Master data present and 200203 typed, so btnNext1 asks for the meter photo first.
        MainActivity main = baca(true, "200203");
        Fragment baca = shown(main);
        click(main, R.id.btnNext1);
        File meter = shoot(main);
        // The camera never runs, so the result for request code 4 is passed by hand; the fragment
        // then works on the file shoot() returned, as assertSize confirms.
        baca.onActivityResult(4, Activity.RESULT_OK, null);
        // The switch to the meter screen is not done when onActivityResult returns, hence the
        // wait.
        waitFor("the meter screen", () -> shown(main) instanceof InputMeterFragment);
        assertSize(meter);
        InputMeterFragment input = (InputMeterFragment) shown(main);
        // This live location supplies the coordinate later shown on the summary.
        shadowOf(locations()).simulateLocation(fix());
        idle();
        type(main, R.id.edtStandMtr, "25");
        click(main, R.id.btnNextMeter);
        shoot(main);
        // Request code 6 is the house photo, taken from the meter screen.
        input.onActivityResult(6, Activity.RESULT_OK, null);
        waitFor("the summary", () -> shown(main) instanceof ResultMeterFragment);
        main.onBackPressed(); // back from the summary stays on the house screen
        shown(main);
        assertTrue(shown(main) instanceof KoordinatRmhFragment);
        click(main, R.id.bntNextRumah);
        assertTrue(shown(main) instanceof ResultMeterFragment);
        // The previous stand for 200203 is 15, so 25 gives 10 m3 used.
        assertEquals(": 25 - 15 = 10", text(main, R.id.txtStand));
        assertEquals("50000", digits(main, R.id.txtTagihan)); // N1: 10 x 4500 + 5000
        assertEquals("-0.5,117.25", text(main, R.id.txtKoordinat));
        Spinner notes = main.findViewById(R.id.spinCatatan);
        // Entry 1 is the first real note; its leading 01 is what lands in KD_BACA below.
        assertEquals("01-Meter buram", notes.getAdapter().getItem(1));
        notes.setSelection(1);
        click(main, R.id.btnSimpan);
        assertSaved("200203", "25", "01", "-0.5,117.25");

        // After the save the flow returns to the search screen, and retyping the number shows the
        // stored reading as not sent with the same bill.
        assertTrue(shown(main) instanceof BacaMeterFragment);
        type(main, R.id.etKode, "200203");
        assertEquals(" Belum Terkirim", text(main, R.id.txtKetTrans1));
        assertEquals("50000", digits(main, R.id.txtTagihan));
    }

    /** Order 2: house photo and coordinate first, then the meter photo and stand. */
    @Test
    public void orderTwoReadsHouseThenMeterAndSaves() throws Exception {
        setting("pref_key_urut_baca", "2");
        MainActivity main = baca(true, "100101");
        Fragment baca = shown(main);
        click(main, R.id.btnNext1);
        shadowOf(main).getNextStartedActivityForResult(); // the house photo cancelled: nothing goes on
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // Request code 8 with RESULT_CANCELED must open no dialog and change no screen, which the
        // unchanged latest dialog shows.
        baca.onActivityResult(8, Activity.RESULT_CANCELED, null);
        idle();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(shown(main) instanceof BacaMeterFragment);
        click(main, R.id.btnNext1);
        shoot(main);
        baca.onActivityResult(8, Activity.RESULT_OK, null);
        waitFor("the house screen", () -> shown(main) instanceof Menu_Rumah_N);
        Fragment rumah = shown(main);
        // The house screen arrives with a coordinate already filled in, so bntNextRumah goes on
        // without waiting for a location.
        assertEquals("-0.41021,116.98712", text(main, R.id.edtKoordinat));
        click(main, R.id.bntNextRumah);
        File meter = shoot(main);
        // In order 2 the meter photo is requested from the house screen, under request code 9.
        rumah.onActivityResult(9, Activity.RESULT_OK, null);
        waitFor("the meter screen", () -> shown(main) instanceof Menu_Meter_N);
        assertSize(meter);
        type(main, R.id.edtStandMtr, "134");
        click(main, R.id.btnNextMeter);
        // Order 2 ends at the meter screen, so btnNextMeter leads straight to the summary.
        assertTrue(shown(main) instanceof ResultMeterFragment);
        // 100101's previous stand is 120, so 134 gives 14 m3.
        assertEquals(": 134 - 120 = 14", text(main, R.id.txtStand));
        assertEquals("44000", digits(main, R.id.txtTagihan)); // R1: 10 x 2500 + 5000 + 4 x 3500
        click(main, R.id.btnSimpan);
        // With no note chosen the saved KD_BACA is 00.
        assertSaved("100101", "134", "00", "-0.41021,116.98712");
    }

    @Test
    public void searchFindsTheCustomer() throws Exception {
        MainActivity main = baca(false, "");
        click(main, R.id.btnNext1);
        // The checks come in order: empty number, then a five-digit number refused, then missing
        // master data, which sends the user to the download screen.
        assertEquals("No Pelanggan Masih Kosong!", dialogText());
        type(main, R.id.etKode, "10010");
        click(main, R.id.btnNext1);
        assertEquals("No Pelanggan Tidak Valid", dialogText());
        type(main, R.id.etKode, "100101");
        click(main, R.id.btnNext1);
        assertEquals("Master Data belum diDownload", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof DownloadFragment);

        // Menu item 0 brings the search screen back.
        shadowOf(main).clickMenuItem(0);
        assertTrue(shown(main) instanceof BacaMeterFragment);
        type(main, R.id.etKode, "100");
        AutoCompleteTextView kode = main.findViewById(R.id.etKode);
        // Suggestions are filled in after typing, not at once, so the test waits for the adapter.
        waitFor("the suggestions", () -> kode.getAdapter() != null);
        ListAdapter unread = kode.getAdapter();
        assertEquals(1, unread.getCount()); // 100102 is read already
        android.view.View item = unread.getView(0, null, (android.view.ViewGroup) kode.getParent());
        assertEquals("100101", ((TextView) item.findViewById(R.id.item)).getText().toString());
        // Picking the suggestion calls the listener directly; it accepts a null parent.
        kode.getOnItemClickListener().onItemClick(null, item, 0, 0);
        idle();
        assertEquals(": Hasan Basri", text(main, R.id.txtNama));
        assertEquals(": Jl. Pahlawan No. 12", text(main, R.id.txtAlamat));
        assertEquals(": R1", text(main, R.id.txtIdgol));
        assertEquals(": MA7001", text(main, R.id.txtNoMeter));
        assertEquals(": RBM01", text(main, R.id.txtBlokRbm));
        assertEquals(": Aktif", text(main, R.id.txtSt));
        assertEquals(" Belum dibaca", text(main, R.id.txtKetTrans1));
        assertEquals(": - m3", text(main, R.id.txtPakai)); // not read yet: no usage

        click(main, R.id.btnListCust);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        List_Customer list = Robolectric.buildActivity(List_Customer.class, pick).setup().get();
        // Position 1 in the customer list is 100102.
        shadowOf(list.getListView()).performItemClick(1);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        idle();
        assertEquals(": Siti Aminah", text(main, R.id.txtNama));
        // 100102 was read at 90 against a previous 85, so usage is 5 m3 and the reading is not yet
        // sent.
        assertEquals(": Kini : 90, Lalu : 85", text(main, R.id.txtKiniLalu));
        assertEquals(": 5 m3", text(main, R.id.txtPakai));
        assertEquals(" Belum Terkirim", text(main, R.id.txtKetTrans1));

        Db_Helper db = db();
        // 200203 becomes read and 100102 sent, so btnNext1's visibility can be checked in both
        // states.
        db.updateHasilBaca("200203", "2026-01-12 09:00:00", "20", "00", "0,0", PM);
        db.updateStTransfer("100102");
        // A seven-digit number with null stands.
        db.InsertCustomer("1002031", "Rina Wati", "Jl. Juanda No. 13", "R1", "MA7104", "B2", "RBM02", DialogHelper.getmmyyyNow(), "2026-01-12", "0,0", null, null, null, PM, "2000", "0", "0", "00", 1, "1");
        db.close();
        type(main, R.id.etKode, "100102");
        assertEquals(View.GONE, main.findViewById(R.id.btnNext1).getVisibility()); // sent
        type(main, R.id.etKode, "200203");
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnNext1).getVisibility()); // read, not sent
        type(main, R.id.etKode, "");
        for (char key : "1002031".toCharArray()) { // longer than six; no previous reading
            // One character at a time with idle() after each, so the text watcher sees every
            // length in turn as it would from a user.
            kode.append(String.valueOf(key));
            idle();
        }
        assertEquals("1002031", text(main, R.id.etKode));
        assertEquals(": Rina Wati", text(main, R.id.txtNama));
    }

    /** The meter screen's checks, with the house photo optional and the last known fix. */
    @Test
    public void meterScreenChecksStandPhotoAndCoordinate() throws Exception {
        // House photo optional and coordinate mode 2, where btnKoor takes the last known location
        // instead of waiting for a live one.
        setting("pref_key_foto_rumah", true);
        setting("pref_key_koordinat", "2");
        MainActivity main = baca(true, "200203");
        Fragment baca = shown(main);
        click(main, R.id.btnNext1);
        File meter = shoot(main);
        baca.onActivityResult(4, Activity.RESULT_OK, null);
        waitFor("the meter screen", () -> shown(main) instanceof InputMeterFragment);
        // In mode 2 with no coordinate yet, entering the meter screen warns at once.
        assertEquals("Koordinat Belum Dipancing,  Tidak bisa menggunakan Mode FAST", dialogText());
        // Each click stops at the first failing check, in this order: empty stand, missing photo,
        // stand below the previous 15, missing coordinate.
        click(main, R.id.btnNextMeter);
        assertEquals("Stand Meter Tidak Boleh Kosong!", dialogText());
        type(main, R.id.edtStandMtr, "14");
        // Deleting the photo triggers the missing-photo check; any readable JPEG, here 64x48,
        // satisfies it again.
        assertTrue(meter.delete());
        click(main, R.id.btnNextMeter);
        assertEquals("Foto Meter Belum Diambil!", dialogText());
        writeJpeg(meter, 64, 48);
        click(main, R.id.btnNextMeter);
        assertEquals("Angka meter tidak boleh lebih kecil dari stand lalu !", dialogText());
        type(main, R.id.edtStandMtr, "15");
        click(main, R.id.btnNextMeter);
        assertEquals("Koordinat Belum Didapat!", dialogText());

        Db_Helper db = db();
        db.emptyCatatan(); // no note to choose on the summary
        db.close();
        // Only a last known location is set, with no live update; btnKoor copies it into the
        // coordinate field.
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix());
        click(main, R.id.btnKoor);
        assertEquals("-0.5,117.25", text(main, R.id.edtKoordinat));
        click(main, R.id.btnNextMeter);
        assertTrue(shown(main) instanceof ResultMeterFragment);
        assertEquals("-0.5,117.25", text(main, R.id.txtKoordinat));
        // 15 - 15 = 0 is accepted; only a stand below the previous one is refused.
        assertEquals(": 15 - 15 = 0", text(main, R.id.txtStand));
        click(main, R.id.btnSimpan); // the save fails: its error stays on the summary, nothing is saved
        assertTrue(shown(main) instanceof ResultMeterFragment);
        db = db();
        // IS_READ still 0 shows the failed save left the row unchanged.
        Cursor c = db.getSingleCustomer("200203");
        c.moveToFirst();
        assertEquals(0, c.getInt(c.getColumnIndex("IS_READ")));
        db.close();
    }

    /** Leaving the meter screen before a live fix arrives stops asking for one. */
    @Test
    public void leavingMeterScreenStopsLocationUpdates() throws Exception {
        MainActivity main = baca(true, "200203");
        Fragment baca = shown(main);
        click(main, R.id.btnNext1);
        shoot(main);
        baca.onActivityResult(4, Activity.RESULT_OK, null);
        waitFor("the meter screen", () -> shown(main) instanceof InputMeterFragment);
        Fragment input = shown(main);
        // The meter screen registers itself as the location listener while it waits.
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().contains(input));
        click(main, R.id.btnPrevMeter);
        assertTrue(shown(main) instanceof BacaMeterFragment);
        // Going back with btnPrevMeter removes it from the listeners.
        assertFalse(shadowOf(locations()).getLocationUpdateListeners().contains(input));
    }

    /** The first 10 m3 at the first rate, the rest at the second; compression leaves no file open. */
    @Test
    public void billTiersAndPhotoCompression() throws Exception {
        // 14 m3: 10 x 2500 + 4 x 3500 + 5000 = 44000.
        assertEquals(44000, RekeningHelper.getRpRekening("100101", 14, 2500, 3500, 5000, 5000, 0, 0).getTotal());
        // 5 m3 costs as much as 10: 10 x 2500 + 5000 = 30000, so the first block is charged in
        // full even when less is used.
        assertEquals(30000, RekeningHelper.getRpRekening("100101", 5, 2500, 3500, 5000, 5000, 0, 0).getTotal());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "meter.jpg");
        writeJpeg(photo, 1600, 1200);
        // 1600x1200 is brought down to 640x480, and this call returns "1" in msg[0].
        String[] msg = new CameraHelper(RuntimeEnvironment.getApplication()).compressBitmapToFile(photo.getPath(), 640, 480);
        assertEquals("1", msg[0]);
        assertSize(photo);
        int open = 0;
        // Every descriptor of this process is resolved through the Linux /proc/self/fd directory
        // and compared with the photo's real path; a count of 0 means compression closed its
        // streams.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                open += Files.readSymbolicLink(fd.toPath()).equals(photo.toPath().toRealPath()) ? 1 : 0;
            } catch (java.io.IOException gone) {
                // closed while listed
            }
        }
        assertEquals(0, open);
    }

    /** Signed in, customers (and master data) on the device, Baca Meter open, idlgn typed. */
    private static MainActivity baca(boolean master, String idlgn) {
        // bacaMeter() opens the Baca Meter screen with or without master data, as master says.
        MainActivity main = bacaMeter(master);
        type(main, R.id.etKode, idlgn);
        return main;
    }

    private static void assertSaved(String idlgn, String stand, String note, String koord) {
        Db_Helper db = db();
        Cursor c = db.getSingleCustomer(idlgn);
        c.moveToFirst();
        // Besides the reading fields, PM_BACA must hold the reader's PM, and TGL_BACA only needs
        // today's date prefix, so the time of day does not matter.
        assertEquals(1, c.getInt(c.getColumnIndex("IS_READ")));
        assertEquals(stand, c.getString(c.getColumnIndex("STAND_BACA")));
        assertEquals(note, c.getString(c.getColumnIndex("KD_BACA")));
        assertEquals(koord, c.getString(c.getColumnIndex("KOORD_BACA")));
        assertEquals(PM, c.getString(c.getColumnIndex("PM_BACA")));
        assertTrue(c.getString(c.getColumnIndex("TGL_BACA")).startsWith(DialogHelper.getyyyymmdd()));
        db.close();
    }

    /** Compressed to the settings' default size. */
    private static void assertSize(File photo) {
        Bitmap small = BitmapFactory.decodeFile(photo.getPath());
        // One string carries both sides, so a failure message shows the whole size.
        assertEquals("640x480", small.getWidth() + "x" + small.getHeight());
    }

    private static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix() {
        // These values appear as "-0.5,117.25" in the coordinate fields.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(-0.5);
        l.setLongitude(117.25);
        return l;
    }

    private static void click(Activity a, int id) {
        // idle() lets the click's posted work and fragment changes finish before the caller checks
        // the screen.
        a.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
        // idle() lets text watchers and the lookups they post finish before the caller reads the
        // screen.
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String digits(Activity a, int id) {
        // Strips every non-digit, so separators or a prefix in the bill text do not affect the
        // comparison.
        return text(a, id).replaceAll("\\D", "");
    }
}
