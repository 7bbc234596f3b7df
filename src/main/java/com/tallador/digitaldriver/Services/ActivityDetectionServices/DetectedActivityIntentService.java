/*
 * Receives each activity recognition result from the PendingIntent that ActivityDetectionService
 * registers, and turns it into the shared AppConstants.ActivityLabel and ActivityConfidence.
 * onHandleIntent walks the probable activities, and handleUserActivity writes each one whose
 * confidence exceeds AppConstants.CONFIDENCE, so the last qualifying entry in the list wins. If
 * none qualify, a fixed UNKNOWN at 40 is written. isActivityUpdated is set after every result.
 */
package com.tallador.digitaldriver.Services.ActivityDetectionServices;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.tallador.digitaldriver.Constants.AppConstants;

import java.util.ArrayList;

public class DetectedActivityIntentService extends IntentService {

    protected static final String TAG = DetectedActivityIntentService.class.getSimpleName();
    /**
     * Per-result flag: set to true before each walk of the list, and cleared by handleUserActivity
     * once any activity passes the threshold.
     */
    boolean isUnKnown=true;

    Handler mHandler = new Handler();

    // A public no-arguments constructor as required
    public DetectedActivityIntentService() {
        super(DetectedActivityIntentService.class.getSimpleName());
    }

    @Override
    public void onCreate() {

        isUnKnown=true;

        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        // Get the list of the probable activities associated with the current state of the
        // device. Each activity is associated with a confidence level, which is an int between
        // 0 and 100.
        ArrayList<DetectedActivity> detectedActivities = (ArrayList) result.getProbableActivities();

        isUnKnown=true;
        // Example: with IN_VEHICLE at 80 followed by STILL at 60, if both exceed the threshold,
        // STILL overwrites IN_VEHICLE because it comes later. If only IN_VEHICLE does, IN_VEHICLE
        // stays.
        for (DetectedActivity activity : detectedActivities) {
            handleUserActivity(activity.getType(), activity.getConfidence());
        }

        // No entry passed the threshold, and this includes an empty list; the fixed fallback
        // replaces whatever value was stored before.
        if(isUnKnown==true)
        {
            AppConstants.ActivityLabel = "UNKNOWN";
            AppConstants.ActivityConfidence = 40;
        }

        AppConstants.isActivityUpdated = true;
    }

    private void handleUserActivity (int type, int confidence){

        String label = "";

        // Types not listed in the switch leave label empty, and that empty label is still stored
        // if its confidence passes the threshold.
        switch (type) {
            case DetectedActivity.IN_VEHICLE: {
                label = "IN_VEHICLE";
                break;
            }
            case DetectedActivity.ON_BICYCLE: {
                label = "ON_BICYCLE";
                break;
            }
            case DetectedActivity.ON_FOOT: {
                label = "ON_FOOT";
                break;
            }
            case DetectedActivity.RUNNING: {
                label = "RUNNING";
                break;
            }
            case DetectedActivity.STILL: {
                label = "STILL";
                break;
            }
            case DetectedActivity.TILTING: {
                label = "TILTING";
                break;
            }
            case DetectedActivity.WALKING: {
                label = "WALKING";
                break;
            }
            case DetectedActivity.UNKNOWN: {
                label = "UNKNOWN";
                break;
            }
        }



        // Strictly greater, so a confidence exactly equal to the threshold is ignored.
        if(confidence>AppConstants.CONFIDENCE)
        {
            isUnKnown=false;

            AppConstants.ActivityLabel = label;
            AppConstants.ActivityConfidence = confidence;


        }


    }

}
