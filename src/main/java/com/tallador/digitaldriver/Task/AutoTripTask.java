/*
 * Decides on every location update whether to start a trip automatically. Each call pushes 1 or 0
 * into the shared sliding window AppConstants.locationQueue, depending on whether both speed and
 * distance exceed the saved thresholds. Once the window is full and holds more than
 * SpeedDistanceValidOneCounter ones, StartAutoTripNew checks the trip, activity, setting,
 * foreground and login conditions and calls TripTasks.StartTrip. A stored "autotripLog" flag turns
 * on a debug toast of every value checked.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.location.Location;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.google.firebase.auth.FirebaseAuth;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Services.Sensor.SensorService;
import com.tallador.digitaldriver.Singleton.Singleton;

import java.util.Locale;

public class AutoTripTask {
    // autotrip start command
    public static void AutoTripTask(Context context, Location location, double speed, double distance){
        // The counter goes 1, 2, 3, 4, then resets to 0 on the fifth call; at 4 isActivityUpdated
        // is cleared, so this happens once every five calls.
        AppConstants.q_insert_Counter++;
        if(AppConstants.q_insert_Counter == 4){
            boolean tmp = AppConstants.isActivityUpdated;
            AppConstants.isActivityUpdated = false;
        }
        if(AppConstants.q_insert_Counter==5){
            AppConstants.q_insert_Counter=0;
        }
        String activity = AppConstants.ActivityLabel;
        // Counts as foreground only when the visible state is exactly RESUMED.
        boolean foreground = ForegroundBackgroundCheck.isActivityVisible() ==   Lifecycle.State.RESUMED;
        boolean isTripStartedNormal = HomeActivity.isTripStartedNormal;
        String autoTrip = Singleton.instance().fetchValueString("AutoTrip");
        boolean isAutoTripStarted = HomeActivity.isAutoTripStarted;
        String autotripLog = SingletonTask.GetString("autotripLog");
        // Only a stored value that Boolean.parseBoolean reads as true (case-insensitive "true")
        // enables the toast; missing, "null" and anything else disable it.
        if(autotripLog == null || autotripLog.equals("null")){
            AppConstants.IsShowAutoTripLog = false;
        }else{
            if(Boolean.parseBoolean(autotripLog)) {
                AppConstants.IsShowAutoTripLog = true;
            }else{
                AppConstants.IsShowAutoTripLog = false;
            }
        }
        double speedThreshold = GetSavedData.GetSpeedThreshold(context);
        double distanceThreshold = GetSavedData.GetDistanceThreshold(context);
        double avg_awg_Threshold = GetSavedData.GetAvgAwgThreshold(context);

        if(AppConstants.IsShowAutoTripLog ) {
            // Locale.ENGLISH keeps a dot as the decimal separator in the two-decimal speed and
            // distance values.
            Toast.makeText(context, "DD App "
                    + "\n\nactivity:     " + activity
                    + " \nspeed:     " + (speed > speedThreshold)
                    + ",     " + String.format(Locale.ENGLISH,"%.2f",speed)
                    + " \nspeedThreshold:     " + speedThreshold
                    + " \ndistance:     " + (distance > distanceThreshold)
                    + ",     " + String.format(Locale.ENGLISH,"%.2f",distance)
                    + " \ndistanceThreshold:     " + distanceThreshold
                    + " \nforeground:     " + foreground
                    + "\nno ongoing trip:     " + !isTripStartedNormal
                    + "\nAutoTrip:     " + (autoTrip != null && autoTrip.equals("true"))
                    + "\nAVG_AWG_val:     " + SensorService.AVG_AWG_val
                    + "\nAVG_AWG_Threshold:     " + avg_awg_Threshold
                    + "\nautoTripCalled: " + isAutoTripStarted
                    ,Toast.LENGTH_SHORT).show();
        }

        int validCounter = 0;

        // A sample counts as valid only when both speed and distance are strictly above their
        // thresholds.
        if(speed > speedThreshold && distance > distanceThreshold){
            AppConstants.locationQueue.add(1);
        }else{
            AppConstants.locationQueue.add(0);
        }

        // The queue grows by exactly one per call, so one poll of the oldest entry keeps its size
        // at most SpeedDistanceValidCounter.
        if(AppConstants.locationQueue.size() > AppConstants.SpeedDistanceValidCounter){
            AppConstants.locationQueue.poll();
        }

        // Nothing starts until the window is full. For example, with a window of 5 and a
        // one-counter of 3, at least 4 of the last 5 samples must be valid.
        if(AppConstants.locationQueue.size() == AppConstants.SpeedDistanceValidCounter){
            for (Integer s : AppConstants.locationQueue) {
                if(s == 1){
                    validCounter++;
                }
            }
            if(validCounter > AppConstants.SpeedDistanceValidOneCounter){
                StartAutoTripNew( context,  speed,  distance,  activity,  foreground,  isTripStartedNormal,
                        autoTrip,  isAutoTripStarted, avg_awg_Threshold);
            }
        }
    }

    /**
     * All conditions must hold together; otherwise the call does nothing.
     */
    public static void StartAutoTripNew(Context context, double speed, double distance, String activity,
                                         boolean foreground, boolean isTripStartedNormal,
                                         String autoTrip, boolean isAutoTripStarted, double avg_awg_Threshold){
        // A trip starts only for a signed-in Firebase user.
        boolean loginCheck = FirebaseAuth.getInstance().getCurrentUser() != null;

        // Walking or standing still blocks a start. An activity that has not been updated is
        // allowed only when AVG_AWG_val is above its threshold. The stored AutoTrip setting must
        // be "true", and neither a normal trip nor an auto trip may already be running.
        if((!isTripStartedNormal
                && !activity.equals("STILL") && !activity.equals("WALKING")
                && (!activity.equals("NOT UPDATED") || SensorService.AVG_AWG_val > avg_awg_Threshold)
                        && autoTrip != null && autoTrip.equals("true")
	                    && !isAutoTripStarted && foreground && loginCheck)){
            TripTasks.StartTrip(context);
        }
    }
}
