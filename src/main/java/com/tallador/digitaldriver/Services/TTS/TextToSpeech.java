/*
 * Speaks one message through the platform speech engine, choosing Bangla or English text from the
 * stored "language" setting. The constructor creates the engine with this object as its init
 * listener and keeps both texts. The engine later calls onInit, which sets the language, speaks
 * the chosen text and then releases the engine once the utterance finishes or fails.
 * AppConstants.isTTSTalking is a shared static flag that the progress callbacks raise and clear.
 */
package com.tallador.digitaldriver.Services.TTS;

import android.content.Context;
import android.speech.tts.UtteranceProgressListener;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.Task.SingletonTask;

import java.util.Locale;

public class TextToSpeech implements android.speech.tts.TextToSpeech.OnInitListener{

    private final Context classContext ;
    android.speech.tts.TextToSpeech tts;
    String textToUtter;
    String textBN;
    String textEN;

    public  TextToSpeech(Context contxt,String txtbn,String txtEN){
        tts = new android.speech.tts.TextToSpeech(contxt,this);
        tts.setPitch(1);
        tts.setSpeechRate(1.1f);
        this.textBN = txtbn;
        this.textEN = txtEN;
        classContext =contxt;
    }

    @Override
    public void onInit(int status) {
        if (status == android.speech.tts.TextToSpeech.SUCCESS) {
            String language;
            language = SingletonTask.GetString("language");
            // No stored setting means English.
            if(language == null){
                language= "EN";
            }
            // A setting such as "BN" tries the bn-BD locale; if the engine reports missing data or
            // no support, the English locale and English text are used instead.
            if(language.startsWith("BN")) {
                int result = tts.setLanguage(new Locale("bn", "BD"));
                textToUtter = textBN;
                if (result == android.speech.tts.TextToSpeech.LANG_MISSING_DATA || result == android.speech.tts.TextToSpeech.LANG_NOT_SUPPORTED) {
                    tts.setLanguage(Locale.ENGLISH);
                    textToUtter = textEN;
                }
            } else if(language.startsWith("EN")) {
                tts.setLanguage(Locale.ENGLISH);
                textToUtter = textEN;
            }
            tts.setPitch(1);
            tts.setSpeechRate(1.1f);
            tts.speak(textToUtter, android.speech.tts.TextToSpeech.QUEUE_FLUSH, null, "android.speech.tts.TTS_QUEUE_PROCESSING_COMPLETED");
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    // isTTSTalking stays true from start until onDone or onError clears it.
                    AppConstants.isTTSTalking = true;
                }

                @Override
                public void onDone(String utteranceId) {
                    // Shutting down releases the engine, so each instance speaks only one message.
                    AppConstants.isTTSTalking = false;
                    tts.shutdown();

                }

                @Override
                public void onError(String utteranceId) {
                    AppConstants.isTTSTalking = false;
                    tts.shutdown();
                }

            });
        } else {
            // Failed initialization releases the engine without speaking.
            tts.shutdown();
        }
    }

}
