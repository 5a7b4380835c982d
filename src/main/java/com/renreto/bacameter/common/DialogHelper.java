package com.renreto.bacameter.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Message dialogs and the date strings the app stores and names its files with.
 */
public class DialogHelper {

    public static void ShowDialogM(String title, String msg, Context context, int icon) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(msg == null ? "" : msg)
                .iconRes(icon)
                .positiveText("OK")
                .show();
    }

    public static void ShowDialog(String title, String msg, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * No location provider is on: offers the location settings.
     */
    public static void showSettingsAlert(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("GPS tidak aktif")
                .setMessage("Lokasi tidak aktif. Buka pengaturan lokasi?")
                .setPositiveButton("Pengaturan", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Batal", null)
                .show();
    }

    /**
     * Shows the photo Idlgn-Kode-BlTh-RmhMtr.jpg of the main photo folder, the name CameraHelper
     * gives it.
     */
    public static void showFotoDialog(Context context, String Idlgn, String Kode, String BlTh, String RmhMtr, String Pm) {
        String name = Idlgn + "-" + Kode + "-" + BlTh + "-" + RmhMtr + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory() + "/" + CameraHelper.FolderUtama + "/" + name);
        if (!file.isFile()) {
            ShowDialog("FOTO", "Foto " + name + " belum diambil.", context);
            return;
        }
        ImageView img = new ImageView(context);
        img.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        new MaterialDialog.Builder(context)
                .title(name)
                .customView(img, false)
                .positiveText("Tutup")
                .show();
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * Stored in TGL_BACA and TGL_TRANSFER, in a form SQLite's strftime reads.
     */
    public static String getNowDateTime() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * The reading period: BLTH, photo names and FTP folders, e.g. "122026".
     */
    public static String getmmyyyNow() {
        return now("MMyyyy");
    }

    public static String getyyyymmdd() {
        return now("yyyy-MM-dd");
    }

    /**
     * Photo code of a customer state: ST 2 is a re-check ("CU"), any other a reading ("BM").
     */
    public static String getKodeString(int st) {
        return st == 2 ? "CU" : "BM";
    }
}
