/*
 * Speaks short announcements in two languages for road alerts, mute state, connectivity changes,
 * traffic events and caller names, handing a Bangla string and an English string together to
 * TextToSpeech. Every method uses the same gate: speech starts only when neither
 * AppConstants.isTTSTalking nor AppConstants.isMediaPlaying is set. isTTSTalking is set to true
 * just before the TextToSpeech object is built, so a request that arrives while either flag is up
 * is dropped, not queued. AskIfTrafficEventActiveNow also records the asked event in shared
 * AppConstants fields for ten seconds.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.os.Handler;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.Services.TTS.TextToSpeech;

public class TTSVoicePlay {
    /**
     * Speaks a crossed-road-feature message only while AppConstants.isSBAlertEnabled is true; with
     * it off, nothing is spoken and no flag changes.
     */
    public static void playVoiceWarning(Context context, Integer alertType) {

        if (AppConstants.isSBAlertEnabled) {
            String banglaVoice = "স্পিড ব্রেকার পার হলো";
            String englishVoice = "Crossed speed breaker";

            if (alertType == null) {
                // no type given: keep the speed breaker warning
            } else if (alertType == AppConstants.SpeedBreakerType) {
                banglaVoice = "স্পিড ব্রেকার পার হলো";
                englishVoice = "Crossed speed breaker";
            } else if (alertType == AppConstants.RoadbumpType) {
                banglaVoice = "খারাপ রাস্তা পার হলো";
                englishVoice = "Crossed road bump";
            } else {
                // Any other type yields empty strings, yet the gate below still sets isTTSTalking
                // and builds TextToSpeech with them.
                banglaVoice = "";
                englishVoice = "";
            }

            if (!AppConstants.isTTSTalking && !AppConstants.isMediaPlaying) {
                AppConstants.isTTSTalking = true;
                new TextToSpeech(context, banglaVoice, englishVoice);
            }
        }

    }


    public static void playThankYouVoice(Context context) {

        if (!AppConstants.isTTSTalking && !AppConstants.isMediaPlaying) {
            AppConstants.isTTSTalking = true;
            new TextToSpeech(context, "ধন্যবাদ", "Thank you");
        }

    }

    public static void PlayVoiceInputTrafficAlert(Context context, String banglaVoice, String englishVoice) {
        if (!AppConstants.isTTSTalking && !AppConstants.isMediaPlaying) {
            AppConstants.isTTSTalking = true;
            new TextToSpeech(context, banglaVoice, englishVoice);
        }
    }

    /**
     * Only the exact, case-sensitive value "mute" selects the muted message; any other string,
     * including "MUTE", announces unmuted. A null MuteUnmute throws NullPointerException before
     * the gate is checked.
     */
    public static void Mute(Context context, String MuteUnmute) {
        String ttsBen, ttsEng;
        if (MuteUnmute.equals("mute")) {
            ttsBen = "মিউট করা হয়েছে";
            ttsEng = "Muted";
        } else {
            ttsBen = "আন্মিউট করা হয়েছে";
            ttsEng = "Unmuted";
        }
        if (!AppConstants.isTTSTalking && !AppConstants.isMediaPlaying) {
            AppConstants.isTTSTalking = true;
            new TextToSpeech(context, ttsBen, ttsEng);
        }

    }

    public static void InternetOffPlay(Context context) {
        if (!AppConstants.isTTSTalking && !AppConstants.isMediaPlaying) {
            AppConstants.isTTSTalking = true;
            new TextToSpeech(context, "ইন্টারনেট নেই, ভয়েস কমান্ড কাজ করবে না",
                    "Internet is not available, voice command will not work");
        }

    }

    public static void InternetOnPlay(Context context) {
        if (!AppConstants.isTTSTalking && !AppConstants.isMediaPlaying) {
            AppConstants.isTTSTalking = true;
            new TextToSpeech(context, "ইন্টারনেট কানেকশন অন হয়েছে",
                    "Internet connection is back");
        }

    }

    /**
     * The same trafficEvent text is passed as both the Bangla and the English string, so it is
     * spoken unchanged whichever language is chosen.
     */
    public static void PlayTrafficEvent(Context context, String trafficEvent) {
        if (!AppConstants.isTTSTalking && !AppConstants.isMediaPlaying) {
            AppConstants.isTTSTalking = true;
            new TextToSpeech(context, trafficEvent,
                    trafficEvent);
        }
    }

    /**
     * Any type other than the three matched here leaves eventType empty, so the spoken question
     * becomes "Is there still  here?".
     */
    public static void AskIfTrafficEventActiveNow(Context context, Integer type, Integer TrafficEventId) {
        String eventType = "";
        if (type == AppConstants.TrafficJamType)
            eventType = "Traffic Jam";
        else if (type == AppConstants.TrafficSergeantType)
            eventType = "Traffic Sergeant";
        else if (type == AppConstants.RoadblockType)
            eventType = "Road block";

        String banglaVoice = "এখানে কি " + eventType + " এখনও আছে?";
        String englishVoice = "Is there still " + eventType + " here?";

        if (!AppConstants.isTTSTalking && !AppConstants.isMediaPlaying) {
            AppConstants.isTTSTalking = true;
            new TextToSpeech(context, banglaVoice, englishVoice);

            // These are set only when the question is actually spoken; if the gate blocks speech,
            // the timer fields keep their previous values.
            AppConstants.IsTrafficEventTimerStarted = true;
            AppConstants.TrafficEventIdAfterTimerStarted = TrafficEventId;

            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the main thread. The reset runs there 10000 ms later,
            // clearing the flag and setting the id to 0. Each accepted call posts its own reset,
            // timed from that call.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppConstants.IsTrafficEventTimerStarted = false;
                    AppConstants.TrafficEventIdAfterTimerStarted = 0;
                }
            }, 10000);

        }
    }

    public static void PlayIncomingCallerName(Context context, String banglaVoice, String englishVoice) {
        if (!AppConstants.isTTSTalking && !AppConstants.isMediaPlaying) {
            AppConstants.isTTSTalking = true;
            new TextToSpeech(context, banglaVoice, englishVoice);
        }
    }
}
