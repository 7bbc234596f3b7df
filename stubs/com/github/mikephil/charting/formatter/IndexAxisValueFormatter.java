// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by the registry):
// x-axis labels picked by the bar's index.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexAxisValueFormatter extends ValueFormatter {
    private final List<String> labels;

    public IndexAxisValueFormatter(Collection<String> values) {
        labels = new ArrayList<>(values);
    }

    /** The label at the rounded index, or "" outside the list. */
    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        return index >= 0 && index < labels.size() ? labels.get(index) : "";
    }
}
