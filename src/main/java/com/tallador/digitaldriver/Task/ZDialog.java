/*
 * Builds an AlertDialog with a title, message and positive button, and adds a negative button only
 * when negBtn is given. The caller must call show() on the returned dialog.
 */
package com.tallador.digitaldriver.Task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ZDialog {
    public static AlertDialog showDialogWithListeners(Context context, String title, String msg, String posBtn, String negBtn, DialogInterface.OnClickListener posListener,  DialogInterface.OnClickListener negListener) {
        AlertDialog alertDialog;
        // With a null negBtn the dialog has a single button, and negListener is ignored.
        if (negBtn != null) {
            alertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(posBtn, posListener)
                    .setNegativeButton(negBtn, negListener)
                    .create();
        } else {
            alertDialog =new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(posBtn, posListener)
                    .create();
        }
        return alertDialog;
    }
}
