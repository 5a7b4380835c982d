/*
 * Loads a picture into an ImageView on a background thread and keeps a copy in a file under
 * external storage as a cache. Both AsyncTasks check for that cached file first and reach the
 * network only when it is missing. DownloadImageTaskWeb fetches over HTTP and returns a Bitmap.
 * DowloadImgPlg fetches over FTP, using credentials from SettingHelper, and returns a status and
 * file path pair that compressBitmap decodes at reduced size. Each onPostExecute runs on the UI
 * thread and either sets the image or writes an error into the given TextView, while switching the
 * ProgressBar and ImageView visibility.
 */
package com.renreto.bacameter.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renreto.bacameter.network.FTPHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageHelper {

	public Context context;
	/**
	 * Read by DowloadImgPlg for the FTP user name, password, public host and port.
	 */
	private SettingHelper setting;
	private int Jenis;
	
	public DownloadImageHelper(Context context)
	{
		this.context=context;
		setting=new SettingHelper(context);
	}
	
	public void startDownloadImage(ImageView imgView, ProgressBar PgImg, String Idlgn, String Blth,int Jns,TextView txtPesan)
	{
		
	}
	
	private Bitmap compressBitmap(String imgPath)
	{	
		// This first pass reads only the width and height into bmpOptions; no pixel memory is
		// allocated.
		BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
		bmpOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, bmpOptions);

		int currHeight = bmpOptions.outHeight;
		int currWidth  = bmpOptions.outWidth;
		int sampleSize=1;

		// Images of at most 320x240 keep sampleSize 1 and are decoded at full size.
		if(currHeight > 240 || currWidth > 320)
		{
			if(currWidth > currHeight)
			{
				// For a landscape 1280x960 image this gives round(960/240)=4, so the decode is
				// about 320x240.
				sampleSize = Math.round(currHeight/240.0F);
			}	
			else
			{
				// For a portrait 600x800 image this gives round(600/320)=round(1.875)=2.
				sampleSize = Math.round(currWidth/320.0F);
			}
		}

		bmpOptions.inSampleSize = sampleSize; 
		// The second pass decodes the pixels at the chosen sample size, reusing the same options.
		bmpOptions.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(imgPath, bmpOptions);
	}
	
	
	/**
	 * Shows the image for one Idlgn, read from the Gtech cache folder or from the web when that
	 * file is absent.
	 */
	private class DownloadImageTaskWeb extends AsyncTask<String, Void, Bitmap> {
		
		ImageView bmImage;
		ProgressBar Pg;
		TextView txtPesan;
		
	    public DownloadImageTaskWeb(ImageView bmImage,ProgressBar Pg,TextView txtPesan) {
	        this.bmImage = bmImage;
	        this.Pg=Pg;
	        this.txtPesan=txtPesan;
	        
	        // The image view is shown and the progress bar hidden while loading; onPostExecute
	        // keeps them so on success and sets the picture.
	        bmImage.setVisibility(ImageView.VISIBLE);
	        Pg.setVisibility(ProgressBar.GONE);
	    }

	    protected Bitmap doInBackground(String... urls) {
	        Bitmap bitmap=null;
	        
	        try
	        {
	        	// urls[0] is not a URL. It is the Idlgn that names both the cache file and the
	        	// remote file.
	        	String Idlgn = urls[0];
		        File f = new File(Environment.getExternalStorageDirectory() + "/" + CameraHelper.FolderUtama + "/" + "Tmp" + "/"+ "Gtech" + '/' +Idlgn +".jpg");
				if(f.isFile())
				{
					// decodeFile returns null for a file it cannot decode, and onPostExecute then
					// shows the error text.
					bitmap=BitmapFactory.decodeFile(f.getAbsolutePath());
				}
				else
				{
					String urldisplay = "http://203.0.113.10:8732/web/bacameter/" + Idlgn + ".jpg";
				   
					InputStream in = new URL(urldisplay).openStream();
					
					bitmap = BitmapFactory.decodeStream(in);
					// Content that does not decode leaves no cache file, so a later load fetches it again.
					if(bitmap==null)
						return null;
		   	 		
		   	 		// createNewFile throws IOException if the Tmp/Gtech folder does not exist. The
		   	 		// catch then returns null, so that folder must already exist for the image to
		   	 		// show.
		   	 		f.createNewFile();
		   	 		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		   	 		
		   	 		bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
		   	 		byte[] bitmapdata = bos.toByteArray();
		   	 		FileOutputStream fos = new FileOutputStream(f);
		   	 		fos.write(bitmapdata);
		   	 		fos.close();
				}
				
	        } catch (Exception e) {
	            // Any failure, including a failed cache write after a good download, gives a null
	            // result, and onPostExecute turns that into the error message.
	            bitmap=null;
	        }
	        
	        return bitmap;
	    }

	    protected void onPostExecute(Bitmap result) {
	    	if(result!=null)
	    	{
	    		bmImage.setVisibility(ImageView.VISIBLE);
	    		Pg.setVisibility(ProgressBar.GONE);
	    		bmImage.setImageBitmap(result);
	    	}
	    	else
	    	{
	    		// On failure the progress bar is shown again next to the image view, and the
	    		// message explains the failure.
	    		Pg.setVisibility(ProgressBar.VISIBLE);
	    		bmImage.setVisibility(ImageView.VISIBLE);
	    		txtPesan.setText("Cannot Retrive File.");
	    	}
	    }
	}
	
	/**
	 * Fetches the picture for one Idlgn and BlTh pair into the Pm cache folder. It returns a
	 * status array rather than a Bitmap, so decoding happens on the UI thread.
	 */
	private class DowloadImgPlg extends AsyncTask<String, Void, String[]>
	{
		ProgressBar Pg;
		ImageView imgPlg;
		TextView txtPesan;
		
		public DowloadImgPlg(ImageView imgPelanggan, ProgressBar Pg, TextView txtPesan)
		{
			this.Pg=Pg;
			imgPlg=imgPelanggan;
			this.txtPesan=txtPesan;
			
			this.Pg.setVisibility(ProgressBar.GONE);
			imgPlg.setVisibility(ImageView.VISIBLE);
		}
		
		@Override
		protected String[] doInBackground(String... params) {
			// Pesan[0] is "1" with a file path in Pesan[1] on success, or "0" with an error text.
			String Pesan[]=new String[2];
			File FileLocal=null;
			try
			{
    			String KdFoto="";

        	
        		String Idlgn=params[0];
        		String BlTh=params[1];
            
	           	// The local name is Idlgn-BlTh.jpg, so each pair has one cache file. An existing
	           	// file counts as a hit and skips FTP.
	           	FileLocal = new File(Environment.getExternalStorageDirectory() + "/" + CameraHelper.FolderUtama + "/" + "Tmp" + "/"+ "Pm" + '/' +Idlgn+"-"+BlTh+".jpg");
	        	try
		        {
		        	if(FileLocal.isFile())
		        	{
		        		Pesan[0]="1";
		        		Pesan[1]=FileLocal.getAbsolutePath();
		        	}
		        	else
		        	{
		            	// The remote folder uses the first character of Idlgn after "0": for Idlgn
		            	// "512345" it is rumah/05. With KdFoto empty, the file name contains
		            	// "512345--". The port setting defaults to "", which makes parseInt throw.
		            	String[] FTPPesan=FTPHelper.getFileFTP("pelayanan/"+BlTh+"/rumah/0"+Idlgn.substring(0,1)+"/"+Idlgn+"-"+KdFoto+"-"+BlTh+"-R.jpg", FileLocal,setting.getUsernameFTP(),setting.getPasswordFTP(),setting.getIpPublicFTP(),Integer.parseInt(setting.getPortPublicFTP()));
		            	Pesan[0]=FTPPesan[0];
		            	Pesan[1]=FTPPesan[1];
		        	}
		        }
		        catch(Exception ex)
		        {
		        	// A parse or FTP exception lands here, the partly written local file is
		        	// deleted, and the error text becomes the message.
		        	Pesan[0]="0";
		        	Pesan[1]=ex.toString();
		        	
		        	if(Pesan[0]=="0")
		        		FileLocal.delete();
		        	
		        	return Pesan;
		        }
			}
			catch(Exception ex)
			{
				Pesan[0]="0";
				Pesan[1]=ex.toString();
				
				if(Pesan[0]=="0")
	        		FileLocal.delete();
				
				return Pesan;
			}
		
			if(Pesan[0]=="0")
        		FileLocal.delete();
			
			return Pesan;
		}
		
		@Override
    	protected void onPostExecute(String[] result) {
    		if(result[0]=="1")
			{
    			try
    			{
    				// compressBitmap downsamples the file at result[1] before it is shown.
    				imgPlg.setImageBitmap(compressBitmap(result[1]));
    				
    				Pg.setVisibility(ProgressBar.GONE);
    				imgPlg.setVisibility(ImageView.VISIBLE);
    			}
				catch(Exception ex)
				{
					// A decode failure hides the image and shows the exception text instead.
					Pg.setVisibility(ProgressBar.VISIBLE);
	    			imgPlg.setVisibility(ImageView.GONE);
	    			txtPesan.setText(ex.toString());
				}
			}
			else
			{
				// result[1] holds either the exception text or the message returned by FTPHelper.
				Pg.setVisibility(ProgressBar.VISIBLE);
    			imgPlg.setVisibility(ImageView.VISIBLE);	
    			txtPesan.setText(result[1]);
			}
    	}
		
	}
	
	
	
}
