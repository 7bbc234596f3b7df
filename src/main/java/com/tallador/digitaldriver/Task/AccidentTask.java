/*
 * Asks the driver to confirm a detected accident and sends the "accidentEvent-event" local
 * broadcast on confirmation or when the countdown runs out. For the biker package there is no
 * dialog: the alarm plays and a silent 10-second timer sends the broadcast. For the others, a
 * Yes/No dialog with a visible countdown is built and stored in
 * CameraXLivePreviewActivity.AccidentAlert. The countdown timer lives in the caller's one-element
 * cTimer array, so the buttons, onFinish and the caller all share and can cancel the same running
 * timer. Shared static flags in AppConstants and HomeActivity record the outcome.
 */
package com.tallador.digitaldriver.Task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Services.SpeechRecognitionListener.SpeechRecognitionListener;
import com.tallador.digitaldriver.UIControl.Alert;

import java.util.concurrent.TimeUnit;

public class AccidentTask {

    /**
     * cTimer is a one-element holder, so each new timer is written back into the caller's slot and
     * stays cancellable from outside; activity is used only to check isFinishing before showing.
     */
    public static void AccidentAlertShow(Context context, CountDownTimer[] cTimer, Activity activity) {
        // Returns early while an accident dialog is already up, so repeated detections neither
        // stack dialogs nor restart the countdown.
        if (CameraXLivePreviewActivity.AccidentAlert != null && CameraXLivePreviewActivity.AccidentAlert.isShowing()) {
            return;
        }
        // The accident prompt also yields while the SB alert is on screen.
        if (CameraXLivePreviewActivity.SBAlert != null && CameraXLivePreviewActivity.SBAlert.isShowing()) {
            return;
        }
        // package type 4: no dialog, the accident is broadcast when the timer runs out
        if (GetSavedData.GetPackageType(context) == AppConstants.PackageBiker) {
            // While text-to-speech is talking, this branch does nothing and returns; the detection
            // is dropped here, not queued.
            if (!AppConstants.isTTSTalking) {
                // Marks an accident as awaiting confirmation; onFinish clears it again.
                AppConstants.PendingEventToConfirm = "accident";
                HomeActivity.playAccidentAlarmSound();
                // Cancels any earlier timer before replacing it, so two timers cannot both
                // broadcast.
                if (cTimer[0] != null) {
                    cTimer[0].cancel();
                }
                // Runs 10000 ms with 1000 ms ticks; onTick is empty because there is no dialog to
                // update.
                cTimer[0] = new CountDownTimer(10000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // Dismisses any accident dialog still showing before the event goes out.
                        if (CameraXLivePreviewActivity.AccidentAlert != null
                                && CameraXLivePreviewActivity.AccidentAlert.isShowing()) {
                            CameraXLivePreviewActivity.AccidentAlert.dismiss();
                        }
                        // The flag is set before sending, so receivers of the broadcast already
                        // see it as true.
                        AppConstants.isAccidentBroadcasted = true;
                        AppConstants.PendingEventToConfirm = null;
                        // All three paths send the same intent: action "accidentEvent-event" with
                        // extra "message" = "accident", delivered in-process only.
                        Intent intent = new Intent("accidentEvent-event");
                        intent.putExtra("message", "accident");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                };
                cTimer[0].start();
            }
            return;
        }
        // Each call that gets this far replaces the static reference with a new Alert, which the
        // buttons and timers below all read.
        CameraXLivePreviewActivity.AccidentAlert = new Alert(context);
        // Any language code other than "BN" gets the English title and message.
        if (AppLanguage.GetLanguage(context).equals("BN")) {
            CameraXLivePreviewActivity.AccidentAlert.setTitle("আপনি কি এই মাত্র দুর্ঘটনার মুখোমুখি হয়েছেন?");
            CameraXLivePreviewActivity.AccidentAlert.setMessage("মুখে \"<b>হ্যাঁ</b>\" কিংবা \"<b>না</b>\" বলতে পারেন");
        } else {
            CameraXLivePreviewActivity.AccidentAlert.setTitle("Did you just face an accident?");
            CameraXLivePreviewActivity.AccidentAlert.setMessage("You san say \"<b>Yes</b>\" or \"<b>No</b>\"");
        }
        // The button labelled "no" rejects the accident: it closes the dialog and stops the
        // countdown without broadcasting.
        CameraXLivePreviewActivity.AccidentAlert.setPositveButton(context.getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraXLivePreviewActivity.AccidentAlert.dismiss();
                if (cTimer[0] != null) {
                    cTimer[0].cancel();
                }
            }
        });
        // The button labelled "yes" confirms at once: it broadcasts and then cancels the
        // countdown, so onFinish cannot send a second event.
        CameraXLivePreviewActivity.AccidentAlert.setNegativeButton(context.getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraXLivePreviewActivity.AccidentAlert.dismiss();
                AppConstants.isAccidentBroadcasted = true;
                Intent intent = new Intent("accidentEvent-event");
                intent.putExtra("message", "accident");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                if (cTimer[0] != null) {
                    cTimer[0].cancel();
                }
            }
        });

        // The countdown starts only once the dialog is actually shown; if show() is skipped below,
        // no timer runs and nothing is broadcast automatically.
        CameraXLivePreviewActivity.AccidentAlert.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                final TextView tv = CameraXLivePreviewActivity.AccidentAlert.getTextView();
                tv.setText("10s");
                LinearLayout textBodyView = CameraXLivePreviewActivity.AccidentAlert.getTextBodyView();
                // The voice-answer hint is shown only while the speech recognition service runs;
                // in PiP mode INVISIBLE keeps its space, while GONE collapses it.
                if (ServiceStatus.isMyServiceRunning(SpeechRecognitionListener.class, context)) {
                    textBodyView.setVisibility(View.VISIBLE);
                } else {
                    if (HomeActivity.isInPipMode) {
                        textBodyView.setVisibility(View.INVISIBLE);
                    } else {
                        textBodyView.setVisibility(View.GONE);
                    }
                }
                // Stores the new timer in the shared slot, so both buttons cancel this one.
                cTimer[0] = new CountDownTimer(10000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Because of left-to-right evaluation, the long seconds value plus 1 is
                        // added before "s" is appended; toSeconds truncates, so 9500 ms shows
                        // "10s" and 999 ms shows "1s".
                        String s = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1 + "s";
                        tv.setText(s);
                    }

                    public void onFinish() {
                        // Dismisses only if the driver has not already closed the dialog.
                        if (CameraXLivePreviewActivity.AccidentAlert.isShowing()) {
                            CameraXLivePreviewActivity.AccidentAlert.dismiss();
                        }
                        AppConstants.isAccidentBroadcasted = true;
                        Intent intent = new Intent("accidentEvent-event");
                        intent.putExtra("message", "accident");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }

                };

                cTimer[0].start();
            }
        });
        // params is only filled and applied in PiP mode.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // In PiP mode the dialog becomes an overlay window so it can appear over other apps:
        // TYPE_SYSTEM_ALERT before API 26, TYPE_APPLICATION_OVERLAY from 26 on.
        if (HomeActivity.isInPipMode) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                CameraXLivePreviewActivity.AccidentAlert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            } else {
                CameraXLivePreviewActivity.AccidentAlert.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            // Above API 29 the height is fixed at 520 pixels; otherwise it wraps its content.
            // Width fills the screen in both cases.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                params.copyFrom(CameraXLivePreviewActivity.AccidentAlert.getWindow().getAttributes());
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = 520;
            } else {
                params.copyFrom(CameraXLivePreviewActivity.AccidentAlert.getWindow().getAttributes());
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
        }
        if (!CameraXLivePreviewActivity.AccidentAlert.isShowing()) {
            // The alarm is skipped while text-to-speech is talking, but the dialog is still shown.
            if (!AppConstants.isTTSTalking) {
                HomeActivity.playAccidentAlarmSound();
            }
            CameraXLivePreviewActivity.AccidentAlert.setCanceledOnTouchOutside(false); // not called cancel event when clicked outside of alert window
            // No dialog appears when the activity is finishing or the trip package type is 4; then
            // the timer in onShow never starts either.
            if (!activity.isFinishing() && AppConstants.UserPackageTypeDuringTrip != 4) {
                CameraXLivePreviewActivity.AccidentAlert.show();
            }
            // The PiP size is applied to the window after show().
            if (HomeActivity.isInPipMode) {
                CameraXLivePreviewActivity.AccidentAlert.getWindow().setAttributes(params);
            }
        }
    }

}
