/*
 * Walks MainActivity's options menu: ids 0 to 6 each show one fragment, which must be resumed; 7
 * and 8 start MapsActivity and SettingActivity; and 9 asks whether to log out. The second test
 * presses back on each of the seven fragments, expecting MainFragment and an open activity. It
 * then presses back on MainFragment, expecting the activity to finish.
 */
package com.renreto.bacameter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.activity.MapsActivity;
import com.renreto.bacameter.activity.SettingActivity;
import com.renreto.bacameter.fragment.DownloadFragment;
import com.renreto.bacameter.fragment.LaporanFragment;
import com.renreto.bacameter.fragment.MainFragment;
import com.renreto.bacameter.fragment.ManualFragment;
import com.renreto.bacameter.fragment.MapFragment;
import com.renreto.bacameter.fragment.ProgressFragment;
import com.renreto.bacameter.fragment.UploadFragment;
import com.renreto.bacameter.fragment.baca.BacaMeterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    @Test
    public void everyMenuScreenOpens() {
        signIn();
        MainActivity main = startMain();
        assertTrue(shown(main) instanceof MainFragment);

        // The index in this array is the menu id, so screens[id] is the fragment expected after
        // clicking item id.
        Class<?>[] screens = {BacaMeterFragment.class, DownloadFragment.class, UploadFragment.class,
                ProgressFragment.class, LaporanFragment.class, ManualFragment.class, MapFragment.class};
        for (int id = 0; id < screens.length; id++) {
            shadowOf(main).clickMenuItem(id);
            // idle lets the fragment transaction run before shown reads the current fragment.
            idle();
            Fragment screen = shown(main);
            assertSame("menu " + id, screens[id], screen.getClass());
            // isResumed shows that the fragment went through its lifecycle rather than merely
            // being added.
            assertTrue("menu " + id, screen.isResumed());
        }
        Class<?>[] activities = {MapsActivity.class, SettingActivity.class};
        for (int id = 7; id <= 8; id++) {
            shadowOf(main).clickMenuItem(id);
            Intent next = shadowOf(main).getNextStartedActivity();
            // id - 7 maps menu 7 to MapsActivity and menu 8 to SettingActivity.
            assertEquals(activities[id - 7].getName(), next.getComponent().getClassName());
            // Each started activity is built from the intent it received and must not finish
            // itself during setup.
            @SuppressWarnings("unchecked")
            Activity opened = Robolectric.buildActivity((Class<? extends Activity>) activities[id - 7], next).setup().get();
            assertFalse(opened.isFinishing());
        }
        shadowOf(main).clickMenuItem(9);
        // An AlertDialog shows its message in the view with id android.R.id.message.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Logout Pembaca Meter?", message.getText().toString());
    }

    @Test
    public void backOnEveryMenuScreenGoesHomeAndBackOnHomeLeaves() {
        signIn();
        // Download, Upload and Manual (its root focused) take the key in their own listeners; the
        // others, and Manual with a field focused, leave it to MainActivity.onBackPressed
        int[] ids = {0, 1, 2, 3, 4, 5, 5, 6};
        // ids holds Manual twice: index 5 backs out with the root focused, and index 6 backs out
        // with edSL focused.
        for (int i = 0; i < ids.length; i++) {
            // A new MainActivity is needed each round, since the second back finishes the previous
            // one.
            MainActivity main = startMain();
            main.onOptionsItemSelected(new RoboMenuItem(ids[i]));
            idle();
            if (i == 6) {
                EditText sl = main.findViewById(R.id.edSL);
                sl.setText("100101");
                // requestFocus must succeed, or this pass would only repeat the one before it.
                assertTrue(sl.requestFocus());
            }
            back(main);
            assertTrue("menu " + ids[i], shown(main) instanceof MainFragment);
            assertFalse("menu " + ids[i], main.isFinishing());
            back(main);
            assertTrue("home after menu " + ids[i], main.isFinishing());
        }
    }

    /**
     * Sends both the down and the up event, as a real key press does, then idles so that a posted
     * fragment change lands before the assertions.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
