/*
 * Shows the reading that StandActivity stored in Data_Bacaan, computes the usage and the bill, and
 * saves the result. onStart reloads the customer row, which sets lalu, then computes pakai from
 * the stand, and ProsesTarif prices that pakai, so the order of the calls in onStart matters.
 * Simpan writes the reading through updateHasilBaca and closes the screen. Prev reopens
 * StandActivity for the same customer, and Batal just closes.
 */
package com.renreto.bacameter.activity.barcode;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renreto.bacameter.R;
import com.renreto.bacameter.common.CameraHelper;
import com.renreto.bacameter.common.Data_Bacaan;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.database.Db_Helper;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SummaryActivity extends Activity {
	private TextView txtIdlgn, txtKoordinat, txtStand, txtTglBaca, txtNama, txtIdgol,
			txtTagihan;
	private ImageView imgStMeter;
	private Integer intStandLama;
	/**
	 * lalu is the previous stand from column 11, set in setInfoPel; pakai is stand minus lalu, set
	 * in onStart and read by ProsesTarif.
	 */
	private int lalu, pakai = 0;
	private Spinner spinCatatan;
	private Db_Helper db;
	private Data_Bacaan bc;
	private CameraHelper cam;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_summary);
		bc = new Data_Bacaan(this);
		cam = new CameraHelper(this);
		db = new Db_Helper(this);
		initialId();
	}

	private void initialId() {

		txtIdlgn = (TextView) findViewById(R.id.txtIdlgn);
		txtTagihan = (TextView) findViewById(R.id.txtTagihan);
		txtNama = (TextView) findViewById(R.id.txtNama);
		txtStand = (TextView) findViewById(R.id.txtStand);
		txtTglBaca = (TextView) findViewById(R.id.txtTglBaca);
		txtKoordinat = (TextView) findViewById(R.id.txtKoordinat);
		txtIdgol = (TextView) findViewById(R.id.txtIdgol);
		imgStMeter = (ImageView) findViewById(R.id.imgStMeter);
		TextView txtFtMeter = (TextView) findViewById(R.id.txtFtMeter);
		// The underlined label works as a link that opens the photo dialog.
		setUnderlineText("Foto Meter", txtFtMeter);
		Button btnSimpan = (Button) findViewById(R.id.btnSimpan);
		Button btnBatal = (Button) findViewById(R.id.btnBatal);
		spinCatatan = (Spinner) findViewById(R.id.spinCatatan);

		btnSimpan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				proses_simpan();
			}
		});

		txtFtMeter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogHelper.showFotoDialog(SummaryActivity.this,
						bc.getIdlgn(), bc.getKode(), bc.getBlTh(), "M", bc.getPm());
			}
		});

		btnBatal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton btnPrevSummary = (ImageButton) findViewById(R.id.btnPrevSummary1);
		btnPrevSummary.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputStandMeter();
			}
		});
	}

	private void inputStandMeter() {
		// Getting back to StandActivity requires the meter photo only when isFotoMeterWajib is 1.
		intStandLama = Integer.valueOf(bc.getStand());
		if (cam.isFotoMeterWajib == 1) {
			if (cam.isImageExist(bc.getIdlgn(), bc.getPm(), "M", bc.getKode(), bc.getBlTh())) {
				// When the photo is required and missing, the tap does nothing and shows no
				// message.
				pindahToMenuMeter();
			}
		} else {
			pindahToMenuMeter();
		}
	}

	private void pindahToMenuMeter() {
		Intent i = new Intent(this,StandActivity.class);
		// Passes IDLGN so that StandActivity.getId can load the same customer again.
		i.putExtra("IDLGN",bc.getIdlgn());
		startActivity(i);
		overridePendingTransition(R.anim.slide_right_out, R.anim.slide_right_in);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Must run before the pakai line, because it sets lalu.
		setInfoPel(bc.getIdlgn());
		txtTglBaca.setText(": " + DialogHelper.getNowDateTime());
		txtKoordinat.setText(bc.getKoordinat());
		// Example: stand "135" with lalu 120 gives pakai 15, shown as ": 135 - 120 = 15".
		pakai = Integer.valueOf(bc.getStand()) - lalu;
		txtStand.setText(": " + bc.getStand() + " - " + String.valueOf(lalu) + " = " + String.valueOf(pakai));
		setSpinnerCatatan();
		txtTagihan.setText(rupiah(String.valueOf(ProsesTarif(bc.getIdlgn()))));
	}

	private void setInfoPel(String sl) {
		String dirUtama = Environment.getExternalStorageDirectory() + "/" + CameraHelper.FolderUtama;
		db.open();
		Cursor c = db.getSingleCustomer(sl);
		if (c.getCount() > 0) {
			c.moveToFirst();
			txtIdlgn.setText(": " + c.getString(0));
			txtNama.setText(c.getString(1));
			txtIdgol.setText(": " + c.getString(3));
			lalu = c.getInt(11);
			// The file name uses the fixed "BM" and "M" tags that StandActivity uses, and the
			// check icon appears only when the file exists.
			File file = new File(dirUtama + "/" + c.getString(0) + "-" + "BM" + "-" + c.getString(8) + "-" + "M" + ".jpg");
			if (file.isFile()) {
				imgStMeter.setImageResource(R.drawable.check_icon);
			}
		}
		c.close();
	}

	private void setUnderlineText(String text, TextView txtView) {
		String udata = text;
		SpannableString content = new SpannableString(udata);
		content.setSpan(new UnderlineSpan(), 0, udata.length(), 0);
		txtView.setText(content);
	}

	// first 10 units billed at the base rate, the rest per unit, plus admin fee
	private int ProsesTarif(String sl) {
		int total = 0;
		db.open();
		Cursor cS = db.getSingleCustShort(sl);
		if (cS.moveToFirst()) {
			// The tariff is found through column 3 of the short customer row; a missing row or
			// tariff leaves total at 0, shown as "Rp. 0".
			Cursor cT = db.getKomponenTarif(cS.getString(3));
			if (cT.moveToFirst()) {
				// harga1 covers ten units at the first rate. With rates 1000 and 1500 and pakai
				// 15, the bill is 10000 + 5 × 1500 + 5000 = 22500. Any pakai of 10 or less, zero
				// and negative included, pays harga1 + adm, e.g. 15000.
				int harga1 = cT.getInt(0) * 10;
				int harga2 = cT.getInt(1);
				int adm = 5000;

				if (pakai <= 10) {
					total = harga1 + adm;
				} else {
					int pakai2 = pakai - 10;
					total = (pakai2 * harga2) + harga1 + adm;
				}
			}
			cT.close();
		}
		cS.close();
		db.close();
		return total;
	}

	private String rupiah(String nominal) {
		// "#,###" groups thousands with the default locale's separator, e.g. 22500 becomes
		// "22,500" or "22.500".
		NumberFormat number = new DecimalFormat("#,###");
		return "Rp. " + number.format(Integer.valueOf(nominal));
	}

	private void setSpinnerCatatan() {
		try {
			// The finally block closes the database even when building the adapter fails, and the
			// error is shown in a dialog.
			db.open();
			ArrayAdapter<String> adpNotes = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item,
					db.getListCatatan());
			adpNotes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinCatatan.setAdapter(adpNotes);
		} catch (Exception e) {
			DialogHelper.ShowDialogM("ERROR", e.toString(), this, R.drawable.ic_error);
		} finally {
			db.close();
		}
	}

	private void proses_simpan() {
		try {
			db.open();
			// The note code stored is the text before the first "-" of the selected item, e.g.
			// "3-xyz" stores "3".
			db.updateHasilBaca(bc.getIdlgn(), DialogHelper.getNowDateTime(), bc.getStand(), spinCatatan.getSelectedItem().toString().split("-")[0], bc.getKoordinat(), bc.getPm());
			Toast.makeText(this, "Hasil Baca Updated.", Toast.LENGTH_SHORT).show();
			// The screen closes only after a successful update; on an exception the dialog appears
			// and the screen stays open.
			finish();
		} catch (Exception e) {
			DialogHelper.ShowDialogM("ERROR", e.toString(), this, R.drawable.ic_error);
		} finally {
			db.close();
		}

	}
}
