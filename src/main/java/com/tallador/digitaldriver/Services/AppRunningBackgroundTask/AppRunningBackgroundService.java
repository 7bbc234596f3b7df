/*
 * Marks the app as running through the shared AppConstants.appRunning flag for as long as this
 * foreground service lives. onCreate sets the flag. onStartCommand creates a low-importance
 * channel and promotes the service with an ongoing "App running" notification. When the user
 * swipes the task away, onTaskRemoved clears the flag, sets runSchedulerOnce and stops the
 * service.
 */
package com.tallador.digitaldriver.Services.AppRunningBackgroundTask;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;

public class AppRunningBackgroundService extends Service {

    /**
     * Distinct from the 1003 used by ActivityDetectionService, so both foreground notifications
     * can show at once.
     */
    int Notification_Id=1004;

    @Override
    public void onCreate(){

        AppConstants.appRunning = true;

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent notificationIntent, int flags, int startId) {

        createNotificationChannel();
        Notification notification = getNotification();

        this.startForeground(Notification_Id, notification);

        // Sticky: after the process is killed, the system recreates the service, which sets
        // appRunning again, but the start intent may then be null.
        return START_STICKY;
    }

    private void createNotificationChannel(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            NotificationChannel serviceChannel = new NotificationChannel("ChannelIdActivity3",
                    "Foreground notification", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    private Notification getNotification() {

        Intent notificationIntent = new Intent(this, HomeActivity.class);

        PendingIntent contentIntent = null;
        // Android 12 (S) and later need an explicit mutability flag on the PendingIntent; older
        // versions pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_MUTABLE);
        }else{
            contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);
        }

        // Must equal the channel id created in createNotificationChannel; a mismatch leaves the
        // notification without a channel on Android 8+.
        String ch="ChannelIdActivity3";

        return new NotificationCompat.Builder(this, ch)
                .setContentTitle("Digital Driver")
                .setContentText("App running")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setSound(null)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .build();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        AppConstants.appRunning = false;
        AppConstants.runSchedulerOnce = true;

        stopForeground(true);
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    public AppRunningBackgroundService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
