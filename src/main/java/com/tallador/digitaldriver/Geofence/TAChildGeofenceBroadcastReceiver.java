package com.tallador.digitaldriver.Geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GeneralModelClasses.TrafficEvent;
import com.tallador.digitaldriver.Task.TTSVoicePlay;
import com.tallador.digitaldriver.Task.TrafficAlertTask;

import java.util.Collections;

/**
 * Receives the traffic-event child geofences (request id "TACHILD_" + the TrafficEvents row id).
 * Entering one the first time announces the event (voice and notification); entering it again
 * asks the driver whether the event is still there.
 */
public class TAChildGeofenceBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "TAChildGeofence";

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            Log.e(TAG, GeofenceStatusCodes.getStatusCodeString(geofencingEvent.getErrorCode()));
            return;
        }

        if (geofencingEvent.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER) {
            return;
        }
        for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
            // For example, "TACHILD_42" is the event with row id 42.
            Integer id = Integer.parseInt(geofence.getRequestId().replace("TACHILD_", ""));
            // CreateGeofenceOfTA keeps every active event it made a geofence for in this list.
            for (TrafficEvent TE : AppConstants.TrafficEventListByDistances) {
                if (TE.Id.equals(id)) {
                    if (!TrafficAlertTask.AddTrafficEventInAlreadyInAlertedLists(context, TE)) {
                        // The activity argument is not used for the notification.
                        TrafficAlertTask.createNotificationForNewTrafficAlert(context, null, Collections.singletonList(TE));
                    } else {
                        TTSVoicePlay.AskIfTrafficEventActiveNow(context, TE.EventId, TE.DB_Id);
                    }
                    break;
                }
            }
        }
    }
}
