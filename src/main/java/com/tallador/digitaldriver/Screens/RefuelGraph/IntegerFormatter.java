/*
 * Formats bar chart labels as whole numbers with English comma grouping.
 */
package com.tallador.digitaldriver.Screens.RefuelGraph;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

class IntegerFormatter extends ValueFormatter {
    private DecimalFormat mFormat;

    public IntegerFormatter() {
        mFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
        // The pattern has no fraction digits and one required digit, so 12345.6 prints as 12,346
        // and 0 as 0; Locale.ENGLISH keeps comma separators whatever the device locale.
        mFormat.applyPattern("###,##0");
    }

    @Override
    public String getBarLabel(BarEntry barEntry) {
        return mFormat.format(barEntry.getY());
    }
}
