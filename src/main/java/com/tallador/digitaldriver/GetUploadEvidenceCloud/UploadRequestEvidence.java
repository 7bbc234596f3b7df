/*
 * Turns a batch of image files into a 4-frames-per-second MP4, uploads it to an S3 bucket with
 * public-read access, reports the file's URL to the backend, and then asks the backend to notify
 * an owner. Control runs as a chain: doInBackground unpacks its arguments, convertImageToVideo
 * encodes, SaveImageToCloud starts the upload, the transfer listener's COMPLETED state calls
 * saveUrl, and saveUrl's success path calls sendPushToOnwer. Each step reads resources through the
 * context field, and session values (phone, AuthToken, apiKey, language, isPremiumUser) come from
 * the Singleton store. Both backend calls retry once after a token refresh when the reply's Note
 * is AUTH_FAILED.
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
import com.tallador.digitaldriver.GeneralModelClasses.GetBaseResponse;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.TripfileData;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.UpdateTripEvidenceReq;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.UpdateTripEvidenceResData;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.RefreshTokenTask;

import java.io.File;
import java.security.Security;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Rational;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Arguments arrive as an untyped Object array, so the order in doInBackground is the only contract
 * between caller and task; the task produces no result and has no onPostExecute work.
 */
public class UploadRequestEvidence extends AsyncTask<Object, Void, Void> {

    /**
     * Must be set before execute: every later step calls getFilesDir or getString on it.
     */
    Context context;

    /**
     * Leaves context null, so a task built this way fails in convertImageToVideo; use the Context
     * constructor to run the chain.
     */
    public  UploadRequestEvidence() {}

    public UploadRequestEvidence(Context context) {
        this.context = context;
    }

    /**
     * Expects eight slots in this order: trip id (Integer), evidence id (Integer), detection time
     * (String), evidence type (Integer), owner phone (String, null skips the push), images
     * (File[]), first image (String), driver-safe flag (String holding an integer). A value of the
     * wrong type in any slot throws ClassCastException here.
     */
    @Override
    protected Void doInBackground(Object... objects) {

        Integer TripId = (Integer) objects[0];
        Integer EvidenceId = (Integer) objects[1];
        String DetectionTime = (String) objects[2];
        Integer EvidenceType = (Integer) objects[3];
        String ownerPhone = (String) objects[4];
        File []files = (File[]) objects[5];
        String firstImage = (String) objects[6];
        String driverSafe = (String) objects[7];
        Log.e("save image","stage 3, count: "+files.length);

        convertImageToVideo(context, TripId, EvidenceType, EvidenceId, files, DetectionTime, ownerPhone, firstImage,driverSafe);
        return null;
    }


    /**
     * Runs on the background thread; encoding errors are caught and logged, and the upload starts
     * only if a non-empty video file results.
     */
    public void convertImageToVideo(Context context, Integer TripId, Integer TripType, Integer EvidenceId, File []images, String DetectionTime, String ownerPhone, String firstImage,String driverSafe) {

        Log.e("save image","stage 4, count: "+images.length);

        // Each evidence id gets its own folder under the app's private files directory, e.g.
        // evidence 42 writes to files/video/42/1.mp4.
        File destinationFolder = new File(context.getFilesDir() + File.separator + "video" + File.separator + EvidenceId);

        if (!destinationFolder.exists()) {
            destinationFolder.mkdirs();
        }



        // The name is fixed, so a second run for the same evidence id writes to the same path.
        File outputFile = new File(destinationFolder, "1" + ".mp4");

        Log.e("conversion started", "video file");


        FileChannelWrapper ch = null;
        try {
            ch = NIOUtils.writableFileChannel(outputFile.getAbsolutePath());
            // Rational.R(4, 1) is 4 frames per second, so each image lasts a quarter second; 12
            // images give a clip of about 3 seconds.
            AndroidSequenceEncoder encoder = new AndroidSequenceEncoder(ch, Rational.R(4, 1));

            for (File image : images) {
                // The per-image try lets one unreadable file be logged and skipped while the
                // remaining frames are still encoded.
                try {
                    encoder.encodeImage(BitmapFactory.decodeFile(image.getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("exception: ", String.valueOf(e.getMessage()));
                }
            }

            // finish completes the MP4 structure; without it the file on disk would not play even
            // though frames were written.
            encoder.finish();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Runs on success and failure alike so the file channel is released before the size
            // check below.
            NIOUtils.closeQuietly(ch);
        }
        Log.e("conversion done", "video file");

        // If encoding failed before writing anything, the chain stops here with no upload and no
        // server call.
        if (outputFile.exists() && outputFile.length() > 0) {
            SaveImageToCloud(TripId, EvidenceId, outputFile, DetectionTime, TripType, ownerPhone, images, firstImage,driverSafe);
        }
    }

    /**
     * Builds an S3 client from credentials held in string resources and queues the upload through
     * TransferUtility, which returns at once; the rest of the chain continues in the listener. The
     * original image array is only used for the log line.
     */
    private void SaveImageToCloud(Integer TripId, Integer EvidenceId, File file, String DetectionTime, Integer TripType, String ownerPhone, File[] r_OrginalImageGroup, String firstImage,String driverSafe) {
        Log.e("save image","stage 5, count: "+r_OrginalImageGroup.length);
        String Phone = Singleton.instance().fetchValueString("phone");
        String AccessKey = context.getString(R.string.aws_accesskey);
        String SecretKey = context.getString(R.string.aws_secretkey);
        String bucketToUpload = context.getString(R.string.aws_drivesafe_bucket_public);
        String folderToUpload = context.getString(R.string.aws_evidence_folder);
        String Url = context.getString(R.string.aws_upload_endpoint);

        BasicAWSCredentials basicAWSCredentials = new BasicAWSCredentials(AccessKey, SecretKey);

        AmazonS3 amazonS3Client = new AmazonS3Client(basicAWSCredentials);

        // Sets the process-wide DNS cache lifetime to 60 seconds, so host lookups are refreshed at
        // that interval.
        Security.setProperty("networkaddress.cache.ttl", "60");
        amazonS3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        // The endpoint taken from resources replaces the region's default host.
        amazonS3Client.setEndpoint("https://" + Url + "/");

        TransferUtility transferUtility =
                new TransferUtility(amazonS3Client, context);

        File filetoUpload1 = new File(String.valueOf(file.getAbsoluteFile()));

        if (filetoUpload1.exists()) {
            // The object key is folder/phone-without-first-character/trip/evidence/file name; for
            // phone "+123", trip 7 and evidence 42 it ends in 123/7/42/1.mp4. saveUrl builds its
            // URL from the same parts, so both must change together.
            TransferObserver transferObserver = transferUtility.upload(
                    bucketToUpload,     /* The bucket to upload to */
                    folderToUpload + "/" + Phone.substring(1) + "/" + TripId + "/" + EvidenceId + "/" + filetoUpload1.getName(),     /* The key for the uploaded object */
                    filetoUpload1,       /* The file where the data to upload exists */
                    CannedAccessControlList.PublicRead

            );
            transferObserver.setTransferListener(new TransferListener() {

                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only COMPLETED moves the chain on; any other state, progress and errors are
                    // ignored, so a failed upload sends nothing to the backend. The false flag
                    // marks this as the first attempt.
                    if (state.name().equals("COMPLETED")) {
                        saveUrl(context, TripId, TripType, EvidenceId, DetectionTime, ownerPhone, file, firstImage,driverSafe,false);
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onError(int id, Exception ex) {
                }

            });
        }
    }

    private void saveUrl(Context context, Integer TripId, Integer TripType, Integer EvidenceId, String DetectionTime, String ownerPhone, File file, String firstImage,String driverSafe,Boolean authStatus) {
        Log.e("save image","stage 6");
        String Phone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = Singleton.instance().fetchValueString("apiKey");
        String AccessKey = context.getString(R.string.aws_accesskey);
        String SecretKey = context.getString(R.string.aws_secretkey);
        String bucketToUpload = context.getString(R.string.aws_drivesafe_bucket_public);
        String folderToUpload = context.getString(R.string.aws_evidence_folder);
        String Url = context.getString(R.string.aws_upload_endpoint);
        String filename = file.getName();
        String fileUrl = "https://" + bucketToUpload + "." + Url + "/" + folderToUpload + "/" + Phone.substring(1) + "/" + TripId + "/" + EvidenceId + "/" + filename;
        String FolderUrl = "https://" + bucketToUpload + "." + Url + "/" + folderToUpload + "/" + Phone.substring(1) + "/" + TripId + "/" + EvidenceId;
        TripfileData tripfileData = new TripfileData();
        tripfileData.TripId = TripId;
        tripfileData.DetectionTime = DetectionTime;
        tripfileData.FileType = TripType;
        // Inside is always true for evidence sent from this task.
        tripfileData.Inside = true;
        tripfileData.Url = fileUrl;
        tripfileData.EvidenceId = EvidenceId;
        UpdateTripEvidenceReq updateTripEvidenceReq = new UpdateTripEvidenceReq();
        updateTripEvidenceReq.Phone = Phone;
        updateTripEvidenceReq.AuthToken = AuthToken;
        updateTripEvidenceReq.apiKey = apiKey;
        updateTripEvidenceReq.tripFile = tripfileData;
        updateTripEvidenceReq.FolderUrl = FolderUrl;

        Api.getClient().UpdateTripEvidence(updateTripEvidenceReq).enqueue(new Callback<UpdateTripEvidenceResData>() {
            @Override
            public void onResponse(Call<UpdateTripEvidenceResData> call, Response<UpdateTripEvidenceResData> response) {
                if (response.isSuccessful()) {
                    if (response.body().getData() != null) {
                        if (response.body().getData().Success) {
                            // The flag is stored as a string; parseBoolean yields true only for
                            // "true" in any case, so a missing value counts as non-premium and
                            // sets the delete flag.
                            if (!Boolean.parseBoolean(Singleton.instance().fetchValueString("isPremiumUser"))) {
                                HomeActivity.isDeleteFile = true;
                            }
                            // The shared image list is cleared and the local video removed only
                            // after the backend accepts the URL; on any other outcome the video
                            // stays on disk.
                            HomeActivity.TempEvidenceImageArray.clear();
                            file.delete();

                            if (ownerPhone != null) {
                                sendPushToOnwer(context, ownerPhone, TripId, EvidenceId, firstImage,driverSafe,false);
                            }
                        } else {
                            if (response.body().getData().Note.equals("AUTH_FAILED")) {
                                if (authStatus!=null&&authStatus){
                                    Log.i("auth_issue", "UpdateTripEvidence");
                                }
                                else {

                                // The new token is stored in the Singleton before the retry
                                // because saveUrl reads AuthToken from there, not from an
                                // argument.
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                refreshTokenTask.executeThen(newToken -> {
                                    if (newToken!=null){
                                        Singleton.instance().storeValueString("AuthToken", newToken);
                                        // Passing true means a second AUTH_FAILED only logs, so at
                                        // most one refresh happens per upload.
                                        saveUrl(context, TripId, TripType, EvidenceId, DetectionTime, ownerPhone, file, firstImage,driverSafe,true);
                                    }else {
                                        Log.i("auth_issue", "UpdateTripEvidence");
                                    }
                                });

                                }

                            } else {
                                Log.i("auth_issue", "UpdateTripEvidence");
                            }
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<UpdateTripEvidenceResData> call, Throwable t) {
            }
        });
    }


    /**
     * Static so the refresh callback can call it again without the task instance. The stored
     * language is kept if it matches the Bengali or English short code from resources; any other
     * value becomes "EN", and null or the text "null" becomes the English resource code.
     */
    private static void sendPushToOnwer(Context context, String ownerPhone, Integer tripId, Integer evidenceId, String firstImage,String driverSafe,Boolean authRefreshed) {
        Log.e("save image","stage 7");
        String phone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = Singleton.instance().fetchValueString("apiKey");
        String Language = Singleton.instance().fetchValueString("language");

        if (Language != null && !Language.equals("null")) {
            if (Language.equals(context.getString(R.string.Change_language_bengali_short))) {
                Language = context.getString(R.string.Change_language_bengali_short);

            } else if (Language.equals(context.getString(R.string.Change_language_english_short))) {
                Language = context.getString(R.string.Change_language_english_short);

            } else {

                Language = "EN";
            }

        } else {
            Language = context.getString(R.string.Change_language_english_short);

        }

        // A null or non-numeric driverSafe throws NumberFormatException here, before the request
        // is sent.
        Integer isDriveSafeUser = Integer.parseInt(driverSafe);

        Api.getClient().SendFcmForRequestEvidence(phone,AuthToken,apiKey, tripId, evidenceId, ownerPhone, Language, isDriveSafeUser).enqueue(new Callback<GetBaseResponse>() {
            @Override
            public void onResponse(Call<GetBaseResponse> call, Response<GetBaseResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getData() != null) {
                        if (!response.body().getData().Success) {

                            if (response.body().getData().Note.equals("AUTH_FAILED")) {
                                // Same single-retry rule as saveUrl: authRefreshed true after one
                                // refresh, so a repeated AUTH_FAILED only logs.
                                if (authRefreshed!=null&&authRefreshed){
                                    Log.i("auth_issue", "SendFcmForRequestEvidence");
                                }
                                else {
                                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                    refreshTokenTask.executeThen(newToken -> {
                                        if (newToken!=null){
                                            Singleton.instance().storeValueString("AuthToken", newToken);
                                            sendPushToOnwer(context, ownerPhone, tripId, evidenceId, firstImage,driverSafe,true);
                                        }else {
                                            Log.i("auth_issue", "SendFcmForRequestEvidence");
                                        }
                                    });

                                }
                            }
                            else {
                                Log.i("auth_issue", "SendFcmForRequestEvidence");
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetBaseResponse> call, Throwable t) {
            }
        });
    }


}
