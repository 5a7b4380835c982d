/*
 * Shows meter-reading progress from the local database. The counts cover either all active
 * customers (ST=1) or only the RBM picked in a spinner, and a second block counts manual entries
 * split by their transfer flag. The criterion spinner decides whether setKrit or setStatistik
 * fills the count views. Tapping a count opens List_Customer with a WHERE clause built the same
 * way, and the IDLGN it returns opens BacaMeterFragment. Each database method opens the shared
 * Db_Helper before reading and closes it afterwards. The RBM spinner is refilled in onStart, after
 * onCreateView has wired the controls and computed the manual counts.
 */
package com.renreto.bacameter.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renreto.bacameter.R;
import com.renreto.bacameter.activity.List_Customer;
import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.common.Layout_Helper;
import com.renreto.bacameter.common.Manual;
import com.renreto.bacameter.database.Db_Helper;
import com.renreto.bacameter.fragment.baca.BacaMeterFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProgressFragment extends Fragment {
    private Layout_Helper layout_Helper;
    private Db_Helper db;
    private TextView txtBlmBaca, txtSdhBaca, txtSdhTrans, txtTotal;
    private TextView mSdhBaca, mSdhTrans, mTotal;
    private Spinner spinRbm, spinKrit;
    private LinearLayout layoutRbm;
    /**
     * Manual counts set by setStatisticManual. The manual-count click handlers test them for zero
     * to decide between an info notice and the list dialog.
     */
    int mBaca, mTrans;
    /**
     * Sum of mBaca and mTrans, shown in mTotal.
     */
    int mTot = 0;
    /**
     * Assigned by showLayoutManual just before listManual fills it, so listManual must not run
     * before a dialog has set it.
     */
    private ListView mList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress, container, false);
        // db and layout_Helper are created before configureControl because configureControl ends
        // by calling setStatisticManual, which reads through db.
        db = new Db_Helper(getActivity());
        layout_Helper = new Layout_Helper(getActivity());
        configureControl(view);
        return view;
    }

    private void configureControl(View view){

        // Row holding the RBM spinner; it is visible only while the criterion spinner is at
        // position 1.
        layoutRbm = (LinearLayout) view.findViewById(R.id.layoutRbm);
        LinearLayout btnBlmBaca=(LinearLayout) view.findViewById(R.id.btnBlmBaca);
        btnBlmBaca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IS_READ=0, IS_TRANSFER=0: customers not yet read.
                showListPelanggan(0,0);
            }
        });

        LinearLayout btnSudahBaca=(LinearLayout) view.findViewById(R.id.btnSudahBaca);
        btnSudahBaca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IS_READ=1, IS_TRANSFER=0: read but not yet transferred.
                showListPelanggan(1,0);
            }
        });

        LinearLayout btnSudahTrans=(LinearLayout) view.findViewById(R.id.btnSudahTrans);
        btnSudahTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IS_READ=1, IS_TRANSFER=1: read and transferred.
                showListPelanggan(1,1);
            }
        });

        ImageButton btnTotal = (ImageButton) view.findViewById(R.id.btnKubik);
        btnTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAllPemakaian();
            }
        });

        txtBlmBaca=(TextView) view.findViewById(R.id.txtBlmBaca);
        txtSdhBaca=(TextView) view.findViewById(R.id.txtSdhBaca);
        txtSdhTrans=(TextView) view.findViewById(R.id.txtSdhTrans);
        txtTotal=(TextView) view.findViewById(R.id.txtTotal);
        spinRbm = (Spinner) view.findViewById(R.id.spinRbm);
        spinKrit = (Spinner) view.findViewById(R.id.spinKrit);

        spinKrit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 counts every active customer and hides the RBM row. Position 1 counts
                // per selected RBM and shows it. Any other position changes nothing.
                switch (i){
                    case 0:
                        setKrit();
                        layoutRbm.setVisibility(View.GONE);
                        break;
                    case 1:
                        setStatistik();
                        layoutRbm.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinRbm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A new RBM re-runs whichever count method the criterion selects. Under position 0
                // the overall counts are recomputed and the RBM is ignored.
                switch (spinKrit.getSelectedItemPosition()){
                    case 0:
                        setKrit();
                        break;
                    case 1:
                        setStatistik();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mSdhBaca = (TextView) view.findViewById(R.id.txtSdhBacaM);
        mSdhTrans = (TextView) view.findViewById(R.id.txtSdhTransM);
        mTotal = (TextView) view.findViewById(R.id.txtTotalM);

        LinearLayout btnSudahBacaM = (LinearLayout) view.findViewById(R.id.btnSudahBacaM);
        btnSudahBacaM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no untransferred manual entries only a "no data" notice is shown instead of
                // an empty list dialog.
                if (mBaca == 0){
                    DialogHelper.ShowDialogM("INFO", "Tidak ada data",
                            getActivity(), R.drawable.ic_info_black_24dp);
                }else{
                    // The string is passed unchanged to db.listManual, matching the IS_TRANS value
                    // that mBaca counts.
                    showLayoutManual("0");
                }
            }
        });
        LinearLayout btnSudahTransM = (LinearLayout) view.findViewById(R.id.btnSudahTransM);
        btnSudahTransM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTrans == 0){
                    DialogHelper.ShowDialogM("INFO", "Tidak ada data",
                            getActivity(), R.drawable.ic_info_black_24dp);
                }else{
                    showLayoutManual("1");
                }
            }
        });

        // Manual counts are computed once per view creation; onStart does not refresh them.
        setStatisticManual();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The RBM list is rebuilt on every start, so RBMs stored while another screen was open
        // appear on return.
        setSpinnerRbm();
    }


    /**
     * Builds the WHERE clause for List_Customer. For example, (1,0) under criterion 1 with RBM A01
     * gives "WHERE IS_READ=1 AND IS_TRANSFER=0 AND RBM='A01' AND ST=1". A criterion other than 0
     * or 1 leaves the filter empty.
     */
    private void showListPelanggan(int isread, int istrans){
        try {
            String Filter = "";
            switch (spinKrit.getSelectedItemPosition()){
                case 0:
                    Filter = "WHERE IS_READ="+String.valueOf(isread)+" AND IS_TRANSFER="+String.valueOf(istrans)+" AND ST=1";
                    break;
                case 1:
                    Filter = "WHERE IS_READ="+String.valueOf(isread)+" AND IS_TRANSFER="+String.valueOf(istrans)
                            +" AND RBM="+DatabaseUtils.sqlEscapeString(spinRbm.getSelectedItem().toString())+" AND ST=1";
                    break;
            }

            Intent intent = new Intent(getActivity(), List_Customer.class);
            intent.putExtra("FILTER", Filter);
            // Request code 6 is the one onActivityResult handles.
            startActivityForResult(intent, 6);
        }catch (Exception e){
            // Any exception lands here, including an RBM spinner with no items under criterion 1,
            // where getSelectedItem returns null and toString throws.
            DialogHelper.ShowDialogM("ERROR", "DSML Belum didownlaod",
                    getActivity(), R.drawable.ic_error);
        }

    }

    private void showAllPemakaian(){
        MaterialDialog d = new MaterialDialog.Builder(getActivity())
                .title("Rekap Pemakaian Air")
                .customView(R.layout.layout_kubikasi, true)
                .negativeText("Kembali")
                .build();

        // The list is looked up inside the built dialog's custom view, which exists once build has
        // inflated layout_kubikasi.
        ListView lv = (ListView) d.findViewById(R.id.listKubik);


        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        // Groups read active customers by RBM, counting rows as SR and summing usage
        // STAND_BACA-STAND1 as PK. Two read customers in one RBM with readings 120 over 100 and 55
        // over 50 give SR 2 and PK 25.
        String q = "select RBM, COUNT(*)SR, SUM(STAND_BACA-STAND1)PK FROM CUSTOMER WHERE ST=1 AND IS_READ=1 GROUP BY RBM ";
        db.open();
        Cursor c = db.querysql(q);
        // The loop reads getCount rows starting from the first, advancing one row per pass.
        c.moveToFirst();
        if (c.getCount() > 0){
            for (int i = 0; i < c.getCount();i++){
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("ZN", c.getString(0));
                map.put("SR", c.getString(1));
                map.put("PK", c.getString(2));
                list.add(map);

                // A new adapter over the growing list is set on each pass; the one set on the last
                // pass shows every row.
                ListAdapter adapter = new SimpleAdapter(
                        getActivity(),
                        list,
                        R.layout.item_kubikasi,
                        new String[]{"ZN","SR", "PK"},
                        new int[]{R.id.mZona, R.id.mSR, R.id.mKubik});
                lv.setAdapter(adapter);
                c.moveToNext();
            }
        }else{
            DialogHelper.ShowDialogM("Notice","belum ada sr yang direkam",
                    getActivity(), R.drawable.ic_info_black_24dp);
        }

        // The cursor and database are closed before the dialog is shown, after all rows have been
        // copied into the list; with no rows only the notice is shown.
        c.close();
        db.close();
        // The dialog appears only when at least one row was copied.
        if (!list.isEmpty()) {
            d.show();
        }

    }

    private void setSpinnerRbm(){
        try{
            db.open();
            // Spinner entries come straight from db.getListRbm in the order it returns them.
            List<String> list = db.getListRbm();
            ArrayAdapter<String> adpNotes = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_dropdown_item, list);
            adpNotes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinRbm.setAdapter(adpNotes);
        }
        catch(Exception ex){
            DialogHelper.ShowDialogM("ERROR", ex.toString(),
                    getActivity(), R.drawable.ic_error);
        }
        finally {
            // finally closes the database whether or not filling the spinner failed.
            db.close();
        }
    }

    /**
     * Counts over all active customers. Blm counts unread rows whatever their transfer flag, so
     * Blm+Baca+Trans equals Tot only when IS_READ and IS_TRANSFER hold just 0 or 1.
     */
    private void setKrit(){
        try{
            db.open();
            int Blm = db.getJmlCust("WHERE IS_READ=0 AND ST=1");
            int Baca = db.getJmlCust("WHERE IS_READ=1 AND IS_TRANSFER=0 AND ST=1");
            int Trans = db.getJmlCust("WHERE IS_READ=1 AND IS_TRANSFER=1 AND ST=1");
            int Tot = db.getJmlCust("WHERE ST=1");
            txtBlmBaca.setText(String.valueOf(Blm));
            txtSdhBaca.setText(String.valueOf(Baca));
            txtSdhTrans.setText(String.valueOf(Trans));
            txtTotal.setText(String.valueOf(Tot));



        }catch(Exception ex){
            DialogHelper.ShowDialogM("ERROR", ex.toString(),
                    getActivity(), R.drawable.ic_error);
            // On failure every count shows 0, so numbers from an earlier run don't stay on screen.
            txtBlmBaca.setText("0");
            txtSdhBaca.setText("0");
            txtSdhTrans.setText("0");
            txtTotal.setText("0");
        }
        finally {
            db.close();
        }
    }

    private void setStatistik(){
        try{
            db.open();
            int Blm,Baca,Trans,Tot;
            // With no RBMs to choose from, the counts fall back to the same overall queries as
            // setKrit.
            if (spinRbm.getCount()>0){
                String Rbm = DatabaseUtils.sqlEscapeString(spinRbm.getSelectedItem().toString());
                Blm = db.getJmlCust("WHERE IS_READ=0 AND RBM="+Rbm+" AND ST=1");
                Baca = db.getJmlCust("WHERE IS_READ=1 AND IS_TRANSFER=0 AND RBM="+Rbm+" AND ST=1");
                Trans = db.getJmlCust("WHERE IS_READ=1 AND IS_TRANSFER=1 AND RBM="+Rbm+" AND ST=1");
                Tot = db.getJmlCust("WHERE RBM="+Rbm+" AND ST=1");
            }else{
                Blm = db.getJmlCust("WHERE IS_READ=0 AND ST=1");
                Baca = db.getJmlCust("WHERE IS_READ=1 AND IS_TRANSFER=0 AND ST=1");
                Trans = db.getJmlCust("WHERE IS_READ=1 AND IS_TRANSFER=1 AND ST=1");
                Tot = db.getJmlCust("WHERE ST=1");
            }
            txtBlmBaca.setText(String.valueOf(Blm));
            txtSdhBaca.setText(String.valueOf(Baca));
            txtSdhTrans.setText(String.valueOf(Trans));
            txtTotal.setText(String.valueOf(Tot));

        }catch(Exception ex){
            // Unlike setKrit, a failure here leaves the previously shown numbers in place.
            DialogHelper.ShowDialogM("ERROR", ex.toString(),
                    getActivity(), R.drawable.ic_error);
        }
        finally {
            db.close();
        }
    }

    /**
     * Counts manual entries by IS_TRANS. For example, 3 untransferred and 5 transferred entries
     * give mTot 8.
     */
    private void setStatisticManual(){
        try {
            db.open();
            mBaca = db.getJmlMan("WHERE IS_TRANS=0");
            mTrans = db.getJmlMan("WHERE IS_TRANS=1");

            mTot = mBaca + mTrans;
            mSdhBaca.setText(String.valueOf(mBaca));
            mSdhTrans.setText(String.valueOf(mTrans));
            mTotal.setText(String.valueOf(mTot));

        }catch (Exception e){
            DialogHelper.ShowDialogM("ERROR", e.toString(),
                    getActivity(), R.drawable.ic_error);
        }finally {
            db.close();
        }
    }

    private void showLayoutManual(String trans){
        // A plain titleless dialog that closes on back or on a touch outside it.
        Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.layout_dialog_manual);
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);

        // mList must point at this dialog's list before listManual runs, because listManual writes
        // to mList.
        mList = (ListView) d.findViewById(R.id.listManual);
        listManual(trans);

        d.show();
    }

    private void listManual(String filter){
        // Each Manual becomes one map whose K_ keys are bound to the list_manual views in the same
        // order.
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
        try {
            db.open();
            List<Manual> list = db.listManual(filter);
            for (Manual m: list){
                HashMap<String, String> map = new HashMap<>();
                String log = "idlgn:" + m.getmIdlgn()
                        + " alamat:" + m.getmAlamat()
                        + " stand:" + m.getmStand()
                        + " stat:" + m.getStat();
                map.put("K_ID", m.getmIdlgn());
                map.put("K_ADD", m.getmAlamat());
                map.put("K_STAND", m.getmStand());
                map.put("K_STAT", m.getStat());
                arrayList.add(map);

                ListAdapter adapter = new SimpleAdapter(
                        getActivity(),
                        arrayList,
                        R.layout.list_manual,
                        new String[]{"K_ID","K_ADD", "K_STAND", "K_STAT"},
                        new int[]{R.id.mId, R.id.mAdd, R.id.mStand, R.id.mStat}
                );
                mList.setAdapter(adapter);

                // Each row is also written to the log at wtf level under the tag ListManual.
                Log.wtf("ListManual", log);

            }

        }catch (Exception e){
            DialogHelper.ShowDialogM("ERROR", e.toString(),
                    getActivity(), R.drawable.ic_error);
        }finally {
            db.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // result of the customer list started in showListPelanggan
            case 6:
                // Only the presence of result data is checked, not resultCode; a list closed
                // without returning data opens nothing.
                if (data != null){
                    Bundle args = new Bundle();
                    String Idlgn = data.getStringExtra("IDLGN");
                    Log.e("teee", Idlgn);
                    BacaMeterFragment newFragment = new BacaMeterFragment();
                    args.putString("IDLGN", Idlgn);
                    newFragment.setArguments(args);
                    // The chosen IDLGN travels to BacaMeterFragment as an argument, and the
                    // fragment is handed to layout_Helper under the name BacaMeter.
                    layout_Helper.popBackStack(newFragment, "BacaMeter");
                }
                break;

        }
    }


}
