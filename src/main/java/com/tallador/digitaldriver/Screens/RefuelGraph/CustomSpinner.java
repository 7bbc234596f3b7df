/*
 * Spinner that reports every programmatic setSelection call to a separate listener, including
 * repeats of the current position, which the standard selection listener does not report.
 */
package com.tallador.digitaldriver.Screens.RefuelGraph;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {
    /**
     * Null until setOnItemSelectedEvenIfUnchangedListener is called; while null, no extra callback
     * fires.
     */
    AdapterView.OnItemSelectedListener listener;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Notifies the listener even when the same position is selected again
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        // Runs right after the base selection with null parent and view and id 0, so the handler
        // must rely on position alone.
        if (listener != null)
            listener.onItemSelected(null, null, position, 0);
    }

    public void setOnItemSelectedEvenIfUnchangedListener(
            AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
