/*
 * Runs one background thread that repeatedly sleeps for the configured sync interval and then
 * hands unsent meter readings and unsent manual readings to the transfer helpers before posting
 * the reader's current coordinates to the server. onCreate reads the settings and builds the
 * helpers, onStartCommand starts the worker at most once, and onDestroy clears isRunning and
 * interrupts the thread so the loop ends. Each upload method opens the shared Db_Helper, passes a
 * filtered cursor to its helper, and posts a notification when the returned array's second slot is
 * non-null. Binding is not supported; the service is only started.
 */
package com.renreto.bacameter.account;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renreto.bacameter.CodApp;
import com.renreto.bacameter.R;
import com.renreto.bacameter.activity.SplashActivity;
import com.renreto.bacameter.common.AccountHelper;
import com.renreto.bacameter.common.Data_Bacaan;
import com.renreto.bacameter.common.SettingHelper;
import com.renreto.bacameter.database.Db_Helper;
import com.renreto.bacameter.network.NetworkUtils;
import com.renreto.bacameter.network.TransferHelper;
import com.renreto.bacameter.network.TransferManual;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncUpload extends Service {

    private Db_Helper db;
    private int interval;
    /**
     * Volatile, so the worker thread sees the false that onDestroy writes on the main thread.
     */
    private volatile boolean isRunning = false;
    /**
     * Non-null once started, which turns later onStartCommand calls into no-ops for this service
     * instance.
     */
    private Thread worker;
    private Data_Bacaan share;

    private SettingHelper settingHelper;
    private AccountHelper accHelper;
    /**
     * Read once in onCreate, so a changed server address takes effect only when the service is
     * created again.
     */
    private String ip_public;
    private NetworkUtils inet;
    private static final String TAG = "SyncService";
    private TransferHelper trans;
    private TransferManual transMan;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        Log.i(TAG, "Service onBind");
        // A null binder means clients cannot bind; the service is only used through startService.
        return null;
    }

    @Override
    public void onCreate() {

        Log.i(TAG, "Service Sync Create");
        isRunning = true;
        inet = new NetworkUtils(this);
        settingHelper = new SettingHelper(this);
        accHelper = new AccountHelper(this);
        ip_public = settingHelper.getIpPublic();
        // The setting is in minutes and is converted to the milliseconds Thread.sleep expects; for
        // example, a setting of 5 gives 5 * 60000 = 300000. It is computed only once, here.
        interval = 1 * 60000 * settingHelper.getIntervalSyncOtomatis();
        db = new Db_Helper(this);
        share = new Data_Bacaan(this);
        trans = new TransferHelper(this);
        transMan = new TransferManual(this);
    }

    @Override
    public void onDestroy() {

        isRunning = false;
        if (worker != null) {
            // The interrupt wakes the worker out of Thread.sleep; the resulting exception is
            // caught in the loop, the isRunning check then skips the work, and the while condition
            // ends the thread.
            worker.interrupt();
        }
        Log.i(TAG, "Service Destroy");
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i(TAG, "Service Start");

        // Repeated start commands return early, so one service instance never runs two workers.
        if (worker != null) {
            return START_STICKY;
        }
        worker = new Thread(new Runnable() {

            @Override
            public void run() {

                while (isRunning) {
                        try {
                            // The sleep comes before the work, so the first pass runs one full
                            // interval after the service starts.
                            Thread.sleep(interval);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            // Checked again after the sleep, because onDestroy may have run while
                            // the thread was waiting.
                            if (isRunning) {

                                // Work needs both connectivity and at least one account; otherwise
                                // nothing is sent until the next interval.
                                if (inet.isConnectingToInternet() && accHelper.cekAccount() > 0) {

                                    // The steps run in this order: bulk readings, then manual
                                    // readings, then position. upload and uploadManual catch their
                                    // own exceptions, so a failure in one does not stop the steps
                                    // after it.
                                    upload();
                                    uploadManual();
                                    updatePosisi(nama(), share.getxKoord(),share.getyKoord());

                                }

                            }

                        } catch (Exception e) {

                            // Any other exception, such as one from nama or the account check, is
                            // only logged, and the loop carries on with the next interval.
                            Log.e(TAG, e.toString());

                        }

                        finally {

                            Log.i(TAG, "Service running");

                        }

                }

            }

        });
        worker.start();

        // START_STICKY asks the system to recreate the service after it is killed; a new instance
        // then starts its worker again through this method.
        return START_STICKY;
    }

    /**
     * Returns the first column of the first row from getSinglePm, or null when the cursor is
     * empty. The database is opened and closed around the query.
     */
    private String nama() {

        String nm = null;
        db.open();
        Cursor c = db.getSinglePm();
        if (c.moveToFirst()) {

            nm = c.getString(0);
        }
        db.close();

        return nm ;
    }

    /**
     * doInBackground only builds the request and puts it on the shared Volley queue; the reply
     * arrives later in the listener, and the returned empty array is not used.
     */
    private void updatePosisi(final String user, final String xcoord, final String ycoord) {

        new AsyncTask<String, Integer, String[]>() {

            @Override
            protected String[] doInBackground(String... params) {

                // The host comes from ip_public, read in onCreate, while the port and path are
                // fixed.
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        "http://" + ip_public + ":6446/meter_read/upload_posisi.php", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject jObj = new JSONObject(response);
                            // getBoolean and getString throw JSONException when the key is missing
                            // or has the wrong type; the catch below prints it and nothing else
                            // happens.
                            boolean success = jObj.getBoolean("success");

                            // Check the success flag in json
                            if (success) {

                                String Msg = jObj.getString("message");
                                Log.i(TAG, Msg);

                            } else {

                                // Get the error message
                                String errorMsg = jObj.getString("message");
                                Log.d(TAG, errorMsg);

                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network and HTTP failures end here and are only logged; the position is
                        // not queued for a retry.
                        Log.e("loc_service", "Error: " + error.getMessage());

                    }
                })
                {

                    // Volley calls getParams to build the form body, so the values captured by the
                    // final arguments are posted as user, xcoord and ycoord.
                    @Override
                    protected Map<String, String> getParams() {

                        // Posting parameters to position upload url
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user", user);
                        params.put("xcoord", xcoord);
                        params.put("ycoord", ycoord);


                        return params;

                    }

                };

                // The tag loc_service is the same one used in the error log, which groups these
                // requests together in the queue.
                CodApp.getInstance().addToRequestQueue(strReq, "loc_service");

                return new String[0];

            }
        }.execute(null, null, null);

    }

    /**
     * Uses notification id 100, the same id as showNotifMan, so whichever notification is posted
     * later replaces the earlier one.
     */
    private void showNotification(String content) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).
                setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Upload BacaMeter")
                .setContentText(content);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, SplashActivity.class);

        // The stack builder object will contain an artificial back stack for the started Activity.
        // This ensures that navigating backward from the Activity leads out of your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(SplashActivity.class);

        // Adds the Intent that starts the splash activity for this notification
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // mId allows you to update the notification later on.
        mNotificationManager.notify(100, mBuilder.build());

    }

    /**
     * Runs only when automatic sync is enabled. It selects rows that have been read (IS_READ=1)
     * but not yet transferred (IS_TRANSFER=0) and passes them to doSyncBulk. A non-null msg[1] is
     * shown to the user.
     */
    private void upload() {

        try {

            boolean sync = settingHelper.getisSyncOtomatis();

            if (sync == true) {

                db.open();

                String filter = "WHERE IS_READ=" + 1 + " AND IS_TRANSFER=" + 0;
                Cursor c = db.getCustForTransfer(filter);

                String[] msg = trans.doSyncBulk(c, true, false);
                if (msg[1] != null) {
                    showNotification(msg[1]);
                }

                db.close();
            }

        } catch (Exception e) {

            android.util.Log.e("upload service", e.toString());

        }

    }

    /**
     * The same pattern as upload, but for manual records whose IS_TRANS flag is 0, sent through
     * TransferManual.
     */
    private void uploadManual() {

        try {

            boolean sync = settingHelper.getisSyncOtomatis();

            if (sync == true) {

                db.open();

                String filter = "WHERE IS_TRANS=" + 0 ;
                Cursor c = db.getManForTransfer(filter);

                String[] msg = transMan.uploadManual(c, true);
                if (msg[1] != null) {
                    showNotifMan(msg[1]);
                }

                db.close();
            }

        } catch (Exception e) {

            android.util.Log.e("manual service", e.toString());

        }

    }

    /**
     * Builds the manual-upload notification; tapping it opens SplashActivity with a back stack
     * built from its parent activities.
     */
    private void showNotifMan(String content) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).
                setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Upload Baca Manual")
                .setContentText(content);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, SplashActivity.class);

        // The stack builder object will contain an artificial back stack for the started Activity.
        // This ensures that navigating backward from the Activity leads out of your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(SplashActivity.class);

        // Adds the Intent that starts the splash activity for this notification
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // mId allows you to update the notification later on.
        mNotificationManager.notify(100, mBuilder.build());

    }
}
