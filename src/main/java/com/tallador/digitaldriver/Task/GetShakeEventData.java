/*
 * Fetches speed-breaker shake events around the device's latest location from the server and keeps
 * them in memory during a trip, or in the SQLite shake-event table otherwise. doInBackground only
 * reads a Boolean trip flag and enqueues the Retrofit call, so all result handling happens later
 * in the callback. State is shared through AppConstants (newLocation, parentCenterLocation,
 * SBNegativeIdList, ShakeDataList) and through saved center coordinates. An AUTH_FAILED reply
 * triggers one token refresh and a single retry. Outside a trip, UpdateShakeEventTable rebuilds
 * the table and then hands off to SpeedbreakerTask.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.GetSpeedBreakerDataByCoordinateRes;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.GetSpeedBreakerDataByCoordinateResData;
import com.tallador.digitaldriver.Screens.TripInfo.modelClasses.ShakeEventData;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetShakeEventData extends AsyncTask<Object, Void, Void>  {
    Context context;
    //*********************SQLITE VARIABLES
    private static DatabaseHelper mDatabaseHelper;

    public GetShakeEventData(Context context) {
        this.context=context;
    }

    @Override
    protected Void doInBackground(Object... objectIntegerPair) {
        // The first execute argument must be a Boolean telling whether a trip is running; with no
        // argument this throws ArrayIndexOutOfBoundsException, and with another type it throws
        // ClassCastException.
        Boolean DuringTrip = (Boolean)objectIntegerPair[0];
        // Starts with IsAuthTokenRefreshed false, so one token refresh is allowed.
        GetData(this.context,DuringTrip,false);

        return null;
    }

    private void GetData(Context context,Boolean DuringTrip,Boolean IsAuthTokenRefreshed) {
        // Without a known location nothing is requested and no center is saved.
        if(AppConstants.newLocation != null) {

            String phone = Singleton.instance().fetchValueString("phone");
            String authtoken = Singleton.instance().fetchValueString("AuthToken");
            String ApiKey = context.getString(R.string.api_key);

            Double CenterLatitude = AppConstants.newLocation.getLatitude();
            Double CenterLongitude = AppConstants.newLocation.getLongitude();

            //KM radius
            Double RadiusKM = GetSavedData.GetSpeedbreakerCoordinatesRadiusInKM(context);

            // Outside a trip the request center is recorded before the call is even sent, and
            // recorded again once a non-empty result arrives.
            if (!DuringTrip) {
                SingletonTask.SaveString("OldCenterLatitude",CenterLatitude + "");
                SingletonTask.SaveString("OldCenterLongitude",CenterLongitude + "");
            }
            // Asynchronous: GetData returns right after enqueueing, so doInBackground finishes
            // before any response is handled.
            Call<GetSpeedBreakerDataByCoordinateResData> call = Api.getClient().GetSpeedBreakerDataByCoordinate(phone,authtoken,ApiKey,CenterLatitude,CenterLongitude,RadiusKM);
            call.enqueue(new Callback<GetSpeedBreakerDataByCoordinateResData>() {
                @Override
                public void onResponse(Call<GetSpeedBreakerDataByCoordinateResData> call, Response<GetSpeedBreakerDataByCoordinateResData> response) {
                    // HTTP errors are only logged; stored shake data is left as it was.
                    if(!response.isSuccessful()){
                        Log.e("********isSuccessful*************:",String.valueOf(response.code()));
                        return;
                    }
                    if(response.body().getData() != null) {
                        GetSpeedBreakerDataByCoordinateRes res = response.body().getData();
                        if (res.Success) {
                            // An empty successful list leaves the stored data and
                            // parentCenterLocation unchanged.
                            if (res.list.size() > 0) {

                                // Marks the location whose surroundings the fetched data now
                                // covers.
                                AppConstants.parentCenterLocation = AppConstants.newLocation;

                                if(res.SpeedbreakerNegativeIdList != null) {
                                    AppConstants.SBNegativeIdList = new ArrayList<>();
                                    // Splits the comma-separated id text, e.g. "12,15" gives
                                    // ["12","15"]. Arrays.asList yields a fixed-size list, so
                                    // adding to or removing from SBNegativeIdList throws. When the
                                    // field is null, the previous list is kept.
                                    AppConstants.SBNegativeIdList = Arrays.asList(res.SpeedbreakerNegativeIdList.split(","));
                                }

                                /***************update old center location************************/
                                if(DuringTrip){
                                    // During a trip the center goes under separate _duringtrip
                                    // keys, so the non-trip center is left untouched.
                                    SingletonTask.SaveString("OldCenterLatitude_duringtrip",CenterLatitude + "");
                                    SingletonTask.SaveString("OldCenterLongitude_duringtrip",CenterLongitude + "");

                                    AppConstants.ShakeDataList = new ArrayList<>();
                                    // Replaces the in-memory list wholesale; the SQLite table is
                                    // not touched during a trip.
                                    AppConstants.ShakeDataList = res.list;

                                }else{
                                    SingletonTask.SaveString("OldCenterLatitude",CenterLatitude + "");
                                    SingletonTask.SaveString("OldCenterLongitude",CenterLongitude + "");

                                    // Runs inside the response callback, after doInBackground has
                                    // already returned.
                                    UpdateShakeEventTable(context, res.list);
                                }
                            }
                        } else if (res.Note.equals("AUTH_FAILED")) {
                            // A retry that fails authentication again is only logged, so a refresh
                            // happens at most once per GetData chain.
                            if(IsAuthTokenRefreshed != null && IsAuthTokenRefreshed == true){
                                Log.i("auth_issue", "GetSpeedBreakerDataByCoordinate");
                            }else{
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                // Runs once RefreshTokenTask has finished.
                                refreshTokenTask.executeThen(NewAuthToken -> {
                                    if(NewAuthToken!=null){
                                        Singleton.instance().storeValueString("AuthToken",NewAuthToken);
                                        // Retries with the flag set to true, which blocks a second
                                        // refresh.
                                        GetData(context,DuringTrip,true);
                                    }else{
                                        Log.i("auth_issue", "GetSpeedBreakerDataByCoordinate");
                                    }

                                });

                            }
                        } else {
                            Log.i("auth_issue", "GetSpeedBreakerDataByCoordinate");
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetSpeedBreakerDataByCoordinateResData> call, Throwable t) {
                    // Network failures are only logged; nothing is retried.
                    Log.e("********error*************::",String.valueOf(t.getMessage()));
                }
            });
        }
    }

    /**
     * Replaces the whole shake-event table with the given list, then runs the speed-breaker
     * distance check against the current location.
     */
    private void UpdateShakeEventTable(Context context,List<ShakeEventData>ShakeEventList) {

        mDatabaseHelper = new DatabaseHelper(context);
        // *********************DELETE PREVIOUS DATA******
        mDatabaseHelper.deleteAllShakeEvents();
        long lastId = 0;
        // The finally block runs the SpeedbreakerTask check even when an insert throws, so the
        // check sees whatever the table holds at that point.
        try {
            //***********INSERT DATA********
            for (ShakeEventData item : ShakeEventList) {
                // Columns the server list doesn't supply are passed as null or 0. A returned row
                // id above 0 counts as success.
                lastId = DatabaseHelper.insertShakeEvent(item.Id, item.Latitude, item.Longitude, null,
                        item.EventType, null, null, null,item.FinalGForce, null, null, null,
                        item.MaxValue, item.MinValue,null,0,0,null,null,item.IsVerified);
                if(lastId > 0){
                    //complete
                    Log.i("50 km shake data", "inserted into database");
                }else{
                    //fail
                    Log.i("50 km shake data", "failed to insert into database");
                }
            }
        } finally {
            //********************************Shake Event Specify Speed Checking for update**********************************************
            SpeedbreakerTask.CheckDistanceWithShakeEventTableData(context,AppConstants.newLocation);
        }
    }
}
