/*
 * Shows the reading summary for the current customer and saves it. onStart calls setInfoPel first,
 * because that loads the previous stand (lalu) from the database. Usage (pakai) is the new stand
 * minus lalu, and ProsesTarif turns it into a bill shown in rupiah. Saving writes the time, the
 * stand, the code part of the chosen note, the coordinates and pm through Db_Helper, then returns
 * to BacaMeterFragment. The back arrow reopens meter input in InputMeterFragment with the previous
 * stand as an argument, possibly after a meter photo capture.
 */
package com.renreto.bacameter.fragment.baca;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renreto.bacameter.R;
import com.renreto.bacameter.common.AccountHelper;
import com.renreto.bacameter.common.CameraHelper;
import com.renreto.bacameter.common.Data_Bacaan;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.common.Layout_Helper;
import com.renreto.bacameter.common.PrintingHelper;
import com.renreto.bacameter.common.Rekening;
import com.renreto.bacameter.common.SettingHelper;
import com.renreto.bacameter.database.Db_Helper;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ResultMeterFragment extends Fragment {
	private Data_Bacaan bc;
	private Layout_Helper layout_Helper;
	private PrintingHelper printing;
	private Db_Helper db;
	private CameraHelper cam;
	private SettingHelper setting;
	private Spinner spinCatatan;
	private ImageButton btnPrevSummary;
	private Button btnSimpan, btnBatal;
	private AccountHelper account;
	private TextView txtIdlgn, txtTagihan, txtNama, txtStand, txtTglBaca,
			txtKoordinat, txtFtMeter, txtFtRumah, txtIdgol;
	private ImageView imgStMeter, imgStRumah;
	/**
	 * Copied from lalu just before navigation and passed on as the "standLama" argument.
	 */
	private Integer intStandLama;
	/**
	 * Usage for the current reading; set in onStart and read by ProsesTarif, so it has to be
	 * computed first.
	 */
	private int pakai=0;
    /**
     * Previous stand from column 11 of the customer row, or 0 when that column is null.
     */
    private int lalu;


    private Rekening Rek;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_summary, container, false);
		getActivity().setTitle("Hasil Baca Meter");
		txtIdlgn = (TextView) view.findViewById(R.id.txtIdlgn);
		txtTagihan = (TextView) view.findViewById(R.id.txtTagihan);
		txtNama = (TextView) view.findViewById(R.id.txtNama);
		txtStand = (TextView) view.findViewById(R.id.txtStand);
		txtTglBaca = (TextView) view.findViewById(R.id.txtTglBaca);
		txtKoordinat = (TextView) view.findViewById(R.id.txtKoordinat);
		txtIdgol = (TextView) view.findViewById(R.id.txtIdgol);
		imgStMeter = (ImageView) view.findViewById(R.id.imgStMeter);
		imgStRumah = (ImageView) view.findViewById(R.id.imgStRumah);
		txtFtMeter = (TextView) view.findViewById(R.id.txtFtMeter);
		setUnderlineText("Foto Meter", txtFtMeter);
		txtFtRumah = (TextView) view.findViewById(R.id.txtFtRumah);
		setUnderlineText("Foto Rumah", txtFtRumah);
		btnSimpan = (Button) view.findViewById(R.id.btnSimpan);
		btnBatal = (Button) view.findViewById(R.id.btnBatal);
		spinCatatan = (Spinner) view.findViewById(R.id.spinCatatan);

		layout_Helper = new Layout_Helper(getActivity());

		db = new Db_Helper(getActivity());

		cam = new CameraHelper(getActivity());

		setting = new SettingHelper(getActivity());

		printing = new PrintingHelper(getActivity());

		account = new AccountHelper(getActivity());

		btnSimpan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				proses_simpan();
			}
		});

		txtFtMeter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				DialogHelper.showFotoDialog(getActivity(), bc.getIdlgn(),bc.getKode(), bc.getBlTh(), "M", bc.getPm());

			}
		});
        btnBatal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves the summary without writing anything to the database.
                layout_Helper.popBackStack(
                        new BacaMeterFragment(), "Menu_Bacameter");
            }
        });
		btnPrevSummary = (ImageButton) view.findViewById(R.id.btnPrevSummary1);
		btnPrevSummary.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputStandMeter();
			}
		});

		return view;
	}
    private void inputStandMeter() {
        intStandLama = lalu;
        // When isFotoMeterWajib is 1, a missing meter photo starts a capture with request code 4
        // instead of navigating; any other value navigates directly.
        if (cam.isFotoMeterWajib == 1) {
            if (cam.isImageExist(bc.getIdlgn(), bc.getPm(), "M",
                    bc.getKode(), bc.getBlTh())) {
                pindahToMenuMeter();
            } else {
                cam.TakePictureViaFragment(bc.getIdlgn(), bc.getPm(), "M",
                        bc.getKode(), bc.getBlTh(), 4, this);
            }
        } else {
            pindahToMenuMeter();
        }

    }
    private void pindahToMenuMeter() {
        InputMeterFragment newFragment = new InputMeterFragment();
        Bundle args = new Bundle();
        // putInt unboxes intStandLama, which inputStandMeter sets just before, so it must not be
        // null here.
        args.putInt("standLama", intStandLama);
        newFragment.setArguments(args);
        layout_Helper.switchContentWithBackStack(newFragment,
                "InputMeterFragment");

    }

	private void setUnderlineText(String Text, TextView txtView) {
		String udata = Text;
		SpannableString content = new SpannableString(udata);
		content.setSpan(new UnderlineSpan(), 0, udata.length(), 0);
		txtView.setText(content);
	}

	private void setInfoPel(String sl) {

		String dirUtama = Environment.getExternalStorageDirectory() + "/"
				+ CameraHelper.FolderUtama;

		db.open();

		Cursor c = db.getSingleCustomer(sl);

		// Columns used: 0 id, 1 name, 3 shown in txtIdgol, 8 part of the photo name, 11 previous
		// stand. An empty result leaves these fields and lalu unchanged.
		if (c.getCount() > 0) {
			c.moveToFirst();
			txtIdlgn.setText(": " + c.getString(0));
			txtNama.setText(c.getString(1));
			txtIdgol.setText(": "+c.getString(3));
			lalu = c.getString(11) == null ? 0 : Integer.valueOf(c.getString(11));
			// The check icon appears only when <FolderUtama>/<col0>-BM-<col8>-M.jpg exists as a
			// regular file; for example col0 123 and col8 X give 123-BM-X-M.jpg.
			File file = new File(dirUtama + "/" + c.getString(0) + "-BM-"
					+ c.getString(8) + "-M.jpg");
			if (file.isFile()) {

				imgStMeter.setImageResource(R.drawable.check_icon);

			}

		}

	}

	@Override
	public void onStart() {
		super.onStart();

		bc = new Data_Bacaan(getActivity());

		setInfoPel(bc.getIdlgn());

		txtTglBaca.setText(": " + DialogHelper.getNowDateTime());
		txtKoordinat.setText(bc.getKoordinat());
        // Integer.valueOf requires the stored stand to be an integer string; for example stand
        // 1250 with lalu 1200 gives pakai 50 and the text ": 1250 - 1200 = 50".
        pakai = Integer.valueOf(bc.getStand()) - lalu;
        txtStand.setText(": "+bc.getStand()+" - "+String.valueOf(lalu)+" = "+ String.valueOf(pakai));
		setSpinnerCatatan();
        // ProsesTarif reads pakai, so it must run after the line that computes it.
        txtTagihan.setText(rupiah(String.valueOf(ProsesTarif(bc.getIdlgn()))));

	}
    // The first 10 units are billed at the base rate, the rest per unit, plus an admin fee
    private int ProsesTarif(String sl) {
        int total =0;

        db.open();

        Cursor cS = db.getSingleCustShort(sl);

        if (cS.moveToFirst()) {

            // The tariff row is looked up by column 3 of the short customer row; with no customer
            // row or no tariff row, total stays 0.
            Cursor cT = db.getKomponenTarif(cS.getString(3));
            if (cT.moveToFirst()) {
                int harga1 = cT.getInt(0) * 10;
                int harga2 = cT.getInt(1);
                int adm = 5000;
                // For example, with column 0 = 1500 and column 1 = 2000, pakai 15 gives 15000 +
                // 5*2000 + 5000 = 30000, while pakai 8 (or zero, or negative) gives 15000 + 5000 =
                // 20000.
                if (pakai <= 10) {
                    total = harga1+adm;
                } else {
                    int pakai2 = pakai - 10;
                    total = (pakai2 * harga2) + harga1 +adm;
                }
            }
        }
    return total;
    }
    private String rupiah(String nominal) {
        // Grouping uses the default locale's separator, so 30000 becomes "Rp. 30,000" under a
        // locale that groups with commas; the int arrives as a String and is parsed back here.
        NumberFormat number = new DecimalFormat("#,###");


        return "Rp. " + number.format(Integer.valueOf(nominal));
    }
	private void setSpinnerCatatan() {

		try {
			db.open();

			ArrayAdapter<String> adpNotes = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_spinner_dropdown_item,
					db.getListCatatan());
			adpNotes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinCatatan.setAdapter(adpNotes);

		} catch (Exception e) {
			DialogHelper.ShowDialogM("ERROR", e.toString(), getActivity(),
					R.drawable.ic_error);
		} finally {
			// The connection is closed here, so proses_simpan opens it again before updating.
			db.close();
		}
	}

	private void proses_simpan() {
		try {

			db.open();
			// Only the note text before the first "-" is saved; for example "02-Some note" stores
			// "02". An empty spinner makes getSelectedItem null, and the resulting exception ends
			// in the error dialog.
			db.updateHasilBaca(bc.getIdlgn(), DialogHelper.getNowDateTime(),
					bc.getStand(), spinCatatan.getSelectedItem().toString()
							.split("-")[0], bc.getKoordinat(), bc.getPm());

			Toast.makeText(getActivity(), "Hasil Baca Updated.",
					Toast.LENGTH_SHORT).show();

			layout_Helper.popBackStack(new BacaMeterFragment(),
					"BacaMeterFragment");
		} catch (Exception e) {
			DialogHelper.ShowDialogM("ERROR", e.toString(), getActivity(),
					R.drawable.ic_error);
		}
	}
}
