/*
 * Keeps a handful of app state values in one SQLite table, TripDataTBL in TripDB.db, where every
 * write targets the row with _id 1. The constructor opens a writable database through the nested
 * helper and stores it in a static field that all static methods share. Each Update method checks
 * whether row 1 exists, then updates that row or inserts the given values as a new one. getData
 * reads row 1, and getAllData reads every row. A change of DB_VERSION makes the helper drop and
 * recreate the table.
 */
package com.tallador.digitaldriver.ContentProvider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class DBAdapter {
    private static final String TAG = "DBAdapter";
    /**
     * Raising this number makes DBAdapterHelper.onUpgrade run on the next open, which drops the
     * table and loses the stored row.
     */
    private static final int  DB_VERSION = 11;
    private final Context context;
    /**
     * All static methods use this handle without a null check, except getAllData, so a DBAdapter
     * must be constructed first; each new DBAdapter replaces the handle with one from a new
     * helper.
     */
    public static SQLiteDatabase sqLiteDatabase;

    public DBAdapter(Context ctx)
    {
        context = ctx;
        sqLiteDatabase = new DBAdapterHelper(context).getWritableDatabase();
    }

    private static final String DB_NAME = "TripDB.db";
    /**
     * The flag columns are INTEGER and AppLanguage and activity_label_LA are VARCHAR(255); the
     * Update methods below keep all of these values together in row _id 1.
     */
    public static final String TABLE_TRIPDATA = "TripDataTBL";

    //region field names for table TripDataTBL
    public static final String _ID = "_id";
    public static final String ISTRIPRUNNING = "isTripRunning";
    public static final String APPLANGUAGE = "AppLanguage";
    public static final String ISCHARGERCONNECTED = "isChargerConnected";
    public static final String ISACTIVITYSERVICERUNNING_LA = "isActivityServiceRunning_LA";
    public static final String ACTIVITY_LABEL_LA = "activity_label_LA";
    public static final String LAUNCHER_RUNNING = "Launcher_Running";
    //endregion

    //region CREATE_TABLE
    static final String CREATE_TABLE_TRIPDATA  = " CREATE TABLE " + TABLE_TRIPDATA + " ("
                    + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + " " + ISTRIPRUNNING + " INTEGER, "
                    + APPLANGUAGE + " VARCHAR(255), "
                    + ISCHARGERCONNECTED + " INTEGER, "
                    + ISACTIVITYSERVICERUNNING_LA + " INTEGER, "
                    + ACTIVITY_LABEL_LA + " VARCHAR(255), "
                    + LAUNCHER_RUNNING + " INTEGER);";

    //endregion

    public static synchronized long UpdateIsTripRunning(ContentValues cv)
    {
        // all values are kept in the single row with _id = 1
        Integer id =1;
        // synchronized on the class, so the existence check and the following write cannot
        // interleave with another Update call. update returns the number of rows changed (1 here),
        // and insert returns the new row id (1 on a fresh table) or -1 on failure. Any success is
        // therefore above 0, which DigitalProvider.insert tests for.
        if (CheckFirstRowAlreadyInDBorNot(id)==true)
        {
            //On Update
            return modifyIsTripRunning(id,cv);
        }
        else
        {
            //On Insert
            return insertIsTripRunning(cv);
        }
    }

    public static synchronized long UpdateAppLanguage(ContentValues cv)
    {
        Integer id =1;
        // Same upsert as UpdateIsTripRunning; the columns written are whatever keys cv holds, not
        // only AppLanguage.
        if (CheckFirstRowAlreadyInDBorNot(id)==true)
        {
            //On Update
            return modifyAppLanguage(id,cv);
        }
        else
        {
            //On Insert
            return insertAppLanguage(cv);
        }
    }

    public static synchronized long UpdateIsChargerConnected(ContentValues cv)
    {
        Integer id =1;
        // Same upsert; if the first write to a fresh table comes through here, the other columns
        // of row 1 stay NULL until their own Update calls.
        if (CheckFirstRowAlreadyInDBorNot(id)==true)
        {
            //On Update
            return modifyIsChargerConnected(id,cv);
        }
        else
        {
            //On Insert
            return insertIsChargerConnected(cv);
        }
    }

    public static synchronized long UpdateIsActivityServiceRunning_LA(ContentValues cv)
    {
        Integer id =1;
        if (CheckFirstRowAlreadyInDBorNot(id)==true)
        {
            //On Update
            return modifyIsActivityServiceRunning_LA(id,cv);
        }
        else
        {
            //On Insert
            return insertIsActivityServiceRunning_LA(cv);
        }
    }

    public static synchronized long UpdateActivity_label_LA(ContentValues cv)
    {
        Integer id =1;
        // Same upsert as above; the column name in the method name does not limit what cv may
        // change.
        if (CheckFirstRowAlreadyInDBorNot(id)==true)
        {
            //On Update
            return modifyActivity_label_LA(id,cv);
        }
        else
        {
            //On Insert
            return insertActivity_label_LA(cv);
        }
    }

    public static synchronized long Update_check_launcher_running(ContentValues cv)
    {
        Integer id =1;
        if (CheckFirstRowAlreadyInDBorNot(id)==true)
        {
            //On Update
            return modify_check_launcher_running(id,cv);
        }
        else
        {
            //On Insert
            return insert_check_launcher_running(cv);
        }
    }

    public static boolean CheckIsDataAlreadyInDBorNot(Integer TripIdVal)
    {
        // The row counts only when isTripRunning is 0 or 1, so a NULL value fails. For example, if
        // row 1 was created by UpdateAppLanguage alone, calling this with 1 returns false.
        String Query = "Select * from "+ TABLE_TRIPDATA +" where _id = "+TripIdVal + " AND ("+ISTRIPRUNNING+" = 0 OR " +ISTRIPRUNNING+" = 1)";
        Cursor cursor = sqLiteDatabase.rawQuery(Query, null);
        // The cursor is closed on both branches before returning.
        if(cursor.getCount() <= 0){
            cursor.close();
            return false;
        }
        else {
            cursor.close();
            return true;
        }
    }

    public static boolean CheckFirstRowAlreadyInDBorNot(Integer id)
    {
        // The id is concatenated into the SQL. A null id becomes "_id = null", which matches no
        // row, so the result is false and the caller inserts.
        String Query = "Select * from "+ TABLE_TRIPDATA +" where _id = "+id;
        Cursor cursor = sqLiteDatabase.rawQuery(Query, null);
        if(cursor.getCount() <= 0){
            cursor.close();
            return false;
        }
        else {
            cursor.close();
            return true;
        }
    }


    /**
     * The six insert methods are identical. The keys of cv choose the columns, and
     * SQLiteDatabase.insert returns the new row id, or -1 when the row is rejected.
     */
    public static long insertIsTripRunning(ContentValues cv){
        return sqLiteDatabase.insert(TABLE_TRIPDATA, null, cv);
    }

    public static long insertAppLanguage(ContentValues cv){
        return sqLiteDatabase.insert(TABLE_TRIPDATA, null, cv);
    }

    public static long insertIsChargerConnected(ContentValues cv){
        return sqLiteDatabase.insert(TABLE_TRIPDATA, null, cv);
    }

    public static long insertIsActivityServiceRunning_LA(ContentValues cv){
        return sqLiteDatabase.insert(TABLE_TRIPDATA, null, cv);
    }

    public static long insertActivity_label_LA(ContentValues cv){
        return sqLiteDatabase.insert(TABLE_TRIPDATA, null, cv);
    }

    public static long insert_check_launcher_running(ContentValues cv){
        return sqLiteDatabase.insert(TABLE_TRIPDATA, null, cv);
    }

    /**
     * The six modify methods are identical. Because _id is the primary key, update returns 0 or 1
     * rows changed.
     */
    public static long modifyIsTripRunning(Integer id,ContentValues cv){
        return sqLiteDatabase.update(TABLE_TRIPDATA, cv, _ID + " = "+id, null);
    }

    public static long modifyAppLanguage(Integer id,ContentValues cv){
        return sqLiteDatabase.update(TABLE_TRIPDATA, cv, _ID + " = "+id, null);
    }

    public static long modifyIsChargerConnected(Integer id,ContentValues cv){
        return sqLiteDatabase.update(TABLE_TRIPDATA, cv, _ID + " = "+id, null);
    }

    public static long modifyIsActivityServiceRunning_LA(Integer id,ContentValues cv){
        return sqLiteDatabase.update(TABLE_TRIPDATA, cv, _ID + " = "+id, null);
    }

    public static long modifyActivity_label_LA(Integer id,ContentValues cv){
        return sqLiteDatabase.update(TABLE_TRIPDATA, cv, _ID + " = "+id, null);
    }

    public static long modify_check_launcher_running(Integer id,ContentValues cv){
        return sqLiteDatabase.update(TABLE_TRIPDATA, cv, _ID + " = "+id, null);
    }

    /**
     * Used by getAllData to read every row with all columns.
     */
    private static final String SELECT_ALL1 = "SELECT * FROM "+TABLE_TRIPDATA;

    /**
     * Opens TripDB.db at DB_VERSION, creating or upgrading the table on first access.
     */
    static class DBAdapterHelper extends SQLiteOpenHelper

    {
        public DBAdapterHelper(Context context)
        {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
            // onConfigure runs each time a connection is opened, before onCreate or onUpgrade.
            db.setForeignKeyConstraintsEnabled(true);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(CREATE_TABLE_TRIPDATA);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The recreated table is empty, so the next Update call takes its insert branch.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRIPDATA);
            onCreate(db);
        }
    }

    /**
     * uri and uriMatcher are not used. Every call returns row 1 with all columns, or an empty
     * cursor when row 1 is absent, and the caller must close the cursor.
     */
    public static Cursor getData(Uri uri, UriMatcher uriMatcher){
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_TRIPDATA);

        qb.appendWhere( _ID + "=" + "1");
        Cursor c = qb.query(sqLiteDatabase,	null,null,
                null, null, null, null);
        return c;
    }

    public static Cursor getAllData(Context context)
    {
        // Reuses sqLiteDatabase, opening it here only if no DBAdapter has been constructed yet.
        if (sqLiteDatabase == null) {
            // Only runs before any DBAdapter exists; a constructor called later replaces this
            // handle.
            sqLiteDatabase = new DBAdapterHelper(context).getWritableDatabase();
        }
        SQLiteDatabase db = sqLiteDatabase;
        final String sqlcmd= SELECT_ALL1;
        // Returns every row, which the caller must close.
        Cursor c=db.rawQuery(sqlcmd,null);
        return c;
    }
}
