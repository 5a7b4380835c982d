/*
 * Launches the camera so it writes photos to fixed paths under the BacaMeter folder on external
 * storage, checks for and shows those photos as reduced previews, and shrinks saved photos in
 * place. The TakePicture methods build the file path and put it in the camera intent, so the
 * result reaches the calling activity or fragment under its request code. doCompressFoto can then
 * rescale that file to the sizes and JPEG quality from SettingHelper. On success it uses the same
 * request code to tell the matching screen to move on. Decoding and compressing run in AsyncTasks,
 * off the UI thread.
 */
package com.renreto.bacameter.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renreto.bacameter.R;
import com.renreto.bacameter.fragment.LaporanFragment;
import com.renreto.bacameter.fragment.ManualFragment;
import com.renreto.bacameter.fragment.baca.BacaMeterFragment;
import com.renreto.bacameter.fragment.baca.InputMeterFragment;
import com.renreto.bacameter.fragment.baca.KoordinatRmhFragment;
import com.renreto.bacameter.fragment.baca.Menu_Meter_N;
import com.renreto.bacameter.fragment.baca.Menu_Rumah_N;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CameraHelper {
    private SettingHelper settingHelper;
    public static String FolderUtama = "BacaMeter";
    private Context context;
    private ProgressDialog pd;
    /**
     * Set by showProgressM and dismissed in doCompressFoto's onPostExecute, so each compress opens
     * and closes its progress dialog through these shared fields.
     */
    private MaterialDialog.Builder builder;
    private MaterialDialog dialog;
    public int isFotoMeterWajib = 1;
    public int isFotoRumahWajib = 0;

    public CameraHelper(Context context) {
        this.context = context;
        settingHelper = new SettingHelper(context);
    }

    /**
     * The file name is Idlgn-Jns-BlTh-RmhMtr.jpg, e.g. A-B-C-D.jpg. isImageExist and showPicture
     * rebuild the same name, so the three must stay in step. An empty Idlgn shows an error instead
     * of opening the camera. context must be an Activity, which receives the result under request
     * code Kode.
     */
    public void TakePicture(String Idlgn, String Pm, String RmhMtr, String Jns, String BlTh, int Kode) {
        try {
            if (Idlgn.length() > 0) {
                File dirUtama = new File(Environment.getExternalStorageDirectory() + "/" + FolderUtama);
                if (!dirUtama.isDirectory()) {
                    dirUtama.mkdirs();
                }
                String NmFile = Idlgn + "-" + Jns + "-" + BlTh + "-" + RmhMtr + ".jpg";
                Intent iTakePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                iTakePicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dirUtama + "/" + NmFile)));
                ((Activity) context).startActivityForResult(iTakePicture, Kode);
            } else {
                DialogHelper.ShowDialogM("ERROR", "No Pelanggan Masih Kosong.", context, R.drawable.cccancel48);
            }
        } catch (Exception e) {
            DialogHelper.ShowDialogM("ERROR", e.toString(), context, R.drawable.ic_error);
        }
    }

    /**
     * Same path and name rule as TakePicture, but the result goes to the fragment's
     * onActivityResult. Here context only serves the error dialogs.
     */
    public void TakePictureViaFragment(String Idlgn, String Pm, String RmhMtr, String Jns, String BlTh, int Kode, Fragment fragment) {
        try {
            if (Idlgn.length() > 0) {
                File dirUtama = new File(Environment.getExternalStorageDirectory() + "/" + FolderUtama);
                if (!dirUtama.isDirectory()) {
                    dirUtama.mkdirs();
                }

                String NmFile = Idlgn + "-" + Jns + "-" + BlTh + "-" + RmhMtr + ".jpg";
                Intent iTakePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                iTakePicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dirUtama + "/" + NmFile)));
                fragment.startActivityForResult(iTakePicture, Kode);
            } else {
                DialogHelper.ShowDialogM("ERROR", "No Pelanggan Masih Kosong.", context, R.drawable.cccancel48);
            }
        } catch (Exception e) {
            DialogHelper.ShowDialogM("ERROR", e.toString(), context, R.drawable.cccancel48);
        }
    }

    /**
     * Report photos go to the Laporan subfolder, named Idlgn-KodeFoto-BlTh.jpg. An empty Idlgn
     * shows an error dialog instead of opening the camera.
     */
    public void TakePictureForLaporan(String Idlgn, String BlTh, String KodeFoto, int Kode, Fragment fragment) {
        try {
            if (Idlgn.length() > 0) {
                File dirUtamaSub;
                File dirUtama = new File(Environment.getExternalStorageDirectory() + "/" + FolderUtama);
                if (!dirUtama.isDirectory()) {
                    dirUtama.mkdirs();
                }

                dirUtamaSub = new File(Environment.getExternalStorageDirectory() + "/" + FolderUtama + "/Laporan");
                if (!dirUtamaSub.isDirectory()) {
                    dirUtamaSub.mkdirs();
                }

                String NmFile = Idlgn + "-" + KodeFoto + "-" + BlTh + ".jpg";
                Intent iTakePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                iTakePicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dirUtamaSub + "/" + NmFile)));
                fragment.startActivityForResult(iTakePicture, Kode);
            } else {
                DialogHelper.ShowDialogM("ERROR", "Sumber Info Masih Kosong.", context, R.drawable.cccancel48);
            }
        } catch (Exception e) {
            DialogHelper.ShowDialogM("ERROR", e.toString(), context, R.drawable.ic_error);
        }
    }

    /**
     * foto is a directory path and namafile a file name inside it. Neither is checked here, and
     * the directory is not created.
     */
    public void TakePictureForManual(Fragment fragment, String foto, String namafile, int Kode) {
        try {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(foto + "/" + namafile)));
            fragment.startActivityForResult(i, Kode);
        } catch (Exception e) {
            DialogHelper.ShowDialogM("ERROR", e.toString(), context, R.drawable.ic_error);
        }
    }

    /**
     * Rebuilds the name TakePicture uses. isFile is false both for a missing path and for a
     * directory.
     */
    public boolean isImageExist(String Idlgn, String Pm, String RmhMtr, String Jns, String BlTh) {
        String dirUtama = Environment.getExternalStorageDirectory() + "/" + FolderUtama;
        return new File(dirUtama + "/" + Idlgn + "-" + Jns + "-" + BlTh + "-" + RmhMtr + ".jpg").isFile();
    }

    public void showPicture(final String Idlgn, final String Pm, final String RmhMtr, final String Jns, final String BlTh, final ImageView imgView) {
        // Decodes off the UI thread and sets the image in onPostExecute. If the file is missing or
        // cannot be decoded, the view keeps whatever it showed before.
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                File imgFile = new File(Environment.getExternalStorageDirectory() + "/" + FolderUtama + "/" + Idlgn + "-" + Jns + "-" + BlTh + "-" + RmhMtr + ".jpg");
                if (imgFile.exists()) {
                    return compressBitmap(imgFile.getAbsolutePath());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    imgView.setImageBitmap(bitmap);
                }
            }
        }.execute(null, null, null);
    }

    public void showPictureManual(final String path, final ImageView imgView) {
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                // path is relative to the Manual subfolder of the main folder.
                File imgFile = new File(Environment.getExternalStorageDirectory() + "/" + FolderUtama + "/Manual/" + path);
                if (imgFile.exists()) {
                    return compressBitmap(imgFile.getAbsolutePath());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    imgView.setImageBitmap(bitmap);
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Indeterminate progress dialog. Keeping it in dialog lets doCompressFoto's onPostExecute
     * close it.
     */
    private void showProgressM(String pesan) {
        builder = new MaterialDialog.Builder(context);
        builder.content(pesan)
                .progress(true, 0)
                .progressIndeterminateStyle(false);
        dialog = builder.build();
        dialog.show();
    }

    public void showPictureLap(final String NmFile, final ImageView imgView) {
        Log.i("tag", "show picture from gallery");
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                // NmFile is a full path here, unlike the other show methods, which build the path
                // themselves.
                File imgFile = new File(NmFile);
                if (imgFile.exists()) {
                    return compressBitmap(imgFile.getAbsolutePath());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    imgView.setImageBitmap(bitmap);
                }
            }
        }.execute(null, null, null);
    }

    private void showProgressCompress() {
        // Non-cancellable indeterminate dialog, kept in pd.
        pd = new ProgressDialog(context);
        pd.setTitle("Compress Foto");
        pd.setMessage("Compressing Foto...");
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    /**
     * Preview decode in two passes: bounds first, then pixels, with a sample size taken from the
     * shorter side. For 4000x3000 the width is larger, so 3000/240 = 12.5 rounds to 13. For
     * 3000x4000, 3000/320 = 9.375 rounds to 9. A 300x250 image passes the size check, but 250/240
     * rounds to 1, so it decodes at full size.
     */
    private Bitmap compressBitmap(String imgPath) {
        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        int currHeight, currWidth;
        int sampleSize = 1;

        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        bmpOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, bmpOptions);
        currHeight = bmpOptions.outHeight;
        currWidth = bmpOptions.outWidth;

        if (currHeight > 240 || currWidth > 320) {
            if (currWidth > currHeight) {
                sampleSize = Math.round((float) currHeight / 240);
            } else {
                sampleSize = Math.round((float) currWidth / 320);
            }
        }
        bmpOptions.inSampleSize = sampleSize;
        bmpOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath, bmpOptions);
    }

    /**
     * Kode must be the request code the photo was taken under, and currentFragment must be of the
     * type that code expects, or the cast in onPostExecute fails. The width, height and quality
     * settings must parse as integers.
     */
    public void doCompressFoto(final String cFile, final int Kode, final Fragment currentFragment) {
        Log.i("tag", "current compress");
        new AsyncTask<String, Void, String[]>() {
            @Override
            protected void onPreExecute() {
                showProgressM("Compress Foto");
            }

            @Override
            protected String[] doInBackground(String... params) {
                // Runs on a background thread and overwrites cFile in place.
                return compressBitmapToFile(cFile, Integer.parseInt(settingHelper.getPanjangFoto()), Integer.parseInt(settingHelper.getTinggiFoto()));
            }

            @Override
            protected void onPostExecute(String[] msg) {
                dialog.dismiss();
                // compressBitmapToFile puts "0" in the first slot on failure, with the exception
                // text in the second.
                if (msg[0] == "0") {
                    DialogHelper.ShowDialogM("ERROR_COMPRESS", msg[1], context, R.drawable.ic_error);
                } else {
                        // Each request code maps to one screen's next step. A code not listed here
                        // does nothing after a successful compress.
                        switch (Kode) {
                            case 4:
                                ((BacaMeterFragment) currentFragment).switchToMenuMeter();
                                break;
                            case 8:
                                ((BacaMeterFragment) currentFragment).switchToMenuRumah();
                                break;
                            case 6:
                                ((InputMeterFragment) currentFragment).switchToFotoRumah();
                                break;
                            case 5:
                                ((InputMeterFragment) currentFragment).showFotoUlang();
                                break;
                            case 7:
                                ((KoordinatRmhFragment) currentFragment).showFotoUlang();
                                break;
                            case 9:
                                ((Menu_Rumah_N) currentFragment).switchToMenuMeter();
                                break;
                            case 10:
                                ((Menu_Rumah_N) currentFragment).showFotoUlang();
                                break;
                            case 11:
                                ((Menu_Meter_N) currentFragment).showFotoUlang();
                                break;
                            case 12:
                                ((LaporanFragment) currentFragment).showFotoUlang();
                                break;
                            case 13:
                                ((ManualFragment) currentFragment).showFotoUlang();
                                break;
                        }
                    }
            }
        }.execute(null, null, null);
    }


    /**
     * Scales the image at imgPath to fit within Width x Height while keeping its aspect ratio,
     * then rewrites the same file as JPEG. Returns a two-item array: "1" and a message on success,
     * or "0" and the exception text on any exception. A zero Width or Height counts as a failure,
     * because it divides by zero.
     */
    public String[] compressBitmapToFile(String imgPath, int Width, int Height) {
        Log.i("log", "compress bitmap to file");
        String[] val = new String[2];
        try {
            InputStream in = new FileInputStream(imgPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            int inWidth = options.outWidth;
            int inHeight = options.outHeight;

            InputStream inRough = new FileInputStream(imgPath);
            BitmapFactory.Options roughOptions = new BitmapFactory.Options();
            // Coarse step: the integer ratio of source size to target size, taking the larger of
            // the two axes. 4000x3000 into 800x600 gives max(5, 5) = 5. 1000x500 into 800x600
            // gives max(1, 0) = 1.
            roughOptions.inSampleSize = Math.max(inWidth / Width, inHeight / Height);
            Bitmap roughBitmap = BitmapFactory.decodeStream(inRough, null, roughOptions);
            inRough.close();

            Matrix m = new Matrix();
            // CENTER keeps the aspect ratio, so the X scale (values[0]) and the Y scale
            // (values[4]) are equal and the result fits inside Width x Height. A 1000x500 rough
            // bitmap fitted into 800x600 scales by 0.8 to 800x400.
            m.setRectToRect(new RectF(0, 0, roughBitmap.getWidth(), roughBitmap.getHeight()), new RectF(0, 0, Width, Height), Matrix.ScaleToFit.CENTER);
            float[] values = new float[9];
            m.getValues(values);
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(roughBitmap, (int) (roughBitmap.getWidth() * values[0]), (int) (roughBitmap.getHeight() * values[4]), true);
            // Opened only after the scaled bitmap is built, so a decode failure leaves the
            // original file untouched.
            FileOutputStream out = new FileOutputStream(imgPath);
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, Integer.parseInt(settingHelper.getKualitasFoto()), out);
            out.close();
            val[0] = "1";
            val[1] = "Compress Foto Sukses.";
        } catch (Exception ex) {
            val[0] = "0";
            val[1] = ex.toString();
        }
        return val;
    }

}
