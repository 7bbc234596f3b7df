/*
 * Turns a trip's saved camera images into an MP4 evidence video, uploads it to the storage bucket
 * and registers its URL with the backend, then clears the local files. doInBackground unpacks the
 * arguments and calls convertImageToVideo. That method encodes the newest images and, when a
 * non-empty video results, calls updateEvidenceImage. The upload's completion listener then calls
 * saveUrl, whose Retrofit callback deletes the images, the video and the database evidence rows.
 * Upload and backend call run asynchronously, so doInBackground returns before either finishes.
 */
package com.tallador.digitaldriver.GetUploadEvidenceCloud;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.tallador.digitaldriver.BroadcastReceivers.Launcherbroadcastreceiver.ExitActivity;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.TripfileData;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.UpdateTripEvidenceReq;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.UpdateTripEvidenceResData;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.TimeTasks;

import java.io.File;
import java.security.Security;
import java.util.Arrays;
import java.util.Comparator;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Rational;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class uploadEvidenceImages extends AsyncTask<Object,Void,Void> {
    Context context;
    /**
     * Static so the later saveUrl callback can reach it; set in doInBackground, so a second task
     * started before the callback replaces it, and it stays null when convertImageToVideo is
     * called directly.
     */
    private static com.tallador.digitaldriver.Sqlitedb.DatabaseHelper eDatabaseHelper;
    public uploadEvidenceImages(){

    }
    public uploadEvidenceImages(Context con){
        this.context = con;
    }

    @Override
    protected Void doInBackground(Object... args) {
        // Arguments are positional and cast unchecked: trip id, file type, evidence id, database
        // helper, exit flag; a wrong type throws ClassCastException.
        Integer tripId = (Integer) args[0];
        Integer fileType = (Integer) args[1];
        Integer evidenceId = (Integer) args[2];
        eDatabaseHelper = (com.tallador.digitaldriver.Sqlitedb.DatabaseHelper)args[3];
        boolean isExitActivity = (Boolean)args[4];
        convertImageToVideo(context,tripId,fileType,evidenceId,isExitActivity);
        return null;
    }
    public static void convertImageToVideo(Context context,Integer tripId, Integer fileType, Integer evidenceId,boolean isExitActivity){

        // Source images live under files/images/<tripId>; a missing folder gives null and ends the
        // work here.
        File files[] = traverse(new File(context.getFilesDir()+File.separator+"images"+File.separator+tripId));
        if(files == null)
            return;

        File file = new File(context.getFilesDir(),
                "video"+File.separator+evidenceId);
        if(!file.exists())
            file.mkdirs();
        File output = new File(file,"1.mp4");


        int lastVideoSeconds;
        // The limit counts frames, not seconds: at 4 frames per second, 240 frames make a
        // 60-second clip and 30 frames 7.5 seconds. An absent or non-"true" value parses to false
        // and gives the shorter limit.
        boolean isPremiumUser = Boolean.parseBoolean(Singleton.instance().fetchValueString("isPremiumUser"));
        if(isPremiumUser){
            lastVideoSeconds = 240;
        }else{
            lastVideoSeconds = 30;
        }
        // Capping at the image count keeps files.length - lastVideoSeconds at zero or above, so
        // with fewer images than the limit every image is encoded.
        if(lastVideoSeconds>files.length){
            lastVideoSeconds = files.length;
        }

        // encode only the most recent images
        FileChannelWrapper out = null;
        try {
            out = NIOUtils.writableFileChannel(output.getAbsolutePath());
            // Rational.R(4, 1) sets the output frame rate to 4 frames per second.
            AndroidSequenceEncoder enc = new AndroidSequenceEncoder(out, Rational.R(4, 1));
            // startIndex is 1-based because it is incremented before the test; with 100 images and
            // a limit of 30 the test passes for startIndex 70 through 100, so the last 31 images
            // are encoded.
            int startIndex = 0;
            for (File finalFile : files) {
                startIndex++;
                try {
                    if (startIndex >= files.length - lastVideoSeconds) {
                        Bitmap bitmap = BitmapFactory.decodeFile(finalFile.getAbsolutePath());
                        enc.encodeImage(bitmap);
                    }
                }catch (Exception err){
                    err.printStackTrace();
                    Log.e("exception: ",String.valueOf(err.getMessage()));
                }

            }

            // finish completes the MP4 after the last frame; a throw here or earlier is caught
            // below and the file is then judged only by its size.
            enc.finish();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NIOUtils.closeQuietly(out);
        }
        // Only a non-empty video is uploaded; otherwise the images stay on disk.
        if(output.exists()) {
            if(output.length()>0)
                updateEvidenceImage(context, output, tripId, fileType, evidenceId,files,isExitActivity);
        }
    }


    /**
     * Orders entries by file name compared as plain strings, so "10.jpg" sorts before "9.jpg";
     * picking the newest images above relies on names that sort in capture order. Returns null for
     * a missing folder, and listFiles also gives null when the path is not a readable directory.
     */
    private static File[] traverse(File f) {
        if (f.exists()) {
            File[] files = f.listFiles();
            if (files!=null && files.length > 1) {
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return f1.getName().compareTo(f2.getName());
                    }
                });
            }
            return files;
        }
        return null;
    }


    private static void updateEvidenceImage(Context context, File trip_file,Integer tripId, Integer fileType, Integer evidenceId,File files[],boolean isExitActivity) {
        String aws_accesskey = context.getString(R.string.aws_accesskey);
        String aws_secretkey = context.getString(R.string.aws_secretkey);

        String AWS_DRIVESAFE_BUCKET = context.getString(R.string.aws_drivesafe_bucket_public);
        String AWS_EVIDENCE_FOLDER = context.getString(R.string.aws_evidence_folder);

        String AWS_ENDPOINT = context.getString(R.string.aws_upload_endpoint);
        final String phone = (String) Singleton.instance().fetchValueString("phone");

        if (trip_file != null) {
            BasicAWSCredentials credentials = new BasicAWSCredentials(aws_accesskey,
                    aws_secretkey);
            AmazonS3 s3Client = new AmazonS3Client(credentials);
            // Sets the JVM-wide DNS cache lifetime to 60 seconds for the whole process, not just
            // this client.
            Security.setProperty("networkaddress.cache.ttl", "60");
            Region region = Region.getRegion(Regions.AP_SOUTHEAST_1);
            s3Client.setRegion(region);
            s3Client.setEndpoint("https://" + AWS_ENDPOINT + "/");
            TransferUtility transferUtility = new TransferUtility(s3Client, context);

            // The key is <evidence folder>/<phone without first char>/<tripId>/<evidenceId>/1.mp4,
            // the same path getEvidenceImages downloads; public-read lets that plain HTTPS
            // download work without credentials.
            final TransferObserver uploadObserver = transferUtility.upload(
                    AWS_DRIVESAFE_BUCKET,
                    AWS_EVIDENCE_FOLDER + "/" + phone.substring(1) + "/" + tripId + "/" + evidenceId + "/" + trip_file.getName(), trip_file, CannedAccessControlList.PublicRead);
            uploadObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only COMPLETED leads on; FAILED and onError do nothing, so after a failed
                    // upload the images and video stay on disk.
                    if (state.name().equals("COMPLETED")) {
                        // Url points at the uploaded file and folderUrl at its evidence folder;
                        // authRefreshed starts false so one token refresh is allowed.
                        String Url = "https://" + AWS_DRIVESAFE_BUCKET + "." + AWS_ENDPOINT + "/" + AWS_EVIDENCE_FOLDER + "/" + phone.substring(1) + "/" + String.valueOf(tripId) + "/" + String.valueOf(evidenceId) + "/" + trip_file.getName();
                        String folderUrl = "https://"+AWS_DRIVESAFE_BUCKET+"."+AWS_ENDPOINT+"/"+AWS_EVIDENCE_FOLDER+"/"+phone.substring(1)+"/"+String.valueOf(tripId)+"/"+String.valueOf(evidenceId);
                        saveUrl(context,Url, tripId, fileType, evidenceId,trip_file,files,folderUrl,isExitActivity,false);
                    }else if(state.name().equals("FAILED")){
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
    /**
     * Registers the uploaded video with the backend and cleans up on success. authRefreshed limits
     * retries: on AUTH_FAILED with false it refreshes the token, stores it and calls itself once
     * with true; a second AUTH_FAILED only logs.
     */
    private static void saveUrl(Context context,String Url,Integer tripId, Integer fileType, Integer evidenceId,File trip_file,File files[],String folderUrl,boolean isExitActivity, Boolean authRefreshed) {
        String phone = (String) Singleton.instance().fetchValueString("phone");
        String authToken = (String) Singleton.instance().fetchValueString("AuthToken");
        String apiKey = (String) Singleton.instance().fetchValueString("apiKey");

        TripfileData tripfileData = new TripfileData();
        tripfileData.TripId = tripId;
        // Stamped when the request is built, so a retry after a token refresh carries a later time
        // than the first attempt.
        tripfileData.DetectionTime = TimeTasks.GetUtcTime();
        tripfileData.FileType = fileType;
        tripfileData.Inside = true;
        tripfileData.Url = Url;
        tripfileData.EvidenceId = evidenceId;

        UpdateTripEvidenceReq updateTripEvidenceReq = new UpdateTripEvidenceReq();
        updateTripEvidenceReq.Phone = phone;
        updateTripEvidenceReq.AuthToken = authToken;
        updateTripEvidenceReq.apiKey = apiKey;
        updateTripEvidenceReq.tripFile = tripfileData;
        updateTripEvidenceReq.FolderUrl = folderUrl;

        Call<UpdateTripEvidenceResData> getTripEvent = Api.getClient().UpdateTripEvidence(updateTripEvidenceReq);
        getTripEvent.enqueue(new Callback<UpdateTripEvidenceResData>() {
            @Override
            public void onResponse(Call<UpdateTripEvidenceResData> call, Response<UpdateTripEvidenceResData> response) {
                // An unsuccessful HTTP status falls through with no log or retry.
                if (response.isSuccessful()) {
                    if(response.body()!=null && response.body().getData()!=null) {
                        if(response.body().getData().Success){
                            // Local files are deleted only after the backend reports success; a
                            // failed delete is logged and the remaining deletes still run.
                            for(File f:files){
                                boolean isDeleted = f.delete();
                                if(isDeleted){
                                    Log.e("deleted image files after uploading done to cloud and db","done, count: "+files.length);
                                }else{
                                    Log.e("failed to delete image files after uploading done to cloud and db","done"+files.length);
                                }
                            }
                            boolean isDeleted = trip_file.delete();
                            if(isDeleted){
                                Log.e("deleted video after uploading done to cloud and db","done");
                            }else{
                                Log.e("failed to delete video after uploading done to cloud and db","done");
                            }

                            // Clears every evidence row, not only this one, and resets the stored
                            // requestSDEvidence flag; skipped when the helper was never set.
                            if(eDatabaseHelper != null){
                                eDatabaseHelper.deleteAllEvidence();
                                Singleton.instance().storeValueString("requestSDEvidence","false");
                            }
                            // Exits only when the caller asked for it and the camera screen is not
                            // current.
                            if(isExitActivity){
                                if(!HomeActivity.isNowCameraActivity){
                                    ExitActivity.exit(context);
                                }
                            }
                        }else if(response.body().getData().Note.equals("AUTH_FAILED")){
                            if(authRefreshed!=null && authRefreshed){
                                Log.i("auth_issue","UpdateTripEvidence");
                            }else{
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                // The callback gets the new token, or null when the refresh
                                // failed; null ends the attempt with a log.
                                refreshTokenTask.executeThen(authToken -> {
                                    if(authToken!=null){
                                        Singleton.instance().storeValueString("AuthToken",authToken);
                                        saveUrl(context,Url,tripId,fileType,evidenceId,trip_file,files,folderUrl,isExitActivity,true);
                                    }else{
                                        Log.i("auth_issue","UpdateTripEvidence");
                                    }
                                });
                            }
                        }else{
                            Log.i("auth_issue","UpdateTripEvidence");
                        }

                    }else{
                        Log.e("body null","body null");
                    }
                }

            }

            @Override
            public void onFailure(Call<UpdateTripEvidenceResData> call, Throwable t) {
                Log.e("failed",String.valueOf(t.getMessage()));
            }
        });

    }
}
