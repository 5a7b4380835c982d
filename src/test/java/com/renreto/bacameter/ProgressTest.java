/*
 * Checks the progress screen's counts against a small seeded database, then follows its buttons
 * into the lists and dialogs they open. readings() stores five customers and three manual entries
 * through Db_Helper, startMain() launches MainActivity, and openProgress() picks menu item 3 and
 * returns the fragment then shown. Some count buttons open a dialog, read back through
 * ShadowDialog.getLatestDialog(); the not-read button instead starts List_Customer for a result,
 * and that result is handed back to MainActivity so the reading screen loads the chosen customer.
 * The last test binds the manual and chat adapters directly, outside any screen.
 */
package com.renreto.bacameter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.renreto.bacameter.activity.List_Customer;
import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.common.Manual;
import com.renreto.bacameter.common.ManualAdapter;
import com.renreto.bacameter.common.Message;
import com.renreto.bacameter.common.adapter.ChatRoomAdapter;
import com.renreto.bacameter.database.Db_Helper;
import com.renreto.bacameter.fragment.ProgressFragment;
import com.renreto.bacameter.fragment.baca.BacaMeterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgressTest extends AppTestSupport {

    @Test
    public void countsListTheCustomersAndOpenTheOneChosen() {
        readings();
        MainActivity main = startMain();
        View v = openProgress(main).getView();
        // ST=1 drops 200202, leaving 100103 and 200201 not read, 100102 read and 100101 sent, so
        // the counts are 2, 1, 1 and a total of 4.
        assertCounts(v, "2", "1", "1", "4");
        v.findViewById(R.id.btnKubik).performClick();
        ListAdapter kubik = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listKubik)).getAdapter();
        assertEquals(1, kubik.getCount());
        // Only RBM01 has readings, so the dialog has one row; SR of 2 and PK of 20.0 agree with
        // its two readings, 100101 and 100102, and their usages 130 - 120 plus 95 - 85.
        Map<?, ?> rbm01 = (Map<?, ?>) kubik.getItem(0);
        assertEquals("RBM01", rbm01.get("ZN"));
        assertEquals("2", rbm01.get("SR"));
        assertEquals(20.0, Double.parseDouble((String) rbm01.get("PK")), 0);

        // Of the manual entries, 300 is only read while 301 and 302 are transferred, giving 1, 2
        // and 3 in all.
        assertEquals("1", text(v, R.id.txtSdhBacaM));
        assertEquals("2", text(v, R.id.txtSdhTransM));
        assertEquals("3", text(v, R.id.txtTotalM));
        v.findViewById(R.id.btnSudahTransM).performClick();
        // The transferred list holds 301 and 302.
        assertEquals(2, manualList().getCount());
        v.findViewById(R.id.btnSudahBacaM).performClick();
        // The read list starts with 300, the one entry never transferred.
        assertEquals("300", ((Map<?, ?>) manualList().getItem(0)).get("K_ID"));

        v.findViewById(R.id.btnBlmBaca).performClick();
        // Unlike the other count buttons, this one starts List_Customer for a result, and its SQL
        // condition travels as the FILTER extra.
        ShadowActivity.IntentForResult list = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("WHERE IS_READ=0 AND IS_TRANSFER=0 AND ST=1", list.intent.getStringExtra("FILTER"));
        List_Customer customers = Robolectric.buildActivity(List_Customer.class, list.intent).setup().get();
        assertEquals("Daftar Pelanggan", customers.getActionBar().getTitle()); // shown in its action bar
        ListView lv = customers.getListView();
        // The filter leaves 100103 and 200201, and position 1 holds 200201.
        assertEquals(2, lv.getCount());
        lv.performItemClick(lv, 1, lv.getItemIdAtPosition(1));
        Intent chosen = shadowOf(customers).getResultIntent();
        assertEquals("200201", chosen.getStringExtra("IDLGN"));
        // Robolectric does not return the result on its own, so it is handed back here; idle()
        // then lets MainActivity show BacaMeterFragment filled with the chosen customer.
        shadowOf(main).receiveResult(list.intent, Activity.RESULT_OK, chosen);
        idle();
        View baca = ((BacaMeterFragment) shown(main)).getView();
        assertEquals("200201", text(baca, R.id.etKode));
        assertEquals(": Rudi Hartono", text(baca, R.id.txtNama));
    }

    @Test
    public void perRbmCountsFollowTheChosenRbm() {
        readings();
        MainActivity main = startMain();
        View v = openProgress(main).getView();
        ((Spinner) v.findViewById(R.id.spinKrit)).setSelection(1);
        idle();
        // Criterion 1 shows the RBM picker, whose first entry is RBM01: one customer each not
        // read, read and sent.
        assertEquals(View.VISIBLE, v.findViewById(R.id.layoutRbm).getVisibility());
        assertCounts(v, "1", "1", "1", "3");
        ((Spinner) v.findViewById(R.id.spinRbm)).setSelection(1);
        idle();
        // RBM02 has 200201 not read and 200202 inactive, so only one counts.
        assertCounts(v, "1", "0", "0", "1");
        v.findViewById(R.id.btnBlmBaca).performClick();
        // The chosen RBM is added to the condition ahead of ST=1.
        assertEquals("WHERE IS_READ=0 AND IS_TRANSFER=0 AND RBM='RBM02' AND ST=1",
                shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("FILTER"));
    }

    @Test
    public void emptyDatabaseGivesEmptyHomeAndZeroProgress() {
        signIn();
        MainActivity main = startMain();
        View home = shown(main).getView();
        // With no customers both charts still hold data objects, only with no x values.
        assertEquals(0, ((LineChart) home.findViewById(R.id.chartLine)).getData().getXVals().size());
        assertEquals(0, ((BarChart) home.findViewById(R.id.barLine)).getData().getXVals().size());
        // No location is available in the test, so the home screen shows its fallback text.
        assertEquals("(Couldn't get the location. Make sure location is enabled on the device)", text(home, R.id.koord));
        View v = openProgress(main).getView();
        assertCounts(v, "0", "0", "0", "0");
        assertEquals("0", text(v, R.id.txtTotalM));
        v.findViewById(R.id.btnSudahBacaM).performClick();
        // An empty manual list shows a message dialog instead of a list.
        assertEquals("Tidak ada data", dialogText());
        ((Spinner) v.findViewById(R.id.spinKrit)).setSelection(1);
        idle();
        assertCounts(v, "0", "0", "0", "0");
        v.findViewById(R.id.btnSudahBaca).performClick();
        // Under the per-RBM criterion the read button answers with a different message than the
        // manual list did.
        assertEquals("DSML Belum didownlaod", dialogText());
    }

    /** The manual-reading and chat rows show their item; a chat time in another form shows none. */
    @Test
    public void commonAdaptersBindTheirRows() {
        signIn();
        MainActivity main = startMain();
        ArrayList<Manual> manual = new ArrayList<>(Arrays.asList(new Manual("300", "Jl. A", "10", "Terkirim")));
        // A null convertView makes the adapter inflate a fresh row.
        View row = new ManualAdapter(main, R.layout.list_manual, manual).getView(0, null, new ListView(main));
        assertEquals("300 Jl. A 10 Terkirim", text(row, R.id.mId) + " " + text(row, R.id.mAdd) + " "
                + text(row, R.id.mStand) + " " + text(row, R.id.mStat));

        ArrayList<Message> chat = new ArrayList<>(Arrays.asList(new Message("Halo", USER, "kemarin")));
        // The holder is created for the row's own view type before binding, the same order
        // RecyclerView uses.
        ChatRoomAdapter adapter = new ChatRoomAdapter(main, chat, USER);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Halo", text(holder.itemView, R.id.message));
        assertEquals("", text(holder.itemView, R.id.time));
    }

    /** RBM01: 100101 sent, 100102 read, 100103 not read; RBM02: 200201 not read, 200202 not active. */
    private static void readings() {
        signIn();
        Db_Helper db = db();
        customer(db, "100101", "Hasan Basri", "RBM01", "120", 1);
        customer(db, "100102", "Siti Aminah", "RBM01", "85", 1);
        customer(db, "100103", "Toko Makmur", "RBM01", "340", 1);
        customer(db, "200201", "Rudi Hartono", "RBM02", "56", 1);
        customer(db, "200202", "Dewi Kartika", "RBM02", "210", 2);
        // Both readings are 10 above the stand given to customer(): 130 over 120 and 95 over 85.
        db.updateHasilBaca("100101", "2026-01-05 08:00:00", "130", "00", "-0.41,116.98", PM);
        // Only 100101 is marked transferred, which makes it the one sent customer.
        db.updateStTransfer("100101");
        db.updateHasilBaca("100102", "2026-01-05 08:10:00", "95", "00", "-0.41,116.98", PM);
        db.insertManual("300", "Jl. A", "2026-01-05", "00", "10", "-", USER, "a.jpg");
        db.insertManual("301", "Jl. B", "2026-01-05", "00", "20", "-", USER, "b.jpg");
        db.insertManual("302", "Jl. C", "2026-01-05", "00", "30", "-", USER, "c.jpg");
        db.updateManTransfer("301");
        db.updateManTransfer("302");
        db.close();
    }

    /**
     * The same stand is passed to all three stand fields; st is the status the screens filter with
     * ST=1, and only 200202 gets 2.
     */
    private static void customer(Db_Helper db, String idlgn, String nama, String rbm, String stand1, int st) {
        db.InsertCustomer(idlgn, nama, "Alamat " + idlgn, "R1", "MA" + idlgn, "A1", rbm, "012026",
                "2026-01-05", "-0.41,116.98", stand1, stand1, stand1, PM, "2000", "0", "0", "00", st, "1");
    }

    private static ProgressFragment openProgress(MainActivity main) {
        // Menu position 3 is the progress screen; idle() lets the fragment transaction finish
        // before shown() reads it, or the cast would fail.
        shadowOf(main).clickMenuItem(3);
        idle();
        return (ProgressFragment) shown(main);
    }

    private static ListAdapter manualList() {
        // The latest dialog is the one opened by the last click, so this must be called straight
        // after that click.
        Dialog d = ShadowDialog.getLatestDialog();
        return ((ListView) d.findViewById(R.id.listManual)).getAdapter();
    }

    /**
     * Order of the expected values: not read, read, transferred, total.
     */
    private static void assertCounts(View v, String blm, String baca, String trans, String total) {
        assertEquals(blm, text(v, R.id.txtBlmBaca));
        assertEquals(baca, text(v, R.id.txtSdhBaca));
        assertEquals(trans, text(v, R.id.txtSdhTrans));
        assertEquals(total, text(v, R.id.txtTotal));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
