/*
 * Shows one row per driver profile, with the driver's name, phone and photo and buttons to call,
 * view trips, refuel, open the profile or delete. Each click handler reads the profile at its row
 * position when the click happens and hands off to static helpers on MydriverActivity and
 * DriverListRefuelActivity. The view-trip button is gated twice: first by whether the profile's
 * expiry date is active now, then by whether a free feature is available. The shared context field
 * is cast to Activity in every handler, so the list's parent must have an Activity context.
 */
package com.tallador.digitaldriver.Screens.MyDriver.DriverList;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.MyDriver.DigitalRefuelDriverlist.DriverListRefuelActivity;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.driverProfile;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.FeatureLockTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.TimeTasks;
import com.tallador.digitaldriver.Task.TalladorPlaystore;

import java.util.List;
import java.util.Locale;

public class DriverListAdapter extends BaseAdapter {
    /**
     * Starts as the constructor's context, but getView replaces it with the parent's context. The
     * handlers and ShowLockScreenToPay cast it to Activity.
     */
    Context context;
    LayoutInflater inflter;
    /**
     * Held by reference. getCount and every click handler read it live, so a click sees the list's
     * contents at click time, not at bind time.
     */
    List<driverProfile> list;

    public DriverListAdapter(Context applicationContext, List<driverProfile> list) {
        this.context = applicationContext;
        this.list = list;
        inflter = (LayoutInflater.from(applicationContext));
        // Apply the saved app language to the resources
        String lang = Singleton.instance().fetchValueString("language");
        // Choosing the locale: a null or literal "null" saved value gives the English short code.
        // A value equal to the Bengali or English short string gives that string lowercased. Any
        // other value leaves locale null, and that null is passed to setLocale.
        Locale locale = null;
        if(!(lang == null || lang.equals("null"))){
            if(lang.equals(applicationContext.getString(R.string.Change_language_bengali_short)))
            {
                locale = new Locale(applicationContext.getString(R.string.Change_language_bengali_short).toLowerCase());
            }
            else if(lang.equals(applicationContext.getString(R.string.Change_language_english_short))){
                locale = new Locale(applicationContext.getString(R.string.Change_language_english_short).toLowerCase());
            }
        }
        else{
            locale = new Locale(applicationContext.getString(R.string.Change_language_english_short).toLowerCase());
        }
        // The configuration is changed on the Resources of the passed context. Strings resolved
        // through those resources afterwards follow the new locale, not just this adapter's rows.
        android.content.res.Resources resources = applicationContext.getResources();
        android.util.DisplayMetrics metric = resources.getDisplayMetrics();
        android.content.res.Configuration conf = resources.getConfiguration();
        conf.setLocale(locale);
        resources.updateConfiguration(conf, metric);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the passed view is not reused, so each row's
        // listeners capture only this call's position.
        view = inflter.inflate(R.layout.my_driverlist_item, null);
        // Replaces the constructor's context with the parent's context, which the handlers below
        // cast to Activity.
        context = viewGroup.getContext();
        TextView DriveName = view.findViewById(R.id.driver_name);
        TextView DriveMobile = view.findViewById(R.id.driver_phone);
        ImageView profile_image = view.findViewById(R.id.profile_image);
        Button btnUpcomming = view.findViewById(R.id.refuel_btn);
        Button viewTrip = view.findViewById(R.id.view_trip_btn);
        LinearLayout CallDriverBody = view.findViewById(R.id.call_driver_body);
        RelativeLayout driverDelete = view.findViewById(R.id.delete_driver);

        // The photo is requested only for a non-null, non-empty URL; otherwise the layout's own
        // image stays. Picasso loads asynchronously, and both callbacks only log.
        if(list.get(position).ImageUrl != null && !list.get(position).ImageUrl.equals("")){
            Picasso.get().load(list.get(position).ImageUrl).into(profile_image, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    Log.e("profile image","updated");
                }

                @Override
                public void onError(Exception e) {
                    Log.e("profile image","failed");
                }
            });
        }


        DriveName.setText(list.get(position).Name);
        DriveMobile.setText(list.get(position).Phone);
        CallDriverBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Activity activity = (Activity) context;
                // The call is placed here when permission is already granted; otherwise it is
                // placed once the user grants it.
                if (MydriverActivity.isPermissionGranted(context,activity,list.get(position).Phone)) {
                    MydriverActivity.call_driver(context,activity,list.get(position).Phone);
                }
            }
        });


        viewTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Null Boolean fields on the profile count as false.
                Boolean isOrderedDriveSafe = false;
                Boolean driveSafeCanCaptureNow = false;
                Boolean driveSafePaymentPending = false;
                if (list.get(position).OrderedDriveSafe != null){
                    isOrderedDriveSafe = list.get(position).OrderedDriveSafe;
                }
                if (list.get(position).DriveSafePaymentPending != null){
                    driveSafePaymentPending = list.get(position).DriveSafePaymentPending;
                }
                String stringDate = list.get(position).DriverSafeExpiryDate;
                // Capture is allowed only when an expiry string exists and
                // TimeTasks.GetIsActiveNow reports it active now.
                if (stringDate != null && TimeTasks.GetIsActiveNow(stringDate)) {
                    driveSafeCanCaptureNow = true;
                }

                // Three outcomes. An active expiry with the trip-list feature free opens the trip
                // list with phone, name, company id and the ordered flag. An active expiry without
                // that feature shows the lock screen. A null or inactive expiry goes to
                // showPaymentModal with the subscription details.
                if(driveSafeCanCaptureNow){
                    if(CheckIfFreeFeatureAvailable(AppConstants.feature_driver_trip_list)){
                        Activity activity = (Activity) context;
                        MydriverActivity.GotoTripListPage(context,activity, list.get(position).Phone,list.get(position).Name,list.get(position).CompanyId,isOrderedDriveSafe);
                    }
                    else{
                        ShowLockScreenToPay();
                    }
                }
                else{
                    showPaymentModal(context,list.get(position).Phone,list.get(position).DriveSafeSubscriptionType,list.get(position).DriveSafeSubscriptionPlan,list.get(position).DriverSafeExpiryDate,list.get(position).Id,isOrderedDriveSafe,list.get(position).DriveSafeRequestId);
                }
            }
        });

        btnUpcomming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Refuel has no expiry check; only the digital-refuel free-feature check decides
                // between the order list and the lock screen.
                if(CheckIfFreeFeatureAvailable(AppConstants.feature_driver_digital_refuel)){
                    Activity activity = (Activity) context;
                    DriverListRefuelActivity.GotoOrderListPage(context,activity,list.get(position).Phone,list.get(position).Name,list.get(position).CompanyId);
                }
                else{
                    ShowLockScreenToPay();
                }
            }
        });
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Activity activity = (Activity) context;
                // The image URL is passed as stored, even when it is null or empty.
                DriverListRefuelActivity.GotoDriverProfilePage(context,activity,list.get(position).Phone,list.get(position).Name,list.get(position).ImageUrl);
            }
        });

        driverDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = (Activity) context;
                // Only asks for confirmation with the driver's id and name; nothing here removes
                // the item from list or refreshes the adapter.
                MydriverActivity.DeleteConfirmWindow(context,activity,list.get(position).Id,list.get(position).Name);

            }
        });



        return view;
    }

    /**
     * Casts context to Activity and forwards every argument unchanged to
     * MydriverActivity.gotoDiactivate.
     */
    private void showPaymentModal(Context context,String phone,Integer subscriptionType,Integer subscriptionPlan,String expiryDate,Integer id,Boolean isOrderedDriveSafe,Integer driveSafeRequestId) {
        Activity activity = (Activity) context;
        MydriverActivity.gotoDiactivate(context,activity,phone,subscriptionType,subscriptionPlan,expiryDate,id,isOrderedDriveSafe,driveSafeRequestId);
    }

    /**
     * Builds a dialog from a fixed description, a call row and a store button. The call is placed
     * only when the permission check returns true.
     */
    private void gotoDiactivateBD(Context context, Activity activity) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.MyDialogTheme);
        View deactivateView = LayoutInflater.from(context).inflate(R.layout.deactivate_bduser,null,false);


        TextView desc = deactivateView.findViewById(R.id.deactivate_text);
        desc.setText(context.getString(R.string.driver_Deactivate_bd_des));


        LinearLayout call_now = deactivateView.findViewById(R.id.call_tallador);
        call_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(MydriverActivity.isPermissionGrantedTallador(context,activity)){
                    TalladorPlaystore.call_action(activity,context);
                }

            }
        });

        Button gotoPlaystore = deactivateView.findViewById(R.id.submit_feedback);
        gotoPlaystore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TalladorPlaystore.goToPlaystoreTallador(activity);
            }
        });

        dialogBuilder.setView(deactivateView);
        AlertDialog dialog = dialogBuilder.create();
        // Touching outside the dialog does not close it; the cancel icon below dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show( );

        //cancel button

        ImageView cancelDialog = deactivateView.findViewById(R.id.cancel_deactivate);
        // Attached after show() on the same inflated view, so the listener still reaches the
        // visible dialog.
        cancelDialog.setOnClickListener(v -> {

            dialog.dismiss();
        });
    }


    /**
     * The initial true is always overwritten by GetSavedData.IsFeatureAvailable, read with the
     * current context field.
     */
    private boolean CheckIfFeatureAvailable(Integer FeatureSetId)
    {
        boolean FeatureAvailable = true;
        FeatureAvailable = GetSavedData.IsFeatureAvailable(context,FeatureSetId);
        return FeatureAvailable;
    }
    /**
     * Used by the trip and refuel gates. The result comes entirely from
     * GetSavedData.IsFreeFeatureAvailable for the given feature id.
     */
    private boolean CheckIfFreeFeatureAvailable(Integer FeatureSetId)
    {
        boolean FeatureAvailable = true;
        FeatureAvailable = GetSavedData.IsFreeFeatureAvailable(context,FeatureSetId);
        return FeatureAvailable;
    }
    /**
     * The same Activity is passed as both the first and third argument to CheckUserRole, with null
     * as the last.
     */
    private void ShowLockScreenToPay() {
        Activity activity = (Activity) context;
        FeatureLockTask.CheckUserRole(activity,context,activity,null);
    }


}
