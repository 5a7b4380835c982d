/*
 * Reads app preferences from the default SharedPreferences. Each getter looks up one key on every
 * call and returns a fixed default when the key is missing, so changes made in settings are seen
 * by the next call. Several numeric settings are stored as strings, and callers or these getters
 * must parse them.
 */
package com.renreto.bacameter.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingHelper {

	SharedPreferences sharedPref;
	
	public SettingHelper(Context context)
	{
		// The application context is used, so every SettingHelper reads the same default
		// preference store whichever context it was built with.
		sharedPref=PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}
	
	public int getUrutanBaca()
	{
		// The stored string is parsed, and a value that is not a number throws
		// NumberFormatException to the caller. The default is 1.
		return Integer.parseInt(sharedPref.getString("pref_key_urut_baca", "1"));
	}
	
	public boolean getisPrintOtomatis()
	{
		return sharedPref.getBoolean("pref_key_print_otomatis", true);
	}
	
	public boolean getisSyncOtomatis()
	{
		return sharedPref.getBoolean("pref_key_sync_otomatis", false);
	}
	
	public int getIntervalSyncOtomatis()
	{
		// Parsed the same way, with a default of 10 when the key is absent.
		return Integer.parseInt(sharedPref.getString("pref_key_interval", "10"));
	}
	
	public String getUsernameFTP()
	{
		return sharedPref.getString("pref_key_username_ftp", "");
	}
	
	public String getPasswordFTP()
	{
		return sharedPref.getString("pref_key_password_ftp", "");
	}
	
	public String getPortLocalFTP()
	{
		return sharedPref.getString("pref_key_port_ip_local_ftp", "");
	}
	
	public String getIpLocalFTP()
	{
		return sharedPref.getString("pref_key_ip_local_ftp", "");
	}
	
	public String getPortPublicFTP()
	{
		// The default is "". DowloadImgPlg passes this to Integer.parseInt, which throws on "",
		// and that task catches it and reports status "0".
		return sharedPref.getString("pref_key_port_ip_internet_ftp", "");
	}
	
	public String getIpPublicFTP()
	{
		return sharedPref.getString("pref_key_ip_internet_ftp", "");
	}
	
	public boolean getIsUseFTP()
	{
		return sharedPref.getBoolean("pref_key_use_ftp", false);
	}
	
	public String getKualitasFoto()
	{
		return sharedPref.getString("pref_key_quality_foto", "");
	}
	
	public String getNamaPrinter()
	{
		// PrintingHelper.findBluetooth compares this with the names of paired devices.
		return sharedPref.getString("pref_key_printer", "");
	}
	
	public String getPortLocal()
	{
		return sharedPref.getString("pref_key_port_ip_local", "");
	}
	
	public String getIpLocal()
	{
		return sharedPref.getString("pref_key_ip_local", "");
	}
	
	public String getPortPublic()
	{
		return sharedPref.getString("pref_key_port_ip_internet", "");
	}
	
	public String getIpPublic()
	{
		return sharedPref.getString("pref_key_ip_internet", "");
	}
	
	public String getTinggiFoto()
	{
		return sharedPref.getString("pref_key_tinggi_foto", "");
	}
	
	public String getPanjangFoto()
	{
		return sharedPref.getString("pref_key_panjang_foto", "");
	}
	
	public boolean isCompressFoto()
	{
		// Returns true whatever is stored in preferences.
		return true;
	}
	
	public boolean getIsRumahOptional()
	{
		return sharedPref.getBoolean("pref_key_foto_rumah", false);
	}
	
	public int getConfKoordinat()
	{
		return Integer.parseInt(sharedPref.getString("pref_key_koordinat", "1"));
	}
	
	public String getLokasiFoto()
	{
		return sharedPref.getString("pref_key_lokasi_foto", "");
	}
}
