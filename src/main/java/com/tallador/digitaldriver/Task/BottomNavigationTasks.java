/*
 * Starts three actions: a plain-text share chooser, and the my-driver and digital refuel screens,
 * both opened with a slide-in-from-right transition.
 */
package com.tallador.digitaldriver.Task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.RefuelIndexActivity;
import com.tallador.digitaldriver.Screens.MyDriver.DriverList.MydriverActivity;

public class BottomNavigationTasks {
    public static void Share(Context context) {
        // Sends the string resource as body text with a fixed subject, shown through a chooser
        // titled "choose one".
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = context.getString(R.string.Home_share_app);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "DigitalDriver");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // Without FLAG_ACTIVITY_NEW_TASK, this startActivity call needs an Activity context.
        context.startActivity(Intent.createChooser(sharingIntent, "choose one"));
    }

    public static void GoToMydriverPage(Activity activity) {
        Intent goMydriver = new Intent(activity, MydriverActivity.class);
        activity.startActivity(goMydriver);
        // Called right after startActivity so that the new screen slides in from the right while
        // the current one slides out to the left.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void digitalRefuel(Activity activity) {
        Intent goDigitalRefuel = new Intent(activity, RefuelIndexActivity.class);
        activity.startActivity(goDigitalRefuel);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }


}
