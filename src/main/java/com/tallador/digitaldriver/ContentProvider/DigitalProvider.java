/*
 * Exposes the single-row state table of DBAdapter to other components through content URIs, one
 * path per column. onCreate constructs a DBAdapter, which opens the database and sets the static
 * handle that the static calls here use. insert picks a branch by exact URI equality, runs the
 * matching upsert, notifies observers and returns the URI with the result id appended, or throws
 * SQLException. query returns row 1 whatever the URI, getType maps registered paths to MIME types,
 * and update and delete change nothing.
 */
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

public class DigitalProvider extends ContentProvider
{
    /**
     * Each content URI below is this authority followed by one path segment named after a column.
     */
    static final String AUTHORITY = "com.tallador.digitaldriver.ContentProvider";
    public static final String PATH_TO_ISTRIPRUNNING = "isTripRunning";
    public static final String PATH_TO_APPLANGUAGE = "AppLanguage";
    public static final String PATH_TO_ISCHARGERCONNECTED = "isChargerConnected";
    public static final String PATH_TO_ISACTIVITYSERVICERUNNING_LA = "isActivityServiceRunning_LA";
    public static final String PATH_TO_ACTIVITY_LABEL_LA = "activity_label_LA";
    public static final String PATH_TO_LAUNCHER_RUNNING = "Launcher_Running";

    public static final String URL_IS_TRIP_RUNNING = "content://" + AUTHORITY + "/" + PATH_TO_ISTRIPRUNNING;
    public static final String URL_APP_LANGUAGE = "content://" + AUTHORITY + "/" + PATH_TO_APPLANGUAGE;
    public static final String URL_IS_CHARGER_CONNECTED = "content://" + AUTHORITY + "/" + PATH_TO_ISCHARGERCONNECTED;
    public static final String URL_IS_ACTIVITY_SERVICE_RUNNING_LA = "content://" + AUTHORITY + "/" + PATH_TO_ISACTIVITYSERVICERUNNING_LA;
    public static final String URL_ACTIVITY_LABEL_LA = "content://" + AUTHORITY + "/" + PATH_TO_ACTIVITY_LABEL_LA;
    public static final String URL_LAUNCHER_RUNNING = "content://" + AUTHORITY + "/" + PATH_TO_LAUNCHER_RUNNING;
    /**
     * insert compares incoming URIs to these with equals, so a URI with an appended id or a query
     * string matches none of them and ends in the SQLException.
     */
    public static Uri CONTENT_URI_IS_TRIP_RUNNING = Uri.parse(URL_IS_TRIP_RUNNING);
    public static Uri CONTENT_URI_APP_LANGUAGE = Uri.parse(URL_APP_LANGUAGE);
    public static Uri CONTENT_URI_IS_CHARGER_CONNECTED = Uri.parse(URL_IS_CHARGER_CONNECTED);
    public static Uri CONTENT_URI_IS_ACTIVITY_SERVICE_RUNNING_LA = Uri.parse(URL_IS_ACTIVITY_SERVICE_RUNNING_LA);
    public static Uri CONTENT_URI_ACTIVITY_LABEL_LA = Uri.parse(URL_ACTIVITY_LABEL_LA);
    public static Uri CONTENT_URI_LAUNCHER_RUNNING = Uri.parse(URL_LAUNCHER_RUNNING);
    /**
     * Every path is given a dir type, although a query can return at most row 1.
     */
    static final String CONTENT_TYPE_ISTRIPRUNNING = "vnd.android.cursor.dir/isTripRunning";
    static final String CONTENT_TYPE_APPLANGUAGE = "vnd.android.cursor.dir/AppLanguage";
    public static final String CONTENT_TYPE_ISCHARGERCONNECTED = "vnd.android.cursor.dir/isChargerConnected";
    public static final String CONTENT_TYPE_ISACTIVITYSERVICERUNNING_LA = "vnd.android.cursor.dir/isActivityServiceRunning_LA";
    public static final String CONTENT_TYPE_ACTIVITY_LABEL_LA = "vnd.android.cursor.dir/activity_label_LA";
    public static final String CONTENT_TYPE_LAUNCHER_RUNNING = "vnd.android.cursor.dir/Launcher_Running";
    // match codes for the content URIs
    static final int MATCH_IS_TRIP_RUNNING = 1;
    static final int MATCH_APP_LANGUAGE = 2;
    static final int MATCH_IS_CHARGER_CONNECTED = 3;
    static final int MATCH_IS_ACTIVITY_SERVICE_RUNNING_LA = 4;
    static final int MATCH_ACTIVITY_LABEL_LA = 5;
    static final int MATCH_LAUNCHER_RUNNING = 6;
    /**
     * Consulted only by getType; insert uses Uri.equals, and query passes it to DBAdapter.getData,
     * which ignores it.
     */
    static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // Registers the URIs handled by this provider
    static {
        // Codes 1 to 6 map each path to its content type in getType; any other URI matches
        // NO_MATCH.
        uriMatcher.addURI(AUTHORITY, PATH_TO_ISTRIPRUNNING, MATCH_IS_TRIP_RUNNING);
        uriMatcher.addURI(AUTHORITY, PATH_TO_APPLANGUAGE, MATCH_APP_LANGUAGE);
        uriMatcher.addURI(AUTHORITY, PATH_TO_ISCHARGERCONNECTED, MATCH_IS_CHARGER_CONNECTED);
        uriMatcher.addURI(AUTHORITY, PATH_TO_ISACTIVITYSERVICERUNNING_LA, MATCH_IS_ACTIVITY_SERVICE_RUNNING_LA);
        uriMatcher.addURI(AUTHORITY, PATH_TO_ACTIVITY_LABEL_LA, MATCH_ACTIVITY_LABEL_LA);
        uriMatcher.addURI(AUTHORITY, PATH_TO_LAUNCHER_RUNNING, MATCH_LAUNCHER_RUNNING);
    }

    private DBAdapter dbAdapter;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // The constructor opens the database and sets DBAdapter.sqLiteDatabase, which every static
        // DBAdapter call below depends on.
        dbAdapter = new DBAdapter(context);

        return (false);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Projection, selection, arguments and sort order are ignored, and any URI, even an
        // unregistered one, returns the full row 1.
        return (DBAdapter.getData(uri, uriMatcher));
    }

    @Override
    public String getType(Uri uri) {

        // Unregistered URIs return NO_MATCH and fall to the default, which gives null.
        switch (uriMatcher.match(uri)){
            case MATCH_IS_TRIP_RUNNING:
                return CONTENT_TYPE_ISTRIPRUNNING;
            case MATCH_APP_LANGUAGE:
                return CONTENT_TYPE_APPLANGUAGE;
            case MATCH_IS_CHARGER_CONNECTED:
                return CONTENT_TYPE_ISCHARGERCONNECTED;
            case MATCH_IS_ACTIVITY_SERVICE_RUNNING_LA:
                return CONTENT_TYPE_ISACTIVITYSERVICERUNNING_LA;
            case MATCH_ACTIVITY_LABEL_LA:
                return CONTENT_TYPE_ACTIVITY_LABEL_LA;
            case MATCH_LAUNCHER_RUNNING:
                return CONTENT_TYPE_LAUNCHER_RUNNING;
            default:
                return null;

        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        long rowID;
        if (CONTENT_URI_IS_TRIP_RUNNING.equals(uri)){
            // values is written as given, so keys for other columns are stored too, whatever the
            // URI path.
            rowID = DBAdapter.UpdateIsTripRunning(values);
            // A result of 0 or -1 skips the notify and falls through to the SQLException at the
            // end.
            if (rowID>0) {

                Uri _uri = ContentUris.withAppendedId(CONTENT_URI_IS_TRIP_RUNNING, rowID);
                // Observers registered on this URI, or on an ancestor with descendant
                // notification, are told that the row changed.
                getContext().getContentResolver().notifyChange(_uri, null);
                return _uri;
                }
        }
        else if (CONTENT_URI_APP_LANGUAGE.equals(uri)) {
            rowID = DBAdapter.UpdateAppLanguage(values);
            if (rowID>0) {

                Uri _uri = ContentUris.withAppendedId(CONTENT_URI_APP_LANGUAGE, rowID);
                getContext().getContentResolver().notifyChange(_uri, null);
                return _uri;
        }
    }
    else if (CONTENT_URI_IS_CHARGER_CONNECTED.equals(uri)){
        rowID = DBAdapter.UpdateIsChargerConnected(values);
        if (rowID>0) {

            Uri _uri = ContentUris.withAppendedId(CONTENT_URI_IS_CHARGER_CONNECTED, rowID);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
    }
    else if (CONTENT_URI_IS_ACTIVITY_SERVICE_RUNNING_LA.equals(uri)){
        rowID = DBAdapter.UpdateIsActivityServiceRunning_LA(values);
        if (rowID>0) {

            Uri _uri = ContentUris.withAppendedId(CONTENT_URI_IS_ACTIVITY_SERVICE_RUNNING_LA, rowID);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
    }
        else if (CONTENT_URI_ACTIVITY_LABEL_LA.equals(uri)){
            rowID = DBAdapter.UpdateActivity_label_LA(values);
            if (rowID>0) {

                Uri _uri = ContentUris.withAppendedId(CONTENT_URI_ACTIVITY_LABEL_LA, rowID);
                getContext().getContentResolver().notifyChange(_uri, null);
                return _uri;
            }
        }
        else if (CONTENT_URI_LAUNCHER_RUNNING.equals(uri)){

            // The key equals the column name, so the same value is also written below. It is set
            // before the database write and stays set even if that write fails and the method
            // throws. getAsInteger gives null when the key is absent or not numeric.
            AppConstants.launcherRunningReported = values.getAsInteger(PATH_TO_LAUNCHER_RUNNING);

            rowID = DBAdapter.Update_check_launcher_running(values);
            if (rowID>0) {

                Uri _uri = ContentUris.withAppendedId(CONTENT_URI_LAUNCHER_RUNNING, rowID);
                getContext().getContentResolver().notifyChange(_uri, null);
                return _uri;
            }
        }
        // Reached when the URI equals none of the six content URIs, or when the chosen upsert
        // returned 0 or less.
        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Nothing is changed here; callers change a value through insert, which upserts row 1.
        return (0);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // No row is deleted here, so once row 1 exists every later insert on this provider updates
        // it.
        return (0);
    }
}
