/*
 * Dialog button handler that turns location off. It stores "location" as "off" and "AutoTrip" as
 * "false", unchecks the static auto-trip and location switches, and stops the location service if
 * it is running. It then shows a toast and notifies the vehicle owner when both location-tracking
 * feature checks pass.
 */
package com.tallador.digitaldriver.Screens.AppSettings;

import android.content.DialogInterface;
import android.widget.Toast;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Services.LocationServiceNew.LocationUpdateServiceNew;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.LocationRelatedTasks;

class LocationOffClickListener implements DialogInterface.OnClickListener {
    final AppsettingsActivity activity;

    LocationOffClickListener(AppsettingsActivity activity) {
        this.activity = activity;
    }


    public void onClick(DialogInterface dialogInterface, int i) {
        Singleton.instance().storeValueString("location", "off");
        // Auto trip is switched off together with location, both on screen and in storage.
        AppsettingsActivity.switch_autoTrip.setChecked(false);
        Singleton.instance().storeValueString("AutoTrip", "false");
        // The service is stopped only if isMyServiceRunning reports it running.
        if (activity.isMyServiceRunning(LocationUpdateServiceNew.class)) {
            AppsettingsActivity.switch_btn.setChecked(false);
            LocationRelatedTasks.StopLocationService(activity.getApplicationContext());
        }
        // Unchecked again outside the if, so the switch ends off even when no service was running.
        AppsettingsActivity.switch_btn.setChecked(false);
        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.Camera_trip_overspeed_and_trip_history_toast_no), Toast.LENGTH_SHORT).show();
        //------------Send notification to vehicle owner-------------------//
        if(activity.CheckIfFeatureAvailable(AppConstants.feature_location_tracking)&&
                activity.CheckIfFreeFeatureAvailable(AppConstants.feature_location_tracking)){
            // Sent only when both the feature check and the free-feature check for location
            // tracking pass.
            activity.SendFcmNotificationToVehicleOwner(false,false,false,true,false,false);
        }
    }
}
