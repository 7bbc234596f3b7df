/*
 * Background task that turns a set of still images into an MP4 at 4 frames per second, uploads it
 * to S3 with public-read access, records its URL with the backend and then asks the backend to
 * send a notification. Control passes from doInBackground to convertImageToVideo, then to
 * SaveImageToCloud, then to saveUrl when the transfer completes, and to sendPushToOnwer when the
 * backend reports success. Shared state lives in Singleton (phone, AuthToken, apiKey, language),
 * in SingletonTask's "EvidenceNow" entry and in AppConstants. Both backend calls retry once with a
 * refreshed token after an AUTH_FAILED note.
 */
package com.tallador.digitaldriver.GetUploadEvidenceCloud;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GeneralModelClasses.sendFcmNotificationReq;
import com.tallador.digitaldriver.GeneralModelClasses.sendFcmNotificationRes;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.TripfileData;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.UpdateTripEvidenceReq;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.UpdateTripEvidenceRes;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.UpdateTripEvidenceResData;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.SingletonTask;

import java.io.File;
import java.security.Security;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Rational;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class uploadEvidenceImagesBasic extends AsyncTask<Object, Void, Void> {
    /**
     * Used for the files directory, string resources, TransferUtility and token refresh. Only the
     * Context constructor sets it.
     */
    Context context;

    public uploadEvidenceImagesBasic() {
    }

    public uploadEvidenceImagesBasic(Context context) {

        this.context = context;
    }

    /**
     * Arguments are positional: [0] trip id (Integer), [1] evidence id (Integer), [2] detection
     * time (String), [3] evidence type (Integer), [4] images (File[]). Any other order or type
     * fails the casts. Returns null because results travel through the later callbacks instead.
     */
    @Override
    protected Void doInBackground(Object[] strings) {
        //evidence image files save
        Integer tripId, evidencedId, evidencedType;

        File[] fileArray;
        tripId = (Integer) strings[0];
        evidencedId = (Integer) strings[1];
        String detection_time = (String) strings[2];
        evidencedType = (Integer) strings[3];
        fileArray = (File[]) strings[4];
        Log.e("save image", "stage 3, size: " + fileArray.length);
        convertImageToVideo(context, tripId, evidencedType, evidencedId, fileArray, detection_time);


        return null;
    }


    /**
     * Encodes the images in array order into <filesDir>/video/<evidenceId>/1.mp4. For example,
     * evidence id 42 gives .../video/42/1.mp4, so a second run with the same id writes to the same
     * file.
     */
    public void convertImageToVideo(Context context, Integer tripId, Integer evidenceType, Integer evidencedId, File[] fileArray, String detection_time) {

        Log.e("save image", "stage 4, size: " + fileArray.length);

        File dir = new File(context.getFilesDir() + File.separator + "video" + File.separator + evidencedId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File video_file = new File(dir, "1.mp4");
        // Stores the local path under "EvidenceNow" before encoding. saveUrl later replaces it
        // with the remote URL.
        SingletonTask.SaveString("EvidenceNow", video_file.getAbsolutePath());
        Log.e("evidence video_file", video_file.getAbsolutePath());
        FileChannelWrapper out = null;

        try {
            try {
                out = NIOUtils.writableFileChannel(video_file.getAbsolutePath());
                // 4 frames per second
                AndroidSequenceEncoder encoder = new AndroidSequenceEncoder(out, Rational.R(4, 1));
                for (File file : fileArray) {
                    try {
                        // A frame that fails to decode or encode is logged and skipped, so the
                        // remaining images are still encoded.
                        encoder.encodeImage(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e("exception: ", String.valueOf(ex.getMessage()));
                    }
                }
                // Completes the MP4 output. If opening the channel or creating the encoder throws,
                // this is skipped and the outer catch only prints the trace.
                encoder.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {

            // Runs even after an exception, so the channel is closed; out is still null if opening
            // the file failed.
            NIOUtils.closeQuietly(out);
        }


        // Only a non-empty video moves on to deletion and upload. Otherwise nothing further
        // happens and the images are kept.
        if (video_file.exists() && video_file.length() > 0) {

            // Source images are removed only for type 1, which sendPushToOnwer treats as an
            // accident; other types keep their images.
            if (evidenceType == 1) {
                for (File tempFile : fileArray) {
                    if (tempFile.delete()) {
                        Log.e("delete all offline image files", "for non evidence trip");
                    }
                }
            }

            SaveImageToCloud(tripId, evidencedId, video_file, detection_time, evidenceType);

        }
    }

    /**
     * Builds an S3 client from credentials and names in string resources and starts an
     * asynchronous upload. saveUrl runs only from the transfer listener, after the upload
     * finishes.
     */
    private void SaveImageToCloud(final Integer tripId, final Integer evidencedId, final File videoFile, final String detection_time, final Integer evidenceType) {
        Log.e("SaveImageToCloud", "SaveImageToCloud");
        final String phone = Singleton.instance().fetchValueString("phone");
        final String aws_accesskey = context.getString(R.string.aws_accesskey);
        final String aws_secretkey = context.getString(R.string.aws_secretkey);
        final String aws_bucket = context.getString(R.string.aws_drivesafe_bucket_public);
        final String aws_folder = context.getString(R.string.aws_evidence_folder);
        final String aws_end_point = context.getString(R.string.aws_upload_endpoint);


        BasicAWSCredentials credentials = new BasicAWSCredentials(aws_accesskey, aws_secretkey);
        AmazonS3 s3Client = new AmazonS3Client(credentials);
        // Sets the process-wide Java DNS cache lifetime for successful lookups to 60 seconds.
        java.security.Security.setProperty("networkaddress.cache.ttl", "60");
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        // The endpoint from resources replaces the host that the region setting would otherwise
        // select.
        s3Client.setEndpoint("https://" + aws_end_point + "/");

        TransferUtility transferUtility =
                new TransferUtility(s3Client, context);
        File file_ = new File(String.valueOf(videoFile.getAbsoluteFile()));
        if (file_.exists()) {
            // The key is folder/phone-without-first-character/tripId/evidenceId/1.mp4; for
            // example, phone "+123" becomes "123". saveUrl rebuilds the same path for the public
            // URL, so the two must change together.
            TransferObserver observer = transferUtility.upload(aws_bucket, aws_folder + "/" + phone.substring(1) + "/" + tripId + "/" +
                    evidencedId + "/" + file_.getName(), file_, CannedAccessControlList.PublicRead);
            // Progress and error callbacks do nothing, so a failed transfer never reaches saveUrl
            // and the local video stays in place.
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState transferState) {
                    String name = transferState.name();
                    // The first backend attempt passes false, which leaves room for one
                    // token-refresh retry.
                    if (name.equals("COMPLETED")) {
                        saveUrl(context, tripId, evidenceType, evidencedId, detection_time, videoFile, false);
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                }

                @Override
                public void onError(int id, Exception e) {

                }

            });
        }
    }

    /**
     * Reports the uploaded video's public URL and folder URL to the backend. Auth marks a retry:
     * null or false allows one token refresh, while true only logs a further AUTH_FAILED.
     */
    private void saveUrl(final Context context, final Integer tripId, final Integer evidencedType, final Integer evidencedId,
                         String detection_time, final File videoFile, final Boolean Auth) {
        Log.e("save image", "stage 7");
        final String aws_accesskey = context.getString(R.string.aws_accesskey);
        final String aws_secretkey = context.getString(R.string.aws_secretkey);
        final String aws_bucket = context.getString(R.string.aws_drivesafe_bucket_public);
        final String aws_folder = context.getString(R.string.aws_evidence_folder);
        final String aws_end_point = context.getString(R.string.aws_upload_endpoint);

        final String phone = Singleton.instance().fetchValueString("phone");
        final String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        final String apiKey = Singleton.instance().fetchValueString("apiKey");

        String fileName = videoFile.getName();
        String Url = "https://" + aws_bucket + "." + aws_end_point + "/" + aws_folder + "/" + phone.substring(1) + "/" +
                tripId + "/" + evidencedId + "/" + fileName;


        // Overwrites the local path stored earlier, so "EvidenceNow" now holds the remote URL.
        SingletonTask.SaveString("EvidenceNow", Url);

        // The same URL without the file name, sent as FolderUrl.
        final String regular_Url = "https://" + aws_bucket + "." + aws_end_point + "/" + aws_folder + "/" + phone.substring(1) + "/" +
                tripId + "/" + evidencedId + "";

        TripfileData tripfileData = new TripfileData();
        tripfileData.setTripId(tripId);
        tripfileData.setDetectionTime(detection_time);
        tripfileData.setFileType(evidencedType);
        tripfileData.setInside(true);
        tripfileData.setUrl(Url);
        tripfileData.setEvidenceId(evidencedId);

        UpdateTripEvidenceReq updateTripEvidenceReq = new UpdateTripEvidenceReq();
        updateTripEvidenceReq.setPhone(phone);
        updateTripEvidenceReq.setAuthToken(AuthToken);
        updateTripEvidenceReq.setApiKey(apiKey);
        updateTripEvidenceReq.setTripFile(tripfileData);
        updateTripEvidenceReq.setFolderUrl(regular_Url);

        // Asynchronous call. An unsuccessful HTTP status, a null Data field or a network failure
        // ends silently and keeps the local video.
        Api.getClient().UpdateTripEvidence(updateTripEvidenceReq).
                enqueue(new Callback<UpdateTripEvidenceResData>() {
                    @Override
                    public void onResponse(Call<UpdateTripEvidenceResData> call,
                                           Response<UpdateTripEvidenceResData> response) {

                        if (response.isSuccessful()) {

                            if (response.body().getData() != null) {
                                UpdateTripEvidenceRes res = response.body().getData();
                                if (res.getSuccess()) {
                                    // The local video is deleted only after the backend confirms.
                                    // The push is then sent with no image URL.
                                    videoFile.delete();
                                    sendPushToOnwer(context, evidencedType, tripId, null, false);

                                } else {
                                    if (res.getNote().equals("AUTH_FAILED")) {
                                        // retry once with a refreshed token
                                        if (Auth == null || !Auth) {
                                            RefreshTokenTask mAuthTask = new RefreshTokenTask(context);
                                            mAuthTask.executeThen(status -> {
                                                if (status != null) {
                                                    // Stored before the retry because saveUrl reads
                                                    // AuthToken from Singleton rather than taking it as
                                                    // a parameter.
                                                    Singleton.instance().storeValueString("AuthToken", status);
                                                    saveUrl(context, tripId, evidencedType, evidencedId, detection_time, videoFile, true);
                                                } else {
                                                    Log.i("auth_issue", "UpdateTripEvidence");
                                                }

                                            });
                                        } else {
                                            Log.i("auth_issue", "UpdateTripEvidence");
                                        }
                                    } else {
                                        Log.i("auth_issue", "UpdateTripEvidence");
                                    }
                                }
                            }
                        }


                    }

                    @Override
                    public void onFailure(Call<UpdateTripEvidenceResData> call,
                                          Throwable t) {
                    }
                });

    }

    /**
     * Asks the backend to send a notification about the evidence, with flags derived from the type
     * and a language code. Before the request it resets the shared basic-user evidence state in
     * AppConstants.
     */
    private static void sendPushToOnwer(final Context context, final int evidencedType, final int tripId, String url_of_image, Boolean Auth) {
        Log.e("save image", "stage 8");
        String phone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = Singleton.instance().fetchValueString("apiKey");
        String mLangCode = Singleton.instance().fetchValueString("language");
        String lan;
        // A stored "null" string counts as missing, and a missing code uses the English resource.
        // The Bengali and English codes pass through unchanged, and any other code, such as "fr",
        // becomes "EN".
        if (mLangCode != null && !mLangCode.equals("null")) {
            if (mLangCode.equals(context.getString(R.string.Change_language_bengali_short))) {
                lan = context.getString(R.string.Change_language_bengali_short);
            } else if (mLangCode.equals(context.getString(R.string.Change_language_english_short))) {
                lan = context.getString(R.string.Change_language_english_short);
            } else {
                lan = "EN";
            }
        } else {
            lan = context.getString(R.string.Change_language_english_short);
        }
        // Type 1 sends accident=true, type 2 sends threat=true, and any other value sends both as
        // false.
        boolean isAccident = false, isThreat = false;
        if (evidencedType == 1) {
            isAccident = true;
            isThreat = false;
        } else if (evidencedType == 2) {
            isAccident = false;
            isThreat = true;
        }
        // Resets the shared image list and flag before the request, whatever its outcome.
        AppConstants.EvidenceImageArrayForBasicUser.clear();
        AppConstants.saveEvidenceImageForBasicUser = true;

        Api.getClient().SendFcmForEvidence(phone, AuthToken, apiKey, isAccident, isThreat, url_of_image, lan, tripId).
                enqueue(new Callback<sendFcmNotificationReq>() {
                    @Override
                    public void onResponse(Call<sendFcmNotificationReq> call,
                                           Response<sendFcmNotificationReq> response) {

                        if (!response.isSuccessful()) {
                            return;
                        }
                        if (response.body().getData() != null) {
                            sendFcmNotificationRes res = response.body().getData();
                            // Only a Success of false is handled. An AUTH_FAILED note gets the
                            // same single refresh-and-retry as in saveUrl, and every other failure
                            // is just logged.
                            if (!res.Success) {
                                if (res.Note.equals("AUTH_FAILED")) {
                                    // retry once with a refreshed token
                                    if (Auth == null || !Auth) {
                                        RefreshTokenTask mAuthTask = new RefreshTokenTask(context);
                                        mAuthTask.executeThen(status -> {
                                            if (status != null) {
                                                Singleton.instance().storeValueString("AuthToken", status);
                                                // The retry keeps the original image URL and passes
                                                // true, so a second AUTH_FAILED is not retried
                                                // again.
                                                sendPushToOnwer(context, evidencedType, tripId, url_of_image, true);
                                            } else {
                                                Log.i("auth_issue", "SendFcmForEvidence");
                                            }

                                        });
                                    } else {
                                        Log.i("auth_issue", "SendFcmForEvidence");
                                    }
                                } else {
                                    Log.i("auth_issue", "SendFcmForEvidence");
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<sendFcmNotificationReq> call, Throwable t) {
                    }
                });

    }
}
