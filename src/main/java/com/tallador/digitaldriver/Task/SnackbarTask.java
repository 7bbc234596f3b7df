/*
 * Shows a Material Snackbar pinned to the top of the given view, with white text, a cancel icon,
 * and a background taken from a colour resource. Tapping the text dismisses it and, if requested,
 * first opens the call settings dialog.
 */
package com.tallador.digitaldriver.Task;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.tallador.digitaldriver.R;

public class SnackbarTask {

    public static void ShowTopSnackbar(Context context, Activity activity, Integer color, Integer time, String message, Integer viewId, Integer length, Boolean isCallSettings, FragmentManager fragmentManager) {
        Snackbar snack = Snackbar.make(activity.findViewById(viewId), message, length);
        View view = snack.getView();
        // The cast requires the snackbar's parent to give it FrameLayout.LayoutParams. Any other
        // params type would throw a ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.TOP;
        view.setLayoutParams(params);

        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cancel_white, 0);
        tv.setTextColor(context.getColor(R.color.white));
        tv.setTextSize(15);

        // The whole text view, including the cancel icon, is the tap target. The dialog is shown
        // before the snackbar is dismissed.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isCallSettings) {
                    Callsettings(context, activity, fragmentManager);
                }

                snack.dismiss();
            }
        });

        // time overrides length only for timed snackbars, so an indefinite one stays until it is
        // tapped.
        if (length != Snackbar.LENGTH_INDEFINITE) {
            snack.setDuration(time);
        }

        // color is a resource ID, not an ARGB value, and ContextCompat resolves it.
        view.setBackgroundColor(ContextCompat.getColor(context, color));
        snack.show();
    }

    public static void Callsettings(Context context, Activity activity, FragmentManager fragmentManager) {

        DialogFragmentCallSettings dialogFragmentCallSetup = new DialogFragmentCallSettings(context, activity, null);
        // The dialog is added to the given FragmentManager under the tag "callSettings".
        dialogFragmentCallSetup.show(fragmentManager, "callSettings");
    }
}
