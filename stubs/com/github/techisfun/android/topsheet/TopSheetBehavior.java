// Stand-in for TopSheetBehavior (com.github.techisfun.android.topsheet, not served by the registry):
// a sheet that is shown in its place when expanded and hidden (View.GONE) when collapsed.
package com.github.techisfun.android.topsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    private int state = STATE_COLLAPSED;
    private V sheet;

    public TopSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The behaviour set on the view through app:layout_behavior. */
    @SuppressWarnings("unchecked")
    public static <V extends View> TopSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof TopSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with TopSheetBehavior");
        }
        TopSheetBehavior<V> topSheet = (TopSheetBehavior<V>) behavior;
        topSheet.sheet = view;
        return topSheet;
    }

    /** On its first layout the sheet takes the visibility of the current state (collapsed: hidden). */
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        if (sheet == null) {
            sheet = child;
            applyState();
        }
        return true;
    }

    public final void setState(int state) {
        this.state = state;
        applyState();
    }

    public final int getState() {
        return state;
    }

    /** There is no hidden state apart from collapsed here, so this changes nothing. */
    public void setSkipCollapsed(boolean skipCollapsed) {
    }

    private void applyState() {
        if (sheet != null) {
            sheet.setVisibility(state == STATE_EXPANDED ? View.VISIBLE : View.GONE);
        }
    }
}
