package com.tallador.digitaldriver.SwipeUnlockButton;

import android.content.Context;

/**
 * All the helper methods that used to convert the dimension
 */
final class DimentionUtils {

    private DimentionUtils() {

    }

    /**
     * Divides by scaledDensity; for example, 30 px at 1.5 gives 20 sp.
     */
    static float converPixelsToSp(float px,Context context){
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px/scaledDensity;
    }

}
