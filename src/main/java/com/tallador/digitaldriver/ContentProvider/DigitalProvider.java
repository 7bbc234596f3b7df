package com.tallador.digitaldriver.ContentProvider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.tallador.digitaldriver.Constants.AppConstants;

/**
 * Exposes the single-row TripDataTBL; each path maps to one column, and insert on that path writes
 * the column into row 1.
 */
public class DigitalProvider extends ContentProvider
{
    static final String AUTHORITY = "com.tallador.digitaldriver.ContentProvider";
    public static final String PATH_TO_ISTRIPRUNNING = "isTripRunning";
    public static final String PATH_TO_APPLANGUAGE = "AppLanguage";
    public static final String PATH_TO_ISCHARGERCONNECTED = "isChargerConnected";
    public static final String PATH_TO_ISACTIVITYSERVICERUNNING_LA = "isActivityServiceRunning_LA";
    public static final String PATH_TO_ACTIVITY_LABEL_LA = "activity_label_LA";
    public static final String PATH_TO_LAUNCHER_RUNNING = "Launcher_Running";

    /**
     * insert compares URIs with equals, so a client must use these exact strings; any added
     * segment or trailing slash is rejected.
     */
    public static final String URL = "content://" + AUTHORITY + "/" + PATH_TO_ISTRIPRUNNING;
    public static final String URL2 = "content://" + AUTHORITY + "/" + PATH_TO_APPLANGUAGE;
    public static final String URL3 = "content://" + AUTHORITY + "/" + PATH_TO_ISCHARGERCONNECTED;
    public static final String URL4 = "content://" + AUTHORITY + "/" + PATH_TO_ISACTIVITYSERVICERUNNING_LA;
    public static final String URL5 = "content://" + AUTHORITY + "/" + PATH_TO_ACTIVITY_LABEL_LA;
    public static final String URL6 = "content://" + AUTHORITY + "/" + PATH_TO_LAUNCHER_RUNNING;
    public static Uri CONTENT_URI = Uri.parse(URL);
    public static Uri CONTENT_URI2 = Uri.parse(URL2);
    public static Uri CONTENT_URI3 = Uri.parse(URL3);
    public static Uri CONTENT_URI4 = Uri.parse(URL4);
    public static Uri CONTENT_URI5 = Uri.parse(URL5);
    public static Uri CONTENT_URI6 = Uri.parse(URL6);
    static final String CONTENT_TYPE_ISTRIPRUNNING = "vnd.android.cursor.dir/isTripRunning";
    static final String CONTENT_TYPE_APPLANGUAGE = "vnd.android.cursor.dir/AppLanguage";
    public static final String CONTENT_TYPE_ISCHARGERCONNECTED = "vnd.android.cursor.dir/isChargerConnected";
    public static final String CONTENT_TYPE_ISACTIVITYSERVICERUNNING_LA = "vnd.android.cursor.dir/isActivityServiceRunning_LA";
    public static final String CONTENT_TYPE_ACTIVITY_LABEL_LA = "vnd.android.cursor.dir/activity_label_LA";
    public static final String CONTENT_TYPE_LAUNCHER_RUNNING = "vnd.android.cursor.dir/Launcher_Running";
    // match codes for the content URIs
    static final int TRIPDATA_CONSTANT = 1;
    static final int TRIPDATA_CONSTANT2 = 2;
    static final int TRIPDATA_CONSTANT3 = 3;
    static final int TRIPDATA_CONSTANT4 = 4;
    static final int TRIPDATA_CONSTANT5 = 5;
    static final int TRIPDATA_CONSTANT6 = 6;
    /**
     * The authority root alone maps to NO_MATCH, so getType returns null for it.
     */
    static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // Registers the URIs handled by this provider
    static {
        uriMatcher.addURI(AUTHORITY, PATH_TO_ISTRIPRUNNING, TRIPDATA_CONSTANT);
        uriMatcher.addURI(AUTHORITY, PATH_TO_APPLANGUAGE, TRIPDATA_CONSTANT2);
        uriMatcher.addURI(AUTHORITY, PATH_TO_ISCHARGERCONNECTED, TRIPDATA_CONSTANT3);
        uriMatcher.addURI(AUTHORITY, PATH_TO_ISACTIVITYSERVICERUNNING_LA, TRIPDATA_CONSTANT4);
        uriMatcher.addURI(AUTHORITY, PATH_TO_ACTIVITY_LABEL_LA, TRIPDATA_CONSTANT5);
        uriMatcher.addURI(AUTHORITY, PATH_TO_LAUNCHER_RUNNING, TRIPDATA_CONSTANT6);
    }

    private DBAdapter dbAdapter;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Constructing DBAdapter opens the database and sets the static handle that DBAdapter's
        // static methods rely on.
        dbAdapter = new DBAdapter(context);

        return (false);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Projection, selection, selectionArgs and sortOrder are ignored; every path yields all
        // columns of row 1.
        return (DBAdapter.getData(uri, uriMatcher));
    }

    @Override
    public String getType(Uri uri) {

        switch (uriMatcher.match(uri)){
            case TRIPDATA_CONSTANT:
                return CONTENT_TYPE_ISTRIPRUNNING;
            case TRIPDATA_CONSTANT2:
                return CONTENT_TYPE_APPLANGUAGE;
            case TRIPDATA_CONSTANT3:
                return CONTENT_TYPE_ISCHARGERCONNECTED;
            case TRIPDATA_CONSTANT4:
                return CONTENT_TYPE_ISACTIVITYSERVICERUNNING_LA;
            case TRIPDATA_CONSTANT5:
                return CONTENT_TYPE_ACTIVITY_LABEL_LA;
            case TRIPDATA_CONSTANT6:
                return CONTENT_TYPE_LAUNCHER_RUNNING;
            default:
                return null;

        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        long rowID;
        if (CONTENT_URI.equals(uri)){
            rowID = DBAdapter.UpdateIsTripRunning(values);
            // rowID is -1 on a failed insert and 0 when the update matched no row; both fall
            // through to the exception.
            if (rowID>0) {

                Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
                getContext().getContentResolver().notifyChange(_uri, null);
                return _uri;
                }
        }
        else if (CONTENT_URI2.equals(uri)) {
            rowID = DBAdapter.UpdateAppLanguage(values);
            if (rowID>0) {

                Uri _uri = ContentUris.withAppendedId(CONTENT_URI2, rowID);
                getContext().getContentResolver().notifyChange(_uri, null);
                return _uri;
        }
    }
    else if (CONTENT_URI3.equals(uri)){
        rowID = DBAdapter.UpdateIsChargerConnected(values);
        if (rowID>0) {

            Uri _uri = ContentUris.withAppendedId(CONTENT_URI3, rowID);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
    }
    else if (CONTENT_URI4.equals(uri)){
        rowID = DBAdapter.UpdateIsActivityServiceRunning_LA(values);
        if (rowID>0) {

            Uri _uri = ContentUris.withAppendedId(CONTENT_URI4, rowID);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
    }
        else if (CONTENT_URI5.equals(uri)){
            rowID = DBAdapter.UpdateActivity_label_LA(values);
            if (rowID>0) {

                Uri _uri = ContentUris.withAppendedId(CONTENT_URI5, rowID);
                getContext().getContentResolver().notifyChange(_uri, null);
                return _uri;
            }
        }
        else if (CONTENT_URI6.equals(uri)){

            // Set before the database write, so it keeps this value even when the write then
            // fails. The key is the Launcher_Running column name.
            AppConstants.launcherRunningReported = values.getAsInteger(PATH_TO_LAUNCHER_RUNNING);

            rowID = DBAdapter.Update_check_launcher_running(values);
            if (rowID>0) {

                Uri _uri = ContentUris.withAppendedId(CONTENT_URI6, rowID);
                getContext().getContentResolver().notifyChange(_uri, null);
                return _uri;
            }
        }
        // Reached for a URI that equals none of the six, or when the write returned 0 or less.
        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // No-op: changes are made only through insert, which updates row 1 when it exists.
        return (0);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // No-op: rows are never deleted, so row 1 persists until onUpgrade drops the table.
        return (0);
    }
}
