/*
 * Lays a transparent, full-size overlay over the map fragment's view and calls a registered
 * listener when a finger touches down or lifts, while each event still reaches the map. The
 * overlay reads mListener on every event, so setListener may run before or after onCreateView.
 */
package com.tallador.digitaldriver.Screens.TripDetails;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.SupportMapFragment;

public class ScrollMapFragment extends SupportMapFragment {

    private OnTouchListener mListener;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View layout = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

        // This view is added last to the map's root, which the cast below requires to be a
        // ViewGroup, so it lies on top and sees touches first.
        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        frameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        ((ViewGroup) layout).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return layout;
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    public interface OnTouchListener {
        void onTouch();
    }

    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {

            // DOWN falls through to UP, so one tap calls onTouch twice; moves do not call it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                case MotionEvent.ACTION_UP:

                    // Notify parent fragment about the touch
                    if (mListener != null) {
                        mListener.onTouch();
                    }

                    break;
            }

            // The default dispatch result is returned unchanged, so this empty overlay claims no
            // gesture of its own and the map below still gets it.
            return super.dispatchTouchEvent(event);
        }
    }

}
