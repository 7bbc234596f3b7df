/*
 * Shows a dialog listing the voice commands and can pause music that is playing. Voicecommands
 * inflates the layout. For package type 4 it hides three command rows and the "please no" row and
 * relabels the yes and no rows as speed-breaker and road-bump entries. The dialog can be closed
 * only with its close icon, which also saves "isLockScreenNow" as "true". checkMusicPlaying does
 * not depend on the dialog.
 */
package com.tallador.digitaldriver.Task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tallador.digitaldriver.R;

public class VoiceCommandTask {
    public static void Voicecommands(Context context, Boolean isShowYesBtn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        LayoutInflater li = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View dialogView = li.inflate(R.layout.voice_commands, null, false);
        LinearLayout maximizeBody = dialogView.findViewById(R.id.maximize_body);
        LinearLayout minimizeBody = dialogView.findViewById(R.id.minimize_body);
        LinearLayout volumeupBody = dialogView.findViewById(R.id.volume_up_body);
        LinearLayout yesBody = dialogView.findViewById(R.id.yes_body);
        TextView yes_title = dialogView.findViewById(R.id.yes_title);
        TextView yes_text = dialogView.findViewById(R.id.yes_text);
        LinearLayout noBody = dialogView.findViewById(R.id.no_body);
        TextView no_title = dialogView.findViewById(R.id.no_title);
        TextView no_text = dialogView.findViewById(R.id.no_text);
        LinearLayout pleaseno_body = dialogView.findViewById(R.id.please_no_body);

        // Only package type 4 changes the layout; every other type shows it as inflated.
        int pkType = GetSavedData.GetPackageType(context);
        if(pkType == 4){
            maximizeBody.setVisibility(View.GONE);
            minimizeBody.setVisibility(View.GONE);
            volumeupBody.setVisibility(View.GONE);
            pleaseno_body.setVisibility(View.GONE);
            yes_title.setText(context.getString(R.string.speedbreaker_quote));
            yes_text.setText(context.getString(R.string.do_speedbreaker_entry));
            no_title.setText(context.getString((R.string.roadbump_quote)));
            no_text.setText(context.getString(R.string.do_roadbump_entry));
        }

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // Both settings are off, so neither an outside tap nor the back key closes the dialog;
        // only the close icon does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        ImageView cancelBtn = dialogView.findViewById(R.id.cancel_voicecommand);
        // Setting the listener after show() still works because the button belongs to the same
        // inflated view.
        cancelBtn.setOnClickListener(view -> {
            // The flag is saved before dismissal, so it is set whenever the user closes the
            // dialog.
            SingletonTask.SaveString("isLockScreenNow", "true");
            dialog.dismiss();
        });
    }

    public static void checkMusicPlaying(Activity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Does nothing when no music is active. Otherwise it dispatches a media pause key-down
        // event to whatever app handles media keys.
        if (audioManager.isMusicActive()) {
            KeyEvent event;
            event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
            audioManager.dispatchMediaKeyEvent(event);
        }
    }

}
