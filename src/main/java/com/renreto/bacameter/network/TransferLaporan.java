/*
 * Sends a single field report, whose values are set through the setters, to the server's report
 * script. When that request succeeds, it also uploads the report's photo from the Laporan
 * subfolder over FTP. startUpload selects the public network settings and then runs both steps on
 * an AsyncTask behind a spinner dialog. When the task ends, it shows the resulting message and
 * clears the owning fragment. The setters must be called before startUpload, because the worker
 * thread reads those fields.
 */
package com.renreto.bacameter.network;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.renreto.bacameter.common.CameraHelper;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.common.SettingHelper;
import com.renreto.bacameter.fragment.LaporanFragment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TransferLaporan {
	private Context context;
	private SettingHelper settingHelper;
	private String WebFolder;
	private String Port,UserFtp, PwdFtp;
	private String IpAddr,IpFtp,PortFtp;
	private ProgressDialog pd;
	/**
	 * Report values sent by KirimData; NmFoto also names the photo file that is uploaded
	 * afterwards.
	 */
	private String NoDS,KritLaporan,Koordinat,Catatan,KdPelapor,NmFoto;
	private Fragment fragment;

	/**
	 * f must be a LaporanFragment, because onPostExecute casts it in order to clear the form.
	 */
	public TransferLaporan(Context c,Fragment f){
		WebFolder="Meter_read";
		context=c;
		settingHelper = new SettingHelper(context);
        fragment=f;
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
	 * No maximum or horizontal style is set, so the dialog shows an indeterminate spinner.
	 */
	private void showProgress(){
		pd = new ProgressDialog(context);
		pd.setTitle("Processing...");
		pd.setMessage("Uploading Data...");
		pd.setCancelable(true);
		pd.show();
	}
	
	/**
	 * FTP credentials are shared by both networks; isInternet switches only the addresses and
	 * ports.
	 */
	private void setNetworkSetting(boolean isInternet){
		UserFtp=settingHelper.getUsernameFTP();
		PwdFtp=settingHelper.getPasswordFTP();
		if(isInternet){
	        IpAddr=settingHelper.getIpPublic();
	        Port=settingHelper.getPortPublic();
	        IpFtp=settingHelper.getIpPublicFTP();
	        PortFtp=settingHelper.getPortPublicFTP();
		}else{
			IpAddr=settingHelper.getIpLocal();
	        Port=settingHelper.getPortLocal();
	        IpFtp=settingHelper.getIpLocalFTP();
	        PortFtp=settingHelper.getPortLocalFTP();
		}
	}

	
	/**
	 * Always uses the public settings, so a report is never sent over the local network.
	 */
	public void startUpload(){
		setNetworkSetting(true);
		doUpload();
	}
	
	private void doUpload()
	{
		new AsyncTask<String, Integer, String[]>(){
			@Override
			protected void onPreExecute() {
				showProgress();
			}

			@Override
			protected String[] doInBackground(String... arg0) {
				String[] KirimData=KirimData();
				// The photo is sent only after the report was accepted. The server reply is then
				// replaced by "Laporan & " followed by the FTP result message. On failure, the
				// message is the exception text.
				if(KirimData[0]=="1"){
					KirimData[1]="Laporan & "+FTPHelper.sentFTPFileLap(new File(Environment.getExternalStorageDirectory()+"/"+ CameraHelper.FolderUtama+"/Laporan/"+NmFoto),UserFtp, PwdFtp, IpFtp, Integer.parseInt(PortFtp))[1];
				}

				return KirimData;
			}

			@Override
			protected void onPostExecute(String[] s) {
				pd.dismiss();
				DialogHelper.ShowDialogM("PESAN_UPLOAD",s[1],context,android.R.drawable.ic_dialog_info);
				((LaporanFragment)fragment).KosongLap();
			}

		}.execute(null, null, null);
	}
	
	private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
	{
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (NameValuePair pair : params)
		{
			if (first)
				first = false;
			else
				result.append("&");
			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return result.toString();
	}
	
	/**
	 * Posts seven form fields with 60-second timeouts. Any reply body read without an exception
	 * counts as success, whatever that body says.
	 */
	private String[] KirimData(){
		String[] Pesan=new String[2];
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL("http://"+IpAddr+":"+Port+"/"+WebFolder+"/upload_lap_baca.php");
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(60000);
			conn.setConnectTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("idlgn",NoDS));
			params.add(new BasicNameValuePair("kode",KritLaporan));
			// The date sent is the moment of upload, not a value stored with the report.
			params.add(new BasicNameValuePair("tgl",DialogHelper.getNowDateTime()));
			params.add(new BasicNameValuePair("ket",Catatan));
			params.add(new BasicNameValuePair("koord",Koordinat));
			params.add(new BasicNameValuePair("pelapor",KdPelapor));
			params.add(new BasicNameValuePair("nmfoto",NmFoto));
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
			writer.write(getQuery(params));
			writer.close();
			conn.connect();
			BufferedReader inputReader = new BufferedReader(new  InputStreamReader(conn.getInputStream()));
			StringBuffer stringBuffer = new StringBuffer();
			String inputString;
			while ((inputString = inputReader.readLine()) != null){
				stringBuffer.append(inputString);
			}
			inputReader.close();
			Pesan[0]="1";
			Pesan[1]=stringBuffer.toString();
		} catch (Exception ex) {
			Pesan[0]="0";Pesan[1]=ex.getMessage();
		} finally {
			if(conn!=null)
				conn.disconnect();
		}
		return Pesan;
	}

}
