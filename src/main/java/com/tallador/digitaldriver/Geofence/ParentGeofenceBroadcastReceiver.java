package com.tallador.digitaldriver.Geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.Task.SpeedbreakerTask;

/**
 * Receives the speed-breaker parent geofence (request id ParentGeofenceId, radius the warning
 * distance). Leaving it re-centres the speed-breaker data on the current location: a new parent
 * geofence there and child geofences for the speed breakers now within the warning distance.
 */
public class ParentGeofenceBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "ParentGeofence";

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            Log.e(TAG, GeofenceStatusCodes.getStatusCodeString(geofencingEvent.getErrorCode()));
            return;
        }

        if (geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
            SpeedbreakerTask.CheckDistanceWithShakeEventTableData(context, AppConstants.newLocation);
        }
    }
}
