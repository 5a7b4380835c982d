/*
 * Checks both background upload paths against the MeterServer. Each test stores a read customer
 * and a manual reading with their photos, none of them sent yet. The first test calls
 * SyncAdapter.onPerformSync directly, first with automatic sync off and then on. The second lets
 * the main screen start SyncUpload, then drives that service's loop thread, which it finds through
 * thread stack traces. Both tests end by checking that the rows are marked as sent and that
 * exactly one notification was shown, with an immutable PendingIntent.
 */
package com.renreto.bacameter;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Environment;

import com.renreto.bacameter.account.SyncAdapter;
import com.renreto.bacameter.account.SyncService;
import com.renreto.bacameter.account.SyncUpload;
import com.renreto.bacameter.common.Data_Bacaan;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.database.Db_Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubserver.MeterServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundUploadTest extends AppTestSupport {

    /**
     * The current MMyyyy period, used for both the stored rows and the photo file names.
     */
    private static final String BLTH = DialogHelper.getmmyyyNow();

    @Test
    public void syncAdapterSendsPendingRowsOnlyWhenAutoSyncIsOn() throws Exception {
        signIn();
        pending();
        // Counts are taken before syncing, because the class-wide server keeps the uploads of
        // earlier tests.
        int readings = server.stored("upload_hasil_baca.php").size();
        int manuals = server.stored("upload_man_baca.php").size();
        // the adapter is a static of the service; one made in an earlier test holds that test's context
        Field adapterField = SyncService.class.getDeclaredField("sSyncAdapter");
        adapterField.setAccessible(true);
        adapterField.set(null, null);
        // Binding after the field is cleared makes the service set it again; the new adapter is
        // then read back through the same field.
        Robolectric.buildService(SyncService.class).create().get().onBind(new Intent());
        SyncAdapter adapter = (SyncAdapter) adapterField.get(null);
        Account account = new Account(PM, "com.renreto.bacameter.sync");

        setting("pref_key_sync_otomatis", false);
        // Called directly, with no sync framework in between, so the assertions that follow see
        // what this one call did.
        adapter.onPerformSync(account, new Bundle(), "com.renreto.bacameter.provider", null, new SyncResult());
        assertEquals(readings, server.stored("upload_hasil_baca.php").size());
        assertEquals(manuals, server.stored("upload_man_baca.php").size());
        assertEquals(0, notifications().size());

        setting("pref_key_sync_otomatis", true);
        adapter.onPerformSync(account, new Bundle(), "com.renreto.bacameter.provider", null, new SyncResult());
        // Exactly one new row at each endpoint: the read customer and the manual reading.
        assertEquals(readings + 1, server.stored("upload_hasil_baca.php").size());
        assertEquals(manuals + 1, server.stored("upload_man_baca.php").size());
        assertSent();
        Notification shown = notifications().get(0);
        assertEquals("Upload BacaMeter", shown.extras.getString(Notification.EXTRA_TITLE));
        // Matched exactly, including the space before each newline.
        assertEquals("1 Data Uploaded. \n1 Foto Meter Uploaded. \n",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void syncUploadStartedAtTheMainScreenSendsPendingRowsAndThePosition() throws Exception {
        signIn();
        pending();
        setting("pref_key_sync_otomatis", true);
        // The position comes from Data_Bacaan and is set here so the loop has coordinates to send.
        Data_Bacaan share = new Data_Bacaan(RuntimeEnvironment.getApplication());
        share.setxKoord("-0.41");
        share.setyKoord("116.98");
        // The intent Robolectric recorded from startMain is used below to build and start the
        // service by hand.
        Intent started = shadowOf(startMain()).getNextStartedService();
        assertEquals(SyncUpload.class.getName(), started.getComponent().getClassName());

        // the position always goes to port 6446
        MeterServer fixed = startOn6446();
        try {
            ServiceController<SyncUpload> service = Robolectric.buildService(SyncUpload.class, started).create()
                    .startCommand(0, 1);
            // started again, as when the main screen is made anew: still one loop
            service.startCommand(0, 2);
            // the loop sleeps the interval (10 minutes) before each round: waking it runs one round now
            waitFor("the upload loop", () -> uploadLoop() != null);
            // loops counts threads with a frame from a SyncUpload inner class; exactly one shows
            // that the second start did not add a loop.
            assertEquals(1, loops());
            uploadLoop().interrupt();
            waitFor("the position", () -> fixed.stored("upload_posisi.php").size() == 1);
            // The position is sent under the user name USER, not the reader code PM.
            assertEquals(USER, fixed.stored("upload_posisi.php").get(0).get("user"));
            assertEquals("-0.41", fixed.stored("upload_posisi.php").get(0).get("xcoord"));
            assertEquals("116.98", fixed.stored("upload_posisi.php").get(0).get("ycoord"));
            // Destroying the service must end the loop; waitFor confirms the thread has gone
            // before the extra server is stopped.
            service.destroy();
            waitFor("the loop to end", () -> loops() == 0);
        } finally {
            fixed.stop();
        }
        // The sent marks are checked in the database and the notification manager, after the
        // port-6446 server has stopped.
        assertSent();
    }

    /** A read customer with its meter photo and a manual reading with its photo, none sent yet. */
    private static void pending() throws Exception {
        Db_Helper db = db();
        db.InsertCustomer("100101", "Hasan Basri", "Jl. Pahlawan No. 12", "R1", "MA7001", "A1", "RBM01", BLTH,
                "2026-01-05", "-0.41,116.98", "120", "108", "97", PM, "2000", "0", "0", "00", 1, "1");
        db.updateHasilBaca("100101", DialogHelper.getNowDateTime(), "135", "00", "-0.4,116.9", PM);
        db.insertManual("100103", "Jl. Pahlawan No. 20", DialogHelper.getNowDateTime(), "M1", "345",
                "-0.4,116.9", PM, "100103-man.jpg");
        db.close();
        File dir = new File(Environment.getExternalStorageDirectory(), "BacaMeter");
        // The photo name has the form Idlgn-Kode-BlTh-RmhMtr.jpg from DialogHelper, with BM for a
        // reading; the manual photo goes in the Manual subfolder under the name given to
        // insertManual.
        writeJpeg(new File(dir, "100101-BM-" + BLTH + "-M.jpg"), 40, 30);
        writeJpeg(new File(dir, "Manual/100103-man.jpg"), 40, 30);
    }

    private static void assertSent() {
        Db_Helper db = db();
        // IS_TRANSFER=1 on the customer row and IS_TRANS=1 on the manual row both mean the row was
        // sent.
        assertEquals(1, db.getJmlCust("WHERE IDLGN='100101' AND IS_TRANSFER=1"));
        assertEquals(1, db.getJmlMan("WHERE IS_TRANS=1"));
        db.close();
        assertEquals(1, notifications().size());
        // The flags must equal FLAG_IMMUTABLE exactly, so any extra flag would also fail this
        // check.
        assertEquals(PendingIntent.FLAG_IMMUTABLE, shadowOf(notifications().get(0).contentIntent).getFlags());
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Thread uploadLoop() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                // Only a thread in TIMED_WAITING, i.e. sleeping, is taken, so the loop is found
                // between rounds, while it waits out the interval.
                if (e.getClassName().startsWith(SyncUpload.class.getName() + "$")
                        && t.getKey().getState() == Thread.State.TIMED_WAITING) {
                    return t.getKey();
                }
            }
        }
        return null;
    }

    /** The upload loop threads that are alive. */
    private static long loops() {
        // Unlike uploadLoop, a thread counts in any state, so one in the middle of a round is
        // included.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(e -> e.getClassName().startsWith(SyncUpload.class.getName() + "$"))).count();
    }

    private static MeterServer startOn6446() throws Exception {
        // Port 6446 can still be held for a short time after an earlier server stopped; the start
        // is retried every 200 ms, and the BindException is rethrown at i == 100, after about 20
        // seconds.
        for (int i = 0; ; i++) {
            try {
                return MeterServer.start(6446, 0, Files.createTempDirectory("server6446").toFile());
            } catch (java.net.BindException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }
}
