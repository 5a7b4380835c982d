/*
 * Opens the settings screen from the login menu, writes a value into each listed preference, and
 * reads every one back through SettingHelper. Text preferences come from a table of key and
 * expected value whose order must match the getter array built later, since the two are compared
 * by index. Changing the sync interval also reschedules the periodic sync for the signed-in
 * account, checked through ContentResolver at the end.
 */
package com.renreto.bacameter;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.PeriodicSync;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import com.renreto.bacameter.activity.LoginActivity;
import com.renreto.bacameter.activity.SettingActivity;
import com.renreto.bacameter.common.SettingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    @Test
    public void valuesSavedOnTheSettingScreenAreWhatSettingHelperReturns() {
        signIn();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The menu item starts SettingActivity; Robolectric does not launch it, so its intent is
        // taken from the shadow and used to build the screen.
        shadowOf(login).clickMenuItem(R.id.action_settings);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, next).setup().get();

        String[][] texts = {{"pref_key_ip_internet", "127.0.0.9"}, {"pref_key_port_ip_internet", "8080"},
                {"pref_key_ip_local", "127.0.0.8"}, {"pref_key_port_ip_local", "8081"},
                {"pref_key_ip_internet_ftp", "127.0.0.7"}, {"pref_key_port_ip_internet_ftp", "2221"},
                {"pref_key_ip_local_ftp", "127.0.0.6"}, {"pref_key_port_ip_local_ftp", "2222"},
                {"pref_key_username_ftp", "ftpuser"}, {"pref_key_password_ftp", "ftppass"},
                {"pref_key_panjang_foto", "800"}, {"pref_key_tinggi_foto", "600"},
                {"pref_key_quality_foto", "55"}, {"pref_key_printer", "BT-58"},
                {"pref_key_lokasi_foto", "Foto"}, {"pref_key_interval", "15"}};
        // setText, setValue and setChecked persist to the shared preferences, where SettingHelper
        // reads them.
        for (String[] t : texts) {
            ((EditTextPreference) screen.findPreference(t[0])).setText(t[1]);
        }
        ((ListPreference) screen.findPreference("pref_key_urut_baca")).setValue("2");
        ((ListPreference) screen.findPreference("pref_key_koordinat")).setValue("2");
        ((CheckBoxPreference) screen.findPreference("pref_key_sync_otomatis")).setChecked(true);
        ((CheckBoxPreference) screen.findPreference("pref_key_use_ftp")).setChecked(true);
        ((CheckBoxPreference) screen.findPreference("pref_key_foto_rumah")).setChecked(true);
        ((CheckBoxPreference) screen.findPreference("pref_key_print_otomatis")).setChecked(false);
        // Runs any work posted by these changes before the values are read.
        idle();

        SettingHelper s = new SettingHelper(RuntimeEnvironment.getApplication());
        String[] got = {s.getIpPublic(), s.getPortPublic(), s.getIpLocal(), s.getPortLocal(),
                s.getIpPublicFTP(), s.getPortPublicFTP(), s.getIpLocalFTP(), s.getPortLocalFTP(),
                s.getUsernameFTP(), s.getPasswordFTP(), s.getPanjangFoto(), s.getTinggiFoto(),
                s.getKualitasFoto(), s.getNamaPrinter(), s.getLokasiFoto(), String.valueOf(s.getIntervalSyncOtomatis())};
        for (int i = 0; i < texts.length; i++) {
            // The key is the failure message, so a mismatch names the preference.
            assertEquals(texts[i][0], texts[i][1], got[i]);
        }
        // The list values were set as the string "2" and read back as ints.
        assertEquals(2, s.getUrutanBaca());
        assertEquals(2, s.getConfKoordinat());
        assertTrue(s.getisSyncOtomatis());
        assertTrue(s.getIsUseFTP());
        assertTrue(s.getIsRumahOptional());
        // The one checkbox set to false reads back false.
        assertFalse(s.getisPrintOtomatis());
        // a new interval reschedules the signed-in reader's periodic sync, in seconds
        Account account = new Account(PM, "com.renreto.bacameter.sync");
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(account, "com.renreto.bacameter.provider");
        // Exactly one schedule exists for the account and authority.
        assertEquals(1, syncs.size());
        // An interval of 15 becomes 900.
        assertEquals(15 * 60, syncs.get(0).period);
    }
}
