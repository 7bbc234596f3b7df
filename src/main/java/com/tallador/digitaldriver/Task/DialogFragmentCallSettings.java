/*
 * Shows a non-cancellable dialog where the user picks one of three call-handling modes, sent to
 * the server as codes 1, 3 and 4. On open it loads the current mode from the server, or from the
 * cached calltype value when told it is offline. On save it sends the selected code and caches
 * calltype and ListenCallerName through Singleton. Mode 1 first needs notification policy access;
 * mode 4 needs three runtime permissions and then that access, with answers arriving in
 * onRequestPermissionsResult and onActivityResult before the save runs. Both server requests
 * refresh the auth token once on AUTH_FAILED and retry with a flag set, so a second failure only
 * shows a toast.
 */
package com.tallador.digitaldriver.Task;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.CallsettingsParams;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.GetcallsettingsReq;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.GetcallsettingsRes;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.UpdatecallsettingsReq;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.UpdatecallsettingsRes;
import com.tallador.digitaldriver.Singleton.Singleton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogFragmentCallSettings extends DialogFragment {
    /**
     * The three mode choices: ignorecall maps to code 1, recieve to 3 and listen_caller_name to 4.
     * Their change listeners keep at most one of them checked.
     */
    RadioButton ignorecall, recieve, listen_caller_name;
    Button callsetting_save_btn;
    ProgressBar callsettingsProgress;
    /**
     * Set by the constructor, or taken from the host activity in onCreateView when the empty
     * constructor was used. Used for the feature checks and the lock screen.
     */
    Context applicationContex;
    Activity activity;
    /**
     * A null value counts as online: only an explicit false makes onCreateView read the cached
     * mode instead of calling the server.
     */
    Boolean isInternet;
    RelativeLayout listen_caller_name_layout;
    LinearLayout listen_caller_name_lock;
    public DialogFragmentCallSettings() {
    }

    public DialogFragmentCallSettings(Context applicationContex, Activity activity, Boolean isInternet) {
        this.applicationContex=applicationContex;
        this.activity=activity;
        this.isInternet=isInternet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Singleton.instance(getContext());
        // Re-created by the system through the empty constructor: the host activity stands in.
        if (activity == null) {
            activity = getActivity();
            applicationContex = activity.getApplicationContext();
        }
        View view = inflater.inflate(R.layout.callsettings, container, false);


        ignorecall = view.findViewById(R.id.radio_ignorecall);
        recieve = view.findViewById(R.id.radio_recivereply);
        listen_caller_name = view.findViewById(R.id.listen_caller_name);
        listen_caller_name_layout = view.findViewById(R.id.listen_caller_name_layout);
        listen_caller_name_lock = view.findViewById(R.id.listen_caller_name_lock);

        callsetting_save_btn = view.findViewById(R.id.save_callsettings);

        listen_caller_name_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLockScreenToPay();
            }
        });

        // The listen-caller-name mode is locked unless the free-feature check allows it. While
        // locked, the option is disabled and tapping its row opens the pay screen, just like the
        // lock icon. When unlocked, INVISIBLE hides the lock icon but keeps its space in the
        // layout.
        if (!CheckIfFreeFeatureAvailable(AppConstants.feature_call_settings_listern_caller_name)){
            listen_caller_name_layout.setBackground(getContext().getDrawable(R.drawable.lockcolor_corner_round_button));
            listen_caller_name.setEnabled(false);
            listen_caller_name_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowLockScreenToPay();
                }
            });

        }else {
            listen_caller_name_lock.setVisibility(View.INVISIBLE);
        }

        callsettingsProgress = view.findViewById(R.id.submit_callsettings);
        // Tints the indeterminate spinner with the app colour; it stays hidden until a load or
        // save starts.
        callsettingsProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(),R.color.tallador_color), PorterDuff.Mode.SRC_IN);
        callsettingsProgress.setVisibility(View.GONE);
        if(isInternet!=null && isInternet==false){
            String calltype=Singleton.instance().fetchValueString("calltype");
            // The literal "null" is checked because saveCallsettings caches String.valueOf of the
            // server's calltype, which gives "null" when that value is absent. Only codes 1 and 3
            // are matched here, so any other cached value leaves all three options unchecked.
            if(calltype!=null && !calltype.equals("null")) {
                if (calltype.equals("1")) {
                    ignorecall.setChecked(true);
                } else if (calltype.equals("3")) {
                    recieve.setChecked(true);
                }
            }
        }else {
            // Runs when online or when connectivity is unknown. The server answer sets the
            // selection, and false marks this as a first try, so an AUTH_FAILED answer may still
            // refresh the token.
            getCallsettings(false);
        }

        // Each of the three listeners acts only when its option becomes checked: it clears the
        // other two and enables Save. The setChecked(false) calls re-enter the other listeners
        // with isChecked false, which does nothing. setChecked(true) on an option that is already
        // checked fires no event, so there is no loop.
        ignorecall.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                ignorecall.setChecked(true);
                recieve.setChecked(false);
                listen_caller_name.setChecked(false);

                callsetting_save_btn.setEnabled(true);
            }

        });
        recieve.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                ignorecall.setChecked(false);
                recieve.setChecked(true);
                listen_caller_name.setChecked(false);
                callsetting_save_btn.setEnabled(true);
            }

        });
        listen_caller_name.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                ignorecall.setChecked(false);
                recieve.setChecked(false);
                listen_caller_name.setChecked(true);
                callsetting_save_btn.setEnabled(true);
            }

        });

        ImageView cancel_callsettings = view.findViewById(R.id.cancel_callsetings);
        cancel_callsettings.setOnClickListener(v -> {
            dismiss();
        });

        // The spinner is shown before branching. Mode 1 saves only once notification policy access
        // is granted; otherwise the settings screen opens with request code 1051. Mode 3 saves at
        // once, and mode 4 goes through the permission chain in AskPermissions.
        callsetting_save_btn.setOnClickListener(v -> {
            callsettingsProgress.setVisibility(View.VISIBLE);
            NotificationManager nMgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (ignorecall.isChecked()) {
                if (!nMgr.isNotificationPolicyAccessGranted()) {
                    startActivityForResult(
                            new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), 1051, null);
                }else {
                    saveCallsettings(false);
                }
            } else if (recieve.isChecked()) {
                saveCallsettings(false);
            }else if (listen_caller_name.isChecked()) {
                AskPermissions(getContext(),getActivity());
            }
        });
        // Back presses and outside touches do not close the dialog; only the cancel icon or a
        // successful save dismisses it.
        setCancelable(false);
        return view;
    }


    /**
     * Fetches the stored mode for the cached phone number and auth token, keeping Save disabled
     * while the request is in flight. isAuthRefresh is true only on the retry after a token
     * refresh, which stops a second refresh.
     */
    private void getCallsettings(Boolean isAuthRefresh){
        callsettingsProgress.setVisibility(View.VISIBLE);
        callsetting_save_btn.setEnabled(false);
        String phone=Singleton.instance().fetchValueString("phone");
        String accessToken=Singleton.instance().fetchValueString("AuthToken");
        String api_key=getString(R.string.api_key);
        // Phone and token are read when the call is built, so a retry after a refresh sends the
        // token just stored.
        Call<GetcallsettingsReq> call=Api.getClient().getCallsettings(phone,accessToken,api_key);
        call.enqueue(new Callback<GetcallsettingsReq>() {
            @Override
            public void onResponse(@NonNull Call<GetcallsettingsReq> call, @NonNull Response<GetcallsettingsReq> response) {
                // The user may have closed the dialog before the answer came.
                if (!isAdded()) {
                    return;
                }
                callsettingsProgress.setVisibility(View.INVISIBLE);
                callsetting_save_btn.setEnabled(true);
                // A non-2xx response only restores the spinner and the Save button, with no
                // message.
                if (!response.isSuccessful()) {
                } else {
                    if (response.body().getData()!=null){
                        GetcallsettingsRes res=response.body().getData();
                        if (res.Success){
                            // The cached calltype and the ListenCallerName flag follow the server,
                            // and the flag is "true" only for code 4. Checking an option here
                            // fires its change listener, which clears the other two.
                            if (res.callsetting!=null && res.callsetting.calltype!=null){
                                Singleton.instance().storeValueString("calltype",String.valueOf(res.callsetting.calltype));
                                if (res.callsetting.calltype==1){
                                    ignorecall.setChecked(true);
                                    Singleton.instance().storeValueString("ListenCallerName","false");
                                }else if (res.callsetting.calltype==3){
                                    recieve.setChecked(true);
                                    Singleton.instance().storeValueString("ListenCallerName","false");
                                }else if (res.callsetting.calltype==4){
                                    listen_caller_name.setChecked(true);
                                    Singleton.instance().storeValueString("ListenCallerName","true");
                                }
                            }else {
                                // When the server has no setting, the cached calltype is cleared.
                                Singleton.instance().storeValueString("calltype",null);
                            }

                        }else {
                            // Only the AUTH_FAILED note triggers a token refresh; any other note
                            // shows the failed toast.
                            if (res.Note.equals("AUTH_FAILED")){
                                if (isAuthRefresh!=null && isAuthRefresh){
                                    Print.showToastShort(getContext(), getString(R.string.something_went_wrong));
                                }else {
                                    // refresh the token and retry once
                                    callsettingsProgress.setVisibility(View.VISIBLE);
                                    callsetting_save_btn.setEnabled(false);
                                    RefreshTokenTask refreshTokenTask=new RefreshTokenTask(getContext());
                                    // Runs once the refresh task has finished, then retries. A
                                    // null token ends the retry with an error toast and no
                                    // second request.
                                    refreshTokenTask.executeThen(newToken -> {
                                        if (newToken!=null){
                                            Singleton.instance().storeValueString("AuthToken",newToken);
                                            getCallsettings(true);
                                        }else {
                                            Print.showToastShort(getContext(), getString(R.string.something_went_wrong));
                                        }

                                    });

                                }

                            }else {
                                Print.showToastShort(getContext(), getString(R.string.failed));
                            }
                        }
                    }else {
                        Toast.makeText(getContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetcallsettingsReq> call, @NonNull Throwable t) {
                // The user may have closed the dialog before the answer came.
                if (!isAdded()) {
                    return;
                }
                callsettingsProgress.setVisibility(View.INVISIBLE);
                callsetting_save_btn.setEnabled(true);
                Toast.makeText(getContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                Log.d("********error*************::",(t.getMessage()));
            }
        });
    }
    /**
     * Sends the checked mode, or a null calltype when none is checked. isAuthRefresh plays the
     * same one-retry role as in getCallsettings.
     */
    public void saveCallsettings(Boolean isAuthRefresh){
        callsettingsProgress.setVisibility(View.VISIBLE);
        callsetting_save_btn.setEnabled(false);
        String phone=Singleton.instance().fetchValueString("phone");
        String accessToken=Singleton.instance().fetchValueString("AuthToken");
        String api_key=getString(R.string.api_key);
        Integer calltype=null;
        if (ignorecall.isChecked()){
            calltype=1;
        }else if (recieve.isChecked()){
            calltype=3;
        }else if (listen_caller_name.isChecked()){
            calltype=4;
        }
        // The cached terminateText is cleared before the request is sent, whatever the outcome.
        Singleton.instance().storeValueString("terminateText",null);
        Call<UpdatecallsettingsReq> call=Api.getClient().updateCallsettings(phone,accessToken,api_key,calltype,null);
        call.enqueue(new Callback<UpdatecallsettingsReq>() {
            @Override
            public void onResponse(@NonNull Call<UpdatecallsettingsReq> call, @NonNull Response<UpdatecallsettingsReq> response) {
                // The user may have closed the dialog before the answer came.
                if (!isAdded()) {
                    return;
                }
                callsettingsProgress.setVisibility(View.INVISIBLE);
                callsetting_save_btn.setEnabled(true);
                if (!response.isSuccessful()) {
                } else {
                    if (response.body().getData()!=null){
                        UpdatecallsettingsRes res=response.body().getData();
                        if (res.Success){
                            // ListenCallerName follows the option checked in the dialog, while
                            // calltype is cached from the callsetting the server echoes back. A
                            // missing server value is therefore cached as the text "null", which
                            // onCreateView tests for.
                            if (listen_caller_name.isChecked()){
                                Singleton.instance().storeValueString("ListenCallerName","true");
                            }else {
                                Singleton.instance().storeValueString("ListenCallerName","false");
                            }

                            CallsettingsParams callsettingsParams=res.callsetting;
                            Singleton.instance().storeValueString("calltype",String.valueOf(callsettingsParams.calltype));
                            Toast.makeText(getContext(),getString(R.string.saved_successfully_toast),Toast.LENGTH_SHORT).show();
                            // The dialog closes only after a successful save.
                            dismiss();
                        }else {
                            // Same refresh-and-retry-once pattern as in getCallsettings; a null
                            // token ends it with an error toast.
                            if (res.Note.equals("AUTH_FAILED")){
                                if (isAuthRefresh!=null && isAuthRefresh){
                                    Print.showToastShort(getContext(), getString(R.string.something_went_wrong));
                                }else {
                                    // refresh the token and retry once
                                    callsettingsProgress.setVisibility(View.VISIBLE);
                                    callsetting_save_btn.setEnabled(false);
                                    RefreshTokenTask refreshTokenTask=new RefreshTokenTask(getContext());
                                    refreshTokenTask.executeThen(newToken -> {
                                        if (newToken!=null){
                                            Singleton.instance().storeValueString("AuthToken",newToken);
                                            saveCallsettings(true);
                                        }else {
                                            Print.showToastShort(getContext(), getString(R.string.something_went_wrong));
                                        }

                                    });

                                }
                            }else {
                                Print.showToastShort(getContext(), getString(R.string.something_went_wrong));
                            }
                        }
                    }else {
                        Toast.makeText(getContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<UpdatecallsettingsReq> call, @NonNull Throwable t) {
                // The user may have closed the dialog before the answer came.
                if (!isAdded()) {
                    return;
                }
                callsettingsProgress.setVisibility(View.INVISIBLE);
                callsetting_save_btn.setEnabled(true);
                Toast.makeText(getContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                Log.d("********error*************::",(t.getMessage()));
            }
        });
    }
    /**
     * Mode 4 needs READ_PHONE_STATE, READ_CALL_LOG and READ_CONTACTS. If any is missing, the
     * fragment's own requestPermissions delivers the answer to onRequestPermissionsResult with
     * code 121. With all granted, it checks notification policy access: it opens settings with
     * code 1053 when access is missing, or saves directly.
     */
    private void AskPermissions(Context context, Activity activity) {
        String[] PERMISSIONS_LOCATION = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS
        };
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!hasPermissions(context,PERMISSIONS_LOCATION)){
            requestPermissions(PERMISSIONS_LOCATION,121);
        }else {
            if (!nMgr.isNotificationPolicyAccessGranted()) {
                startActivityForResult(
                        new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), 1053, null);
            }else {
                saveCallsettings(false);
            }
        }
    }
    /**
     * Returns false on the first permission that is not granted. A null context, a null array or
     * an empty array counts as all granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not read; access is checked again on return from settings. If it is still
        // denied, mode 1 stays selected with Save enabled so the user can try again.
        if (requestCode==1051){

            NotificationManager nMgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (!nMgr.isNotificationPolicyAccessGranted()) {
                Print.showToastLong(getContext(),getString(R.string.permission_denied_explanation_feature));
                callsettingsProgress.setVisibility(View.INVISIBLE);
                ignorecall.setChecked(true);
                recieve.setChecked(false);
                listen_caller_name.setChecked(false);
                callsetting_save_btn.setEnabled(true);
            }else {
                saveCallsettings(false);
            }

        }else if (requestCode==1053){
            NotificationManager nMgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (!nMgr.isNotificationPolicyAccessGranted()) {
                Singleton.instance().storeValueString("ListenCallerName","false");
                Print.showToastLong(getContext(),getString(R.string.permission_denied_explanation_feature));
                callsettingsProgress.setVisibility(View.INVISIBLE);
                ignorecall.setChecked(false);
                recieve.setChecked(false);
                listen_caller_name.setChecked(true);
                callsetting_save_btn.setEnabled(true);
            }else {
                saveCallsettings(false);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is interrupted, is handled like a
        // refusal.
        if (requestCode == 121) {
            // Check if all requested permissions have been granted
            if (grantResults.length > 0) {
                Boolean isAllgranted=true;
                for(int a:grantResults){
                    if (a!= PackageManager.PERMISSION_GRANTED){
                        isAllgranted=false;
                        break;

                    }
                }
                if (isAllgranted) {
                    NotificationManager nMgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // With all three permissions granted, the flow continues as in AskPermissions
                    // and uses request code 1053, so onActivityResult handles the return.
                    if (!nMgr.isNotificationPolicyAccessGranted()) {
                        startActivityForResult(
                                new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), 1053);
                    }else {
                        saveCallsettings(false);
                    }

                } else {
                    // Any refusal stores ListenCallerName as false and leaves mode 4 selected with
                    // Save enabled, matching the 1053 denial path.
                    Singleton.instance().storeValueString("ListenCallerName","false");
                    Print.showToastLong(getContext(),getString(R.string.permission_denied_explanation_feature));
                    callsettingsProgress.setVisibility(View.INVISIBLE);
                    ignorecall.setChecked(false);
                    recieve.setChecked(false);
                    listen_caller_name.setChecked(true);
                    callsetting_save_btn.setEnabled(true);
                }
            } else {
                Singleton.instance().storeValueString("ListenCallerName","false");
                Print.showToastLong(getContext(),getString(R.string.permission_denied_explanation_feature));
                callsettingsProgress.setVisibility(View.INVISIBLE);
                ignorecall.setChecked(false);
                recieve.setChecked(false);
                listen_caller_name.setChecked(true);
                callsetting_save_btn.setEnabled(true);
            }
        }
    }

    private boolean CheckIfFeatureAvailable(Integer feature_id) {
        return GetSavedData.IsFeatureAvailable(applicationContex,feature_id);
    }
    /**
     * Decides whether the listen-caller-name option starts unlocked. It uses the application
     * context set in the constructor or in onCreateView.
     */
    private boolean CheckIfFreeFeatureAvailable(Integer feature_id) {
        return GetSavedData.IsFreeFeatureAvailable(applicationContex,feature_id);
    }
    private void ShowLockScreenToPay(){
        // Reached from the lock icon and, while the option is locked, from its row. The host
        // activity is passed in both activity positions along with the spinner.
        FeatureLockTask.CheckUserRole(activity,applicationContex,activity,callsettingsProgress);

    }
}
