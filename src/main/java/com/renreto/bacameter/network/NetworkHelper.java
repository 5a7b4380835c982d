/*
 * Downloads text over HTTP from the public host and port stored in SettingHelper, then hands the
 * response to SqlliteHelper_Setup to store. StartdownloadData records the download kind,
 * showPilihDialog1 loads the host and port into fields, and StartSyncData runs an AsyncTask. That
 * task shows an indeterminate progress dialog, fetches the URL on a background thread, and on the
 * UI thread either stores the body or shows the error text. IpAddr, Port, KritDownload and pd are
 * written by earlier steps and read by later ones, so they act as shared state. The no-argument
 * constructor leaves context and settingHelper null, which showPilihDialog1 needs.
 */
package com.renreto.bacameter.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.renreto.bacameter.R;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.common.SettingHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkHelper {
    private Context context;
    private Fragment fragment;
    private ProgressDialog pd;
    private SettingHelper settingHelper;
    private String WebFolder = "meter_read";
    private String IpAddr;
    private String Port;
    private boolean delBacaan;
    /**
     * Selects the storage step after a successful download: 2 and 3 are passed to
     * SqlliteHelper_Setup, and any other value stores nothing.
     */
    public int KritDownload;
    public String data;

    public NetworkHelper() {
    }

    public NetworkHelper(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        settingHelper = new SettingHelper(context);
    }

    /**
     * address is the path appended after the web folder. The final parameter is copied into the
     * field of the same name that onPostExecute switches on.
     */
    public void StartdownloadData(String address, final int KritDownload, boolean delBacaan) {
        this.KritDownload = KritDownload;
        this.delBacaan = delBacaan;
        showPilihDialog1("Pilih jalur komunikasi data?", "Internet", "Local", address);
    }

    /**
     * Reads the host and port into fields before the background task starts, so getValueByAddress
     * sees them from its thread.
     */
    private void showPilihDialog1(String Title, String Pilih1, String Pilih2, final String Address) {
        IpAddr = settingHelper.getIpPublic();
        Port = settingHelper.getPortPublic();
        StartSyncData(Address);
    }

    private void StartSyncData(final String address) {
        new AsyncTask<String, Integer, String[]>() {
            @Override
            protected void onProgressUpdate(Integer... progress) {
            }

            @Override
            protected void onPreExecute() {
                showProgress("Loading", "Loading...!");
            }

            @Override
            protected String[] doInBackground(String... params) {
                return getValueByAddress(address);
            }

            @Override
            protected void onPostExecute(String[] msg) {
                pd.dismiss();
                // This compares references. It matches because getValueByAddress assigns the same
                // interned "1" literal.
                if (msg[0] == "1") {
                    SqlliteHelper_Setup sqlHelper_Setup = new SqlliteHelper_Setup(context, fragment);
                    switch (KritDownload) {
                        case 2:
                            sqlHelper_Setup.StartSimpanData(msg[1], 2);
                            break;
                        case 3:
                            sqlHelper_Setup.StartSimpanData(msg[1], 3);
                            break;
                    }
                } else {
                    DialogHelper.ShowDialogM("ERROR", msg[1], context, R.drawable.ic_error);
                }
            }
        }.execute(null, null, null);
    }

    private void showProgress(String Title, String Message) {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(R.style.AlertDialogCostum);
        pd.setTitle(Title);
        pd.setMessage(Message);
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    private String[] getValueByAddress(String address) {

        String[] val = new String[2];

        try {
            URL link = new URL("http://" + IpAddr + ":" + Port + "/" + WebFolder + "/" + address);
            HttpURLConnection conn = (HttpURLConnection) link.openConnection();

            // 180000 ms gives three minutes for both the connect and each read.
            conn.setReadTimeout(180000);
            conn.setConnectTimeout(180000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.connect();
            // An HTTP error status makes getInputStream throw, so it ends in the catch block as a
            // "0" result.
            InputStream is = conn.getInputStream();

            BufferedReader inputReader = new BufferedReader(new InputStreamReader(is));
            StringBuffer stringBuffer = new StringBuffer();
            String inputString;
            // readLine drops the line breaks, so the body is joined without separators. For
            // example, lines "[1," and "2]" become "[1,2]".
            while ((inputString = inputReader.readLine()) != null) {
                stringBuffer.append(inputString);
            }

            if (is != null) {
                is.close();
            }
            val[0] = "1";
            val[1] = stringBuffer.toString();

        } catch (Exception ex) {
            val[0] = "0";
            val[1] = ex.toString();
        }
        return val;
    }
}
