package com.renreto.bacameter.activity.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.renreto.bacameter.CodApp;
import com.renreto.bacameter.R;
import com.renreto.bacameter.common.CameraHelper;
import com.renreto.bacameter.common.SettingHelper;
import com.renreto.bacameter.common.ZBarConstant;
import com.renreto.bacameter.database.Db_Helper;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Scans a meter's barcode (its meter number) and opens StandActivity for that meter's customer,
 * whose IDLGN it also returns as its result.
 */
public class BarcodeActivity extends Activity implements ZBarScannerView.ResultHandler {
    private ZBarScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Scan Barcode Meter");
        mScannerView = new ZBarScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Db_Helper db = new Db_Helper(this);
        db.open();
        String idlgn = db.getIdlgnByNoMeter(rawResult.getContents());
        db.close();
        if (idlgn.length() == 0) {
            Toast.makeText(this, "No Meter " + rawResult.getContents() + " tidak ditemukan", Toast.LENGTH_SHORT).show();
            mScannerView.resumeCameraPreview(this);
            return;
        }
        Intent i = new Intent(this, StandActivity.class);
        i.putExtra(ZBarConstant.SCAN_RESULT, idlgn);
        startActivity(i);
        setResult(RESULT_OK, new Intent().putExtra(ZBarConstant.SCAN_RESULT, idlgn));
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        finish();
    }

    /**
     * Shrinks the photo at path in place to the photo size of the settings. It reads them through
     * the application, so it also works on an instance that was never started.
     */
    public void compressBitmapToFile(String path) {
        SettingHelper setting = new SettingHelper(CodApp.getInstance());
        new CameraHelper(CodApp.getInstance()).compressBitmapToFile(path,
                Integer.parseInt(setting.getPanjangFoto()), Integer.parseInt(setting.getTinggiFoto()));
    }
}
