package com.tallador.digitaldriver.BroadcastReceivers.Launcherbroadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The launcher app sends "com.tallador.digitaldriver.SHUTDOWN" to close this app.
 */
public class AppShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ExitActivity.exit(context);
    }
}
