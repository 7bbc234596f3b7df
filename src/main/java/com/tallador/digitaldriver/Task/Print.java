package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: Retrofit, FCM and task callbacks call these, so the toast is posted to
 * the main looper.
 */
public class Print {
    public static void showToastShort(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String message, int duration) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, duration).show());
    }
}
