/*
 * Refreshes, on a background thread, the stored traffic events and traffic-alert geofences around
 * the device's current location. doInBackground takes a Boolean from params[0] and the event list
 * from params[1]. GetData clears the table and registers a new parent geofence at
 * AppConstants.newLocation using the configured radius. When events are present,
 * UpdateTrafficEventTable inserts each one and then builds their geofences through
 * TrafficAlertTask.CreateGeofenceOfTA.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GeneralModelClasses.TrafficEvent;
import com.tallador.digitaldriver.Sqlitedb.DatabaseHelper;

import java.util.HashMap;
import java.util.List;

public class SaveTrafficEventsDataInBG extends AsyncTask<Object, Void, Void> {
    public SaveTrafficEventsDataInBG(Context context) {
        this.context = context;
    }

   private static DatabaseHelper mDatabaseHelper;
    Context context;
    @Override
    protected Void doInBackground(Object... params) {
        // params needs at least two entries of these types; anything else throws
        // ClassCastException or ArrayIndexOutOfBoundsException.
        Boolean RestartCheck = (Boolean) params[0];
        List<TrafficEvent> ListTrafficEvent = (List<TrafficEvent>) params[1];
        GetData(context,RestartCheck,ListTrafficEvent );
        return null;
    }

    private void GetData(Context context, Boolean RestartCheck,List<TrafficEvent> ListTrafficEvent) {
        // AppConstants.newLocation must already hold a location, or this throws.
        Double latitude = AppConstants.newLocation.getLatitude();
        Double longitude = AppConstants.newLocation.getLongitude();
        Double radiusKM=GetSavedData.GetTrafficEventCoordinatesRadiusInKM(context);
        mDatabaseHelper = new DatabaseHelper(context);
        //Remove all previous Data
        mDatabaseHelper.deleteAllTrafficEvents();
        //Create a new TA parent geofence on the current location
        HashMap<String, LatLng> parentAreaLatLng = new HashMap<>();
        // The counter grows on every run, giving ids such as TAPARENT_1, then TAPARENT_2.
        AppConstants.ParentTAGeofenceId+=1;
        parentAreaLatLng.put("TAPARENT_"+AppConstants.ParentTAGeofenceId,new LatLng(latitude,longitude));
        GeofenceTasks.populateTAParentGeofenceList(parentAreaLatLng,context,radiusKM);
        // With a null or empty list, the child geofences are not rebuilt, since CreateGeofenceOfTA
        // is reached only through UpdateTrafficEventTable.
        if (ListTrafficEvent!=null&&ListTrafficEvent.size()>0)
            UpdateTrafficEventTable(context,ListTrafficEvent,radiusKM);
    }

    private void UpdateTrafficEventTable(Context context, List<TrafficEvent> ListTrafficEvent, Double radiusKN) {
        mDatabaseHelper = new DatabaseHelper(context);
        // The table is cleared again before inserting, so only this list's events remain.
        mDatabaseHelper.deleteAllTrafficEvents();
        try {
            for (TrafficEvent object : ListTrafficEvent) {
                long outputData = DatabaseHelper.insertTrafficEvent(object.Id, object.EventId, object.LocationText,
                        object.Latitude, object.Longitude, object.DelayInMinutes, object.DriverId,
                        object.CreateDateTimeUtc, object.UpdateDateTimeUtc,
                        object.ExpiryDateTimeUtc, object.UniqueId);
                // A failed insert is logged and the loop continues with the next event.
                if (outputData > 0)
                    Log.i("10 km shake data", "inserted into database");
                else
                    Log.i("10 km shake data", "failed to insert into database");
            }
        } finally {
            // In finally, so geofences are created even if an insert throws; that exception still
            // propagates afterwards.
            TrafficAlertTask.CreateGeofenceOfTA(context,radiusKN);
        }
    }
}
