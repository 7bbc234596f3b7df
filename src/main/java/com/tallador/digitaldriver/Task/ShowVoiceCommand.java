/*
 * Shows a recognised voice command as a short toast, with its first letter upper-cased, for
 * example "navigate home" becomes "Navigate home".
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class ShowVoiceCommand {

    public static void ShowDetectedCommands(String text, Context context) {

        if (text != null) {
            // text must hold at least one character, because substring(0, 1) throws on an empty
            // string.
            Toast toast = Toast.makeText(context, text.substring(0, 1).toUpperCase() + text.substring(1), Toast.LENGTH_SHORT);
            // Larger text and placement near the top are applied only up to API 29. Later versions
            // show the toast unstyled.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                ViewGroup group = (ViewGroup) toast.getView();
                TextView messageTextView = (TextView) group.getChildAt(0);
                messageTextView.setTextSize(20);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 250);
            }
            toast.show();
        }
    }

}
