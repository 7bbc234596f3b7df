/*
 * Fetches the account's driver and subscription status from the HasVehicleDriver API and applies
 * it to two screens: GetHasDriver updates a settings-style screen and GetHasDriverHome updates the
 * home screen. Both send the stored phone and auth token with the app's API key. On a successful
 * reply, each saves the reply's flags and thresholds as strings in Singleton storage and shows or
 * hides views according to the feature list kept by GetSavedData. When the server answers
 * AUTH_FAILED, each refreshes the token through RefreshTokenTask and calls itself once more with
 * isRefreshed true. Retrofit delivers these callbacks on the Android main thread, which lets them
 * touch the passed-in views directly.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.Gson;
import com.royrodriguez.transitionbutton.TransitionButton;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.AppSettings.modelClasses.hasDriverData;
import com.tallador.digitaldriver.Screens.AppSettings.modelClasses.hasDriverRes;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Singleton.Singleton;

import java.util.LinkedList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has only static methods and no fields of its own; the state it shares lives in Singleton,
 * SingletonTask, AppConstants and the HomeActivity static flags.
 */
public class CarOwnerTask {

    //get driver details
    public static void GetHasDriver(Context context, RelativeLayout myDriverLayout, View myDriverBorderView, ProgressBar spinner, SwitchCompat switch_autoTrip, RelativeLayout inside_car_body, View inside_car_body_view, Boolean isRefreshed) {

        // The stored phone number fills both the first and the last argument of HasVehicleDriver.
        String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String api_key = context.getString(R.string.api_key);

        // The spinner is shown before the request and hidden again on every way the call ends: an
        // HTTP error, onFailure, and the end of the successful-HTTP branch.
        spinner.setVisibility(View.VISIBLE);
        Api.getClient().HasVehicleDriver(phone, authToken, api_key, phone).enqueue(new Callback<hasDriverRes>() {
            @Override
            public void onResponse(Call<hasDriverRes> call, Response<hasDriverRes> response) {
                // Any status outside 2xx hides the driver entry and its border, so the screen
                // offers no driver list when the server could not be read.
                if (!response.isSuccessful()) {
                    Log.e("********isSuccessful*************:", String.valueOf(response.code()));

                    // Visibility
                    spinner.setVisibility(View.INVISIBLE);
                    myDriverLayout.setVisibility(View.GONE);
                    myDriverBorderView.setVisibility(View.GONE);

                } else {
                    // A reply without a data object changes no views and no stored values; only
                    // the spinner is hidden below.
                    if (response.body().getData() != null) {

                        hasDriverData myData = response.body().getData();

                        // Success is the server's own flag inside data, separate from the HTTP
                        // status checked above.
                        if (myData.Success) {


                            if (myData.hasDriver) {
                                // The flag is saved as the text "true" or "false", so code that
                                // reads it back has to compare strings.
                                SingletonTask.SaveString("hasDriverForOwner", "true");
                            } else {
                                SingletonTask.SaveString("hasDriverForOwner", "false");

                            }

                            // check if feature is enabled or not - UI related feature

                            if (!CheckIfFeatureAvailable(context, AppConstants.feature_driver_list)) {
                                // not available

                                // hide
                                myDriverLayout.setVisibility(View.GONE);
                                myDriverBorderView.setVisibility(View.GONE);

                            } else {

                                // Show only for user role 1
                                String userRole = Singleton.instance().fetchValueString("UserRole");
                                // The role read here was stored by an earlier reply, because this
                                // reply's UserRole is only saved further down; if nothing has been
                                // stored yet, the layout is left as it was.
                                if (userRole != null) {
                                    int myRole = Integer.parseInt(userRole);
                                    // When the feature is enabled but the role is not 1, or the
                                    // free check fails, visibility is not touched, so the layout
                                    // keeps whatever state the XML or a previous call gave it.
                                    if (myRole == 1) {

                                        // feature enabled

                                        // check free feature
                                        if (CheckIfFreeFeatureAvailable(context, AppConstants.feature_driver_list)) {

                                            // show
                                            myDriverLayout.setVisibility(View.VISIBLE);
                                            myDriverBorderView.setVisibility(View.VISIBLE);

                                        }

                                    }
                                }


                            }


                            // ExpiryDate, IsDriveSafeOrdered and DrivesafeOrderId are stored
                            // without a null check, so a missing ExpiryDate becomes the text
                            // "null". Every field guarded by a null check keeps its earlier stored
                            // value when the reply leaves it out.
                            Singleton.instance().storeValueString("IsDriveSafeOrdered", String.valueOf(myData.IsDriveSafeOrdered));
                            if (myData.IsDriveSafePaid != null) {
                                Singleton.instance().storeValueString("IsDriveSafePaid", String.valueOf(myData.IsDriveSafePaid));
                            }


                            if (myData.packagePlan != null) {
                                Singleton.instance().storeValueString("packagePlan", String.valueOf(myData.packagePlan));
                            }
                            if (myData.hasSubscription != null) {
                                Singleton.instance().storeValueString("hasSubscription", String.valueOf(myData.hasSubscription));
                            }

                            if (myData.packageType != null) {
                                Singleton.instance().storeValueString("packageType", String.valueOf(myData.packageType));
                            }

                            if (myData.UserRole != null) {
                                // Storing the role here changes what the role check above reads on
                                // the next call.
                                Singleton.instance().storeValueString("UserRole", "" + myData.UserRole);
                            }
                            if (myData.remainingDays != null) {
                                Singleton.instance().storeValueString("remainingDays", "" + myData.remainingDays);
                            }
                            Singleton.instance().storeValueString("ExpiryDate", "" + myData.ExpiryDate);

                            if (myData.DriverProfileId != null) {
                                Singleton.instance().storeValueString("DriverProfileId", "" + myData.DriverProfileId);
                            }
                            Singleton.instance().storeValueString("DrivesafeOrderId", "" + myData.DrivesafeOrderId);

                            if (myData.LogPhoneList != null) {
                                Singleton.instance().storeValueString("LogPhoneList", "" + myData.LogPhoneList);
                            }
                            if (myData.speedThresholdVal != null) {
                                Singleton.instance().storeValueString("speedThresholdVal", "" + myData.speedThresholdVal);
                            }
                            if (myData.distanceThresholdVal != null) {
                                Singleton.instance().storeValueString("distanceThresholdVal", "" + myData.distanceThresholdVal);
                            }
                            if (myData.avgAwgThresholdVal != null) {
                                Singleton.instance().storeValueString("avgAwgThresholdVal", "" + myData.avgAwgThresholdVal);
                            }
                            if (myData.speedThresholdBikeVal != null) {
                                Singleton.instance().storeValueString("speedThresholdBikeVal", "" + myData.speedThresholdBikeVal);
                            }

                            if (myData.distanceThresholdBikeVal != null) {
                                Singleton.instance().storeValueString("distanceThresholdBikeVal", "" + myData.distanceThresholdBikeVal);
                            }
                            if (myData.avgAwgThresholdBikeVal != null) {
                                Singleton.instance().storeValueString("avgAwgThresholdBikeVal", "" + myData.avgAwgThresholdBikeVal);
                            }

                            if (myData.IsActive != null) {
                                // The server's IsActive value is stored under the key isActivate.
                                Singleton.instance().storeValueString("isActivate", String.valueOf(myData.IsActive));
                            }


                            // If auto trip start is not a feature of the account, auto trip is
                            // forced off and the whole in-car section is hidden. If it is a
                            // feature but not a free one, auto trip is only switched off and the
                            // section stays as it was.
                            if (!GetSavedData.IsFeatureAvailable(context, AppConstants.feature_auto_trip_start)) {

                                // not available
                                switch_autoTrip.setChecked(false);
                                Singleton.instance().storeValueString("AutoTrip", "false");

                                // hide
                                inside_car_body.setVisibility(View.GONE);
                                inside_car_body_view.setVisibility(View.GONE);

                            } else {

                                // check free feature
                                if (!GetSavedData.IsFreeFeatureAvailable(context, AppConstants.feature_auto_trip_start)) {

                                    switch_autoTrip.setChecked(false);
                                    Singleton.instance().storeValueString("AutoTrip", "false");
                                }

                            }


                        } else if (myData.Note.equals("AUTH_FAILED")) {

                            // isRefreshed marks a call made after a token refresh; a second
                            // AUTH_FAILED then only shows an error instead of refreshing again, so
                            // the refresh-and-retry runs at most once per call chain. Null counts
                            // as a first attempt.
                            if (isRefreshed != null && isRefreshed == true) {

                                Print.showToastShort(context, context.getString(R.string.something_went_wrong));

                            } else {


                                // Now refresh Auth Token, and retry
                                spinner.setVisibility(View.VISIBLE);


                                // With a new token, the method runs again with the same views and
                                // isRefreshed true, and that call shows the spinner itself. A null
                                // token ends with an error toast.
                                RefreshTokenTask task = new RefreshTokenTask(context);
                                task.executeThen(Auth -> {

                                    if (Auth != null) {

                                        // Save

                                        Singleton.instance().storeValueString("AuthToken", Auth);

                                        // Re-try

                                        GetHasDriver(context, myDriverLayout, myDriverBorderView, spinner, switch_autoTrip, inside_car_body, inside_car_body_view, true);

                                    } else {
                                        // Auth Token expired message
                                        Print.showToastShort(context, context.getString(R.string.something_went_wrong));
                                    }
                                });


                            }

                        } else {

                            // Any other server-side failure only shows the generic failure toast;
                            // views keep their current visibility.
                            Print.showToastShort(context, context.getString(R.string.failed));

                        }
                    }

                    // disable spinner
                    spinner.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void onFailure(Call<hasDriverRes> call, Throwable t) {

                // String.valueOf turns a null exception message into the text "null" before
                // logging.
                Log.e("********error*************::", String.valueOf(t.getMessage()));

                // disable spinner
                spinner.setVisibility(View.INVISIBLE);

                // Visibility
                myDriverLayout.setVisibility(View.GONE);
                // A network failure hides the driver entry in the same way as an HTTP error.
                myDriverBorderView.setVisibility(View.GONE);
            }
        });

    }

    //get driver details
    public static void GetHasDriverHome(Context context, Menu nav_Menu, ProgressBar spinner, TransitionButton StartButton, LinearLayout inside_car, LinearLayout subs_expired, TextView inside_car_text, ImageView tallador_image, TextView membershipText, TextView expiredDate, SwitchCompat switch_autoTrip, Boolean isRefreshed, MenuItem appsettings, MenuItem appsettingsWithBadge) {

        // Sends the same request as GetHasDriver; only the way the reply is applied to views
        // differs.
        String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String api_key = context.getString(R.string.api_key);

        spinner.setVisibility(View.VISIBLE);
        Api.getClient().HasVehicleDriver(phone, authToken, api_key, phone).enqueue(new Callback<hasDriverRes>() {
            @Override
            public void onResponse(Call<hasDriverRes> call, Response<hasDriverRes> response) {
                if (!response.isSuccessful()) {
                    // disable spinner
                    Log.e("********isSuccessful*************:", String.valueOf(response.code()));
                    spinner.setVisibility(View.INVISIBLE);

                    // On an HTTP error the action_share menu item falls back to the share icon;
                    // onFailure and unsuccessful server replies use the same fallback.
                    MenuItem appSetting = nav_Menu.findItem(R.id.action_share);
                    appSetting.setIcon(R.drawable.share_vector);

                } else {
                    if (response.body().getData() != null) {

                        hasDriverData myData = response.body().getData();

                        if (myData.Success) {

                            int myRole;
                            // Without a packageType in the reply, the account is treated as
                            // package 2, which the labels below call Standard.
                            int PackageType = 2;
                            if (myData.packageType != null) {
                                PackageType = myData.packageType;
                            }

                            // Biker accounts get the bike text and image. Nothing here sets the
                            // car variants back, so other packages keep whatever the layout
                            // already shows.
                            if (PackageType == AppConstants.PackageBiker) // Show back for biker
                            {
                                inside_car_text.setText(context.getString(R.string.Settings_on_bike));
                                tallador_image.setImageResource(R.drawable.bike_home);

                            }


                            // A missing role counts as 0, which never passes the role-1 check
                            // below.
                            if (myData.UserRole != null) {
                                myRole = myData.UserRole;
                            } else myRole = 0;

                            // The driving-wheel icon appears only for a non-biker package with
                            // role 1. For example, UserRole null gives myRole 0 and the share
                            // icon, and a biker package with role 1 also gets the share icon.
                            if (PackageType != AppConstants.PackageBiker && myRole == 1) {


                                MenuItem appSetting = nav_Menu.findItem(R.id.action_share);
                                appSetting.setIcon(R.drawable.driving_wheel_vector_black);

                            } else {

                                MenuItem appSetting = nav_Menu.findItem(R.id.action_share);
                                appSetting.setIcon(R.drawable.share_vector);

                            }


                            if (myData.hasDriver) {
                                SingletonTask.SaveString("hasDriverForOwner", "true");
                            } else {
                                SingletonTask.SaveString("hasDriverForOwner", "false");

                            }


                            // IsActive null leaves both panels and the stored isActivate value
                            // unchanged. false shows subs_expired and zeroes
                            // AppConstants.q_insert_Counter but does not hide inside_car; true
                            // shows inside_car and hides subs_expired.
                            if (myData.IsActive != null) {

                                if (myData.IsActive == false) {
                                    subs_expired.setVisibility(View.VISIBLE);
                                    AppConstants.q_insert_Counter = 0;
                                } else {
                                    inside_car.setVisibility(View.VISIBLE);
                                    subs_expired.setVisibility(View.GONE);
                                }

                                Singleton.instance().storeValueString("isActivate", String.valueOf(myData.IsActive));

                            }
                            // Saving feature list
                            if (myData.featureLists != null && myData.featureLists.size() > 0) {
                                String featureLists = new Gson().toJson(myData.featureLists);
                                GetSavedData.saveFeatureList(context, featureLists);

                            }

                            // Runs after the IsActive block, so it can hide inside_car right after
                            // it was shown. It reads the feature list saved just above, or the
                            // one from an earlier response when this response has none.
                            if (!GetSavedData.IsFeatureAvailable(context, AppConstants.feature_auto_trip_start)) {

                                //not available
                                inside_car.setVisibility(View.GONE);
                                // Turning auto trip off resets the stored AutoTrip flag, both
                                // HomeActivity static flags and the switch. It also replaces
                                // AppConstants.locationQueue with an empty LinkedList, dropping
                                // any queued locations.
                                Singleton.instance().storeValueString("AutoTrip", "false");
                                HomeActivity.isAutoTripStarted = false;
                                HomeActivity.isAutoTripStartedBiker = false;


                                // disable auto trip action
                                switch_autoTrip.setChecked(false);

                                AppConstants.locationQueue = new LinkedList<>();

                            } else {

                                // check free feature
                                if (!GetSavedData.IsFreeFeatureAvailable(context, AppConstants.feature_auto_trip_start)) {

                                    // disable auto trip action
                                    Singleton.instance().storeValueString("AutoTrip", "false");
                                    // A feature that exists but is not free gets the same reset,
                                    // except that inside_car stays visible.
                                    HomeActivity.isAutoTripStarted = false;
                                    HomeActivity.isAutoTripStartedBiker = false;

                                    switch_autoTrip.setChecked(false);

                                    AppConstants.locationQueue = new LinkedList<>();

                                }

                            }

                            // These writes use the same keys and null rules as GetHasDriver, so
                            // either screen leaves these stored fields in the same state.
                            Singleton.instance().storeValueString("IsDriveSafeOrdered", String.valueOf(myData.IsDriveSafeOrdered));
                            if (myData.IsDriveSafePaid != null) {
                                Singleton.instance().storeValueString("IsDriveSafePaid", String.valueOf(myData.IsDriveSafePaid));
                            }

                            if (myData.packagePlan != null) {
                                Singleton.instance().storeValueString("packagePlan", String.valueOf(myData.packagePlan));
                            }
                            if (myData.hasSubscription != null) {
                                Singleton.instance().storeValueString("hasSubscription", String.valueOf(myData.hasSubscription));
                            }

                            if (myData.packageType != null) {
                                Singleton.instance().storeValueString("packageType", String.valueOf(myData.packageType));
                            }
                            if (myData.UserRole != null) {
                                Singleton.instance().storeValueString("UserRole", "" + myData.UserRole);
                            }
                            if (myData.remainingDays != null) {
                                Singleton.instance().storeValueString("remainingDays", "" + myData.remainingDays);
                            }
                            Singleton.instance().storeValueString("ExpiryDate", "" + myData.ExpiryDate);

                            if (myData.DriverProfileId != null) {
                                Singleton.instance().storeValueString("DriverProfileId", "" + myData.DriverProfileId);
                            }
                            Singleton.instance().storeValueString("DrivesafeOrderId", "" + myData.DrivesafeOrderId);

                            if (myData.LogPhoneList != null) {
                                Singleton.instance().storeValueString("LogPhoneList", "" + myData.LogPhoneList);
                            }
                            if (myData.speedThresholdVal != null) {
                                Singleton.instance().storeValueString("speedThresholdVal", "" + myData.speedThresholdVal);
                            }
                            if (myData.distanceThresholdVal != null) {
                                Singleton.instance().storeValueString("distanceThresholdVal", "" + myData.distanceThresholdVal);
                            }
                            if (myData.avgAwgThresholdVal != null) {
                                Singleton.instance().storeValueString("avgAwgThresholdVal", "" + myData.avgAwgThresholdVal);
                            }
                            if (myData.speedThresholdBikeVal != null) {
                                Singleton.instance().storeValueString("speedThresholdBikeVal", "" + myData.speedThresholdBikeVal);
                            }

                            if (myData.distanceThresholdBikeVal != null) {
                                Singleton.instance().storeValueString("distanceThresholdBikeVal", "" + myData.distanceThresholdBikeVal);
                            }
                            if (myData.avgAwgThresholdBikeVal != null) {
                                Singleton.instance().storeValueString("avgAwgThresholdBikeVal", "" + myData.avgAwgThresholdBikeVal);
                            }

                            if (myData.CallType != null) {

                                // Only call type 4 writes ListenCallerName; any other type leaves
                                // its stored value unchanged.
                                if (myData.CallType == 4) {
                                    Singleton.instance().storeValueString("ListenCallerName", "true");
                                }

                                SingletonTask.SaveString("calltype", String.valueOf(myData.CallType));
                            } else {
                                // A missing CallType saves null under calltype instead of keeping
                                // the earlier type.
                                SingletonTask.SaveString("calltype", null);
                            }

                            // Package Check

                            Integer package_plan = myData.packagePlan;
                            String expiry_date = myData.ExpiryDate;

                            // Without a packagePlan the membership label is not touched. A
                            // freemium plan always reads as trial in yellow, whatever the package
                            // type. Any other plan takes its label from PackageType; for example,
                            // packageType null gives 2 and the Standard text. A PackageType
                            // matching none of the three keeps the old text but still gets
                            // tallador_color.
                            if (package_plan != null) {
                                if (package_plan == AppConstants.PlanFreemium) {

                                    // it's trial plan

                                    membershipText.setText(context.getString(R.string.trial_package));
                                    membershipText.setTextColor(context.getColor(R.color.yellow));

                                } else {

                                    // check package type

                                    if (PackageType == 2) { // Standard Package
                                        membershipText.setText(context.getString(R.string.standard_package));

                                    }
                                    if (PackageType == 3) { // Premium Package
                                        membershipText.setText(context.getString(R.string.premium_package));

                                    }
                                    if (PackageType == AppConstants.PackageBiker) { // Biker Package
                                        membershipText.setText(context.getString(R.string.biker_package));

                                    }

                                    membershipText.setTextColor(context.getColor(R.color.tallador_color));

                                }
                            }

                            // Only a non-null ExpiryDate updates the expiry text; TimeTasks builds
                            // the remaining-days wording from the date string.
                            if (expiry_date != null) {

                                String expire_date_text = TimeTasks.GetRemainingDaysWithExpiringText(context, expiry_date);

                                expiredDate.setText(expire_date_text);
                            }

                            // Check Free Functions
                            if (!CheckIfFreeFeatureAvailable(context, AppConstants.feature_start_trip)) {

                                // disable start trip action

                                StartButton.setText(context.getString(R.string.renew));
                                StartButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#fe9801")));

                            } else {

                                StartButton.setText(context.getString(R.string.Home_start_trip_btn));
                                StartButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#16B5A3")));

                            }

                        } else if (myData.Note.equals("AUTH_FAILED")) {

                            // Uses the same single-retry rule as GetHasDriver: a call made after a
                            // refresh that still fails auth only shows an error.
                            if (isRefreshed != null && isRefreshed) {

                                Print.showToastShort(context, context.getString(R.string.something_went_wrong));

                            } else {


                                // Now refresh Auth Token, and retry
                                spinner.setVisibility(View.VISIBLE);


                                // The retry passes every view through unchanged, so the second
                                // reply updates the same screen.
                                RefreshTokenTask task = new RefreshTokenTask(context);
                                task.executeThen(Auth -> {

                                    if (Auth != null) {

                                        // Save

                                        Singleton.instance().storeValueString("AuthToken", Auth);

                                        // Re-try

                                        GetHasDriverHome(context, nav_Menu, spinner, StartButton, inside_car, subs_expired, inside_car_text, tallador_image, membershipText, expiredDate, switch_autoTrip, true, appsettings, appsettingsWithBadge);

                                    } else {
                                        // Auth Token expired message
                                        Print.showToastShort(context, context.getString(R.string.something_went_wrong));
                                    }
                                });


                            }

                        } else {


                            // Any other server-side failure resets the share icon without a toast,
                            // unlike GetHasDriver.
                            MenuItem appSetting = nav_Menu.findItem(R.id.action_share);
                            appSetting.setIcon(R.drawable.share_vector);

                        }
                    }

                    // disable spinner
                    spinner.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void onFailure(Call<hasDriverRes> call, Throwable t) {

                Log.e("********error*************::", String.valueOf(t.getMessage()));

                // disable spinner
                spinner.setVisibility(View.INVISIBLE);

                // A network failure uses the same icon fallback as an HTTP error.
                MenuItem appSetting = nav_Menu.findItem(R.id.action_share);
                appSetting.setIcon(R.drawable.share_vector);

            }
        });

    }


    /**
     * Delegates to GetSavedData. The auto-trip checks above call GetSavedData directly, so both
     * routes give the same answer for the same feature.
     */
    private static boolean CheckIfFeatureAvailable(Context context, Integer featureID) {

        return GetSavedData.IsFeatureAvailable(context, featureID);

    }


    /**
     * Same delegation for the free-feature check, which the start-trip button uses on its own,
     * without first checking availability.
     */
    private static boolean CheckIfFreeFeatureAvailable(Context context, Integer featureID) {

        return GetSavedData.IsFreeFeatureAvailable(context, featureID);

    }

}
