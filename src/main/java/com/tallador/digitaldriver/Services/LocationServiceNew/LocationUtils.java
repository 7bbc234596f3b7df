package com.tallador.digitaldriver.Services.LocationServiceNew;

import android.content.Context;
import android.location.Location;

import com.tallador.digitaldriver.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Title and text of the location service's foreground notification.
 */
public class LocationUtils {

    /** "Location updated: <date and time>", refreshed with each notification. */
    public static String getLocationTitle(Context context) {
        return context.getString(R.string.location_updated, DateFormat.getDateTimeInstance().format(new Date()));
    }

    /** "(lat, lng)" of the fix; before the first fix the location is null. */
    public static String getLocationText(Location location) {
        return location == null ? "Unknown location" :
                "(" + location.getLatitude() + ", " + location.getLongitude() + ")";
    }
}
