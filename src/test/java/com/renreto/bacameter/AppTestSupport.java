package com.renreto.bacameter;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.common.AccountHelper;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.database.Db_Helper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.MeterServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the job tests: the server stand-in on free ports with the settings pointing at it,
 * a signed-in reader, and waiting for the app's background work and main-thread callbacks.
 */
public abstract class AppTestSupport {
    /** The first reader of the server's seed. */
    protected static final String USER = "andi", PASSWORD = "andi123", PM = "PM01", NAMA = "Andi Saputra";

    /**
     * Shared by every test of a class: started before the first and stopped after the last.
     */
    protected static MeterServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Ports are passed as 0 and read back later through httpPort and ftpPort, so the settings
        // follow whichever ports the server actually took.
        server = MeterServer.start(0, 0, Files.createTempDirectory("server").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointSettingsAtServer() {
        // Robolectric resets the application's shared preferences between tests, so the server
        // settings are written again before each one.
        setting("pref_key_ip_internet", "127.0.0.1");
        setting("pref_key_port_ip_internet", String.valueOf(server.httpPort()));
        setting("pref_key_ip_internet_ftp", "127.0.0.1");
        setting("pref_key_port_ip_internet_ftp", String.valueOf(server.ftpPort()));
        setting("pref_key_username_ftp", server.ftpUser());
        setting("pref_key_password_ftp", server.ftpPassword());
    }

    @After
    public void stopRequestQueue() {
        // The queue belongs to the application object; stopping it ends that queue's dispatching
        // when the test is over.
        CodApp.getInstance().getRequestQueue().stop();
    }

    protected static void setting(String key, String value) {
        // commit writes synchronously rather than in the background like apply, so the value is
        // already there when the app reads it next.
        prefs().edit().putString(key, value).commit();
    }

    protected static void setting(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The state a login leaves: the sync account named by the reader's code and the USER row. */
    protected static void signIn() {
        // The account is named by the reader code PM, which BackgroundUploadTest also uses for the
        // Account it passes to the sync adapter.
        new AccountHelper(RuntimeEnvironment.getApplication()).CreateSyncAccount(RuntimeEnvironment.getApplication(), PM, "");
        Db_Helper db = db();
        db.insertPm(USER, NAMA, PM, "-", "-");
        db.close();
    }

    protected static Db_Helper db() {
        // open returns the helper itself, so the call can be chained; each caller must close it.
        return new Db_Helper(RuntimeEnvironment.getApplication()).open();
    }

    protected static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle runs the callbacks posted during setup, so the main screen's fragment is in place
        // before the caller looks.
        idle();
        return main;
    }

    /**
     * Signed in, this month's reading list on the device (100101, 100102 already read, 200203 with
     * no coordinate) and, if asked, its tariffs and notes; Baca Meter open.
     */
    protected static MainActivity bacaMeter(boolean master) {
        signIn();
        Db_Helper db = db();
        // The period in MMyyyy form, the same value the app computes at run time, so the rows
        // carry the current month.
        String blth = DialogHelper.getmmyyyNow();
        db.InsertCustomer("100101", "Hasan Basri", "Jl. Pahlawan No. 12", "R1", "MA7001", "A1", "RBM01", blth, "2026-01-05", "-0.41021,116.98712", "120", "108", "97", PM, "2000", "0", "0", "00", 1, "1");
        db.InsertCustomer("100102", "Siti Aminah", "Jl. Pahlawan No. 14", "R1", "MA7002", "A1", "RBM01", blth, "2026-01-05", "-0.41055,116.98790", "85", "77", "70", PM, "2000", "0", "1", "00", 1, "1");
        // Marks 100102 as already read, leaving 100101 and 200203 to be read.
        db.updateHasilBaca("100102", "2026-01-05 09:00:00", "90", "00", "-0.41055,116.98790", PM);
        // The coordinate "0,0" is the customer without a coordinate that the method comment
        // describes.
        db.InsertCustomer("200203", "Warung Sejahtera", "Jl. Juanda No. 11", "N1", "MA7103", "B2", "RBM02", blth, "2026-01-12", "0,0", "15", "9", "4", PM, "3000", "1500", "0", "00", 1, "1");
        if (master) {
            db.insertTarif("R1", "Rumah Tangga", 0, 10, 2500, 11, 20, 3500, 21, 9999, 5000, 5000, 2500);
            db.insertTarif("N1", "Niaga Kecil", 0, 10, 4500, 11, 20, 6000, 21, 9999, 7500, 10000, 5000);
            db.insertCatatan("00", "Normal", "");
            db.insertCatatan("01", "Meter buram", "");
        }
        db.close();
        MainActivity main = startMain();
        // Menu item id 0 is "Baca Meter" in MainActivity's MENU; shown then runs the pending
        // transaction.
        shadowOf(main).clickMenuItem(0);
        shown(main);
        return main;
    }

    protected static Fragment shown(MainActivity main) {
        // Fragment commits are queued, so they are executed first to make findFragmentById return
        // the new screen.
        main.getFragmentManager().executePendingTransactions();
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, while background tasks and requests go on. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A 20-second limit on wall-clock time, checked after each round, so a condition that
        // never holds ends the test with a named failure instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short sleep gives worker threads and the server time between two runs of the
                // main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The text of the dialog shown last: a MaterialDialog's content or an AlertDialog's message. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A MaterialDialog without content has no content view and yields an empty string.
        if (dialog instanceof MaterialDialog) {
            TextView content = ((MaterialDialog) dialog).getContentView();
            return content == null ? "" : content.getText().toString();
        }
        // The latest AlertDialog must be the latest dialog, so the message of an older AlertDialog
        // is not reported for a newer dialog of another kind.
        if (ShadowAlertDialog.getLatestAlertDialog() == dialog && dialog != null) {
            return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        // null means no dialog was shown; an empty string means one was shown whose text is not
        // read here.
        return dialog == null ? null : "";
    }

    /** The camera the activity started: a large JPEG where the app told it to write. */
    protected static File shoot(Activity activity) throws Exception {
        // The app's camera intent names the output file in EXTRA_OUTPUT, and the test writes a
        // photo there.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeJpeg(photo, 1600, 1200);
        return photo;
    }

    /** A real JPEG of the given size, as a camera writes it. */
    protected static void writeJpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Red grows with x, green with y, and blue stays at 0x40, giving a gradient rather
                // than one flat colour; e.g. at x=800 of 1600, red is 800*255/1600 = 127.
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x40);
            }
        }
        // ImageIO.write returns false when no writer exists for the format, and the test fails
        // then rather than continue without a file.
        if (!ImageIO.write(image, "jpg", file)) {
            fail("no JPEG writer");
        }
    }
}
