/*
 * Shows a grid of traffic voice-command buttons and turns each tap into a local broadcast for the
 * rest of the app, but only while HomeActivity.isTripStartedNormal is true; otherwise a toast asks
 * the user to start a trip. Each button has a matching lock overlay. An overlay stays visible and
 * routes taps to FeatureLockTask unless saved data marks the related free feature as available, in
 * which case it is hidden. After a tap, the button is disabled for five seconds. A floating scroll
 * button jumps the ScrollView to its top or bottom, depending on which end was last reached.
 */
package com.tallador.digitaldriver.Screens.VoiceCommandList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.FeatureLockTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.ScrollViewTask;

/**
 * Keeps no state of its own between taps apart from the view references. Trip status comes from
 * HomeActivity, and feature rights come from GetSavedData, both read at the moment they are
 * needed.
 */
public class TrafficFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private String tripPage;
    /**
     * Each action layout pairs with the field of the same name plus "_lock" in the next
     * declaration; the lock view is the overlay that blocks the action until the feature is
     * unlocked.
     */
    LinearLayout speedbreaker_layout, roadbump_layout, trafficpolice_layout, trafficjam_layout, roadblock_layout, fulehelp_layout, sos_layout;
    LinearLayout speedbreaker_layout_lock, roadbump_layout_lock, trafficpolice_layout_lock, trafficjam_layout_lock, roadblock_layout_lock, fulehelp_layout_lock, sos_layout_lock;

    /**
     * Stores the two parameters in the argument bundle so they survive fragment re-creation;
     * onCreate reads them back under the same keys.
     */
    public static TrafficFragment newInstance(String param1, String param2) {
        TrafficFragment fragment = new TrafficFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            // Read from a "tripPage" key that newInstance does not put, so it holds a value only
            // when the caller adds that key to the arguments itself.
            tripPage=getArguments().getString("tripPage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_traffic, container, false);

        final ScrollView scrollView=view.findViewById(R.id.scroll_view);
        final LinearLayout scroll_btn=view.findViewById(R.id.scroll_btn);
        final ImageView scroll_image=view.findViewById(R.id.scroll_image);

        speedbreaker_layout = view.findViewById(R.id.speedbreaker_layout);
        speedbreaker_layout_lock = view.findViewById(R.id.speedbreaker_layout_lock);
        roadbump_layout = view.findViewById(R.id.roadbump_layout);
        roadbump_layout_lock = view.findViewById(R.id.roadbump_layout_lock);
        trafficpolice_layout = view.findViewById(R.id.trafficpolice_layout);
        trafficpolice_layout_lock = view.findViewById(R.id.trafficpolice_layout_lock);
        trafficjam_layout = view.findViewById(R.id.trafficjam_layout);
        trafficjam_layout_lock = view.findViewById(R.id.trafficjam_layout_lock);
        roadblock_layout = view.findViewById(R.id.roadblock_layout);
        roadblock_layout_lock = view.findViewById(R.id.roadblock_layout_lock);
        fulehelp_layout = view.findViewById(R.id.fulehelp_layout);
        fulehelp_layout_lock = view.findViewById(R.id.fulehelp_layout_lock);
        sos_layout = view.findViewById(R.id.sos_layout);
        sos_layout_lock = view.findViewById(R.id.sos_layout_lock);

        // Taps on any visible overlay go to the same handler, so locked buttons of all three
        // feature groups lead to one lock flow.
        speedbreaker_layout_lock.setOnClickListener(v -> {
            ShowLockScreenToPay();
        });

        roadbump_layout_lock.setOnClickListener(v -> {
            ShowLockScreenToPay();
        });

        trafficpolice_layout_lock.setOnClickListener(v -> {
            ShowLockScreenToPay();
        });

        trafficjam_layout_lock.setOnClickListener(v -> {
            ShowLockScreenToPay();
        });

        roadblock_layout_lock.setOnClickListener(v -> {
            ShowLockScreenToPay();
        });

        fulehelp_layout_lock.setOnClickListener(v -> {
            ShowLockScreenToPay();
        });

        sos_layout_lock.setOnClickListener(v -> {
            ShowLockScreenToPay();
        });

        // Visibility is set once here, when the view is created. One check covers the first five
        // overlays, and the fuel and SOS overlays each have their own. An INVISIBLE view still
        // takes its space but no longer receives taps.
        if (CheckIfFreeFeatureAvailable(AppConstants.feature_traffic_alert)){
            speedbreaker_layout_lock.setVisibility(View.INVISIBLE);
            roadbump_layout_lock.setVisibility(View.INVISIBLE);
            trafficpolice_layout_lock.setVisibility(View.INVISIBLE);
            trafficjam_layout_lock.setVisibility(View.INVISIBLE);
            roadblock_layout_lock.setVisibility(View.INVISIBLE);
        }
        if (CheckIfFreeFeatureAvailable(AppConstants.feature_fuel_help)){
            fulehelp_layout_lock.setVisibility(View.INVISIBLE);
        }
        if (CheckIfFreeFeatureAvailable(AppConstants.feature_emergency_help)){
            sos_layout_lock.setVisibility(View.INVISIBLE);
        }

        // Speed breaker and road bump each send their own broadcast action. The other five buttons
        // all go through trafficAlert, with different message strings.
        speedbreaker_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeActivity.isTripStartedNormal) {
                    saveSpeedbreaker("speed breaker");
                    disableAllButton(speedbreaker_layout);
                } else {
                    showTripStartToast();
                }
            }
        });

        roadbump_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeActivity.isTripStartedNormal) {
                    saveRoadbump("Road bump");
                    disableAllButton(roadbump_layout);
                } else {
                    showTripStartToast();
                }
            }
        });

        trafficpolice_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeActivity.isTripStartedNormal) {
                    trafficAlert("TrafficSergeant");
                    disableAllButton(trafficpolice_layout);
                } else {
                    showTripStartToast();
                }
            }
        });

        trafficjam_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeActivity.isTripStartedNormal) {
                    trafficAlert("TrafficJam");
                    disableAllButton(trafficjam_layout);
                } else {
                    showTripStartToast();
                }
            }
        });

        roadblock_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeActivity.isTripStartedNormal) {
                    trafficAlert("Roadblock");
                    disableAllButton(roadblock_layout);
                } else {
                    showTripStartToast();
                }
            }
        });

        fulehelp_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the trip check, so the flag is stored even when no trip is active
                // and only the toast follows. Both the paid and the free check must pass, and the
                // value is only ever set to "true" here, never cleared.
                if (CheckIfFeatureAvailable(AppConstants.feature_location_tracking) && CheckIfFreeFeatureAvailable(AppConstants.feature_location_tracking)) {
                    Singleton.instance().storeValueString("live_location_tracking", "true");
                }
                if (HomeActivity.isTripStartedNormal) {
                    trafficAlert("FuelHelp");
                    disableAllButton(fulehelp_layout);
                } else {
                    showTripStartToast();
                }
            }
        });

        sos_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckIfFeatureAvailable(AppConstants.feature_location_tracking) && CheckIfFreeFeatureAvailable(AppConstants.feature_location_tracking)) {
                    Singleton.instance().storeValueString("live_location_tracking", "true");
                }
                if (HomeActivity.isTripStartedNormal) {
                    trafficAlert("SOS");
                    disableAllButton(sos_layout);
                } else {
                    showTripStartToast();
                }
            }
        });


        // Single-element arrays let the anonymous listeners below change these values, since
        // captured locals must be effectively final. direction is 0 before any end is reached, 1
        // at the bottom and 2 at the top.
        final int[] direction = {0};
        final boolean[] check={false};
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // canScrollVertically(1) is false once the view can scroll no further down, so the
                // arrow switches to "up" for the next button tap.
                if(!scrollView.canScrollVertically(1)){
                    direction[0]=1;
                    scroll_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.up_white));
                }

                // Checked after the bottom test, so when the content fits without scrolling, both
                // tests hold and direction ends as 2 with the down arrow.
                if(!scrollView.canScrollVertically(-1)) {
                    direction[0] = 2;
                    scroll_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.down_white));
                }

                // Visibility of the scroll button is decided only on the first scroll-change
                // event, then never re-evaluated for this view.
                if(!check[0]) {
                    check[0] = true;
                    if (ScrollViewTask.canScroll(scrollView)){
                        scroll_btn.setVisibility(View.VISIBLE);
                    }else {
                        scroll_btn.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        scroll_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than 1, including the initial 0, scrolls to the bottom. For
                // example, tapping before any scroll event jumps down.
                if(direction[0] ==1) {
                    scrollView.fullScroll(View.FOCUS_UP);
                }else {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }
        });

        return view;
    }

    private void showTripStartToast() {
        Print.showToastShort(getContext(), getString(R.string.start_trip_to_use_voice_command));
    }

    /**
     * Sets the shared static flag in AppConstants before broadcasting, so code reading that flag
     * can tell the alert came from a user tap. The message string, such as "SOS", travels in the
     * "message" extra of a "trafficAlert-event" intent.
     */
    private void trafficAlert(String message) {
        AppConstants.userCalledTrafficAlert = true;
        Intent intent = new Intent("trafficAlert-event");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Sends the label in the "message" extra under its own "speedbreaker-event" action. Only
     * receivers registered with LocalBroadcastManager in this process for that action get it.
     */
    private void saveSpeedbreaker(String message) {
        Intent intent = new Intent("speedbreaker-event");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Same as saveSpeedbreaker but with the "roadbump-event" action.
     */
    private void saveRoadbump(String message) {
        Intent intent = new Intent("roadbump-event");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Disables only the layout that was tapped, which blocks repeat taps on it; the other buttons
     * stay enabled.
     */
    private void disableAllButton(final LinearLayout layout) {
        layout.setEnabled(false);
        // A Handler created without a Looper binds to the current thread's looper; here that is
        // the main thread, since this runs from a click. After 5000 ms it re-enables the same
        // layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                layout.setEnabled(true);
            }
        }, 5000);
    }

    /**
     * Needs the fragment to be attached, because getActivity() is dereferenced directly. That
     * holds in onCreateView and in click handlers on a live view.
     */
    private boolean CheckIfFeatureAvailable(Integer featureId) {
        return GetSavedData.IsFeatureAvailable(getActivity().getApplicationContext(), featureId);
    }

    /**
     * Same precondition as CheckIfFeatureAvailable, but asks GetSavedData about the free tier of
     * the feature.
     */
    private boolean CheckIfFreeFeatureAvailable(Integer featureId) {
        return GetSavedData.IsFreeFeatureAvailable(getActivity().getApplicationContext(), featureId);
    }

    private void ShowLockScreenToPay() {
        // Assumes the fragment's context is an Activity, since the cast would throw otherwise. The
        // same Activity is passed in two argument positions, along with the application context
        // and null.
        Activity activity = (Activity) getContext();
        FeatureLockTask.CheckUserRole(activity, getActivity().getApplicationContext(),
                activity, null);
    }
}
