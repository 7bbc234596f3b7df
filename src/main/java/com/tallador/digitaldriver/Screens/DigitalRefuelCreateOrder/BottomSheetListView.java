/*
 * A ListView meant to sit inside a bottom sheet. While the list is not at its top, onTouchEvent
 * asks the parent not to intercept touches. It also intercepts every touch itself, so row children
 * never receive touch events directly.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class BottomSheetListView   extends ListView {
    public BottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keep the enclosing bottom sheet from taking over touches while the list can scroll
        if (canScrollVertically(this)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
    /**
     * Returns false for a null or empty list. Otherwise isAtTop holds only when position 0 is
     * first and its top sits at offset 0. The second flag can be true only when isAtTop is false,
     * so the result equals !isAtTop. For example, a list scrolled so its first child's top is -40
     * returns true.
     */
    public boolean canScrollVertically(AbsListView absListView) {
        boolean canScroll = false;
        if (absListView != null && absListView.getChildCount() > 0) {
            boolean isAtTop = absListView.getFirstVisiblePosition() == 0
                    && absListView.getChildAt(0).getTop() == 0;
            boolean isChildCountEqualListCount = !isAtTop
                    && absListView.getLastVisiblePosition() == absListView.getChildCount();
            canScroll = !isAtTop || isChildCountEqualListCount;
        }
        return canScroll;
    }
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Always true, so every gesture is routed to this view's onTouchEvent and not to its rows.
        return true;
    }
}
