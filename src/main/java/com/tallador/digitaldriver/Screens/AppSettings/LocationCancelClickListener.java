/*
 * Dialog button handler that sets the static location switch back to checked and dismisses the
 * dialog; onClick does not use the stored activity.
 */
package com.tallador.digitaldriver.Screens.AppSettings;

import android.content.DialogInterface;

class LocationCancelClickListener implements DialogInterface.OnClickListener {
    final AppsettingsActivity activity;

    LocationCancelClickListener(AppsettingsActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        AppsettingsActivity.switch_btn.setChecked(true);
        dialogInterface.dismiss();
    }
}
