/*
 * Shows one customer's record for meter reading and starts the reading workflow. A customer ID can
 * come from typed text, the autocomplete list, the barcode scanner, the customer list activity or
 * the fragment arguments; each of these paths reaches searchCustomer, though typed text does so
 * only once it has six or more characters. searchCustomer fills the labels from one database row
 * and loads the shared Data_Bacaan object bc with that row's reading context. The next button then
 * checks that master data exists and, following the reading-order setting, opens the meter-input
 * or house screen, possibly after a camera capture whose result comes back through
 * onActivityResult. One Db_Helper instance is shared by the search, autocomplete, setup and tariff
 * code.
 */
package com.renreto.bacameter.fragment.baca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renreto.bacameter.R;
import com.renreto.bacameter.activity.List_Customer;
import com.renreto.bacameter.activity.barcode.BarcodeActivity;
import com.renreto.bacameter.common.AccountHelper;
import com.renreto.bacameter.common.CameraHelper;
import com.renreto.bacameter.common.Data_Bacaan;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.common.Layout_Helper;
import com.renreto.bacameter.common.Rekening;
import com.renreto.bacameter.common.RekeningHelper;
import com.renreto.bacameter.common.SettingHelper;
import com.renreto.bacameter.common.ZBarConstant;
import com.renreto.bacameter.database.Db_Helper;
import com.renreto.bacameter.fragment.DownloadFragment;
import com.renreto.bacameter.network.NetworkHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class BacaMeterFragment extends Fragment {
	private ImageButton btnBarcode, btnListCust, btnNext1;
	private TextView txtNama, txtAlamat, txtIdgol, txtKetTrans, txtNoMeter,
			      txtBlokRbm, txtTglBeban, txtKiniLalu, txtMeter, txtRumah, txtCtt, txtPakai, txtTglBaca;
	private TextView txtTagihan, txtTgk, txtPmSebelum, txtCttSebelum, txtSt;
	private EditText edIdlgn;
	private ImageView imgStMeter, imgStRumah;
	private Db_Helper db;
	/**
	 * Reading context of the customer last found by searchCustomer; StartUrutanBaca and
	 * onActivityResult build photo identifiers and file names from it.
	 */
	private Data_Bacaan bc;
	/**
	 * Written by showList's background task and read in its onPostExecute, where it becomes the
	 * autocomplete adapter's cursor.
	 */
	private Cursor cur;
	private SimpleCursorAdapter adapter;
	private AutoCompleteTextView kode;
	private AccountHelper accHelper;
	private Layout_Helper layoutHelper;
	private CameraHelper cam;
	private String getSL;
	private String sl;
	/**
	 * Previous reading (column 11) of the last customer found; switchToMenuMeter unboxes it, so a
	 * customer must have been found before that runs.
	 */
	private Integer intStandLama;
	private SettingHelper settingHelper;
	/**
	 * Compared with today's yyyymmdd date in the next-button handler.
	 */
	private String TglBeban = "";
	private NetworkHelper network;
	private AlertDialog thisDialog;
	/**
	 * Bill computed by HitungTarif through RekeningHelper.
	 */
	private Rekening Rek;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bacameter, container, false);
        // Must run before configureBtnAction and kodeIdlgn, which attach listeners to the views
        // looked up here.
        DefinisiControl(view);
        
        getActivity().setTitle("Baca Meter");
        db = new Db_Helper(getActivity());
        bc = new Data_Bacaan(getActivity());
        accHelper = new AccountHelper(getActivity());
        layoutHelper = new Layout_Helper(getActivity());
        cam = new CameraHelper(getActivity());
        network = new NetworkHelper();
        settingHelper = new SettingHelper(getActivity());
        
        // Starts with an empty reading context, so no earlier customer's data carries over before
        // a search.
        bc.EmptyData();
        configureBtnAction();
        kodeIdlgn();

		return view;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // Runs once the view exists, so kode can be filled; the saved state is ignored and
	    // getArguments() is read instead.
	    searchByBundle(savedInstanceState);
    }
	
	private void DefinisiControl(View view) {
		btnBarcode = (ImageButton) view.findViewById(R.id.btnBarcode);
		btnListCust = (ImageButton) view.findViewById(R.id.btnListCust);
		btnNext1 = (ImageButton) view.findViewById(R.id.btnNext1);
		
		imgStMeter = (ImageView) view.findViewById(R.id.imgStMeter);
		imgStRumah = (ImageView) view.findViewById(R.id.imgStRumah);
		edIdlgn = (EditText) view.findViewById(R.id.edIdlgn);
		
		txtNama = (TextView) view.findViewById(R.id.txtNama);
		txtAlamat = (TextView) view.findViewById(R.id.txtAlamat);
		txtIdgol = (TextView) view.findViewById(R.id.txtIdgol);
		txtNoMeter = (TextView) view.findViewById(R.id.txtNoMeter);
		txtBlokRbm = (TextView) view.findViewById(R.id.txtBlokRbm);
		txtTglBeban = (TextView) view.findViewById(R.id.txtTglBeban);
		txtKiniLalu = (TextView) view.findViewById(R.id.txtKiniLalu);
		txtMeter = (TextView) view.findViewById(R.id.txtMeter);
		
		setUnderlineText("Foto Meter", txtMeter);
		
		txtRumah = (TextView) view.findViewById(R.id.txtRumah);
		setUnderlineText("Foto Rumah", txtRumah);
		txtCtt = (TextView) view.findViewById(R.id.txtCtt);
		txtPakai = (TextView) view.findViewById(R.id.txtPakai);
		txtTglBaca = (TextView) view.findViewById(R.id.txtTglBaca);
		txtTagihan = (TextView) view.findViewById(R.id.txtTagihan);
		setUnderlineText("Rp. -", txtTagihan);
		txtTgk = (TextView) view.findViewById(R.id.txtTgk);
		txtPmSebelum = (TextView) view.findViewById(R.id.txtPmSebelum);
		txtCttSebelum = (TextView) view.findViewById(R.id.txtCttSebelum);
		txtKetTrans = (TextView) view.findViewById(R.id.txtKetTrans1);
		txtSt = (TextView) view.findViewById(R.id.txtSt);
		
		kode = (AutoCompleteTextView) view.findViewById(R.id.etKode);
	}

	@Override
	public void onStart() {
	    super.onStart();
	}
    
	private void searchByBundle(Bundle params) {
    	Bundle args = getArguments();
        if (args!=null) {
        	// setText fires textWatcher, which already searches IDs of six or more characters; the
        	// explicit call also covers shorter ones.
        	kode.setText(args.getString("IDLGN"));
        	searchCustomer(args.getString("IDLGN"));
        }
    }
	
	private void configureBtnAction() {
		
		btnBarcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Request code 7 sends the scanned text to setCustomerSearch in onActivityResult.
				startActivityForResult(new Intent(getActivity(), BarcodeActivity.class), 7);
			}
		});
		
		btnListCust.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showListCustomer();
			}
		});
		
		btnNext1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An empty ID gives the empty-field error and one under six characters the invalid
				// error; for example "12345" is rejected, while "123456" moves on to the setup
				// check.
				if (kode.getText().length() <= 0) {
					DialogHelper.ShowDialogM("Error No.SL",
							"No Pelanggan Masih Kosong!",
							getActivity(), R.drawable.cccancel48);
				} else if (kode.getText().length() < 6) {
					DialogHelper.ShowDialogM("Error No.SL",
							"No Pelanggan Tidak Valid",
							getActivity(), R.drawable.cccancel48);
				} else {
					// cekSetup returns 0 only when both the tariff and note tables are empty, and
					// the user is then sent to the download screen.
					if (cekSetup() == 0) {
						Toast.makeText(getActivity(),
								"Master Data belum diDownload",
								Toast.LENGTH_SHORT).show();
						Fragment newFragment = new DownloadFragment();
						layoutHelper.switchContentWithBackStack(newFragment, "DownloadFragment");
					} else {
					    String TglNow = DialogHelper.getyyyymmdd();
						// Every setter of txtSt shown here writes ": " followed by a status, so
						// index 1 after the split is the status word; for example ": Aktif" gives
						// "Aktif".
						if (txtSt.getText().toString().split(":")[1].trim().equals("CU"))  {
							StartUrutanBaca();
						} else {
							if (TglNow.equals(TglBeban)) {
								StartUrutanBaca();
							} else {
								StartUrutanBaca();
								db.close();
							}
						}
					}
				}
			}
		});
		
		txtMeter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the photo dialog for the meter photo type "M", using the typed ID together
				// with bc's code, period and PM.
				DialogHelper.showFotoDialog(getActivity(), kode.getText().toString(), bc.getKode(),
						bc.getBlTh(), "M", bc.getPm());
			}
		});
		
		kode.addTextChangedListener(textWatcher);
	}
	
	private void kodeIdlgn() {
		kode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	long id) {	
		// The ID comes from the row's R.id.item view, which showList's adapter binds to the IDLGN
		// column.
		TextView txt = (TextView) view.findViewById(R.id.item);//get the id from list_layout
		setCustomerSearch(txt.getText().toString());
	
		}      	
	});	
  }
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// A search runs as soon as six characters are present, and the suggestion list is
			// refreshed on every change, even for shorter text.
			if (kode.length() >= 6) {
				sl = kode.getText().toString();
				searchCustomer(sl);
			}
			getSL = kode.getText().toString();
			showList(getSL);
		}
	};
	
	private void showList(final String filter) {
		// The query runs off the UI thread; the returned flag array marks success with "1" or
		// failure with "0" plus the message, but onPostExecute works from cur instead.
		AsyncTask<String, Integer, String[]> aSync = new AsyncTask<String, Integer, String[]>() {
			@Override
		    protected void onPreExecute() {
		
		    }
			@Override
		    protected String[] doInBackground(String... params) {
				String[] val = new String[2];
				try{
					db.open();
					cur = db.listauto(filter);
					
					val[0] = "1";
					val[1] = "";
				} catch (Exception ex) {
					val[0] = "0";
					val[1] = ex.toString();
				}
				return val;
			}
			@Override
			protected void onPostExecute(String[] msg) {
			try{
				// The adapter is replaced only when matches exist, so with no match the previous
				// suggestions stay. Any exception here, for example when a failed query left cur
				// unset, is caught and logged.
				if(cur.getCount() > 0) {
				adapter = new SimpleCursorAdapter(getActivity(),R.layout.list_sl,cur,
						new String[]{"IDLGN", "NAMA"},
						new int[]{R.id.item, R.id.itemnama}
						); 
				kode.setAdapter(adapter);
				}
				db.close();
			}catch(Exception e) {
				Log.e("Error Auto",e.toString());
			}

		    }
        };
        // The parameters are ignored, because the filter is captured from the enclosing method.
        aSync.execute(new String[] {null, null, null});
	}
	
	private void StartUrutanBaca() {
		
		// Mode 1 starts with the meter photo and mode 2 with the house photo; any other value does
		// nothing.
		switch (settingHelper.getUrutanBaca())
		{
		// Mode 1 opens meter input at once when the meter photo is not mandatory or already on
		// disk. Otherwise it launches the camera with request code 4, and onActivityResult
		// continues from there.
		case 1:
			if (cam.isFotoMeterWajib == 1)
			{
				if (cam.isImageExist(bc.getIdlgn(), bc.getPm(), "M",
						bc.getKode(), bc.getBlTh()))
				{
					switchToMenuMeter();
				}
				else
				{
					cam.TakePictureViaFragment(bc.getIdlgn(), bc.getPm(), "M",
							bc.getKode(), bc.getBlTh(), 
							4, 
							BacaMeterFragment.this);
				}
			}
			else
			{
				switchToMenuMeter();
			}
			break;
		case 2:
			// The house screen opens at once when the house photo is optional or already on disk;
			// otherwise the camera is launched with request code 8.
			if (settingHelper.getIsRumahOptional()) {
				switchToMenuRumah();
			} else {
				if (cam.isImageExist(bc.getIdlgn(), bc.getPm(), "R",
						bc.getKode(), bc.getBlTh()))
				{
					switchToMenuRumah();
				}
				else
				{
					cam.TakePictureViaFragment(bc.getIdlgn(), bc.getPm(), "R",
							bc.getKode(), bc.getBlTh(), 
							8, 
							BacaMeterFragment.this);
				}
			}
			
			break;
		}
	}
	
	public void switchToMenuMeter()
	{
		InputMeterFragment newFragment = new InputMeterFragment();
		Bundle args = new Bundle();
		// The previous reading found by searchCustomer is handed to InputMeterFragment as
		// "standLama".
		args.putInt("standLama", intStandLama);
		newFragment.setArguments(args);
		layoutHelper.switchContentWithBackStack(newFragment, "InputMeterFragment");
	}
	
	public void switchToMenuRumah()
	{
		layoutHelper.switchContentWithBackStack(new Menu_Rumah_N(), "Menu_Rumah_N");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request codes are 1 for the customer list, 7 for the barcode scan, 4 for the meter
		// photo and 8 for the house photo.
		switch (requestCode) {
		case 1: {
			// The customer-list result checks only that data is present, not resultCode.
			if (data != null) {
				setCustomerSearch(data.getStringExtra("IDLGN"));
			}
			break;
		}
		case 7: {
			if (resultCode == Activity.RESULT_OK) {
				setCustomerSearch(data.getStringExtra(ZBarConstant.SCAN_RESULT));
			}
			break;
		}
		case 4: {
			if (resultCode == Activity.RESULT_OK)
			{
				// With compression on, the file
				// "<external>/<FolderUtama>/<idlgn>-<kode>-<blth>-M.jpg" is passed on with request
				// code 4 and this fragment, and this branch does not switch screens.
				if (settingHelper.isCompressFoto())
				{
					cam.doCompressFoto(Environment.getExternalStorageDirectory() + "/" + CameraHelper.FolderUtama+"/"+bc.getIdlgn()+"-"+bc.getKode()+"-"+bc.getBlTh()+"-M.jpg"
							, 4, BacaMeterFragment.this);
				}
				else
				{
					switchToMenuMeter();
				}
			}
			break;
		}
		case 8: {
			if (resultCode == Activity.RESULT_OK)
			{
				// This is the house-photo counterpart of case 4, using the "-R.jpg" file name and
				// request code 8.
				if (settingHelper.isCompressFoto())
				{
					cam.doCompressFoto(Environment.getExternalStorageDirectory() + "/" + CameraHelper.FolderUtama+"/"+bc.getIdlgn()+"-"+bc.getKode()+"-"+bc.getBlTh()+"-R.jpg"
							, 8, BacaMeterFragment.this);
				}
				else
				{
					switchToMenuRumah();
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	private int cekSetup() {
		db.open();
		// Both counts are read from the open database; data counts as present when either table
		// has rows, so a tariff count of 0 and a note count of 5 gives 2.
		int countTarif = db.getCountTarif();
		int countCatatan = db.getCountCatatan();
		int hasil = 0;
		if (countTarif<= 0 && countCatatan <= 0)
			hasil = 0;
		else
			hasil = 2;
		return hasil;
	}
	
	private void setUnderlineText(String Text, TextView txtView) {
		String udata = Text;
		SpannableString content = new SpannableString(udata);
		// The span covers the whole string, so the entire label is underlined.
		content.setSpan( new UnderlineSpan(), 0, udata.length(), 0);
		txtView.setText(content);
	}
	
	private void showListCustomer() {
		Intent i = new Intent(getActivity(), List_Customer.class);
		// The filter "WHERE 1=1" places no condition on the list, and the chosen ID returns
		// through request code 1.
		i.putExtra("FILTER", "WHERE 1=1");
		startActivityForResult(i, 1);
	}
	
	public void setCustomerSearch(String Idlgn) {
		kode.setText(Idlgn);
		searchCustomer(Idlgn);
	}
	
	private void EmptyInfo() {
		// Resets every label to a placeholder, both photo icons to the cancel image, and clears
		// bc.
		txtNama.setText(": -");
		txtAlamat.setText(": -");
		txtIdgol.setText(": ");
		txtNoMeter.setText(": ");
		txtBlokRbm.setText(": ");
		txtTglBeban.setText(": ");
		txtKiniLalu.setText(": Kini : -, Lalu : -");
		txtCtt.setText(": -");
		txtPakai.setText(": - m3");
		txtTglBaca.setText(": -");
		txtTagihan.setText("Rp. - ");
		txtTgk.setText(": Rp. -");
		txtPmSebelum.setText(": -");
		txtCttSebelum.setText(": -");
		
		txtKetTrans.setText("-");
		txtSt.setText(": -");
		imgStMeter.setImageResource(R.drawable.cccancel48);
		imgStRumah.setImageResource(R.drawable.cccancel48);
		bc.EmptyData();
	}
	
	private void searchCustomer(String idlgn) {
		db.open();
		Cursor c = db.getSingleCustomer(idlgn);
		// Closes the suggestion list so it does not stay open over the filled details.
		kode.dismissDropDown();
		String dirUtama = Environment.getExternalStorageDirectory() + "/" + CameraHelper.FolderUtama;
		
		if (c.getCount()>0)	{
			c.moveToFirst();
			try {
				txtNama.setText(": " + c.getString(1));
				txtAlamat.setText(": " + c.getString(2));
				txtIdgol.setText(": " + c.getString(3));
				txtNoMeter.setText(": " + c.getString(5));
				txtBlokRbm.setText(": "+ c.getString(7));
				txtTglBeban.setText(": " + c.getString(9));
				txtKiniLalu.setText(": Kini : "+ c.getString(14)+", Lalu : "+c.getString(11));
				
				// A missing previous reading (column 11) counts as 0; Integer.valueOf throws if it is
				// not numeric. Usage is shown only once a current reading (column 14) exists.
				int lalu = c.getString(11) == null ? 0 : Integer.valueOf(c.getString(11));
				int kini = c.getString(14) == null ? 0 : Integer.valueOf(c.getString(14));
				int pakai = kini - lalu;
				
				if (c.getString(14) != null) {
					// The amount comes from ProsesTarif using the customer's ID in column 0, then
					// is formatted by rupiah.
					txtTagihan.setText(rupiah(String.valueOf(ProsesTarif(c.getString(0), pakai))));
				} else {
					txtTagihan.setText("-");
				}
				
				txtCtt.setText(": " + c.getString(16));
				txtPakai.setText(": " + (c.getString(14) != null ? String.valueOf(pakai) : "-")+ " m3");
				txtTglBaca.setText(": " + c.getString(15));

				// rupiah parses column 26 with Integer.valueOf, which throws if the column is null
				// or not numeric.
				txtTgk.setText(rupiah(c.getString(26)));
				txtPmSebelum.setText(": -");
				if (c.getString(22) != null) {
					txtCttSebelum.setText(": " + c.getString(22));
				} else {
					txtCttSebelum.setText(": " + "-");
				}
				// A read flag of 1 with transfer 0 means read but not sent, and the next button
				// stays; read 1 with transfer 1 means sent, and the button is hidden; any other
				// combination means not yet read.
				int read = c.getInt(19);
				int trans = c.getInt(21);
				if (read == 1 && trans == 0) {
					txtKetTrans.setText(" Belum Terkirim");
					btnNext1.setVisibility(View.VISIBLE);
				} else if (read == 1 && trans == 1) {
					txtKetTrans.setText(" Terkirim");
					btnNext1.setVisibility(View.GONE);
				} else {
					txtKetTrans.setText(" Belum dibaca");
					btnNext1.setVisibility(View.VISIBLE);
				}
				
				// Only a column 20 value of 1 shows as active.
				int stat = c.getInt(20);
				if (stat == 1) {
					txtSt.setText(": " + "Aktif");
				} else {
					txtSt.setText(": " + "Tidak Aktif");
				}
				
				DialogHelper.getKodeString(stat);
				
				// The meter photo name is built from column 0, "BM" and column 8, the same pattern
				// onActivityResult builds from bc, whose code is set to "BM".
				File file = new File(dirUtama+"/"+c.getString(0)+"-BM-"+c.getString(8)+"-M.jpg");
				if (file.isFile()) {
					imgStMeter.setImageResource(R.drawable.check_icon);
				} else {
					imgStMeter.setImageResource(R.drawable.cccancel48);
				}
			} finally {
				bc.setIdlgn(c.getString(0));
				bc.setStand(c.getString(14));
				bc.setBlTh(c.getString(8));
				bc.setKoordinat(c.getString(10));
				bc.setPm(c.getString(23));
				bc.setKode("BM");
				
				// A missing column 11 counts as 0. Throws if it is not numeric; an exception here
				// skips db.close() on the next line.
				intStandLama = c.getString(11) == null ? 0 : Integer.valueOf(c.getString(11));
				db.close();
			}
		} else {
			EmptyInfo();
			db.close();
		}
	}
	
	/**
	 * Reads tariff components 0 to 3 and the retribution from column 4, which is zeroed when
	 * isRetri is 0 or less, and shows RekeningHelper's total. The cast truncates usage, so 12.7
	 * becomes 12.
	 */
	private void HitungTarif(double Pakai, int isRetri, String Idgol, Db_Helper db, int Tgk)
	{
		Cursor trf = db.getKomponenTarif(Idgol);
		int Retri;
		
		if (trf.moveToFirst())
		{
			Retri = trf.getInt(4);
			if (isRetri<=0)
				Retri = 0;
			
			Rek = RekeningHelper.getRpRekening(kode.getText().toString(), (int) Pakai, trf.getInt(0), trf.getInt(1), trf.getInt(2),
											trf.getInt(3), Retri, Tgk);
			setUnderlineText("Rp. "+NumberFormat.getInstance().format(Rek.getTotal()), txtTagihan);
		}
	}
	
	/**
	 * Looks up the customer's group from column 3 of the short record, then prices usage. For
	 * example, a base rate of 3000, a second rate of 4000 and usage of 15 give 30000 + 5000 + 5 ×
	 * 4000 = 55000. Usage of 10 or less, including negative usage, pays the flat 30000 + 5000. The
	 * result is 0 when the customer or tariff is not found.
	 */
	private int ProsesTarif(String sl, int pakai) {
		int harga1 = 0, harga2 = 0, adm = 5000;
		int total = 0;
		
		db.open();
		Cursor cS = db.getSingleCustShort(sl);
		if (cS.moveToFirst()) {
			Cursor cT = db.getKomponenTarif(cS.getString(3));
			if (cT.moveToFirst()) {
				// first 10 m3 at the base rate, each further m3 at the second rate
				harga1 = cT.getInt(0)*10;
				harga2 = cT.getInt(1);
				
				if (pakai <= 10) {
					total = harga1 + adm;
				} else {
					int sisa = pakai - 10;
					total = harga1 + adm + (sisa * harga2);
				}
			}
		}
		
		return total;
	}	
	
	/**
	 * Groups thousands with the default locale's separator, so "55000" becomes "Rp. 55,000" or
	 * "Rp. 55.000". Integer.valueOf throws on null or non-numeric input.
	 */
	private String rupiah(String nominal) {
		NumberFormat number = new DecimalFormat("#,###");
		return "Rp. " + number.format(Integer.valueOf(nominal));
	}

}
