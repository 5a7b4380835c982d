/*
 * Drives LoginActivity through its two text fields and login button, then checks where the app
 * goes. With the right password MainActivity must start, an account of type
 * com.renreto.bacameter.sync named PM must exist and the reader's row must be stored. A wrong
 * password or a missing network must instead leave the screen open, show a toast and add no
 * account.
 */
package com.renreto.bacameter;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.renreto.bacameter.activity.LoginActivity;
import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.database.Db_Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.database.Cursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void rightPasswordSignsTheReaderIn() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editTextKode)).setText(USER);
        ((EditText) login.findViewById(R.id.editTextNama)).setText(PASSWORD);
        login.findViewById(R.id.buttonLogin).performClick();
        // The login answer arrives after the click returns, so the test polls;
        // peekNextStartedActivity leaves the intent queued for getNextStartedActivity below.
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        assertEquals(PM, am.getAccountsByType("com.renreto.bacameter.sync")[0].name);
        Db_Helper db = db();
        Cursor c = db.getSinglePm();
        // A cursor starts before its first row; moveToFirst puts it on the stored reader, whose
        // columns 0, 1 and 2 must hold USER, NAMA and PM.
        c.moveToFirst();
        assertEquals(USER, c.getString(0));
        assertEquals(NAMA, c.getString(1));
        assertEquals(PM, c.getString(2));
        db.close();
    }

    @Test
    public void failedLoginStaysOnTheLoginScreen() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editTextKode)).setText(USER);
        ((EditText) login.findViewById(R.id.editTextNama)).setText("salah");
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor("the server's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Password salah", ShadowToast.getTextOfLatestToast());
        // getLatestDialog must return a dialog, so one was opened during the attempt; it must be
        // gone once the answer is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Without the reset the first attempt's toast would still be the latest, and the check
        // below could not tell the two attempts apart.
        ShadowToast.reset();
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the second attempt fails even
        // though the password is now right.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((EditText) login.findViewById(R.id.editTextNama)).setText(PASSWORD);
        login.findViewById(R.id.buttonLogin).performClick();
        idle();
        assertEquals("Gagal! Periksa Koneksi Internet", ShadowToast.getTextOfLatestToast());

        // Neither attempt may have started an activity, finished the screen or added an account.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals(0, AccountManager.get(login).getAccountsByType("com.renreto.bacameter.sync").length);
    }
}
