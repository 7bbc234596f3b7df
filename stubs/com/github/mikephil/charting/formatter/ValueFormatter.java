// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by the registry):
// turns chart values into the texts drawn on the chart.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.BarEntry;

import java.text.DecimalFormat;

public abstract class ValueFormatter {

    /** Text for a value; axes pass the x position. */
    public String getFormattedValue(float value) {
        return new DecimalFormat("#,##0.#").format(value);
    }

    /** Text drawn above a bar. */
    public String getBarLabel(BarEntry barEntry) {
        return getFormattedValue(barEntry.getY());
    }
}
