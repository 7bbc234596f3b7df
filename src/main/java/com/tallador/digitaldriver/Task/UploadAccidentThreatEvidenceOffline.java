/*
 * Uploads one stored accident or threat video to an S3 bucket, then reports its public URL to the
 * backend and deletes the local file once the backend accepts it. The caller passes a trip id, an
 * evidence id and the video file to execute. The background step builds the S3 client and starts
 * the transfer. The transfer listener calls saveUrl when the upload completes, and saveUrl sends a
 * Retrofit request asynchronously. If the backend answers AUTH_FAILED, the token is refreshed once
 * and saveUrl is retried with authRefreshed set to true, which stops further refreshes.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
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
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.TripfileData;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.UpdateTripEvidenceReq;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.UpdateTripEvidenceResData;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Singleton.Singleton;

import java.io.File;
import java.security.Security;
import java.util.Arrays;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;

public class UploadAccidentThreatEvidenceOffline extends AsyncTask<Object, Void, Void> {

    /**
     * Resource strings and the TransferUtility both read this field, so the task must be built
     * with the Context constructor before execute is called.
     */
    Context context;

    public UploadAccidentThreatEvidenceOffline(){

    }

    public UploadAccidentThreatEvidenceOffline(Context context){
        this.context = context;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // The params are positional and cast without checks: an Integer trip id, an Integer
        // evidence id, then a File, as in execute(myTripId, evidenceId, video_file). Any other
        // order or type throws ClassCastException on the background thread.
        SaveImageToCloud((Integer) params[0],(Integer) params[1], (File) params[2]);
    return null;
    }


    /**
     * Returns the children of root sorted by plain string comparison of their names, or null if
     * root does not exist. Arrays with zero or one entry skip sorting. Because the order is
     * lexicographic, "10.mp4" sorts before "2.mp4".
     */
    private static File[] traverse(File root){
        if(root.exists()){
            final File[] files = root.listFiles();
            if(files != null && files.length > 1){
                Arrays.sort(files, new Comparator<File>(){

                    @Override
                    public int compare(File f1, File f2) {
                        return f1.getName().compareTo(f2.getName());
                    }

                });

            }

            return files;

        }

        return null;
    }


    private void SaveImageToCloud(final Integer TripId, final Integer EvidenceId, final File video) {

        Log.e("save full trip image", "stage 4");
        // A later substring(1) drops the first character of this value, so it must hold at least
        // one character.
        final String phone = Singleton.instance().fetchValueString("phone");

        String aws_accesskey = context.getString(R.string.aws_accesskey);
        String aws_secretkey = context.getString(R.string.aws_secretkey);

        String aws_drivesafe_bucket_public = context.getString(R.string.aws_drivesafe_bucket_public);
        String aws_evidence_folder = context.getString(R.string.aws_evidence_folder);
        String aws_upload_endpoint = context.getString(R.string.aws_upload_endpoint);


        BasicAWSCredentials credentials = new BasicAWSCredentials(aws_accesskey, aws_secretkey);
        AmazonS3 amazonS3 = new AmazonS3Client(credentials);
        // This sets a JVM-wide security property, so the 60-second DNS cache lifetime applies to
        // every lookup in the process, not only to this client.
        Security.setProperty("networkaddress.cache.ttl" , "60");
        amazonS3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        amazonS3.setEndpoint("https://"+aws_upload_endpoint+"/");

        TransferUtility transferUtility = new TransferUtility(amazonS3, context);

        File file = new File(String.valueOf(video.getAbsoluteFile()));

        // If the file is missing, nothing is uploaded and no callback fires, so saveUrl never runs
        // for this evidence.
        if (file.exists()) {

            // The object key is folder/phone-without-first-char/TripId/EvidenceId/name. For
            // example, folder "ev", phone "x123", trip 7, evidence 9 and file "a.mp4" give
            // "ev/123/7/9/a.mp4". PublicRead lets saveUrl's plain https URL reach the object.
            TransferObserver transferObserver = transferUtility.upload(aws_drivesafe_bucket_public,
                    aws_evidence_folder + "/" + phone.substring(1)+"/" + TripId + "/" + EvidenceId + "/" + file.getName(),
                    file, CannedAccessControlList.PublicRead);

            transferObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only the COMPLETED state triggers the report. Errors and other states leave
                    // the local file in place.
                    if (state.name().equals("COMPLETED")) {
                        Log.e("upload completed to cloud: ", video.getAbsolutePath());
                        // Passing false marks this as the first attempt, so one token refresh is
                        // still allowed.
                        saveUrl(context, TripId, EvidenceId,video,false);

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
     * Sends the uploaded file's public URL and its folder URL to UpdateTripEvidence. authRefreshed
     * is true only on the retry made after a token refresh, and it blocks a second refresh.
     */
    private void saveUrl(final Context context, final Integer TripId, final Integer EvidenceId, final File video, final Boolean authRefreshed) {

        Log.e("save full trip image", "stage 5");
        final String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = Singleton.instance().fetchValueString("apiKey");

        String aws_drivesafe_bucket_public = context.getString(R.string.aws_drivesafe_bucket_public);
        String aws_evidence_folder = context.getString(R.string.aws_evidence_folder);
        String aws_upload_endpoint = context.getString(R.string.aws_upload_endpoint);

        String fileName = video.getName();
        String url = "https://" + aws_drivesafe_bucket_public + "." + aws_upload_endpoint + "/" + aws_evidence_folder + "/" + phone.substring(1) + "/" + TripId + "/" + EvidenceId + "/" + fileName;
        String folderUrl = "https://" + aws_drivesafe_bucket_public + "." + aws_upload_endpoint + "/" + aws_evidence_folder + "/" + phone.substring(1) + "/" + TripId + "/" + EvidenceId;

        TripfileData tripFile = new TripfileData();
        tripFile.TripId = TripId;
        tripFile.Inside = true;
        tripFile.Url = url;
        tripFile.EvidenceId = EvidenceId;

        UpdateTripEvidenceReq updateTripEvidenceReq = new UpdateTripEvidenceReq();
        updateTripEvidenceReq.Phone = phone;
        updateTripEvidenceReq.AuthToken = authToken;
        updateTripEvidenceReq.apiKey = apiKey;
        updateTripEvidenceReq.tripFile = tripFile;
        updateTripEvidenceReq.FolderUrl = folderUrl;

        retrofit2.Call<UpdateTripEvidenceResData> call = Api.getClient().UpdateTripEvidence(updateTripEvidenceReq);
        call.enqueue(new Callback<UpdateTripEvidenceResData>() {
            @Override
            public void onResponse(Call<UpdateTripEvidenceResData> call, retrofit2.Response<UpdateTripEvidenceResData> response) {
                if (response.isSuccessful()) {
                    if (response.body().getData() != null) {
                        if (response.body().getData().Success == true) {
                            // The local video is deleted only after the backend confirms the URL.
                            // On any other outcome the file stays on disk.
                            video.delete();

                        } else {
                            if (response.body().getData().Note.equals("AUTH_FAILED")) {
                                if (authRefreshed != null && authRefreshed) {
                                    Log.i("auth_issue", "UpdateTripEvidence");
                                } else {
                                    RefreshTokenTask refreshToken = new RefreshTokenTask(context);
                                    refreshToken.executeThen(token -> {
                                        if (token != null) {
                                            Singleton.instance().storeValueString("AuthToken", token);
                                            // The new token is stored before the retry because
                                            // saveUrl reads AuthToken from the Singleton again
                                            // rather than taking it as an argument.
                                            saveUrl(context, TripId, EvidenceId,video, true);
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

            // A network failure is only swallowed: there is no retry, and the local file is kept.
            @Override
            public void onFailure(Call<UpdateTripEvidenceResData> call, Throwable t) {
            }
        });
    }

}
