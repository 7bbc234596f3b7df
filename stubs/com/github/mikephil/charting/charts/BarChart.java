// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by the registry):
// plain bars, one rect per entry scaled to the largest value, its value above it and its x-axis
// label under it. With more bars than the visible range they can be dragged sideways.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class BarChart extends Chart<BarData> {
    private static final ValueFormatter PLAIN = new ValueFormatter() {
    };

    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float scrollOffset;
    private float lastTouchX;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** The bars always fit their slots. */
    public void setFitBars(boolean fit) {
    }

    /** This chart does not zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    /** This chart does not zoom. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** At most this many x values share the width; the rest are reached by dragging. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        invalidate();
    }

    /** Scrolls back to the first bar. */
    public void fitScreen() {
        scrollOffset = 0;
        invalidate();
    }

    /** Number of x slots: one past the largest x of any entry. */
    private int slotCount() {
        int count = 0;
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                count = Math.max(count, (int) set.getEntryForIndex(i).getX() + 1);
            }
        }
        return count;
    }

    private float slotWidth(int slots) {
        return getWidth() / Math.max(1f, Math.min(slots, visibleXRangeMaximum));
    }

    @Override
    void drawData(Canvas canvas) {
        int slots = slotCount();
        float slotWidth = slotWidth(slots);
        float labelSize = dp(xAxis.getTextSize());
        float bottom = getHeight() - labelSize * 1.6f;
        float max = 0f;
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getY());
            }
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : data.getDataSets()) {
            float valueSize = dp(set.getValueTextSize());
            float top = valueSize * 1.4f;
            ValueFormatter formatter = set.getValueFormatter() != null ? set.getValueFormatter() : PLAIN;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float centre = (entry.getX() + 0.5f) * slotWidth - scrollOffset;
                float half = data.getBarWidth() * slotWidth / 2f;
                float height = max > 0 ? Math.max(0f, entry.getY()) / max * (bottom - top) * phaseY : 0f;
                paint.setColor(set.getColor());
                canvas.drawRect(centre - half, bottom - height, centre + half, bottom, paint);
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(valueSize);
                canvas.drawText(formatter.getBarLabel(entry), centre, bottom - height - valueSize * 0.3f, paint);
            }
        }
        ValueFormatter labels = xAxis.getValueFormatter() != null ? xAxis.getValueFormatter() : PLAIN;
        paint.setColor(xAxis.getTextColor());
        paint.setTextSize(labelSize);
        for (int x = 0; x < slots; x++) {
            canvas.drawText(labels.getFormattedValue(x), (x + 0.5f) * slotWidth - scrollOffset,
                    getHeight() - labelSize * 0.4f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int slots = slotCount();
            float maxOffset = Math.max(0f, slots * slotWidth(slots) - getWidth());
            scrollOffset = Math.max(0f, Math.min(maxOffset, scrollOffset + lastTouchX - event.getX()));
            invalidate();
        }
        lastTouchX = event.getX();
        return true;
    }
}
