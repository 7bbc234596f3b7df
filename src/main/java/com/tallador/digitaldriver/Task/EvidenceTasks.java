/*
 * Handles accident or threat evidence along two paths: playing recorded video and uploading
 * captured images. showEvidence hides the caller's spinner, then either plays one clip in a dialog
 * or shows a not-found toast. getEvidenceId asks the server for an evidence id. On success it
 * snapshots HomeActivity.EvidenceImageArray, sorts the files by name with traverse and hands them
 * to UploadRequestEvidence. When the server answers AUTH_FAILED, it refreshes the token once and
 * calls itself again with isAuthTokenRefreshed set to true, so a second failure is only logged.
 */
package com.tallador.digitaldriver.Task;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.UploadRequestEvidence;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.Evidence;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.GetEvidenceIdReq;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.GetEvidenceIdResData;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Singleton.Singleton;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EvidenceTasks {

    public static void showEvidence(Activity activity, Context context, AlertDialog evidenceAlertDialog,
                                    ProgressBar getEvidenceBar,
                                    String FolderUrl){


        // Both a null reference and the literal text "null" count as no evidence and lead to the
        // toast branch.
        if(FolderUrl != null && !FolderUrl.equals("null")) {

            getEvidenceBar.setVisibility(View.INVISIBLE); //spin bar is invisible

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
            View modalMaps = LayoutInflater.from(activity).inflate(R.layout.acc_evd_slideshow, null, false);

            ImageView cancelSlideshow = modalMaps.findViewById(R.id.cancel_slideshow);
            ImageView replaySlideshow = modalMaps.findViewById(R.id.repeat_slideshow);
            VideoView videoView = modalMaps.findViewById(R.id.videoView);
            ProgressBar evidence_loading = modalMaps.findViewById(R.id.evidence_loading);
            evidence_loading.setVisibility(View.VISIBLE);


            mBuilder.setView(modalMaps);
            AlertDialog finalEvidenceAlertDialog = mBuilder.create();
            // The dialog is shown only while the activity is not finishing; playback and listeners
            // are still set up either way.
            if (!activity.isFinishing()) {
                finalEvidenceAlertDialog.setCanceledOnTouchOutside(false);
                finalEvidenceAlertDialog.show();
            }


            // A path ending in .mp4 is played as a single file, and any other path is taken as a
            // folder whose 1.mp4 is played. For example, /a/b.mp4 plays as is, and /a/b plays
            // /a/b/1.mp4. In /a/v1.2/clip the extension found is .2/clip, so /a/v1.2/clip/1.mp4 is
            // played.
            if(FolderUrl.contains(".")) {
                String ext = FolderUrl.substring(FolderUrl.lastIndexOf("."));
                if (ext.equals(".mp4")) {
                    videoView.setVideoPath(FolderUrl);
                } else { //folder
                    videoView.setVideoPath(FolderUrl + "/1.mp4");
                }
            }else { //folder
                videoView.setVideoPath(FolderUrl + "/1.mp4");
            }



            // Playback starts only after preparation, at the moment the spinner is hidden.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    evidence_loading.setVisibility(View.INVISIBLE);
                    videoView.start();
                }
            });

            // Returning false leaves the error unhandled, so VideoView goes on with its own error
            // handling after the toast.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    Print.showToastShort(context, context.getString(R.string.Trip_accident_evidence_not_found_toast));
                    return false;
                }
            });


            cancelSlideshow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalEvidenceAlertDialog.cancel();
                }
            });

            replaySlideshow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restarts whatever clip is loaded without setting the path again.
                    if(FolderUrl != null && !FolderUrl.equals("null")) {

                        videoView.start();

                    }
                }
            });
        }else{

            getEvidenceBar.setVisibility(View.INVISIBLE); //spin bar is invisible
            Print.showToastShort(context,context.getString(R.string.Trip_accident_evidence_not_found_toast));

        }
    }

    /**
     * Requests an evidence id for TripId and uploads the current evidence images under it. Nothing
     * is sent when EvidenceImageArray is null or isInternet is false. isAuthTokenRefreshed marks a
     * call that is already a retry after a token refresh.
     */
    public static void getEvidenceId(Context context, Integer TripId,
                                     String ownerPhone,String driverSafe,
                                     Boolean isInternet,
                                     Boolean isAuthTokenRefreshed){
        if(HomeActivity.EvidenceImageArray !=null && isInternet) {
            Log.e("reached", "getEvidenceId");

            // Credentials are read from the Singleton store on every call, so a retry picks up the
            // AuthToken stored after a refresh.
            String phone = Singleton.instance().fetchValueString("phone");
            String AuthToken = Singleton.instance().fetchValueString("AuthToken");
            String apiKey = Singleton.instance().fetchValueString("apiKey");

            GetEvidenceIdReq req = new GetEvidenceIdReq();
            req.Phone = phone;
            req.AuthToken = AuthToken;
            req.apikey = apiKey;

            Evidence evidence = new Evidence();
            evidence.TripId = TripId;

            // The request carries the current UTC time as EvidenceTime.
            String d = TimeTasks.GetUtcTime();

            evidence.EvidenceTime = d;
            // The type is 2 when HomeActivity.isThreat is set and 3 otherwise; the same rule is
            // applied again at upload time, reading isThreat at that later moment.
            if (HomeActivity.isThreat){
                evidence.EvidenceType = 2;
            }else {
                evidence.EvidenceType = 3;
            }


            req.evidence = evidence;
            // Retrofit runs the call asynchronously, so HomeActivity's shared fields are read in
            // the callback when the response arrives, not when the call was made.
            Api.getClient().GetEvidenceId(req).enqueue(new Callback<GetEvidenceIdResData>() {
                @Override
                public void onResponse(Call<GetEvidenceIdResData> call, Response<GetEvidenceIdResData> response) {
                    if(response.isSuccessful()) {
                        if(response.body().getData() != null) {
                            if (response.body().getData().Success) {
                                // These shadow the outer TripId and come from the response, so the
                                // upload uses the ids the server returned.
                                Integer TripId = response.body().getData().TripId;
                                Integer EvidenceId = response.body().getData().EvidenceId;

                                Log.e("image delete", "stopped");

                                // Files are built from a new set copied from EvidenceImageArray,
                                // so the list for this upload is fixed at this moment.
                                HomeActivity.TempEvidenceImageArray = new HashSet<>(HomeActivity.EvidenceImageArray);

                                Integer count2 = HomeActivity.TempEvidenceImageArray.size(); //image count
                                Integer count = 0;
                                // The array is sized from the snapshot, so each path fills exactly
                                // one slot.
                                File[] fileArray = new File[count2];
                                for (String x : HomeActivity.TempEvidenceImageArray) {
                                    File f = new File(x);
                                    fileArray[count++] = f;
                                }
                                // Sorting by name makes fileArray[0], whose name is sent as
                                // imgName, the first name in order; HashSet iteration order is not
                                // sorted.
                                fileArray = traverse(fileArray);

                                //get time
                                // The upload time is taken when the response arrives, not when the
                                // request was sent.
                                String d = TimeTasks.GetUtcTime();
                                Integer tId = -1;
                                Integer evidenceType;
                                if (HomeActivity.isThreat) {
                                    evidenceType = 2;
                                } else {
                                    evidenceType = 3;
                                }
                                // An empty snapshot starts no upload.
                                if (fileArray.length > 0) {
                                    String imgName = fileArray[0].getName();
                                    Log.e("save image", "stage 2, count: " + count2);
                                    // The arguments in order are the server TripId and EvidenceId,
                                    // the response time, the type, the owner's phone, the sorted
                                    // files, the first file's name and driverSafe.
                                    new UploadRequestEvidence(context).execute(TripId, EvidenceId, d, evidenceType, ownerPhone, fileArray, imgName, driverSafe);
                                }
                            } else {
                                // Only the AUTH_FAILED note leads to a token refresh; any other
                                // failure note is just logged.
                                if (response.body().getData().Note.equals("AUTH_FAILED")) {
                                    // A call that is already a retry does not refresh again, so a
                                    // token that keeps failing cannot cause a loop.
                                    if (isAuthTokenRefreshed != null && isAuthTokenRefreshed == true) {
                                        //do not refresh now
                                        Log.i("auth_issue", "GetEvidenceId");
                                    } else {
                                        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                        // Runs once the token refresh has finished, then retries.
                                        refreshTokenTask.executeThen(token -> {
                                            if (token != null) {
                                                // The new token is stored before the retry because
                                                // the retry reads AuthToken from the Singleton.
                                                Singleton.instance().storeValueString("AuthToken", token);
                                                //auth_key is now updated
                                                getEvidenceId(context, TripId,
                                                        ownerPhone, driverSafe,
                                                        isInternet, true);

                                            } else {
                                                //null
                                                Log.i("auth_issue", "GetEvidenceId");
                                            }

                                        });
                                    }

                                } else {
                                    Log.i("auth_issue", "GetEvidenceId");
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetEvidenceIdResData> call, Throwable t) {
                    // Network failures are only logged, and no retry is made.
                    Log.e("failed getEvidenceId", String.valueOf(t.getMessage()));
                }
            });
        }
    }

    /**
     * Sorts the array in place by file name as text and returns the same array; a null array or
     * one with fewer than two files is returned unchanged. Because names compare as text, 10.jpg
     * sorts before 2.jpg.
     */
    public static File[] traverse(File[] filesArray){
        if (filesArray != null && filesArray.length > 1) {
            Arrays.sort(filesArray, new Comparator<File>() {
                @Override
                public int compare(final File object1, final File object2) {
                    return object1.getName().compareTo(object2.getName());
                }
            });
        }
        return filesArray;
    }
}
