/*
 * Starts or stops the activity detection service. Each call resets the shared activity label to
 * "NOT UPDATED" and the confidence to 0, so readers such as the auto-trip check treat the activity
 * as unknown until the service reports again.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.Services.ActivityDetectionServices.ActivityDetectionService;

public class ActivityStatusAction {
    /**
     * Starts tracking the device's current activity by starting the activity detection service.
     */
    public static void startActivityTracking(Context context) {
        Intent intent = new Intent(context, ActivityDetectionService.class);
        // From API 26 a service started this way must be launched with startForegroundService, and
        // the service then has to call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        AppConstants.ActivityLabel = "NOT UPDATED";
        AppConstants.ActivityConfidence = 0;
    }

    public static void stopActivityTracking(Context context) {
        Log.e("stop recognition", "stop");
        Intent intent = new Intent(context, ActivityDetectionService.class);
        context.stopService(intent);
        AppConstants.ActivityLabel = "NOT UPDATED";
        AppConstants.ActivityConfidence = 0;
    }
}
