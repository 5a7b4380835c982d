package com.renreto.bacameter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renreto.bacameter.common.AccountHelper;

/**
 * Launcher: a signed-in reader goes straight to the main screen, anyone else to the login.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = new AccountHelper(this).cekAccount() > 0;
        startActivity(new Intent(this, loggedIn ? MainActivity.class : LoginActivity.class));
        finish();
    }
}
