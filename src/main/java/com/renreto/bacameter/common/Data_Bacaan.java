/*
 * Holds the current reading's fields as strings in the private DataToPass preferences, so separate
 * screens can share them through their own instances. These fields are idlgn, pm, blth, kode,
 * stand, koordinat, and the x and y coordinates. Each setter commits at once. Each getter returns
 * an empty string for a key that was never set or has been cleared.
 */
package com.renreto.bacameter.common;

import android.content.Context;
import android.content.SharedPreferences;

public class Data_Bacaan {
    private SharedPreferences sharedPref;

    public String getPm() {
        return sharedPref.getString("pm", "");
    }

    public void setPm(String pm) {
        // commit writes synchronously before returning, so a getter called next, from any
        // instance, sees the new value.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("pm", pm);
        editor.commit();
    }

    public String getBlTh() {
        return sharedPref.getString("blth", "");
    }

    public void setBlTh(String blTh) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("blth", blTh);
        editor.commit();
    }

    public String getKode() {
        return sharedPref.getString("kode", "");
    }

    public void setKode(String kode) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("kode", kode);
        editor.commit();
    }

    public String getIdlgn() {
        return sharedPref.getString("idlgn", "");
    }

    public Data_Bacaan(Context context) {
        // Every instance opens the same DataToPass file, so all instances share one set of values.
        sharedPref = context.getSharedPreferences("DataToPass", Context.MODE_PRIVATE);
    }

    public void setIdlgn(String idlgn) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("idlgn", idlgn);
        editor.commit();
    }

    public String getStand() {
        return sharedPref.getString("stand", "");
    }

    public void setStand(String stand) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("stand", stand);
        editor.commit();
    }

    public String getKoordinat() {
        return sharedPref.getString("koordinat", "");
    }

    public void setKoordinat(String koordinat) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("koordinat", koordinat);
        editor.commit();
    }

    public void EmptyData() {
        // Clears six keys in one commit by writing empty strings. xkoord and ykoord are left as
        // they are and need their own setters to reset.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("idlgn", "");
        editor.putString("stand", "");
        editor.putString("koordinat", "");
        editor.putString("kode", "");
        editor.putString("blth", "");
        editor.putString("pm", "");
        editor.commit();
    }

    public String getxKoord() {
        return sharedPref.getString("xkoord", "");
    }

    public void setxKoord(String koordinat) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("xkoord", koordinat);
        editor.commit();
    }

    public String getyKoord() {
        return sharedPref.getString("ykoord", "");
    }

    public void setyKoord(String koordinat) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("ykoord", koordinat);
        editor.commit();
    }


}
