/*
 * Vibrates the device once for AppConstants.alertVibrationTimeInMill milliseconds, but only if it
 * has a vibrator. On Android O and later the two methods differ only in amplitude.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.tallador.digitaldriver.Constants.AppConstants;

public class VibrationTask {

    public static void VibrateDeviceNormal(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect needs API 26. Older devices use the duration-only call, so there normal
        // and strong vibrations feel the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (v.hasVibrator()) {
                v.vibrate(VibrationEffect.createOneShot(AppConstants.alertVibrationTimeInMill, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        } else {
            if (v.hasVibrator()) {
                v.vibrate(AppConstants.alertVibrationTimeInMill);
            }
        }
    }

    public static void VibrateDeviceStrong(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (v.hasVibrator()) {
                // Amplitude 200 on the 1–255 scale, where the normal method uses the device's
                // default amplitude.
                v.vibrate(VibrationEffect.createOneShot(AppConstants.alertVibrationTimeInMill, 200));
            }
        } else {
            if (v.hasVibrator()) {
                v.vibrate(AppConstants.alertVibrationTimeInMill);
            }
        }
    }
}
