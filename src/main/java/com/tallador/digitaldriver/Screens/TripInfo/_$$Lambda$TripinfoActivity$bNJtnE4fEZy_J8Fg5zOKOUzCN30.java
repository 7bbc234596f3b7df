/*
 * Listens for check changes on one compound button and forwards each change to a static method of
 * TripinfoActivity, together with a button, a text field and three check boxes fixed at
 * construction.
 */
package com.tallador.digitaldriver.Screens.TripInfo;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

public final class _$$Lambda$TripinfoActivity$bNJtnE4fEZy_J8Fg5zOKOUzCN30 implements CompoundButton.OnCheckedChangeListener {
    public final Button button;
    public final EditText editText;
    public final CheckBox checkBox1;
    public final CheckBox checkBox2;
    public final CheckBox checkBox3;

    public _$$Lambda$TripinfoActivity$bNJtnE4fEZy_J8Fg5zOKOUzCN30(Button button, EditText editText, CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3) {
        this.button = button;
        this.editText = editText;
        this.checkBox1 = checkBox;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Passes the captured views first, then the button that changed and its new checked state.
        TripinfoActivity._lambda$updateFeedback$1(this.button, this.editText, this.checkBox1, this.checkBox2, this.checkBox3, compoundButton, z);
    }
}
