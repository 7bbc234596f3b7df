/*
 * Refreshes the traffic events around the device's latest location. It clears the local
 * traffic-event table, registers a new parent geofence centered on that location, and then asks
 * the server for active events within a saved radius. Outside a trip, a non-empty reply is written
 * to SQLite and TrafficAlertTask builds the alert geofences; during a trip the reply is not
 * stored. State is shared through AppConstants (newLocation, ParentTAGeofenceId) and the saved TA
 * center keys. An AUTH_FAILED reply triggers one token refresh and a single retry.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GeneralModelClasses.GetTrafficEventsByRadiusRes;
import com.tallador.digitaldriver.GeneralModelClasses.GetTrafficEventsByRadiusResData;
import com.tallador.digitaldriver.GeneralModelClasses.TrafficEvent;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.DatabaseHelper;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetTrafficEventsData extends AsyncTask<Object, Void, Void>  {
    Context context;
    /**
     * Static, so shared by all instances; it is replaced with a new helper in GetData and again in
     * UpdateTrafficEventTable.
     */
    private static DatabaseHelper mDatabaseHelper;

    public GetTrafficEventsData(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Object... objectIntegerPair) {
        // execute must be given a Boolean trip flag as its first argument.
        Boolean DuringTrip = (Boolean) objectIntegerPair[0];
        GetData(context,DuringTrip);
        return null;
    }

    private void GetData(Context context, Boolean DuringTrip) {
        // Reads AppConstants.newLocation without a null check, so it must be set before this task
        // runs.
        Double CenterLatitude = AppConstants.newLocation.getLatitude();
        Double CenterLongitude = AppConstants.newLocation.getLongitude();
        Double RadiusKM = GetSavedData.GetTrafficEventCoordinatesRadiusInKM(context);

        mDatabaseHelper = new DatabaseHelper(context);
        // The table is emptied before the request, so it stays empty if the call fails, returns no
        // events, or runs during a trip.
        mDatabaseHelper.deleteAllTrafficEvents();

        HashMap<String, LatLng> parentTrafficAlertGeofenceList = new HashMap<>();
        // Each run gets a fresh id: a counter of 3 becomes 4, and the geofence key becomes
        // TAPARENT_4.
        AppConstants.ParentTAGeofenceId += 1;
        parentTrafficAlertGeofenceList.put("TAPARENT"+"_"+AppConstants.ParentTAGeofenceId, new LatLng(CenterLatitude, CenterLongitude));
        // Registered before the API call, so the parent geofence exists whatever the reply turns
        // out to be.
        GeofenceTasks.populateTAParentGeofenceList(parentTrafficAlertGeofenceList, context,RadiusKM);

        // First attempt, with IsAuthTokenRefreshed false so one refresh is allowed.
        CallGetActiveTrafficEventsByRadius(CenterLatitude, CenterLongitude, RadiusKM, DuringTrip,false);
    }

    private void CallGetActiveTrafficEventsByRadius(Double CenterLatitude, Double CenterLongitude, Double RadiusKM, Boolean DuringTrip,Boolean IsAuthTokenRefreshed) {
        String phone = Singleton.instance().fetchValueString("phone");
        String authtoken = Singleton.instance().fetchValueString("AuthToken");
        String ApiKey = context.getString(R.string.api_key);

        Call<GetTrafficEventsByRadiusResData> call = Api.getClient().GetActiveTrafficEventsByRadius(phone,authtoken,ApiKey,CenterLatitude,CenterLongitude,RadiusKM);
        call.enqueue(new Callback<GetTrafficEventsByRadiusResData>() {
            @Override
            public void onResponse(Call<GetTrafficEventsByRadiusResData> call, Response<GetTrafficEventsByRadiusResData> response) {
                if(!response.isSuccessful()){
                    Log.e("********isSuccessful*************:",String.valueOf(response.code()));
                    return;
                }
                if(response.body().getData() != null) {
                    GetTrafficEventsByRadiusRes res = response.body().getData();
                    if (res.Success) {
                        // Both conditions are needed: zero events or a running trip leaves the
                        // saved TA center and the table unchanged.
                        if(res.count > 0 && !DuringTrip){
                            SingletonTask.SaveString("OldTACenterLatitude",CenterLatitude + "");
                            SingletonTask.SaveString("OldTACenterLongitude",CenterLongitude + "");

                            //insert data into sqlite
                            UpdateTrafficEventTable(context,res.trafficEvents,RadiusKM);
                        }
                    } else if (res.Note.equals("AUTH_FAILED")) {
                        // The token was already refreshed once, so this is only logged and the
                        // retry chain stops.
                        if(IsAuthTokenRefreshed != null && IsAuthTokenRefreshed == true){
                            Log.i("auth_issue", "GetActiveTrafficEventsByRadius");
                        }else{
                            RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                            // Runs once RefreshTokenTask has finished.
                            refreshTokenTask.executeThen(NewAuthToken -> {
                                if(NewAuthToken!=null){
                                    Singleton.instance().storeValueString("AuthToken",NewAuthToken);
                                    // Reuses the same center and radius, with the flag now true.
                                    CallGetActiveTrafficEventsByRadius(CenterLatitude,CenterLongitude,RadiusKM,DuringTrip,true);
                                }else{
                                    Log.i("auth_issue", "GetActiveTrafficEventsByRadius");
                                }

                            });

                        }
                    } else {
                        Log.i("auth_issue", "GetActiveTrafficEventsByRadius");
                    }
                }
            }

            @Override
            public void onFailure(Call<GetTrafficEventsByRadiusResData> call, Throwable t) {
                // Only logged; no retry.
                Log.e("********error*************::",String.valueOf(t.getMessage()));
            }
        });
    }
    /**
     * Rewrites the traffic-event table from the list, then builds traffic-alert geofences with the
     * same radius.
     */
    private void UpdateTrafficEventTable(Context context, List<TrafficEvent> trafficEvents,Double RadiusKM) {

        mDatabaseHelper = new DatabaseHelper(context);
        // *********************DELETE PREVIOUS DATA******
        mDatabaseHelper.deleteAllTrafficEvents();
        long lastId = 0;
        // The finally block calls TrafficAlertTask.CreateGeofenceOfTA even when an insert throws,
        // so geofences are built from whatever rows were stored.
        try {
            //***********INSERT DATA********
            for (TrafficEvent item : trafficEvents) {
                lastId = DatabaseHelper.insertTrafficEvent(item.Id,item.EventId,item.LocationText,
                        item.Latitude, item.Longitude,item.DelayInMinutes, item.DriverId, item.CreateDateTimeUtc,
                        item.UpdateDateTimeUtc,item.ExpiryDateTimeUtc,item.UniqueId);
                // A row id above 0 means the insert succeeded; failures are only logged and the
                // loop continues.
                if(lastId > 0){
                    //complete
                    Log.i("10 km shake data", "inserted into database");
                }else{
                    //fail
                    Log.i("10 km shake data", "failed to insert into database");
                }
            }
        } finally {
            //********************************Traffic Alert Creation**********************************************
            TrafficAlertTask.CreateGeofenceOfTA(context,RadiusKM);
        }
    }
}
