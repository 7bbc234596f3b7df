/*
 * Static helpers report, expire and answer traffic events, tying together Retrofit calls, a local
 * SQLite cache, geofences, spoken alerts, notifications and confirmation dialogs. Shared state
 * lives in static lists on AppConstants. CreateGeofenceOfTA rebuilds the active nearby events that
 * SaveTrafficAlert checks for duplicates, while separate UniqueId lists record which events were
 * already alerted, viewed on the map or notified. Every server call sends the stored phone number,
 * auth token and API key. On an AUTH_FAILED note it refreshes the token through RefreshTokenTask
 * and retries once with authRefreshed set. The dialog flows disable their confirm button, show a
 * spinner, call the server, and on success dismiss the dialog, show a snackbar and broadcast a
 * local refresh.
 */
package com.tallador.digitaldriver.Task;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GeneralModelClasses.BaseResponse;
import com.tallador.digitaldriver.GeneralModelClasses.GetBaseResponse;
import com.tallador.digitaldriver.GeneralModelClasses.SaveTrafficResponseRes;
import com.tallador.digitaldriver.GeneralModelClasses.SaveTrafficResponseResData;
import com.tallador.digitaldriver.GeneralModelClasses.TrafficEvent;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.TrafficAlertModal.RequestedTrafficEvents;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All members are static and the class declares no fields. The state it reads and changes lives in
 * AppConstants, Singleton and the SQLite cache, so calls from any screen work on the same lists.
 */
public class TrafficAlertTask {

    /**
     * Reports an event at the given position unless an equal event is already known close by. Both
     * paths can end in the spoken alert: it plays here when the report is skipped, or from the
     * server callback once the report is accepted.
     */
    public static void SaveTrafficAlert(Context context, Integer EventId, Double Lat, Double Lng, Integer DriverId, String TextBn, String TextEn) {

        // Skip the server call when the same event is already known nearby and not about to expire
        Boolean CallOnline = true;
        // Events of the fuel help and SOS types skip the duplicate check and always reach the
        // server, so repeats of those types are never suppressed here.
        if (EventId != AppConstants.FuelHelpType && EventId != AppConstants.SOSType) {
            // The radius is looked up per event type, so the duplicate zone can differ from one
            // type to another.
            float RadiusInMeter = GetSavedData.GetSameTrafficEventRadiusInMeter(context, EventId);
            // This is the list rebuilt by CreateGeofenceOfTA from active database rows. When it is
            // null or empty no duplicate can be found, and the report goes online.
            if (AppConstants.TrafficEventListByDistances != null && AppConstants.TrafficEventListByDistances.size() > 0) {
                for (TrafficEvent TE : AppConstants.TrafficEventListByDistances) {
                    if (TE.EventId.equals(EventId)) {
                        // The distance comes back in kilometres and is scaled to metres before the
                        // test. Example: 0.35 km gives 350 m, which with a 500 m radius counts as
                        // the same place.
                        double dis = TripTasks.CalculationDistanceInKMUsingLatLan(TE.Latitude, TE.Longitude, Lat, Lng);
                        if ((float) dis * 1000.0F <= RadiusInMeter) {
                            long RemainingTime = TimeTasks.GetRemainingTimeInMin(TE.ExpiryDateTimeUtc);
                            // A match suppresses the call only if it has more than five minutes
                            // left. With five minutes or less the report is still sent, so a
                            // nearly expired event is reported again.
                            if (RemainingTime > 5) {
                                CallOnline = false;
                            }
                            // The first same-type event inside the radius decides the outcome.
                            // Later entries are not examined, even if one of them has more time
                            // left.
                            break;
                        }
                    }
                }
            }
        }

        if (CallOnline) {
            CallUpdateTrafficEvent(context, EventId, null, Lat, Lng, DriverId, false, TextBn, TextEn);
        } else {
            TTSVoicePlay.PlayVoiceInputTrafficAlert(context, TextBn, TextEn);
        }

    }

    /**
     * Sends the report with the stored phone number and auth token plus the app's API key.
     * locationText is null when this is reached from SaveTrafficAlert. authRefreshed is false on
     * the first attempt and true on the retry after a token refresh.
     */
    private static void CallUpdateTrafficEvent(Context context, Integer EventId, String locationText, Double Lat, Double Lng, Integer DriverId, Boolean authRefreshed, String TextBn, String TextEn) {
        String MobileNo = Singleton.instance().fetchValueString("phone");
        String token = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = context.getString(R.string.api_key);

        Call<GetBaseResponse> call = Api.getClient().UpdateTrafficEvent(MobileNo, token, apiKey, EventId, locationText, Lat, Lng, DriverId);
        // enqueue runs the request off the calling thread. On Android, Retrofit delivers the
        // callbacks on the main thread, so the toasts and voice calls inside them are made from
        // there.
        call.enqueue(new Callback<GetBaseResponse>() {
            @Override
            public void onResponse(Call<GetBaseResponse> call, Response<GetBaseResponse> response) {

                // The flag is cleared on every HTTP answer before its outcome is checked, so a
                // rejected report also ends the pending state.
                AppConstants.userCalledTrafficAlert = false;

                // A non-2xx status only shows a short toast: there is no retry and no voice.
                if (!response.isSuccessful()) {
                    Print.showToastShort(context, "failed 1");
                    return;
                }

                // A body without data ends the callback with no feedback to the user.
                if (response.body().getData() != null) {
                    BaseResponse data = response.body().getData();

                    // The spoken alert plays only after the server accepts the report.
                    if (data.Success == true) {
                        TTSVoicePlay.PlayVoiceInputTrafficAlert(context, TextBn, TextEn);
                    } else {
                        // Only the AUTH_FAILED note triggers a token refresh; any other failure
                        // note is just logged.
                        if (data.Note.equals("AUTH_FAILED")) {

                            if (authRefreshed != null && authRefreshed == true) {
                                Log.i("auth_issue", "UpdateTrafficEvent");
                            } else {
                                // refresh jwt
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                // Runs once the token refresh has finished, then retries. The
                                // retry passes true, so a second AUTH_FAILED only logs and the
                                // request is never retried more than once.
                                refreshTokenTask.executeThen(newAuthToken -> {
                                    if (newAuthToken != null) {
                                        Singleton.instance().storeValueString("AuthToken", newAuthToken);
                                        //------------Call ag API
                                        CallUpdateTrafficEvent(context, EventId, locationText, Lat, Lng, DriverId, true, TextBn, TextEn);
                                    } else {
                                        Log.i("auth_issue", "UpdateTrafficEvent");
                                    }

                                });

                            }
                        } else {
                            Log.i("auth_issue", "UpdateTrafficEvent");
                        }
                    }
                }


            }

            @Override
            public void onFailure(Call<GetBaseResponse> call, Throwable t) {
                AppConstants.userCalledTrafficAlert = false;
                Print.showToastShort(context, "failed 2");
            }
        });

    }

    /**
     * Marks an event as expired on the server and thanks the user by voice when that succeeds. An
     * Id of 0 skips the server entirely and plays the thank-you at once. It uses the same single
     * retry after a token refresh as the other calls.
     */
    public static void ExpireTrafficEvent(Context context, Integer Id, Boolean authRefreshed) {
        if (Id != 0) {

            String MobileNo = Singleton.instance().fetchValueString("phone");
            String token = Singleton.instance().fetchValueString("AuthToken");
            String apiKey = context.getString(R.string.api_key);

            Call<GetBaseResponse> call = Api.getClient().ExpireTrafficEvent(MobileNo, token, apiKey, Id);
            call.enqueue(new Callback<GetBaseResponse>() {
                @Override
                public void onResponse(Call<GetBaseResponse> call, Response<GetBaseResponse> response) {

                    // A non-2xx status only shows a toast; nothing is spoken.
                    if (!response.isSuccessful()) {
                        Print.showToastShort(context, "failed 1");
                        return;
                    }

                    if (response.body().getData() != null) {
                        BaseResponse data = response.body().getData();

                        if (data.Success == true) {
                            TTSVoicePlay.playThankYouVoice(context);

                        } else {

                            // Failure notes other than AUTH_FAILED end here with no log or toast.
                            if (data.Note.equals("AUTH_FAILED")) {

                                if (authRefreshed != null && authRefreshed == true) {
                                    Log.i("auth_issue", "ExpireTrafficEvent");
                                } else {
                                    // refresh jwt
                                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                    refreshTokenTask.executeThen(newAuthToken -> {
                                        if (newAuthToken != null) {
                                            Singleton.instance().storeValueString("AuthToken", newAuthToken);
                                            //------------Call ag API
                                            ExpireTrafficEvent(context, Id, true);
                                        } else {
                                            Log.i("auth_issue", "ExpireTrafficEvent");
                                        }

                                    });

                                }
                            }
                        }
                    }


                }

                @Override
                public void onFailure(Call<GetBaseResponse> call, Throwable t) {
                    // A transport failure clears the shared report flag and shows a toast.
                    AppConstants.userCalledTrafficAlert = false;
                    Print.showToastShort(context, "failed 2");
                }
            });

        } else {
            // With Id 0 no server call is made, but the user still hears the thank-you.
            TTSVoicePlay.playThankYouVoice(context);

        }
    }

    /**
     * Starts the background fetch of nearby events. The work and its results are handled inside
     * GetTrafficEventsData, and this method returns at once.
     */
    public static void GetTrafficEventsCoordinatesWithinRadius(Context context) {
        GetTrafficEventsData getTrafficEventsData = new GetTrafficEventsData(context);
        getTrafficEventsData.execute(false);

    }

    /**
     * Hands the given events to a background task that stores them. This method returns before
     * that work finishes.
     */
    public static void SaveTrafficEventsCoordinatesWithinRadius(Context context, List<TrafficEvent> Ids) {

        SaveTrafficEventsDataInBG myAsyncTaskSRLM = new SaveTrafficEventsDataInBG(context);
        myAsyncTaskSRLM.execute(false, Ids);

    }

    /**
     * Rebuilds the in-memory view of active events from the database and registers a child
     * geofence for each one. Expired rows are dropped here, so later duplicate checks only see
     * events that were still active when this ran.
     */
    public static void CreateGeofenceOfTA(Context context, Double getRadius) {

        // Keyed by a prefix plus the row Id. A repeated Id replaces the earlier location in the
        // map, while the lists below still get both rows.
        HashMap<String, LatLng> AllDbEventsGeofenceList = new HashMap<String, LatLng>();

        // remaining active minutes of each event, in the same order as the geofence entries
        List<Long> RemainingTimeList = new ArrayList<>();
        Cursor res = null;

        try {
            DatabaseHelper db = new DatabaseHelper(context);
            res = db.getAllTrafficEvents();
            // All three lists are replaced on every run. With zero rows, they are left empty.
            AppConstants.TrafficEventListByDistances = new ArrayList<>();
            AppConstants.TrafficEventListRangeInM = new ArrayList<>();
            AppConstants.TAIdList = new ArrayList<>();
            if (res.getCount() > 0) {

                while (res.moveToNext()) {
                    Integer Id = null;
                    Integer Db_Id = null;
                    Integer EventId = null;
                    String LocationText = null;
                    Double Latitude = null;
                    Double Longitude = null;
                    Integer DelayInMinutes = null;
                    Integer DriverId = 0;
                    String CreateDateTimeUtc = null;
                    String UpdateDateTimeUtc = null;
                    String ExpiryDateTimeUtc = null;
                    String UniqueId = null;


                    // This depends on the column order of getAllTrafficEvents: id, db id, event id,
                    // location text, latitude, longitude, delay, driver id, create, update,
                    // expiry, unique id.
                    Id = Integer.parseInt(res.getString(0));
                    Db_Id = Integer.parseInt(res.getString(1));
                    EventId = Integer.parseInt(res.getString(2));
                    LocationText = (res.getString(3));
                    Latitude = Double.parseDouble(res.getString(4));
                    Longitude = Double.parseDouble(res.getString(5));
                    DelayInMinutes = Integer.parseInt(res.getString(6));
                    // The driver id column may be null; such rows get driver id 0 instead of
                    // failing the parse.
                    if (res.getString(7) != null) {
                        DriverId = Integer.parseInt(res.getString(7));
                    } else {
                        DriverId = 0;
                    }
                    CreateDateTimeUtc = (res.getString(8));
                    UpdateDateTimeUtc = (res.getString(9));
                    ExpiryDateTimeUtc = (res.getString(10));
                    UniqueId = (res.getString(11));

                    // Rows whose expiry time has passed are skipped completely: they get no
                    // geofence and no list entry.
                    if (TimeTasks.GetIsActiveNow(ExpiryDateTimeUtc)) {
                        // The minutes left are collected so they can be handed to the geofence
                        // code together with the locations.
                        long RemainingTime = TimeTasks.GetRemainingTimeInMin(ExpiryDateTimeUtc);
                        RemainingTimeList.add(RemainingTime);
                        // Example: a row with Id 42 gets the key TACHILD_42.
                        String SingleLocationHashMapKey = "TACHILD_" + Id.toString();
                        LatLng SingleLocation = new LatLng(Latitude, Longitude);
                        AllDbEventsGeofenceList.put(SingleLocationHashMapKey, SingleLocation);

                        TrafficEvent TE = new TrafficEvent();
                        TE.Id = Id;
                        TE.DB_Id = Db_Id;
                        TE.EventId = EventId;
                        TE.LocationText = LocationText;
                        TE.Latitude = Latitude;
                        TE.Longitude = Longitude;
                        TE.DelayInMinutes = DelayInMinutes;
                        TE.DriverId = DriverId;
                        TE.CreateDateTimeUtc = CreateDateTimeUtc;
                        TE.UpdateDateTimeUtc = UpdateDateTimeUtc;
                        TE.ExpiryDateTimeUtc = ExpiryDateTimeUtc;
                        TE.UniqueId = UniqueId;
                        // TrafficEventListByDistances, TAIdList and TrafficEventListRangeInM are
                        // appended together for each active row, so one index names the same event
                        // in all three.
                        AppConstants.TrafficEventListByDistances.add(TE);
                        AppConstants.TAIdList.add(Id);
                        // The stored range is the same per-type radius that SaveTrafficAlert uses
                        // for its duplicate check.
                        float RadiusInMeter = GetSavedData.GetSameTrafficEventRadiusInMeter(context, EventId);
                        AppConstants.TrafficEventListRangeInM.add(Float.valueOf(RadiusInMeter));

                    }

                }
            }
        } catch (Exception e) {
            // Any exception, such as an unparsable number, stops the loop. Rows read before it
            // stay in the lists and still get geofences below.
            Log.e("Exception getting shake event data", String.valueOf(e.getMessage()));
        } finally {
            // The cursor is closed on both normal and exceptional exit.
            if (res != null) {
                res.close();

            }
        }


        // Child geofences are registered when at least one active event was found.
        if (AllDbEventsGeofenceList.size() > 0 && RemainingTimeList.size() > 0) {
            GeofenceTasks.populateTAChildGeofenceList(AllDbEventsGeofenceList, context, RemainingTimeList);
        }

    }

    /**
     * Records that an event was alerted, keyed by its UniqueId. It returns true only when the
     * UniqueId is already in the list; otherwise it adds the UniqueId and returns false. The first
     * call for an event gives false, and every later call gives true until the entry is removed.
     */
    public static boolean AddTrafficEventInAlreadyInAlertedLists(Context context, TrafficEvent TE) {
        Boolean showAlert = false;

        if (AppConstants.AlreadyAlertedEventList != null && AppConstants.AlreadyAlertedEventList.size() > 0 && AppConstants.AlreadyAlertedEventList.contains(TE.UniqueId)) {
            // already added, so dont show alert
            showAlert = true;
        }

        if (!showAlert) {
            // The list is created lazily, so it exists after the first call even if it started as
            // null.
            if (AppConstants.AlreadyAlertedEventList == null) {
                AppConstants.AlreadyAlertedEventList = new ArrayList<>();
            }
            AppConstants.AlreadyAlertedEventList.add(TE.UniqueId);

        }

        return showAlert;
    }

    /**
     * Removes the first entry equal to the given UniqueId, so
     * AddTrafficEventInAlreadyInAlertedLists will again return false for it. A null or empty list,
     * or an id that is not present, changes nothing.
     */
    public static void RemovedTrafficEventFromAlreadyAskedLists(Context context, String id) {

        if (AppConstants.AlreadyAlertedEventList != null && AppConstants.AlreadyAlertedEventList.size() > 0) {
            int i = 0;
            for (String Id : AppConstants.AlreadyAlertedEventList) {
                if (Id.equals(id)) {
                    // i is an int, so this removes by position. Breaking right after the removal
                    // stops the for-each before it steps over the changed list, which would
                    // otherwise throw ConcurrentModificationException.
                    AppConstants.AlreadyAlertedEventList.remove(i);
                    break;
                }
                i++;
            }
        }

    }


    /**
     * Marks each event's UniqueId as viewed on the map. Ids already present are not added again,
     * so each id appears once.
     */
    public static void AddTEIntoViewedList(List<RequestedTrafficEvents> ListEvents) {

        if (AppConstants.TrafficEventsIdListViewedInMap == null) {
            AppConstants.TrafficEventsIdListViewedInMap = new ArrayList<>();
        }
        for (RequestedTrafficEvents TE : ListEvents) {
            if (!AppConstants.TrafficEventsIdListViewedInMap.contains(TE.UniqueId)) {
                AppConstants.TrafficEventsIdListViewedInMap.add(TE.UniqueId);
            }
        }

    }

    /**
     * Counts the events whose UniqueId has not been marked viewed by AddTEIntoViewedList. Example:
     * viewed ids a and b with events a, c and d give 2.
     */
    public static int GetTENotViewedList(List<TrafficEvent> ListAllTEEvents) {

        // Before anything has been marked viewed the list is null. It is then created and 0 is
        // returned, so no event counts as unviewed in that case.
        if (AppConstants.TrafficEventsIdListViewedInMap == null) {
            AppConstants.TrafficEventsIdListViewedInMap = new ArrayList<>();
            return 0;
        }
        int InAlertTE = 0;
        for (TrafficEvent TE : ListAllTEEvents) {
            if (!AppConstants.TrafficEventsIdListViewedInMap.contains(TE.UniqueId)) {
                InAlertTE++;
            }
        }

        return InAlertTE;

    }

    /**
     * Announces only the first event in the list, and only the first time its UniqueId is seen. It
     * is spoken and shown as a notification, then remembered, so later calls with the same event
     * do nothing. The list must hold at least one event, since element 0 is read without a check.
     */
    public static void createNotificationForNewTrafficAlert(Context context, Activity activity, List<TrafficEvent> ListEvents) {

        if (AppConstants.TrafficEventsIdListForNotification == null) {
            AppConstants.TrafficEventsIdListForNotification = new ArrayList<>();
        }
        TrafficEvent TE = ListEvents.get(0);
        if (!AppConstants.TrafficEventsIdListForNotification.contains(TE.UniqueId)) {
            AppConstants.TrafficEventsIdListForNotification.add(TE.UniqueId);
            String message = CreateAlertText(context, TE);

            TTSVoicePlay.PlayTrafficEvent(context, message);

            // The notification text is the type name from GetEventName. The UniqueId and the task
            // value map_open travel as extras to the activity that opens.
            showNotificationTE(context, activity, "Tallador | Digital Driver", TrafficAlertTask.GetEventName(context, TE.EventId), TE.UniqueId, "map_open");
        }

    }

    /**
     * Shows a high-priority notification. Tapping it opens the trip camera screen while
     * HomeActivity reports a normal trip as started, and HomeActivity otherwise, passing the
     * event's UniqueId and the task as extras.
     */
    public static void showNotificationTE(Context context, Activity activity, String title,
            String text, String UniqueId, String task) {
        String CHANNEL_ID = "notify_002";

        Intent intentComplaintDetails = null;
        if (HomeActivity.isTripStartedNormal) {
            intentComplaintDetails = new Intent(context, CameraXLivePreviewActivity.class);
        } else {
            intentComplaintDetails = new Intent(context, HomeActivity.class);
        }

        // If the target activity is already in the task, the activities above it are cleared
        // instead of a new copy being stacked on top.
        intentComplaintDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentComplaintDetails.putExtra("TEUniqueId", UniqueId);
        intentComplaintDetails.putExtra("Task", task);
        PendingIntent pendingIntent;
        // From Android 12 on, a PendingIntent must declare mutability. UPDATE_CURRENT replaces the
        // extras of the reused intent on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 0 is shared by every call, so all these notifications use the same
            // PendingIntent.
            pendingIntent = PendingIntent.getActivity(context, 0, intentComplaintDetails, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intentComplaintDetails, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        // CHANNEL_ID is only the builder's starting channel; on Android 8 and later it is replaced
        // by the channel created below.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManager mNotificationManager;

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Traffic_alert_normal_default";
            // Creating a channel whose id already exists does not add a second one, so this can
            // safely run for every notification.
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Traffic alert notmal default",
                    NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId(channelId);
        }


        // The notification id is always 0, so a new alert replaces the previous one instead of
        // adding another.
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * Maps the five known event type constants to localized names; any other id yields null.
     */
    public static String GetEventName(Context context, Integer EventId) {
        String EventName = null;
        if (EventId == AppConstants.TrafficSergeantType) {
            EventName = context.getString(R.string.traffic_sergeant);
        } else if (EventId == AppConstants.RoadblockType) {
            EventName = context.getString(R.string.road_block);
        } else if (EventId == AppConstants.TrafficJamType) {
            EventName = context.getString(R.string.traffic_jam);
        } else if (EventId == AppConstants.FuelHelpType) {
            EventName = context.getString(R.string.fuel_help);
        } else if (EventId == AppConstants.SOSType) {
            EventName = context.getString(R.string.sos);
        }
        return EventName;
    }

    /**
     * Shows a confirmation dialog for offering help on the event with this UniqueId. Confirming
     * hands off to SendResponse, and cancelling only dismisses the dialog. LayoutView is passed
     * through to SnackbarTask.
     */
    public static void ConfirmHelp(Context context, Activity activity, String UniqueId, Integer LayoutView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        final View customLayout = LayoutInflater.from(activity).inflate(R.layout.confirm_window, null, false);
        builder.setView(customLayout);
        AlertDialog alertDialog = builder.create();
        // Touches outside the dialog do not close it, so the user must use the buttons or back.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        final AlertDialog finalAlertDialog = alertDialog;

        TextView confirm_desc_text = customLayout.findViewById(R.id.confirm_desc_text);
        LinearLayout cancel_btn = customLayout.findViewById(R.id.cancel_btn);
        LinearLayout confirm_btn = customLayout.findViewById(R.id.confirm_btn);

        ProgressBar spinner = customLayout.findViewById(R.id.spinner);
        TextView confirm_btn_text = customLayout.findViewById(R.id.confirm_btn_text);

        spinner.setVisibility(View.INVISIBLE);

        confirm_desc_text.setText(context.getString(R.string.confirm_to_help));

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlertDialog.dismiss();
            }
        });

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Live location tracking is switched on only when both the feature check and the
                // free-feature check pass. The help response is sent either way.
                if (CheckIfFeatureAvailable(activity, AppConstants.feature_location_tracking) && CheckIfFreeFeatureAvailable(activity, AppConstants.feature_location_tracking)) {
                    Singleton.instance().storeValueString("live_location_tracking", "true");

                }
                // The button is disabled before the call so repeated taps cannot send the response
                // twice. The failure paths in SendResponse enable it again.
                confirm_btn.setEnabled(false);
                SendResponse(context, UniqueId, spinner, false, finalAlertDialog, confirm_btn, activity, LayoutView);
            }
        });


    }

    /**
     * Sends the help response and turns the answer into UI. AlreadyConfirmed shows the
     * already-responded snackbar and RespondSuccess the thank-you one, both refreshing the map; a
     * success with neither flag only shows a toast. The dialog is dismissed on any Success.
     */
    private static void SendResponse(Context context, String UniqueId, ProgressBar spinner, Boolean authRefreshed, AlertDialog finalAlertDialog, LinearLayout confirm_btn, Activity activity, Integer LayoutView) {
        spinner.setVisibility(View.VISIBLE);

        String MobileNo = Singleton.instance().fetchValueString("phone");
        String token = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = context.getString(R.string.api_key);

        Call<SaveTrafficResponseResData> call = Api.getClient().SaveTrafficResponse(MobileNo, token, apiKey, UniqueId);
        call.enqueue(new Callback<SaveTrafficResponseResData>() {
            @Override
            public void onResponse(Call<SaveTrafficResponseResData> call, Response<SaveTrafficResponseResData> response) {

                // On a non-2xx status the dialog stays open, so the user can tap confirm again.
                if (!response.isSuccessful()) {
                    confirm_btn.setEnabled(true);
                    spinner.setVisibility(View.INVISIBLE);
                    Print.showToastShort(context, context.getString(R.string.something_went_wrong));
                    return;
                }

                if (response.body().getData() != null) {
                    SaveTrafficResponseRes data = response.body().getData();

                    if (data.Success == true) {
                        finalAlertDialog.dismiss();
                        if (data.AlreadyConfirmed == true) {
                            String message = context.getString(R.string.already_responded);
                            SnackbarTask.ShowTopSnackbar(context, activity, R.color.yellow, 5000, message, LayoutView, 0, false, null);
                            RefreshMap(context);
                        } else {
                            if (data.RespondSuccess == true) {
                                String message = context.getString(R.string.thank_you);
                                SnackbarTask.ShowTopSnackbar(context, activity, R.color.tallador_color, 5000, message, LayoutView, 0, false, null);
                                RefreshMap(context);
                            } else {
                                Print.showToastShort(context, context.getString(R.string.something_went_wrong));

                            }
                        }
                    } else {

                        if (data.Note.equals("AUTH_FAILED")) {

                            if (authRefreshed != null && authRefreshed == true) {
                                Log.i("auth_issue", "SaveTrafficResponse");
                            } else {
                                // The spinner and button are set busy before the refresh starts
                                // and stay so until the retry answers; a refresh that gives no
                                // token resets them.
                                spinner.setVisibility(View.VISIBLE);
                                confirm_btn.setEnabled(false);

                                // refresh jwt
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                refreshTokenTask.executeThen(newAuthToken -> {
                                    if (newAuthToken != null) {
                                        Singleton.instance().storeValueString("AuthToken", newAuthToken);
                                        //------------Call ag API
                                        SendResponse(context, UniqueId, spinner, true, finalAlertDialog, confirm_btn, activity, LayoutView);
                                    } else {
                                        Log.i("auth_issue", "SaveTrafficResponse");
                                        spinner.setVisibility(View.INVISIBLE);
                                        confirm_btn.setEnabled(true);
                                    }

                                });
                                return;

                            }
                        }
                    }
                }

                // Every handled answer ends here except the non-2xx one above and the refresh
                // branch that returns. The spinner then hides and the button is usable again.
                spinner.setVisibility(View.INVISIBLE);
                confirm_btn.setEnabled(true);


            }

            @Override
            public void onFailure(Call<SaveTrafficResponseResData> call, Throwable t) {
                confirm_btn.setEnabled(true);
                spinner.setVisibility(View.INVISIBLE);
                // A transport failure also clears the shared report flag.
                AppConstants.userCalledTrafficAlert = false;
                Print.showToastShort(context, "failed 2");
            }
        });

    }

    /**
     * One dialog serves three actions on the user's own request, chosen by the flags. If several
     * flags are true, the text comes from the last true one in the order Cancel, Complete,
     * RequestAgain, while the action taken is the first true one in that order. With none true the
     * text is empty, and confirm only disables the button.
     */
    public static void CancelCompleteRequestAgainMyTERequest(Context context, Activity activity, String UniqueId, Boolean Cancel, Boolean Complete, Boolean RequestAgain, Integer LayoutView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        final View customLayout = LayoutInflater.from(activity).inflate(R.layout.confirm_window, null, false);
        builder.setView(customLayout);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        final AlertDialog finalAlertDialog = alertDialog;

        TextView confirm_desc_text = customLayout.findViewById(R.id.confirm_desc_text);
        LinearLayout cancel_btn = customLayout.findViewById(R.id.cancel_btn);
        LinearLayout confirm_btn = customLayout.findViewById(R.id.confirm_btn);

        ProgressBar spinner = customLayout.findViewById(R.id.spinner);
        TextView cancel_btn_text = customLayout.findViewById(R.id.cancel_btn_text);
        TextView confirm_btn_text = customLayout.findViewById(R.id.confirm_btn_text);

        cancel_btn_text.setText(R.string.no);
        confirm_btn_text.setText(R.string.yes);
        spinner.setVisibility(View.INVISIBLE);

        // Any language other than EN uses the second set of strings.
        Boolean InEn = (AppLanguage.GetLanguage(context).equals("EN"));
        String CancelDesc = "";

        if (InEn) {
            if (Cancel) {
                CancelDesc = "Do you want to cancel your request? Confirm to cancel.";
            }
            if (Complete) {
                CancelDesc = "Did you get help? Confirm to complete.";
            }
            if (RequestAgain) {
                CancelDesc = "Do you want to send your request again? Confirm to send";
            }
        } else {
            if (Cancel) {
                CancelDesc = "\u0986\u09aa\u09a8\u09be\u09b0 \u09b0\u09bf\u0995\u09c1\u09df\u09c7\u09b8\u09cd\u099f \u09ac\u09be\u09a4\u09bf\u09b2 \u0995\u09b0\u09a4\u09c7 \u099a\u09be\u09a8? \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u0995\u09b0\u09c1\u09a8\u0964";
            }
            if (Complete) {
                CancelDesc = "\u0986\u09aa\u09a8\u09bf \u0995\u09bf \u09b8\u09be\u09b9\u09be\u09af\u09cd\u09af \u09aa\u09c7\u09df\u09c7\u099b\u09c7\u09a8? \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u0995\u09b0\u09c1\u09a8\u0964";
            }
            if (RequestAgain) {
                CancelDesc = "\u0986\u09aa\u09a8\u09bf \u0995\u09bf \u0986\u09ac\u09be\u09b0 \u09b0\u09bf\u0995\u09c1\u09df\u09c7\u09b8\u09cd\u099f \u0995\u09b0\u09a4\u09c7 \u099a\u09be\u09a8? \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u0995\u09b0\u09c1\u09a8\u0964";
            }
        }

        confirm_desc_text.setText(CancelDesc);

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlertDialog.dismiss();
            }
        });

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button stays disabled until the chosen request answers; the failure paths of
                // each request enable it again.
                confirm_btn.setEnabled(false);

                if (Cancel) {
                    CancelRequest(context, UniqueId, spinner, false, finalAlertDialog, confirm_btn, activity, LayoutView);
                } else if (Complete) {
                    CompleteRequest(context, UniqueId, spinner, false, finalAlertDialog, confirm_btn, activity, LayoutView);
                } else if (RequestAgain) {
                    RequestAgainTrafficEvent(context, UniqueId, spinner, false, finalAlertDialog, confirm_btn, activity, LayoutView);
                }
            }
        });

    }

    /**
     * Cancels the request on the server. Success dismisses the dialog, shows a yellow snackbar and
     * broadcasts a refresh of the request list.
     */
    private static void CancelRequest(Context context, String UniqueId, ProgressBar spinner, Boolean authRefreshed, AlertDialog finalAlertDialog, LinearLayout confirm_btn, Activity activity, Integer LayoutView) {
        spinner.setVisibility(View.VISIBLE);

        String MobileNo = Singleton.instance().fetchValueString("phone");
        String token = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = context.getString(R.string.api_key);

        Call<GetBaseResponse> call = Api.getClient().CancelTrafficEvent(MobileNo, token, apiKey, UniqueId);
        call.enqueue(new Callback<GetBaseResponse>() {
            @Override
            public void onResponse(Call<GetBaseResponse> call, Response<GetBaseResponse> response) {

                if (!response.isSuccessful()) {
                    confirm_btn.setEnabled(true);
                    spinner.setVisibility(View.INVISIBLE);
                    Print.showToastShort(context, context.getString(R.string.something_went_wrong));
                    return;
                }

                if (response.body().getData() != null) {
                    BaseResponse data = response.body().getData();

                    if (data.Success == true) {
                        finalAlertDialog.dismiss();
                        String message = context.getString(R.string.canceled);
                        SnackbarTask.ShowTopSnackbar(context, activity, R.color.yellow, 5000, message, LayoutView, 0, false, null);
                        RefreshPage(context);
                    } else {

                        // Only AUTH_FAILED leads to a refresh and a single retry; other notes
                        // reach the reset below with no message.
                        if (data.Note.equals("AUTH_FAILED")) {

                            if (authRefreshed != null && authRefreshed == true) {
                                Log.i("auth_issue", "CancelTrafficEvent");
                            } else {
                                spinner.setVisibility(View.VISIBLE);
                                confirm_btn.setEnabled(false);

                                // refresh jwt
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                refreshTokenTask.executeThen(newAuthToken -> {
                                    if (newAuthToken != null) {
                                        Singleton.instance().storeValueString("AuthToken", newAuthToken);
                                        //------------Call ag API
                                        CancelRequest(context, UniqueId, spinner, true, finalAlertDialog, confirm_btn, activity, LayoutView);
                                    } else {
                                        // A refresh that returns no token only logs here; the
                                        // retry is dropped.
                                        Log.i("auth_issue", "CancelTrafficEvent");
                                    }

                                });

                            }
                        }
                    }
                }

                // The refresh branch has no early return, so this reset also runs right after the
                // refresh starts. The button becomes usable again while the retry is pending.
                spinner.setVisibility(View.INVISIBLE);
                confirm_btn.setEnabled(true);


            }

            @Override
            public void onFailure(Call<GetBaseResponse> call, Throwable t) {
                confirm_btn.setEnabled(true);
                spinner.setVisibility(View.INVISIBLE);
                Print.showToastShort(context, "failed 2");
            }
        });

    }

    /**
     * Marks the request as done on the server. The flow is the same as CancelRequest, but success
     * shows the thank-you snackbar in the app colour.
     */
    private static void CompleteRequest(Context context, String UniqueId, ProgressBar spinner, Boolean authRefreshed, AlertDialog finalAlertDialog, LinearLayout confirm_btn, Activity activity, Integer LayoutView) {
        spinner.setVisibility(View.VISIBLE);

        String MobileNo = Singleton.instance().fetchValueString("phone");
        String token = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = context.getString(R.string.api_key);

        Call<GetBaseResponse> call = Api.getClient().DoneTrafficEvent(MobileNo, token, apiKey, UniqueId);
        call.enqueue(new Callback<GetBaseResponse>() {
            @Override
            public void onResponse(Call<GetBaseResponse> call, Response<GetBaseResponse> response) {

                if (!response.isSuccessful()) {
                    confirm_btn.setEnabled(true);
                    spinner.setVisibility(View.INVISIBLE);
                    Print.showToastShort(context, context.getString(R.string.something_went_wrong));
                    return;
                }

                if (response.body().getData() != null) {
                    BaseResponse data = response.body().getData();

                    if (data.Success == true) {
                        finalAlertDialog.dismiss();
                        String message = context.getString(R.string.thank_you);
                        SnackbarTask.ShowTopSnackbar(context, activity, R.color.tallador_color, 5000, message, LayoutView, 0, false, null);
                        RefreshPage(context);
                    } else {

                        if (data.Note.equals("AUTH_FAILED")) {

                            if (authRefreshed != null && authRefreshed == true) {
                                Log.i("auth_issue", "DoneTrafficEvent");
                            } else {
                                spinner.setVisibility(View.VISIBLE);
                                confirm_btn.setEnabled(false);

                                // refresh jwt
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                refreshTokenTask.executeThen(newAuthToken -> {
                                    if (newAuthToken != null) {
                                        Singleton.instance().storeValueString("AuthToken", newAuthToken);
                                        //------------Call ag API
                                        CompleteRequest(context, UniqueId, spinner, true, finalAlertDialog, confirm_btn, activity, LayoutView);
                                    } else {
                                        Log.i("auth_issue", "DoneTrafficEvent");
                                    }

                                });

                            }
                        }
                    }
                }

                // This runs for every handled body, including right after a token refresh has been
                // started above.
                spinner.setVisibility(View.INVISIBLE);
                confirm_btn.setEnabled(true);


            }

            @Override
            public void onFailure(Call<GetBaseResponse> call, Throwable t) {
                confirm_btn.setEnabled(true);
                spinner.setVisibility(View.INVISIBLE);
                Print.showToastShort(context, "failed 2");
            }
        });

    }

    /**
     * Sends the request again together with the user's current position. Success shows the
     * requested-again snackbar and refreshes the list.
     */
    private static void RequestAgainTrafficEvent(Context context, String UniqueId, ProgressBar spinner, Boolean authRefreshed, AlertDialog finalAlertDialog, LinearLayout confirm_btn, Activity activity, Integer LayoutView) {
        spinner.setVisibility(View.VISIBLE);

        String MobileNo = Singleton.instance().fetchValueString("phone");
        String token = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = context.getString(R.string.api_key);

        // Reads the last location kept in AppConstants.newLocation, which must be set before this
        // runs.
        Double UserLatitude = AppConstants.newLocation.getLatitude();
        Double UserLongitude = AppConstants.newLocation.getLongitude();

        Call<GetBaseResponse> call = Api.getClient().RequestAgainTrafficEvent(MobileNo, token, apiKey, UserLatitude, UserLongitude, UniqueId);
        call.enqueue(new Callback<GetBaseResponse>() {
            @Override
            public void onResponse(Call<GetBaseResponse> call, Response<GetBaseResponse> response) {

                if (!response.isSuccessful()) {
                    confirm_btn.setEnabled(true);
                    spinner.setVisibility(View.INVISIBLE);
                    Print.showToastShort(context, context.getString(R.string.something_went_wrong));
                    return;
                }

                if (response.body().getData() != null) {
                    BaseResponse data = response.body().getData();

                    if (data.Success == true) {
                        finalAlertDialog.dismiss();
                        String message = context.getString(R.string.Requested_again);
                        SnackbarTask.ShowTopSnackbar(context, activity, R.color.tallador_color, 5000, message, LayoutView, 0, false, null);
                        RefreshPage(context);
                    } else {

                        if (data.Note.equals("AUTH_FAILED")) {

                            if (authRefreshed != null && authRefreshed == true) {
                                Log.i("auth_issue", "RequestAgainTrafficEvent");
                            } else {
                                spinner.setVisibility(View.VISIBLE);
                                confirm_btn.setEnabled(false);

                                // refresh jwt
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                refreshTokenTask.executeThen(newAuthToken -> {
                                    if (newAuthToken != null) {
                                        Singleton.instance().storeValueString("AuthToken", newAuthToken);
                                        //------------Call ag API
                                        RequestAgainTrafficEvent(context, UniqueId, spinner, true, finalAlertDialog, confirm_btn, activity, LayoutView);
                                    } else {
                                        Log.i("auth_issue", "RequestAgainTrafficEvent");
                                    }

                                });

                            }
                        }
                    }
                }

                spinner.setVisibility(View.INVISIBLE);
                confirm_btn.setEnabled(true);


            }

            @Override
            public void onFailure(Call<GetBaseResponse> call, Throwable t) {
                confirm_btn.setEnabled(true);
                spinner.setVisibility(View.INVISIBLE);
                Print.showToastShort(context, "failed 2");
            }
        });

    }

    /**
     * Only receivers registered with LocalBroadcastManager for this action, in this process,
     * receive it.
     */
    private static void RefreshPage(Context context) {
        Intent intent = new Intent("Refresh_my_traffic_list");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Same local broadcast mechanism as RefreshPage, but with the action for the active traffic
     * map.
     */
    private static void RefreshMap(Context context) {
        Intent intent = new Intent("Refresh_active_traffic_map");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Builds the spoken alert text from the distance between the event and the user's last
     * location. Under 1000 m the distance is given in whole metres, otherwise in kilometres.
     * Example: 0.4567 km rounds to 457 m and gives Traffic Jam 457 meters ahead. 1.2349 km gives
     * 1235 m, shown as 1.235 kilometer.
     */
    public static String CreateAlertText(Context context, TrafficEvent TE) {
        Double UserLatitude = AppConstants.newLocation.getLatitude();
        Double UserLongitude = AppConstants.newLocation.getLongitude();

        Double dis = TripTasks.CalculationDistanceInKMUsingLatLan(TE.Latitude, TE.Longitude, UserLatitude, UserLongitude);

        // Rounds to the nearest metre, for example 456.7 m to 457. Math.round returns a long here,
        // hence the cast.
        Integer disMeter = (int) Math.round(dis * 1000);
        String distanceText = null;

        String EventName = "";

        // These names are fixed English text and cover three types only. Any other type gives an
        // empty name, leaving just the distance in the sentence.
        if (TE.EventId == AppConstants.TrafficJamType) {
            EventName = "Traffic Jam";
        } else if (TE.EventId == AppConstants.TrafficSergeantType) {
            EventName = "Traffic Sergeant";
        } else if (TE.EventId == AppConstants.RoadblockType) {
            EventName = "Road block";
        }
        String Lang = AppLanguage.GetLanguage(context);

        // Exactly 1000 m falls into the kilometre branch and reads as 1.0 kilometer.
        if (disMeter < 1000) {
            if (Lang.equals("EN")) {
                distanceText = EventName + " " + disMeter + " meters ahead.";
            } else {
                // Non-EN languages put the distance first and the event name last.
                distanceText = disMeter + " meters shaamne " + EventName;
            }

        } else {
            float finalDisInKM = disMeter / 1000.0f;
            if (Lang.equals("EN")) {
                distanceText = EventName + " " + finalDisInKM + " kilometer ahead.";
            } else {
                distanceText = finalDisInKM + " kilometer shaamne " + EventName;
            }
        }

        return distanceText;

    }

    /**
     * Reads the saved feature data through the application context rather than the activity.
     */
    private static boolean CheckIfFeatureAvailable(Activity activity, Integer FeatureId) {
        Boolean FeatureAvailable = GetSavedData.IsFeatureAvailable(activity.getApplicationContext(), FeatureId);
        return FeatureAvailable;
    }

    /**
     * Works like CheckIfFeatureAvailable, but asks the free-feature table for the same feature id.
     */
    private static boolean CheckIfFreeFeatureAvailable(Activity activity, Integer FeatureId) {
        Boolean FreeFeatureAvailable = GetSavedData.IsFreeFeatureAvailable(activity.getApplicationContext(), FeatureId);
        return FreeFeatureAvailable;
    }

}
