/*
 * Runs a 4-second watchdog on a single-thread scheduled executor. It starts or stops the location
 * and sensor services according to the app-running, foreground and launcher flags, and tracks
 * location problems during a normal trip. The constructor must run before StartlauncherRunningTask
 * because it creates launcherRunningExec. Each tick reads and writes shared statics in
 * AppConstants and HomeActivity. UI switch changes are posted to the main thread through
 * setAutoTripSwitches. When appRunning is false, the tick stops the services, shuts the executor
 * down and returns, so the executor must be constructed again before restarting.
 */
package com.tallador.digitaldriver.Task;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.Screens.AppSettings.AppsettingsActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Services.LocationServiceNew.LocationUpdateServiceNew;
import com.tallador.digitaldriver.Services.Sensor.SensorService;

import java.util.LinkedList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScheduleThreadPoolTask {
   /**
    * Shared by every caller; each constructor call replaces it with a new executor.
    */
   public static ScheduledThreadPoolExecutor launcherRunningExec;
    static boolean restartService=true;

    /**
     * Creates a new single-thread executor; one created earlier is not shut down here.
     */
    public ScheduleThreadPoolTask() {
        launcherRunningExec = new ScheduledThreadPoolExecutor(1);
    }
    public static void StartlauncherRunningTask(final Context context) {

        Runnable launcherTask= new Runnable() {
            @Override
            public void run() {
              try {
                  //true while the activity is in the foreground
                  boolean check = false;
                  // Only the RESUMED state counts as foreground; STARTED or PAUSED states take the
                  // background branch.
                  if (ForegroundBackgroundCheck.isActivityVisible() == Lifecycle.State.RESUMED)
                      check = true;
                  // False while the scheduler is live; it is set to true only on the shutdown path
                  // below.
                  AppConstants.runSchedulerOnce=false;
                      // Only the tick that sees launcherRunningReported 1 sets isLauncherRunning true. It resets
                      // launcherRunningReported, so later ticks set it back to false.
                      if(AppConstants.launcherRunningReported==1) {
                          //launcherRunningReported marks that the app was opened from the launcher
                          AppConstants.launcherRunningReported=0;
                          AppConstants.isLauncherRunning=true;
                      }
                      else
                          AppConstants.isLauncherRunning=false;
                      //check if app is closed
                      if (!AppConstants.appRunning) {
                          //stopping the location service
                          if (ServiceStatus.isMyServiceRunning(LocationUpdateServiceNew.class, context)) {
                              LocationRelatedTasks.StopLocationService(context);
                              //change trip button status
                              setAutoTripSwitches(false);
                          }
                          if (ServiceStatus.isMyServiceRunning(SensorService.class, context))
                              ServiceStatus.stopSensorService(context);
                          // shutdownNow cancels future ticks, and the return skips the rest of
                          // this tick, including checkLocation.
                          launcherRunningExec.shutdownNow();
                          restartService=false;
                        AppConstants.runSchedulerOnce=true;
                        HomeActivity.isAutoTripStarted = false;
                        HomeActivity.isAutoTripStartedBiker = false;
                          return;
                  }
                  if (check) {
                     // In the foreground, the location service starts only on a tick where
                     // isLauncherRunning is true. The sensor service is started on every
                     // foreground tick where it is not already running.
                     boolean locationServiceStopped = true;

                      if (!ServiceStatus.isMyServiceRunning(LocationUpdateServiceNew.class, context))
                          locationServiceStopped = true;
                      else
                          locationServiceStopped = false;
                      //if launcher is running and the location service is not running then start it
                      if (AppConstants.isLauncherRunning & locationServiceStopped) {
                          LocationRelatedTasks.StartLocationService(context);
                          //change trip button status
                          setAutoTripSwitches(true);
                      }
                      if (!ServiceStatus.isMyServiceRunning(SensorService.class, context))
                          ServiceStatus.startSensorService(context);
                  }
                  else {
                      // In the background, the location service stops only on a tick where
                      // isLauncherRunning is true. The non-short-circuit & means the service check
                      // always runs.
                      if (ServiceStatus.isMyServiceRunning(LocationUpdateServiceNew.class, context) & AppConstants.isLauncherRunning) {
                          //stop the service
                          LocationRelatedTasks.StopLocationService(context);
                          setAutoTripSwitches(false);
                      }
                      // Every background tick discards queued locations and resets the insert
                      // counter.
                      AppConstants.q_insert_Counter = 0;
                      AppConstants.locationQueue = new LinkedList<>();
                  }
              // Runs on every tick except the shutdown one.
              checkLocation(context);
          }
              catch (Exception e){
                  // Catching here keeps the periodic task alive, because an exception escaping run
                  // would cancel all later executions of scheduleAtFixedRate.
                  Log.e("error", String.valueOf(e.getMessage()), e);
              }

            }
        };
        // The first tick runs after 4 s and then every 4 s; with one thread, a slow tick delays
        // the next one instead of overlapping it.
        launcherRunningExec.scheduleAtFixedRate(launcherTask,4,4, TimeUnit.SECONDS);
    }

    /**
     * Views may only be changed on the main thread, hence the post. The null checks cover screens
     * that were never created, and any other error is swallowed.
     */
    private static void setAutoTripSwitches(final boolean checked) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (HomeActivity.switch_autoTrip != null)
                        HomeActivity.switch_autoTrip.setChecked(checked);
                    if (AppsettingsActivity.switch_autoTrip != null)
                        AppsettingsActivity.switch_autoTrip.setChecked(checked);
                } catch (Exception ignored) {
                }
            }
        });
    }

    private static void checkLocation(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // Each provider is checked separately; if a check throws, that provider counts as
        // disabled.
        try {
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The location checks below apply only during a normally started trip.
        if (HomeActivity.isTripStartedNormal) {
            // A stopped location service, GPS off or network location off each count as a location
            // problem.
            if (!ServiceStatus.isMyServiceRunning(LocationUpdateServiceNew.class, context) || !gps_enabled || !network_enabled) {
                // The counter rises by 4 per tick, matching the period. It reads 0 then 4 on
                // consecutive bad ticks, so the broadcast fires on the second one. At 32 it resets
                // to 0 and then becomes 4, so the broadcast repeats every 8 ticks (32 s) while the
                // problem lasts.
                if (AppConstants.LocationOffCounter == 4) {
                    Intent intent = new Intent("location_off_detection-event");
                    intent.putExtra("message", "on");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else if (AppConstants.LocationOffCounter > 30)
                    AppConstants.LocationOffCounter = 0;
                AppConstants.LocationOffCounter = AppConstants.LocationOffCounter + 4;
            } else {
                // A good tick resets the count, so the next problem again waits one tick before
                // broadcasting.
                AppConstants.LocationOffCounter = 0;
                // Background-location permission is checked only when location is otherwise fine,
                // and uses the same 4-per-tick counting and broadcast timing.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (AppConstants.BackgroundLocationOffCounter == 4) {
                        Intent intent = new Intent("background_location_off_detection-event");
                        intent.putExtra("message", "on");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else if (AppConstants.BackgroundLocationOffCounter > 30)
                        AppConstants.BackgroundLocationOffCounter = 0;
                    AppConstants.BackgroundLocationOffCounter = AppConstants.BackgroundLocationOffCounter + 4;
                } else {
                    AppConstants.BackgroundLocationOffCounter = 0;
                }
            }
        }
    }
}
