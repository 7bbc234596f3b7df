package com.tallador.digitaldriver.UIControl;

import android.content.Context;
import android.util.AttributeSet;

/** The larger score ring of the details screens; it draws the same way, sized by its layout. */
public class CircularProgressBarForDetails extends CircularProgressBarForDrivingScore {

    public CircularProgressBarForDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
