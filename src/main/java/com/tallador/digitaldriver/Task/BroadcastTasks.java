/*
 * Tells a companion launcher app to switch its location handling off or on, and signals a fixed SB
 * alert inside the app. The launcher broadcasts are sent only when the launcher package is
 * installed and AppConstants.isLauncherRunning is true; otherwise the calls do nothing.
 */
package com.tallador.digitaldriver.Task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;

public class BroadcastTasks {
    public static void StopLauncherLocationService(Context context){
        PackageManager packageManager = context.getPackageManager();
        boolean isLauncher = AppStatus.isPackageInstalled(context.getString(R.string.launcher_package_name), packageManager);
        // When either condition fails, nothing is sent and no error is raised.
        if(isLauncher && AppConstants.isLauncherRunning) {
            Intent intent = new Intent();
            intent.setAction("com.tallador.digitaldriverlauncher.LOCATION_OFF");
            // The explicit component sends the intent straight to the launcher's receiver class;
            // package and class names come from string resources.
            intent.setComponent(new ComponentName(context.getString(R.string.launcher_package_name),
                    context.getString(R.string.launcher_location_handler_class)));
            // Uses the system-wide Context.sendBroadcast, because the receiver lives in another
            // app and LocalBroadcastManager only reaches this process.
            context.sendBroadcast(intent);
        }
    }

    public static void StartLauncherLocationService(Context context){
        PackageManager packageManager = context.getPackageManager();
        boolean isLauncher = AppStatus.isPackageInstalled(context.getString(R.string.launcher_package_name), packageManager);
        if(isLauncher && AppConstants.isLauncherRunning) {
            Intent intent = new Intent();
            intent.setAction("com.tallador.digitaldriverlauncher.LOCATION_ON");
            intent.setComponent(new ComponentName(context.getString(R.string.launcher_package_name),
                    context.getString(R.string.launcher_location_handler_class)));
            context.sendBroadcast(intent);
        }
    }

    /**
     * The counter is sent as text through string concatenation, so a null counter arrives as
     * "null"; only in-process receivers of "sbFixedAlert-shake" get it.
     */
    public static void BroadcastSBFixed(Context context, Integer counter){
        Intent intent = new Intent("sbFixedAlert-shake");
        intent.putExtra("message", counter + "");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
