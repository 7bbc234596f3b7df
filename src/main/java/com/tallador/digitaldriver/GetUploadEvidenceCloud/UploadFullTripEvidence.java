/*
 * Builds a full-trip evidence video from image files and reports it to the server while online.
 * doInBackground unpacks the arguments and calls convertImageToVideo, which deletes the video last
 * named by "EvidenceNow", encodes the images at four frames per second into
 * files/video/<evidenceId>/<fullTripCounter>.mp4 and, only if that file is non-empty, hands it to
 * SaveImageToCloud. That method starts an S3 upload whose listener calls saveUrl on completion;
 * saveUrl posts the object URL plus the current AppConstants threat and accident flags through
 * Retrofit. A successful reply clears temporary images and flags, and an AUTH_FAILED reply gets
 * one token refresh and one retry.
 */
package com.tallador.digitaldriver.GetUploadEvidenceCloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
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
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.TripfileData;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.UpdateTripEvidenceReq;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.UpdateTripEvidenceResData;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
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

public class UploadFullTripEvidence extends AsyncTask<Object, Void, Void> {
    Context Context;

    public UploadFullTripEvidence() {
    }

    public UploadFullTripEvidence(Context context) {
        this.Context = context;
    }

    @Override
    protected Void doInBackground(Object... objects) {
        // Expected arguments, in order: trip id, evidence id, image files, delete-tmp flag and
        // stop-trip flag; the cast at index 4 unboxes, so a null there throws
        // NullPointerException.
        Integer TripId = (Integer) objects[0];
        Integer EvidenceId = (Integer) objects[1];
        File[] files = (File[]) objects[2];
        Boolean isFileDelete = (Boolean) objects[3];
        boolean stopTrip = (boolean) objects[4];
        Log.e("save full trip image", "stage 2, count: " + files.length);
        convertImageToVideo(Context, TripId, EvidenceId, files, isFileDelete, stopTrip);
        return null;
    }

    public void convertImageToVideo(Context context, Integer tripId, Integer evidenceId, File[] files, Boolean isFileDelete, boolean stopTrip) {
        Log.e("save full trip image", "stage 3, count: " + files.length);
        final File directory = new File(context.getFilesDir() + File.separator + "video" + File.separator + evidenceId);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // Shared static counter, raised before use: from 5 it names the file 6.mp4.
        HomeActivity.fullTripCounter += 1;
        File videoDir = new File(directory, HomeActivity.fullTripCounter + ".mp4");
        // The file last stored as EvidenceNow is deleted before the new path replaces it; a stored
        // literal "null" counts as no value.
        String EvidenceNow = SingletonTask.GetString("EvidenceNow");
        if (EvidenceNow != null && !EvidenceNow.equals("null")) {
            File evidenceNowFile = new File(EvidenceNow);
            if (evidenceNowFile.exists()) {
                evidenceNowFile.delete();
            }
        }
        SingletonTask.SaveString("EvidenceNow", videoDir.getAbsolutePath());
        FileChannelWrapper ch = null;
        Log.e("conversion started", "full trip evidence");
        try {
            // Four frames per second, with each image caught separately so one failure skips only
            // that frame.
            ch = NIOUtils.writableFileChannel(videoDir.getAbsolutePath());
            // for Android use: AndroidSequenceEncoder
            AndroidSequenceEncoder encoder = new AndroidSequenceEncoder(ch, Rational.R(4, 1));
            //add Image File to VideoEncoder...
            for (File file : files) {
                try {
                    Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                    encoder.encodeImage(b);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("exception: ", String.valueOf(e.getMessage()));
                }
            }
            // finish writes the closing MP4 index; if anything before it throws, the outer catch
            // leaves a partial or empty file.
            encoder.finish();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NIOUtils.closeQuietly(ch);
        }
        Log.e("conversion ended", "full trip evidence");
        File v = videoDir;
        // An empty or missing video stops the chain here: nothing is uploaded, no server call is
        // made and the temporary images stay.
        if (v.exists() && v.length() > 0) {
            SaveImageToCloud(tripId, evidenceId, v, files, isFileDelete, stopTrip);
        }
    }

    private void SaveImageToCloud(final Integer TripId, final Integer EvidenceId, final File video, final File[] files, final Boolean isFileDelete, final boolean stopTrip) {
        Log.e("save full trip image", "stage 4, count: " + files.length);
        String phone = Singleton.instance().fetchValueString("phone");
        // The S3 client is rebuilt on every call from credential, bucket, folder and endpoint
        // strings in the app resources.
        String keyID = Context.getString(R.string.aws_accesskey);
        String key = Context.getString(R.string.aws_secretkey);
        String bucket = Context.getString(R.string.aws_drivesafe_bucket_public);
        String folder = Context.getString(R.string.aws_evidence_folder);
        String endpoint = Context.getString(R.string.aws_upload_endpoint);
        AWSCredentials credentials = new BasicAWSCredentials(keyID, key);
        AmazonS3 s3Client = new AmazonS3Client(credentials);
        // This is a JVM-wide security property, so it caps DNS caching at 60 seconds for the whole
        // process, not just this client.
        Security.setProperty("networkaddress.cache.ttl", "60");
        Region region = Region.getRegion(Regions.AP_SOUTHEAST_1);
        s3Client.setRegion(region);
        // The explicit endpoint overrides the host the region alone would pick.
        s3Client.setEndpoint("https://" + endpoint + "/");
        TransferUtility transferUtility = new TransferUtility(s3Client, Context);
        File v = new File(String.valueOf(video.getAbsoluteFile()));
        if (v.exists()) {
            // Object key is folder/phone-without-first-character/trip/evidence/file; for example
            // phone "0123", trip 7, evidence 9 and file 6.mp4 give <folder>/123/7/9/6.mp4. A null
            // or empty phone makes substring throw.
            TransferObserver observer = transferUtility.upload(bucket,
                    folder + "/" + phone.substring(1) + "/" + TripId + "/" + EvidenceId + "/" + v.getName(),
                    v,
                    CannedAccessControlList.PublicRead);
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState transferState) {
                    // Only the COMPLETED state moves on; other states and onError do nothing, so a
                    // failed upload leaves the video on disk and saveUrl is not called.
                    if (transferState.name().equals("COMPLETED")) {
                        saveUrl(Context, TripId, EvidenceId, video, files, isFileDelete, stopTrip, false);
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

    private void saveUrl(Context context, Integer TripId, Integer EvidenceId, File video, File[] files, Boolean isFileDelete, boolean stopTrip, Boolean isAuthRefreshed) {
        Log.e("save full trip image", "stage 5, count: " + files.length);
        String phone = Singleton.instance().fetchValueString("phone");
        String auth_token = Singleton.instance().fetchValueString("AuthToken");
        String api_key = Singleton.instance().fetchValueString("apiKey");
        String bucket = context.getString(R.string.aws_drivesafe_bucket_public);
        String folder = context.getString(R.string.aws_evidence_folder);
        String endpoint = context.getString(R.string.aws_upload_endpoint);
        String singleImageName = video.getName();
        String path = "https://" + bucket + "." + endpoint + "/" + folder + "/" + phone.substring(1) + "/" + TripId + "/" + EvidenceId + "/" + singleImageName;
        String folder_path = "https://" + bucket + "." + endpoint + "/" + folder + "/" + phone.substring(1) + "/" + TripId + "/" + EvidenceId;
        TripfileData trip = new TripfileData();
        trip.TripId = TripId;
        trip.Inside = true;
        trip.Url = path;
        trip.EvidenceId = EvidenceId;

        UpdateTripEvidenceReq req = new UpdateTripEvidenceReq();
        req.Phone = phone;
        req.AuthToken = auth_token;
        req.apiKey = api_key;
        req.tripFile = trip;
        req.FolderUrl = folder_path;
        // Flags are read when the upload completes, not when the video was encoded, so a detection
        // raised in between is sent with this video.
        req.isAccidentDetected = AppConstants.isAccidentDetected;
        req.accidentDetectedDatetime = AppConstants.accidentDetectedDatetime;
        req.isThreatDetected = AppConstants.isThreatDetected;
        req.threatDetectedDatetime = AppConstants.threatDetectedDatetime;
        Call<UpdateTripEvidenceResData> call1 = Api.getClient().UpdateTripEvidence(req);
        call1.enqueue(new Callback<UpdateTripEvidenceResData>() {
            @Override
            public void onResponse(Call<UpdateTripEvidenceResData> call, Response<UpdateTripEvidenceResData> response) {
                if (response.isSuccessful()) {
                    // body() is taken to be non-null whenever the response is successful.
                    if (response.body().getData() != null) {
                        UpdateTripEvidenceResData resData = response.body();
                        if (resData.getData().Success) {
                            // Only on server success and when requested: every entry directly in
                            // files/images/tmp is deleted.
                            if (isFileDelete) {
                                File sdcard = new File(context.getFilesDir() + File.separator + "images");
                                File tmpdir = new File(sdcard + File.separator + "tmp");
                                if (tmpdir.exists()) {
                                    Log.e("Accident temp Image folder deleted>>>>>", "deleted");
                                }
                                File[] files = tmpdir.listFiles();
                                for (File file : files) {
                                    if (file.delete()) {
                                        Log.e("full trip image all", "deleted, length: " + tmpdir.listFiles().length);
                                    }
                                }
                            }
                            // A video linked to an accident or threat is kept on the device;
                            // otherwise it is removed after upload.
                            if (!AppConstants.isAccidentDetected && !AppConstants.isThreatDetected) {
                                video.delete();
                            }
                            // The flags are reset only after a successful reply, so failed or
                            // rejected reports keep them for the next video.
                            HomeActivity.TempEvidenceImageArray.clear();
                            AppConstants.isAccidentDetected = false;
                            AppConstants.accidentDetectedDatetime = null;
                            AppConstants.isThreatDetected = false;
                            AppConstants.threatDetectedDatetime = null;
                        } else {
                            // isAuthRefreshed limits recovery to one refresh: the retry passes
                            // true, so a second AUTH_FAILED is only logged.
                            if (resData.getData().Note.equals("AUTH_FAILED")) {
                                if (isAuthRefreshed != null && isAuthRefreshed) {
                                    Log.i("auth_issue", "UpdateTripEvidence");
                                } else {
                                    //get new auth token; if it succeeds, repeat the above call once more
                                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                    // The refreshed token is stored before the retry because
                                    // saveUrl reads AuthToken from Singleton rather than taking it
                                    // as an argument.
                                    refreshTokenTask.executeThen(accessToken -> {
                                        if (accessToken != null) {
                                            Singleton.instance().storeValueString("AuthToken", accessToken);
                                            //call again same previous call
                                            saveUrl(context, TripId, EvidenceId, video, files, isFileDelete, stopTrip, true);
                                        } else {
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

            // Network failures are dropped with no retry, leaving flags, video and temp images as
            // they were.
            @Override
            public void onFailure(Call<UpdateTripEvidenceResData> call, Throwable t) {
            }
        });
    }

    /**
     * Deletes depth-first, children before their directory. With skipListed true, any child whose
     * absolute path is in HomeActivity.EvidenceImageArray is kept, and since a non-empty directory
     * cannot be deleted, the directories holding it stay too.
     */
    void deleteRecursive(File fileOrDirectory, Boolean skipListed) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                if (skipListed) {
                    if (!HomeActivity.EvidenceImageArray.contains(child.getAbsolutePath())) {
                        deleteRecursive(child, skipListed);
                    }
                } else {
                    deleteRecursive(child, skipListed);
                }
            }
        }
        // File.delete reports failure by returning false, which is ignored; SecurityException is
        // caught and ignored too.
        try {
            fileOrDirectory.delete();
        } catch (SecurityException ignored) {
        }
    }
}
