/*
 * Keeps activity recognition running as a foreground service. onCreate builds an
 * ActivityRecognitionClient and a PendingIntent aimed at DetectedActivityIntentService, then
 * requests updates, so each recognition result goes to that service, which writes the shared
 * AppConstants activity fields. onStartCommand creates the channel, posts the ongoing notification
 * and promotes the service to the foreground. When the service is destroyed or its task is swiped
 * away, updates are removed with the stored PendingIntent, and the shared label and confidence are
 * reset to "NOT UPDATED" and 0.
 */
package com.tallador.digitaldriver.Services.ActivityDetectionServices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;

public class ActivityDetectionService extends Service {

    IBinder mBinder = new ActivityDetectionService.LocalBinder();
    private ActivityRecognitionClient mActivityRecognitionClient;
    /**
     * Kept as a field so that removal passes the exact PendingIntent that the update request
     * registered.
     */
    private PendingIntent mPendingIntent;
    private static final String TAG = ActivityDetectionService.class.getSimpleName();
    private Intent mIntentService;
    /**
     * Foreground notification id; AppRunningBackgroundService uses 1004, so the two ongoing
     * notifications do not replace each other.
     */
    int Notification_Id=1003;

    @Override
    public void onCreate(){

        mActivityRecognitionClient = new ActivityRecognitionClient(this);
        mIntentService = new Intent(this, DetectedActivityIntentService.class);

        // From Android 12 (S) a PendingIntent must declare its mutability. It is mutable here so
        // Play services can attach the recognition result as extras when it fires the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPendingIntent = PendingIntent.getService(this,1, mIntentService, PendingIntent.FLAG_MUTABLE);
        } else {
            mPendingIntent = PendingIntent.getService(this,1, mIntentService, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        // Runs during creation, before any start command arrives, so updates begin as soon as the
        // service exists.
        requestActivityUpdatesButtonHandler();

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent notificationIntent, int flags, int startId) {

        // On Android 8+ the channel must exist before startForeground posts the notification.
        // Creating an existing channel id again does not duplicate it.
        createNotificationChannel();
        Notification notification = getNotification();

        this.startForeground(Notification_Id, notification);
        super.onStartCommand(notificationIntent, flags, startId);

        // If the process is killed, the system restarts the service and redelivers the last start
        // intent, so onCreate runs again and updates are requested again.
        return START_REDELIVER_INTENT;
    }

    private Notification getNotification() {

        Intent notificationIntent = new Intent(this, HomeActivity.class);

        PendingIntent contentIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_MUTABLE);
        }else{
            contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);
        }

        // Must equal the channel id created in createNotificationChannel, or on Android 8+ the
        // notification has no channel to post to.
        String ch="ChannelIdActivity2";

        return new NotificationCompat.Builder(this, ch)
                .setContentTitle("Digital Driver")
                .setContentText("Activity recognition running")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setSound(null)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .build();
    }

    private void createNotificationChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            NotificationChannel serviceChannel = new NotificationChannel("ChannelIdActivity2",
                    "Foreground notification", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }


    public void requestActivityUpdatesButtonHandler(){

        // 3000 is the detection interval in milliseconds asked of Play services. The call is
        // asynchronous, so success or failure is known only in the listeners.
        final Task<Void> task = mActivityRecognitionClient.requestActivityUpdates(3000, mPendingIntent);

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override public void onSuccess(final Void result) {
                Log.e("recognition", "started");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override public void onFailure(final Exception e) {
                Log.e(TAG, "Activity recognition updates could not be requested", e);
            }
        });

    }

    public void removeActivityUpdatesButtonHandler() {

        final Task<Void> task = mActivityRecognitionClient.removeActivityUpdates(mPendingIntent);

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override public void onSuccess(final Void result) {

                Log.e("recognition", "stopped");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override public void onFailure(final Exception e) {
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        stopSelf();

        removeActivityUpdatesButtonHandler();

        // Resets the shared values so readers do not keep a stale activity once recognition stops;
        // onTaskRemoved does the same reset.
        AppConstants.ActivityLabel = "NOT UPDATED";
        AppConstants.ActivityConfidence = 0;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        removeActivityUpdatesButtonHandler();

        AppConstants.ActivityLabel = "NOT UPDATED";
        AppConstants.ActivityConfidence = 0;
        
        stopForeground(true);
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class LocalBinder extends Binder {
        public ActivityDetectionService getServerInstance() {
            return ActivityDetectionService.this;
        }
    }

}
