package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.Services.AppRunningBackgroundTask.AppRunningBackgroundService;
import com.tallador.digitaldriver.Services.Sensor.SensorService;

public class ServiceStatus {

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        return CheckActivityStatusLauncher.isMyServiceRunning(serviceClass, context);
    }

    public static void startSensorService(Context context) {
        AppConstants.stopServiceListener = false;
        ContextCompat.startForegroundService(context, new Intent(context, SensorService.class));
    }

    /**
     * SensorService unregisters its accelerometer listener only in onStartCommand, so it is sent
     * one more start with the stop flag set instead of a plain stopService.
     */
    public static void stopSensorService(Context context) {
        AppConstants.stopServiceListener = true;
        context.startService(new Intent(context, SensorService.class));
    }

    // Stops both services that mark the app as running, e.g. on sign-out.
    public static void stopAppRunningService(Context context) {
        stopSensorService(context);
        context.stopService(new Intent(context, AppRunningBackgroundService.class));
    }
}
