/*
 * Uploads read customer rows and manual rows, and shows how many of each are already sent, not yet
 * sent and in total. The criteria spinner chooses between all customer rows (position 0) and the
 * rows of one RBM picked in a second spinner (position 1). That position sets both the upload
 * WHERE clause and which count method refreshes the customer totals. The resend checkbox switches
 * both uploads to previously transferred rows. Each database access opens db and closes it again
 * in the same method.
 */
package com.renreto.bacameter.fragment;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renreto.bacameter.R;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.common.Layout_Helper;
import com.renreto.bacameter.database.Db_Helper;
import com.renreto.bacameter.network.TransferHelper;
import com.renreto.bacameter.network.TransferManual;

public class UploadFragment extends Fragment{

private CheckBox checkUpUlang;
private Button btnUpload;

private TextView txtSudah, txtBelum, txtTotal;
private TextView txtSudahM, txtBelumM, txtTotalM;

/**
 * Customer rows go through trans and manual rows through transMan, which is also given this
 * fragment.
 */
private TransferHelper trans;
private TransferManual transMan;
private Db_Helper db;
private Layout_Helper layout_helper;

private LinearLayout layoutRbm;
private Spinner spinKrit, spinRbm;
	
	@Override   
    public View onCreateView(LayoutInflater inflater, ViewGroup container,      
       Bundle savedInstanceState ) {             
		View view;
		view = inflater.inflate( R.layout.fragment_upload, container, false);    
		
		db = new Db_Helper(getActivity());
		trans = new TransferHelper(getActivity());
		transMan = new TransferManual(getActivity(), this);
		layout_helper = new Layout_Helper(getActivity());
		checkUpUlang = (CheckBox) view.findViewById(R.id.checkUpUlang);
		
		txtSudah = (TextView) view.findViewById(R.id.txtSudah);
		txtBelum = (TextView) view.findViewById(R.id.txtBelum);
		txtTotal = (TextView) view.findViewById(R.id.txtTotal);
		
		txtSudahM = (TextView) view.findViewById(R.id.txtSudahM);
		txtBelumM = (TextView) view.findViewById(R.id.txtBelumM);
		txtTotalM = (TextView) view.findViewById(R.id.txtTotalM);
				
		layoutRbm = (LinearLayout) view.findViewById(R.id.layoutRbm);
		
		btnUpload = (Button) view.findViewById(R.id.btnUpload);
		btnUpload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The finally block rebuilds the RBM list and manual counts even if an upload
				// throws; the exception still propagates after that refresh.
				try {
					startUpload();
					// The manual upload runs after the customer one whatever the criteria spinner
					// shows, because startUploadManual never reads spinKrit.
					startUploadManual();
				} finally {
					setSpinnerRbm();
					setManual();					
				}
				
			}
		});
		
		spinKrit = (Spinner) view.findViewById(R.id.spinKrit);
		spinKrit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions other than 0 and 1 change nothing.
				switch (arg2) {
				case 0:
					setKrit1();
					layoutRbm.setVisibility(view.GONE);
					break;
				case 1:
					setKritRbm();
					layoutRbm.setVisibility(view.VISIBLE);
					break;
				}				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		spinRbm = (Spinner) view.findViewById(R.id.spinRbm1);
		spinRbm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Picking an RBM only recounts; under criteria 0 the recount ignores the RBM and
				// gives the same all-row totals.
				switch (spinKrit.getSelectedItemPosition()) {
				case 0:
					setKrit1();
					break;
				case 1:
					setKritRbm();
					break;
				}				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		
		return view;
    }
	
	private void startUpload(){
		switch (spinKrit.getSelectedItemPosition()) {
		case 0:
			if (checkUpUlang.isChecked()) {
				// Checked resends every read row, including ones already transferred; unchecked
				// sends only read rows still flagged IS_TRANSFER=0.
				doUpload("WHERE IS_READ=1");
			} else {
				doUpload("WHERE IS_READ=1 AND IS_TRANSFER=0");
				

			}
			break;
		case 1:
			// With no RBM on the device there is no read row to send.
			if (spinRbm.getSelectedItem() == null) {
				break;
			}
			// The RBM's display text is placed between single quotes in the clause, so it must
			// match the stored RBM value exactly.
			String Rbm  = spinRbm.getSelectedItem().toString();
			if (checkUpUlang.isChecked()) {
				doUpload("WHERE IS_READ=1 AND RBM='"+Rbm+"'");
			} else {
				doUpload("WHERE IS_READ=1 AND IS_TRANSFER=0 AND RBM='"+Rbm+"'");
			}
			break;
		}		
	}
	private void startUploadManual(){
		if (checkUpUlang.isChecked()) {
			// A checked box selects only rows with IS_TRANS=1, so in that case rows still at
			// IS_TRANS=0 are not sent.
			doManual("WHERE IS_TRANS=1");
		} else {
			doManual("WHERE IS_TRANS=0");
		}	
	}
	
	private void doManual(String x){
		db.open();
		Cursor c = db.getManForTransfer(x);
		try {
			// A non-empty cursor is handed to transMan and not closed here; an empty one is closed
			// at once. Errors are only logged.
			if(c.moveToFirst()){
				transMan.startUpload(true, c);
				db.close();
			} else {
				c.close();
				db.close();
			}

		}
		catch (Exception e) {

			Log.e("Man", e.toString());

		}
	}
	private void doUpload(String x) {
		db.open();
		Cursor c = db.getCustForTransfer(x);
		try {
			if(c.moveToFirst()){
				// The row count goes with the cursor, e.g. 12 unsent read rows give
				// startUploadSync(12, c).
				int jmh = c.getCount();
				trans.startUploadSync(jmh, c);
				db.close();
			} else {
				c.close();
				db.close();
			}

		}
		catch (Exception e) {

			// A failure is shown in a dialog. Whatever happens, the finally block recounts, with
			// position 0 using setKrit1 and any other position using setKritRbm.
			DialogHelper.ShowDialogM("Error", e.toString(), this
					.getActivity(), R.drawable.cccancel48);
			db.close();

		}
		finally {
			
		    switch (spinKrit.getSelectedItemPosition()) {
			case 0:
				setKrit1();
				break;
			default:
				setKritRbm();
				break;			
		    }
		    
		    
		}
	}

	
	public void onStart() {
		super.onStart();
		// Runs each time the fragment starts, so RBMs and manual rows added elsewhere show up.
		setSpinnerRbm();
		setManual();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The view needs focus in touch mode, or the key listener below never gets the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
		      @Override
		      public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // Only the key release triggers the switch, which takes the back event; other
		        // events continue to other handlers.
		        if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
		          // handle back button
		        	layout_helper.switchMainFragment();
		        	return true;
		        }
		        return false;
		      }
		    });
	}

	private void setKritRbm(){
		try{	
			// With no RBM in the spinner, getSelectedItem is null and toString throws. The catch
			// then shows the fixed error dialog and sets all three counts to 0.
			String Rbm  = spinRbm.getSelectedItem().toString();
			db.open();
			int Blm = db.getJmlCust("WHERE IS_READ=1 AND IS_TRANSFER=0 AND RBM='"+Rbm+"'");
			int Sdh = db.getJmlCust("WHERE IS_READ=1 AND IS_TRANSFER=1 AND RBM='"+Rbm+"'");
			// Total counts only read rows, e.g. 7 unsent plus 5 sent gives 12.
			int Tot  = Blm+Sdh;			
			txtSudah.setText(String.valueOf(Sdh));
			txtBelum.setText(String.valueOf(Blm));
			txtTotal.setText(String.valueOf(Tot));
		}catch (Exception e) {
			DialogHelper.ShowDialogM("ERROR", "Tidak ada DSML yang di upload", this.getActivity(), R.drawable.cccancel48);
			txtSudah.setText("0");
			txtBelum.setText("0");
			txtTotal.setText("0");
		}
		finally {
			db.close();
		}
	}
	
	private void setKrit1(){
		try{	
			db.open();
			// Same counting as setKritRbm but over every RBM; any error text is shown and the
			// counts fall back to 0.
			int Blm = db.getJmlCust("WHERE IS_READ=1 AND IS_TRANSFER=0");
			int Sdh = db.getJmlCust("WHERE IS_READ=1 AND IS_TRANSFER=1");
			int Tot  = Blm+Sdh;			
			txtSudah.setText(String.valueOf(Sdh));
			txtBelum.setText(String.valueOf(Blm));
			txtTotal.setText(String.valueOf(Tot));			
		}catch (Exception e) {
			DialogHelper.ShowDialogM("ERROR", e.toString(), this.getActivity(), R.drawable.cccancel48);
			txtSudah.setText("0");
			txtBelum.setText("0");
			txtTotal.setText("0");
		}
		finally {
			db.close();
		}
	}
	
	public void setManual(){
		try{	
			db.open();
			int Blm = db.getJmlMan("WHERE IS_TRANS=0");
			int Sdh = db.getJmlMan("WHERE IS_TRANS=1");
			// Only flags 0 and 1 are summed; rows with any other IS_TRANS value are left out of
			// the total.
			int Tot  = Blm+Sdh;			
			txtSudahM.setText(String.valueOf(Sdh));
			txtBelumM.setText(String.valueOf(Blm));
			txtTotalM.setText(String.valueOf(Tot));			
		}catch (Exception e) {
			DialogHelper.ShowDialogM("ERROR", e.toString(), this.getActivity(), R.drawable.cccancel48);
			txtSudahM.setText("0");
			txtBelumM.setText("0");
			txtTotalM.setText("0");
		}
		finally {
			db.close();
		}
	}
	
	private void setSpinnerRbm() {
		try {
			db.open();
			// The adapter is rebuilt from the database on start and after each upload. If the
			// query fails, the dialog appears and the spinner keeps its old adapter.
			ArrayAdapter<String> adpNotes = new ArrayAdapter<String>(
					this.getActivity(),
					android.R.layout.simple_spinner_dropdown_item, db.getListRbm());
			adpNotes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinRbm.setAdapter(adpNotes);

		} catch (Exception e) {
			DialogHelper.ShowDialogM("ERROR", e.toString(), this.getActivity(),
					R.drawable.cccancel48);
		} finally {
			db.close();
		}
	}
}
