/*
 * Exercises the download screen in MainActivity: fetching the reader's customer list, fetching
 * master data (notes, tariffs and remarks), failures when the server cannot be reached or sends an
 * incomplete record, and deleting the stored list. Each test opens the screen with openDownload
 * and presses its buttons. The work finishes in the background, so tests poll with waitFor on a
 * dialog text, a toast or table counts before they check the database through count and db().
 */
package com.renreto.bacameter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.database.Db_Helper;
import com.renreto.bacameter.fragment.DownloadFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestSupport {

    @Test
    public void downloadStoresTheReadersListOnce() {
        signIn();
        View v = openDownload().getView();
        v.findViewById(R.id.buttonDownload).performClick();
        // The closing dialog reports six stored rows.
        waitFor("the download", () -> "6 Data Tersimpan".equals(dialogText()));

        Db_Helper db = db();
        // Two rows in id order: the first for its columns, the second only for ST.
        Cursor c = db.querysql("SELECT ST, BLTH, LATLON, NO_METER, STAND1 FROM CUSTOMER WHERE IDLGN IN ('100101','200202') ORDER BY IDLGN");
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        assertEquals(DialogHelper.getmmyyyNow(), c.getString(1));
        assertEquals("-0.41021,116.98712", c.getString(2));
        assertEquals("MA7001", c.getString(3));
        assertEquals(120, c.getInt(4));
        c.moveToNext();
        assertEquals(2, c.getInt(0));
        db.close();
        String period = DialogHelper.getmmyyyNow();
        // tglCatat shows the period with a dash after the two-digit month, so MMyyyy reads as
        // MM-yyyy.
        assertEquals(period.substring(0, 2) + "-" + period.substring(2), text(v, R.id.tglCatat));
        // The counters show 5 unread, none read or transferred and a total of 5, although the
        // table holds six rows.
        assertEquals("5", text(v, R.id.txtBlm));
        assertEquals("0", text(v, R.id.txtBaca));
        assertEquals("0", text(v, R.id.txtTrans));
        assertEquals("5", text(v, R.id.txtTotal));
        ListView rbm = (ListView) v.findViewById(R.id.listDSML);
        assertEquals(2, rbm.getAdapter().getCount());
        // Copying into a TreeMap sorts the keys, so toString gives the same text whatever map the
        // adapter holds.
        assertEquals("{KEY_SR=2, KEY_Z=RBM02}", new TreeMap<>((Map<?, ?>) rbm.getAdapter().getItem(1)).toString());

        // A second download of the same list reports 0 stored, and the table stays at six rows.
        v.findViewById(R.id.buttonDownload).performClick();
        waitFor("the second download", () -> "0 Data Tersimpan".equals(dialogText()));
        assertEquals(6, count("CUSTOMER"));
    }

    @Test
    public void masterDataReplacesNotesTariffsAndRemarks() {
        signIn();
        Db_Helper db = db();
        // A note stored before the download must be gone afterwards, so master data replaces the
        // table rather than adding to it.
        db.insertCatatan("99", "Lama", "Lama");
        db.close();
        View v = openDownload().getView();
        v.findViewById(R.id.buttonMaster).performClick();
        // Polls the counts because the three tables fill in the background: 2 tariffs, 4 remarks,
        // 3 notes.
        waitFor("the master data", () -> count("TARIF") == 2 && count("KETERANGAN") == 4 && count("CATATAN") == 3);

        db = db();
        assertEquals("[00-Normal, 01-Meter buram, 02-Rumah kosong]", db.getListCatatan().toString());
        // Columns 0 and 1 of tariff N1's components are 4500 and 6000.
        Cursor c = db.getKomponenTarif("N1");
        c.moveToFirst();
        assertEquals(4500, c.getInt(0));
        assertEquals(6000, c.getInt(1));
        // getListKet filters remarks by group, and group 2 holds two of them.
        assertEquals("[M1 - Meter tidak terbaca, M2 - Rumah terkunci]", db.getListKet("2").toString());
        db.close();
        assertEquals("OK", text(v, R.id.txtdata));
        assertEquals("Catatan & Tarif sudah didownload", dialogText());
    }

    @Test
    public void masterDataFromAServerThatIsDownIsReportedAsFailed() throws Exception {
        signIn();
        // Binding port 0 gets a free port and closing the socket right away leaves nothing
        // listening there, so the app points at a closed port.
        try (ServerSocket s = new ServerSocket(0)) {
            setting("pref_key_port_ip_internet", String.valueOf(s.getLocalPort()));
        }
        View v = openDownload().getView();
        v.findViewById(R.id.buttonMaster).performClick();
        waitFor("the failure", () -> "Gagal Download Setup.".equals(dialogText()));
        // Exactly one dialog is still showing, the failure message, so the progress dialog has
        // been closed.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        assertEquals("Belum diDownload", text(v, R.id.txtdata));
    }

    @Test
    public void aRecordLackingAFieldStoresNothingAndLeavesTheDatabaseFree() throws Exception {
        signIn();
        // A loopback server on a free port answers every path with one record that has only an id
        // and a name.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", x -> {
            byte[] b = "[{\"idlgn\":\"100101\",\"nama\":\"Hasan Basri\"}]".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        bad.start();
        setting("pref_key_port_ip_internet", String.valueOf(bad.getAddress().getPort()));
        View v = openDownload().getView();
        v.findViewById(R.id.buttonDownload).performClick();
        // String.valueOf turns a missing dialog into "null", so the poll never calls contains on
        // null.
        waitFor("the error", () -> String.valueOf(dialogText()).contains("JSONException"));
        bad.stop(0);
        // Nothing from the failed run is kept, and a later write to another table still succeeds.
        assertEquals(0, count("CUSTOMER"));
        Db_Helper db = db();
        db.insertCatatan("00", "Normal", "");
        db.close();
        assertEquals(1, count("CATATAN"));
    }

    @Test
    public void deleteAsksFirstAndWarnsAboutUnsentReadings() {
        signIn();
        Db_Helper db = db();
        customer(db, "100101");
        // Read and then marked transferred, so this reading alone does not trigger the warning.
        db.updateHasilBaca("100101", "2026-01-05 08:00:00", "130", "00", "-0.4,116.9", PM);
        db.updateStTransfer("100101");
        db.insertManual("100102", "Jl. Pahlawan No. 14", "2026-01-05", "00", "90", "-", USER, "f.jpg");
        db.updateManTransfer("100102");
        db.close();
        View v = openDownload().getView();
        View hapus = v.findViewById(R.id.btnhps);
        hapus.performClick();
        // With nothing unsent, delete first asks through a plain AlertDialog.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Yakin Hapus DSML?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting empties both the customer and the manual tables and resets the date label and
        // the total.
        assertEquals(0, count("CUSTOMER"));
        assertEquals(0, count("MANUAL"));
        assertEquals("DSML Belum Download", text(v, R.id.tglCatat));
        assertEquals("0", text(v, R.id.txtTotal));
        // A second delete with nothing stored only shows a toast.
        hapus.performClick();
        assertEquals("DSML tidak ada di Android", ShadowToast.getTextOfLatestToast());

        // A reading that is read but not transferred turns the question into a MaterialDialog
        // warning.
        db = db();
        customer(db, "100101");
        db.updateHasilBaca("100101", "2026-01-05 08:00:00", "130", "00", "-0.4,116.9", PM);
        db.close();
        hapus.performClick();
        MaterialDialog warn = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText().startsWith("Ada catatan sudah dibaca tapi belum terkirim"));
        // Negative keeps the data; positive below deletes it and empties the RBM list.
        warn.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertEquals(1, count("CUSTOMER"));
        hapus.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(0, count("CUSTOMER"));
        assertEquals(0, ((ListView) v.findViewById(R.id.listDSML)).getCount());

        // An untransferred manual reading alone also brings the warning, pressed on a freshly
        // opened screen.
        db = db();
        db.insertManual("100102", "Jl. Pahlawan No. 14", "2026-01-05", "00", "90", "-", USER, "f.jpg");
        db.close();
        openDownload().getView().findViewById(R.id.btnhps).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(0, count("MANUAL"));
    }

    @Test
    public void serverDownShowsTheErrorAndStoresNothing() throws Exception {
        signIn();
        try (ServerSocket s = new ServerSocket(0)) {
            setting("pref_key_port_ip_internet", String.valueOf(s.getLocalPort()));
        }
        View v = openDownload().getView();
        v.findViewById(R.id.buttonDownload).performClick();
        waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress == null || !progress.isShowing());
        assertEquals(0, count("CUSTOMER"));
        assertEquals("DSML Belum Download", text(v, R.id.tglCatat));
    }

    private static DownloadFragment openDownload() {
        // Starts MainActivity afresh and picks menu item 1, which shows the download fragment.
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(1);
        idle();
        return (DownloadFragment) shown(main);
    }

    /**
     * Stores one customer in the current period from getmmyyyNow, with meter number MA followed by
     * the id.
     */
    private static void customer(Db_Helper db, String idlgn) {
        db.InsertCustomer(idlgn, "Nama " + idlgn, "Alamat", "R1", "MA" + idlgn, "A1", "RBM01",
                DialogHelper.getmmyyyNow(), "2026-01-05", "-0.41,116.98", "120", "108", "97", PM,
                "2000", "0", "0", "00", 1, "1");
    }

    /**
     * Opens and closes its own helper on each call, so waitFor conditions can call it again and
     * again.
     */
    private static int count(String table) {
        Db_Helper db = db();
        Cursor c = db.querysql("SELECT COUNT(*) FROM " + table);
        c.moveToFirst();
        int n = c.getInt(0);
        db.close();
        return n;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
