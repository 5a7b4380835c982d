package com.renreto.bacameter.account;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.renreto.bacameter.R;
import com.renreto.bacameter.activity.SplashActivity;
import com.renreto.bacameter.common.SettingHelper;
import com.renreto.bacameter.database.Db_Helper;
import com.renreto.bacameter.network.NetworkUtils;
import com.renreto.bacameter.network.TransferHelper;
import com.renreto.bacameter.network.TransferManual;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    ContentResolver mContentResolver;

    Db_Helper db;
    private TransferHelper trans;
    private TransferManual transMan;
    Cursor c = null;
    Context Mycontext ;
    private SettingHelper setting ;
    private NetworkUtils inet ;

    public SyncAdapter(Context context, boolean autoInitialize) {

        super(context, autoInitialize);

        db = new Db_Helper(context);
        mContentResolver = context.getContentResolver();
        Mycontext = context;
        trans = new TransferHelper(context);
        transMan = new TransferManual(context);
        setting = new SettingHelper(context);
        inet = new NetworkUtils(context);

    }

    @SuppressLint("NewApi")
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {

        super(context, autoInitialize, allowParallelSyncs);

        mContentResolver = context.getContentResolver();

    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

        boolean sync = setting.getisSyncOtomatis();

        try {

            if (inet.isConnectingToInternet() && sync == true) {

                db.open();

                //upload data manual meteran gak kebaca
                uploadManual();

                String filter = "WHERE IS_READ=" + 1 + " AND IS_TRANSFER=" + 0;
                c = db.getCustForTransfer(filter);

                String[] msg = trans.doSyncBulk(c, true, false);
                if (msg[1] != null) {
                    showNotification(msg[1]);
                }

                db.close();
            }

        } catch (Exception e) {

            Log.e("Sync Upload", e.toString());

        }

    }

    private void showNotification(String content) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Mycontext).
                setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Upload BacaMeter")
                .setContentText(content);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(Mycontext, SplashActivity.class);

        // The stack builder object will contain an artificial back stack for the started Activity.
        // This ensures that navigating backward from the Activity leads out of your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(Mycontext);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(SplashActivity.class);

        // Adds the Intent that starts the splash activity for this notification
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) Mycontext.getSystemService(Context.NOTIFICATION_SERVICE);

        // mId allows you to update the notification later on.
        mNotificationManager.notify(100, mBuilder.build());

    }

    private void uploadManual() {

        try {

            String filter = "WHERE IS_TRANS=" + 0 ;
            Cursor c = db.getManForTransfer(filter);

            String[] msg = transMan.uploadManual(c, true);
            if (msg[1] != null) {
                showNotifMan(msg[1]);
            }

        } catch (Exception e) {

            Log.e("Sync Manual", e.toString());

        }

    }

    private void showNotifMan(String content) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Mycontext).
                setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Upload Baca Manual")
                .setContentText(content);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(Mycontext, SplashActivity.class);

        // The stack builder object will contain an artificial back stack for the started Activity.
        // This ensures that navigating backward from the Activity leads out of your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(Mycontext);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(SplashActivity.class);

        // Adds the Intent that starts the splash activity for this notification
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) Mycontext.getSystemService(Context.NOTIFICATION_SERVICE);

        // mId allows you to update the notification later on.
        mNotificationManager.notify(100, mBuilder.build());

    }

}
