// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by the registry):
// the data sets shown by a BarChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Arrays;
import java.util.List;

public class BarData {
    private final List<BarDataSet> dataSets;
    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    /** Width of a bar in x units (1 is the distance between neighbouring x values). */
    public void setBarWidth(float width) {
        barWidth = width;
    }

    /** Applies to the value texts of every data set. */
    public void setValueFormatter(ValueFormatter formatter) {
        for (BarDataSet set : dataSets) {
            set.valueFormatter = formatter;
        }
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
