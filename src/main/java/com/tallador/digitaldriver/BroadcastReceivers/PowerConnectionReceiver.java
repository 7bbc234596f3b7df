package com.tallador.digitaldriver.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallador.digitaldriver.Constants.AppConstants;

/**
 * Passes screen on/off on as the local "screen-on-off-event" (screen 1 = on, 0 = off). A screen
 * off lets HomeActivity schedule the launcher task again.
 */
public class PowerConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
        if (!screenOn) {
            AppConstants.runSchedulerOnce = true;
        }
        Intent screenIntent = new Intent("screen-on-off-event");
        screenIntent.putExtra("screen", screenOn ? 1 : 0);
        LocalBroadcastManager.getInstance(context).sendBroadcast(screenIntent);
    }
}
