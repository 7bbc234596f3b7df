/*
 * Keeps the context it was built with so a ringing call can be answered on request; acceptCall
 * returns nothing, so a caller cannot tell whether the call was answered.
 */
package com.tallador.digitaldriver.CallManager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;

import androidx.core.app.ActivityCompat;

/**
 * Answers the ringing call. TelecomManager.acceptRingingCall exists from Android 8.0 and needs
 * ANSWER_PHONE_CALLS; without it nothing happens.
 */
public class CallManager {
    private final Context context;

    public CallManager(Context context) {
        this.context = context;
    }

    public void acceptCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            // Checked on every call, because a runtime permission can be granted or revoked
            // between calls.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                telecomManager.acceptRingingCall();
            }
        }
    }
}
