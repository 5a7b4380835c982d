/*
 * Hosts the app's screens as fragments in content_frame, starting at the main screen and switching
 * between them through the options menu. Each menu item's id is its index in MENU, and
 * onOptionsItemSelected maps that index to a fragment, an activity or logout. show puts each new
 * fragment on the back stack under its class's simple name. onBackPressed chooses between leaving
 * the app, the current screen's own back listener and popping that stack. SyncUpload is started on
 * every creation, including a recreation.
 */
package com.renreto.bacameter.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.renreto.bacameter.R;
import com.renreto.bacameter.account.SyncUpload;
import com.renreto.bacameter.common.AccountHelper;
import com.renreto.bacameter.common.Layout_Helper;
import com.renreto.bacameter.common.backfragment.OnBackPressListener;
import com.renreto.bacameter.fragment.DownloadFragment;
import com.renreto.bacameter.fragment.LaporanFragment;
import com.renreto.bacameter.fragment.MainFragment;
import com.renreto.bacameter.fragment.ManualFragment;
import com.renreto.bacameter.fragment.MapFragment;
import com.renreto.bacameter.fragment.ProgressFragment;
import com.renreto.bacameter.fragment.UploadFragment;
import com.renreto.bacameter.fragment.baca.BacaMeterFragment;

/**
 * Host of every screen: each is a fragment in content_frame, reached from the options menu.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The array order sets both the menu order and the item ids, so moving an entry means changing
     * its matching case below.
     */
    private static final String[] MENU = {"Baca Meter", "Download", "Upload", "Progress", "Laporan",
            "Manual", "Peta", "Peta Pelanggan", "Setting", "Logout"};
    private OnBackPressListener onBackPressListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a recreation the fragment manager restores the shown screen by itself; replacing
        // it here again would drop that screen.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new MainFragment()).commit();
        }
        // This runs on every onCreate, rotations included; what a repeated start does is left to
        // SyncUpload.
        startService(new Intent(this, SyncUpload.class));
    }

    public void setOnBackPressListener(OnBackPressListener onBackPressListener) {
        this.onBackPressListener = onBackPressListener;
    }

    @Override
    public void onBackPressed() {
        // executePendingTransactions returns true when transactions were still waiting, such as
        // one a screen's back listener committed for this key; running them then counts as the
        // whole back action.
        if (getFragmentManager().executePendingTransactions()) {
            return; // the screen's own back key listener has just switched to the main screen
        }
        // Only the main screen lets back leave the activity. Any other screen uses its listener if
        // one is set, or else pops one step of the back stack.
        if (getFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment) {
            super.onBackPressed();
        } else if (onBackPressListener != null) {
            onBackPressListener.doBack();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU.length; i++) {
            menu.add(Menu.NONE, i, i, MENU[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0: show(new BacaMeterFragment()); break;
            case 1: show(new DownloadFragment()); break;
            case 2: show(new UploadFragment()); break;
            case 3: show(new ProgressFragment()); break;
            case 4: show(new LaporanFragment()); break;
            case 5: show(new ManualFragment()); break;
            case 6: show(new MapFragment()); break;
            case 7: startActivity(new Intent(this, MapsActivity.class)); break;
            case 8: startActivity(new Intent(this, SettingActivity.class)); break;
            // Logout goes through AccountHelper's showRemoveAccount; nothing here finishes the
            // activity.
            case 9: new AccountHelper(this).showRemoveAccount(); break;
            default: return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void show(Fragment fragment) {
        // the screen that set a back listener (Manual) is being left
        onBackPressListener = null;
        // The back stack tag is the class's simple name, so each screen type always gets the same
        // tag, e.g. "DownloadFragment".
        new Layout_Helper(this).switchContentWithBackStack(fragment, fragment.getClass().getSimpleName());
    }
}
