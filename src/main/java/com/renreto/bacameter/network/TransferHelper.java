/*
 * Uploads meter-reading rows from a cursor to a web server, sends each row's meter and house
 * photos over FTP or as an HTTP multipart upload, and logs every outcome to the local database.
 * doUploadSync runs doSyncBulk on an AsyncTask behind a horizontal progress dialog whose maximum
 * is the row count. The worker thread updates that dialog through the activity's UI thread, so the
 * context must be a MainActivity whenever progress is shown. setNetworkSetting fills the address,
 * port and FTP fields that every request method reads, so it must run first; doSyncBulk calls it
 * before anything else. The request helpers return two-element arrays holding "1" or "0" and then
 * a message or server reply.
 */
package com.renreto.bacameter.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renreto.bacameter.CodApp;
import com.renreto.bacameter.R;
import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.common.CameraHelper;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.common.SettingHelper;
import com.renreto.bacameter.database.Db_Helper;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class TransferHelper {
	private Context context;
	private SettingHelper settingHelper;
	private Db_Helper db;
	/**
	 * Path segment between host:port and each PHP script name.
	 */
	private String WebFolder;
	/**
	 * Filled by setNetworkSetting and read by the upload methods, so they are null until it runs.
	 */
	private String Port,UserFtp, PwdFtp;
	private String IpAddr,IpFtp,PortFtp;
	/**
	 * Created in onPreExecute; the worker's message and progress setters rely on it already
	 * existing.
	 */
	private ProgressDialog pd;

	public TransferHelper(Context c){
		WebFolder="meter_read";
		context=c;settingHelper = new SettingHelper(c);db=new Db_Helper(context);
	}

	/**
	 * max is the row count; doSyncBulk reports a 1-based counter, so with 3 rows the bar steps
	 * through 1, 2 and 3 and ends full.
	 */
	private void showProgress(int max){
		pd = new ProgressDialog(context);
		pd.setProgressStyle(R.style.AlertDialogCostum);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL) ;
		pd.setMessage("Uploading...");
		pd.setCancelable(true);
		pd.setMax(max);
		pd.show();
	}
	
	/**
	 * FTP credentials are the same for both networks; only the addresses and ports switch between
	 * the public and local settings.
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
	 * Always selects the public (internet) settings.
	 */
	public void startUploadSync(int JmlData,Cursor c){
		doUploadSync(JmlData, c,true);
	}
	
	/**
	 * The cursor is read on the background thread, so the caller must keep it open and positioned
	 * data intact until the task finishes.
	 */
	public void doUploadSync(final int JmlData, final Cursor c,final boolean isInternet)
	{
		new AsyncTask<String, Integer, String[]>(){
			@Override
		    protected void onPreExecute() {
				showProgress(JmlData);
		    }

			@Override
		    protected String[] doInBackground(String... arg0) {

		        return doSyncBulk(c,isInternet,true);

		    }
			
			  @Override
		        protected void onPostExecute(String[] s) {
		            // When no data row was accepted, doSyncBulk leaves s[1] null, and that null is
		            // what gets passed here.
		            pd.dismiss();
					DialogHelper.ShowDialogM("PESAN_UPLOAD",s[1],context,android.R.drawable.ic_dialog_info);
		        }
			
		}.execute(null, null, null);
	}
	
	/**
	 * pd belongs to the main thread while doSyncBulk runs on the worker, so the update is posted
	 * to the activity's UI thread.
	 */
	private void setPesanDialog(final String Pesan){
		((MainActivity)context).runOnUiThread(new Runnable() {
		      public void run() {
		          pd.setMessage(Pesan);
		      }
		 });
	}
	
	private void setProgressDialog(final int progress){
		((MainActivity)context).runOnUiThread(new Runnable() {
		      public void run() {
		          pd.setProgress(progress);
		      }
		 });
	}
	
	/**
	 * Rows are handled strictly one after another: send the reading, then the meter photo, then
	 * the house photo, writing a log entry for each step. Only val[1] is filled; it holds the
	 * summary message, or null.
	 */
	public String[] doSyncBulk(Cursor c,boolean isInternet,boolean Progress){
		setNetworkSetting(isInternet);
        String[] val=new String[2];
        String[] PesanJson,FtpMeter,FtpRumah,psnRumah,psnMeter;
        // Jml is the 1-based row counter for the progress bar; the other counters count the
        // successful uploads of each kind.
        int Jml = 1,JmlData=0,JmlMeter=0,JmlRumah=0;
        if (c != null) {
        	String Idlgn,Stand,BlTh,Pm,KdCtt,TgCtt,St,KodeRead,Koord,Koord_x,Koord_y,cRbm;
        	File file;boolean Dt,Mtr,Rmh;
        	// On an empty cursor isAfterLast is already true, so the loop is skipped and null is
        	// returned.
        	c.moveToFirst();
            while(c.isAfterLast() == false){
            	// a row is marked as transferred only when its data and both photos went through
            	Dt=false;Mtr=false;Rmh=false;
            	// Columns are read by position, so the query behind the cursor must keep this
            	// column order.
            	Idlgn=c.getString(0);Stand=c.getString(1);
            	BlTh=c.getString(2);Pm=c.getString(3);
            	KdCtt=c.getString(4);TgCtt=c.getString(5);
            	// Column 6 must contain a comma and the status column a number; a row without them
            	// is logged as an error and stays pending, and the loop goes on.
            	try {
            	Koord=c.getString(6);Koord_x=Koord.split(",")[0];Koord_y=Koord.split(",")[1];
            	St=c.getString(7);KodeRead=DialogHelper.getKodeString(Integer.parseInt(St));cRbm=c.getString(8);
            	if(Progress)
            		setPesanDialog("Uploading Data... ("+Idlgn+")");
            	// A "0" result (network error or HTTP error status) skips the whole block: nothing
            	// is logged and the row stays pending.
            	PesanJson=doUploadHasilBaca(Idlgn,BlTh,Stand,KdCtt,Pm,TgCtt,Koord_x,Koord_y,St,cRbm);
                if(PesanJson[0]=="1"){
						// The reply must be a JSON array whose first object has an integer "st"; a
						// reply of any other shape throws and is logged under ERROR.
						JSONArray arr=new JSONArray(PesanJson[1]);
						JSONObject jObj = arr.getJSONObject(0);
						// When st is 0 or less, no photos are sent and the row stays pending.
						if(jObj.getInt("st")>0){
							JmlData=JmlData+1;Dt=true;                                
							insertLog(Idlgn,DialogHelper.getNowDateTime(),"Data berhasil dikirim.","DATA");
							String dirUtama = Environment.getExternalStorageDirectory()+"/"+ CameraHelper.FolderUtama;
						    // Photo names join id, status code string and BlTh; for example, id
						    // 5001, code K and BlTh B give 5001-K-B-M.jpg, and the house photo
						    // ends in -R.jpg instead.
						    file = new File(dirUtama+"/"+Idlgn+"-"+KodeRead+"-"+BlTh+"-M.jpg");
						    if(file.isFile()){
						    	if(Progress)
						    		setPesanDialog("Uploading Foto Meter... ("+Idlgn+")");
						    	// The FTP port is parsed here, so a non-numeric port setting
						    	// throws after the data has already been logged as sent.
						    	if(settingHelper.getIsUseFTP()){
						    		// The boolean is false for the meter photo and true for the
						    		// house photo.
						    		FtpMeter=FTPHelper.sentFTPFile(Idlgn, false, BlTh, file, UserFtp, PwdFtp, IpFtp, Integer.parseInt(PortFtp));
						        	if(FtpMeter[0]=="1"){
						        		JmlMeter=JmlMeter+1;Mtr=true;
						        	}
						        	insertLog(Idlgn,DialogHelper.getNowDateTime(),FtpMeter[1],"METER");
						    	}else{
						    		psnMeter=sentImageviaWeb(file);
						    		if(psnMeter[0]=="1"){
						    			JmlMeter=JmlMeter+1;Mtr=true;
						    		}
						    		insertLog(Idlgn,DialogHelper.getNowDateTime(),psnMeter[1],"METER");
						    	}						    	
							}else{
								// A missing photo counts as done, so a row without photos can
								// still be marked transferred.
								Mtr=true;
								insertLog(Idlgn,DialogHelper.getNowDateTime(),"Foto meter tidak ada.","METER");
							}
						    file = new File(dirUtama+"/"+Idlgn+"-"+KodeRead+"-"+BlTh+"-R.jpg");
						    if(file.isFile()){
						    	if(Progress)
						    		setPesanDialog("Uploading Foto Rumah... ("+Idlgn+")");
						    	if(settingHelper.getIsUseFTP()){
						    		FtpRumah=FTPHelper.sentFTPFile(Idlgn, true, BlTh, file, UserFtp, PwdFtp, IpFtp, Integer.parseInt(PortFtp));
						    		if(FtpRumah[0]=="1"){
						    			JmlRumah=JmlRumah+1;Rmh=true;
							    	}
						    		insertLog(Idlgn,DialogHelper.getNowDateTime(),FtpRumah[1],"RUMAH");
						    	}else{
						    		psnRumah=sentImageviaWeb(file);
						    		if(psnRumah[0]=="1"){
						    			JmlRumah=JmlRumah+1;Rmh=true;
							    	}
						    		insertLog(Idlgn,DialogHelper.getNowDateTime(),psnRumah[1],"RUMAH");
						    	}						    	
							}else{
								Rmh=true;
								insertLog(Idlgn,DialogHelper.getNowDateTime(),"Foto rumah tidak ada.","RUMAH");
							}
						}
						if(Dt && Mtr && Rmh){
					    	updateTransState(Idlgn);
					    }
                }
            	} catch (Exception ex) {
            		insertLog(Idlgn,DialogHelper.getNowDateTime(),ex.toString(),"ERROR");
            	}
                // Progress advances even for failed rows, so the bar always reaches the row count.
                if(Progress)
                	setProgressDialog(Jml);
                c.moveToNext();Jml++;
            }
        }
        // Photos are only attempted after an accepted data row, so JmlMeter can't exceed JmlData;
        // the message is therefore null exactly when no data row went through. House photo counts
        // are left out of it. For example, 2 rows and 1 meter photo give "2 Data Uploaded. \n1
        // Foto Meter Uploaded. \n".
        if(JmlData==0 && JmlMeter==0){
        	val[1]=null;
        }else{
        	val[1]=String.valueOf(JmlData)+" Data Uploaded. \n";
        	val[1]=val[1]+String.valueOf(JmlMeter)+" Foto Meter Uploaded. \n";
        }
        return val;
	}
	
	/**
	 * The database is opened and closed on every write; Jns is one of DATA, METER, RUMAH or ERROR.
	 */
	private void insertLog(String IDLGN,String Tgl,String Ket,String Jns){
		db.open();db.InsertLog(IDLGN, Tgl, Ket, Jns);db.close();
	}
	
	private void updateTransState(String Idlgn){
		db.open();db.updateStTransfer(Idlgn);db.close();
	}
	
	/**
	 * Only a 200 answer counts as success; the server reply body is not read.
	 */
	private String[] sentImageviaWeb(File sentFile){
	    String[] val=new String[2];
	    try {
	        DefaultHttpClient httpClient = new DefaultHttpClient();
	        HttpContext localContext = new BasicHttpContext();
	        // Uses the web address and port, not the FTP ones, and sends the file as the form
	        // field "uploadedfile".
	        HttpPost httpPost = new HttpPost("http://" + IpAddr +":"+Port+"/"+WebFolder+"/upload_foto.php");
	        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	        entity.addPart("uploadedfile", new FileBody(sentFile));
	        httpPost.setEntity(entity);
	        HttpResponse response = httpClient.execute(httpPost, localContext);
	        if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
	        	val[0]="1";val[1]="Pengiriman dari foto via Web Sukses.";
	        }else{
	        	val[0]="0";val[1]="Pengiriman foto via Web Gagal, "+response.getStatusLine();
	        }
	    } catch (Exception ex) {
	    	val[0]="0";val[1]=ex.toString();
	    }
	    return val;
	}
	
	/**
	 * Posts the ten reading fields as a URL-encoded form, with 60-second connect and read
	 * timeouts. Any reply body read without an exception counts as success, and its lines are
	 * joined without separators for the caller to parse.
	 */
	private String[] doUploadHasilBaca(String Idlgn,String Blth,String Stand,String KdCtt,String Pm,String TglCtt,String Posx,String Posy,String st,String cRbm){
		String[] val=new String[2];
		HttpURLConnection conn = null;
	    try
	    {
	        URL url = new URL("http://"+IpAddr+":"+Port+"/"+WebFolder+"/upload_hasil_baca.php");
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(60000);
	        conn.setConnectTimeout(60000);
	        conn.setRequestMethod("POST");
	        conn.setDoInput(true);
	        conn.setDoOutput(true);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("idlgn",Idlgn));
			params.add(new BasicNameValuePair("blth",Blth));
			params.add(new BasicNameValuePair("stand",Stand));
			params.add(new BasicNameValuePair("kdctt",KdCtt));
			params.add(new BasicNameValuePair("pm",Pm));
			params.add(new BasicNameValuePair("tglctt",TglCtt));
			params.add(new BasicNameValuePair("posx",Posx));
			params.add(new BasicNameValuePair("posy",Posy));
			params.add(new BasicNameValuePair("st",st));
			params.add(new BasicNameValuePair("crbm",cRbm));
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
			writer.write(getQuery(params));
			writer.close();
	        conn.connect();
	        // HttpURLConnection throws here on an error status of 400 or above, so such answers
	        // become "0" with the exception text.
	        BufferedReader inputReader = new BufferedReader(new  InputStreamReader(conn.getInputStream()));
	        StringBuffer stringBuffer = new StringBuffer();
	        String inputString;
	        while ((inputString = inputReader.readLine()) != null){
	        	stringBuffer.append(inputString);
	        }
	        inputReader.close();
	        val[0]="1";val[1]=stringBuffer.toString();
	    } catch (Exception ex) {
	    	val[0]="0";val[1]=ex.toString();
	    } finally {
	    	if(conn!=null)
	    		conn.disconnect();
	    }
	    return val;
	}
	
	/**
	 * Encodes names and values in UTF-8 and joins them with &; for example, (idlgn, "12 3") and
	 * (st, "1") give "idlgn=12+3&st=1".
	 */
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
	
	private String[] uploadBacaMeter(final String Idlgn,final String Blth,final String Stand,final String KdCtt,final String Pm,final String TglCtt,final String Posx,final String Posy,final String st,final String cRbm){
		final String[] val=new String[2];
		String tag_string_req = "uploadBM";
        StringRequest strReq = new StringRequest(Request.Method.POST,
        	"http://" + IpAddr +":"+Port+"/"+WebFolder+"/upload_hasil_baca.php", new Response.Listener<String>() { 
	            @Override
	            public void onResponse(String response) {
	                try {
		            	JSONObject jObj = new JSONObject(response);
		            	val[0]="1";val[1]=jObj.getString("ket");
	                } catch (Exception ex) {
	            	val[0]="0";val[1]=ex.toString();
	                }
	            }

        }, new Response.ErrorListener() { 
	            @Override
	            public void onErrorResponse(VolleyError error) {
	                Log.e("InsSell", "Sell Error: " + error.getMessage());
	                Toast.makeText(context,error.getMessage(), Toast.LENGTH_LONG).show();
	            }

        }) {

	            // Sends the same ten form fields as doUploadHasilBaca.
	            @Override
	            protected Map<String, String> getParams() {
	                Map<String, String> params = new HashMap<String, String>();
					params.put("idlgn",Idlgn);
					params.put("blth",Blth);
					params.put("stand",Stand);
					params.put("kdctt",KdCtt);
					params.put("pm",Pm);
					params.put("tglctt",TglCtt);
					params.put("posx",Posx);
					params.put("posy",Posy);
					params.put("st",st);
					params.put("crbm",cRbm);
	                return params;
	            }
        };
        // The request goes on the application-wide Volley queue under the tag uploadBM.
        CodApp.getInstance().addToRequestQueue(strReq, tag_string_req);
		return val;
	}

}
