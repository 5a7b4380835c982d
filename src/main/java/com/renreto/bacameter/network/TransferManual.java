/*
 * Uploads manual meter-reading notes from a database cursor to a web server by HTTP POST, then
 * sends each note's photo by FTP. startUpload picks the public server addresses and runs
 * uploadManual on an AsyncTask, optionally with a progress dialog and a result message.
 * uploadManual copies each row's columns into the instance fields, and KirimData reads those same
 * fields to build the form body, so the fields must be set before each post. A row is marked as
 * transferred only after its POST returned without an exception.
 */
package com.renreto.bacameter.network;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.renreto.bacameter.common.CameraHelper;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.common.SettingHelper;
import com.renreto.bacameter.database.Db_Helper;
import com.renreto.bacameter.fragment.UploadFragment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TransferManual {
    /**
     * Holds the current row's values plus the server and FTP settings; the row values are
     * overwritten for each row and the settings by setNetworkSetting.
     */
    private String IpAddr, Port, NoDS, Alamat, KritLaporan, Catatan, KdPelapor, Koordinat, WebFolder, UserFtp, PwdFtp, IpFtp, PortFtp, NmFoto;
    private SettingHelper settingHelper;
    private Db_Helper db;
    private ProgressDialog pd;
    private Context context;
    private Fragment fragment;

    /**
     * Leaves fragment null, so it suits callers that call uploadManual directly rather than
     * startUpload with progress on.
     */
    public TransferManual(Context context) {
        WebFolder = "Meter_read";
        this.context = context;
        db = new Db_Helper(this.context);
        settingHelper = new SettingHelper(this.context);
    }

    public TransferManual(Context context,Fragment fragment) {
        WebFolder = "Meter_read";
        this.context = context;
        settingHelper = new SettingHelper(this.context);
        db = new Db_Helper(this.context);
        this.fragment = fragment;
    }

    public String getNmFoto() {
        return NmFoto;
    }

    public void setNmFoto(String nmFoto) {
        NmFoto = nmFoto;
    }

    public String getKdPelapor() {
        return KdPelapor;
    }

    public void setKdPelapor(String kdPelapor) {
        KdPelapor = kdPelapor;
    }

    public String getAlamat() {
        return Alamat;
    }

    public void setAlamat(String alamat) {
        Alamat = alamat;
    }

    public String getCatatan() {
        return Catatan;
    }

    public void setCatatan(String catatan) {
        Catatan = catatan;
    }

    public String getKoordinat() {
        return Koordinat;
    }

    public void setKoordinat(String koordinat) {
        Koordinat = koordinat;
    }

    public String getKritLaporan() {
        return KritLaporan;
    }

    public void setKritLaporan(String kritLaporan) {
        KritLaporan = kritLaporan;
    }

    public String getNoDS() {
        return NoDS;
    }

    public void setNoDS(String noDS) {
        NoDS = noDS;
    }

    /**
     * A new dialog is built on each call; the pd field is what onPostExecute dismisses.
     */
    private void showProgress(){
        pd = new ProgressDialog(context);
        pd.setMessage("Uploading Data Manual...");
        pd.setCancelable(true);
        pd.show();
    }

    /**
     * The FTP username and password are the same for both modes; only the host and port pairs
     * depend on the flag.
     */
    private void setNetworkSetting(boolean isInternet){
        UserFtp = settingHelper.getUsernameFTP();
        PwdFtp = settingHelper.getPasswordFTP();
        if (isInternet) {
            IpAddr = settingHelper.getIpPublic();
            Port = settingHelper.getPortPublic();
            IpFtp = settingHelper.getIpPublicFTP();
            PortFtp = settingHelper.getPortPublicFTP();
        }else{
            IpAddr = settingHelper.getIpLocal();
            Port = settingHelper.getPortLocal();
            IpFtp = settingHelper.getIpLocalFTP();
            PortFtp = settingHelper.getPortLocalFTP();
        }
    }

    /**
     * Always selects the public addresses, and uploadManual selects them again with inet true.
     */
    public void startUpload(boolean progress,Cursor c) {
        setNetworkSetting(true);
        doUpload(progress, c);
    }

    private void doUpload(final boolean progress,final Cursor cur){
        new AsyncTask<String, Integer, String[]>() {
            @Override
            protected void onPreExecute() {
                if (progress) {
                    showProgress();
                }
            }

            @Override
            protected String[] doInBackground(String... arg0) {
                // Runs off the UI thread, so the cursor is read and the network is used here.
                return uploadManual(cur, true);
            }

            @Override
            protected void onPostExecute(String val[]) {
                // Dialog, message and fragment refresh happen only when a dialog was shown; val[1]
                // stays null for a null or empty cursor.
                if (progress) {
                    pd.dismiss();
                    DialogHelper.ShowDialogM("PESAN_UPLOAD", val[1], context, android.R.drawable.ic_dialog_info);
                    ((UploadFragment)fragment).setManual();
                }
            }
        }.execute(null, null, null);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String[] uploadManual(Cursor c,boolean inet) {
        // val[0] is never set, and val[1] ends up holding the message of the last row processed.
        // For example, with three rows where the second fails and the third succeeds, the third
        // row's message is returned.
        setNetworkSetting(inet);
        String val[] = new String[2];
        try {
            try {
                db.open();
                if (c != null) {
                    // Column mapping: 0 is the customer id, 1 the address, 3 the report code, 4
                    // the note, 5 the coordinates, 6 the reporter code and 7 the photo name.
                    // Column 2 is not read.
                    c.moveToFirst();
                    while (c.isAfterLast() == false) {
                        setKritLaporan(c.getString(3));
                        setNoDS(c.getString(0));
                        setAlamat(c.getString(1));
                        setKoordinat(c.getString(5));
                        setCatatan(c.getString(4));
                        setKdPelapor(c.getString(6));
                        setNmFoto(c.getString(7));
                        // KirimData takes its input from the fields set just above, so these
                        // setters must run first.
                        String KirimData[] = KirimData();
                        if (Objects.equals(KirimData[0], "1")) {   //kirim katalog dan foto
                            // The photo is expected at external storage / FolderUtama / Manual /
                            // photo name.
                            String nmFile = CameraHelper.FolderUtama + "/Manual/" + NmFoto;
                            File sourcefile = new File(Environment.getExternalStorageDirectory() + "/" + nmFile);
                            // A non-numeric FTP port makes parseInt throw, which ends the loop
                            // through the catch below with the exception text as the result.
                            String[] hasilFTP = FTPHelper.sentFTPFileLap(sourcefile, UserFtp, PwdFtp, IpFtp, Integer.parseInt(PortFtp));
                            KirimData[1] = "Catatan Manual & " + hasilFTP[1];
                            if (c.getCount() > 0) {
                                val[1] = KirimData[1];
                            } else {
                                val[1] = null;
                            }
                            // Marks the row as sent using its column 0 id, so it is not counted as
                            // pending again.
                            db.updateManTransfer(c.getString(0));
                        } else {
                            val[1] = "Catatan Manual Gagal dikirim, " + KirimData[1];
                        }
                        Log.i("TransMan", "test4");
                        c.moveToNext();
                    }
                }
            } catch (Exception e) {
                // Any exception stops the remaining rows; the finally block still closes the
                // database.
                Log.e("TransMan", e.toString());
                val[1] = e.toString();
            } finally {
                db.close();
            }
        } catch (Throwable e) {
        }

        return val;
    }

    /**
     * Builds a form-encoded body, joining pairs with & and encoding each name and value as UTF-8.
     * For example, idlgn 12 and alamat "Jl A" give "idlgn=12&alamat=Jl+A". A null value makes
     * URLEncoder throw, which KirimData reports as a failure.
     */
    private String getQuery(List<NameValuePair> params) {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            try {
                result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            result.append("=");

            try {
                result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return result.toString();
    }
    /**
     * Returns "1" and the response text when the request and the read finish without an exception,
     * otherwise "0" and the exception message. The body is passed back unparsed.
     */
    private String[] KirimData() {
        HttpURLConnection conn = null;
        String[] Pesan = new String[2];
        try {
            URL url = new URL("http://" + IpAddr + ":" + Port + "/" +WebFolder + "/upload_man_baca.php");
            conn = (HttpURLConnection) url.openConnection();
            // Waits up to 60 seconds both to connect and for each read.
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("idlgn", NoDS));
            params.add(new BasicNameValuePair("alamat", Alamat));
            params.add(new BasicNameValuePair("kode", KritLaporan));
            // tgl is the device date and time at sending, not when the note was recorded.
            params.add(new BasicNameValuePair("tgl", DialogHelper.getNowDateTime()));
            params.add(new BasicNameValuePair("stand", Catatan));
            params.add(new BasicNameValuePair("koord", Koordinat));
            params.add(new BasicNameValuePair("cater", KdPelapor));
            params.add(new BasicNameValuePair("nmfoto", NmFoto));

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            String query = getQuery(params);
            writer.write(query);
            // The body has to be fully written and closed before the response is requested below.
            writer.close();

            conn.connect();
            // HttpURLConnection throws on error status codes here, which turns the result into
            // "0".
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer stringBuffer = new StringBuffer();
            String inputString = null;
            // Response lines are joined without separators.
            while ((inputString = inputReader.readLine()) != null) {
                stringBuffer.append(inputString);
            }
            inputReader.close();
            Pesan[0] = "1";
            Pesan[1] = stringBuffer.toString();
        } catch (Exception ex) {
            Pesan[0] = "0";
            Pesan[1] = ex.getMessage();
            Log.e("TransMan",ex.toString());
        } finally {
            // Releases the connection whether the request succeeded or failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return Pesan;
    }
}
