package com.tallador.digitaldriver.Task;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.core.app.ActivityCompat;

/**
 * Ways to reach Tallador: its Play Store page and its phone line.
 */
public class TalladorPlaystore {
    static final String TALLADOR_PHONE = "09600000000";

    public static void goToPlaystoreTallador(Activity activity) {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sa.tallador"));
        activity.startActivity(rateIntent);
    }

    public static void CallTallador(View view, Activity activity, Context context) {
        call_action(activity, context);
    }

    /**
     * Callers ask for CALL_PHONE first; without it ACTION_CALL would throw a SecurityException,
     * so the method returns instead.
     */
    public static void call_action(Activity activity, Context context) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + TALLADOR_PHONE));
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        activity.startActivity(callIntent);
    }
}
