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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends AppTestSupport {

    private static final String BLTH = DialogHelper.getmmyyyNow();

    @Test
    public void readRowsAndTheirPhotosGoByFtpAndAreMarkedSent() throws Exception {
        signIn();
        read("100101", "RBM01", true);
        read("200201", "RBM02", false);
        setting("pref_key_use_ftp", true);
        int stored = server.stored("upload_hasil_baca.php").size();
        MainActivity main = startMain();
        UploadFragment upload = openUpload(main);
        assertEquals("2", text(upload, R.id.txtBelum));

        assertEquals("2 Data Uploaded. \n1 Foto Meter Uploaded. \n", upload(upload));
        List<Map<String, String>> rows = sent("upload_hasil_baca.php", stored);
        assertEquals(2, rows.size());
        assertEquals("100101", rows.get(0).get("idlgn"));
        assertEquals("135", rows.get(0).get("stand"));
        assertEquals("-0.4", rows.get(0).get("posx"));
        assertEquals("116.9", rows.get(0).get("posy"));
        assertEquals("RBM01", rows.get(0).get("crbm"));
        File ftp = new File(server.dataDir(), "ftp/pelayanan/" + BLTH);
        assertTrue(new File(ftp, "01/100101-BM-" + BLTH + "-M.jpg").isFile());
        assertTrue(new File(ftp, "rumah/01/100101-BM-" + BLTH + "-R.jpg").isFile());
        Db_Helper db = db();
        assertEquals(2, db.getJmlCust("WHERE IS_TRANSFER=1 AND TGL_TRANSFER IS NOT NULL"));
        assertEquals(3, db.getLogIdlgn("100101").getCount());
        assertEquals(3, db.getLogIdlgn("200201").getCount());
        db.close();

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
        int stored = server.stored("upload_hasil_baca.php").size();
        UploadFragment upload = openUpload(startMain());

        assertEquals("1 Data Uploaded. \n0 Foto Meter Uploaded. \n", upload(upload));
        Db_Helper db = db();
        assertEquals(1, db.getJmlCust("WHERE IS_TRANSFER=0 AND IDLGN='999999'"));
        assertEquals(0, db.getLogIdlgn("999999").getCount());
        db.close();

        ServerSocket closed = new ServerSocket(0);
        closed.close();
        setting("pref_key_port_ip_internet", String.valueOf(closed.getLocalPort()));
        read("100103", "RBM01", false);
        assertEquals("", upload(upload));
        db = db();
        assertEquals(2, db.getJmlCust("WHERE IS_TRANSFER=0"));
        db.close();
        assertEquals(1, sent("upload_hasil_baca.php", stored).size());
    }

    @Test
    public void manualRowsGoWithTheirPhotoAndAreMarkedSentEvenUnderTheRbmCriterionWithNoRbm() throws Exception {
        signIn();
        Db_Helper db = db();
        db.insertManual("100103", "Jl. Pahlawan No. 20", DialogHelper.getNowDateTime(), "M1", "345",
                "-0.4,116.9", PM, "100103-man.jpg");
        db.close();
        writeJpeg(new File(Environment.getExternalStorageDirectory(), "BacaMeter/Manual/100103-man.jpg"), 40, 30);
        UploadFragment upload = openUpload(startMain());
        assertEquals("1", text(upload, R.id.txtBelumM));
        ((Spinner) upload.getView().findViewById(R.id.spinKrit)).setSelection(1);
        idle();

        assertEquals("Catatan Manual & Foto berhasil di kirim", upload(upload));
        Map<String, String> row = server.stored("upload_man_baca.php").get(0);
        assertEquals("100103", row.get("idlgn"));
        assertEquals("M1", row.get("kode"));
        assertEquals("345", row.get("stand"));
        assertEquals("-0.4,116.9", row.get("koord"));
        assertEquals(PM, row.get("cater"));
        assertTrue(new File(server.dataDir(), "ftp/pelayanan/" + BLTH + "/laporan/100103-man.jpg").isFile());
        db = db();
        assertEquals(1, db.getJmlMan("WHERE IS_TRANS=1"));
        db.close();
        assertEquals("1", text(upload, R.id.txtSudahM));
        assertEquals("0", text(upload, R.id.txtBelumM));
    }

    /** A read customer with its reading and, when asked, its meter and house photos. */
    private static void read(String idlgn, String rbm, boolean photos) throws Exception {
        Db_Helper db = db();
        db.InsertCustomer(idlgn, "Nama " + idlgn, "Alamat", "R1", "MA" + idlgn, "A1", rbm, BLTH, "2026-01-05",
                "-0.41,116.98", "100", "90", "80", PM, "2000", "0", "0", "00", 1, "1");
        db.updateHasilBaca(idlgn, DialogHelper.getNowDateTime(), "135", "00", "-0.4,116.9", PM);
        db.close();
        if (photos) {
            File dir = new File(Environment.getExternalStorageDirectory(), "BacaMeter");
            writeJpeg(new File(dir, idlgn + "-BM-" + BLTH + "-M.jpg"), 40, 30);
            writeJpeg(new File(dir, idlgn + "-BM-" + BLTH + "-R.jpg"), 40, 30);
        }
    }

    private static UploadFragment openUpload(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(2));
        idle();
        return (UploadFragment) shown(main);
    }

    /** Presses Upload and returns the text of the message shown when the upload is done. */
    private static String upload(UploadFragment upload) {
        Dialog before = ShadowDialog.getLatestDialog();
        upload.getView().findViewById(R.id.btnUpload).performClick();
        waitFor("the upload message", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return dialogText();
    }

    /** The rows the server stored after the first {@code from} ones (the server serves the whole class). */
    private static List<Map<String, String>> sent(String endpoint, int from) {
        List<Map<String, String>> rows = server.stored(endpoint);
        return rows.subList(from, rows.size());
    }

    private static String text(UploadFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }
}
