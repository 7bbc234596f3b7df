// Stand-in for TransitionButton (com.royrodriguez.transitionbutton, not served by the registry):
// a button that shows it is busy (disabled, faded) while its work runs and is restored afterwards.
package com.royrodriguez.transitionbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class TransitionButton extends AppCompatButton {

    public enum StopAnimationStyle { EXPAND, SHAKE }

    public interface OnAnimationStopEndListener {
        void onAnimationStopEnd();
    }

    public TransitionButton(Context context) {
        super(context);
    }

    public TransitionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Disables the button and fades it while the work runs; the text stays. */
    public void startAnimation() {
        setEnabled(false);
        setAlpha(0.5f);
    }

    /** Restores the button; SHAKE first shakes it sideways, then the listener is called. */
    public void stopAnimation(StopAnimationStyle style, OnAnimationStopEndListener listener) {
        setEnabled(true);
        setAlpha(1f);
        if (style == StopAnimationStyle.SHAKE) {
            float d = 10 * getResources().getDisplayMetrics().density;
            ObjectAnimator shake = ObjectAnimator.ofFloat(this, "translationX", 0, d, -d, d, -d, d / 2, -d / 2, 0);
            shake.setDuration(300);
            shake.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setTranslationX(0);
                    if (listener != null) {
                        listener.onAnimationStopEnd();
                    }
                }
            });
            shake.start();
        } else if (listener != null) {
            listener.onAnimationStopEnd();
        }
    }
}
