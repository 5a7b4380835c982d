/*
 * Robolectric tests that launch SplashActivity with and without a signed-in account, using helpers
 * inherited from AppTestSupport. Each test checks that the splash starts the expected next
 * activity and finishes itself. It then builds that next activity from the captured intent and
 * checks what it shows.
 */
package com.renreto.bacameter;

import android.content.Intent;
import android.widget.EditText;

import com.renreto.bacameter.activity.LoginActivity;
import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.activity.SplashActivity;
import com.renreto.bacameter.fragment.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void withoutAccountTheLauncherOpensTheLogin() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Robolectric records the intent the splash passed to startActivity but does not launch
        // it, so the test builds the login activity from that intent itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull((EditText) login.findViewById(R.id.editTextKode));
        assertNotNull((EditText) login.findViewById(R.id.editTextNama));
    }

    @Test
    public void signedInTheLauncherOpensTheMainScreen() {
        // Sign-in has to happen before the splash is set up, because the splash picks its next
        // screen during its own lifecycle.
        signIn();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The main screen should open on MainFragment, as reported by the inherited shown helper.
        assertTrue(shown(main) instanceof MainFragment);
    }
}
