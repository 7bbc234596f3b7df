/*
 * Handles a detected threat by either getting an evidence id from the server and uploading the
 * captured images, or only pushing a threat notification to the vehicle owner. sendThreatPush
 * picks the path, getEvidenceIdGeneral snapshots HomeActivity.EvidenceImageArray and passes the
 * name-sorted files (via traverse) to UploadThreatEvidence, and it falls back to sendpushtoOwner
 * when there are no images. Both network methods read phone, AuthToken and apiKey from Singleton.
 * On an AUTH_FAILED note they refresh the token once, store it, and retry with authRefreshed true,
 * so a second failure stops the chain.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.util.Log;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GeneralModelClasses.sendFcmNotificationReq;
import com.tallador.digitaldriver.GeneralModelClasses.sendFcmNotificationRes;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.UploadThreatEvidence;
import com.tallador.digitaldriver.MLClasses.Facedetector.FaceGraphic;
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

public class SaveAndSendThreatEvidence {

    /**
     * Does nothing when isSevere is false. Evidence upload needs recording switched on and
     * vehicleType 3; every other case sends only the owner push. isPremiumUser is just passed on.
     */
    public static void sendThreatPush(boolean isSevere, boolean isPremiumUser, Context context, Integer vehicleType) {
        if (isSevere) {
            // there has been threat
            if (HomeActivity.imageVideoRecord && vehicleType == 3) {
                // Both a missing value and the literal string "null" skip the request entirely.
                // Any other non-numeric value makes Integer.parseInt throw.
                String tripId = Singleton.instance().fetchValueString("oldtripid");
                Log.e("broadcast", tripId+"");
                if (tripId != null && !tripId.equals("null")) {
                    Log.e("save threat image", "stage 1");
                    // ownerPhone is null and authRefreshed is false, so one token refresh is still
                    // allowed for this call.
                    getEvidenceIdGeneral(context, Integer.parseInt(tripId), null, true, isPremiumUser, false);
                }
            } else {
                // send only push to owner
                sendpushtoOwner(context, false, false, false, false, true, false);
            }
        }
    }

    /**
     * Builds the request from stored credentials and the current UTC time, and enqueues it
     * asynchronously. All later work happens in the callback. EvidenceType is set to 2 only for
     * threats and is left unset here otherwise.
     */
    public static void getEvidenceIdGeneral(Context context, Integer TripId, String ownerPhone, Boolean isThreat, Boolean isPremiumUser, Boolean authRefreshed) {
        Log.e("reached", "getEvidenceIdGeneral");
        String Phone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = Singleton.instance().fetchValueString("apiKey");
        GetEvidenceIdReq getEvidenceIdReq = new GetEvidenceIdReq();
        getEvidenceIdReq.Phone = Phone;
        getEvidenceIdReq.AuthToken = AuthToken;
        getEvidenceIdReq.apikey = apiKey;
        Evidence evidence = new Evidence();
        evidence.TripId = TripId;
        evidence.EvidenceTime = TimeTasks.GetUtcTime();
        if (isThreat)
            evidence.EvidenceType = 2;
        getEvidenceIdReq.evidence = evidence;
        Api.getClient().GetEvidenceId(getEvidenceIdReq).enqueue(new Callback<GetEvidenceIdResData>() {
            @Override
            public void onResponse(Call<GetEvidenceIdResData> call, Response<GetEvidenceIdResData> response) {
                if (response.isSuccessful() && response.body().getData() != null) {
                    if (response.body().getData().Success == true) {
                        // These ids come from the server response and shadow the TripId parameter,
                        // so the upload uses the server's values.
                        Integer TripId = response.body().getData().TripId;
                        Integer EvidenceId = response.body().getData().EvidenceId;
                        Log.e("image delete", "stopped");
                        // Copying into a HashSet takes a snapshot, so later additions to
                        // EvidenceImageArray do not change this upload, and duplicate paths
                        // collapse to one. The set's iteration order is unspecified, which is why
                        // the files are sorted below.
                        HomeActivity.TempEvidenceImageArray = new HashSet<>(HomeActivity.EvidenceImageArray);
                        int total_evidence_count = HomeActivity.TempEvidenceImageArray.size();
                        if (total_evidence_count > 0) {
                            File evidence_files[] = new File[total_evidence_count];
                            Integer d = 0;
                            for (String path : HomeActivity.TempEvidenceImageArray) {
                                File file = new File(path);
                                evidence_files[d] = file;
                                d++;
                            }
                            // Sorting is by plain string comparison of file names. For example,
                            // "10.jpg" sorts before "9.jpg", so images[0] (used as fileName) is
                            // the lexicographically first name.
                            File[] images = traverse(evidence_files);
                            String format = TimeTasks.GetUtcTime();
                            // -1 marks a non-threat upload and 2 a threat, matching the
                            // EvidenceType sent in the request.
                            Integer eviType = -1;
                            if (isThreat)
                                eviType = 2;
                            if (images.length > 0) {
                                Log.e("save image", "stage 2, size: " + total_evidence_count);
                                String fileName = images[0].getName();
                                new UploadThreatEvidence(context).execute(TripId, EvidenceId, format, eviType, ownerPhone, images, fileName);
                            }
                        } else {           // there were no evidence images to send.
                            // With an empty snapshot nothing is uploaded and the owner still gets
                            // a threat-only push.
                            SaveAndSendThreatEvidence.sendpushtoOwner(context, false, false, false, false, true, false);
                        }
                    } else if (response.body().getData().Note.equals("AUTH_FAILED")) {
                        if (authRefreshed != null && authRefreshed) {
                            Log.i("auth_issue", "GetEvidenceId");
                        } else {
                            RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                            // Runs once the token refresh has finished, then retries. The retry
                            // passes authRefreshed=true, so a second AUTH_FAILED only logs.
                            refreshTokenTask.executeThen(newAuth -> {
                                if (newAuth != null) {
                                    Singleton.instance().storeValueString("AuthToken", newAuth);
                                    SaveAndSendThreatEvidence.getEvidenceIdGeneral(context, TripId, ownerPhone, isThreat, isPremiumUser, true);
                                } else
                                    Log.i("auth_issue", "GetEvidenceId");
                            });
                        }

                    } else {
                        // Any other unsuccessful note is only logged and is not retried.
                        Log.i("auth_issue", "GetEvidenceId");
                    }
                }
            }

            @Override
            public void onFailure(Call<GetEvidenceIdResData> call, Throwable t) {
                // A network failure is only logged; neither an upload nor an owner push follows.
                Log.e("failed getEvidenceId", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Sorts the given array in place by file name and returns the same array. A null or
     * one-element array comes back unchanged.
     */
    public static File[] traverse(File[] images) {
        if (images != null) {
            if (images.length > 1) {
                Arrays.sort(images, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                });
            }
        }
        return images;
    }

    /**
     * The boolean flags are sent as-is to tell the server which alert to raise. Passenger count
     * comes from FaceGraphic.totalPassenger and speed from AppConstants.Speed. Math.toIntExact
     * throws ArithmeticException if the count does not fit in an int.
     */
    public static void sendpushtoOwner(Context context, Boolean starttrip, Boolean drowsiness, Boolean isMaxspeed, Boolean isLocationOff, Boolean isThreat, Boolean authRefreshed) {
        String Phone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String ApiKey = Singleton.instance().fetchValueString("apiKey");
        Integer getPassengerNumber = Integer.valueOf(Math.toIntExact(FaceGraphic.totalPassenger));
        Double Speed = AppConstants.Speed;
        String languageSetting = Singleton.instance().fetchValueString("language");
        String language;
        // A stored value equal to the Bengali or English short string is passed through, and any
        // other stored value becomes "EN". A missing value or "null" uses the English short string
        // resource.
        if (languageSetting != null && !languageSetting.equals("null")) {
            if (languageSetting.equals(context.getString(R.string.Change_language_bengali_short)))
                language = context.getString(R.string.Change_language_bengali_short);
            else if (languageSetting.equals(context.getString(R.string.Change_language_english_short)))
                language = context.getString(R.string.Change_language_english_short);
            else
                language = "EN";
        } else
            language = context.getString(R.string.Change_language_english_short);
        // Without connectivity the push is dropped; nothing is queued for later.
        if (HomeActivity.isInternet) {
            Api.getClient().SendFcmNotificationToVehicleOwner(Phone, AuthToken, ApiKey, getPassengerNumber, starttrip, drowsiness, isMaxspeed, Speed, isLocationOff, language, isThreat, null).enqueue(new Callback<sendFcmNotificationReq>() {
                @Override
                public void onResponse(Call<sendFcmNotificationReq> call, Response<sendFcmNotificationReq> response) {
                    if (response.isSuccessful()) {
                        if (response.body().getData() != null) {
                            sendFcmNotificationRes sendFcmNotificationRes = response.body().getData();
                            if (sendFcmNotificationRes.Success == true) {
                                // done.
                            } else {
                                // Same one-retry rule as getEvidenceIdGeneral. A failure after the
                                // refresh, or a refresh that returns null, shows a generic error
                                // toast.
                                if (sendFcmNotificationRes.Note.equals("AUTH_FAILED")) {
                                    if (authRefreshed != null && authRefreshed) {
                                        Print.showToastShort(context, context.getString(R.string.something_went_wrong));
                                    } else {
                                        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                        refreshTokenTask.executeThen(newAuth -> {
                                            if (newAuth != null) {
                                                Singleton.instance().storeValueString("AuthToken", newAuth);
                                                SaveAndSendThreatEvidence.sendpushtoOwner(context, starttrip, drowsiness, isMaxspeed, isLocationOff, isThreat, true);
                                            } else
                                                Print.showToastShort(context, context.getString(R.string.something_went_wrong));
                                        });
                                    }
                                } else {
                                    // Unsuccessful responses with any other note only show the
                                    // "failed" toast.
                                    Print.showToastShort(context, context.getString(R.string.failed));
                                }
                            }
                        }
                    }
                }

                // A network failure is ignored with no log or toast.
                @Override
                public void onFailure(Call<sendFcmNotificationReq> call, Throwable t) {

                }
            });
        }
    }

}
