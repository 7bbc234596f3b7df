/*
 * Handles Firebase Cloud Messaging for the app. A refreshed device token is uploaded to the
 * backend along with the stored phone, auth token and API key. Incoming data messages are routed
 * by their keys: evidence messages become in-app local broadcasts for screens to handle. Traffic
 * alert and traffic alert response messages, once the matching feature is available, vibrate, may
 * speak a text-to-speech alert, post a high-priority notification, raise the stored unviewed
 * count, and broadcast refreshes for the map and the traffic list.
 */
package com.tallador.digitaldriver.Services.Fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GeneralModelClasses.GetBaseResponse;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Services.TTS.TextToSpeech;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.VibrationTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        Log.i("AuthTokenRefresh", "AuthTokenRefresh: "+s);
        // false marks a first attempt, which allows one auth-token refresh and retry if the server
        // answers AUTH_FAILED.
        sendRegistrationToServer(s, false);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Read once per message and used to pick which text slot a traffic alert fills.
        String language = AppLanguage.GetLanguage(getApplicationContext());

        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String text = remoteMessage.getNotification().getBody();
        }

        // Only the data payload drives the routing below.
        if (remoteMessage.getData().size() > 0) {
            String ownerPhone = remoteMessage.getData().get("ownerPhone");
            String typeIdf = remoteMessage.getData().get("typeid");
            String typeId = remoteMessage.getData().get("typeId");
            String driverSafe = remoteMessage.getData().get("driverSafe");
            String isRunning = remoteMessage.getData().get("isRunning");
            String evidenceId = remoteMessage.getData().get("evidenceId");
            String tripId = remoteMessage.getData().get("tripId");
            String driverPhone = remoteMessage.getData().get("driverPhone");

            String isTrafficAlert = remoteMessage.getData().get("trafficalert");
            String isTrafficAlertResponse = remoteMessage.getData().get("trafficalert_response");

            // A missing or literal "null" driverSafe is passed on as "0", both in the evidence
            // broadcast and in the notification extras.
            if (driverSafe == null
                    || driverSafe.equals("null")){
                driverSafe = "0";
            }

            // Precedence: the lowercase typeid key is checked first, then typeId, then the traffic
            // keys. A message carrying typeid with any value other than "4" does nothing further.
            if (typeIdf != null){

                if (typeIdf.equals("4")){
                    //1st evidence request
                    HomeActivity.callEvidenceRequestOnce = true;

                    // Sent only within the app; HomeActivity.callEvidenceRequestOnce is already
                    // true by the time receivers run.
                    Intent intent = new Intent("EvidenceRequest-event");

                    intent.putExtra("message", "evidence");
                    intent.putExtra("ownerPhone", ownerPhone);
                    intent.putExtra("driverSafe", driverSafe);

                    Log.e("Notification ownerPhone", String.valueOf(ownerPhone));

                    LocalBroadcastManager.getInstance(FirebaseMessagingService.this).sendBroadcast(intent);
                }

            }else if (typeId != null){

                // Same value "4" as above, but under the camel-case key this shows existing
                // evidence instead of requesting it, passing on the trip, evidence and driver
                // details.
                if (typeId.equals("4")){

                        Intent intent = new Intent("ShowEvidence-event");

                        intent.putExtra("tripId", tripId);
                        intent.putExtra("evidenceId", evidenceId);
                        intent.putExtra("typeid", typeId);
                        intent.putExtra("driverPhone", driverPhone);
                        intent.putExtra("isRunning", isRunning);

                        LocalBroadcastManager.getInstance(FirebaseMessagingService.this).sendBroadcast(intent);

                }

            }else{

                // trafficalert takes precedence over trafficalert_response, and only the value "1"
                // is acted on.
                if (isTrafficAlert != null){

                  if (isTrafficAlert.equals("1")){

                    String message_title = remoteMessage.getData().get("message_title");
                    String message_body = remoteMessage.getData().get("message_body");
                    String trafficEventId = remoteMessage.getData().get("trafficEventId");
                    String requestId = remoteMessage.getData().get("requestId");
                    String uniqueId = remoteMessage.getData().get("uniqueId");

                    if (trafficEventId != null){

                        // parseInt throws NumberFormatException on a non-numeric id, and nothing
                        // in this method catches it.
                        Integer mTrafficEventId = Integer.parseInt(trafficEventId);

                        // Returns false for any id outside the five known event types, so
                        // GetEventName below does not return null on this path.
                        if (CheckFeatureAvailable(getApplicationContext(), mTrafficEventId)){

                            //play alert
                            String title = "";
                            String text = "";
                            String text_eng = "";
                            String text_nep = "";

                            String eventName = GetEventName(getApplicationContext(), mTrafficEventId);

                            // Exact match on "EN"; any other language code fills text_nep instead.
                            // Example: in English, the shown and spoken text is the event name, a
                            // space, then the request_received string.
                            if (language.equals("EN")){

                                text = eventName + " " + getString(R.string.request_received);
                                text_eng = eventName + " " + getString(R.string.request_received);

                                //play alert
                                PlayAlert(getApplicationContext(), text_nep, text_eng);

                                //show notification
                                showNotification(message_title, text, trafficEventId, requestId, driverSafe, uniqueId, "map_open");

                            }else{

                                text = eventName + " " + getString(R.string.request_received);
                                text_nep = eventName + " " + getString(R.string.request_received);

                                //play alert
                                PlayAlert(getApplicationContext(), text_nep, text_eng);

                                //show notification
                                showNotification(message_title, text, trafficEventId, requestId, driverSafe, uniqueId, "map_open");

                            }

                            // Read-then-write of the stored counter: the new value is the stored
                            // count plus one, saved as a string.
                            int teIndNonViewCount = GetSavedData.GetTEIndNonViewedCount(getApplicationContext());

                            //save count
                            Singleton.instance().storeValueString("TEIndNonViewedCount", String.valueOf(teIndNonViewCount + 1));

                            //increase count of traffic count in map
                            increaseCountMap();

                            //refresh map
                            RefreshMap(getApplicationContext());

                            //refresh page
                            RefreshPage(getApplicationContext());

                        }

                    }

                  }

                }else if (isTrafficAlertResponse != null
                        && isTrafficAlertResponse.equals("1")){

                    String message_title = remoteMessage.getData().get("message_title");
                    String message_body = remoteMessage.getData().get("message_body");
                    String trafficEventId = remoteMessage.getData().get("trafficEventId");
                    String requestId = remoteMessage.getData().get("requestId");
                    String uniqueId = remoteMessage.getData().get("uniqueId");

                    // Same gate as the request path. The differences are the wording order, the
                    // alert method, and the list_open task sent with the notification.
                    if (trafficEventId != null){

                        Integer mTrafficEventId = Integer.parseInt(trafficEventId);

                        if (CheckFeatureAvailable(getApplicationContext(), mTrafficEventId)){

                            //play alert
                            String title = "";
                            String text = "";
                            String text_eng = "";
                            String text_nep = "";

                            String eventName = GetEventName(getApplicationContext(), mTrafficEventId);

                            if (language.equals("EN")){

                                // For responses, the English wording puts the someone_accepeted
                                // string before the event name, while the other language puts the
                                // name first.
                                text = getString(R.string.someone_accepeted) + " " + eventName;
                                text_eng = getString(R.string.someone_accepeted) + " " + eventName;

                                //play alert
                                PlayRespondedAlert(getApplicationContext(), text_eng, text_nep);

                                //show notification
                                showNotification(message_title, text, trafficEventId, requestId, driverSafe, uniqueId, "list_open");


                            }else{

                                text = eventName + " " + getString(R.string.someone_accepeted);
                                text_nep = eventName + " " + getString(R.string.someone_accepeted);

                                //play alert
                                PlayRespondedAlert(getApplicationContext(), text_eng, text_nep);

                                //show notification
                                showNotification(message_title, text, trafficEventId, requestId, driverSafe, uniqueId, "list_open");

                            }

                            // Response alerts raise the same unviewed counter and send the same
                            // three broadcasts as request alerts.
                            int teIndNonViewCount = GetSavedData.GetTEIndNonViewedCount(getApplicationContext());

                            //save count
                            Singleton.instance().storeValueString("TEIndNonViewedCount", String.valueOf(teIndNonViewCount + 1));

                            //increase count of traffic count in map
                            increaseCountMap();

                            //refresh map
                            RefreshMap(getApplicationContext());

                            //refresh page
                            RefreshPage(getApplicationContext());

                        }

                    }

                }

            }
        }

        super.onMessageReceived(remoteMessage);
    }

    private void sendRegistrationToServer(String token, Boolean authRefreshed) {
        // Catches only exceptions thrown while reading values or building and enqueuing the call;
        // the callbacks run later, outside this try.
        try {
            //update token
            String Phone = Singleton.instance().fetchValueString("phone");
            String AuthToken = Singleton.instance().fetchValueString("AuthToken");
            String mApiKey = Singleton.instance().fetchValueString("apiKey");

            // Without a phone, auth token, API key and a non-empty token, nothing is sent, and
            // nothing here keeps the token for a later attempt.
            if (Phone != null
                    && !Phone.isEmpty()
                    && AuthToken != null
                    && !AuthToken.isEmpty()
                    && mApiKey != null
                    && !mApiKey.isEmpty()
                    && token != null
                    && !token.isEmpty()){

                Call<GetBaseResponse> call = null;

                call = Api.getClient().SaveFcmToken(Phone, AuthToken, mApiKey, token);

                call.enqueue(new Callback<GetBaseResponse>() {
                    @Override
                    public void onResponse(Call<GetBaseResponse> call, Response<GetBaseResponse> response) {

                        // Unsuccessful HTTP codes and a null data field are ignored silently, as
                        // is a network failure reaching onFailure.
                        if (response.isSuccessful()){

                            if (response.body().getData() != null){

                                if (response.body().getData().Success){
                                    Log.e("new Token", "saved");
                                }else if (response.body().getData().Note.equals("AUTH_FAILED")){

                                    // authRefreshed true means this call is already the retry
                                    // after a token refresh, so a second AUTH_FAILED only shows a
                                    // toast. This caps refreshing at one per upload.
                                    if (authRefreshed != null
                                    && authRefreshed){
                                        Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                    }else{
                                        RefreshTokenTask mRefreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                        // Runs once the refresh task has finished.
                                        mRefreshTokenTask.executeThen(AuthToken -> {

                                            // The lambda parameter shadows the outer AuthToken and
                                            // holds the refreshed value, which is null when the
                                            // refresh failed.
                                            if (AuthToken != null){
                                                //set auth token
                                                Singleton.instance().storeValueString("AuthToken",AuthToken);

                                                // Retries the upload with authRefreshed true; the
                                                // new token is read back from Singleton.
                                                sendRegistrationToServer(token, true);
                                            }else{
                                                Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                            }

                                        });

                                    }

                                }else{
                                    // Any other unsuccessful note shows the generic failed
                                    // message.
                                    Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                                }

                            }

                        }

                    }

                    @Override
                    public void onFailure(Call<GetBaseResponse> call, Throwable t) {

                    }
                });

            }


        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null for ids that match none of the five types; in onMessageReceived,
     * CheckFeatureAvailable filters those ids out before this is called.
     */
    public static String GetEventName(Context context , Integer TrafficEventId){

        String EventName = null;

        if (TrafficEventId == AppConstants.TrafficSergeantType){

            EventName = context.getString(R.string.traffic_sergeant);

        }else if (TrafficEventId == AppConstants.RoadblockType){

            EventName = context.getString(R.string.road_block);

        }else if (TrafficEventId == AppConstants.TrafficJamType){

            EventName = context.getString(R.string.traffic_jam);

        }else if (TrafficEventId == AppConstants.FuelHelpType){

            EventName = context.getString(R.string.fuel_help);

        }else if (TrafficEventId == AppConstants.SOSType){

            EventName = context.getString(R.string.sos);

        }

        return EventName;

    }

    private void showNotification(String message_title, String text, String TETypeId, String TEReqId, String TEDriverSafe, String TEUniqueId, String task) {

        Intent intent = null;

        // Opens the camera trip screen during a normally started trip, and the home screen
        // otherwise. If the target activity is already in the task, CLEAR_TOP brings it forward
        // and closes the activities above it.
        if (HomeActivity.isTripStartedNormal){
            intent =
                    new Intent(getApplicationContext(), CameraXLivePreviewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }else{
            intent =
                    new Intent(getApplicationContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // These extras tell the opened screen to show the traffic map, and which event type,
        // request, unique id and task (map_open or list_open) to act on.
        intent.putExtra("TRMap", "true");
        intent.putExtra("TETypeId", TETypeId);
        intent.putExtra("TEReqId", TEReqId);
        intent.putExtra("TEDriverSafe", TEDriverSafe);
        intent.putExtra("TEUniqueId", TEUniqueId);
        intent.putExtra("Task", task);

        PendingIntent resultPendingIntent = null;

        // Request code 0 is shared by every alert. FLAG_UPDATE_CURRENT replaces the extras on that
        // single PendingIntent, so a tap opens the newest alert.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            resultPendingIntent =
                    PendingIntent.getActivity(
                            getApplicationContext(),
                            0,
                            intent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                    );
        }else{
            resultPendingIntent =
                    PendingIntent.getActivity(
                            getApplicationContext(),
                            0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
        }


        NotificationCompat.Builder mBuilder;
        String NOTIFICATION_CHANNEL_ID = "notify_001";
        // notify_001 is replaced by the channel set below on Android 8+. Below that version
        // channel ids are ignored, and the HIGH priority applies instead.
        mBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(message_title)
                .setContentText(text)
                .setAutoCancel(true)
                .setPriority(android.app.Notification.PRIORITY_HIGH)
                .setContentIntent(resultPendingIntent);


        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String notificationChannelId="Traffic_alert_default";
            String channelName = "Traffic alert default";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, channelName, importance);

            // Creating the channel on every alert is harmless; once the channel exists, later
            // calls cannot change its importance.
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId(notificationChannelId);
        }

        // Fixed id 0, so each new alert replaces the previous one in the shade instead of
        // stacking.
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * Callers pass (text_nep, text_eng) into these parameters in that order. TextToSpeech
     * therefore receives the non-EN slot first and the EN slot second, the same order
     * PlayRespondedAlert ends up passing.
     */
    private void PlayAlert(Context context, String text_eng, String text_nep){

        // Vibration always happens; speech is skipped while text-to-speech or media is already
        // flagged as playing.
        VibrationTask.VibrateDeviceNormal(context);

        if (!AppConstants.isTTSTalking
                && !AppConstants.isMediaPlaying){

            // Set before the speaker is built, so a second alert arriving meanwhile finds the flag
            // set and only vibrates.
            AppConstants.isTTSTalking = true;

            //speak alert tts
            TextToSpeech mTextToSpeech = new TextToSpeech(context, text_eng, text_nep);
        }

    }

    /**
     * Parameters arrive in their declared order and are handed on swapped, so TextToSpeech
     * receives (text_nep, text_eng).
     */
    private void PlayRespondedAlert(Context context, String text_eng, String text_nep){

        VibrationTask.VibrateDeviceNormal(context);

        if (!AppConstants.isTTSTalking
                && !AppConstants.isMediaPlaying){

            AppConstants.isTTSTalking = true;

            //speak alert tts
            TextToSpeech mTextToSpeech = new TextToSpeech(context, text_nep, text_eng);
        }

    }

    private static void RefreshPage(Context context){
        // Asks the traffic list screen to reload; LocalBroadcastManager delivers only to receivers
        // registered in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("Refresh_my_traffic_list"));
    }

    private static void RefreshMap(Context context){
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("Refresh_active_traffic_map"));
    }

    /**
     * Tells the map to raise its traffic alert count; the alert extra is always "true".
     */
    private void increaseCountMap() {

        Intent intent = new Intent("IncreaseNCountMap-event");

        intent.putExtra("alert", "true");

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    public static boolean CheckIfFeatureAvailable(Context context, Integer FeatureCode){

        return GetSavedData.IsFeatureAvailable(context, FeatureCode);

    }

    public static boolean CheckIfFreeFeatureAvailable(Context context, Integer feature) {

        return GetSavedData.IsFreeFeatureAvailable(context, feature);
    }

    /**
     * The three road event types share the traffic alert warning feature, while fuel help and SOS
     * each have their own. Any other id returns false.
     */
    public static boolean CheckFeatureAvailable(Context context, Integer TEventId){

        boolean FreeFeatureAvailable = false;

        if (TEventId == AppConstants.TrafficSergeantType){

            FreeFeatureAvailable = CheckIfFreeFeatureAvailable(context, AppConstants.feature_traffic_alert_warning);

        }else if (TEventId == AppConstants.RoadblockType){

            FreeFeatureAvailable = CheckIfFreeFeatureAvailable(context, AppConstants.feature_traffic_alert_warning);

        }else if (TEventId == AppConstants.TrafficJamType){

            FreeFeatureAvailable = CheckIfFreeFeatureAvailable(context, AppConstants.feature_traffic_alert_warning);

        }else if (TEventId == AppConstants.FuelHelpType){

            FreeFeatureAvailable = CheckIfFreeFeatureAvailable(context, AppConstants.feature_fuel_help_warning);

        }else if (TEventId == AppConstants.SOSType){

            FreeFeatureAvailable = CheckIfFreeFeatureAvailable(context, AppConstants.feature_emergency_help_warning);

        }

        // Both branches return the value of FreeFeatureAvailable.
        if (FreeFeatureAvailable){

            return FreeFeatureAvailable;
        }else{
            return false;
        }

    }

}
