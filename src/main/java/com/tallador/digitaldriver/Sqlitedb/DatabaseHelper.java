/*
 * Keeps the app's local SQLite database of six tables: trips, evidence linked to trips, offline
 * evidence with a date-time, a one-row table of g-force, distance and trip-count totals, shake
 * events and traffic events. Constructing a DatabaseHelper opens the database, running onCreate or
 * onUpgrade when needed, and stores the handle in the static sqLiteDatabase field. The static
 * methods and several instance queries use that field, so a helper must be constructed before any
 * of them is called. The other instance methods call getWritableDatabase, which returns this
 * helper's cached open database. Inserts go through ContentValues and return the new _id or -1,
 * reads return either cursors the caller closes or single values, and deletes either drop and
 * recreate a table or append an id to a DELETE string.
 */
package com.tallador.digitaldriver.Sqlitedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{

    private static final String DATABASE_NAME = "drivesafe.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade the next time an existing database is
     * opened, and onUpgrade drops and recreates all six tables, so every stored row is lost.
     * Lowering it makes the default onDowngrade throw.
     */
    private static final int VERSION_NUMBER = 46;

    //Table 1 =====================
    private static final String TABLE_NAME1 = "Trip_info";
    /**
     * The trailing numbers are the column positions in CREATE_TABLE1, so a SELECT * cursor returns
     * each column at that index; keep them in step if columns are added or reordered.
     */
    private static final String ID = "_id"; // 0
    private static final String NUM_DROWSINESS = "numDrowsiness"; // 1
    private static final String NUM_PHONE = "numPhone"; // 2
    private static final String TRIP_SCORE = "tripscore"; // 3
    private static final String TRIP_LENGTH = "triplength"; // 4
    private static final String TRIP_DATETIME = "tripdatetime"; // 5
    private static final String NUM_PASSENGER = "numPassenger"; // 6
    private static final String MAX_SPEED = "maxSpeed"; // 7
    private static final String ROUTE_SPEED_STRING = "routeSpeedString"; // 8
    private static final String ROAD_STRING = "roadString"; // 9
    private static final String SPEED_STRING = "speedString"; // 10
    private static final String IS_ACCIDENT = "isAccident"; // 11
    private static final String DETECTIONTIME = "DetectionTime"; // 12
    private static final String EVIDENCETYPE = "EvidenceType"; // 13
    private static final String EVIDENCETIME = "EvidenceTime"; // 14
    private static final String FACEAVAILABLEPERCENTAGE = "FaceAvailablePercentage"; // 15
    private static final String LOCATIONAVAILABLEPERCENTAGE = "LocationAvailablePercentage"; // 16
    private static final String TOTALSHAKECOUNT = "totalShakeCount"; // 17
    private static final String HARSHBRAKINGCOUNT = "HarshBrakingCount"; // 18
    private static final String HIGHACCELERATIONCOUNT = "HighAccelerationCount"; // 19
    private static final String FULLTRIPVIDEOCOUNT = "FullTripVideoCount"; // 20
    private static final String RECORDVIDEO = "RecordVideo"; // 21
    private static final String SHAKEEVENT = "ShakeEvent"; // 22
    private static final String UNIQUEID = "UniqueId"; // 23
    //=================================

    //Table 2 =====================
    private static final String TABLE_NAME2 = "Evidence_list";
    /**
     * Same column name as ID but in Evidence_list; each table gets its own AUTOINCREMENT sequence.
     */
    private static final String ID2 = "_id"; // 0
    /**
     * Stored as TEXT here, while table 3 keeps trip_id as INTEGER. deleteEvidence compares it with
     * an unquoted number, and SQLite converts that number to text for the TEXT column, so 12
     * matches "12".
     */
    private static final String TRIP_ID = "trip_id"; // 1
    private static final String EVIDENCETYPE2 = "EvidenceType"; // 2
    private static final String EVIDENCEID2 = "EvidenceId"; // 3
    //===========================

    //Table 3 ========================
    private static final String TABLE_NAME3 = "Offline_AccidentThreat_list";
    private static final String ID3 = "_id"; // 0
    /**
     * Declared INTEGER here, so getOfflineEvidenceOfTrip and getOfflineEvidenceDatetime compare it
     * with unquoted numbers directly.
     */
    private static final String TRIP_ID3 = "trip_id"; // 1
    private static final String EVIDENCETYPE3 = "EvidenceType"; // 2
    private static final String EVIDENCEID3 = "EvidenceId"; // 3
    private static final String DATETIME3 = "DateTime"; // 4
    //================================

    //Table 4 ========================
    private static final String TABLE_NAME4 = "GForceOnDistance";
    private static final String ID4 = "_id"; // 0
    private static final String AVGGFORCEVAL = "AvgGForceVal"; // 1
    private static final String GFORCEDELTAVAL = "GForceDeltaVal"; // 2
    private static final String DISTANCE = "Distance"; // 3
    private static final String TOTALTRIP = "TotalTrip"; // 4
    private static final String ISSERVERUPLOADED = "IsServerUploaded"; // 5
    //================================

    //Table 5 ========================
    private static final String TABLE_NAME5 = "ShakeEvent";
    private static final String ID5 = "_id"; // 0
    private static final String DATA_ID = "Id"; // 1
    private static final String LATITUDE = "Latitude"; // 2
    private static final String LONGITUDE = "Longitude"; // 3
    private static final String DATETIMEUTC = "DatetimeUtc"; // 4
    private static final String EVENTTYPE = "EventType"; // 5
    private static final String ELAPSEDTIMEFORONETRIP = "ElapsedTimeForOneTrip"; // 6
    private static final String RAWSENSOR = "RawSensor"; // 7
    private static final String GFORCE = "GForce"; // 8
    private static final String FINALGFORCE = "FinalGForce"; // 9
    private static final String PERCENTAGECHANGE = "PercentageChange"; // 10
    private static final String AVGGFORCEVAL5 = "AvgGForceVal"; // 11
    private static final String GFORCEDELTAVAL5 = "GForceDeltaVal"; // 12
    /**
     * Public, so code outside this class can name these columns, for example as keys in the
     * ContentValues given to modifyValueInShakeEventTable or resetChangedValueInShakeEventTable.
     */
    public static final String MAXVALUE = "MaxValue"; // 13
    public static final String MINVALUE = "MinValue"; // 14
    /**
     * Column 15 of the ShakeEvent table, stored as TEXT.
     */
    public static final String LATESTUPDATEDTIMEUTC = "LatestUpdateTimeUTC";
    /**
     * insertShakeEvent never sets IsFixed, Count or MarkFixedCount, so new rows hold NULL in them.
     */
    private static final String ISFIXED = "IsFixed";
    private static final String COUNT = "Count";
    private static final String MARKFIXEDCOUNT = "MarkFixedCount";
    /**
     * getAllNotUpdatedShakeEventsWithPositiveFeedback writes MarkFixed and IsFeedback as literals
     * in its SQL, so renaming the column strings here would not change that query.
     */
    public static final String MARKFIXED = "MarkFixed";
    /**
     * A value of 1 selects the rows returned by getAllNotUpdatedShakeEvents and the rows changed
     * by resetChangedValueInShakeEventTable; 0 and NULL are left out of both.
     */
    public static final String ISDATAUPDATED = "IsDataUpdated";
    public static final String ISVOICE = "IsVoice";
    public static final String ISFEEDBACK = "IsFeedback";
    public static final String ISVERIFIED = "IsVerified";


    //Table 6 ========================
    private static final String TABLE_NAME6 = "TrafficEvents";
    private static final String ID6 = "_id"; // 0
    private static final String DATA_ID6 = "Id"; // 1
    private static final String EVENTID6 = "EeventId"; // 2
    private static final String LOCATIONTEXT6 = "LocationText"; // 3
    private static final String LATITUDE6 = "Latitude"; // 4
    private static final String LONGITUDE6 = "Longitude"; // 5
    private static final String DELAYINMINUTES6 = "DelayInMinutes"; // 6
    private static final String DRIVERID6 = "DriverId"; // 7
    private static final String CREATEDATETIMEUTC6 = "CreateDateTimeUtc"; // 8
    private static final String UPDATEDATETIMEUTC6 = "UpdateDateTimeUtc"; // 9
    private static final String EXPIRYDATETIMEUTC6 = "ExpiryDateTimeUtc"; // 10
    private static final String UNIQUEID6 = "UniqueId"; // 11
    //================================

    private static final String CREATE_TABLE1 = "CREATE TABLE "
            + TABLE_NAME1 + "( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + NUM_DROWSINESS + " INTEGER, "
            + NUM_PHONE + " INTEGER, " + TRIP_SCORE + " REAL, " + TRIP_LENGTH + " VARCHAR(255), " + TRIP_DATETIME +
            " VARCHAR(255), " + NUM_PASSENGER + " INTEGER, " + MAX_SPEED + " REAL, " + ROUTE_SPEED_STRING + " TEXT, "
            + ROAD_STRING + " TEXT, " + SPEED_STRING + " TEXT, " +  IS_ACCIDENT + " TEXT, " +  DETECTIONTIME +
            " TEXT, " + EVIDENCETYPE + " INTEGER, " + EVIDENCETIME + " TEXT, " + FACEAVAILABLEPERCENTAGE +
            " REAL, " + LOCATIONAVAILABLEPERCENTAGE + " REAL, " + TOTALSHAKECOUNT + " INTEGER, " + HARSHBRAKINGCOUNT +
            " INTEGER, " + HIGHACCELERATIONCOUNT + " INTEGER, " + FULLTRIPVIDEOCOUNT + " INTEGER, " + RECORDVIDEO +
            " INTEGER, " + SHAKEEVENT + " TEXT, " + UNIQUEID + " TEXT); ";

    /**
     * Each CREATE string is run both by onCreate and by the matching deleteAll method.
     */
    private static final String CREATE_TABLE2 = "CREATE TABLE "
            + TABLE_NAME2 + "( " + ID2 + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TRIP_ID + " TEXT, " + EVIDENCETYPE2 + " INTEGER, " + EVIDENCEID2 + " INTEGER); ";

    private static final String CREATE_TABLE3 = "CREATE TABLE "
            + TABLE_NAME3 + "( " + ID3 + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TRIP_ID3 + " INTEGER, " + EVIDENCETYPE3 + " INTEGER, " + EVIDENCEID3 + " INTEGER, " + DATETIME3 + " TEXT); ";

    /**
     * Holds one row with _id 1, which the Update methods below create on first use and then modify
     * in place.
     */
    private static final String CREATE_TABLE4 = "CREATE TABLE "
            + TABLE_NAME4 + "( " + ID4 + " INTEGER PRIMARY KEY AUTOINCREMENT, " + AVGGFORCEVAL + " REAL, " + GFORCEDELTAVAL + " REAL, " + DISTANCE + " REAL, " + TOTALTRIP + " INTEGER, " + ISSERVERUPLOADED + " INTEGER); ";

    /**
     * DatetimeUtc is declared with type UTC, which under SQLite's affinity rules gets NUMERIC
     * affinity, so a stored string that looks like a number is converted to one while other text
     * stays as text. Latitude and Longitude are TEXT here but REAL in TrafficEvents.
     */
    private static final String CREATE_TABLE5 = "CREATE TABLE "
            + TABLE_NAME5 + "( " + ID5 + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DATA_ID + " INTEGER, " + LATITUDE + " TEXT, " + LONGITUDE + " TEXT, " + DATETIMEUTC + " UTC, " + EVENTTYPE + " INTEGER, " + ELAPSEDTIMEFORONETRIP + " TEXT, " + RAWSENSOR + " REAL, " + GFORCE + " REAL, " + FINALGFORCE + " REAL, " + PERCENTAGECHANGE + " REAL, " + AVGGFORCEVAL5 + " REAL, " + GFORCEDELTAVAL5 + " REAL, " + MAXVALUE + " REAL, " + MINVALUE + " REAL, " + LATESTUPDATEDTIMEUTC + " TEXT, " + ISFIXED + " INTEGER, " + COUNT + " INTEGER, " + MARKFIXEDCOUNT + " INTEGER, " + MARKFIXED + " INTEGER, " + ISDATAUPDATED + " INTEGER, " + ISVOICE + " INTEGER, " + ISFEEDBACK + " INTEGER, " + ISVERIFIED + " INTEGER); ";

    private static final String CREATE_TABLE6 = "CREATE TABLE "
            + TABLE_NAME6 + "( " + ID6 + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DATA_ID6 + " INTEGER, " + EVENTID6 + " INTEGER, " + LOCATIONTEXT6 + " TEXT, " + LATITUDE6 + " REAL, " + LONGITUDE6 + " REAL, " + DELAYINMINUTES6 + " INTEGER, " + DRIVERID6 + " INTEGER, " + CREATEDATETIMEUTC6 + " TEXT, " + UPDATEDATETIMEUTC6 + " TEXT, " + EXPIRYDATETIMEUTC6 + " TEXT, " + UNIQUEID6 + " TEXT); ";

    /**
     * IF EXISTS lets these run without error when the table is absent, as in onUpgrade on a partly
     * created database.
     */
    private static final String DROP_TABLE1 = "DROP TABLE IF EXISTS "+TABLE_NAME1;
    private static final String DROP_TABLE2 = "DROP TABLE IF EXISTS "+TABLE_NAME2;
    private static final String DROP_TABLE3 = "DROP TABLE IF EXISTS "+TABLE_NAME3;
    private static final String DROP_TABLE4 = "DROP TABLE IF EXISTS "+TABLE_NAME4;
    private static final String DROP_TABLE5 = "DROP TABLE IF EXISTS "+TABLE_NAME5;
    private static final String DROP_TABLE6 = "DROP TABLE IF EXISTS "+TABLE_NAME6;

    private static final String DELETE_ALL1 = "DELETE FROM "+TABLE_NAME1;
    /**
     * Used by the getAll methods; SELECT * returns the columns in CREATE order, matching the index
     * comments above.
     */
    private static final String SELECT_ALL1 = "SELECT * FROM "+TABLE_NAME1;
    private static final String SELECT_ALL2 = "SELECT * FROM "+TABLE_NAME2;
    private static final String SELECT_ALL3 = "SELECT * FROM "+TABLE_NAME3;
    private static final String SELECT_ALL4 = "SELECT * FROM "+TABLE_NAME4;
    private static final String SELECT_ALL5 = "SELECT * FROM "+TABLE_NAME5;
    private static final String SELECT_ALL6 = "SELECT * FROM "+TABLE_NAME6;

    /**
     * The caller's Integer is appended after "= ", so deleteTrip(7) runs "... WHERE _id = 7"; a
     * null id gives "= null", which matches no row because comparisons with NULL are never true.
     */
    private static final String DELETE_ROW1 = "DELETE FROM "+TABLE_NAME1+" WHERE "+ID+" = ";
    /**
     * SQLite identifiers are case-insensitive, so TRIP_ID here matches the trip_id column.
     */
    private static final String DELETE_ROW2 = "DELETE FROM "+TABLE_NAME2+" WHERE TRIP_ID = ";
    private static final String DELETE_ROW3 = "DELETE FROM "+TABLE_NAME3+" WHERE TRIP_ID = ";

    /**
     * Set by every constructor call, so it holds the database of the most recently built helper.
     * Until a helper is built it is null, and insertShakeEvent, insertTrafficEvent, the GForce
     * methods and the queries that read it throw NullPointerException.
     */
    public static SQLiteDatabase sqLiteDatabase;

    public DatabaseHelper(Context context){
        super(context,DATABASE_NAME, null,VERSION_NUMBER);
        // Opening here makes SQLiteOpenHelper run onCreate or onUpgrade during construction, so
        // construction does disk work and throws SQLiteException if the database cannot be opened.
        sqLiteDatabase = this.getWritableDatabase();
    }

    //If database not exist this method will get called.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created in order 1 to 6; an exception from one statement skips those after it
        // and is not passed on, so opening still completes.
        try{
            db.execSQL(CREATE_TABLE1);
            db.execSQL(CREATE_TABLE2);
            db.execSQL(CREATE_TABLE3);
            db.execSQL(CREATE_TABLE4);
            db.execSQL(CREATE_TABLE5);
            db.execSQL(CREATE_TABLE6);
        }catch (Exception e){
        }
    }

    //If version number will be change then this method will get called.
    //Here we will drop table if already exist and then create a new table.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // All six tables are dropped whatever oldVersion and newVersion are, so going from 45
            // to 46 discards every trip, evidence, totals, shake and traffic row before onCreate
            // rebuilds the empty schema.
            db.execSQL(DROP_TABLE1);db.execSQL(DROP_TABLE2);db.execSQL(DROP_TABLE3);db.execSQL(DROP_TABLE4);
            db.execSQL(DROP_TABLE5);db.execSQL(DROP_TABLE6);
            onCreate(db);
        }catch (Exception e){
        }
    }

    //Used to insert New Data into database
    public long insertTrip(Integer numDrowsiness, Integer numPhone, Double tripscore, String triplength, String tripdatetime,
                           Integer numPassenger, Double maxSpeed, String routeSpeedString, String roadString,
                           String speedString, String isAccident, String detectionTime, Integer evidenceType,
                           String evidenceTime, Float faceAvailablePercentage, Float locationAvailablePercentage,
                           Integer totalShakeCount, Integer harshBrakingCount, Integer highAccelerationCount,
                           Integer fullTripVideoCount, Integer recordVideo, String shakeEvent, String uniqueId){
        // insert returns the new row's _id, or -1 if the insert fails. A null argument is put as
        // NULL, so the matching column stays empty.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NUM_DROWSINESS,numDrowsiness);
        contentValues.put(NUM_PHONE,numPhone);
        contentValues.put(TRIP_SCORE,tripscore);
        // VARCHAR(255) gives TEXT affinity; SQLite does not enforce the 255 length.
        contentValues.put(TRIP_LENGTH,triplength);
        contentValues.put(TRIP_DATETIME,tripdatetime);
        contentValues.put(NUM_PASSENGER,numPassenger);
        contentValues.put(MAX_SPEED,maxSpeed);
        contentValues.put(ROUTE_SPEED_STRING,routeSpeedString);
        contentValues.put(ROAD_STRING,roadString);
        contentValues.put(SPEED_STRING,speedString);

        contentValues.put(IS_ACCIDENT,isAccident);
        contentValues.put(DETECTIONTIME,detectionTime);
        contentValues.put(EVIDENCETYPE,evidenceType);
        contentValues.put(EVIDENCETIME,evidenceTime);
        // The Float values go into REAL columns.
        contentValues.put(FACEAVAILABLEPERCENTAGE,faceAvailablePercentage);
        contentValues.put(LOCATIONAVAILABLEPERCENTAGE,locationAvailablePercentage);
        contentValues.put(TOTALSHAKECOUNT,totalShakeCount);

        contentValues.put(HARSHBRAKINGCOUNT,harshBrakingCount);
        contentValues.put(HIGHACCELERATIONCOUNT,highAccelerationCount);
        contentValues.put(FULLTRIPVIDEOCOUNT,fullTripVideoCount);
        contentValues.put(RECORDVIDEO,recordVideo);
        contentValues.put(SHAKEEVENT,shakeEvent);
        contentValues.put(UNIQUEID,uniqueId);

        return db.insert(TABLE_NAME1,null,contentValues);
    }

    //Used to insert New Data into database
    public long insertEvidence(String trip_id, Integer evidenceType, Integer evidenceId){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Stored as text even when it holds a number, as described on TRIP_ID.
        contentValues.put(TRIP_ID,trip_id);
        contentValues.put(EVIDENCETYPE2,evidenceType);
        contentValues.put(EVIDENCEID2,evidenceId);
        return db.insert(TABLE_NAME2,null,contentValues);
    }

    //Used to insert New Data into database
    public long insertOfflineEvidence(Integer trip_id, Integer evidenceType, Integer evidenceId, String dateTime){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // A null trip_id stores NULL, and such a row can never be found by the "= id" queries on
        // this table.
        contentValues.put(TRIP_ID3,trip_id);
        contentValues.put(EVIDENCETYPE3,evidenceType);
        contentValues.put(EVIDENCEID3,evidenceId);
        contentValues.put(DATETIME3,dateTime);
        return db.insert(TABLE_NAME3,null,contentValues);
    }

    public static long insertShakeEvent(Integer id, String latitude, String longitude, String datetimeUtc,
                                   Integer eventType, String elapsedTimeForOneTrip,
                                   Float rawSensor, Float gForce, Float finalGForce, Float percentageChange,
                                   Float avgGForceVal, Float gforceDeltaVal, Float maxValue, Float minValue,
                                   String latestUpdatedTimeUTC, Integer markFixed, Integer isDataUpdated, Integer isVoice, Integer isFeedback, Integer isVerified){
        // Static, so it writes through sqLiteDatabase rather than getWritableDatabase; returns the
        // new _id or -1. IsFixed, Count and MarkFixedCount are not put and stay NULL.
        ContentValues contentValues = new ContentValues();
        contentValues.put(DATA_ID,id);
        contentValues.put(LATITUDE,latitude);
        contentValues.put(LONGITUDE,longitude);
        // Goes into the column declared with type UTC, so NUMERIC affinity applies to this string.
        contentValues.put(DATETIMEUTC,datetimeUtc);
        contentValues.put(EVENTTYPE,eventType);
        contentValues.put(ELAPSEDTIMEFORONETRIP,elapsedTimeForOneTrip);
        contentValues.put(RAWSENSOR,rawSensor);
        contentValues.put(GFORCE,gForce);
        contentValues.put(FINALGFORCE,finalGForce);
        contentValues.put(PERCENTAGECHANGE,percentageChange); // 10
        contentValues.put(AVGGFORCEVAL5,avgGForceVal);
        contentValues.put(GFORCEDELTAVAL5,gforceDeltaVal);
        contentValues.put(MAXVALUE,maxValue);
        contentValues.put(MINVALUE,minValue);
        contentValues.put(LATESTUPDATEDTIMEUTC,latestUpdatedTimeUTC);
        // MarkFixed, IsDataUpdated and IsFeedback set here decide whether the row appears in the
        // two filtered shake-event queries below.
        contentValues.put(MARKFIXED,markFixed);
        contentValues.put(ISDATAUPDATED,isDataUpdated);
        contentValues.put(ISVOICE,isVoice);
        contentValues.put(ISFEEDBACK,isFeedback);
        contentValues.put(ISVERIFIED,isVerified);


        return sqLiteDatabase.insert(TABLE_NAME5,null,contentValues);
    }

    /**
     * Uses the static handle like insertShakeEvent. Returns the new _id or -1.
     */
    public static long insertTrafficEvent(Integer id, Integer eventId, String locationText, Double latitude,
                                   Double longitude, Integer delayInMinutes, Integer driverId,
                                   String createDateTimeUtc, String updateDateTimeUtc,
                                   String expiryDateTimeUtc, String uniqueId){
        ContentValues contentValues = new ContentValues();
        contentValues.put(DATA_ID6,id);
        contentValues.put(EVENTID6,eventId); // 2
        contentValues.put(LOCATIONTEXT6,locationText);
        // Stored as REAL here, unlike the TEXT latitude and longitude of the ShakeEvent table.
        contentValues.put(LATITUDE6,latitude);
        contentValues.put(LONGITUDE6,longitude);
        contentValues.put(DELAYINMINUTES6,delayInMinutes); //6
        contentValues.put(DRIVERID6,driverId);
        contentValues.put(CREATEDATETIMEUTC6,createDateTimeUtc);
        contentValues.put(UPDATEDATETIMEUTC6,updateDateTimeUtc);
        contentValues.put(EXPIRYDATETIMEUTC6,expiryDateTimeUtc); //10
        contentValues.put(UNIQUEID6,uniqueId);

        return sqLiteDatabase.insert(TABLE_NAME6,null,contentValues);
    }


    /* //////////////////////////////////////////////// Get All Data ///////////////////////////////////////////////*/
    public Cursor getAllTrips(){
        // The caller owns the returned cursor and must close it. The same holds for the other
        // getAll methods.
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery(SELECT_ALL1,null);
    }
    //Get All data for Table 2
    public Cursor getAllEvidence(){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery(SELECT_ALL2,null);
    }

    //Get All data for Table 3
    public Cursor getAllOfflineEvidence(){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery(SELECT_ALL3,null);
    }

    //Get All data for Table 5
    public Cursor getAllShakeEvents(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns every shake event whatever its flags, unlike the two filtered queries that
        // follow.
        return db.rawQuery(SELECT_ALL5,null);
    }

    //Get All data for Table 6
    public Cursor getAllTrafficEvents(){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery(SELECT_ALL6,null);
    }

    public Cursor getAllNotUpdatedShakeEvents(){
        // Selects only rows whose IsDataUpdated is exactly 1. Unlike the getAll methods, an empty
        // result is closed and returned as null, so callers must check for null before reading and
        // close any cursor they receive.
        Cursor res = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME5 + " WHERE " + ISDATAUPDATED + " = 1", null);
        if(res == null || res.getCount() > 0){
            return res;
        }else{
            res.close();
            return null;
        }
    }

    public Cursor getAllNotUpdatedShakeEventsWithPositiveFeedback(){
        // A row passes when IsDataUpdated = 1, IsFeedback is 1 or NULL, and MarkFixed is 0 or
        // NULL. For example (1, NULL, NULL) and (1, 1, 0) pass, while (1, 0, 0) and (1, 1, 1) do
        // not.
        Cursor res = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME5 + " WHERE (" + ISDATAUPDATED + " = 1)" + " AND " + "(IsFeedback = 1 OR IsFeedback IS NULL)" + " AND (MarkFixed = 0 OR MarkFixed IS NULL)", null);
        if(res == null || res.getCount() > 0){
            return res;
        }else{
            res.close();
            return null;
        }
    }



    /*=========================================== Get Data for One Trip ==============================================*/
    // getting all Threat and accident entries for one trip
    public Cursor getOfflineEvidenceOfTrip(Integer id){
        // Same contract as getAllNotUpdatedShakeEvents: null on no match, otherwise an open cursor the
        // caller must close.
        Cursor res = sqLiteDatabase.rawQuery("SELECT * FROM "+TABLE_NAME3+" WHERE "+TRIP_ID3+" = "+id, null);
        // getCount runs the query, so an empty result is detected here and the cursor is closed
        // before null is returned.
        if(res == null || res.getCount() > 0){
            return res;
        }else{
            res.close();
            return null;
        }
    }
    /*=============================================== Get Date/Time ==================================================*/
    // getting Dateandtime for one trip for Threat and accident
    public static String getOfflineEvidenceDatetime(Integer tripId, Integer evidenceType, Integer evidenceId){
        // Static and reads through sqLiteDatabase. The three Integers are appended unquoted, so a
        // null argument gives "= null" and matches nothing. When several rows share the same trip,
        // type and id, only the first row returned is read, and with no ORDER BY that order is not
        // fixed.
        Cursor res = sqLiteDatabase.rawQuery("SELECT * FROM "+TABLE_NAME3+" WHERE "+TRIP_ID3+" = "+tripId+" AND "+EVIDENCETYPE3+" = "+evidenceType+" AND "+EVIDENCEID3+" = "+evidenceId, null);
        if(res != null && res.getCount() > 0){
            res.moveToFirst();
            int dateTimeIndex = res.getColumnIndex(DATETIME3);
            // A NULL DateTime in the matching row also comes back as null, the same result as no
            // match.
            String val = res.getString(dateTimeIndex);
            res.close();
            return val;
        }else{
            res.close();
            return null;
        }
    }

    /*=========================================== Delete All Data =========================================*/
    public void deleteAllTrips(){
        // Dropping and recreating, instead of DELETE, also removes the table's AUTOINCREMENT
        // counter, so the next inserted row gets _id 1 again. Errors from either statement are
        // swallowed.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL(DROP_TABLE1);
            db.execSQL(CREATE_TABLE1);
        }catch(Exception e){}
    }

    //Delete All Data of Table 2
    public void deleteAllEvidence(){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL(DROP_TABLE2);
            db.execSQL(CREATE_TABLE2);
        }catch(Exception e){}
    }

    //Delete All Data of Table 3
    public void deleteAllOfflineEvidence(){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL(DROP_TABLE3);
            db.execSQL(CREATE_TABLE3);
        }catch(Exception e){}
    }

    //Delete All Data of Table 4
    public void deleteAllGForceOnDistance(){
        // With the row gone and the counter reset, the next Update call finds no _id 1, inserts,
        // and the new row receives _id 1 again, so the single-row scheme keeps working.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL(DROP_TABLE4);
            db.execSQL(CREATE_TABLE4);
        }catch(Exception e){}
    }

    //Delete All Data of Table 5
    public void deleteAllShakeEvents(){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL(DROP_TABLE5);
            db.execSQL(CREATE_TABLE5);
        }catch(Exception e){}
    }

    //Delete All Data of Table 6
    public void deleteAllTrafficEvents(){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL(DROP_TABLE6);
            db.execSQL(CREATE_TABLE6);
        }catch(Exception e){}
    }

    /*============================================= Delete Row data ================================================*/
    public void deleteTrip(Integer id){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL(DELETE_ROW1+id);
        }catch (Exception e){}
    }

    public void deleteEvidence(Integer id){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Matches trip_id, not _id, so every evidence row of that trip is removed at once.
            db.execSQL(DELETE_ROW2+id);
        }catch (Exception e){}
    }

    public void deleteOfflineEvidence(Integer id){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Removes every offline evidence row whose trip_id equals id.
            db.execSQL(DELETE_ROW3+id);
        }catch (Exception e){}
    }


    /* ================================================ Code of GForce on Distance Table =========================================*/
    public static long UpdateAvgGForceVal(Float avgGForceVal){
        // Each Update method puts one column into a ContentValues, then updates row _id 1 if it
        // exists or inserts a new row otherwise. On an empty table the first call inserts a row
        // with only this column set and the rest NULL, returning its _id (1). Later calls update
        // and return the number of rows changed (1), so the return value means different things on
        // the two paths.
        ContentValues updatedContentValues = new ContentValues();
        updatedContentValues.put(AVGGFORCEVAL,avgGForceVal);
        Integer id = 1; // we can have only row in this table that's why we are wrking with id = (1) always.
        if(CheckTableFirstRowAlreadyInDBorNot(id))
        {
            return modifyIsAvgGForceVal(id, updatedContentValues);
        }
        else
        {
            return insertIsAvgGForceVal(updatedContentValues);
        }
    }

    public static long UpdateGForceDeltaVal(Float gForceDeltaVal){
        // Same single-row pattern as UpdateAvgGForceVal, for GForceDeltaVal.
        ContentValues updatedContentValues = new ContentValues();
        updatedContentValues.put(GFORCEDELTAVAL,gForceDeltaVal);
        Integer id = 1; // we can have only row in this table that's why we are wrking with id = (1) always.
        if(CheckTableFirstRowAlreadyInDBorNot(id))
        {
            return modifyIsAvgGForceVal(id, updatedContentValues);
        }
        else
        {
            return insertIsAvgGForceVal(updatedContentValues);
        }
    }

    public static long UpdateDistance(Double distance){
        // Same single-row pattern, for Distance; the Double goes into a REAL column.
        ContentValues updatedContentValues = new ContentValues();
        updatedContentValues.put(DISTANCE,distance);
        Integer id = 1; // we can have only row in this table that's why we are wrking with id = (1) always.
        if(CheckTableFirstRowAlreadyInDBorNot(id))
        {
            return modifyIsAvgGForceVal(id, updatedContentValues);
        }
        else
        {
            return insertIsAvgGForceVal(updatedContentValues);
        }
    }

    public static long UpdateTotalTrip(Integer totalTripCount){
        // Same single-row pattern, for TotalTrip.
        ContentValues updatedContentValues = new ContentValues();
        updatedContentValues.put(TOTALTRIP,totalTripCount);
        Integer id = 1; // we can have only row in this table that's why we are wrking with id = (1) always.
        if(CheckTableFirstRowAlreadyInDBorNot(id))
        {
            return modifyIsAvgGForceVal(id, updatedContentValues);
        }
        else
        {
            return insertIsAvgGForceVal(updatedContentValues);
        }
    }

    public static long UpdateIsServerUploaded(Integer isServerUploadedVal){
        // Same single-row pattern, for IsServerUploaded.
        ContentValues updatedContentValues = new ContentValues();
        updatedContentValues.put(ISSERVERUPLOADED,isServerUploadedVal);
        Integer id = 1; // we can have only row in this table that's why we are wrking with id = (1) always.
        if(CheckTableFirstRowAlreadyInDBorNot(id))
        {
            return modifyIsAvgGForceVal(id, updatedContentValues);
        }
        else
        {
            return insertIsAvgGForceVal(updatedContentValues);
        }
    }

    public static boolean CheckTableFirstRowAlreadyInDBorNot(Integer id) {
        // Returns true when a row with this _id exists. With the Update methods always passing 1,
        // this decides between update and insert.
        String QuickCheckdriverTableQuery = ("Select * from " + TABLE_NAME4 + " where " + "_id" + " = " + id);
        Cursor cursor = sqLiteDatabase.rawQuery(QuickCheckdriverTableQuery, null);
        // The cursor is closed on both branches before returning.
        if(cursor.getCount() > 0){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }

    public static long modifyIsAvgGForceVal(Integer id, ContentValues updatedContentValues) {
        // Writes whichever columns the ContentValues holds, and every Update method goes through
        // here. Returns the number of rows changed, 0 if row id is missing.
        return sqLiteDatabase.update(TABLE_NAME4, updatedContentValues, "_id = " + id, null);
    }

    public static long insertIsAvgGForceVal(ContentValues updatedContentValues) {
        // With no _id in the values, SQLite assigns the next AUTOINCREMENT value; returns it, or
        // -1 on failure.
        return sqLiteDatabase.insert(TABLE_NAME4,null,updatedContentValues);
    }

    public static Float getAvgGForceVal(){
        // Returns null only when row 1 is missing. A NULL AvgGForceVal inside row 1, such as after
        // only UpdateDistance has run, is read with getFloat without an isNull check, so it is not
        // returned as null.
        Cursor res = sqLiteDatabase.rawQuery("SELECT * FROM "+ TABLE_NAME4 + " WHERE " + ID4 + " = 1", null);
        if(res != null && res.getCount() > 0){
            res.moveToFirst();
            int AvgGForceValIndex = res.getColumnIndex(AVGGFORCEVAL);
            Float val = res.getFloat(AvgGForceValIndex);
            res.close();
            return val;
        }else{
            res.close();
            return null;
        }
    }

    public static Float getGForceDeltaVal(){
        // Same lookup of row 1 as getAvgGForceVal, for GForceDeltaVal, with the same NULL
        // handling.
        Cursor res = sqLiteDatabase.rawQuery("SELECT * FROM "+ TABLE_NAME4 + " WHERE " + ID4 + " = 1", null);
        if(res != null && res.getCount() > 0){
            res.moveToFirst();
            int GForceDeltaValIndex = res.getColumnIndex(GFORCEDELTAVAL);
            Float val = res.getFloat(GForceDeltaValIndex);
            res.close();
            return val;
        }else{
            res.close();
            return null;
        }
    }

    public static Double getDistance(){
        // Same lookup of row 1, read as a Double from the REAL Distance column.
        Cursor res = sqLiteDatabase.rawQuery("SELECT * FROM "+ TABLE_NAME4 + " WHERE " + ID4 + " = 1", null);
        if(res != null && res.getCount() > 0){
            res.moveToFirst();
            int DistanceValIndex = res.getColumnIndex(DISTANCE);
            Double val = res.getDouble(DistanceValIndex);
            res.close();
            return val;
        }else{
            res.close();
            return null;
        }
    }

    public static Integer getTotalTrip(){
        // Same lookup of row 1, read with getInt from TotalTrip.
        Cursor res = sqLiteDatabase.rawQuery("SELECT * FROM "+ TABLE_NAME4 + " WHERE " + ID4 + " = 1", null);
        if(res != null && res.getCount() > 0){
            res.moveToFirst();
            int TotalTripIndex = res.getColumnIndex(TOTALTRIP);
            Integer val = res.getInt(TotalTripIndex);
            res.close();
            return val;
        }else{
            res.close();
            return null;
        }
    }

    public static Integer getIsServerUploaded(){
        // Same lookup of row 1, read with getInt from IsServerUploaded.
        Cursor res = sqLiteDatabase.rawQuery("SELECT * FROM "+ TABLE_NAME4 + " WHERE " + ID4 + " = 1", null);
        if(res != null && res.getCount() > 0){
            res.moveToFirst();
            int IsServerUploadedIndex = res.getColumnIndex(ISSERVERUPLOADED);
            Integer val = res.getInt(IsServerUploadedIndex);
            res.close();
            return val;
        }else{
            res.close();
            return null;
        }
    }


    /*====================================== Update Value in ShakeEvent Table ===============================================*/
    public static long modifyValueInShakeEventTable(ContentValues updatedContentValues, int id) {
        return sqLiteDatabase.update(TABLE_NAME5, updatedContentValues, "_id = " + id, null);
    }

    public static long resetChangedValueInShakeEventTable(ContentValues updatedContentValues) {
        // Changes every row with IsDataUpdated = 1, the same set getAllNotUpdatedShakeEvents
        // returns. If the values set IsDataUpdated to 0, those rows then drop out of both filtered
        // queries.
        return sqLiteDatabase.update(TABLE_NAME5, updatedContentValues, ISDATAUPDATED + " = 1", null);
    }

}
