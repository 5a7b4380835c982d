/*
 * Holds the SQL CREATE TABLE statements as public static strings, which Db_Helper.DatabaseHelper
 * runs when it builds the schema. Column order matters wherever Db_Helper inserts by position
 * instead of by name, as with USER and LOG_TRANSFER. The declared types follow SQLite affinity
 * rules, so DOUBLE gives REAL affinity and DATE gives NUMERIC affinity. The fields are not final,
 * so they can be reassigned at run time.
 */
package com.renreto.bacameter.database;

public class Db_Table_Definiton {

    //Table User
    public static String CREATE_TABLE_USER = "CREATE TABLE USER (" +
            "USERNAME TEXT," +
            "NAMA TEXT," +
            "KODE_PM TEXT," +
            "KODE_RKN TEXT, " +
            "NM_REKANAN TEXT" +
            ");";

    /**
     * Code and name pairs that getListCatatan lists and that CUSTOMER.KD_BACA refers to.
     */
    public static String CREATE_TABLE_CATATAN = "CREATE TABLE CATATAN (" +
            "KODE TEXT," +
            "NAMA TEXT," +
            "KET TEXT" +
            ");";

    /**
     * Three numbered groups of BB, BA and TRP, plus BTETAP and BLAIN, with no unique key on KODE.
     */
    public static String CREATE_TABLE_TARIF = "CREATE TABLE TARIF (" +
            "KODE TEXT," +
            "NAMA TEXT," +
            "BB1 INT," +
            "BA1 INT," +
            "TRP1 INT," +
            "BB2 INT," +
            "BA2 INT," +
            "TRP2 INT," +
            "BB3 INT," +
            "BA3 INT," +
            "TRP3 INT," +
            "BTETAP INT," +
            "BLAIN INT" +
            ");";

    /**
     * Db_Helper.InsertLog fills these four columns by position.
     */
    public static String CREATE_TABLE_LOG_TRANSFER = "CREATE TABLE LOG_TRANSFER (" +
            "IDLGN TEXT," +
            "TGL DATE," +
            "KET TEXT," +
            "JENIS TEXT" +
            ");";

    /**
     * Creates the table CUSTOMER, not one named after this field; duplicate IDLGN inserts are
     * dropped because of the ON CONFLICT IGNORE clause.
     */
    public static String CREATE_TABLE_PELANGGAN = "CREATE TABLE CUSTOMER (" +
            "IDLGN TEXT," +
            "NAMA TEXT," +
            "ALAMAT TEXT," +
            "IDGOL TEXT," +
            "AKTIF TEXT," +
            "NO_METER TEXT," +
            "BLOK TEXT," +
            "RBM TEXT," +
            "BLTH TEXT," +
            "TGL_BEBAN DATE," +
            "LATLON TEXT," +
            "STAND1 DOUBLE," +
            "STAND2 DOUBLE," +
            "STAND3 DOUBLE," +
            "STAND_BACA DOUBLE," +
            "TGL_BACA DATE," +
            "KD_BACA TEXT," +
            "KOORD_BACA TEXT," +
            "PM_BACA TEXT," +
            "IS_READ INT," +
            "ST INT," +
            "IS_TRANSFER INT," +
            "TGL_TRANSFER DATE," +
            "PM TEXT," +
            "RETRI INT," +
            "LIMBAH INT," +
            "TGK INT," +
            "KD_CU TEXT," +
            " UNIQUE (IDLGN) ON CONFLICT IGNORE" +
            ");";

    public static String CREATE_TABLE_SETTING = "CREATE TABLE SETTING (" +
            "IP_PUBLIC TEXT," +
            "IP_LOCAL TEXT," +
            "PORT_PUBLIC TEXT," +
            "PORT_LOCAL TEXT," +
            "NM_PRINTER TEXT" +
            ");";

    /**
     * TIMESTAMP is declared TEXT, so its sort order depends on the stored string format.
     */
    public static String CREATE_TABLE_CHAT = "CREATE TABLE CHAT (" +
            "USER TEXT," +
            "PESAN TEXT, " +
            "KODE TEXT, " +
            "TIMESTAMP TEXT" +
            ");";

    /**
     * Created as KETERANGAN; getListKet filters on TYPE, and SQLite matches column names
     * regardless of case.
     */
    public static String CREATE_TABLE_KET = "CREATE TABLE KETERANGAN (" +
            "KODE TEXT," +
            "KET TEXT," +
            "TYPE TEXT" +
            ");";

    /**
     * IS_TRANS is the 0 or 1 sent flag used by listManual and updateManTransfer.
     */
    public static String CREATE_TABLE_MANUAL = "CREATE TABLE MANUAL (" +
            "IDLGN TEXT, " +
            "ALAMAT TEXT, " +
            "TANGGAL TEXT, " +
            "KODE TEXT, " +
            "STAND DOUBLE, " +
            "KOORD TEXT, " +
            "CATER TEXT, " +
            "FILE TEXT, " +
            "IS_TRANS INT" +
            ");";

}
