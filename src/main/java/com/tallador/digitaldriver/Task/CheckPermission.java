/*
 * Requests a runtime permission, first explaining it in a dialog when Android says a rationale
 * should be shown. The dialog's Ok button makes the same request with the caller's request code,
 * and Cancel closes it without asking. The result reaches the activity's permission-result
 * callback under that code.
 */
package com.tallador.digitaldriver.Task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

public class CheckPermission {

    /**
     * Holds the last dialog shown by showAlertDialog; each call replaces it.
     */
    private static AlertDialog mAlertDialog;


    public static void requestPermission(final Activity activity, final String permission, String justification, final int id) {

        // Android returns true here after the user has denied once without choosing not to be
        // asked again. On a first request it is false, so the system prompt appears directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            showAlertDialog(activity, "Permission required", justification,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, id);
                        }
                    }, "Ok",
                    null, "Cancel");
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, id);
        }

    }


    public static void showAlertDialog(Context contex, String title, String message,
                                       DialogInterface.OnClickListener onPositiveButtonClickListener,
                                       String positiveText,
                                       DialogInterface.OnClickListener onNegativeButtonClickListener,
                                       String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contex);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        // A null negative listener makes Cancel just dismiss the dialog.
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        mAlertDialog = builder.show();
    }

}
