package com.tallador.digitaldriver.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.PhoneCallTasks;
import com.tallador.digitaldriver.Task.TTSVoicePlay;

/**
 * Tracks whether the phone is ringing, for the voice and tap call answer/reject, and speaks the
 * caller's name when call settings ask for it (calltype 4, with ListenCallerName "true").
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    public static boolean isRinging = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            isRinging = true;
            // Android 9+ sends RINGING twice, and only the copy sent with READ_CALL_LOG carries
            // the number; the name is spoken from that one.
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // Login and the home refresh set ListenCallerName "true" for calltype 4 but never
            // back, so the current calltype is checked too.
            String callType = Singleton.instance().fetchValueString("calltype");
            String listenCallerName = Singleton.instance().fetchValueString("ListenCallerName");
            if (number != null && "4".equals(callType) && "true".equals(listenCallerName)
                    && GetSavedData.IsFreeFeatureAvailable(context, AppConstants.feature_call_settings_listern_caller_name)) {
                // TextToSpeech binds a service, which a receiver's own context may not do.
                Context appContext = context.getApplicationContext();
                String callerName = PhoneCallTasks.getContactName(number, appContext);
                // getContactName gives "Incoming call from" for a number not in the contacts.
                if (callerName.equals("Incoming call from")) {
                    callerName = number;
                }
                TTSVoicePlay.PlayIncomingCallerName(appContext, callerName + " কল করছে", "Incoming call from " + callerName);
            }
        } else {
            // IDLE or OFFHOOK: the call ended or was answered.
            isRinging = false;
        }
    }
}
