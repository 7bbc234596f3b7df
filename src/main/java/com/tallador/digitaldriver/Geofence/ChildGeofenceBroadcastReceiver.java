package com.tallador.digitaldriver.Geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.Task.BroadcastTasks;
import com.tallador.digitaldriver.Task.GetSavedData;

/**
 * Receives the speed-breaker child geofences (request id = the ShakeEvent row id). While the user
 * is inside one, SensorService keeps the highest g-force in MaxFGforceSBLifetime. Leaving it
 * without a jolt that reaches the "speed breaker sure" threshold means the speed breaker may be
 * gone, so the trip screen is asked ("sbFixedAlert-shake") to ask the driver if it is still there.
 */
public class ChildGeofenceBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "ChildGeofence";

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            Log.e(TAG, GeofenceStatusCodes.getStatusCodeString(geofencingEvent.getErrorCode()));
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            AppConstants.ifUserInAnyGeofenceNow = true;
            AppConstants.MaxFGforceSBLifetime = null;
        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            AppConstants.ifUserInAnyGeofenceNow = false;
            // No sample while inside (null) also counts as no shake.
            if (AppConstants.MaxFGforceSBLifetime == null
                    || AppConstants.MaxFGforceSBLifetime < GetSavedData.GetSBThresholdMaxForAlertDialog(context)) {
                for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
                    BroadcastTasks.BroadcastSBFixed(context, Integer.parseInt(geofence.getRequestId()));
                }
            }
            AppConstants.MaxFGforceSBLifetime = null;
        }
    }
}
