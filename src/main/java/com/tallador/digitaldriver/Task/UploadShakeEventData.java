/*
 * Reads every shake-event row still waiting for upload from the local SQLite table on a worker
 * thread, turns each row into an upload model, and posts them all in one
 * UpdateShakeEventsByCoordinate request for the current trip. doInBackground calls UploadData,
 * which builds the list and records each row's local _id in readRowIds. UploadDataToServer then
 * sends the request asynchronously and, on success, resets IsDataUpdated only for those recorded
 * ids. Results reach listeners only through local "SBDataForMap" broadcasts carrying "true" or
 * "false". An AUTH_FAILED reply triggers one token refresh and one retry, limited by the
 * authRefreshed flag.
 */
package com.tallador.digitaldriver.Task;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.GeneralModelClasses.UpdateShakeEventsByCoordinatesRes;
import com.tallador.digitaldriver.GeneralModelClasses.UpdateShakeEventsByCoordinatesResData;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.TripInfo.modelClasses.ShakeEventUploadData;
import com.tallador.digitaldriver.Screens.TripInfo.modelClasses.UpdateShakeEventsByCoordinateReq;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Object params are ignored; all input comes from the database and saved values. An AsyncTask
 * instance can be executed only once, so readRowIds holds the ids from exactly one read.
 */
public class UploadShakeEventData extends AsyncTask<Object, Void, Void> {
    /**
     * Kept after doInBackground returns, because the Retrofit callbacks and the token-refresh
     * retry still use it for resources, the trip id and broadcasts.
     */
    @SuppressLint("StaticFieldLeak")
    Context context;
    /**
     * Static, so it is shared by every instance of this task and replaced on each UploadData call.
     * The later row update goes through the static DatabaseHelper.modifyValueInShakeEventTable,
     * not through this field.
     */
    private static DatabaseHelper mDatabaseHelper;
    /** Local _id of each row read for this upload; only these are marked as sent. */
    private final List<Integer> readRowIds = new ArrayList<>();


    public UploadShakeEventData(Context context) {
        this.context = context;

    }

    @Override
    protected Void doInBackground(Object... params) {
        // The request is only enqueued here, so the task finishes before the server replies;
        // callers learn the outcome only from the broadcasts.
        UploadData(context);
        return null;
    }

    /**
     * Reads the rows and then uploads them. If a row fails to parse, that row and all later rows
     * are skipped, but the rows already read are still uploaded from the finally block. An
     * exception on the first row leaves the list empty, so nothing is sent and no broadcast goes
     * out.
     */
    private void UploadData(final Context context) {
        Cursor cursor = null;
        List<ShakeEventUploadData> shakeEventUploadDataList = new ArrayList<>();

        try {
            mDatabaseHelper = new DatabaseHelper(context);
            cursor = mDatabaseHelper.getAllNotUpdatedShakeEvents();
            ShakeEventUploadData shakeEventUploadData;
            // A null or empty cursor sends a "false" broadcast and no request.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    shakeEventUploadData = new ShakeEventUploadData();
                    // Columns are read by position, so the query behind getAllNotUpdatedShakeEvents must
                    // keep this order. Columns 16–18 and 20 are not uploaded.
                    shakeEventUploadData.Id = Integer.parseInt(cursor.getString(1));
                    shakeEventUploadData.Latitude = cursor.getString(2);
                    shakeEventUploadData.Longitude = cursor.getString(3);
                    shakeEventUploadData.DatetimeUtc = cursor.getString(4);
                    // Event type has no null check, so a null or non-numeric value throws and
                    // reading stops at this row.
                    shakeEventUploadData.EventType = Integer.parseInt(cursor.getString(5));
                    shakeEventUploadData.ElapsedTimeForOneTrip = cursor.getString(6);
                    // Nullable numeric columns keep null as null. For example, "1.25" becomes
                    // 1.25f.
                    shakeEventUploadData.RawSensor = cursor.getString(7) != null ? Float.parseFloat(cursor.getString(7)) : null;
                    shakeEventUploadData.GForce = cursor.getString(8) != null ? Float.parseFloat(cursor.getString(8)) : null;
                    shakeEventUploadData.FinalGForce = cursor.getString(9) != null ? Float.parseFloat(cursor.getString(9)) : null;
                    shakeEventUploadData.PercentageChange = cursor.getString(10) != null ? Float.parseFloat(cursor.getString(10)) : null;
                    shakeEventUploadData.AvgGForceVal = cursor.getString(11) != null ? Float.parseFloat(cursor.getString(11)) : null;
                    shakeEventUploadData.GForceDeltaVal = cursor.getString(12) != null ? Float.parseFloat(cursor.getString(12)) : null;
                    // Max and min values are required. A null in either ends the read in the same
                    // way as a null event type.
                    shakeEventUploadData.MaxValue = Float.parseFloat(cursor.getString(13));
                    shakeEventUploadData.MinValue = Float.parseFloat(cursor.getString(14));
                    shakeEventUploadData.LatestUpdateTimeUTC = cursor.getString(15);
                    // Only the stored value 1 gives MarkFixed true; null gives 0, and any other
                    // number such as 2 gives false.
                    int markFixed = cursor.getString(19) != null ? Integer.parseInt(cursor.getString(19)) : 0;
                    shakeEventUploadData.MarkFixed = markFixed == 1;
                    shakeEventUploadData.IsVoice = cursor.getString(21) != null ? Integer.parseInt(cursor.getString(21)) : null;
                    shakeEventUploadData.IsFeedback = cursor.getString(22) != null ? Integer.parseInt(cursor.getString(22)) : null;
                    shakeEventUploadDataList.add(shakeEventUploadData);
                    // The local key from column 0 is recorded only after the row is fully built
                    // and added, so a row that fails to parse is never marked as sent.
                    readRowIds.add(cursor.getInt(0));
                }
            } else {
                broadcast("false", context);
            }
        } catch (Exception e) {
            Log.e("Exception getting shake event data", String.valueOf(e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The upload runs in finally so that it also happens after a partial read. An empty
            // list skips it.
            if (shakeEventUploadDataList.size() > 0) {
                // false marks this as the first attempt, so an AUTH_FAILED reply may still refresh
                // the token once.
                Boolean authRefreshed = false;
                UploadDataToServer(shakeEventUploadDataList, context, authRefreshed);
            }
        }
    }

    /**
     * Reads the phone and token on every call, so the retry after a refresh picks up the newly
     * stored token. With no saved "tripid", no request is made and no broadcast is sent.
     */
    private void UploadDataToServer(final List<ShakeEventUploadData> shakeEventUploadDataList, final Context context, final Boolean authRefreshed) {
        String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String apikey = context.getString(R.string.api_key);
        String tripId = SingletonTask.GetStringWithContext("tripid", context);
        Integer tripid = null;
        if (tripId != null) {
            tripid = Integer.parseInt(tripId);
            UpdateShakeEventsByCoordinateReq updateShakeEventsByCoordinateReq = new UpdateShakeEventsByCoordinateReq();
            updateShakeEventsByCoordinateReq.Phone = phone;
            updateShakeEventsByCoordinateReq.AuthToken = authToken;
            updateShakeEventsByCoordinateReq.apikey = apikey;
            updateShakeEventsByCoordinateReq.shakeEvents = shakeEventUploadDataList;
            updateShakeEventsByCoordinateReq.TripId = tripid;

            // The result is handled in the callback. Every path ends in a broadcast, a log entry,
            // or a single retry.
            Api.getClient().UpdateShakeEventsByCoordinate(updateShakeEventsByCoordinateReq).enqueue(new Callback<UpdateShakeEventsByCoordinatesResData>() {
                @Override
                public void onResponse(Call<UpdateShakeEventsByCoordinatesResData> call, Response<UpdateShakeEventsByCoordinatesResData> response) {
                    // Non-2xx HTTP replies are reported as "false".
                    if (!response.isSuccessful()) {
                        Log.e("********isSuccessful*************:", String.valueOf(response.code()));
                        broadcast("false", context);
                    } else {
                        if (response.body().getData() != null) {
                            UpdateShakeEventsByCoordinatesRes result = response.body().getData();
                            // On success the uploaded rows' IsDataUpdated is reset to 0, so the next
                            // run skips them; rows not read for this upload stay pending. "true" is
                            // sent only when at least one row changed; zero changed rows sends no
                            // broadcast.
                            if (result.Success) {
                                ContentValues values = new ContentValues();
                                int isDataUpdated = 0;
                                values.put("IsDataUpdated", isDataUpdated);
                                long numRows = 0;
                                // Counts the changed rows over all recorded ids. For example, 3
                                // ids that each match one row give numRows = 3 and a "true"
                                // broadcast.
                                for (Integer rowId : readRowIds) {
                                    numRows += DatabaseHelper.modifyValueInShakeEventTable(values, rowId);
                                }
                                if (numRows > 0) {
                                    Log.e("In shake event table", "reset all updated/inserted shake data");
                                    broadcast("true", context);
                                }
                            } else {
                                if (result.Note.equals("AUTH_FAILED")) {
                                    // A true authRefreshed means this is already the retry. A
                                    // second AUTH_FAILED is only logged, with no broadcast and no
                                    // further refresh.
                                    if (authRefreshed != null && authRefreshed == true) {
                                        Log.i("auth_issue", "UpdateShakeEventsByCoordinate");
                                    } else {
                                        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                        // Runs once the refresh has finished. The new token is
                                        // stored before the retry because UploadDataToServer
                                        // reads "AuthToken" from the Singleton.
                                        refreshTokenTask.executeThen(res -> {
                                            if (res != null) {
                                                Singleton.instance().storeValueString("AuthToken", res);
                                                UploadDataToServer(shakeEventUploadDataList, context, true);
                                            } else {
                                                // A failed refresh is only logged, so listeners
                                                // receive no broadcast for this run.
                                                Log.i("auth_issue", "UpdateShakeEventsByCoordinate");
                                            }
                                        });

                                    }
                                } else {
                                    // Any other failure note is reported as "false".
                                    broadcast("false", context);
                                }
                            }
                        } else {
                            // A successful HTTP reply without a data payload is treated as a
                            // failure.
                            broadcast("false", context);
                        }
                    }
                }

                @Override
                public void onFailure(Call<UpdateShakeEventsByCoordinatesResData> call, Throwable t) {
                    // Network or conversion failures are reported as "false" without retry.
                    Log.e("********error*************::", String.valueOf(t.getMessage()));
                    broadcast("false", context);
                }
            });
        }
    }

    /**
     * Sends a local broadcast with action "SBDataForMap" and a "message" extra; it is delivered
     * only to receivers registered with LocalBroadcastManager in this app.
     */
    private void broadcast(String message, Context context) {
        Intent intent = new Intent("SBDataForMap");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
