package com.tallador.digitaldriver.Services.LocationServiceOld;

import android.content.Context;
import android.location.Location;

import com.tallador.digitaldriver.Services.LocationServiceNew.LocationUtils;
import com.tallador.digitaldriver.Singleton.Singleton;

/**
 * Helpers of the old location service: the "requesting location updates" flag, kept in the
 * Singleton store, and the notification title and text.
 */
class Utils {
    static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_location_updates";

    /** True while the service has asked for location updates; false when never set. */
    static boolean requestingLocationUpdates(Context context) {
        return "true".equals(Singleton.instance().fetchValueString(KEY_REQUESTING_LOCATION_UPDATES));
    }

    static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        Singleton.instance().storeValueString(KEY_REQUESTING_LOCATION_UPDATES, String.valueOf(requestingLocationUpdates));
    }

    static String getLocationText(Location location) {
        return LocationUtils.getLocationText(location);
    }

    static String getLocationTitle(Context context) {
        return LocationUtils.getLocationTitle(context);
    }
}
