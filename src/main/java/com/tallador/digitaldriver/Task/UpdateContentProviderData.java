/*
 * Publishes status flags through the app's content provider so other components can read them.
 * UpdateTripRunning always writes isTripRunning as 0, and UpdateLauncherActivityRunning writes the
 * given value. Each inserts into its own DigitalProvider URI.
 */
package com.tallador.digitaldriver.Task;

import android.content.ContentValues;
import android.content.Context;

import com.tallador.digitaldriver.ContentProvider.DigitalProvider;

public class UpdateContentProviderData {

    public static void UpdateTripRunning(Context context) {
        ContentValues values = new ContentValues();
        values.put("isTripRunning", 0);

        context.getContentResolver().insert(DigitalProvider.CONTENT_URI_IS_TRIP_RUNNING, values);
    }

    public static void UpdateLauncherActivityRunning(Context context, int value) {
        ContentValues values = new ContentValues();
        values.put("isActivityServiceRunning_LA", value); // isActivityServiceRunning of Launcher Activity

        context.getContentResolver().insert(DigitalProvider.CONTENT_URI_IS_ACTIVITY_SERVICE_RUNNING_LA, values);
    }

}
