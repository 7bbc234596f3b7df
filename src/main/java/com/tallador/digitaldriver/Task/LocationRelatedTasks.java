/*
 * Static helpers the location service calls on each fix. They start and stop that service, count
 * harsh acceleration and braking, detect over-speed and raise alerts, sample the route and speed
 * strings, push the driver's position to Firestore at a limited rate, and ask the server to notify
 * the vehicle owner. Counters live in static fields here or in HomeActivity and
 * LocationUpdateServiceNew, so they persist across calls. Over-speed alerts reach the owner
 * through SendFcmNotificationToVehicleOwner, which refreshes the auth token once on AUTH_FAILED.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.GeoPoint;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GeneralModelClasses.sendFcmNotificationReq;
import com.tallador.digitaldriver.GeneralModelClasses.sendFcmNotificationRes;
import com.tallador.digitaldriver.MLClasses.Facedetector.FaceGraphic;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Services.LocationServiceNew.LocationUpdateServiceNew;
import com.tallador.digitaldriver.Services.LocationServiceNew.modelClasses.DriverLocations;
import com.tallador.digitaldriver.Services.Sensor.SensorService;
import com.tallador.digitaldriver.Singleton.Singleton;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationRelatedTasks {

    /**
     * -1 marks that no speed has been seen yet, so UpdateBrakeAcceleration skips the first sample.
     */
    public static double previousSpeed = -1;
    /**
     * Epoch seconds of the current speed sample; previousTime holds the one before it.
     */
    public static Long currentTime;
    public static Long previousTime;
    /**
     * Grows by 2 per consecutive over-speed sample and cycles through 2, 4, 6 and 8 before
     * returning to 0.
     */
    public static int isMaxSpeedCount = 0;
    /**
     * Cleared after one push, so each over-speed stretch sends at most one notification; set again
     * when speed falls back to the limit.
     */
    public static Boolean isSendPushNotification = true;
    /**
     * Cycles through 2, 4, 6, 8 and 0, so every fifth call to SaveLocationSpeedString records a
     * point.
     */
    public static int countLocation = 0;

    public static void StartLocationService(Context context){
        //**********************START FOREGROUND SERVICE*****************************************
        Intent intent = new Intent(context, LocationUpdateServiceNew.class);
        // From API 26, a service started this way must be launched with startForegroundService,
        // and the service then has to call startForeground shortly afterwards.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void StopLocationService(Context context){
        Intent intent = new Intent(context, LocationUpdateServiceNew.class);
        context.stopService(intent);
    }

    public static void UpdateBrakeAcceleration(double speed){
        currentTime = System.currentTimeMillis()/1000;
        // The -1 guard also keeps the still-null previousTime from being unboxed on the first
        // call. An unchanged speed skips the check but still moves the baseline.
        if (previousSpeed != -1 && previousSpeed != speed){
            // This is the plain speed difference, not divided by time.
            double acceleration = checkAcceleration(previousSpeed,speed);
            long timeDiff = currentTime - previousTime;
            if (acceleration > 0){
                // Seconds times 10, divided by the speed gain; a smaller value means a sharper
                // change. For example, 20 to 30 in 2 s gives 2*10/10 = 2, which is counted if
                // HighAccelerationThreshold is at least 2.
                if(timeDiff * 10 / acceleration <= HomeActivity.HighAccelerationThreshold){
                    HomeActivity.HighAccelerationCounter+=1;
                }
            }
            else
            {
                // Made positive so braking uses the same formula: 30 to 20 in 1 s gives 1*10/10 =
                // 1, compared against HarshBrakingThreshold.
                acceleration = acceleration * -1;
                if(timeDiff * 10 / acceleration <= HomeActivity.HarshBrakingThreshold){
                    HomeActivity.HarshBrakingCounter+=1;
                }
            }
        }
        // Stored on every call, so the next sample compares against this one.
        previousSpeed = speed;
        previousTime = currentTime;
    }

    public static void MaxSpeedUpdate(Context context,Location location,double maxSpeed,double realgpsSpeed){
        double AvgAWGThreshold =GetSavedData.GetAvgAwgThreshold(context);
        // Checks only when a vehicle limit is set, both speeds exceed 6, the trip started
        // normally, and the activity isn't STILL or WALKING. An activity of NOT UPDATED must also
        // be backed by a sensor average above the saved threshold. If any condition fails, the
        // counters are left as they are.
        if(HomeActivity.vehicleMaxSpeed > 0.0 &&
                maxSpeed > 6 && realgpsSpeed > 6
                && HomeActivity.isTripStartedNormal
                && !AppConstants.ActivityLabel.equals("STILL")
                && !AppConstants.ActivityLabel.equals("WALKING")
                && (!AppConstants.ActivityLabel.equals("NOT UPDATED") || SensorService.AVG_AWG_val > AvgAWGThreshold)){

            if(maxSpeed > HomeActivity.vehicleMaxSpeed){
                isMaxSpeedCount += 2 ;
                // Tracing consecutive over-speed samples: 2, 4 (alert), 6, 8 (reset to 0), 2, 4
                // (alert). The sound and overSpeedCounter therefore fire on the 2nd, 6th, 10th
                // sample and so on.
                if(isMaxSpeedCount == 4){
                    HomeActivity.playMaxSpeedAlertSound();
                    HomeActivity.overSpeedCounter += 1;
                    // Only the first alert of a stretch sends a push.
                    if(isSendPushNotification) {
                        isSendPushNotification = false;
                        SendFcmNotificationToVehicleOwner(context, maxSpeed, false, false, true, false, false,false);
                    }
                }
                else if(isMaxSpeedCount == 8) {
                    isMaxSpeedCount = 0;
                }
            }
            else{
                // Speed at or under the limit re-arms the push and restarts the count.
                isSendPushNotification = true;
                isMaxSpeedCount = 0;
            }
        }
    }

    public static void SaveLocationSpeedString(double maxSpeed,double realgpsSpeed,Location location){
        countLocation += 2;
        // Wraps so that countLocation never exceeds 10.
        if(countLocation == 10){
            countLocation = 0;
        }

        //save journey data
        if(countLocation == 0){

            // Low-speed samples are dropped even on a recording call, and the counter is not held
            // back for them.
            if(maxSpeed > 6 && realgpsSpeed > 6) {
                // Appends "lat,lng|" to roadString and the speed plus a comma to speedString, e.g.
                // "1.5,2.5|" and "35.0,".
                LocationUpdateServiceNew.roadString = LocationUpdateServiceNew.roadString + location.getLatitude() + "," + location.getLongitude() + "|";
                LocationUpdateServiceNew.speedString = LocationUpdateServiceNew.speedString + maxSpeed + ",";
                if (maxSpeed > LocationUpdateServiceNew.maxSpeed) {
                    LocationUpdateServiceNew.maxSpeed = maxSpeed;
                }
            }
        }
    }

    public static void UpdateDriverLocation(Context context,Location location,DriverLocations driverLocations,DocumentReference currentLocationRef){
        driverLocations.setCoords(new GeoPoint(location.getLatitude(), location.getLongitude()));
        ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Network types 0 and 1 are ConnectivityManager's mobile and Wi-Fi types.
        NetworkInfo mobileInfo = cm.getNetworkInfo(0);
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||  //mobile
                cm.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED  //wifi
        ) {
            //we are connected to a network
            if (driverLocations != null && location != null) {
                // Checked last because, when it allows the write, it also records the current time
                // as the new last-update time.
                if (IsDelayTimePassed(context)) {
                    currentLocationRef.set(driverLocations)
                            .addOnSuccessListener(aVoid -> {
                            })
                            .addOnFailureListener(e -> Log.d("driver location not saved to firestore: ", e.getMessage()));
                }
            }
        }
    }

    /**
     * Allows a write when no previous time is saved, or when the helper's result is negative with
     * a magnitude above DelayTimeForDriverLocUpdateInSec. With a delay of 30, -45 passes, while
     * -10 or any value of 0 or more fails. When it allows, the current time is saved before the
     * write is attempted.
     */
    private static boolean IsDelayTimePassed(Context context){
        //Time check
        String LastUpdatedDateTime = GetSavedData.GetLastDriverLocationUpdateInFSTime(context);
        boolean CanUpdate = true;
        if(LastUpdatedDateTime != null){
            long currentTime2 = TimeTasks.GetRemainingTimeInSecWithFormat(LastUpdatedDateTime,"yyyy-MM-dd HH:mm:ss.SSS");
            if(currentTime2 < 0 && (currentTime2*-1) > AppConstants.DelayTimeForDriverLocUpdateInSec){
                TimeTasks.SaveCurrentDriverLocationUpdateInFSTime(context);
            }else{
                CanUpdate = false;
            }
        }else{
            TimeTasks.SaveCurrentDriverLocationUpdateInFSTime(context);
        }

        return CanUpdate;
    }

    public static void SendFcmNotificationToVehicleOwner(Context context,double Speed,Boolean starttrip,Boolean drowsiness,Boolean isMaxspeed,Boolean isLocationOff,Boolean isThreat,Boolean IsAuthTokenRefreshed){
        String phone = Singleton.instance().fetchValueString("phone");
        String authtoken = Singleton.instance().fetchValueString("AuthToken");
        String ApiKey = Singleton.instance().fetchValueString("apiKey");

        // Math.toIntExact throws ArithmeticException if the count is outside the int range.
        Integer totalPassenger = Math.toIntExact(FaceGraphic.totalPassenger);
        // Rounds to two decimals with a dot separator whatever the device locale, so parseDouble
        // can read it back: 72.456 becomes 72.46.
        String DoubleString =String.format(Locale.ENGLISH, "%.2f",Speed);
        Double speed = Double.parseDouble(DoubleString);

        String LangPref = Singleton.instance().fetchValueString("language");
        // A missing preference, or the literal text "null", falls back to the English short code;
        // any value other than the Bengali or English codes becomes "EN".
        if(LangPref == null || LangPref.equals("null")){
            LangPref = context.getString(R.string.Change_language_english_short);
        }else{
            if(LangPref.equals(context.getString(R.string.Change_language_bengali_short))){
                LangPref = context.getString(R.string.Change_language_bengali_short);
            }else if(LangPref.equals(context.getString(R.string.Change_language_english_short))){
                LangPref = context.getString(R.string.Change_language_english_short);
            }else{
                LangPref = "EN";
            }
        }

        Call<sendFcmNotificationReq> call = Api.getClient().SendFcmNotificationToVehicleOwner(phone,authtoken,ApiKey,totalPassenger,starttrip,drowsiness,isMaxspeed,speed,isLocationOff,LangPref,isThreat,null);
        call.enqueue(new Callback<sendFcmNotificationReq>() {
            @Override
            public void onResponse(Call<sendFcmNotificationReq> call, Response<sendFcmNotificationReq> response) {
                if(!response.isSuccessful()){
                    Log.e("not succcessful",""+response.code());
                    return;
                }

                if(response.body().getData() != null) {
                    sendFcmNotificationRes res = response.body().getData();
                    // A successful reply needs no handling; only failures are examined.
                    if (!res.Success) {
                        if (res.Note.equals("AUTH_FAILED")) {
                            // A second AUTH_FAILED after a refresh is only logged.
                            if (IsAuthTokenRefreshed != null && IsAuthTokenRefreshed == true) {
                                Log.i("auth_issue", "SendFcmNotificationToVehicleOwner");
                            } else {
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                // Runs once RefreshTokenTask has finished, then retries.
                                refreshTokenTask.executeThen(NewAuthToken -> {
                                    if (NewAuthToken != null) {
                                        Singleton.instance().storeValueString("AuthToken", NewAuthToken);
                                        // Retries with the original arguments and the flag set to
                                        // true, so the refresh happens only once.
                                        SendFcmNotificationToVehicleOwner(context, Speed, starttrip, drowsiness, isMaxspeed, isLocationOff, isThreat,true);
                                    } else {
                                        Log.i("auth_issue", "SendFcmNotificationToVehicleOwner");
                                    }

                                });
                            }
                        } else {
                            Log.i("auth_issue", "SendFcmNotificationToVehicleOwner");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<sendFcmNotificationReq> call, Throwable t) {
                // Only logged; nothing is retried.
                Log.e("error",String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Returns the raw speed difference: positive when speeding up, negative when slowing down.
     */
    public static double checkAcceleration(double previousSpeed,double currentSpeed){
        double acceleration = currentSpeed - previousSpeed;
        return acceleration;
    }
}
