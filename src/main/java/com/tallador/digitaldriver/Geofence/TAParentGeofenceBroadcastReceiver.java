package com.tallador.digitaldriver.Geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.tallador.digitaldriver.Task.TrafficAlertTask;

/**
 * Receives the traffic-alert parent geofence (request id "TAPARENT_n", radius the traffic event
 * radius). Leaving it fetches the active traffic events around the current location, which also
 * registers the next parent geofence there.
 */
public class TAParentGeofenceBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "TAParentGeofence";

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            Log.e(TAG, GeofenceStatusCodes.getStatusCodeString(geofencingEvent.getErrorCode()));
            return;
        }

        if (geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
            TrafficAlertTask.GetTrafficEventsCoordinatesWithinRadius(context);
        }
    }
}
