// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by the registry):
// the chart description. This chart draws no description, so enabling it changes nothing.
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
