package com.renreto.bacameter.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.renreto.bacameter.common.SettingHelper;
import com.renreto.bacameter.database.Db_Helper;

public class SyncService extends Service {

    private int interval;
    private boolean isRunning = false;
    private Db_Helper db;
    private SettingHelper setting;
    private static final String TAG = "UploadService";

    private static SyncAdapter sSyncAdapter = null;

    private static final Object sSyncAdapterLock = new Object();

    /*
     * Service created
     */
    @Override
    public void onCreate() {

        Log.i(TAG, "Service Create");
        setting = new SettingHelper(this);
        db = new Db_Helper(this);
        isRunning = true;
        synchronized (sSyncAdapterLock) {

            if (sSyncAdapter == null) {

                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);

            }
        }

    }

    /*
     * Service destroyed
     */
    @Override
    public void onDestroy() {

        isRunning = false;
        Log.i(TAG, "Service Destroy");
    }

    /**
     * Return an object that allows the system to invoke
     * the sync adapter.
     */
    @Override
    public IBinder onBind(Intent intent) {

        Log.i(TAG, "Service onBind");
        /*
         * Get the object that allows external processes
         * to call onPerformSync(). The object is created
         * in the base class code when the SyncAdapter
         * constructors call super()
         */
        return sSyncAdapter.getSyncAdapterBinder();
    }


}
