/*
 * Manages the one app account of the sync type and the sync schedule tied to it, through
 * AccountManager and ContentResolver, and wraps a few device queries. CreateSyncAccount adds the
 * account and turns on automatic and periodic sync for the provider authority. The other account
 * methods look the account up again by type and work on the first match. showRemoveAccount asks
 * for confirmation, removes that account, and moves from the main screen back to the splash
 * screen.
 */
package com.renreto.bacameter.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.activity.SplashActivity;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class AccountHelper {
    private final String ACCOUNT_TYPE = "com.renreto.bacameter.sync";
    private final String AUTHORITY = "com.renreto.bacameter.provider";
    /**
     * In seconds, as addPeriodicSync expects: 60 * 10 = 600 s.
     */
    private static final long SYNC_FREQUENCY = 60 * 10;  //Sync Setiap 10 menit
    private Context context;

    public AccountHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the name of the first account of this type, which CreateSyncAccount sets to the user
     * name. If no such account exists, accounts[0] throws.
     */
    public String getKodePmByAccount(){
        AccountManager am = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
        return accounts[0].name;
    }

    public void showRemoveAccount() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Logout Pembaca Meter?")
                .setPositiveButton("Keluar", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id) {
                                RemoveAccount();
                            }
                        })
                .setNegativeButton("Batal", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {}
                });
        builder.create().show();
    }

    /**
     * Runs from the dialog's positive button. The callback fires once removal has finished and
     * casts context to MainActivity, so this helper must have been built with that activity.
     */
    private void RemoveAccount(){
        AccountManager am = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
        am.removeAccount(accounts[0], new AccountManagerCallback<Boolean>() {
            @Override
            public void run(AccountManagerFuture<Boolean> future) {
                context.startActivity(new Intent(context,SplashActivity.class));
                ((MainActivity)context).finish();
            }
        }, null);
    }

    /**
     * addAccountExplicitly returns false when the account is not added, for instance when it
     * already exists. Sync setup is then skipped, but the Account object is returned either way.
     * This method uses the context argument, not the field.
     */
    public Account CreateSyncAccount(Context context, String Username, String Password) {
        Account newAccount = new Account(Username, ACCOUNT_TYPE);
        AccountManager accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);

        if (accountManager.addAccountExplicitly(newAccount, Password, null)) {
            //SyncAdapter dapat aktif mandiri dengan mengeset setSyncAutomatically
            ContentResolver.setIsSyncable(newAccount,AUTHORITY,1);
            ContentResolver.setSyncAutomatically(newAccount, AUTHORITY, true);
            ContentResolver.addPeriodicSync(newAccount, AUTHORITY, new Bundle(),SYNC_FREQUENCY); // 10 menit

        }
        return newAccount;
    }

    /**
     * Sync_Freq is in minutes, so 15 becomes 900 seconds. The old schedule is removed first by
     * matching the same empty extras Bundle it was added with, so the new interval replaces the
     * old one instead of running beside it.
     */
    public void setPeriodicSync(int Sync_Freq){
        AccountManager am = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts =  am.getAccountsByType(ACCOUNT_TYPE);
        Account CurrentAccount = accounts[0];

        ContentResolver.removePeriodicSync(CurrentAccount,AUTHORITY,new Bundle());
        ContentResolver.addPeriodicSync(CurrentAccount, AUTHORITY, new Bundle(),Sync_Freq*60);
        Toast.makeText(context,"Sync Interval Changed.",Toast.LENGTH_SHORT).show();
    }

    public String getMyPhoneImei(){
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Returns how many accounts of this type exist. 0 means none has been created, or it was
     * removed.
     */
    public int cekAccount(){
        AccountManager am = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
        return am.getAccountsByType(ACCOUNT_TYPE).length;
    }

    // Su Command
    public int checkrootcommand(String command) {
        // Starts su and writes exit to it. Returns 1 only when starting the process or writing
        // throws IOException, otherwise 0.
        int iresult = 0;
        try {
            Process process = Runtime.getRuntime().exec(new String[] { "su", "-c" });
            final OutputStreamWriter osw = new OutputStreamWriter(process.getOutputStream());
            osw.write("exit");
            osw.flush();
        } catch (IOException e) {
            e.printStackTrace();
            iresult = 1;
        }
        return iresult;
    }

    public void RequestManualSync(){
        // MANUAL and EXPEDITED ask the sync framework to run this sync for the first account now,
        // instead of waiting for the periodic schedule.
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        AccountManager am = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
        ContentResolver.requestSync(accounts[0],AUTHORITY, settingsBundle);
    }
}
