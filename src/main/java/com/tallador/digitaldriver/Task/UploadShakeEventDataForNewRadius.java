/*
 * Uploads pending shake-event rows the same way as UploadShakeEventData, but tags them with the
 * saved "oldtripid" and sends no broadcasts. doInBackground calls UploadData, which reads the
 * rows. UploadDataToServer then enqueues the request. On a successful reply, UpdateShakeEventTable
 * replaces the whole local shake-event table with the events held in AppConstants.ShakeDataList.
 * It also stores the server's comma-separated negative id list in AppConstants.SBNegativeIdList
 * and then reruns the distance check against AppConstants.newLocation. Failures are only logged,
 * and AUTH_FAILED gets one refresh and retry. If ShakeDataList is null or empty when the reply
 * arrives, the table is left as it is.
 */
package com.tallador.digitaldriver.Task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GeneralModelClasses.UpdateShakeEventsByCoordinatesRes;
import com.tallador.digitaldriver.GeneralModelClasses.UpdateShakeEventsByCoordinatesResData;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.TripInfo.modelClasses.ShakeEventData;
import com.tallador.digitaldriver.Screens.TripInfo.modelClasses.ShakeEventUploadData;
import com.tallador.digitaldriver.Screens.TripInfo.modelClasses.UpdateShakeEventsByCoordinateReq;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Object params are ignored; input comes from the database, saved values and AppConstants.
 */
public class UploadShakeEventDataForNewRadius extends AsyncTask<Object, Void, Void> {
    @SuppressLint("StaticFieldLeak")
    Context context;
    /**
     * Static and shared across instances. Both UploadData and UpdateShakeEventTable replace it
     * with a new helper.
     */
    private static DatabaseHelper mDatabaseHelper;


    public UploadShakeEventDataForNewRadius(Context context) {
        this.context = context;

    }

    @Override
    protected Void doInBackground(Object... params) {
        UploadData(context);
        return null;
    }

    /**
     * Unlike UploadShakeEventData, this keeps no row ids, and an empty cursor simply sends
     * nothing. The uploaded rows are not marked here because a successful reply rebuilds the
     * table.
     */
    private void UploadData(final Context context) {
        Cursor cursor = null;
        List<ShakeEventUploadData> shakeEventUploadDataList = new ArrayList<>();

        try {
            mDatabaseHelper = new DatabaseHelper(context);
            // Column positions must match the query behind getAllNotUpdatedShakeEvents, as in
            // UploadShakeEventData.
            cursor = mDatabaseHelper.getAllNotUpdatedShakeEvents();
            ShakeEventUploadData shakeEventUploadData;
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    shakeEventUploadData = new ShakeEventUploadData();
                    shakeEventUploadData.Id = Integer.parseInt(cursor.getString(1));
                    shakeEventUploadData.Latitude = cursor.getString(2);
                    shakeEventUploadData.Longitude = cursor.getString(3);
                    shakeEventUploadData.DatetimeUtc = cursor.getString(4);
                    // A null or non-numeric event type, max value or min value throws, which ends
                    // reading at this row.
                    shakeEventUploadData.EventType = Integer.parseInt(cursor.getString(5));
                    shakeEventUploadData.ElapsedTimeForOneTrip = cursor.getString(6);
                    shakeEventUploadData.RawSensor = cursor.getString(7) != null ? Float.parseFloat(cursor.getString(7)) : null;
                    shakeEventUploadData.GForce = cursor.getString(8) != null ? Float.parseFloat(cursor.getString(8)) : null;
                    shakeEventUploadData.FinalGForce = cursor.getString(9) != null ? Float.parseFloat(cursor.getString(9)) : null;
                    shakeEventUploadData.PercentageChange = cursor.getString(10) != null ? Float.parseFloat(cursor.getString(10)) : null;
                    shakeEventUploadData.AvgGForceVal = cursor.getString(11) != null ? Float.parseFloat(cursor.getString(11)) : null;
                    shakeEventUploadData.GForceDeltaVal = cursor.getString(12) != null ? Float.parseFloat(cursor.getString(12)) : null;
                    shakeEventUploadData.MaxValue = Float.parseFloat(cursor.getString(13));
                    shakeEventUploadData.MinValue = Float.parseFloat(cursor.getString(14));
                    shakeEventUploadData.LatestUpdateTimeUTC = cursor.getString(15);
                    // Only the stored value 1 gives MarkFixed true; null or any other number gives
                    // false.
                    int markFixed = cursor.getString(19) != null ? Integer.parseInt(cursor.getString(19)) : 0;
                    shakeEventUploadData.MarkFixed = markFixed == 1;
                    shakeEventUploadData.IsVoice = cursor.getString(21) != null ? Integer.parseInt(cursor.getString(21)) : null;
                    shakeEventUploadData.IsFeedback = cursor.getString(22) != null ? Integer.parseInt(cursor.getString(22)) : null;
                    shakeEventUploadDataList.add(shakeEventUploadData);
                }
            }
        } catch (Exception e) {
            Log.e("Exception getting shake event data", String.valueOf(e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs in finally so that rows read before a parse failure are still uploaded.
            if (shakeEventUploadDataList.size() > 0) {
                Boolean authRefreshed = false;
                UploadDataToServer(shakeEventUploadDataList, context, authRefreshed);
            }
        }
    }

    private void UploadDataToServer(final List<ShakeEventUploadData> shakeEventUploadDataList, final Context context, final Boolean authRefreshed) {
        String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String apikey = context.getString(R.string.api_key);
        // Reads "oldtripid" without a context, unlike the tripid lookup in UploadShakeEventData. A
        // null value means no request.
        String tripId = SingletonTask.GetString("oldtripid");
        Integer tripid = null;
        if (tripId != null) {
            tripid = Integer.parseInt(tripId);
            UpdateShakeEventsByCoordinateReq updateShakeEventsByCoordinateReq = new UpdateShakeEventsByCoordinateReq();
            updateShakeEventsByCoordinateReq.Phone = phone;
            updateShakeEventsByCoordinateReq.AuthToken = authToken;
            updateShakeEventsByCoordinateReq.apikey = apikey;
            updateShakeEventsByCoordinateReq.shakeEvents = shakeEventUploadDataList;
            updateShakeEventsByCoordinateReq.TripId = tripid;

            Api.getClient().UpdateShakeEventsByCoordinate(updateShakeEventsByCoordinateReq).enqueue(new Callback<UpdateShakeEventsByCoordinatesResData>() {
                @Override
                public void onResponse(Call<UpdateShakeEventsByCoordinatesResData> call, Response<UpdateShakeEventsByCoordinatesResData> response) {
                    // Here non-2xx replies, missing payloads and network failures are only logged;
                    // no broadcast is sent.
                    if (!response.isSuccessful()) {
                        Log.e("********isSuccessful*************:", String.valueOf(response.code()));
                    } else {
                        if (response.body().getData() != null) {
                            UpdateShakeEventsByCoordinatesRes result = response.body().getData();
                            // On success the rows are not updated one by one; the table is rebuilt
                            // from the in-memory list instead.
                            if (result.Success) {
                                if (AppConstants.ShakeDataList != null && AppConstants.ShakeDataList.size() > 0) {
                                    UpdateShakeEventTable(context, AppConstants.ShakeDataList, result.SpeedbreakerNegativeIdList);
                                }
                            } else {
                                if (result.Note.equals("AUTH_FAILED")) {
                                    // A true authRefreshed marks the retry, so a second
                                    // AUTH_FAILED stops here.
                                    if (authRefreshed != null && authRefreshed == true) {
                                        Log.i("auth_issue", "UpdateShakeEventsByCoordinate");
                                    } else {
                                        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                        refreshTokenTask.executeThen(res -> {
                                            if (res != null) {
                                                // The token is stored before the retry because
                                                // UploadDataToServer reads "AuthToken" from the
                                                // Singleton.
                                                Singleton.instance().storeValueString("AuthToken", res);
                                                UploadDataToServer(shakeEventUploadDataList, context, true);
                                            } else {
                                                Log.i("auth_issue", "UpdateShakeEventsByCoordinate");
                                            }
                                        });

                                    }
                                } else {
                                    // Other failure notes are logged under the same tag as auth
                                    // failures.
                                    Log.i("auth_issue", "UpdateShakeEventsByCoordinate");
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<UpdateShakeEventsByCoordinatesResData> call, Throwable t) {
                    Log.e("********error*************::", String.valueOf(t.getMessage()));
                }
            });
        }
    }

    /**
     * Empties the shake-event table first, so afterwards it holds only the entries of
     * shakeEventDataList. The distance check runs even if an insert throws.
     */
    private void UpdateShakeEventTable(Context context, List<ShakeEventData> shakeEventDataList, String speedbreakerNegativeIdList) {
        mDatabaseHelper = new DatabaseHelper(context);

        mDatabaseHelper.deleteAllShakeEvents();

        // A null list leaves the previous SBNegativeIdList unchanged. "3,7,12" becomes the
        // fixed-size list ["3","7","12"].
        if (speedbreakerNegativeIdList != null) {
            AppConstants.SBNegativeIdList = new ArrayList<>();
            AppConstants.SBNegativeIdList = Arrays.asList(speedbreakerNegativeIdList.split(","));
        }

        try {
            for (ShakeEventData shakeEventData : shakeEventDataList) {
                // Stores only the id, coordinates, event type, final g-force, max and min values
                // and IsVerified from each entry. The other columns get null, and two of them get
                // 0.
                long id = DatabaseHelper.insertShakeEvent(shakeEventData.Id, shakeEventData.Latitude, shakeEventData.Longitude, null, shakeEventData.EventType, null, null, null, shakeEventData.FinalGForce, null, null, null, shakeEventData.MaxValue, shakeEventData.MinValue, null, 0, 0, null, null, shakeEventData.IsVerified);
                // A positive return counts as inserted. A failed insert is only logged and does
                // not stop the loop.
                if (id > 0) {
                    Log.i("50 km shake data", "inserted into database");
                } else {
                    Log.i("50 km shake data", "failed to insert into database");
                }
            }
        } finally {
            // Uses AppConstants.newLocation as it is when the table update ends.
            SpeedbreakerTask.CheckDistanceWithShakeEventTableData(context, AppConstants.newLocation);
        }
    }

}
