/*
 * Builds the general page of the voice command list, where tapping a row performs what the
 * matching spoken command would. Most actions send a local broadcast such as "stopTrip-event",
 * "pip-event", "Threat-event" or "mute-unmute-event" with a message string, and many first send
 * "close-modal-event" so the enclosing CommandListDialogFragment closes. Whether an action runs
 * depends on static flags shared with HomeActivity, CameraXLivePreviewActivity, PhoneStateReceiver
 * and AppConstants, and on paid and free feature checks through GetSavedData. Locked rows have
 * companion views that route taps to FeatureLockTask. A floating button jumps the list to the top
 * or bottom, depending on which end was reached last.
 */
package com.tallador.digitaldriver.Screens.VoiceCommandList;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.internal.telephony.ITelephony;
import com.tallador.digitaldriver.BroadcastReceivers.PhoneStateReceiver;
import com.tallador.digitaldriver.CallManager.CallManager;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Task.FeatureLockTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.ScrollViewTask;

import java.lang.reflect.Method;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GeneralFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GeneralFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Holds the "tripPage" argument as text, "true" or "false", copied in onCreate.
     */
    private String tripPage;
    private String mParam1;
    private String mParam2;

    public GeneralFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GeneralFragment.
     */
    public static GeneralFragment newInstance(String param1, String param2) {
        GeneralFragment fragment = new GeneralFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when nothing called setArguments; the adapter always sets them
        // for this page, and a missing key leaves its field null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            tripPage=getArguments().getString("tripPage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general, container, false);
        final ScrollView scrollView = view.findViewById(R.id.scroll_view);
        LinearLayout scroll_btn = view.findViewById(R.id.scroll_btn);
        ImageView scroll_image = view.findViewById(R.id.scroll_image);

        CardView cv_start_normal_trip = view.findViewById(R.id.maximize_body);
        CardView cv_stop_trip = view.findViewById(R.id.minimize_body);
        CardView cv_increase_volume = view.findViewById(R.id.volume_up_body);
        CardView cv_save_threat_images = view.findViewById(R.id.please_no_body);

        LinearLayout lnear_layout_cv_start_normal_trip = view.findViewById(R.id.okstart_layout);
        LinearLayout lnear_layout_cv_stop_trip = view.findViewById(R.id.okstop_layout);
        LinearLayout lnear_layout_cv_pip = view.findViewById(R.id.maximize_layout);
        LinearLayout lnear_layout_cv_unpip = view.findViewById(R.id.minimize_layout);
        LinearLayout lnear_layout_incoming_call_accept = view.findViewById(R.id.okreceive_layout);
        LinearLayout lnear_layout_incoming_call_reject = view.findViewById(R.id.okreject_layout);
        LinearLayout lnear_layout_cv_increase_volume = view.findViewById(R.id.volumeup_layout);
        LinearLayout lnear_layout_cv_save_threat_images = view.findViewById(R.id.pleaseno_layout);
        LinearLayout lnear_layout_cv_yes = view.findViewById(R.id.yes_layout);
        LinearLayout lnear_layout_cv_no = view.findViewById(R.id.no_layout);
        LinearLayout lnear_layout_cv_unmute_speed_breaker = view.findViewById(R.id.warningon_layout);
        LinearLayout lnear_layout_cv_mute_speed_breaker= view.findViewById(R.id.warningoff_layout);

        // Each _lock view opens the payment prompt when tapped; the checks below make it INVISIBLE
        // once the feature passes, so it keeps its space but no longer takes taps.
        LinearLayout lnear_layout_cv_save_threat_images_lock = view.findViewById(R.id.pleaseno_layout_lock);
        LinearLayout lnear_layout_cv_unmute_speed_breaker_lock = view.findViewById(R.id.warningon_layout_lock);
        LinearLayout lnear_layout_cv_mute_speed_breaker_lock= view.findViewById(R.id.warningoff_layout_lock);
        LinearLayout lnear_layout_incoming_call_accept_lock = view.findViewById(R.id.okreceive_layout_lock);
        LinearLayout lnear_layout_incoming_call_reject_lock = view.findViewById(R.id.okreject_layout_lock);

        lnear_layout_cv_save_threat_images_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLockScreenToPay();
            }
        });
        lnear_layout_cv_unmute_speed_breaker_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLockScreenToPay();
            }
        });
        lnear_layout_cv_mute_speed_breaker_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLockScreenToPay();
            }
        });
        lnear_layout_incoming_call_accept_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLockScreenToPay();
            }
        });
        lnear_layout_incoming_call_reject_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLockScreenToPay();
            }
        });

        // Both the paid and the free check must pass for a lock to be hidden; if either fails, the
        // lock stays visible and keeps routing taps to the payment prompt.
        if (CheckIfFeatureAvailable(AppConstants.feature_speed_breaker_warning) && CheckIfFreeFeatureAvailable(AppConstants.feature_speed_breaker_warning)) {
            lnear_layout_cv_unmute_speed_breaker_lock.setVisibility(View.INVISIBLE);
            lnear_layout_cv_mute_speed_breaker_lock.setVisibility(View.INVISIBLE);
        }
        if (CheckIfFeatureAvailable(AppConstants.feature_threat_detection) && CheckIfFreeFeatureAvailable(AppConstants.feature_threat_detection)) {
            lnear_layout_cv_save_threat_images_lock.setVisibility(View.INVISIBLE);
        }
        if (CheckIfFeatureAvailable(AppConstants.feature_call_receive_by_voice) && CheckIfFreeFeatureAvailable(AppConstants.feature_call_receive_by_voice)) {
            lnear_layout_incoming_call_accept_lock.setVisibility(View.INVISIBLE);
            lnear_layout_incoming_call_reject_lock.setVisibility(View.INVISIBLE);
        }


        // For package type 4, four cards are removed with GONE, so they take no space in the
        // layout.
        if (GetSavedData.GetPackageType(getContext())==4){
             cv_start_normal_trip.setVisibility(View.GONE);
             cv_stop_trip.setVisibility(View.GONE);
             cv_increase_volume.setVisibility(View.GONE);
             cv_save_threat_images.setVisibility(View.GONE);
        }

        // One-element arrays let the anonymous listener change these values, since captured locals
        // must be effectively final. direction becomes 1 after the bottom is reached and 2 after
        // the top, and stays 0 until either happens.
        final int[] direction = {0};
        final boolean[] chkOnce = {false};
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // canScrollVertically(1) is false at the bottom, so the arrow points up; at the
                // top the next check points it down. A list too short to scroll meets both tests
                // and ends with direction 2.
                if (!scrollView.canScrollVertically(1)) {
                    direction[0] = 1;
                    scroll_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.up_white));
                }

                if (!scrollView.canScrollVertically(-1)) {
                    direction[0] = 2;
                    scroll_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.down_white));
                }

                // The button's visibility is decided once, on the first scroll callback, using
                // ScrollViewTask.canScroll; later changes in content height do not update it.
                if (!chkOnce[0]) {
                    chkOnce[0] = true;
                    boolean canScroll = ScrollViewTask.canScroll(scrollView);
                    if (canScroll) {
                        scroll_btn.setVisibility(View.VISIBLE);
                    } else {
                        scroll_btn.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        scroll_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direction 1 (bottom reached) jumps to the top; 0 or 2 jumps to the bottom, so on
                // a fresh page the first tap scrolls down.
                if (direction[0] == 1) {
                    scrollView.fullScroll(View.FOCUS_UP);
                } else {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }
        });
        lnear_layout_cv_start_normal_trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTrip();
            }
        });

        lnear_layout_cv_stop_trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTrip("ok stop");
            }
        });

        lnear_layout_cv_pip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterOrLeavePip("maximize");
            }
        });
        lnear_layout_cv_unpip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterOrLeavePip("minimise");
            }
        });

        lnear_layout_incoming_call_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answering needs a ringing call, a camera trip in progress and the free call
                // feature; otherwise the tap does nothing and shows no toast. The dialog is closed
                // before the call is answered.
                if (PhoneStateReceiver.isRinging && CameraXLivePreviewActivity.isCameraxTripStarted && CheckIfFreeFeatureAvailable(AppConstants.feature_call_receive_by_voice)) {
                    sendMessage();
                    CallManager callManager = new CallManager(getContext());
                    callManager.acceptCall();
                }
            }
        });
        lnear_layout_incoming_call_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TerminateCall(getContext());
            }
        });

        lnear_layout_cv_increase_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incraseVolume("volume up");
            }
        });

        lnear_layout_cv_save_threat_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveThreatImages("please no");
            }
        });


        lnear_layout_cv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeActivity.isTripStartedNormal) {
                    // The answer is passed on only while something awaits it: an ended trip, a
                    // running speed breaker alert timer, a showing accident alert or a pending
                    // event. Because && binds tighter than ||, the null test guards only the
                    // isShowing call. The answer travels as the message of "stopTrip-event".
                    if (CameraXLivePreviewActivity.isTripEnded || AppConstants.isSpeedbreakerAlertTimingStarted || CameraXLivePreviewActivity.AccidentAlert!=null && CameraXLivePreviewActivity.AccidentAlert.isShowing() || AppConstants.PendingEventToConfirm != null) {
                        stopTrip("yes");
                    }
                } else {
                    ShowStartTripToast();
                }
            }
        });

        lnear_layout_cv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeActivity.isTripStartedNormal) {
                    if (CameraXLivePreviewActivity.isTripEnded || AppConstants.isSpeedbreakerAlertTimingStarted || CameraXLivePreviewActivity.AccidentAlert!=null && CameraXLivePreviewActivity.AccidentAlert.isShowing() || AppConstants.PendingEventToConfirm != null) {
                        stopTrip("no");
                    }
                } else {
                    ShowStartTripToast();
                }
            }
        });
        lnear_layout_cv_unmute_speed_breaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The warningon layout sends "unmute" and the warningoff layout sends "mute".
                // Receivers act on these exact strings.
                muteSBWarningPrompt("unmute");

            }
        });
        lnear_layout_cv_mute_speed_breaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muteSBWarningPrompt("mute");
            }
        });

        return view;
    }

    /**
     * Both checks take the application context from getActivity, so they require the fragment to
     * be attached.
     */
    private boolean CheckIfFeatureAvailable(Integer feature_id) {
        return GetSavedData.IsFeatureAvailable(getActivity().getApplicationContext(), feature_id);
    }

    private boolean CheckIfFreeFeatureAvailable(Integer feature_id) {
        return GetSavedData.IsFreeFeatureAvailable(getActivity().getApplicationContext(), feature_id);
    }
    private void ShowLockScreenToPay(){
        // Relies on getContext being the host Activity, as it is for a fragment hosted by an
        // activity.
        Activity activity = ((Activity) getContext());
        FeatureLockTask.CheckUserRole(activity, getActivity().getApplicationContext(), activity, null);
    }

    /**
     * Runs only when no trip is running. It closes the dialog, sets HomeActivity's static
     * isAutoTripStartedBiker and isVoice flags, then starts HomeActivity in a fresh task that
     * replaces the current one. The flags are static, so the new HomeActivity instance sees them.
     */
    private void startTrip() {
        if (!HomeActivity.isTripStartedNormal) {
            sendMessage();
            HomeActivity.isAutoTripStartedBiker = true;
            HomeActivity.isVoice = true;
            Intent intent = new Intent(getContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            showTripSttopToast();
        }
    }

    /**
     * The message records which command triggered the stop, "ok stop", "yes" or "no"; isVoice is
     * cleared before the broadcast goes out.
     */
    private void stopTrip(String message) {
        if (HomeActivity.isTripStartedNormal) {
            sendMessage();
            HomeActivity.isVoice = false;
            Intent intent = new Intent("stopTrip-event");
            intent.putExtra("message", message);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        } else {
            ShowStartTripToast();
        }
    }


    /**
     * The message is sent exactly as given, "maximize" or "minimise", and only while a trip
     * started normally.
     */
    private void enterOrLeavePip(String message) {
        if (HomeActivity.isTripStartedNormal) {
            sendMessage();
            Intent intent = new Intent("pip-event");
            intent.putExtra("message", message);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        } else {
            ShowStartTripToast();
        }
    }

    /**
     * Unlike the other actions, volume up needs no running trip and does not close the dialog.
     */
    private void incraseVolume(String message) {
        Intent intent = new Intent("increaseVolume-event");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void saveThreatImages(String message) {
        // The same condition that hides the threat lock in onCreateView; when it fails, the tap
        // does nothing and shows no toast.
        if (CheckIfFeatureAvailable(AppConstants.feature_threat_detection) && CheckIfFreeFeatureAvailable(AppConstants.feature_threat_detection)) {
            if (HomeActivity.isTripStartedNormal) {
                sendMessage();
                Intent intent = new Intent("Threat-event");
                intent.putExtra("message", message);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            } else {
                ShowStartTripToast();
            }
        }
        }
    private void muteSBWarningPrompt(String message) {
        // Same gating as saveThreatImages, but sendMessage is not called, so the dialog stays open
        // after muting or unmuting.
        if (CheckIfFeatureAvailable(AppConstants.feature_speed_breaker_warning) && CheckIfFreeFeatureAvailable(AppConstants.feature_speed_breaker_warning)) {
            if (HomeActivity.isTripStartedNormal) {
                Intent intent = new Intent("mute-unmute-event");
                intent.putExtra("message", message);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            } else {
                ShowStartTripToast();
            }
        }
    }

    /**
     * Shared reply for commands that need a running trip; showTripSttopToast is used only when a
     * start is asked for while a trip is already running.
     */
    private void ShowStartTripToast() {
        Print.showToastShort(getContext(), getString(R.string.start_trip_to_use_voice_command));
    }

    private void showTripSttopToast() {
        Print.showToastShort(getContext(), getString(R.string.stop_trip_to_use_voice_command));
    }

    /// send message to cmd activity to close voice modal
    private void sendMessage() {
        Intent intent = new Intent("close-modal-event");
        intent.putExtra("message", "close");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void TerminateCall(Context context) {
        // Rejects a call only under the same three conditions as accepting it, and unlike
        // accepting, it leaves the dialog open.
        if (PhoneStateReceiver.isRinging && CameraXLivePreviewActivity.isCameraxTripStarted && CheckIfFreeFeatureAvailable(AppConstants.feature_call_receive_by_voice)) {

            try {
                // Below Android 10 the call is ended through the hidden ITelephony.endCall,
                // reached by reflection on TelephonyManager; from Android 10 on,
                // TelecomManager.endCall is used instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // The runtime class is the concrete TelephonyManager implementation, whose
                    // declared getITelephony is made accessible and invoked to obtain the binder
                    // interface.
                    Class c = Class.forName(tm.getClass().getName());
                    Method m = c.getDeclaredMethod("getITelephony");
                    m.setAccessible(true);
                    ITelephony telephonyService = (ITelephony) m.invoke(tm);
                    if (telephonyService != null) {
                        telephonyService.endCall();
                        Toast toast = Toast.makeText(context, "call terminated", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        Toast.makeText(context, "telephonyService null", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                    if (tm != null) {
                        // Ending a call requires the ANSWER_PHONE_CALLS runtime permission
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                            // Without the permission the method returns silently, with no toast.
                            return;
                        }
                        if (tm.endCall()) {
                            Toast toast = Toast.makeText(context, "call terminated", Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            Toast toast = Toast.makeText(context, "error terminating", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including a missing hidden method or a refused invocation, ends in
                // the same "error terminating" toast as a false return from endCall.
                e.printStackTrace();
                Toast toast = Toast.makeText(context, "error terminating", Toast.LENGTH_SHORT);
                toast.show();
            }

        }
    }
}
