/*
 * Wraps the app's SQLite file of customers, tariffs, reading notes, remarks, manual readings,
 * transfer log and the signed-in user. Callers must call open() before any other method, because
 * db and DbHelper stay null until then, and call close() when done. Methods either return a raw
 * Cursor, which the caller must close, or build a list or count and close the cursor themselves.
 * Several methods paste a caller-supplied Filter string straight into the SQL, so it must be empty
 * or a complete clause such as "WHERE IS_READ=1"; the rest bind their arguments.
 */
package com.renreto.bacameter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renreto.bacameter.common.DialogHelper;
import com.renreto.bacameter.common.Manual;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Db_Helper {

    /**
     * Raising this makes the next open run onUpgrade, which drops every table and rebuilds it
     * empty, losing all stored readings.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "meter_reader.db";
    /**
     * Public and null until open(); every query method dereferences it.
     */
    public SQLiteDatabase db;
    private final Context context;
    public DatabaseHelper DbHelper;

    public Db_Helper(Context ctx) {
        this.context = ctx;
    }

    /**
     * SQLiteOpenHelper that creates the schema on first open and rebuilds it on a version change.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Db_Table_Definiton.CREATE_TABLE_USER);
            db.execSQL(Db_Table_Definiton.CREATE_TABLE_CATATAN);
            db.execSQL(Db_Table_Definiton.CREATE_TABLE_TARIF);
            db.execSQL(Db_Table_Definiton.CREATE_TABLE_LOG_TRANSFER);
            db.execSQL(Db_Table_Definiton.CREATE_TABLE_PELANGGAN);
            db.execSQL(Db_Table_Definiton.CREATE_TABLE_CHAT);
            db.execSQL(Db_Table_Definiton.CREATE_TABLE_KET);
            db.execSQL(Db_Table_Definiton.CREATE_TABLE_MANUAL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS USER");
            db.execSQL("DROP TABLE IF EXISTS CATATAN");
            db.execSQL("DROP TABLE IF EXISTS TARIF");
            db.execSQL("DROP TABLE IF EXISTS LOG_TRANSFER");
            db.execSQL("DROP TABLE IF EXISTS CUSTOMER");
            db.execSQL("DROP TABLE IF EXISTS CHAT");
            db.execSQL("DROP TABLE IF EXISTS KETERANGAN");
            db.execSQL("DROP TABLE IF EXISTS MANUAL");
            onCreate(db);
        }
    }

    /**
     * Builds a new helper on every call; getWritableDatabase may trigger onCreate or onUpgrade,
     * and it throws SQLException if the file cannot be opened. Returning this allows new
     * Db_Helper(ctx).open().
     */
    public Db_Helper open() throws SQLException {
        DbHelper = new DatabaseHelper(context);
        db = DbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Runs any SQL text as given; the caller owns and closes the returned cursor.
     */
    public Cursor querysql(String q) {
        return db.rawQuery(q, null);
    }

    /**
     * Counts rows by fetching them.
     */
    public int getCountTarif() {
        Cursor cur = db.rawQuery("SELECT KODE FROM TARIF", null);
        try {
            // getCount walks the whole result, and the finally block closes the cursor even though
            // the count is returned first.
            return cur.getCount();
        } finally {
            cur.close();
        }
    }

    /**
     * Same fetch-and-count approach as getCountTarif, applied to CATATAN.
     */
    public int getCountCatatan() {
        Cursor cur = db.rawQuery("SELECT KODE FROM CATATAN", null);
        try {
            return cur.getCount();
        } finally {
            cur.close();
        }
    }

    /**
     * Returns "" when no customer has that meter number; if several do, the first row SQLite
     * returns wins.
     */
    public String getIdlgnByNoMeter(String NO_METER) {
        Cursor cursor = db.rawQuery("SELECT IDLGN FROM CUSTOMER WHERE NO_METER=?", new String[]{String.valueOf(NO_METER)});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return "";
        } finally {
            cursor.close();
        }
    }

    /**
     * Reverse of getIdlgnByNoMeter, with the same "" result when nothing matches.
     */
    public String getNoMeterByIdlgn(String IDLGN) {
        Cursor cursor = db.rawQuery("SELECT NO_METER FROM CUSTOMER WHERE IDLGN=?", new String[]{String.valueOf(IDLGN)});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return "";
        } finally {
            cursor.close();
        }
    }

    /**
     * Silently changes nothing when no row has that IDLGN.
     */
    public void updateNoMeter(String Idlgn, String Nomor_ma) {
        db.execSQL("UPDATE CUSTOMER SET NO_METER=? WHERE IDLGN=?", new Object[]{Nomor_ma, Idlgn});
    }

    /**
     * Closing the helper also closes the database it handed out in open().
     */
    public void close() {
        if (db.isOpen()) {
            DbHelper.close();
        }
    }

    /**
     * Returns null when no customer has LATLON; otherwise the cursor is already on its first row,
     * so the caller must read that row before calling moveToNext.
     */
    public Cursor getListCustForMap() {
        Cursor c = db.rawQuery("SELECT IDLGN,NAMA,ALAMAT,LATLON,IS_READ,IS_TRANSFER FROM CUSTOMER WHERE " + "LATLON IS NOT NULL", new String[0]);
        if (!(c.moveToFirst())) c = null;
        return c;
    }

    /**
     * Each entry is "KODE-NAMA" with no spaces, e.g. code "A" and name "Normal" give "A-Normal";
     * an empty table gives an empty list.
     */
    public List<String> getListCatatan() {
        List<String> labels = new ArrayList<>();
        String selectQuery = "select KODE,NAMA from CATATAN";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(0) + "-" + cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return labels;
    }

    /**
     * Uses " - " with spaces as the separator, unlike getListCatatan, so parsing code must match
     * the list it reads from.
     */
    public List<String> getListKet(String type) {
        List<String> labels = new ArrayList<>();
        String selectQuery = "select KODE,KET from KETERANGAN where Type=?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(0) + " - " + cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return labels;
    }

    /**
     * One row per distinct RBM and TGL_BEBAN pair, but only RBM is kept, so an RBM with two load
     * dates appears twice.
     */
    public List<String> getListRbm() {
        List<String> labels = new ArrayList<>();
        String selectQuery = "select RBM,TGL_BEBAN FROM CUSTOMER WHERE ST=1 GROUP BY RBM,TGL_BEBAN";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return labels;
    }

    public Cursor getChartSR() {
        // strftime('%d') gives a zero-padded day of month, so the text sort is in day order, and
        // transfers on the 5th of different months merge into one bar.
        String sSql = "SELECT strftime('%d',TGL_TRANSFER) as TGL, COUNT(*) as SR FROM CUSTOMER WHERE IS_TRANSFER=1 " +
                "GROUP BY TGL " +
                "ORDER BY TGL";
        return db.rawQuery(sSql, null);
    }

    public Cursor getChartStat() {
        // The inner join leaves out read customers whose KD_BACA has no CATATAN row; KODE in ORDER
        // BY resolves to S.KODE, because CUSTOMER has no KODE column.
        String sSql = "SELECT  S.NAMA, COUNT(*)SR FROM CUSTOMER AS C " +
                "INNER JOIN CATATAN S ON S.KODE=C.KD_BACA " +
                "WHERE C.IS_READ=1 " +
                "GROUP BY S.NAMA " +
                "ORDER BY KODE";
        return db.rawQuery(sSql, null);
    }

    /**
     * Like getListRbm but for ST=2 rows, keyed by BLOK.
     */
    public List<String> getListBlokCU() {
        List<String> labels = new ArrayList<>();
        String selectQuery = "select BLOK,TGL_BEBAN FROM CUSTOMER WHERE ST=2 GROUP BY BLOK,TGL_BEBAN";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return labels;
    }

    public Cursor getKomponenTarif(String Idgol) {
        // Columns come back in the order TRP1, TRP2, TRP3, BTETAP, BLAIN; callers read them by
        // position.
        return db.rawQuery("SELECT TRP1,TRP2,TRP3,BTETAP,BLAIN FROM TARIF WHERE KODE=?", new String[]{String.valueOf(Idgol)});
    }

    public void InsertLog(String IDLGN, String Tgl, String Ket, String Jns) {
        // The positional insert depends on LOG_TRANSFER's column order being IDLGN, TGL, KET,
        // JENIS.
        db.execSQL("INSERT INTO LOG_TRANSFER VALUES (?,?,?,?)", new Object[]{IDLGN, Tgl, Ket, Jns});
    }

    public Cursor getLogIdlgn(String IDLGN) {
        // TGL DESC sorts by the stored text, which follows time order only if dates use one
        // fixed-width format.
        return db.rawQuery("SELECT * FROM LOG_TRANSFER WHERE IDLGN=? ORDER BY TGL DESC", new String[]{String.valueOf(IDLGN)});
    }

    public Cursor getSinglePm() {
        // insertPm clears USER before writing, so this normally holds at most one row.
        return db.rawQuery("SELECT * FROM USER", null);
    }

    public Cursor getCustomerList(String Filter) {
        // Aliasing IDLGN as _id gives the cursor the _id column that Android's CursorAdapter
        // requires.
        return db.rawQuery("SELECT IDLGN AS _id,IDLGN,NAMA FROM CUSTOMER " + Filter, null);
    }

    public void updateStTransfer(String IDLGN) {
        // Marks a customer as sent and stamps the current time, which getChartSR later groups by
        // day.
        db.execSQL("UPDATE CUSTOMER SET IS_TRANSFER=1,TGL_TRANSFER=?" +
                " WHERE IDLGN=?", new Object[]{DialogHelper.getNowDateTime(), IDLGN});
    }

    public Cursor getCustForTransfer(String Filter) {
        return db.rawQuery("SELECT IDLGN,STAND_BACA,BLTH,PM_BACA,KD_BACA,TGL_BACA,KOORD_BACA,ST,RBM FROM CUSTOMER " + Filter, null);
    }

    public Cursor getManForTransfer(String Filter) {
        return db.rawQuery("SELECT IDLGN, ALAMAT, TANGGAL, KODE, STAND, KOORD, CATER, FILE FROM MANUAL " + Filter, null);
    }

    public int getJmlMan(String Filter) {
        // COUNT(*) always returns exactly one row, so moveToFirst cannot fail here, and an empty
        // match gives 0.
        Cursor cur = db.rawQuery("SELECT COUNT(*)JML FROM MANUAL " + Filter, null);
        if (cur == null) {
            return 0;
        }
        try {
            cur.moveToFirst();
            return cur.getInt(cur.getColumnIndexOrThrow("JML"));
        } finally {
            cur.close();
        }
    }

    public void updateManTransfer(String IDLGN) {
        // Sets IS_TRANS=1 and overwrites TANGGAL with the send time, so listManual's date order
        // afterwards reflects transfer time.
        db.execSQL("UPDATE MANUAL SET IS_TRANS=1,TANGGAL=?" +
                " WHERE IDLGN=?", new Object[]{DialogHelper.getNowDateTime(), IDLGN});
    }

    public List<Manual> listManual(String filter) {
        List<Manual> list = new ArrayList<>();

        // filter is the IS_TRANS value: "0" lists pending manual readings and "1" lists those
        // already sent.
        Cursor c = db.rawQuery("SELECT IDLGN,ALAMAT,STAND,KODE FROM MANUAL WHERE IS_TRANS=? ORDER BY TANGGAL", new String[]{String.valueOf(filter)});

        if (c.moveToFirst()) {
            do {
                Manual m = new Manual();
                m.setmIdlgn(c.getString(0));
                m.setmAlamat(c.getString(1));
                m.setmStand(c.getString(2));
                // The KODE column is what is stored through setStat.
                m.setStat(c.getString(3));
                list.add(m);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    public int getJmlCust(String Filter) {
        // Same single-row COUNT approach as getJmlMan, applied to CUSTOMER.
        Cursor cur = db.rawQuery("SELECT COUNT(*)JML FROM CUSTOMER " + Filter, null);
        if (cur == null) {
            return 0;
        }
        try {
            cur.moveToFirst();
            return cur.getInt(cur.getColumnIndexOrThrow("JML"));
        } finally {
            cur.close();
        }
    }

    public String[] listSL() {
        // Only customers not yet read and not yet sent, formatted as "IDLGN-NAMA".
        Cursor c = db.rawQuery("SELECT IDLGN,NAMA FROM CUSTOMER WHERE IS_READ=0 AND IS_TRANSFER=0 ORDER BY IDLGN", null);
        c.moveToFirst();
        ArrayList<String> list = new ArrayList<>();
        // On an empty result isAfterLast is already true, so the loop is skipped and an empty
        // array is returned.
        while (!c.isAfterLast()) {
            list.add(c.getString(c.getColumnIndex("IDLGN")) + "-" + c.getString(c.getColumnIndex("NAMA")));
            c.moveToNext();
        }
        c.close();

        return list.toArray(new String[list.size()]);
    }

    public List<Map<String, String>> listSLauto() {
        List<Map<String, String>> list = new ArrayList<>();

        // Same rows as listSL, but each one becomes a map with keys "IDLGN" and "NAMA"; the loop
        // is bounded by getCount.
        Cursor c = db.rawQuery("SELECT IDLGN,NAMA FROM CUSTOMER WHERE IS_READ=0 AND IS_TRANSFER=0 ORDER BY IDLGN", null);
        c.moveToFirst();
        int sum = c.getCount();
        int i = 0;

        while (i < sum) {
            Map<String, String> map = new HashMap<>();
            map.put("IDLGN", c.getString(0));
            map.put("NAMA", c.getString(1));
            list.add(map);
            c.moveToNext();
            i++;
        }
        c.close();
        return list;
    }

    public Cursor listauto(String filter) {
        // Substring match anywhere in IDLGN, e.g. "12" matches "0123"; a % or _ typed into filter
        // acts as a LIKE wildcard.
        return db.rawQuery("SELECT IDLGN AS _id,IDLGN,NAMA FROM CUSTOMER WHERE IS_READ=0 AND IS_TRANSFER=0 AND IDLGN LIKE ? ORDER BY IDLGN", new String[]{"%" + filter + "%"});
    }

    public Cursor getSingleCustomer(String IDLGN) {
        return db.rawQuery("SELECT * FROM CUSTOMER WHERE IDLGN=?", new String[]{String.valueOf(IDLGN)});
    }

    public Cursor getSingleCustShort(String IDLGN) {
        return db.rawQuery("SELECT IDLGN,NAMA,ALAMAT,IDGOL FROM CUSTOMER WHERE IDLGN=?", new String[]{String.valueOf(IDLGN)});
    }

    public Cursor getSingleCustTrans(String IDLGN) {
        return db.rawQuery("SELECT IDLGN, IS_TRANSFER, TGL_TRANSFER FROM CUSTOMER WHERE IDLGN=?", new String[]{String.valueOf(IDLGN)});
    }

    public Cursor getSingleCustRek(String IDLGN) {
        // Each subquery yields NULL in its column when no CATATAN or USER row matches, without
        // dropping the customer row.
        return db.rawQuery("SELECT IDLGN,BLTH,STAND1,STAND_BACA,TGL_BACA," +
                "(SELECT NAMA FROM CATATAN WHERE KODE=KD_BACA)CATATAN," +
                "PM_BACA,(SELECT NAMA FROM USER WHERE KODE_PM=PM_BACA)NAMA_PM," +
                "IDGOL,RETRI,TGK FROM CUSTOMER WHERE IDLGN=?", new String[]{String.valueOf(IDLGN)});
    }

    public long InsertCustomer(String IDLGN, String NAMA, String ALAMAT, String IDGOL, String NO_METER, String BLOK, String RBM, String BLTH, String TGL_BEBAN, String LATLON, String STAND1, String STAND2, String STAND3, String PM, String RETRI, String LIMBAH, String TGK, String KD_CU, int ST, String AKTIF) {
        // UNIQUE(IDLGN) ON CONFLICT IGNORE keeps the existing row when the IDLGN is already
        // present; new rows start with IS_READ and IS_TRANSFER at 0.
        ContentValues cv = new ContentValues();
        cv.put("IDLGN", IDLGN);
        cv.put("NAMA", NAMA);
        cv.put("ALAMAT", ALAMAT);
        cv.put("IDGOL", IDGOL);
        cv.put("NO_METER", NO_METER);
        cv.put("BLOK", BLOK);
        cv.put("RBM", RBM);
        cv.put("BLTH", BLTH);
        cv.put("TGL_BEBAN", TGL_BEBAN);
        cv.put("LATLON", LATLON);
        cv.put("STAND1", STAND1);
        cv.put("STAND2", STAND2);
        cv.put("STAND3", STAND3);
        cv.put("PM", PM);
        cv.put("RETRI", RETRI);
        cv.put("LIMBAH", LIMBAH);
        cv.put("TGK", TGK);
        cv.put("KD_CU", KD_CU);
        cv.put("ST", ST);
        cv.put("AKTIF", AKTIF);
        cv.put("IS_TRANSFER", 0);
        cv.put("IS_READ", 0);
        return db.insert("CUSTOMER", null, cv);
    }

    public void emptyTarif() {
        // Clears the table before a reload, since TARIF has no unique key and repeated inserts
        // would duplicate codes.
        db.execSQL("DELETE FROM TARIF");
    }

    public void emptyKet() {
        db.execSQL("DELETE FROM KETERANGAN");
    }

    public long insertTarif(String KODE, String NAMA, int BB1, int BA1, int TRP1, int BB2, int BA2, int TRP2, int BB3, int BA3, int TRP3, int BTETAP, int BLAIN) {
        // BB, BA and TRP come in three numbered sets; the same layout is read back by
        // getKomponenTarif.
        ContentValues cv = new ContentValues();
        cv.put("KODE", KODE);
        cv.put("NAMA", NAMA);
        cv.put("BB1", BB1);
        cv.put("BA1", BA1);
        cv.put("TRP1", TRP1);
        cv.put("BB2", BB2);
        cv.put("BA2", BA2);
        cv.put("TRP2", TRP2);
        cv.put("BB3", BB3);
        cv.put("BA3", BA3);
        cv.put("TRP3", TRP3);
        cv.put("BTETAP", BTETAP);
        cv.put("BLAIN", BLAIN);
        return db.insert("TARIF", null, cv);
    }

    public long insertManual(String IDLGN, String ALAMAT, String TGL, String KODE, String STAND, String KOORD, String CATER, String NAMEFILE) {
        // New manual readings start with IS_TRANS 0, so listManual("0") includes them.
        ContentValues cv = new ContentValues();
        cv.put("IDLGN", IDLGN);
        cv.put("ALAMAT", ALAMAT);
        cv.put("TANGGAL", TGL);
        cv.put("KODE", KODE);
        cv.put("STAND", STAND);
        cv.put("KOORD", KOORD);
        cv.put("CATER", CATER);
        cv.put("FILE", NAMEFILE);
        cv.put("IS_TRANS", 0);
        return db.insert("MANUAL", null, cv);
    }

    public void delAllBacaan() {
        // Clears customers and manual readings, but leaves LOG_TRANSFER, the tariffs and the
        // lookup tables in place.
        db.execSQL("DELETE FROM CUSTOMER");
        db.execSQL("DELETE FROM MANUAL");
    }

    public void emptyCatatan() {
        db.execSQL("DELETE FROM CATATAN");
    }

    public void insertPm(String Username, String Nama, String KodePm, String KodeRkn, String NmRkn) {
        // Delete then insert keeps a single USER row; the values are positional, in the order
        // USERNAME, NAMA, KODE_PM, KODE_RKN, NM_REKANAN.
        db.execSQL("DELETE FROM USER");
        db.execSQL("INSERT INTO USER VALUES " +
                "(?,?,?,?,?)", new Object[]{Username, Nama, KodePm, KodeRkn, NmRkn});
    }

    public long insertCatatan(String KODE, String NAMA, String KET) {
        ContentValues cv = new ContentValues();
        cv.put("KODE", KODE);
        cv.put("NAMA", NAMA);
        cv.put("KET", KET);
        return db.insert("CATATAN", null, cv);
    }

    public long insertKet(String kode, String ket, String type) {
        // The type value is what getListKet filters on.
        ContentValues cv = new ContentValues();
        cv.put("KODE", kode);
        cv.put("KET", ket);
        cv.put("TYPE", type);
        return db.insert("KETERANGAN", null, cv);
    }

    public void updateHasilBaca(String IDLGN, String TGL_BACA, String STAND_BACA, String KD_BACA, String KOORD_BACA, String PM_BACA) {
        // Setting IS_READ=1 removes the customer from listSL, listSLauto and listauto, and counts
        // it in getChartStat.
        db.execSQL("UPDATE CUSTOMER SET TGL_BACA=?,STAND_BACA=?," +
                "KD_BACA=?,KOORD_BACA=?,PM_BACA=?,IS_READ=1 WHERE IDLGN=?",
                new Object[]{TGL_BACA, STAND_BACA, KD_BACA, KOORD_BACA, PM_BACA, IDLGN});
    }

}
