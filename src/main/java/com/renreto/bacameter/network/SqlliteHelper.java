/*
 * Stores a downloaded JSON array of customers in the local CUSTOMER table, optionally deleting
 * existing readings first. StartSimpanData counts the array for the progress bar. It then either
 * runs a delete task whose success chains into the insert task, or starts the insert task
 * directly. Each task opens Db_Helper on its background thread and closes it in finally. The
 * insert puts every row inside one transaction, so an exception on any row rolls back all rows.
 * count and pd are shared between steps: setJmlData must set count before showProgress reads it,
 * and showProgress creates pd before onProgressUpdate and onPostExecute use it.
 */
package com.renreto.bacameter.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.renreto.bacameter.R;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.database.Db_Helper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqlliteHelper {
    private Context context;
    public Fragment fragment;
    private Db_Helper db;
    private ProgressDialog pd;
    private int count;
    public String data;

    public SqlliteHelper(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        db = new Db_Helper(context);
    }

    /**
     * Parses JSONData once here to count it and again inside the insert task. If delBacaan is
     * true, the rows are only inserted after the delete has succeeded.
     */
    public void StartSimpanData(String JSONData, boolean delBacaan) {
        setJmlData(JSONData);
        if (delBacaan) {
            startDelBacaan(JSONData);
        } else {
            StartSyncDataPelanggan(JSONData);
        }
    }

    private void startDelBacaan(final String JSONData) {
        new AsyncTask<String, Integer, String[]>() {
            @Override
            protected void onProgressUpdate(Integer... progress) {
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String[] doInBackground(String... params) {
                String[] val = new String[2];

                try {
                    db.open();
                    db.delAllBacaan();
                    val[0] = "1";
                    val[1] = "Hapus data bacaan dan foto berhasil";
                } catch (Exception e) {
                    val[0] = "0";
                    val[1] = e.toString();
                } finally {
                    db.close();
                }
                return val;
            }

            @Override
            protected void onPostExecute(String[] msg) {
                // Reference comparison that works because doInBackground assigns the interned "1"
                // literal. A failed delete stops the chain, so no customers are inserted.
                if (msg[0] == "1") {
                    StartSyncDataPelanggan(JSONData);
                } else {
                    DialogHelper.ShowDialogM("ERROR_DELETE", msg[1], context, R.drawable.ic_error);
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Depth-first: it deletes the files in each subdirectory, then the emptied subdirectory, and
     * finally dir itself. A plain file passed in is simply deleted.
     */
    void DeleteRecursive(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String file : children) {
                File temp = new File(dir, file);
                if (temp.isDirectory())
                    DeleteRecursive(temp);
                else {
                    temp.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * Invalid JSON gives a count of 0 instead of an error. The insert task then fails on the same
     * parse and reports it.
     */
    private void setJmlData(String Json) {
        try {
            count = new JSONArray(Json).length();
        } catch (JSONException e) {
            count = 0;
        }
    }


    private void StartSyncDataPelanggan(final String JSONData) {

        new AsyncTask<String, Integer, String[]>() {
            @Override
            protected void onProgressUpdate(Integer... progress) {
                pd.setProgress(progress[0]);
            }

            @Override
            protected void onPreExecute() {
                showProgress("Loading", "Loading...!");
            }

            @Override
            protected String[] doInBackground(String... params) {
                String[] val = new String[2];
                int jml = 0;
                try {
                    db.open();
                    // With INSERT OR IGNORE, a row that a table constraint rejects is skipped
                    // instead of aborting the batch. The compiled statement is reused for every
                    // row.
                    SQLiteStatement Ins = db.db.compileStatement("INSERT OR IGNORE INTO CUSTOMER" +
                            " (IDLGN,NAMA,ALAMAT,IDGOL,NO_METER,BLOK,RBM,BLTH,TGL_BEBAN,LATLON" +
                            ",STAND1,STAND2,STAND3,ST,IS_TRANSFER,PM,RETRI,LIMBAH,TGK,KD_CU,AKTIF,IS_READ) VALUES (?,?,?,?,?,?,?,?,?,?" +
                            ",?,?,?,?,?,?,?,?,?,?,?,?);");
                    db.db.beginTransaction();

                    JSONArray json_array;
                    json_array = new JSONArray(JSONData);
                    if (json_array.length() > 0) {
                        // Every index from 1 to 22 is bound on each pass, in a different order
                        // from the column list. This means no value carries over from the previous
                        // row. Any missing key makes getString or getInt throw, which abandons the
                        // whole batch.
                        for (int i = 0; i < json_array.length(); i++) {
                            JSONObject c = json_array.getJSONObject(i);
                            Ins.bindString(1, c.getString("idlgn"));
                            Ins.bindString(2, c.getString("nama"));
                            Ins.bindString(3, c.getString("alamat"));
                            Ins.bindString(4, c.getString("idgol"));
                            Ins.bindString(6, c.getString("blok"));
                            Ins.bindString(21, c.getString("aktif"));
                            Ins.bindString(11, c.getString("Stand1"));
                            Ins.bindString(12, c.getString("Stand2"));
                            Ins.bindString(13, c.getString("Stand3"));
                            // LATLON joins the two coordinates with a comma. For example, Place_x
                            // "1.5" and Place_y "2.5" give "1.5,2.5".
                            Ins.bindString(10, c.getString("Place_x") + "," + c.getString("Place_y"));
                            Ins.bindString(16, c.getString("Pm"));
                            Ins.bindString(7, c.getString("Rbm"));
                            // BLTH is not taken from the JSON; it is the value
                            // DialogHelper.getmmyyyNow() returns when the row is stored.
                            Ins.bindString(8, DialogHelper.getmmyyyNow());
                            Ins.bindString(5, c.getString("nomor_ma"));
                            Ins.bindString(9, c.getString("Tgl_Rbm"));
                            // ST is stored as Cek_U plus one, so Cek_U 0 becomes 1. IS_TRANSFER
                            // and IS_READ start at 0 for every row.
                            Ins.bindLong(14, c.getInt("Cek_U") + 1);
                            Ins.bindLong(15, 0);
                            Ins.bindString(20, c.getString("Kd_CU"));
                            Ins.bindLong(17, c.getInt("Retri"));
                            Ins.bindLong(18, c.getInt("Limbah"));
                            Ins.bindLong(19, c.getInt("Tgk"));
                            Ins.bindLong(22, 0);

                            // executeInsert returns -1 for an ignored row, so jml counts only the
                            // rows actually added. For example, 10 rows with 3 rejected gives "7
                            // Data Tersimpan".
                            if (Ins.executeInsert() != -1) {
                                jml++;
                            }
                            // The index is zero-based, so with count 10 the bar reaches 9 while
                            // the loop runs.
                            publishProgress(i);
                        }
                    }
                    // Only reached after every row is processed without an exception. Without this
                    // call, endTransaction rolls back the inserts.
                    db.db.setTransactionSuccessful();

                    val[0] = "1";
                    val[1] = String.valueOf(jml) + " Data Tersimpan";

                } catch (Exception ex) {
                    val[0] = "0";
                    val[1] = ex.toString();
                } finally {
                    // The guard is needed because open or compileStatement can fail before
                    // beginTransaction, and calling endTransaction with no transaction open would
                    // throw.
                    if (db.db.inTransaction()) {
                        db.db.endTransaction();
                    }
                    db.close();
                }
                return val;
            }

            @Override
            protected void onPostExecute(String[] msg) {
                pd.dismiss();
                // The same dialog reports success and failure; only msg[1] tells them apart.
                DialogHelper.ShowDialogM("Pesan", msg[1], context, android.R.drawable.ic_dialog_info);
            }
        }.execute(null, null, null);
    }

    private void showProgress(String Title, String Message) {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(Message);
        pd.setCancelable(false);
        // Sets the bar length from the count computed in setJmlData, so setJmlData must run before
        // this.
        pd.setMax(count);
        pd.show();
    }
}
