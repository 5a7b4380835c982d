/*
 * Shows the preferences from R.xml.preferences and listens for changes to them while the screen is
 * visible. Only a change of the sync interval takes effect at once: if the sync account exists,
 * the periodic sync is set again with the new interval. Other keys are only stored, for
 * SettingHelper to read later.
 */
package com.renreto.bacameter.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.renreto.bacameter.R;
import com.renreto.bacameter.common.AccountHelper;
import com.renreto.bacameter.common.SettingHelper;

/**
 * The settings SettingHelper reads, stored in the default shared preferences.
 */
public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so changes are watched only while this
        // screen is in front.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        AccountHelper account = new AccountHelper(this);
        // A cekAccount result above zero counts as signed in, the same test the launcher uses.
        if ("pref_key_interval".equals(key) && account.cekAccount() > 0) {
            account.setPeriodicSync(new SettingHelper(this).getIntervalSyncOtomatis());
        }
    }
}
