/*
 * Saves and sends full-trip camera evidence, but only while HomeActivity's camera-on and
 * image/video-record flags are both set. The pending image paths are moved out of
 * HomeActivity.TempFullEvidenceImageArray and sorted by name. Online, they go to
 * UploadFullTripEvidence with a trip id and evidence id; offline, they go to
 * SaveFullTripEvidenceOffline. Online saving needs a stored "oldtripid". A stored
 * "fullTripEvidenceId" is reused when present; otherwise getEvidenceIdFullTip first requests one
 * of type 4, stores it, and then saves. If no images are pending, storeFullTripData is set and the
 * camera screen is not active, the app exits through ExitActivity.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.util.Log;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.BroadcastReceivers.Launcherbroadcastreceiver.ExitActivity;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.SaveFullTripEvidenceOffline;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.UploadFullTripEvidence;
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

public class SaveAndSendFullTripEvidence {
    //    saving full trip evidence and sending to server

    public static void GoToFullTripSaving(Context context, Boolean finalDataSend, Boolean deleteFileAfterSend, long fullLatitude, boolean storeFullTripData, Boolean hasInternet){
        if(HomeActivity.cameraOnDuringTrip && HomeActivity.imageVideoRecord) {
            if (hasInternet) {
                String oldTripId = Singleton.instance().fetchValueString("oldtripid");
                // The stored value can be the literal text "null", which counts as absent. Without
                // a trip id the online path does nothing.
                if (oldTripId != null && !oldTripId.equals("null")) {
                    String fullTripEvidenceId = Singleton.instance().fetchValueString("fullTripEvidenceId");
                    if (fullTripEvidenceId != null && !fullTripEvidenceId.equals("null")) {
                        // Integer.valueOf throws NumberFormatException if either stored id is not
                        // numeric.
                        saveFullTripEvidence(context, Integer.valueOf(fullTripEvidenceId), Integer.valueOf(oldTripId), finalDataSend, deleteFileAfterSend, fullLatitude, storeFullTripData, hasInternet);
                    } else {
                        getEvidenceIdFullTip(context, Integer.parseInt(oldTripId), finalDataSend, storeFullTripData, hasInternet, false);
                    }
                }
            } else {
                // The offline path passes no ids, because the offline task receives only the files
                // and finalDataSend.
                saveFullTripEvidence(context, null, null, finalDataSend, deleteFileAfterSend, fullLatitude, storeFullTripData, hasInternet);
            }
        }
    }

    public static void saveFullTripEvidence(Context context, Integer evidenceId, Integer tripId,Boolean finalDataSend,Boolean deleteFileAfterSend,long fullLatitude, boolean storeFullTripData, boolean hasInternet) {
        Log.e("image delete", "stopped");
        // The set is copied and then cleared, so paths added after this point form the next batch
        // rather than this one. The copy is a HashSet with no defined order, which is why the
        // files are sorted below.
        HomeActivity.TempEvidenceImageArray = new HashSet<>(HomeActivity.TempFullEvidenceImageArray);
        HomeActivity.TempFullEvidenceImageArray.clear();

        Integer i = 0;
        Integer s = HomeActivity.TempEvidenceImageArray.size();
        File[] files = new File[s];
        for(String path: HomeActivity.TempEvidenceImageArray){
            File file = new File(path);
            files[i] = file;
            i++;
        }
        File[] sortedFiles = traverse(files);
        Log.e("old full trip","Evidence Id: "+evidenceId);
        // The exit below happens only when there are no images to save.
        if(sortedFiles.length>0) {
            Log.e("save full trip image", "stage 1, count: " + s);
            if(hasInternet) {
//                converting and uploading full trip images
                new UploadFullTripEvidence(context).execute(tripId, evidenceId, sortedFiles,finalDataSend, storeFullTripData);
            }else{
                Log.e("offline full trip","step 1");
                // finalDataSend is passed on, but storeFullTripData is not passed to the offline
                // task.
                new SaveFullTripEvidenceOffline(context).execute(sortedFiles, finalDataSend);
            }
        }else{
            if(storeFullTripData && !HomeActivity.isNowCameraActivity) {
                ExitActivity.exit(context);
            }
        }
    }
    /**
     * Sorts the given array in place by file name, comparing names as Strings with compareTo, and
     * returns that same array. A null array or one of length 0 or 1 is returned untouched.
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

    /**
     * Does nothing when HomeActivity.EvidenceImageArray is null. Its contents are not read here.
     */
    public static void getEvidenceIdFullTip(Context context,Integer TripId, Boolean finalDataSend, boolean storeFullTripData, Boolean hasInternet, Boolean authRefreshed) {
        if(HomeActivity.EvidenceImageArray!=null) {
            Log.e("reached", "getEvidenceId Full trip");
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
            // Full-trip requests always ask for evidence type 4.
            evidence.EvidenceType = 4;
            image.evidence = evidence;
            Call<GetEvidenceIdResData> call = Api.getClient().GetEvidenceId(image);
            call.enqueue(new Callback<GetEvidenceIdResData>() {
                @Override
                public void onResponse(Call<GetEvidenceIdResData> call, Response<GetEvidenceIdResData> response) {
                    if (response.isSuccessful() && response.body().getData() != null) {
                        if (response.body().getData().Success) {
                            Integer tripId = response.body().getData().TripId;
                            Integer evidenceId = response.body().getData().EvidenceId;
                            // Storing the id lets later GoToFullTripSaving calls skip this request
                            // and go straight to saveFullTripEvidence.
                            Singleton.instance().storeValueString("fullTripEvidenceId", String.valueOf(evidenceId));
                            Log.e("new full trip","Evidence Id: "+evidenceId);
                            // Calls saveFullTripEvidence with deleteFileAfterSend false and
                            // fullLatitude 0.
                            saveFullTripEvidence(context, evidenceId, tripId, finalDataSend, false, 0, storeFullTripData,hasInternet);
                        } else if (response.body().getData().Note.equals("AUTH_FAILED")) {
                            if (authRefreshed != null && authRefreshed) {
                                Log.i("auth_issue","GetEvidenceId");
                            } else {
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                refreshTokenTask.executeThen(nextToken -> {
                                    if (nextToken != null) {
                                        Singleton.instance().storeValueString("AuthToken", nextToken);
                                        // The retry passes true, so a second "AUTH_FAILED" only
                                        // logs.
                                        getEvidenceIdFullTip(context, TripId, finalDataSend,storeFullTripData, hasInternet,true);
                                    } else {
                                        Log.i("auth_issue","GetEvidenceId");
                                    }
                                });
                            }
                        } else {
                            Log.i("auth_issue","GetEvidenceId");
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetEvidenceIdResData> call, Throwable t) {
                    // saveFullTripEvidence is not called on failure, so the pending paths stay in
                    // TempFullEvidenceImageArray for the next call.
                    Log.e("failed getEvidenceId", String.valueOf(t.getMessage()));
                }
            });
        }
    }
}
