/*
 * Saves downloaded setup JSON into the local database on a background thread while a progress
 * dialog is shown: tariffs for kind 2 and notes for kind 3. StartSimpanData stores the kind in
 * Jns, and doInBackground reads it to choose SimpanTarif or SimpanCatatan. Kinds 0, 1, 4 and any
 * other value store nothing and end with an empty message. Each save method opens and closes
 * Db_Helper itself and turns any exception into a failure sentence. Because of this, val[0] is "1"
 * even when saving failed, and the user reads the outcome from the message text.
 */
package com.renreto.bacameter.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.database.Db_Helper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqlliteHelper_Setup {
    private Context context;
    public Fragment fragment;
    private Db_Helper db;
    private ProgressDialog pd;
    /**
     * Stays 0 because nothing in this class changes it, so the horizontal bar has a maximum of 0.
     * Nothing here calls publishProgress either.
     */
    private int count = 0;
    public String data;
    private int Jns;

    public SqlliteHelper_Setup(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        db = new Db_Helper(context);
    }

    public void StartSimpanData(String JSONData, int Jns) {
        this.Jns = Jns;
        StartSyncDataPelanggan(JSONData);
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

                try {

                    String PesanSimpan = "";
                    // Jns must be set by StartSimpanData before the task runs; it is read on the
                    // background thread.
                    switch (Jns) {
                        case 0:
                            break;
                        case 1:
                            break;
                        case 2:
                            PesanSimpan = SimpanTarif(JSONData);
                            break;
                        case 3:
                            PesanSimpan = SimpanCatatan(JSONData);
                            break;
                        case 4:
                            break;
                    }
                    val[0] = "1";
                    val[1] = PesanSimpan;

                } catch (Exception ex) {
                    val[0] = "0";
                    val[1] = ex.toString();
                }
                return val;
            }

            @Override
            protected void onPostExecute(String[] msg) {
                pd.dismiss();
                DialogHelper.ShowDialogM("Pesan", msg[1], context, android.R.drawable.ic_dialog_info);
            }
        }.execute(null, null, null);
    }

    /**
     * Rows are inserted one at a time, with no transaction and no clearing of existing tariffs. If
     * a row fails, the rows inserted before it stay, and the message gives the exception text.
     * Each row needs kode and ket as strings and eleven integer fields; getInt throws on a missing
     * or non-numeric value.
     */
    private String SimpanTarif(String JSONData) {
        String s;
        try {
            db.open();

            JSONArray json_array;
            json_array = new JSONArray(JSONData);
            if (json_array.length() > 0) {
                for (int i = 0; i < json_array.length(); i++) {
                    JSONObject c = json_array.getJSONObject(i);
                    db.insertTarif(c.getString("kode"), c.getString("ket"), c.getInt("bb1"), c.getInt("ba1"), c.getInt("trp1")
                            , c.getInt("bb2"), c.getInt("ba2"), c.getInt("trp2")
                            , c.getInt("bb3"), c.getInt("ba3"), c.getInt("trp3")
                            , c.getInt("btetap"), c.getInt("blain")
                    );
                }
            }
            s = "Setup Tarif Berhasil Disimpan.";
        } catch (Exception e) {
            s = "Setup Tarif Gagal Disimpan," + e.toString();
        } finally {
            db.close();
        }
        return s;
    }

    /**
     * emptyCatatan clears the notes before parsing starts. With no transaction, a parse or insert
     * failure after that point leaves only the rows inserted before the failure. An empty array
     * leaves the table empty and still reports success.
     */
    private String SimpanCatatan(String JSONData) {
        String s;
        try {
            db.open();
            db.emptyCatatan();
            JSONArray json_array;
            json_array = new JSONArray(JSONData);
            if (json_array.length() > 0) {
                for (int i = 0; i < json_array.length(); i++) {
                    JSONObject c = json_array.getJSONObject(i);
                    // ket is passed as both the second and the third argument.
                    db.insertCatatan(c.getString("kode"), c.getString("ket"), c.getString("ket")
                    );
                }
            }
            s = "Setup Catatan Berhasil Disimpan.";
        } catch (Exception e) {
            s = "Setup Catatan Gagal Disimpan," + e.toString();
        } finally {
            db.close();
        }
        return s;
    }

    /**
     * The Title argument is not used; only the message and the style are applied.
     */
    private void showProgress(String Title, String Message) {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(Message);
        pd.setCancelable(false);
        pd.setMax(count);
        pd.show();
    }
}
