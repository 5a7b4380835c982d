/*
 * Downloads a meter-reading customer list and master setup data from a server built from the saved
 * public IP and port, stores them in the local SQLite database through Db_Helper, and shows
 * per-status counts on screen. The DSML button runs a Volley GET whose JSON array is inserted in a
 * background AsyncTask inside one transaction. The master button empties the note-code, tariff and
 * description tables, then fires three requests whose callbacks count down shared fields so that a
 * single result dialog appears after the last one. The delete button checks for readings not yet
 * sent before clearing the stored rows. The `dialog` field holds the current indeterminate
 * progress dialog, and whichever callback finishes the work dismisses it.
 */
package com.renreto.bacameter.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renreto.bacameter.AppConfig;
import com.renreto.bacameter.CodApp;
import com.renreto.bacameter.R;
import com.renreto.bacameter.common.AccountHelper;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.common.Layout_Helper;
import com.renreto.bacameter.common.SettingHelper;
import com.renreto.bacameter.database.Db_Helper;
import com.renreto.bacameter.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFragment extends Fragment {

    private CheckBox checkBoxDel;
    private Button btnDownloadBeban, btnDownloadMaster, btnHapusDSML;
    private TextView tgl,data,blm,baca,trans,tot;
    /**
     * Read once in onCreateView, so a changed server setting is only picked up when the view is
     * created again.
     */
    private String ip_public, port_public;
    private Db_Helper db;
    /**
     * Horizontal progress dialog used only while DSML rows are inserted; its maximum is the number
     * of downloaded rows.
     */
    private ProgressDialog pd;
    private MaterialDialog.Builder mp;
    /**
     * Current indeterminate progress dialog; each success, failure or offline branch must dismiss
     * it, or it stays on screen.
     */
    private MaterialDialog dialog;
    private NetworkUtils inet;
    /**
     * Parsed server response, shared between the Volley callback and the AsyncTask it starts,
     * which reads its length and rows.
     */
    private JSONArray jAr;
    private ListView listD;
    /**
     * Backing list for the RBM summary adapter; emptyDSML clears it in place so the adapter it was
     * given to sees the change.
     */
    private ArrayList<HashMap<String, String>> list;
    private AccountHelper account;
    private SettingHelper settingHelper;
    private Layout_Helper layout_helper;
    /**
     * Number of master-data requests still outstanding; set to 3 before the requests are sent and
     * decremented by setupSelesai.
     */
    private int setupLeft;
    /**
     * First failure message among the master-data requests, or null while all have succeeded so
     * far.
     */
    private String setupGagal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);

        btnDownloadBeban = (Button) view.findViewById(R.id.buttonDownload);
        btnDownloadMaster = (Button) view.findViewById(R.id.buttonMaster);
        btnHapusDSML = (Button) view.findViewById(R.id.btnhps);
        checkBoxDel= (CheckBox) view.findViewById(R.id.checkBoxDel);
        tgl = (TextView) view.findViewById(R.id.tglCatat);
        data = (TextView) view.findViewById(R.id.txtdata);
        blm = (TextView) view.findViewById(R.id.txtBlm);
        baca = (TextView) view.findViewById(R.id.txtBaca);
        trans = (TextView) view.findViewById(R.id.txtTrans);
        tot = (TextView) view.findViewById(R.id.txtTotal);
        listD = (ListView) view.findViewById(R.id.listDSML);


        account = new AccountHelper(getActivity());
        layout_helper = new Layout_Helper(getActivity());

        // The listeners only read db, inet and the other helpers when a button is tapped, so
        // creating those after this call still works.
        configureBtnAction();

        db = new Db_Helper(getActivity());
        inet = new NetworkUtils(getActivity());
        settingHelper = new SettingHelper(getActivity());

        ip_public = settingHelper.getIpPublic();
        port_public = settingHelper.getPortPublic();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the date, counters and RBM list every time the fragment becomes visible, so
        // data changed elsewhere is shown.
        statusDSML();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The key listener only receives events while the root view holds focus, so it is made
        // focusable and given focus first.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key release handles each back press once. Returning true consumes
                // it, so the activity's own back handling is skipped.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // handle back button's click listener
                        layout_helper.switchMainFragment();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Wires the three buttons. Delete guards against losing unsent readings, DSML download goes to
     * getDownload, and master download runs the three-request setup flow.
     */
    private void configureBtnAction() {
        btnHapusDSML.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.open();
                // Counts customer rows that are read but not transferred (ST=1 only); together
                // with the next count this decides whether the plain confirm or the stronger
                // warning is shown.
                int xBaca = db.getJmlCust("WHERE IS_READ=1 AND IS_TRANSFER=0 AND ST=1");
                // Second guard on a different table via getJmlMan: any row with IS_TRANS=0 also
                // sends the user to the warning dialog.
                int mBaca = db.getJmlMan("WHERE IS_TRANS=0");
                if (xBaca <=0 && mBaca <=0){
                    // With nothing pending, rows are only deleted after confirmation, and only if
                    // any ST=1 rows exist; otherwise the user is told there is nothing to delete.
                    int xTot = db.getJmlCust("WHERE ST=1");
                    if (xTot > 0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Yakin Hapus DSML?")
                                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The confirmation runs after the handler has returned,
                                        // and db.close below has already run by then, so the
                                        // database is reopened before deleting.
                                        db.open();
                                        db.delAllBacaan();
                                        Toast.makeText(getActivity(), "Delete DSML Success!", Toast.LENGTH_SHORT).show();
                                        // Resets the on-screen date, list and counters without
                                        // re-querying, since the rows were just removed.
                                        emptyDSML();
                                    }
                                })
                                .setNegativeButton("Kembali", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //negative button
                                    }
                                });
                        builder.create();
                        builder.show();
                    } else{
                        Toast.makeText(getActivity(), "DSML tidak ada di Android", Toast.LENGTH_SHORT).show();
                    }
                    db.close();
                } else{
                    // Reached when unsent readings or records exist; the dialog lets the user
                    // delete anyway, and the negative button does nothing.
                    new MaterialDialog.Builder(getActivity())
                            .cancelable(true)
                            .canceledOnTouchOutside(false)
                            .title("Hapus Data DSML!")
                            .content("Ada catatan sudah dibaca tapi belum terkirim ke server pusat, apakah tetap ingin di hapus?")
                            .positiveText("Oke Hapus!")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    db.open();
                                    db.delAllBacaan();
                                    Toast.makeText(getActivity(), "Delete DSML Success!", Toast.LENGTH_SHORT).show();
                                    emptyDSML();
                                }
                            })
                            .negativeText("Jangan dihapus dulu.")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .show();
                }
            }
        });

        btnDownloadBeban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getDownload();
            }
        });
        btnDownloadMaster.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The indeterminate dialog stays up until setupSelesai has seen all three responses,
            // or until an early failure branch below dismisses it.
            showProgressM("Master Data Checking...");
            db.open();
            if (inet.isConnectingToInternet()){
                try {
                    // Hapus dulu data sebelumnya baru download ulang;
                    db.emptyCatatan();
                    db.emptyTarif();
                    db.emptyKet();
                    String AddressCatatan = "download_kodecatat.php";
                    String AddressTarif   = "download_segment.php";
                    String AddressKeterangan = "download_keterangan.php";

                    // The counter and failure slot are reset before the three requests are queued;
                    // their callbacks run later on the main thread and each one calls setupSelesai
                    // once.
                    setupLeft = 3;
                    setupGagal = null;
                    getSetupCater(AddressTarif);
                    getSetupCater(AddressCatatan);
                    getSetupCater(AddressKeterangan);
                }
                catch (Exception e){
                    // Covers exceptions while clearing tables or queuing requests; network and
                    // parse failures arrive later through setupSelesai instead.
                    dialog.dismiss();
                    DialogHelper.ShowDialogM("Gagal", "Gagal Download Setup.", getActivity(), R.drawable.cccancel48);
                }
            } else {
                dialog.dismiss();
                DialogHelper.ShowDialogM("Gagal Download", "Periksa Koneksi Internet.", getActivity(), R.drawable.cccancel48);
            }
            }
        });
    }

    public void showHasilDownload(String pesan) {
            Toast.makeText(getActivity(), pesan, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds an indeterminate progress dialog and stores it in `dialog`, so the callbacks that end
     * the work can dismiss it.
     */
    private void showProgressM(String pesan){
        mp = new MaterialDialog.Builder(getActivity());
        mp.content(pesan)
                .progress(true, 0)
                .progressIndeterminateStyle(false);
        dialog = mp.build();
        dialog.show();
    }

    /**
     * Non-cancelable horizontal progress dialog whose maximum is count; onProgressUpdate moves it
     * as rows are inserted.
     */
    private void showProgress_(int count, String Message){
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(Message);
        pd.setCancelable(false);
        pd.setMax(count);
        pd.show();
    }

    private void showProgressMp(int count, String Message){
        mp = new MaterialDialog.Builder(getActivity());
        mp.progress(false, count);
        mp.cancelable(false);
        mp.content(Message);
        mp.showListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog = (MaterialDialog)dialogInterface;
                dialog = mp.build();
            }
        });
        mp.show();
    }

    /**
     * Fetches this account's customer rows with a GET request. On a non-empty JSON array it swaps
     * the spinner for a bar and bulk-inserts in the background. An empty array, a parse error, a
     * network error or no connection each dismiss the spinner and report instead.
     */
    private void getDownload() {
        showProgressM("DSML Checking...");
        if (inet.isConnectingToInternet()) {
            String tag_string_req = "dsml";
            // The query carries the account's PM code from AccountHelper plus the fixed parameters
            // pil=1 and tgl=oke.
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    "http://" + ip_public + ":" + port_public + "/meter_read/download_beban_baca.php?pm="+ account.getKodePmByAccount() + "&pil=1&tgl=oke", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        jAr = new JSONArray(response);
                        // An empty array means the server has nothing ready; it is reported by the
                        // toast below and nothing is written.
                        if (jAr.length() >0) {
                            new AsyncTask<String, Integer, String[]>(){
                                @Override
                                protected void onPreExecute() {
                                    // Runs on the main thread before the background work, so the
                                    // spinner is replaced by the row-count progress bar.
                                    dialog.dismiss();
                                    showProgress_(jAr.length(), "DSML Downloading...");
                                }

                                @Override
                                protected void onProgressUpdate(Integer... values) {
                                    pd.setProgress(values[0]);
                                }

                                @Override
                                protected String[] doInBackground(String... params) {
                                    String val[] = new String[2];

                                    int jml = 0;
                                    try{
                                        db.open();
                                        // One compiled statement is reused for every row. The 22
                                        // placeholders follow the column list in order, which is
                                        // why the bind indices below are out of sequence but each
                                        // column is still bound.
                                        SQLiteStatement Ins = db.db.compileStatement("INSERT OR IGNORE INTO CUSTOMER (IDLGN,NAMA,ALAMAT,IDGOL,NO_METER,BLOK,RBM,BLTH,TGL_BEBAN,LATLON,STAND1,STAND2,STAND3,ST,IS_TRANSFER,PM,RETRI,LIMBAH,TGK,KD_CU,AKTIF,IS_READ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
                                        // The whole download is one transaction: either every row
                                        // is committed or, on a JSON error, none are.
                                        db.db.beginTransaction();
                                        if(jAr.length()>0){
                                            for (int i = 0; i < jAr.length(); i++){
                                                JSONObject c = jAr.getJSONObject(i);
                                                Log.d("DSML", "donwloading dsml");
                                                Ins.bindString(1,c.getString("idlgn"));
                                                Ins.bindString(2,c.getString("nama"));
                                                Ins.bindString(3,c.getString("alamat"));
                                                Ins.bindString(4,c.getString("idgol"));
                                                Ins.bindString(6,c.getString("blok"));
                                                Ins.bindString(21,c.getString("aktif"));
                                                Ins.bindString(11,c.getString("Stand1"));
                                                Ins.bindString(12,c.getString("Stand2"));
                                                Ins.bindString(13,c.getString("Stand3"));
                                                // LATLON is stored as "x,y" from Place_x and
                                                // Place_y; for example, 1.5 and 2.5 become
                                                // "1.5,2.5".
                                                Ins.bindString(10,c.getString("Place_x")+","+c.getString("Place_y"));
                                                Ins.bindString(16,c.getString("Pm"));
                                                Ins.bindString(7,c.getString("Rbm"));
                                                // BLTH comes from the device's current month via
                                                // DialogHelper, not from the server.
                                                Ins.bindString(8,DialogHelper.getmmyyyNow());
                                                Ins.bindString(5,c.getString("nomor_ma"));
                                                Ins.bindString(9,c.getString("Tgl_Rbm"));
                                                // ST is Cek_U plus one, so a server value of 0 gives
                                                // ST=1, the state that the status and delete counts
                                                // select.
                                                Ins.bindLong(14, c.getInt("Cek_U")+1);
                                                // New rows start as not transferred (15) and,
                                                // further down, not read (22), so they show in the
                                                // "belum" counter.
                                                Ins.bindLong(15, 0);
                                                Ins.bindString(20,c.getString("Kd_CU"));
                                                Ins.bindLong(17, c.getInt("Retri"));
                                                Ins.bindLong(18, c.getInt("Limbah"));
                                                Ins.bindLong(19, c.getInt("Tgk"));
                                                Ins.bindLong(22, 0);
                                                // executeInsert returns -1 when INSERT OR IGNORE
                                                // skips a row, so jml counts only rows actually
                                                // added; for example, 50 rows with 10 ignored report
                                                // "40 Data Tersimpan".
                                                if(Ins.executeInsert()!=-1){jml +=1;}
                                                // Progress is the zero-based index, so with 50 rows
                                                // the last update is 49 against a maximum of 50.
                                                publishProgress(i);
                                            }
                                        }else{
                                            String Msg = "Download Data Gagal";
                                            Toast.makeText(getActivity(),Msg,Toast.LENGTH_LONG).show();
                                        }
                                        // Only reached after every row was bound and executed;
                                        // without this mark, endTransaction in the finally block
                                        // rolls everything back.
                                        db.db.setTransactionSuccessful();
                                        val[0]="1";
                                        val[1]=String.valueOf(jml)+" Data Tersimpan";
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                        val[0]="0";
                                        val[1]=e.toString();
                                    }finally {
                                        // Runs on both paths so the transaction and connection are
                                        // always closed, commit or rollback depending on whether
                                        // it was marked successful.
                                        db.db.endTransaction();
                                        db.close();
                                    }

                                    return val;
                                }

                                @Override
                                protected void onPostExecute(String[] strings) {
                                    super.onPostExecute(strings);
                                    pd.dismiss();
                                    // Only strings[1] is shown, the saved count or the exception
                                    // text; strings[0] is not read here.
                                    DialogHelper.ShowDialogM("Pesan", strings[1], getActivity(), R.drawable.check_icon);
                                    // Re-queries the database so the counters and RBM list reflect
                                    // the newly inserted rows.
                                    statusDSML();
                                }
                            }.execute(null, null, null);
                        }else{
                            dialog.dismiss();
                            Toast.makeText(getActivity(),"DSML pada Server belum siap",Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException je) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(),je.toString(),Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley errors (including a timeout after the retry policy runs out) end the
                    // spinner and show the error message.
                    dialog.dismiss();
                    Log.e("DSML", "DSML Error: " + error.getMessage());
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            // Set timeout counter
            RetryPolicy policy = new DefaultRetryPolicy( AppConfig.timeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            // The timeout is AppConfig.timeout milliseconds, with Volley's default retry count and
            // backoff multiplier.
            strReq.setRetryPolicy(policy);
            // Queued under the tag "dsml" on the app's shared request queue; the response
            // listeners above run later on the main thread.
            CodApp.getInstance().addToRequestQueue(strReq, tag_string_req);
        } else {
            dialog.dismiss();
            DialogHelper.ShowDialogM("Gagal Download", "Periksa Koneksi Internet.", getActivity(), R.drawable.cccancel48);
        }
    }

    /**
     * Downloads one master-data file and stores it with the matching Simpan method. Every outcome,
     * success, save failure or network error, reports to setupSelesai exactly once, so the
     * three-request countdown always finishes.
     */
    private void getSetupCater(String url) {
        String tag_string_req = "setup";
        StringRequest strReq = new StringRequest(Request.Method.GET,"http://" + ip_public + ":" + port_public + "/meter_read/" + url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String s = "";
                // Picks the save routine by the file name passed in; a name that matches none
                // leaves s empty, which counts as success.
                if (url=="download_kodecatat.php"){
                    s = SimpanCatatan(response);
                }
                if (url=="download_segment.php"){
                    s = SimpanTarif(response);
                }
                if (url=="download_keterangan.php"){
                    s = SimpanKeterangan(response);
                }
                // Each Simpan method returns text containing "Gagal Disimpan" only on failure, so
                // successes pass null and leave setupGagal unchanged.
                setupSelesai(s.contains("Gagal Disimpan") ? s : null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Setup", "Setup Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                // A network error counts as a completed request carrying a failure message, so the
                // countdown still reaches zero.
                setupSelesai("Gagal Download Setup.");
            }
        });
        // Set timeout counter
        RetryPolicy policy = new DefaultRetryPolicy( AppConfig.timeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        CodApp.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /** Counts off one master data request; after the last one the progress ends in the result. */
    private void setupSelesai(String gagal) {
        // Keeps only the first failure to arrive; Volley does not fix response order, so with
        // several failures whichever callback runs first wins.
        if (setupGagal == null) {
            setupGagal = gagal;
        }
        // With setupLeft at 3, the first two calls return here (3→2, 2→1) and only the third (1→0)
        // reaches the result dialog.
        if (--setupLeft > 0) {
            return;
        }
        // The success path also marks the master-data label OK and green, like statusDSML does
        // when note codes exist.
        dialog.dismiss();
        if (setupGagal == null) {
            DialogHelper.ShowDialogM("Sukses", "Catatan & Tarif sudah didownload", getActivity(), R.drawable.check_icon);
            data.setText("OK");
            data.setTextColor(Color.GREEN);
        } else {
            DialogHelper.ShowDialogM("Gagal", setupGagal, getActivity(), R.drawable.cccancel48);
        }
    }

    /**
     * Parses the tariff array and inserts each segment row with its three block ranges, rates and
     * fixed charges as ints. It returns a "Berhasil" or "Gagal Disimpan," message for
     * setupSelesai.
     */
    private String SimpanTarif(String JSONData) {
        String s;
        try {
            db.open();
            JSONArray json_array = new JSONArray(JSONData);
            // An empty array still returns the success text, leaving the already emptied table
            // empty.
            if (json_array.length() > 0) {
                for (int i = 0; i < json_array.length(); i++) {
                    JSONObject c = json_array.getJSONObject(i);
                    this.db.insertTarif(c.getString("kode"), c.getString("ket"), c.getInt("bb1"), c.getInt("ba1"), c.getInt("trp1"), c.getInt("bb2"), c.getInt("ba2"), c.getInt("trp2"), c.getInt("bb3"), c.getInt("ba3"), c.getInt("trp3"), c.getInt("btetap"), c.getInt("blain"));
                }
            }
            this.db.close();
            s = "Setup Tarif Berhasil Disimpan.";
        } catch (Exception e) {
            // Rows are inserted one at a time without a transaction, so rows before a bad element
            // stay in the table when this failure text is returned.
            s = "Setup Tarif Gagal Disimpan," + e.toString();
        }
        return s;
    }

    /**
     * Same pattern as SimpanTarif for note codes: each element's "kode" and "ket" go to
     * insertCatatan, and the failure text contains "Gagal Disimpan" so setupSelesai can detect it.
     */
    private String SimpanCatatan(String JSONData) {
        String s;
        try {
            db.open();
            JSONArray json_array = new JSONArray(JSONData);
            if (json_array.length() > 0) {
                for (int i = 0; i < json_array.length(); i++) {
                    JSONObject c = json_array.getJSONObject(i);
                    this.db.insertCatatan(c.getString("kode"), c.getString("ket"), c.getString("ket"));
                }
            }
            this.db.close();
            s = "Setup Catatan Berhasil Disimpan.";
        } catch (Exception e) {
            s = "Setup Catatan Gagal Disimpan," + e.toString();
        }
        return s;
    }

    /**
     * Same pattern for descriptions, storing each element's "kode", "ket" and "type" through
     * insertKet.
     */
    private String SimpanKeterangan(String JSONData) {
        String s;
        try {
            db.open();
            JSONArray json_array = new JSONArray(JSONData);
            if (json_array.length() > 0) {
                for (int i = 0; i < json_array.length(); i++) {
                    JSONObject c = json_array.getJSONObject(i);
                    this.db.insertKet(c.getString("kode"), c.getString("ket"), c.getString("type"));
                }
            }
            this.db.close();
            s = "Setup Keterangan Berhasil Disimpan.";
        } catch (Exception e) {
            s = "Setup Keterangan Gagal Disimpan," + e.toString();
        }
        return s;
    }

    /**
     * Fills the status panel from the database: the download month, the RBM list and four counters
     * when customer rows exist. It also labels master data OK when any note codes are stored.
     */
    private void statusDSML() {
        db.open();
        // strftime with '%m-%Y' turns each TGL_BEBAN into month-year text; only the first row's
        // value is shown.
        String q = "SELECT strftime('%m-%Y' ,TGL_BEBAN) as TGL FROM CUSTOMER";
        Cursor c = db.querysql(q);
        c.moveToFirst();
        // No customer rows means nothing has been downloaded yet; the counters and list are then
        // left as they were.
        if (c.getCount()>0){
            tgl.setText(c.getString(0));
            tgl.setTextColor(Color.BLACK);
            listDSML();
            // The four counters only cover ST=1 rows: unread, read but not sent, read and sent,
            // and all of them.
            int xBlm = db.getJmlCust("WHERE IS_READ=0 AND ST=1");
            int xBaca = db.getJmlCust("WHERE IS_READ=1 AND IS_TRANSFER=0 AND ST=1");
            int xTrans = db.getJmlCust("WHERE IS_READ=1 AND IS_TRANSFER=1 AND ST=1");
            int xTot =  db.getJmlCust("WHERE ST=1");
            blm.setText(String.valueOf(xBlm));
            baca.setText(String.valueOf(xBaca));
            trans.setText(String.valueOf(xTrans));
            tot.setText(String.valueOf(xTot));
        } else{
            tgl.setText("DSML Belum Download");
            tgl.setTextColor(Color.RED);
        }

        // Master data counts as present when the note-code table has any rows; the tariff and
        // description tables are not checked.
        if (db.getCountCatatan()>0){
            data.setText("OK");
            data.setTextColor(Color.GREEN);
        } else{
            data.setText("Belum diDownload");
            data.setTextColor(Color.RED);
        }
        db.close();
    }

    /**
     * Builds the list with one entry per RBM, showing the RBM and the number of ST=1 customers in
     * it. It must run while db is open, since it queries through the caller's connection.
     */
    private void listDSML(){
        list = new ArrayList<HashMap<String, String>>();
        // COUNT(*) is column 0 (aliased SR) and RBM column 1, matching the getString indices
        // below.
        String q = "select COUNT(*)SR, RBM FROM CUSTOMER WHERE ST=1 GROUP BY RBM";
        Cursor c = db.querysql(q);
        c.moveToFirst();
        if (c !=null){
            for (int i = 0; i <c.getCount(); i++){
                HashMap<String, String> map = new HashMap<>();
                String zona = c.getString(1);
                String sr = c.getString(0);
                // adding each child node to HashMap key => value
                map.put("KEY_Z", zona);
                map.put("KEY_SR", sr);
                list.add(map);
                //lets show list...
                ListAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.list_dsml,
                        new String[] {"KEY_Z", "KEY_SR"},
                        new int[] {R.id.tgl_list, R.id.sr_list});

                // The adapter wraps the same list, so after the last row it shows every group.
                listD.setAdapter(adapter);
                c.moveToNext();
            }
        }
    }

    /**
     * Puts the status panel back into the not-downloaded state after a delete, without querying
     * the database.
     */
    private void emptyDSML(){
        tgl.setText("DSML Belum Download");
        tgl.setTextColor(Color.RED);
        // The adapter only exists if listDSML ran; when it does, clearing its backing list and
        // notifying empties the view.
        if (listD.getAdapter() != null) {
            list.clear();
            ((SimpleAdapter) listD.getAdapter()).notifyDataSetChanged();
        }
        // All four counters are set to the txtNol string resource.
        blm.setText(R.string.txtNol);
        baca.setText(R.string.txtNol);
        trans.setText(R.string.txtNol);
        tot.setText(R.string.txtNol);
    }
}
