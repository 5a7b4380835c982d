/*
 * Collects the meter reading (stand) and the meter photo for the customer held in Data_Bacaan,
 * then opens the result summary. onStart rebuilds the CameraHelper and Data_Bacaan, refills the
 * stand and shows any saved "M" photo. The retake button starts a capture with request code 11,
 * and onActivityResult either compresses that file or redisplays it. The next button moves on only
 * when the stand is non-empty and a meter photo exists.
 */
package com.renreto.bacameter.fragment.baca;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renreto.bacameter.R;
import com.renreto.bacameter.common.CameraHelper;
import com.renreto.bacameter.common.Data_Bacaan;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.common.Layout_Helper;
import com.renreto.bacameter.common.SettingHelper;

public class Menu_Meter_N extends Fragment {
	private ImageButton btnNextMeter1, btnPrevMeter1;
    private Data_Bacaan bc;
	private Layout_Helper layout_Helper;
	private CameraHelper cam;
	private Button btnFotoUlang1;
	private EditText edtStandMtr;
	private ImageView imgMeter;
	private SettingHelper settingHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)

	{
		View view = inflater.inflate(R.layout.layout_meter, container, false);
		getActivity().setTitle("Input Data Meter");

		settingHelper = new SettingHelper(getActivity());
		
		imgMeter = (ImageView) view.findViewById(R.id.imgMeter);
		edtStandMtr = (EditText) view.findViewById(R.id.edtStandMtr);
		btnNextMeter1 = (ImageButton) view.findViewById(R.id.btnNextMeter);
		btnFotoUlang1 = (Button) view.findViewById(R.id.btnFotoUlang1);
		// cam is assigned only in onStart, so this handler relies on onStart having run before any
		// click; request code 11 routes the result to the matching case in onActivityResult.
		btnFotoUlang1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				cam.TakePictureViaFragment(bc.getIdlgn(), bc.getPm(), "M", bc.getKode(), bc.getBlTh(), 11 ,Menu_Meter_N.this);

			}
		});
        bc = new Data_Bacaan(getActivity());
		layout_Helper = new Layout_Helper(getActivity());
		btnNextMeter1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stand is checked before the photo, so an empty stand shows ERROR_STAND
				// without the photo being checked.
				if (edtStandMtr.getText().length() > 0) {
					if (cam.isImageExist(bc.getIdlgn(), bc.getPm(), "M",
							bc.getKode(), bc.getBlTh())) {
						switchToSummary();
					} else {
						DialogHelper.ShowDialogM("ERROR_FOTO",
								"Foto Meter Belum Diambil!", getActivity(),
								R.drawable.ic_error);
					}
				} else {
					DialogHelper.ShowDialogM("ERROR_STAND",
							"Stand Meter Tidak Boleh Kosong!", getActivity(),
							R.drawable.ic_error);
				}
			}
		});
		btnPrevMeter1 = (ImageButton) view.findViewById(R.id.btnPrevMeter);
		btnPrevMeter1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		return view;
	}

	private void switchToSummary() {

		// ResultMeterFragment reads the stand back through its own Data_Bacaan in onStart, so it
		// has to be set here before the switch.
		bc.setStand(edtStandMtr.getText().toString());
		layout_Helper.switchContentWithBackStack(new ResultMeterFragment(),
				"ResultMeterFragment");

	}
    public void showFotoUlang() {
        cam.showPicture(bc.getIdlgn(), bc.getPm(), "M", bc.getKode(), bc.getBlTh(), imgMeter);
    }
	@Override
	public void onStart() {
		super.onStart();
		cam = new CameraHelper(getActivity());
        // Data_Bacaan is recreated on each start so the screen shows what other screens stored; a
        // stored stand is copied in only when non-empty, so an empty value leaves the field as
        // typed.
        bc = new Data_Bacaan(getActivity());
        if (bc.getStand().length() > 0) {
            edtStandMtr.setText(bc.getStand());
        }
		cam.showPicture(bc.getIdlgn(), bc.getPm(), "M", bc.getKode(), bc.getBlTh(),
				imgMeter);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 11:
			if (resultCode == Activity.RESULT_OK) {
				if(settingHelper.isCompressFoto()){
                    // The path is <external storage>/<FolderUtama>/<idlgn>-<kode>-<blTh>-M.jpg;
                    // for example idlgn 123, kode A and blTh 7 give .../123-A-7-M.jpg. Without
                    // compression the photo is only redisplayed.
                    cam.doCompressFoto(Environment.getExternalStorageDirectory()
                            + "/" + CameraHelper.FolderUtama + "/"
                            + bc.getIdlgn() + "-" + bc.getKode() + "-"
                            + bc.getBlTh() + "-M.jpg", 11, this);
                }else{
                    showFotoUlang();
                }
			}

			break;
		}
	}

}
