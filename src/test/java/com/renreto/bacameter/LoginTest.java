package com.renreto.bacameter;

import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.EditText;

import com.renreto.bacameter.activity.LoginActivity;
import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.database.Db_Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void rightPasswordSignsTheReaderIn() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editTextKode)).setText(USER);
        ((EditText) login.findViewById(R.id.editTextNama)).setText(PASSWORD);
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        assertEquals(PM, am.getAccountsByType("com.renreto.bacameter.sync")[0].name);
        Db_Helper db = db();
        Cursor c = db.getSinglePm();
        c.moveToFirst();
        assertEquals(USER, c.getString(0));
        assertEquals(NAMA, c.getString(1));
        assertEquals(PM, c.getString(2));
        db.close();
    }
}
