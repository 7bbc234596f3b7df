/*
 * Forwards every checked-state change to the static AppsettingsActivity.updateFeedback, handing
 * along the button, text field and three checkboxes captured at construction. A single instance
 * can therefore be shared by the feedback checkboxes.
 */
package com.tallador.digitaldriver.Screens.AppSettings;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

public final class FeedbackCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Button button;
    public final EditText text;
    public final CheckBox firstBox;
    public final CheckBox secondBox;
    public final CheckBox thirdBox;

    public FeedbackCheckedChangeListener(Button button, EditText text, CheckBox firstBox, CheckBox secondBox, CheckBox thirdBox) {
        this.button = button;
        this.text = text;
        this.firstBox = firstBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Passes the changed box and its new state together with the captured views; all decisions
        // are made in updateFeedback.
        AppsettingsActivity.updateFeedback(button, text, firstBox, secondBox, thirdBox, buttonView, isChecked);
    }
}
