/*
 * Replays trips saved in the local SQLite table while offline. submitOfflineTrips reads every row,
 * builds a finished-trip request from fixed column positions, and sends it asynchronously with
 * UpdateTripWithPassengers. When a row is accepted, the response's server trip id drives
 * evidence-id requests. A full-trip video request is made for premium users whose trip has
 * RecordVideo set. Accident and threat clip requests are made when the package type is 2, and each
 * returned id starts an upload task. After that the row is deleted, and once the table is empty
 * all offline flags and counters are reset. Every API call retries once after a token refresh,
 * using an authRefreshed flag to stop repeated refreshes.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.util.Log;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.UploadFullTripEvidenceOffline;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.Evidence;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.GetEvidenceIdReq;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.GetEvidenceIdResData;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.TripinfoData;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.UpdateTripWithPassengersReq;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.UpdatetripinfoReq;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.UpdatetripinfoRes;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.DatabaseHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * As an AsyncTask this only moves submitOfflineTrips onto a background thread. The String params
 * are ignored and the result is always null.
 */
public class UploadOfflineTrips extends AsyncTask<String, Integer, String> {

    Context context;
    /**
     * This static field is replaced on each submitOfflineTrips call, so it is shared by every
     * instance and caller.
     */
    private static DatabaseHelper mDatabaseHelper;

    public UploadOfflineTrips(Context context){
        super();
        this.context = context;
    }

    public UploadOfflineTrips(){

    }

    @Override
    protected String doInBackground(String... params) {
        // The context field is only set by the one-argument constructor, and DatabaseHelper is
        // built from it.
        submitOfflineTrips(context);
        return null;
    }


    /**
     * Callable directly as well as through the task. It runs the whole row loop synchronously, but
     * each row's network call finishes later on Retrofit's callback. The cursor is closed in
     * finally as soon as the loop ends.
     */
    public static void submitOfflineTrips(final Context context){

        Cursor mycursor = null;

        try {

            mDatabaseHelper = new DatabaseHelper(context);

            Cursor resultSet = mDatabaseHelper.getAllTrips();
            mycursor = resultSet;

            String phone = Singleton.instance().fetchValueString("phone");
            String authToken = Singleton.instance().fetchValueString("AuthToken");
            String apiKey = Singleton.instance().fetchValueString("apiKey");

            // An empty table clears the requestSqliteData flag and sends nothing.
            if (resultSet.getCount() > 0) {

                while (resultSet.moveToNext()) {
                    // The local row id also serves as the offline trip id. It names the clip
                    // folders, is used to look up evidence times, and is the key for deleteTrip
                    // after success.
                    int columnId = resultSet.getInt(resultSet.getColumnIndex(BaseColumns._ID));
                    Log.e("columndId: " , columnId + "");
                    // Each row has its own try, so a parse failure skips only that row. For
                    // example, a null or non-numeric cell in an Integer.parseInt column throws
                    // NumberFormatException. The loop then moves on and the skipped row stays in
                    // the table.
                    try {
                        // Build the trip update request from the stored row.
                        UpdateTripWithPassengersReq updatetripWithPassengerReq = new UpdateTripWithPassengersReq();
                        updatetripWithPassengerReq.Phone = phone;
                        updatetripWithPassengerReq.AuthToken = authToken;
                        updatetripWithPassengerReq.apiKey = apiKey;
                        // No server trip id is sent. The callback reads the id to use from
                        // data.trip.id in the response.
                        updatetripWithPassengerReq.tripId = null;
                        updatetripWithPassengerReq.isTripend = true;

                        TripinfoData tripinfo = new TripinfoData();
                        // Columns are read by position, so these indexes must match the column
                        // order of the table that getAllTrips returns.
                        tripinfo.numDrowsiness = Integer.parseInt(resultSet.getString(1));
                        tripinfo.numPhone = Integer.parseInt(resultSet.getString(2));
                        tripinfo.tripscore = Double.parseDouble(resultSet.getString(3));
                        tripinfo.triplength = resultSet.getString(4);
                        tripinfo.tripdatetime = resultSet.getString(5);
                        tripinfo.maxSpeed = Double.parseDouble(resultSet.getString(7));
                        tripinfo.routeSpeedString = resultSet.getString(8);
                        tripinfo.roadString = resultSet.getString(9);
                        tripinfo.speedString = resultSet.getString(10);
                        tripinfo.isAccident = Boolean.parseBoolean(resultSet.getString(11));
                        tripinfo.FaceAvailablePercentage=Float.parseFloat(resultSet.getString(15));
                        tripinfo.LocationAvailablePercentage=Float.parseFloat(resultSet.getString(16));
                        tripinfo.totalShakeCount=Integer.parseInt(resultSet.getString(17));
                        tripinfo.HarshBrakingCount=Integer.parseInt(resultSet.getString(18));
                        tripinfo.HighAccelerationCount=Integer.parseInt(resultSet.getString(19));

                        Evidence evidence = new Evidence();
                        evidence.EvidenceType = Integer.parseInt(resultSet.getString(13));
                        evidence.EvidenceTime = resultSet.getString(14);

                        // Column 21 is stored as text. SQL null or the literal "null" leave
                        // RecordVideo false, "1" sets it true, and any other number sets it false.
                        String isPremiumUser = resultSet.getString(21);
                        updatetripWithPassengerReq.RecordVideo = false;
                        if(isPremiumUser != null && !isPremiumUser.equals("null")) {
                                updatetripWithPassengerReq.RecordVideo = (Integer.parseInt(isPremiumUser) == 1) ? true : false;
                        }

                        updatetripWithPassengerReq.shake_event=resultSet.getString(22);
                        updatetripWithPassengerReq.tripinfo = tripinfo;
                        updatetripWithPassengerReq.numPassenger = Integer.parseInt(resultSet.getString(6));
                        updatetripWithPassengerReq.evidence = evidence;
                        // Column 20 is not part of the request. It is carried through to the
                        // full-trip upload task as its video count.
                        final Integer offlineFullVideoCount = Integer.parseInt(resultSet.getString(20));
                        updatetripWithPassengerReq.UniqueId = resultSet.getString(23);
                        boolean isCloudUploadComplete = false;
                        // The false value fills the authRefreshed parameter, marking the first
                        // attempt so that one token refresh is allowed.
                        CallUpdateTripWithPassengersAPI(isCloudUploadComplete, context, updatetripWithPassengerReq, offlineFullVideoCount, columnId, resultSet );
                    } catch (Exception e) {
                        Log.e("Exception reading offline trip", String.valueOf(e.getMessage()));
                    }

                }
            }else{
                Singleton.instance().storeValueString("requestSqliteData", "false");
            }

        } catch (Exception e) {
            Log.e("Exception uploading offline trips", String.valueOf(e.getMessage()));
        }
        finally {

            if(mycursor != null)
                mycursor.close();

        }

    }

    /**
     * Sends one stored trip. On success it starts the evidence uploads and deletes the row.
     * finalResultSet is only forwarded to the retry call.
     */
    private static void CallUpdateTripWithPassengersAPI(final Boolean authRefreshed, final Context context, final UpdateTripWithPassengersReq updatetripWithPassengerReq, final Integer offlineFullVideoCount, final  Integer columnId, final Cursor finalResultSet) {

        retrofit2.Call<UpdatetripinfoReq> call = Api.getClient().UpdateTripWithPassengers(updatetripWithPassengerReq);
        call.enqueue(new Callback<UpdatetripinfoReq>() {
            @Override
            public void onResponse(Call<UpdatetripinfoReq> call, retrofit2.Response<UpdatetripinfoReq> response) {
                if (response.isSuccessful()) {
                    if (response.body().getData() != null) {

                        UpdatetripinfoRes data = response.body().getData();

                        if (data.Success) {

                            final Integer TripId = data.trip.id;

                            // parseBoolean returns true only for "true", ignoring case, so a
                            // missing or null stored value counts as not premium.
                            Boolean isPremiumUser = Boolean.parseBoolean(Singleton.instance().fetchValueString("isPremiumUser"));

                            // A null RecordVideo in the response counts as false.
                            boolean RecordVideo = (data.trip.RecordVideo != null && data.trip.RecordVideo) ? true : false;

                            // The full-trip video path needs both the stored premium flag and the
                            // server's RecordVideo for this trip.
                            if (isPremiumUser && RecordVideo) {
                                getEvidenceIdFullTip(context, TripId, offlineFullVideoCount, columnId,false);
                            }

                            // Clip uploads run only when packageType parses to 2. A null value or
                            // the text "null" skips them.
                            String packageType = Singleton.instance().fetchValueString("packageType");
                            if (packageType != null && !packageType.equals("null")) {
                                if (Integer.parseInt(packageType) == 2) {

                                    final Integer OfflineTripId = columnId;

                                    // Accident clips for this trip are stored under
                                    // filesDir/OfflineAccidentVideo/<row id>.
                                    File offlineAccidentVideos = new File(context.getFilesDir() + File.separator + "OfflineAccidentVideo" + File.separator + String.valueOf(OfflineTripId));
                                    if (offlineAccidentVideos.exists()) {
                                        File[] accidentVideos = traverse(offlineAccidentVideos);
                                        if (accidentVideos != null) {
                                            int listSize = accidentVideos.length;
                                            if (listSize > 0) {

                                                // position counts only existing, non-empty files in
                                                // name order, starting at 1, and serves as the event
                                                // number for the stored evidence time. For example,
                                                // a.mp4 (0 bytes), b.mp4 and c.mp4 give b.mp4 event
                                                // 1 and c.mp4 event 2.
                                                int position = 0;
                                                for (File video : accidentVideos) {
                                                    if(video.exists()){
                                                        if(video.length()>0){
                                                            position++;
                                                            // Evidence type 1 marks accident clips. The threat
                                                            // loop below uses type 2 with its own position
                                                            // counter.
                                                            getAccidentEvidenceIdBasic(context, TripId, OfflineTripId, 1, video,position,false);
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }

                                    // Threat clips are stored under
                                    // filesDir/OfflineThreatVideo/<row id>.
                                    File offlineThreatVideos = new File(context.getFilesDir() + File.separator + "OfflineThreatVideo" + File.separator + String.valueOf(OfflineTripId));
                                    if (offlineThreatVideos.exists()) {
                                        File[] threatVideos = traverse(offlineThreatVideos);
                                        if (threatVideos != null) {
                                            int listSize = threatVideos.length;
                                            if (listSize > 0) {

                                                int position = 0;
                                                for (File video : threatVideos) {
                                                    if(video.exists()){
                                                        if(video.length()>0) {
                                                            position++;
                                                            getAccidentEvidenceIdBasic(context, TripId, OfflineTripId, 2, video, position,false);
                                                        }
                                                    }

                                                }

                                            }

                                        }
                                    }
                                }

                            }
                            // The row is deleted right after the evidence requests are queued,
                            // without waiting for them. The File objects and ids they need were
                            // already captured.
                            final DatabaseHelper databaseHelper = new DatabaseHelper(context);
                            databaseHelper.deleteTrip(columnId);

                                // Once the last stored trip is sent, all offline state is reset.
                                Cursor remaining = databaseHelper.getAllTrips();
                                int remainingCount = remaining.getCount();
                                remaining.close();
                                if (remainingCount == 0) {
                                    databaseHelper.deleteAllTrips();
                                    Singleton.instance().storeValueString("requestSqliteData", "false");
                                    Singleton.instance().storeValueString("OfflineTripAccident", "null");
                                    Singleton.instance().storeValueString("OfflineTripThreat", "null");

                                    // These static counters and the allOfflineFileUploadDone value
                                    // are reset together with the stored flags, so the in-memory
                                    // and persisted state agree.
                                    AppConstants.offlineThreatCounter = 0;
                                    AppConstants.offlineAccidentCounter = 0;
                                    AppConstants.allOfflineFileUploadDone = true;
                                    Singleton.instance().storeValueString("allOfflineFileUploadDone", "true");

                                }


                        } else {

                            // Only AUTH_FAILED leads to a refresh. Any other failure note is
                            // logged, and the row stays in the table.
                            if (data.Note.equals("AUTH_FAILED")) {
                                if (authRefreshed != null && authRefreshed) {
                                    Log.i("auth_issue", "UpdateTripWithPassengers");
                                } else {
                                    RefreshTokenTask refreshToken = new RefreshTokenTask(context);
                                    refreshToken.executeThen(token -> {
                                        if (token != null) {
                                            Singleton.instance().storeValueString("AuthToken", token);
                                            // The request object is reused for the retry and still
                                            // holds the token copied in when it was built, so its
                                            // field must be replaced as well.
                                            updatetripWithPassengerReq.AuthToken = token;
                                            CallUpdateTripWithPassengersAPI(true, context, updatetripWithPassengerReq, offlineFullVideoCount, columnId,finalResultSet);
                                        } else {
                                            Log.i("auth_issue", "UpdateTripWithPassengers");
                                        }
                                    });
                                }

                            }else{
                                Log.i("auth_issue", "UpdateTripWithPassengers");
                            }
                        }
                    }
                }
            }

            // On a network failure the row is not deleted, so it remains for the next
            // submitOfflineTrips run.
            @Override
            public void onFailure(Call<UpdatetripinfoReq> call, Throwable t) {
            }
        });
    }

    /**
     * Deletes each file in filesDir/images/offline_<id> and logs every delete that succeeds.
     */
    private static void deleteAllImageFiles(Context context, Integer offlineTripId){
        String dir = context.getFilesDir() + File.separator + "images" + File.separator + "offline_" + offlineTripId;
        File path = new File(dir);
        File[] files = path.listFiles();
        if (files.length > 0) {
            for (File file : files) {
                if(file.delete()) {
                    Log.e("delete all offline image files","for non evidence trip");
                }
            }
        }
    }

    /**
     * Requests a type-4 evidence id stamped with the current UTC time for the server trip. It then
     * hands the returned trip and evidence ids to the full-trip upload task together with the row
     * id and the video count.
     */
    private static void getEvidenceIdFullTip(final Context context, final Integer TripId, final Integer offlineFullVideoCount, final Integer columnId, final Boolean authRefreshed) {
        Log.e("reached", "getEvidenceId Full trip");
        String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = Singleton.instance().fetchValueString("apiKey");

        GetEvidenceIdReq getEvidenceIdReq = new GetEvidenceIdReq();
        getEvidenceIdReq.Phone = phone;
        getEvidenceIdReq.AuthToken = authToken;
        getEvidenceIdReq.apikey = apiKey;

        Evidence evidence = new Evidence();
        evidence.TripId = TripId;
        String mDateTime=TimeTasks.GetUtcTime();
        evidence.EvidenceTime = mDateTime;
        evidence.EvidenceType = 4;
        getEvidenceIdReq.evidence = evidence;


        retrofit2.Call<GetEvidenceIdResData> call = Api.getClient().GetEvidenceId(getEvidenceIdReq);
        call.enqueue(new Callback<GetEvidenceIdResData>() {
            @Override
            public void onResponse(Call<GetEvidenceIdResData> call, retrofit2.Response<GetEvidenceIdResData> response) {
                if (response.isSuccessful()) {
                    if (response.body().getData() != null) {

                        if (response.body().getData().Success == true) {

                            Integer myTripId = response.body().getData().TripId;
                            Integer EvidenceId = response.body().getData().EvidenceId;
                            // columnId is passed in the offlineTripId position, linking the upload
                            // task back to this local row's files.
                            UploadEvidenceToCloud(context, myTripId, EvidenceId, columnId,offlineFullVideoCount);

                        }else{
                            if (response.body().getData().Note.equals("AUTH_FAILED")) {
                                if (authRefreshed != null && authRefreshed) {
                                    Log.i("auth_issue", "GetEvidenceId");
                                } else {
                                    RefreshTokenTask refreshToken = new RefreshTokenTask(context);
                                    refreshToken.executeThen(token -> {
                                        if (token != null) {
                                            Singleton.instance().storeValueString("AuthToken", token);
                                            getEvidenceIdFullTip(context, TripId, offlineFullVideoCount, columnId,true);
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
                }
            }

            @Override
            public void onFailure(Call<GetEvidenceIdResData> call, Throwable t) {
                Log.e("failed getEvidenceId", String.valueOf(t.getMessage()));
            }
        });

    }

    /**
     * The argument order passed to execute is trip id, evidence id, local row id, video count.
     */
    private static void UploadEvidenceToCloud(Context context, Integer myTripId, Integer evidenceId, Integer offlineTripId, Integer offlineFullVideoCount) {

        new UploadFullTripEvidenceOffline(context).execute(myTripId,evidenceId, offlineTripId, offlineFullVideoCount);

    }

    /**
     * Requests an evidence id for one accident (type 1) or threat (type 2) clip. On success it
     * uploads the clip. Its time comes from stored data keyed by local row id, type and eventNo.
     */
    public static void getAccidentEvidenceIdBasic(final Context context, final Integer TripId, final int offlineTripId, int evidenceType, File video_file, Integer eventNo, final Boolean authRefreshed) {

        String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = Singleton.instance().fetchValueString("apiKey");

        String datetime = DatabaseHelper.getOfflineEvidenceDatetime(offlineTripId,evidenceType,eventNo);

        GetEvidenceIdReq getEvidenceIdReq = new GetEvidenceIdReq();
        getEvidenceIdReq.Phone=phone;
        getEvidenceIdReq.AuthToken=authToken;
        getEvidenceIdReq.apikey=apiKey;

        Evidence evidence = new Evidence();
        evidence.TripId = TripId;
        evidence.EvidenceTime = datetime;
        evidence.EvidenceType = evidenceType;

        getEvidenceIdReq.evidence = evidence;


        retrofit2.Call<GetEvidenceIdResData> call = Api.getClient().GetEvidenceId(getEvidenceIdReq);
        call.enqueue(new Callback<GetEvidenceIdResData>() {
            @Override
            public void onResponse(Call<GetEvidenceIdResData> call, retrofit2.Response<GetEvidenceIdResData> response) {
                if (response.isSuccessful()) {
                    if (response.body().getData() != null) {

                        if (response.body().getData().Success == true) {

                            Integer myTripId = response.body().getData().TripId;
                            Integer evidenceId = response.body().getData().EvidenceId;

                            // Arguments are passed in the Integer, Integer, File order that the
                            // upload task casts in doInBackground.
                            new UploadAccidentThreatEvidenceOffline(context).execute(myTripId, evidenceId, video_file);

                        }else{
                            if (response.body().getData().Note.equals("AUTH_FAILED")) {
                                if (authRefreshed != null && authRefreshed) {
                                    Log.i("auth_issue", "GetEvidenceId");
                                } else {
                                    RefreshTokenTask refreshToken = new RefreshTokenTask(context);
                                    refreshToken.executeThen(token -> {
                                        if (token != null) {
                                            Singleton.instance().storeValueString("AuthToken", token);
                                            // The retry repeats the same clip request, with
                                            // authRefreshed set to true so that a second
                                            // AUTH_FAILED only logs.
                                            getAccidentEvidenceIdBasic(context, TripId, offlineTripId, evidenceType, video_file, eventNo, true);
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
                }
            }

            @Override
            public void onFailure(Call<GetEvidenceIdResData> call, Throwable t) {
                Log.e("failed getEvidenceId", String.valueOf(t.getMessage()));
            }
        });

    }


    /**
     * Returns the children of root sorted lexicographically by name, or null if root does not
     * exist. Both clip loops rely on this order when numbering events.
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


}
