/*
 * Reports whether a ScrollView's first child is taller than the view minus its vertical padding,
 * meaning the content can scroll; it returns false with no child.
 */
package com.tallador.digitaldriver.Task;

import android.view.View;
import android.widget.ScrollView;

public class ScrollViewTask {
    public static boolean canScroll(ScrollView scrollView) {
        View child = (View) scrollView.getChildAt(0);
        if (child != null) {
            int childHeight = (child).getHeight();
            // For example, height 500, child 480 and padding 10 + 20 give 500 < 510, so the result
            // is true.
            return scrollView.getHeight() < childHeight + scrollView .getPaddingTop() + scrollView.getPaddingBottom();
        }
        return false;
    }
}
