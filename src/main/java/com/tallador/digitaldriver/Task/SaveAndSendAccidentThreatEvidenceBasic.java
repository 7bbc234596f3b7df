/*
 * Asks the server for an evidence id for a basic user's accident or threat evidence, then hands
 * the image files to uploadEvidenceImagesBasic. A request is sent only when online and the shared
 * image list is non-empty. The request carries the phone, auth token and api key read from the
 * Singleton store. When the server answers with the note "AUTH_FAILED", the method refreshes the
 * token and calls itself once with authRefreshed set to true. A second auth failure therefore only
 * logs. In this file, saveEvidenceImageForBasicUser is cleared before the request and set true
 * again only in onFailure.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.util.Log;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.uploadEvidenceImagesBasic;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.Evidence;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.GetEvidenceIdReq;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.GetEvidenceIdResData;
import com.tallador.digitaldriver.Singleton.Singleton;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SaveAndSendAccidentThreatEvidenceBasic {

    //    saving trip evidence and sending it to server
    public static void getEvidenceIdBasic(Context context, Integer TripId, Boolean isInternet, int evidenceType, Boolean authRefreshed) {
        if(AppConstants.EvidenceImageArrayForBasicUser.size()>0 && isInternet) {
            AppConstants.saveEvidenceImageForBasicUser = false;
                String phone = Singleton.instance().fetchValueString("phone");
                String authToken = Singleton.instance().fetchValueString("AuthToken");
                String apiKey = Singleton.instance().fetchValueString("apiKey");
                GetEvidenceIdReq image = new GetEvidenceIdReq();
                image.Phone = phone;
                image.AuthToken = authToken;
                image.apikey = apiKey;
                Evidence evidence = new Evidence();
                evidence.TripId = TripId;
                evidence.EvidenceTime = TimeTasks.GetUtcTime();
                evidence.EvidenceType = evidenceType;
                image.evidence = evidence;
                // enqueue returns at once, and the response is handled later in the callback
                // below.
                Call<GetEvidenceIdResData> call = Api.getClient().GetEvidenceId(image);
                call.enqueue(new Callback<GetEvidenceIdResData>() {
                    @Override
                    public void onResponse(Call<GetEvidenceIdResData> call, Response<GetEvidenceIdResData> response) {
                        // An unsuccessful HTTP response or a body with no data falls through with
                        // no action.
                        if (response.isSuccessful() && response.body().getData() != null) {
                            if (response.body().getData().Success) {
                                // The trip id sent on to the upload comes from the server's
                                // answer, not from the TripId argument.
                                Integer tripId = response.body().getData().TripId;
                                Integer evidenceId = response.body().getData().EvidenceId;
                                Log.e("image delete", "stopped");

                                // The file list is built when the response arrives, so paths added
                                // to the shared list while the request was in flight are included.
                                Integer i = 0;
                                Integer s = AppConstants.EvidenceImageArrayForBasicUser.size();
                                File[] files = new File[s];
                                for(String path:AppConstants.EvidenceImageArrayForBasicUser){
                                    File file = new File(path);
                                    files[i] = file;
                                    i = i+1;
                                }
                                File[] sortedFiles = traverse(files);
                                String detectionTimeUtc = TimeTasks.GetUtcTime();
                                if (sortedFiles.length > 0) {
                                    Log.e("save image", "stage 2, count: " + s);
                                    // The upload task receives its arguments in this order: trip
                                    // id, evidence id, detection time, evidence type and the
                                    // sorted files.
                                    new uploadEvidenceImagesBasic(context).execute(tripId, evidenceId, detectionTimeUtc, evidenceType, sortedFiles);
                                }
                            } else if (response.body().getData().Note.equals("AUTH_FAILED")) {
                                if (authRefreshed != null && authRefreshed) {
                                    Log.i("auth_issue", "GetEvidenceId");
                                } else {
                                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                    // Runs once the refresh task has returned its token.
                                    refreshTokenTask.executeThen(nextToken -> {
                                        if (nextToken != null) {
                                            Singleton.instance().storeValueString("AuthToken", nextToken);
                                            // Passing true makes this the only retry. If the
                                            // refreshed token also fails, the branch above logs
                                            // instead of refreshing again.
                                            getEvidenceIdBasic(context, TripId, isInternet, evidenceType, true);
                                        } else {
                                            Log.i("auth_issue", "GetEvidenceId");
                                        }
                                    });
                                }
                            } else {
                                Log.i("auth_issue", "GetEvidenceId");
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<GetEvidenceIdResData> call, Throwable t) {
                        Log.e("failed getEvidenceId", String.valueOf(t.getMessage()));
                        AppConstants.saveEvidenceImageForBasicUser = true;
                    }
                });
            }
        }

    /**
     * Sorts the given array in place by file name and returns that same array; null or a single
     * file is returned untouched. The comparison is String.compareTo, character by character, so
     * "10.jpg" sorts before "9.jpg" because '1' is less than '9'.
     */
    public static File[] traverse(File[] files){
        if(files != null && files.length>1){
            Arrays.sort(files, new Comparator<File>(){
                public int compare(File first, File second){
                    return first.getName().compareTo(second.getName());
                }
            });
        }
        return files;
    }
}
