/*
 * Shows the signed-in user's drivers in a list loaded from the server, and gives static helpers
 * that the list rows or other screens can call to dial, open a driver's trips, offer a
 * subscription, or delete a driver. onCreate reads the saved language and the "FromActivity"
 * extra, sets the add-driver lock, then starts GetDriverList, whose callback fills the ListView
 * through SetDataToList. Server calls read phone and AuthToken from Singleton; on AUTH_FAILED they
 * refresh the token once, store it, and repeat with the retry flag set. Static fields carry state
 * between these static helpers and the activity instance: the spinner, the back-navigation flag,
 * the selected row, and the number waiting for a call permission.
 */
package com.tallador.digitaldriver.Screens.MyDriver.DriverList;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GeneralModelClasses.BaseResponse;
import com.tallador.digitaldriver.GeneralModelClasses.GetBaseResponse;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.MyDriver.AddDriver.AddDriverActivity;
import com.tallador.digitaldriver.Screens.MyDriver.TripList.MydriverTriplistActivity;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.driverProfile;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.driverProfileList;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.driverProfileReq;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.FeatureLockTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.SubscriptionTask;
import com.tallador.digitaldriver.Task.TalladorPlaystore;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MydriverActivity extends AppCompatActivity {

    /**
     * Views for the add-driver button: the clickable body and the lock icon shown when adding a
     * driver has to be paid for.
     */
    LinearLayout add_driver_layout;
    RelativeLayout add_driver_body;
    ImageView add_driver_lock;

    /**
     * Index of the tapped row in the list, with -1 meaning none. It is public and static, so it
     * can be read from outside the activity, and onCreate resets it to -1 on each launch.
     */
    public static int selectedDriver=-1;
    ListView simpleList;
    List<driverProfile> driverList;
    /**
     * Static so the static helpers, such as gotoDiactivate, can pass the spinner on to
     * SubscriptionTask. It holds the spinner of the most recently created instance.
     */
    static ProgressBar spinner;
    /**
     * True when the screen was opened from the home screen. Back, up and close then bring
     * HomeActivity to the front, and RestartActivity passes the flag on to the new instance.
     */
    static boolean isFromHome=false;
    /**
     * Number kept while the CALL_PHONE request is pending, because the permission result arrives
     * later in onRequestPermissionsResult without the number.
     */
    static String driverPhone;
    TextView no_driver_text;

    /**
     * Sets the language before setContentView so the layout and title use the saved locale.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialises the Singleton with the application context before any fetchValueString call
        // in this class.
        Singleton.instance(getApplicationContext());
        String language = Singleton.instance().fetchValueString("language");

        AppLanguage.SetLanguage(MydriverActivity.this,getApplicationContext(),language);

        setContentView(R.layout.activity_mydriver);

        getSupportActionBar().setTitle(getString(R.string.driver));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String fromActivity=getIntent().getStringExtra("FromActivity");
        // Reset on every create because the field is static and may still hold the value from an
        // earlier instance.
        isFromHome=false;
        if(fromActivity!=null && fromActivity.equals("home")){
            isFromHome=true;
        }

        spinner=findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);

        no_driver_text=findViewById(R.id.no_driver_text);
        no_driver_text.setVisibility(View.INVISIBLE);

        add_driver_body=findViewById(R.id.add_driver_body);
        add_driver_layout=findViewById(R.id.add_driver_layout);
        add_driver_lock=findViewById(R.id.add_driver_lock);
        add_driver_lock.setVisibility(View.GONE);

        // Lock icon rules: if the feature is available and free, no lock; if available but not
        // free, lock shown; if not available at all, the icon stays hidden. Even so, a click still
        // opens the paywall.
        if(CheckIfFeatureAvailable(AppConstants.feature_add_driver)){
            if(!CheckIfFreeFeatureAvailable(AppConstants.feature_add_driver)){
                add_driver_lock.setVisibility(View.VISIBLE);
            }
        }

        // Tapping opens the add-driver screen only when the feature is both available and free.
        // Every other case goes to ShowLockScreenToPay.
        add_driver_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CheckIfFeatureAvailable(AppConstants.feature_add_driver)){
                    if(CheckIfFreeFeatureAvailable(AppConstants.feature_add_driver)){
                        GotoAddDriverPage();
                    }else{
                        ShowLockScreenToPay();
                    }
                }
                else{
                    ShowLockScreenToPay();
                }

            }
        });


        simpleList=findViewById(R.id.driverListView);
        // Cleared here, before the list loads, so a stale selection from an earlier instance does
        // not mark a row.
        selectedDriver=-1;
        driverList=new ArrayList<>();

        // False means no token refresh has been tried yet for this request.
        GetDriverList(false);
    }
    /**
     * Hands the decision on what to show for a locked feature to FeatureLockTask, passing the
     * spinner so it can show progress.
     */
    private void ShowLockScreenToPay(){
        FeatureLockTask.CheckUserRole(MydriverActivity.this,getApplicationContext(),MydriverActivity.this,spinner);
    }

    private void GotoAddDriverPage() {
        Intent i = new Intent(getApplicationContext(), AddDriverActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }


    /**
     * Closes this screen. When it was opened from home, HomeActivity is brought back first;
     * CLEAR_TOP with SINGLE_TOP reuses an existing home instance and removes the screens above it.
     */
    @Override
    public void onBackPressed() {
        if(isFromHome) {
            Intent i = new Intent(this, HomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
        finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }


    /**
     * Adds the close item from cross_option to the action bar; onOptionsItemSelected handles it
     * together with the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.cross_option,menu);

        return true;
    }


    /**
     * The up arrow and the close item take the same path. Any selected item ends in finish(), so
     * every menu item closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId()==android.R.id.home ){
            if(isFromHome) {
                Intent i = new Intent(MydriverActivity.this, HomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
        }

        if(item.getItemId()==R.id.cancel ){
            if(isFromHome) {
                Intent i = new Intent(MydriverActivity.this, HomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }

        }
        finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        return true;
    }

    /**
     * Loads the drivers with a Retrofit call; the callback runs on the main thread, so it can
     * update views directly. AuthRefreshed is true only on the single retry after a token refresh,
     * which stops an endless refresh loop.
     */
    private void GetDriverList(Boolean AuthRefreshed){
        String phone= Singleton.instance().fetchValueString("phone");
        String AuthToken= Singleton.instance().fetchValueString("AuthToken");
        String Api_Key = getString(R.string.api_key);

        spinner.setVisibility(View.VISIBLE);
        Call<driverProfileReq> call = Api.getClient().GetDrivers(phone, AuthToken, Api_Key);
        call.enqueue(new Callback<driverProfileReq>() {
            @Override
            public void onResponse(Call<driverProfileReq> call, Response<driverProfileReq> response) {


                // An HTTP error status is only logged and shows the empty-list text; no retry is
                // made.
                if(!response.isSuccessful()) {
                    Log.e("********isSuccessful*************:", String.valueOf(response.code()));
                    spinner.setVisibility(View.INVISIBLE);
                    no_driver_text.setVisibility(View.VISIBLE);
                }else {

                    if(response.body().getData()!=null) {
                        driverProfileList responses = response.body().getData();
                        // Success with an empty list shows the "no driver" text and keeps whatever
                        // adapter the ListView already had.
                        if (responses.Success) {
                            driverList = responses.list;
                            if(driverList.size()>0) {
                                no_driver_text.setVisibility(View.INVISIBLE);
                                SetDataToList(driverList);
                            }else{
                                no_driver_text.setVisibility(View.VISIBLE);
                            }

                        }
                        else {
                            // A second AUTH_FAILED after a refresh, with AuthRefreshed true, ends
                            // with a toast. Any other failure note shows the generic failed toast.
                            if (responses.Note.equals("AUTH_FAILED")) {
                                if (AuthRefreshed != null && AuthRefreshed) {
                                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                } else {
                                    // Refresh the auth token once and retry the request
                                    spinner.setVisibility(View.VISIBLE);
                                    RefreshTokenTask task = new RefreshTokenTask(getApplicationContext());
                                    // Runs once the refresh task has finished, so the retry
                                    // below only starts once a new token, or null, is known.
                                    task.executeThen(AuthTok -> {
                                        if (AuthTok != null) {
                                            Singleton.instance().storeValueString("AuthToken", AuthTok);
                                            GetDriverList(true);
                                        } else {
                                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                        }
                                    });


                                }
                            } else {
                                Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                            }
                        }
                    }
                    // Runs after every branch for a successful HTTP response. A retry started by
                    // the token refresh shows the spinner again when GetDriverList runs.
                    spinner.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<driverProfileReq> call, Throwable t) {
                // Network or parsing failure: logs the message and shows the empty-list text.
                Log.e("********error*************::",String.valueOf(t.getMessage()));
                spinner.setVisibility(View.INVISIBLE);
                no_driver_text.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Builds a fresh adapter on each load, so a reload replaces the rows rather than appending to
     * them.
     */
    private  void SetDataToList(List<driverProfile> driverList){
        DriverListAdapter customAdapter = new DriverListAdapter(getApplicationContext(),driverList);
        simpleList.setAdapter(customAdapter);

        simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Remember the tapped driver and redraw the list
                selectedDriver=position;
                customAdapter.notifyDataSetChanged();


            }
        });
    }

    /**
     * When CALL_PHONE is already granted it returns true and the caller dials. Otherwise it
     * requests the permission with code 108 and returns false, and the dial happens in
     * onRequestPermissionsResult.
     */
    public static boolean isPermissionGranted(Context context, Activity activity, String phone) {

        // Stored before the check, so the number is there when the asynchronous permission result
        // comes back.
        driverPhone=phone;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Log.v("TAG", "Permission is granted");
            return true;
        } else {
            Log.v("TAG", "Permission is revoked");
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 108);
            return false;
        }
    }

    /**
     * Only checks or requests the permission and never dials. A grant for code 1081 leads to
     * TalladorPlaystore.call_action.
     */
    public static boolean isPermissionGrantedTallador(Context context, Activity activity) {

        // Unlike isPermissionGranted, keeps no number, because the grant path for 1081 calls
        // TalladorPlaystore.call_action instead of a stored phone.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1081);
            return false;
        }
    }
    /**
     * Places the call directly with ACTION_CALL. A null phone does nothing, and without CALL_PHONE
     * it returns quietly, so callers must obtain the permission first, as isPermissionGranted
     * does.
     */
    public static void call_driver(Context context,Activity activity,String phone) {
        if(phone!=null) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Same steps as call_driver: null phone or missing permission means no call.
     */
    public static void call_tallador(Context context,Activity activity,String phone) {
        if(phone!=null) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            activity.startActivity(intent);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 108: call a driver, 1081: call the company
        if (requestCode == 108) {
            // An empty grantResults, which happens when the request is interrupted, or a denial
            // both leave the call unplaced.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call_driver(getApplicationContext(),MydriverActivity.this,driverPhone);
            }
        }
        if (requestCode == 1081) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TalladorPlaystore.call_action(MydriverActivity.this,getApplicationContext());
            }
        }
    }

    /**
     * Opens the trip list for one driver. OrderedDriveSafe travels as a String: Boolean.TRUE
     * becomes "true", false becomes "false", and null gives a null extra.
     */
    public static void GotoTripListPage(Context context, Activity activity,String phone,String userName,Integer companyId,Boolean orderedDriveSafe) {

        Intent i = new Intent(context, MydriverTriplistActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("phone",phone);
        i.putExtra("name",userName);
        i.putExtra("CompanyId",companyId);
        String orderedDriveSafeString = (orderedDriveSafe != null) ? orderedDriveSafe.toString() : null;
        i.putExtra("OrderedDriveSafe",orderedDriveSafeString);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }
    /**
     * Shows the deactivate_pay dialog for one driver. By default it says the driver's subscription
     * has expired; when orderedDriveSafe is false the title, text and button are replaced with the
     * order and proceed wording.
     */
    public static void gotoDiactivate(Context context, Activity activity,String driverPhone,Integer driverSubType,
                                      Integer driverSubPlan,String DriverSafeExpiryDate,Integer DriverId,Boolean orderedDriveSafe,Integer DriveSafeRequestId){
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.deactivate_pay, null, false);
        builder.setView(rowView);
        AlertDialog alertDialog=builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        TextView title=rowView.findViewById(R.id.title);
        TextView deactivate_text=rowView.findViewById(R.id.deactivate_text);
        LinearLayout call_tallador=rowView.findViewById(R.id.call_tallador);
        Button submit_feedback=rowView.findViewById(R.id.submit_feedback);
        ImageView cancel_deactivate=rowView.findViewById(R.id.cancel_deactivate);




        // Example of the text: the Your_drivers string, then " (" plus the phone plus ") ", then
        // subs_expired_for_driver. The if below overwrites it for the order case.
        deactivate_text.setText(context.getString(R.string.Your_drivers)+" ("+driverPhone+") "+context.getString(R.string.subs_expired_for_driver));
        if(!orderedDriveSafe){
            title.setText(context.getString(R.string.digital_driver));
            deactivate_text.setText(context.getString(R.string.order_digital_for_driver));
            submit_feedback.setText(context.getString(R.string.Proceed));
        }

        // Dials the fixed number through the same 108 flow. The number is stored in the static
        // field first, so if the permission has to be requested, the grant path dials this number
        // through call_driver.
        call_tallador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MydriverActivity.driverPhone="09600000000";
                if(isPermissionGranted(context,activity,"09600000000")) {
                    call_tallador(context, activity, "09600000000");
                }
            }
        });
        // Closes the dialog and hands the driver's subscription details to SubscriptionTask,
        // together with the static spinner of the last created list screen.
        submit_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

                SubscriptionTask.GetStaticConfigurationCheck(activity,context,spinner,driverPhone,true,driverSubType,driverSubPlan,
                        DriverSafeExpiryDate,DriverId,DriveSafeRequestId,false);


            }
        });
        cancel_deactivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }
    /**
     * Deletes one driver on the server and, on success, restarts the list screen so it loads
     * again. AuthRefreshed works as in GetDriverList: a single refresh and retry, then a toast.
     */
    public static void DeleteDriver(Context context, Activity activity,Integer DriverId,ProgressBar spinner,Boolean AuthRefreshed){

        String phone= Singleton.instance().fetchValueString("phone");
        String AuthToken= Singleton.instance().fetchValueString("AuthToken");
        String Api_Key = context.getString(R.string.api_key);

        spinner.setVisibility(View.VISIBLE);
        Call<GetBaseResponse> call = Api.getClient().DeleteDriver(phone, AuthToken, Api_Key,DriverId);
        call.enqueue(new Callback<GetBaseResponse>() {
            @Override
            public void onResponse(Call<GetBaseResponse> call, Response<GetBaseResponse> response) {


                // HTTP error: toast and hide the spinner with no retry.
                if(!response.isSuccessful()) {
                    Print.showToastShort(context,context.getString(R.string.failed));
                    spinner.setVisibility(View.INVISIBLE);
                }else {
                    if(response.body().getData()!=null) {

                        BaseResponse responses = response.body().getData();
                        // On success the whole screen is rebuilt by RestartActivity rather than
                        // removing the row from the adapter.
                        if (responses.Success) {
                            RestartActivity(context, activity);
                        }
                        else {

                            if (responses.Note.equals("AUTH_FAILED")) {
                                if (AuthRefreshed!=null && AuthRefreshed) {
                                    Print.showToastShort(context, context.getString(R.string.something_went_wrong));
                                } else {
                                    // Refresh the auth token once and retry the request
                                    spinner.setVisibility(View.VISIBLE);
                                    RefreshTokenTask task = new RefreshTokenTask(context);
                                    task.executeThen(AuthTok -> {
                                        if (AuthTok != null) {
                                            Singleton.instance().storeValueString("AuthToken", AuthTok);
                                            // Retries with AuthRefreshed set to true, so a second
                                            // AUTH_FAILED stops at a toast.
                                            DeleteDriver(context, activity,DriverId,spinner,true);
                                        } else {
                                            Print.showToastShort(context, context.getString(R.string.something_went_wrong));
                                        }
                                    });

                                }
                            } else {
                                Print.showToastShort(context, context.getString(R.string.failed));
                            }
                        }
                    }

                    // Also runs after a successful delete, hiding the dialog's spinner while the
                    // activity restarts.
                    spinner.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onFailure(Call<GetBaseResponse> call, Throwable t) {
                // Network failure: toast with the generic failed message.
                Print.showToastShort(context,context.getString(R.string.failed));
                spinner.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Replaces the current screen with a new instance, which loads the list again in onCreate. The
     * "home" extra is copied from the static flag, because the new onCreate rebuilds isFromHome
     * from the extra.
     */
    private static void RestartActivity(Context context, Activity activity){
        Intent intent=new Intent(context,MydriverActivity.class);
        if(isFromHome) {
            intent.putExtra("FromActivity", "home");
        }
        activity.finish();
        activity.startActivity(intent);
    }

    /**
     * Asks for confirmation before deleting. The dialog's own spinner, not the activity's, shows
     * progress for the delete request.
     */
    public static void DeleteConfirmWindow(Context context, Activity activity,Integer DriverId,String driverName){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.MyDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rowView = inflater.inflate(R.layout.confirm_window, null, false);

        builder.setView(rowView);
        AlertDialog alertDialog=builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        TextView descText = rowView.findViewById(R.id.confirm_desc_text);
        LinearLayout cancelBtn = rowView.findViewById(R.id.cancel_btn);
        LinearLayout confirmBtn = rowView.findViewById(R.id.confirm_btn);

        ProgressBar spinner=rowView.findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);

        // A null name falls back to the generic driver label so the question still reads as a
        // sentence.
        if(driverName==null){
            driverName=context.getString(R.string.driver);
        }

        // Word order depends on the language: for "EN" the question comes first, as in
        // sure_delete_ask plus " " plus the name. Other languages put the name first.
        String language = AppLanguage.GetLanguage(context);
        if (language.equals("EN")) {
            descText.setText(context.getString(R.string.sure_delete_ask) + " " + driverName);
        } else {
            descText.setText(driverName + " " + context.getString(R.string.sure_delete_ask));
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // The dialog stays open during the request. It goes away with the activity when
        // RestartActivity finishes it, and it stays open on failure.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteDriver(context, activity,DriverId,spinner,false);

            }
        });


    }

    /**
     * True when the saved data lists the feature as available, whether paid or free.
     */
    private boolean CheckIfFeatureAvailable(Integer FeatureId){
        return GetSavedData.IsFeatureAvailable(getApplicationContext(),FeatureId);
    }
    /**
     * True when the saved data marks the feature as free. onCreate uses it only after the
     * availability check.
     */
    private boolean CheckIfFreeFeatureAvailable(Integer FeatureId){
        return GetSavedData.IsFreeFeatureAvailable(getApplicationContext(),FeatureId);
    }


}
