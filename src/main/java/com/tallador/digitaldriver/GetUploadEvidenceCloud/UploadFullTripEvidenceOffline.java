/*
 * Uploads videos saved while offline and reports each one to the server. doInBackground lists
 * files/OfflineVideo/<ColumnName> through traverse, sorted by name, and for each non-empty file
 * calls SaveImageToCloud with a running 1-based number, so the uploads for one folder run side by
 * side, each with its own listener. Each completed upload leads to saveUrl, which looks up the
 * threat and accident datetimes for that folder and number in SQLite and posts them with the
 * object URL. A successful reply deletes that video and resets "OfflineTrip"; AUTH_FAILED gets one
 * token refresh and one retry.
 */
package com.tallador.digitaldriver.GetUploadEvidenceCloud;

import android.content.Context;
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
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.TripfileData;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.UpdateTripEvidenceReq;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.UpdateTripEvidenceResData;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.DatabaseHelper;
import com.tallador.digitaldriver.Task.RefreshTokenTask;

import java.io.File;
import java.security.Security;
import java.util.Arrays;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadFullTripEvidenceOffline extends AsyncTask<Object, Void, Void> {
    Context Context;

    public UploadFullTripEvidenceOffline() {
    }

    public UploadFullTripEvidenceOffline(Context context) {
        this.Context = context;
    }

    @Override
    protected Void doInBackground(Object... objects) {
        // Expected arguments, in order, all Integer: trip id, evidence id, the OfflineVideo folder
        // number and a row id.
        Integer TripId = (Integer) objects[0];
        Integer EvidenceId = (Integer) objects[1];
        Integer ColumnName = (Integer) objects[2];
        Integer RowId = (Integer) objects[3];
        // ColumnName selects the folder, which SaveFullTripEvidenceOffline names after the offline
        // trip id.
        File[] files = traverse(new File(Context.getFilesDir() + File.separator + "OfflineVideo" + File.separator + ColumnName));
        // A missing folder ends the task; traverse also yields null when listFiles cannot read the
        // path, handled the same way.
        if (files == null) {
            return null;
        }
        // Counts only files that pass the check, so in [1.mp4, empty 2.mp4, 3.mp4] the third file
        // gets 2. Since Integer is immutable, each call receives its own value.
        Integer requests = 0;
        for (File file : files) {
            if (file.exists() && file.length() > 0) {
                requests += 1;
                SaveImageToCloud(TripId, EvidenceId, file, files, requests, ColumnName);
            }
        }
        return null;
    }

    /**
     * Returns null when the directory is missing, otherwise the listFiles result, which may be
     * null or empty. Names compare as strings, so 10.mp4 sorts before 2.mp4.
     */
    private static File[] traverse(final File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            // Sorting is skipped for zero or one entries, where order does not matter.
            if (files != null && files.length > 1) {
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File o1, File o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                });
            }
            return files;
        }
        return null;
    }

    /**
     * Builds the S3 client and upload the same way as UploadFullTripEvidence, with the key
     * folder/phone-without-first-character/trip/evidence/file name; requests and ColumnName are
     * only carried through to saveUrl.
     */
    private void SaveImageToCloud(final Integer TripId, final Integer EvidenceId, final File video, final File[] files, final Integer requests, final Integer ColumnName) {
        Log.e("save full trip image", "stage 4, count: " + files.length);
        String phone = Singleton.instance().fetchValueString("phone");
        String keyID = Context.getString(R.string.aws_accesskey);
        String key = Context.getString(R.string.aws_secretkey);
        String bucket = Context.getString(R.string.aws_drivesafe_bucket_public);
        String folder = Context.getString(R.string.aws_evidence_folder);
        String endpoint = Context.getString(R.string.aws_upload_endpoint);
        AWSCredentials credentials = new BasicAWSCredentials(keyID, key);
        AmazonS3 s3Client = new AmazonS3Client(credentials);
        // JVM-wide setting: DNS results are cached for 60 seconds across the whole process.
        Security.setProperty("networkaddress.cache.ttl", "60");
        Region region = Region.getRegion(Regions.AP_SOUTHEAST_1);
        s3Client.setRegion(region);
        s3Client.setEndpoint("https://" + endpoint + "/");
        TransferUtility transferUtility = new TransferUtility(s3Client, Context);
        File v = new File(String.valueOf(video.getAbsoluteFile()));
        if (v.exists()) {
            TransferObserver observer = transferUtility.upload(bucket,
                    folder + "/" + phone.substring(1) + "/" + TripId + "/" + EvidenceId + "/" + v.getName(),
                    v,
                    CannedAccessControlList.PublicRead);
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState transferState) {
                    // Only COMPLETED leads on; on failure the video stays in the folder, where a
                    // later run over the same folder lists it again.
                    if (transferState.name().equals("COMPLETED")) {
                        saveUrl(Context, TripId, EvidenceId, video, files, requests, ColumnName, false);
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

    private void saveUrl(Context context, Integer TripId, Integer EvidenceId, File video, File[] files, Integer requests, Integer ColumnName, Boolean isAuthRefreshed) {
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
        // Type 2 is a threat and 1 an accident, the same codes SaveFullTripEvidenceOffline
        // inserts; the third argument is this file's running number. A null result means no record
        // and becomes a false flag with a null datetime.
        String threatDateTime = DatabaseHelper.getOfflineEvidenceDatetime(ColumnName, 2, requests);
        String accidentDateTime = DatabaseHelper.getOfflineEvidenceDatetime(ColumnName, 1, requests);
        req.isThreatDetected = !(threatDateTime == null);
        req.threatDetectedDatetime = threatDateTime;
        req.isAccidentDetected = !(accidentDateTime == null);
        req.accidentDetectedDatetime = accidentDateTime;
        Call<UpdateTripEvidenceResData> call1 = Api.getClient().UpdateTripEvidence(req);
        call1.enqueue(new Callback<UpdateTripEvidenceResData>() {
            @Override
            public void onResponse(Call<UpdateTripEvidenceResData> call, Response<UpdateTripEvidenceResData> response) {
                if (response.isSuccessful()) {
                    // body() is taken to be non-null whenever the response is successful.
                    if (response.body().getData() != null) {
                        UpdateTripEvidenceResData resData = response.body();
                        if (resData.getData().Success) {
                            if (HomeActivity.TempEvidenceImageArray != null) {
                                HomeActivity.TempEvidenceImageArray.clear();
                            }
                            // Any one success stores the literal "null", even while other videos
                            // of the folder are still in flight; SaveFullTripEvidenceOffline
                            // cannot parse a trip id again until a new one is stored.
                            Singleton.instance().storeValueString("OfflineTrip", "null");
                            // Only this video is removed; this code deletes neither the folder nor
                            // the SQLite rows.
                            video.delete();
                        } else {
                            if (resData.getData().Note.equals("AUTH_FAILED")) {
                                // One refresh at most: the retry passes true, so a second
                                // AUTH_FAILED is only logged.
                                if (isAuthRefreshed != null && isAuthRefreshed) {
                                    Log.i("auth_issue", "UpdateTripEvidence");
                                } else {
                                    //get new auth token; if it succeeds, repeat the above call once more
                                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                    // The new token is stored first because saveUrl reads
                                    // AuthToken from Singleton; the retry keeps the same running
                                    // number.
                                    refreshTokenTask.executeThen(accessToken -> {
                                        if (accessToken != null) {
                                            Singleton.instance().storeValueString("AuthToken", accessToken);
                                            //call again same previous call
                                            saveUrl(context, TripId, EvidenceId, video, files, requests, ColumnName, true);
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

            // Network failures are dropped without retry, and the video stays on disk.
            @Override
            public void onFailure(Call<UpdateTripEvidenceResData> call, Throwable t) {
            }
        });
    }
}
