/*
 * Builds four sets of Play services geofences from maps of request ID to coordinates:
 * speed-breaker child and parent geofences, and TA parent and child geofences. Each populate
 * method replaces its static list in AppConstants, takes radius and lifetime from GetSavedData or
 * from its arguments, and then calls a private add method that checks fine location permission.
 * With permission, the matching broadcast method raises an AppConstants flag and sends a named
 * local intent. Without it, a pending ADD task is recorded on CameraXLivePreviewActivity instead.
 * getGeofencingRequest and the four PendingIntent getters supply the request and the receiver
 * intents, and each PendingIntent is cached in a static field of that activity.
 */
package com.tallador.digitaldriver.Task;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.maps.model.LatLng;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.Geofence.ChildGeofenceBroadcastReceiver;
import com.tallador.digitaldriver.Geofence.ParentGeofenceBroadcastReceiver;
import com.tallador.digitaldriver.Geofence.TAChildGeofenceBroadcastReceiver;
import com.tallador.digitaldriver.Geofence.TAParentGeofenceBroadcastReceiver;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofenceTasks {


    /**
     * Builds the speed-breaker child geofences and hands them to addChildGeofences. The radius is
     * the stored maximum distance in metres, used as is. The lifetime is the stored child lifetime
     * in milliseconds.
     */
    public static void populateGeofenceList(HashMap<String, LatLng> GeofenceList, Context context) {
        // A fresh list replaces the previous one on every call. With an empty map the list stays
        // empty, and addChildGeofences still runs.
        AppConstants.childGeofenceList = new ArrayList<>();
        float radius = (float) GetSavedData.GetSpeedbreakerMaxDistanceInMeter(context);
        long ml = GetSavedData.GetSpeedBreakerChildGeoLifeTimeInMil(context);

        // a geofence only becomes a child geofence if no other geofence lies closer than 50 m
        int i = 0;
        for (Map.Entry<String, LatLng> geofence1 : GeofenceList.entrySet()) {
            double lat1 = geofence1.getValue().latitude;
            double long1 = geofence1.getValue().longitude;
            // i and j are positions in the same entrySet. Both loops walk the map in the same
            // order, so i == j marks the entry being compared with itself.
            int j = 0;
            int tooCloseGeofence = 0;
            for (Map.Entry<String, LatLng> geofence2 : GeofenceList.entrySet()) {
                if (i == j) {
                    j++;
                    continue;
                }
                double lat2 = geofence2.getValue().latitude;
                double long2 = geofence2.getValue().longitude;
                // The helper's result is in kilometres, so multiplying by 1000 gives metres for
                // the 50 m test. For example, 0.03 km becomes 30 m, which is below 50 and flags
                // geofence1.
                double dist_between2 = TripTasks.CalculationDistanceInKMUsingLatLan(lat1, long1, lat2, long2) * 1000;
                if (dist_between2 < 50) {
                    tooCloseGeofence = 1;
                    // One neighbour under 50 m is enough, so the scan stops at the first hit.
                    // Every point is still compared against the others, which makes the whole pass
                    // quadratic in the map size.
                    break;
                }
                j++;
            }
            // Example: when A's scan reaches B at 30 m, A is flagged and skipped. C, with every
            // other point 200 m or more away, ends with the flag still 0 and is added.
            if (tooCloseGeofence == 0) {
                Log.i("sb_id", geofence1.getKey());
                // The map key becomes the request ID, and the geofence fires on both enter and
                // exit.
                AppConstants.childGeofenceList.add(
                        new Geofence.Builder()
                                .setRequestId(geofence1.getKey())
                                .setCircularRegion(
                                        geofence1.getValue().latitude,
                                        geofence1.getValue().longitude,
                                        radius
                                )
                                .setExpirationDuration(ml)
                                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence
                                        .GEOFENCE_TRANSITION_EXIT)
                                .build());
            }
            i++;
        }
        addChildGeofences(context);
    }

    /**
     * Builds one parent geofence per map entry, with no distance filtering. The radius is the
     * stored warning distance in kilometres times 1000, so 0.5 km gives a 500 m circle. The
     * lifetime is the stored parent lifetime.
     */
    public static void populateParentGeofenceList(HashMap<String, LatLng> GeofenceList, Context context) {
        long ml = GetSavedData.GetSpeedBreakerParentGeoLifeTimeInMil(context);
        AppConstants.ParentGeofenceList = new ArrayList<>();
        float radius = (float) (GetSavedData.GetDistanceOfSpeedbreakerForWarningInKM(context) * 1000);
        for (Map.Entry<String, LatLng> geofence : GeofenceList.entrySet()) {
            AppConstants.ParentGeofenceList.add(
                    new Geofence.Builder()
                            .setRequestId(geofence.getKey())
                            .setCircularRegion(
                                    geofence.getValue().latitude,
                                    geofence.getValue().longitude,
                                    radius
                            )
                            .setExpirationDuration(ml)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                            .build());
        }
        addParentGeofences(context);
    }

    /**
     * Works like populateParentGeofenceList but for the TA list. The caller supplies the radius in
     * kilometres, so 0.2 gives 200 m, and the lifetime comes from GetTAParentGeoLifeTimeInMil. A
     * null kmRadius throws NullPointerException when it is unboxed for the multiplication.
     */
    public static void populateTAParentGeofenceList(HashMap<String, LatLng> GeofenceList, Context context, Double kmRadius) {
        AppConstants.ParentTAGeofenceList = new ArrayList<>();
        float radius = (float) (kmRadius * 1000);
        long ml = GetSavedData.GetTAParentGeoLifeTimeInMil(context);
        for (Map.Entry<String, LatLng> geofence : GeofenceList.entrySet()) {
            AppConstants.ParentTAGeofenceList.add(
                    new Geofence.Builder()
                            .setRequestId(geofence.getKey())
                            .setCircularRegion(
                                    geofence.getValue().latitude,
                                    geofence.getValue().longitude,
                                    radius
                            )
                            .setExpirationDuration(ml)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                            .build());
        }
        addTAParentGeofences(context);
    }

    /**
     * Pairs the i-th map entry, in the map's iteration order, with the i-th radius in
     * AppConstants.TrafficEventListRangeInM and the i-th lifetime in RangeList. Both lists must
     * follow that order and hold at least as many elements as the map, or get(i) throws
     * IndexOutOfBoundsException.
     */
    public static void populateTAChildGeofenceList(HashMap<String, LatLng> GeofenceList, Context context, List<Long> RangeList) {
        AppConstants.ChildTAGeofenceList = new ArrayList<>();
        // get traffic event range - childwise
        int i = 0;
        for (Map.Entry<String, LatLng> geofence : GeofenceList.entrySet()) {
            // The radius is already in metres and is only narrowed to float.
            float radius = AppConstants.TrafficEventListRangeInM.get(i).floatValue();
            // Lifetimes in RangeList are in minutes, so a value of 15 gives 15 × 60 × 1000 =
            // 900,000 ms. The product is computed as a long because the elements are Long.
            AppConstants.ChildTAGeofenceList.add(
                    new Geofence.Builder()
                            .setRequestId(geofence.getKey())
                            .setCircularRegion(
                                    geofence.getValue().latitude,
                                    geofence.getValue().longitude,
                                    radius
                            )
                            .setExpirationDuration(RangeList.get(i) * 60 * 1000)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                            .build());
            i++;
        }
        addTAChildGeofences(context);
    }

    /**
     * All four add methods have the same shape. Speed-breaker parent and child share
     * mPendingGeofenceTask, and both TA sets share TAPendingGeofenceTask, so one pending value
     * stands for both lists of a pair.
     */
    private static void addParentGeofences(Context context) {
        if (!checkPermissions(context)) {
            CameraXLivePreviewActivity.mPendingGeofenceTask = CameraXLivePreviewActivity.PendingGeofenceTask.ADD;
            // The geofence list stays in AppConstants; only the broadcast is skipped while
            // permission is missing.
            return;
        }
        broadcastParentActivity(context);
    }

    private static void addChildGeofences(Context context) {
        if (!checkPermissions(context)) {
            CameraXLivePreviewActivity.mPendingGeofenceTask = CameraXLivePreviewActivity.PendingGeofenceTask.ADD;
            return;
        }
        broadcastChildActivity(context);
    }

    private static void addTAParentGeofences(Context context) {
        if (!checkPermissions(context)) {
            CameraXLivePreviewActivity.TAPendingGeofenceTask = CameraXLivePreviewActivity.PendingGeofenceTask.ADD;
            return;
        }
        broadcastTAParentActivity(context);
    }

    private static void addTAChildGeofences(Context context) {
        if (!checkPermissions(context)) {
            CameraXLivePreviewActivity.TAPendingGeofenceTask = CameraXLivePreviewActivity.PendingGeofenceTask.ADD;
            return;
        }
        broadcastTAChildActivity(context);
    }

    /**
     * The flag is set before the broadcast is sent, so it is already true when any receiver of the
     * intent runs. The other three broadcast methods follow the same pattern with their own flag
     * and action.
     */
    public static void broadcastChildActivity(Context context) {
        AppConstants.addChildGeofenceNow = true;
        Intent intent = new Intent("child-geofence-event");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastParentActivity(Context context) {
        AppConstants.addParentGeofenceNow = true;
        Intent intent = new Intent("parent-geofence-event");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastTAParentActivity(Context context) {
        AppConstants.addTAParentGeofenceNow = true;
        Intent intent = new Intent("ta-parent-geofence-event");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastTAChildActivity(Context context) {
        AppConstants.addTAChildGeofenceNow = true;
        Intent intent = new Intent("ta-child-geofence-event");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Return the current state of the permissions needed.
     */
    private static boolean checkPermissions(Context context) {
        // Only ACCESS_FINE_LOCATION is tested, so a coarse-only grant counts as not granted.
        int permissionState = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
     * Initial trigger is set to INITIAL_TRIGGER_ENTER.
     */
    public static GeofencingRequest getGeofencingRequest(ArrayList<Geofence> geofenceList) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, a geofence the device is already inside fires an enter
        // transition as soon as it is added, rather than waiting for the next crossing.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofenceList);
        return builder.build();
    }

    /**
     * Returns the PendingIntent for the child geofence receiver, creating it on first use.
     */
    public static PendingIntent getChildGeofencePendingIntent(Context context) {
        // Reuse the PendingIntent if we already have it.
        if (CameraXLivePreviewActivity.childGeofencePendingIntent != null) {
            // The cached instance lives in a static field of CameraXLivePreviewActivity. Every
            // caller gets the same object until that field is set back to null.
            return CameraXLivePreviewActivity.childGeofencePendingIntent;
        }
        Intent intent = new Intent(context, ChildGeofenceBroadcastReceiver.class);

        // From Android 12 (API S) a PendingIntent must state its mutability. It is mutable here so
        // the geofencing service can add the triggering event to the delivered intent. Older
        // versions use FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // All four getters use request code 0. They stay distinct PendingIntents because each
            // targets a different receiver class.
            CameraXLivePreviewActivity.childGeofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            CameraXLivePreviewActivity.childGeofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return CameraXLivePreviewActivity.childGeofencePendingIntent;
    }
    /**
     * Uses the same caching and flag choice as the child getter, for
     * TAChildGeofenceBroadcastReceiver.
     */
    public static PendingIntent getTAChildGeofencePendingIntent(Context context) {
        // Reuse the PendingIntent if we already have it.
        if (CameraXLivePreviewActivity.TAchildGeofencePendingIntent != null) {
            return CameraXLivePreviewActivity.TAchildGeofencePendingIntent;
        }
        Intent intent = new Intent(context, TAChildGeofenceBroadcastReceiver.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            CameraXLivePreviewActivity.TAchildGeofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            CameraXLivePreviewActivity.TAchildGeofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return CameraXLivePreviewActivity.TAchildGeofencePendingIntent;
    }

    /**
     * Uses the same caching and flag choice as the child getter, for
     * ParentGeofenceBroadcastReceiver.
     */
    public static PendingIntent getParentGeofencePendingIntent(Context context) {
        // Reuse the PendingIntent if we already have it.
        if (CameraXLivePreviewActivity.parentGeofencePendingIntent != null) {
            return CameraXLivePreviewActivity.parentGeofencePendingIntent;
        }
        Intent intent = new Intent(context, ParentGeofenceBroadcastReceiver.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            CameraXLivePreviewActivity.parentGeofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            CameraXLivePreviewActivity.parentGeofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return CameraXLivePreviewActivity.parentGeofencePendingIntent;
    }

    /**
     * Uses the same caching and flag choice as the child getter, for
     * TAParentGeofenceBroadcastReceiver.
     */
    public static PendingIntent getTAParentGeofencePendingIntent(Context context) {
        // Reuse the PendingIntent if we already have it.
        if (CameraXLivePreviewActivity.TAparentGeofencePendingIntent != null) {
            return CameraXLivePreviewActivity.TAparentGeofencePendingIntent;
        }
        Intent intent = new Intent(context, TAParentGeofenceBroadcastReceiver.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            CameraXLivePreviewActivity.TAparentGeofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            CameraXLivePreviewActivity.TAparentGeofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return CameraXLivePreviewActivity.TAparentGeofencePendingIntent;
    }

}
