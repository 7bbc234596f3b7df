// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by the registry):
// the x axis, whose labels are drawn under the bars.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxis {

    public enum XAxisPosition { BOTTOM }

    private ValueFormatter valueFormatter;
    private float textSize = 10f;
    private int textColor = Color.BLACK;

    /** Labels are drawn at whole x values only, so the granularity is always 1. */
    public void setGranularity(float granularity) {
    }

    /** Labels are always drawn under the middle of their bar. */
    public void setCenterAxisLabels(boolean center) {
    }

    /** Labels are always drawn at the bottom. */
    public void setPosition(XAxisPosition position) {
    }

    /** No grid lines are drawn. */
    public void setDrawGridLines(boolean enabled) {
    }

    /** Size in dp, as in the real library. */
    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The label formatter, or null for plain numbers. */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }
}
