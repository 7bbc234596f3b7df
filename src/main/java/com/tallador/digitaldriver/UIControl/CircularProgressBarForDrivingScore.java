/*
 * Draws a score ring centred in the view and sized to its smaller side: a grey track, a
 * round-capped arc starting at the top that covers progress out of 100, and the rounded value in
 * the middle. The setters only store a value and call invalidate, so each change shows on the next
 * onDraw, which rebuilds all geometry from the current width and height.
 */
package com.tallador.digitaldriver.UIControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tallador.digitaldriver.R;

/**
 * Score ring: a grey full ring, the progress arc (out of 100) in the progress colour from the top,
 * and the value as text in the centre. Stroke and text scale with the view size.
 */
public class CircularProgressBarForDrivingScore extends View {

    private float progress = 0;
    private int progressColor;
    private int textColor = Color.BLACK;

    /**
     * Paints and the rect are kept as fields and reused by every onDraw, so drawing allocates only
     * the value string; only stroke width and colours change per draw.
     */
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CircularProgressBarForDrivingScore(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressColor = context.getColor(R.color.colorPrimary);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(context.getColor(R.color.light_gray));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a twelfth of the side, and the oval is inset by half a stroke so the thick
        // line stays inside the view: a 120 by 120 view gives stroke 10 and an oval from 5 to 115.
        float stroke = size / 12;
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        rect.set(left, top, left + size - stroke, top + size - stroke);

        ringPaint.setStrokeWidth(stroke);
        canvas.drawOval(rect, ringPaint);

        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(progressColor);
        // The arc starts at -90 degrees (twelve o'clock) and sweeps clockwise in proportion to
        // progress: 25 gives 90 degrees, 100 a full turn.
        canvas.drawArc(rect, -90, 360 * progress / 100, false, progressPaint);

        // The value shows rounded; for example, 82.5 shows as "83".
        String text = String.valueOf(Math.round(progress));
        textPaint.setColor(textColor);
        textPaint.setTextSize(size / 4);
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyphs sit centred on the oval's centre.
        float y = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, rect.centerX(), y, textPaint);
    }
}
