/*
 * Robolectric tests that drive UploadFragment through its Upload button against the inherited test
 * server, which takes HTTP posts and FTP uploads. Each test seeds customer or manual rows through
 * Db_Helper and JPEG files on external storage, then sets preferences and presses Upload. It waits
 * for the resulting MaterialDialog and checks four things: the dialog text, the rows the server
 * stored, the files in the server's data directory, and the transfer flags in the database. The
 * server serves the whole class, so tests count stored rows first and read only the later ones.
 */
package com.renreto.bacameter;

import android.app.Dialog;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.database.Db_Helper;
import com.renreto.bacameter.fragment.UploadFragment;
import com.renreto.bacameter.network.FTPHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends AppTestSupport {

    /**
     * Computed once when the class loads. It must equal the month-year the app uses at upload
     * time, because photo file names and FTP folders embed it.
     */
    private static final String BLTH = DialogHelper.getmmyyyNow();

    @Test
    public void readRowsAndTheirPhotosGoByFtpAndAreMarkedSent() throws Exception {
        signIn();
        read("100101", "RBM01", true);
        read("200201", "RBM02", false);
        setting("pref_key_use_ftp", true);
        // Rows stored by earlier tests in this class are counted here so that sent() can skip
        // them.
        int stored = server.stored("upload_hasil_baca.php").size();
        MainActivity main = startMain();
        UploadFragment upload = openUpload(main);
        assertEquals("2", text(upload, R.id.txtBelum));

        // Both rows go, and the photo count is 1: only 100101 has photos, even though both its -M
        // and -R files arrive below.
        assertEquals("2 Data Uploaded. \n1 Foto Meter Uploaded. \n", upload(upload));
        List<Map<String, String>> rows = sent("upload_hasil_baca.php", stored);
        assertEquals(2, rows.size());
        assertEquals("100101", rows.get(0).get("idlgn"));
        // The stand 135 comes from updateHasilBaca in read. The coordinate "-0.4,116.9" arrives
        // split at the comma into posx -0.4 and posy 116.9.
        assertEquals("135", rows.get(0).get("stand"));
        assertEquals("-0.4", rows.get(0).get("posx"));
        assertEquals("116.9", rows.get(0).get("posy"));
        assertEquals("RBM01", rows.get(0).get("crbm"));
        File ftp = new File(server.dataDir(), "ftp/pelayanan/" + BLTH);
        // The meter photo lands under the month folder in subfolder 01, and the house photo lands
        // under rumah/01.
        assertTrue(new File(ftp, "01/100101-BM-" + BLTH + "-M.jpg").isFile());
        assertTrue(new File(ftp, "rumah/01/100101-BM-" + BLTH + "-R.jpg").isFile());
        Db_Helper db = db();
        assertEquals(2, db.getJmlCust("WHERE IS_TRANSFER=1 AND TGL_TRANSFER IS NOT NULL"));
        // After the upload each sent customer has three rows in getLogIdlgn.
        assertEquals(3, db.getLogIdlgn("100101").getCount());
        assertEquals(3, db.getLogIdlgn("200201").getCount());
        db.close();

        // Opening the fragment again re-reads the counts: both rows are now sent and none are
        // left.
        upload = openUpload(main);
        assertEquals("2", text(upload, R.id.txtSudah));
        assertEquals("0", text(upload, R.id.txtBelum));
    }

    @Test
    public void rbmCriterionSendsOneRbmByWebAndReuploadSendsItAgain() throws Exception {
        signIn();
        read("100101", "RBM01", true);
        read("200201", "RBM02", false);
        setting("pref_key_use_ftp", false);
        int stored = server.stored("upload_hasil_baca.php").size();
        UploadFragment upload = openUpload(startMain());
        ((Spinner) upload.getView().findViewById(R.id.spinKrit)).setSelection(1);
        idle();
        Spinner rbm = upload.getView().findViewById(R.id.spinRbm1);
        assertEquals("RBM01", rbm.getSelectedItem());
        assertEquals("1", text(upload, R.id.txtBelum));

        assertEquals("1 Data Uploaded. \n1 Foto Meter Uploaded. \n", upload(upload));
        // With FTP off, both photos of 100101 go over the web and land in upload_foto.
        assertTrue(new File(server.dataDir(), "upload_foto/100101-BM-" + BLTH + "-M.jpg").isFile());
        assertTrue(new File(server.dataDir(), "upload_foto/100101-BM-" + BLTH + "-R.jpg").isFile());

        ((CheckBox) upload.getView().findViewById(R.id.checkUpUlang)).setChecked(true);
        assertEquals("1 Data Uploaded. \n1 Foto Meter Uploaded. \n", upload(upload));
        List<Map<String, String>> rows = sent("upload_hasil_baca.php", stored);
        assertEquals(2, rows.size());
        assertEquals("100101", rows.get(1).get("idlgn"));
        Db_Helper db = db();
        assertEquals(1, db.getJmlCust("WHERE IS_TRANSFER=0 AND IDLGN='200201'"));
        db.close();
    }

    @Test
    public void refusedRowOrServerDownLeavesTheRowUnsent() throws Exception {
        signIn();
        read("100102", "RBM01", false);
        read("999999", "RBM01", false);
        read("200202", "RBM02", false);
        Db_Helper db = db();
        // The reading for 200202 has an empty coordinate; 100102 and 999999 keep the coordinate
        // set by read.
        db.updateHasilBaca("200202", DialogHelper.getNowDateTime(), "215", "00", "", PM);
        db.close();
        int stored = server.stored("upload_hasil_baca.php").size();
        UploadFragment upload = openUpload(startMain());

        // Only 100102 counts as uploaded: the server refuses 999999, and 200202 is held back
        // because it has no coordinate.
        assertEquals("1 Data Uploaded. \n0 Foto Meter Uploaded. \n", upload(upload));
        db = db();
        assertEquals(1, db.getJmlCust("WHERE IS_TRANSFER=0 AND IDLGN='999999'"));
        // The refused row leaves no log entry.
        assertEquals(0, db.getLogIdlgn("999999").getCount());
        // the reading without a coordinate is logged and stays unsent
        assertEquals(1, db.getJmlCust("WHERE IS_TRANSFER=0 AND IDLGN='200202'"));
        assertEquals(1, db.getLogIdlgn("200202").getCount());
        db.close();

        // Binding to port 0 and closing the socket straight away gives a port that nothing listens
        // on, so the upload's connection fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        setting("pref_key_port_ip_internet", String.valueOf(closed.getLocalPort()));
        read("100103", "RBM01", false);
        // When the server cannot be reached, the upload ends with an empty message.
        assertEquals("", upload(upload));
        db = db();
        // The three unsent rows are 999999, 200202 and 100103.
        assertEquals(3, db.getJmlCust("WHERE IS_TRANSFER=0"));
        db.close();
        // Across this whole test only 100102 reached the server.
        assertEquals(1, sent("upload_hasil_baca.php", stored).size());
    }

    @Test
    public void manualRowsGoWithTheirPhotoAndAreMarkedSentEvenUnderTheRbmCriterionWithNoRbm() throws Exception {
        signIn();
        Db_Helper db = db();
        db.insertManual("100103", "Jl. Pahlawan No. 20", DialogHelper.getNowDateTime(), "M1", "345",
                "-0.4,116.9", PM, "100103-man.jpg");
        db.close();
        // The photo is written under BacaMeter/Manual with the same name that was given to
        // insertManual.
        writeJpeg(new File(Environment.getExternalStorageDirectory(), "BacaMeter/Manual/100103-man.jpg"), 40, 30);
        int stored = server.stored("upload_man_baca.php").size();
        UploadFragment upload = openUpload(startMain());
        assertEquals("1", text(upload, R.id.txtBelumM));
        ((Spinner) upload.getView().findViewById(R.id.spinKrit)).setSelection(1);
        idle();

        assertEquals("Catatan Manual & Foto berhasil di kirim", upload(upload));
        Map<String, String> row = sent("upload_man_baca.php", stored).get(0);
        assertEquals("100103", row.get("idlgn"));
        assertEquals("M1", row.get("kode"));
        assertEquals("345", row.get("stand"));
        assertEquals("-0.4,116.9", row.get("koord"));
        assertEquals(PM, row.get("cater"));
        // The manual photo is stored under the month folder's laporan directory.
        assertTrue(new File(server.dataDir(), "ftp/pelayanan/" + BLTH + "/laporan/100103-man.jpg").isFile());
        db = db();
        assertEquals(1, db.getJmlMan("WHERE IS_TRANS=1"));
        db.close();
        assertEquals("1", text(upload, R.id.txtSudahM));
        assertEquals("0", text(upload, R.id.txtBelumM));
    }

    @Test
    public void photoThatDoesNotArriveLeavesTheRowUnsent() throws Exception {
        signIn();
        read("300301", "RBM03", true);
        setting("pref_key_use_ftp", true);
        // File.delete only removes an empty directory, so this asserts that the RBM03 folder
        // existed and was empty. Without it the photo upload has no target folder.
        assertTrue(new File(server.dataDir(), "ftp/pelayanan/" + BLTH + "/03").delete());
        UploadFragment upload = openUpload(startMain());
        assertEquals("1 Data Uploaded. \n0 Foto Meter Uploaded. \n", upload(upload));
        assertFalse(new File(server.dataDir(), "ftp/300301-BM-" + BLTH + "-M.jpg").exists());
        // isLoginValid puts "0" or "1" in its first element. A wrong password gives "0" and the
        // right one gives "1", which shows the FTP login still works and the failure comes from
        // the missing folder.
        assertEquals("0", FTPHelper.isLoginValid(server.ftpUser(), "salah", "127.0.0.1", server.ftpPort())[0]);
        assertEquals("1", FTPHelper.isLoginValid(server.ftpUser(), server.ftpPassword(), "127.0.0.1", server.ftpPort())[0]);

        // by web, to a server that takes the reading and answers the photo with an error
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", x -> {
            boolean data = x.getRequestURI().getPath().endsWith("upload_hasil_baca.php");
            // The reading endpoint answers with one JSON object whose st is 1. Any other path,
            // such as a photo upload, gets a 500 with "error".
            byte[] body = (data ? "[{\"st\":1,\"ket\":\"ok\"}]" : "error").getBytes();
            while (x.getRequestBody().read(new byte[8192]) > 0) {
                // the request is read to its end before the answer
            }
            x.sendResponseHeaders(data ? 200 : 500, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        web.start();
        try {
            setting("pref_key_use_ftp", false);
            setting("pref_key_port_ip_internet", String.valueOf(web.getAddress().getPort()));
            // The server accepts the reading, but the photo fails, and that keeps the row unsent.
            assertEquals("1 Data Uploaded. \n0 Foto Meter Uploaded. \n", upload(upload));
        } finally {
            // The server is stopped in finally, so its port is released even when an assertion
            // fails.
            web.stop(0);
        }
        Db_Helper db = db();
        assertEquals(1, db.getJmlCust("WHERE IS_TRANSFER=0 AND IDLGN='300301'"));
        db.close();
    }

    @Test
    public void manualRowWhoseUploadFailsSaysSoAndStaysUnsent() throws Exception {
        signIn();
        Db_Helper db = db();
        db.insertManual("100102", "Jl. Pahlawan No. 14", DialogHelper.getNowDateTime(), "M1", "90",
                "-0.4,116.9", PM, "100102-man.jpg");
        db.close();
        writeJpeg(new File(Environment.getExternalStorageDirectory(), "BacaMeter/Manual/100102-man.jpg"), 40, 30);
        UploadFragment upload = openUpload(startMain());
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        setting("pref_key_port_ip_internet", String.valueOf(closed.getLocalPort()));
        // While the HTTP port is closed, the manual upload reports failure and the manual row
        // stays unsent.
        assertTrue(upload(upload).startsWith("Catatan Manual Gagal dikirim, "));
        assertEquals("1", text(upload, R.id.txtBelumM));
        setting("pref_key_port_ip_internet", String.valueOf(server.httpPort()));
        // An FTP port that is not a number makes the upload's message start with the
        // NumberFormatException's text, and the row stays unsent.
        setting("pref_key_port_ip_internet_ftp", "21x");
        assertTrue(upload(upload).startsWith("java.lang.NumberFormatException"));
        assertEquals("1", text(upload, R.id.txtBelumM));

        setting("pref_key_port_ip_internet_ftp", String.valueOf(server.ftpPort()));
        File laporan = new File(server.dataDir(), "ftp/pelayanan/" + BLTH + "/laporan");
        File away = new File(server.dataDir(), "laporan-away");
        // Moving the laporan folder aside makes the FTP target missing. The message then names the
        // folder, with its double slash.
        assertTrue(laporan.renameTo(away));
        try {
            assertEquals("Catatan Manual & Folder pelayanan/" + BLTH + "//laporan/ Tidak bisa di akses.", upload(upload));
        } finally {
            // The folder is put back in finally, because the server's data directory is shared by
            // the tests that follow.
            assertTrue(away.renameTo(laporan));
        }
        assertFalse(new File(server.dataDir(), "ftp/100102-man.jpg").exists());
    }

    /** A read customer with its reading and, when asked, its meter and house photos. */
    private static void read(String idlgn, String rbm, boolean photos) throws Exception {
        Db_Helper db = db();
        // Inserts a customer for the current month in the given RBM. updateHasilBaca then records
        // the reading: stand 135, code "00" and coordinate "-0.4,116.9".
        db.InsertCustomer(idlgn, "Nama " + idlgn, "Alamat", "R1", "MA" + idlgn, "A1", rbm, BLTH, "2026-01-05",
                "-0.41,116.98", "100", "90", "80", PM, "2000", "0", "0", "00", 1, "1");
        db.updateHasilBaca(idlgn, DialogHelper.getNowDateTime(), "135", "00", "-0.4,116.9", PM);
        db.close();
        if (photos) {
            File dir = new File(Environment.getExternalStorageDirectory(), "BacaMeter");
            // Photos follow the name pattern idlgn-BM-month-year, ending -M for the meter and -R
            // for the house, as 40 by 30 JPEGs.
            writeJpeg(new File(dir, idlgn + "-BM-" + BLTH + "-M.jpg"), 40, 30);
            writeJpeg(new File(dir, idlgn + "-BM-" + BLTH + "-R.jpg"), 40, 30);
        }
    }

    private static UploadFragment openUpload(MainActivity main) {
        // Menu item 2 opens the upload screen; running idle lets the fragment change take effect
        // before the shown fragment is read.
        main.onOptionsItemSelected(new RoboMenuItem(2));
        idle();
        return (UploadFragment) shown(main);
    }

    /** Presses Upload and returns the text of the message shown when the upload is done. */
    private static String upload(UploadFragment upload) {
        // The current latest dialog is kept so that the wait ends only on a new dialog. That new
        // dialog must also be a MaterialDialog; a dialog of any other type does not count.
        Dialog before = ShadowDialog.getLatestDialog();
        upload.getView().findViewById(R.id.btnUpload).performClick();
        waitFor("the upload message", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return dialogText();
    }

    /** The rows the server stored after the first {@code from} ones (the server serves the whole class). */
    private static List<Map<String, String>> sent(String endpoint, int from) {
        List<Map<String, String>> rows = server.stored(endpoint);
        // subList returns a view of the stored rows, and from must not exceed their count.
        return rows.subList(from, rows.size());
    }

    private static String text(UploadFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }
}
