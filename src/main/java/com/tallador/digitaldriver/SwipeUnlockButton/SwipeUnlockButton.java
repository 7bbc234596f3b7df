/*
 * Turns a horizontal drag of the knob into a one-way switch, all within onTouchEvent. A down press
 * on the knob records its x, each move shifts the knob by the drag distance within the track, and
 * release or cancel either snaps the knob to the end and activates, or animates it back to the
 * start. setActive calls the listeners only when the state changes, and once the switch is active
 * every new touch is refused.
 */
package com.tallador.digitaldriver.SwipeUnlockButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A bar with a knob that is dragged from left to right; reaching the end makes the button active.
 * A drag released short of the end springs back.
 */
public class SwipeUnlockButton extends FrameLayout {
    private final TextView knob;
    /**
     * Set to true at the end of a swipe; nothing in this class sets it back to false.
     */
    private boolean active;
    /**
     * Subtracted from later x values, so the knob moves by the drag distance instead of jumping to
     * the finger.
     */
    private float downX;
    private OnStateChangeListener onStateChangeListener;
    private OnActiveListener onActiveListener;

    public SwipeUnlockButton(Context context) {
        this(context, null);
    }

    public SwipeUnlockButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView centerText = new TextView(context);
        centerText.setText("Swipe to unlock");
        centerText.setTextSize(DimentionUtils.converPixelsToSp(48, context));
        addView(centerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        knob = new TextView(context);
        knob.setText("\u00bb");
        knob.setTextSize(DimentionUtils.converPixelsToSp(72, context));
        addView(knob, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        onStateChangeListener = listener;
    }

    public void setOnActiveListener(OnActiveListener listener) {
        onActiveListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The farthest translation of the knob; for example, a 600 px bar with a 100 px knob gives
        // 500.
        float end = getWidth() - knob.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // only a touch on the knob starts a swipe
                if (active || event.getX() > knob.getWidth()) {
                    // Returning false on ACTION_DOWN means this view receives no further events of
                    // that gesture.
                    return false;
                }
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // With downX 40 and end 500: x 300 gives 260, x 700 gives 660 clamped to 500, and
                // x 10 gives -30 clamped to 0.
                knob.setTranslationX(Math.max(0, Math.min(end, event.getX() - downX)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With end 500 the threshold is 450: a release at 460 snaps to 500 and activates,
                // while a release at 400 animates back to 0.
                if (knob.getTranslationX() >= end * 0.9f) {
                    knob.setTranslationX(end);
                    setActive(true);
                } else {
                    knob.animate().translationX(0).start();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void setActive(boolean newState) {
        if (active == newState) {
            return;
        }
        active = newState;
        if (onStateChangeListener != null) {
            // The state listener is called before the active listener.
            onStateChangeListener.onStateChange(active);
        }
        if (active && onActiveListener != null) {
            onActiveListener.onActive();
        }
    }
}
