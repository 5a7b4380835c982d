/*
 * Answers the logout question of MainActivity, opened by menu item 9, once with each button. Batal
 * must keep the account and the screen. Keluar must remove the account, finish MainActivity and
 * start SplashActivity, which then forwards to LoginActivity.
 */
package com.renreto.bacameter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.renreto.bacameter.activity.LoginActivity;
import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.activity.SplashActivity;
import com.renreto.bacameter.common.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends AppTestSupport {

    @Test
    public void keluarSignsOutToTheLoginAndBatalKeepsTheReader() {
        signIn();
        MainActivity main = startMain();
        AccountHelper accounts = new AccountHelper(RuntimeEnvironment.getApplication());

        // Batal goes first, because after Keluar there would be no account left to show that it
        // survives.
        answerLogout(main, DialogInterface.BUTTON_NEGATIVE, "Batal");
        assertEquals(1, accounts.cekAccount());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        answerLogout(main, DialogInterface.BUTTON_POSITIVE, "Keluar");
        // The launcher is started after the click returns, so the test polls for it.
        waitFor("the launcher", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(0, accounts.cekAccount());
        assertTrue(main.isFinishing());
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // SplashActivity is built from the very intent MainActivity sent and run through setup,
        // after which it must already have asked for the next screen.
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Opens the dialog through menu item 9 and picks a button by its DialogInterface constant,
     * checking its label so that swapped buttons fail here. It then clicks, runs pending
     * main-looper work and requires the dialog to be closed.
     */
    private static void answerLogout(MainActivity main, int which, String label) {
        shadowOf(main).clickMenuItem(9);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button button = dialog.getButton(which);
        assertEquals(label, button.getText().toString());
        button.performClick();
        idle();
        assertFalse(dialog.isShowing());
    }
}
