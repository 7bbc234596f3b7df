/*
 * Plays a numbered series of evidence clips named 1.mp4, 2.mp4 and so on from a folder path inside
 * a dialog. showEvidence inflates the slideshow layout, shows the dialog, loads the first clip and
 * sets up the listeners, which all share the static counter id. The completion listener advances
 * id and loads the next clip, and the replay button resets id to 1. Both of these happen only when
 * emergencyStatus is 4; with any other status the single loaded clip is restarted instead. A null
 * folder path closes the dialog at once and shows a not-found toast.
 */
package com.tallador.digitaldriver.Task;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.tallador.digitaldriver.R;

public class DriverEvidenceTasks {
    /**
     * Number of the clip currently loaded, read and changed by the listeners of the latest
     * showEvidence call; it is static, so each call resets it to 1.
     */
    static int id = 1;

    public static void showEvidence(Activity activity, Context context, AlertDialog evidenceAlertDialog,
                                    String FolderUrl, Integer emergencyStatus, Integer videoCount) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        View modalMaps = LayoutInflater.from(activity).inflate(R.layout.acc_evd_slideshow, null, false);

        ImageView cancelSlideshow = modalMaps.findViewById(R.id.cancel_slideshow);
        ImageView replaySlideshow = modalMaps.findViewById(R.id.repeat_slideshow);
        VideoView videoView = modalMaps.findViewById(R.id.videoView);
        ProgressBar evidence_loading = modalMaps.findViewById(R.id.evidence_loading);

        evidence_loading.setVisibility(View.VISIBLE);

        id = 1;
        // A null count means one clip, and the completion listener then never advances because id
        // 1 is not below 1.
        if (videoCount == null) { //default
            videoCount = 1;
        }
        // Copied to a final local so the anonymous completion listener can read it.
        final Integer finalVideoCount = videoCount;

        mBuilder.setView(modalMaps);
        AlertDialog finalEvidenceAlertDialog = mBuilder.create();
        // The dialog is shown only while the activity is not finishing, but the listeners below
        // are set up either way.
        if (!activity.isFinishing()) {
            finalEvidenceAlertDialog.setCanceledOnTouchOutside(false);
            finalEvidenceAlertDialog.show();
        }

        if (FolderUrl != null) {
            id = 1;
            // For example, a FolderUrl of /x/ev loads /x/ev/1.mp4.
            videoView.setVideoPath(FolderUrl + "/" + id +".mp4");
            // The spinner stays visible until the media is prepared, and playback starts only
            // then.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    evidence_loading.setVisibility(View.INVISIBLE);
                    videoView.start();

                }
            });
        } else {
            // The dialog may not be showing if the activity was finishing, hence the check before
            // dismissing it.
            if (finalEvidenceAlertDialog.isShowing()) {
                finalEvidenceAlertDialog.dismiss();
            }
            Print.showToastShort(context, context.getString(R.string.Trip_accident_evidence_not_found_toast));
        }

        cancelSlideshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalEvidenceAlertDialog.cancel();
            }
        });

        replaySlideshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(FolderUrl!=null) {
                    // For emergency status 4 the series restarts from clip 1, which must be
                    // prepared again; any other status just restarts the clip already loaded.
                    if (emergencyStatus != null && emergencyStatus == 4) {
                        id = 1;
                        evidence_loading.setVisibility(View.VISIBLE);
                        videoView.setVideoPath(FolderUrl + "/" + id + ".mp4");

                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {

                                evidence_loading.setVisibility(View.INVISIBLE);
                                videoView.start();
                            }
                        });
                    }else {
                        videoView.start();
                    }
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Trace with finalVideoCount 3: after clip 1 id becomes 2, after clip 2 it becomes
                // 3, and after clip 3 the test 3 < 3 fails, so playback stops on the last clip.
                if (emergencyStatus != null && emergencyStatus == 4 && id < finalVideoCount) {
                    id = id + 1;
                    evidence_loading.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(FolderUrl + "/" + id + ".mp4");

                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {

                            evidence_loading.setVisibility(View.INVISIBLE);
                            videoView.start();

                        }
                    });
                }
            }
        });
    }
}
