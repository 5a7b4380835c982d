/*
 * Shows the customers that the caller's WHERE clause selects as a two-line list, with IDLGN above
 * NAMA, and finishes with the tapped row's IDLGN. The database stays open from onCreate until
 * onDestroy because the adapter reads its cursor for as long as the list is on screen.
 */
package com.renreto.bacameter.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.renreto.bacameter.database.Db_Helper;

/**
 * Lists the customers the caller's FILTER (a WHERE clause) selects and returns the one tapped as
 * extra IDLGN.
 */
public class List_Customer extends ListActivity {
    private Db_Helper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Daftar Pelanggan");
        db = new Db_Helper(this);
        db.open();
        Cursor c = db.getCustomerList(getIntent().getStringExtra("FILTER"));
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, c,
                new String[]{"IDLGN", "NAMA"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Cursor c = (Cursor) l.getItemAtPosition(position);
        // The item is the cursor moved to the tapped row, so the column is read from that row;
        // getColumnIndexOrThrow throws if the query returned no IDLGN column.
        setResult(RESULT_OK, new Intent().putExtra("IDLGN", c.getString(c.getColumnIndexOrThrow("IDLGN"))));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closed only here, after the list is gone, because the adapter's cursor comes from this
        // database.
        db.close();
        super.onDestroy();
    }
}
