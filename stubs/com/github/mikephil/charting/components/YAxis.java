// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by the registry):
// a y axis. This chart draws no y axis, so enabling it changes nothing.
package com.github.mikephil.charting.components;

public class YAxis {

    public void setEnabled(boolean enabled) {
    }
}
