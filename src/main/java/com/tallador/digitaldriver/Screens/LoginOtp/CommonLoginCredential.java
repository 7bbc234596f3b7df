/*
 * Finishes phone sign-in by exchanging a phone credential with Firebase Auth, calling the app's
 * login endpoint and writing the response into local key-value storage before routing the user on.
 * signInWithPhoneAuthCredential passes the fresh ID token and the messaging token into LoginUser,
 * which is also public and accepts null tokens, falling back to saved ones. On a successful body
 * LoginUser stores flags, profile values, thresholds and static configuration, then either opens
 * HomeActivity through sendUserToHome or, for a user with no subscription and no expiry date who
 * picked a vehicle type, submits a freemium order. Storage goes through both Singleton and
 * SingletonTask, and the final routing reads saved data through GetSavedData after those writes.
 */
package com.tallador.digitaldriver.Screens.LoginOtp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.Login.modelClasses.LoginReq;
import com.tallador.digitaldriver.Screens.LoginOtp.Login.modelClasses.LoginRes;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.models.StaticConfiguration;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.SingletonTask;

import io.sentry.Sentry;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has no fields of its own; everything it keeps is written to shared storage or pushed into the
 * views and dialog passed in.
 */
public class CommonLoginCredential {

    /**
     * Chains four async steps in order: credential sign-in, a forced ID token refresh, the
     * messaging token, then LoginUser. Each step starts only from the previous step's success
     * callback, except LoginUser, which also runs when the messaging token cannot be fetched.
     * With manual true, the error view is still made visible, but its text and the
     * button are left unchanged here.
     */
    public static void signInWithPhoneAuthCredential(PhoneAuthCredential credential, Activity activity, FirebaseAuth firebaseAuth, ProgressDialog progressDialogLoading, TextView errorInfoTextView, Context context, Button button, Integer inside_car, Boolean manual, Integer selectedVehicleType) {

        // The listener is bound to the activity, so under the Tasks API it is removed when that
        // activity stops and the rest of the chain will not run.
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, fetch the signed-in user's ID token
                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            // The user comes from FirebaseAuth.getInstance() rather than the
                            // firebaseAuth argument, so this step relies on the sign-in above
                            // having landed on the default instance.
                            user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                @Override
                                public void onComplete(@NonNull Task<GetTokenResult> task) {

                                    if (task.isSuccessful()) {

                                        String FirebaseIdToken = task.getResult().getToken();
                                        String phoneNumber = user.getPhoneNumber();
                                        // LoginUser takes no phone argument and reads the "phone"
                                        // key back, so this write has to happen before it is
                                        // called.
                                        Singleton.instance().storeValueString("phone", phoneNumber);
                                        // The messaging token is fetched last, and unlike the two
                                        // Firebase Auth steps, its failure does not stop the
                                        // login.
                                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                                            @Override
                                            public void onComplete(@NonNull Task<String> task) {

                                                // Without a token, null is passed and LoginUser uses the saved one.
                                                String firebaseToken = task.isSuccessful() ? task.getResult() : null;
                                                LoginUser(firebaseToken, activity, context, progressDialogLoading, button, inside_car, FirebaseIdToken, selectedVehicleType);
                                            }
                                        });

                                    } else {

                                        // A failed token refresh closes the dialog and reports the
                                        // error; unlike the sign-in failure branch below, this
                                        // branch leaves the button state unchanged.
                                        progressDialogLoading.dismiss();
                                        Log.e("firebase exception 1: ", task.getException().getMessage());
                                        Sentry.captureException(task.getException());
                                        errorInfoTextView.setVisibility(View.VISIBLE);
                                        // With manual true, the view only becomes visible and
                                        // keeps whatever text it already holds.
                                        if (!manual) {
                                            errorInfoTextView.setText(context.getString(R.string.Otp_incorrect_code));
                                        }
                                    }
                                }
                            });

                        } else {
                            // Sign in failed, display a message and update the UI
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // This branch covers a rejected credential, such as a wrong
                                // verification code, and shows the error view as well as reporting
                                // the exception.
                                Log.e("firebase exception 2: ", task.getException().getMessage());
                                Sentry.captureException(task.getException());
                                progressDialogLoading.dismiss();
                                // The verification code entered was invalid
                                //Wrong OTP
                                errorInfoTextView.setVisibility(View.VISIBLE);
                                if (!manual) {
                                    errorInfoTextView.setText(context.getString(R.string.Otp_incorrect_code));
                                }
                            } else {
                                // Any other sign-in failure only shows a generic toast and leaves
                                // the error view as it was.
                                progressDialogLoading.dismiss();
                                Print.showToastShort(context, context.getString(R.string.something_went_wrong));
                            }
                            // Re-enabled after both failure kinds so the user can retry, except
                            // when manual is true.
                            if (!manual) {
                                button.setEnabled(true);
                            }
                        }
                    }
                });
    }

    public static void LoginUser(String firebaseToken, Activity activity, Context context, ProgressDialog progressDialogLoading, Button button, Integer inside_car, String FirebaseIdToken, Integer selectedVehicleType) {
        // Reads the phone saved by signInWithPhoneAuthCredential; a direct caller of this method
        // must have stored it already.
        String phone = SingletonTask.GetString("phone");
        // A real null and the literal text "null" both count as missing; in either case the saved
        // fireBaseToken is sent instead.
        if (firebaseToken == null || firebaseToken.equals("null")) {
            firebaseToken = SingletonTask.GetString("fireBaseToken");
        }
        // The api_key string resource is sent to loginAccount as the UniqueToken argument.
        String UniqueToken = context.getString(R.string.api_key);
        // Saved only when present, so a null argument keeps any earlier saved ID token, although
        // null is still passed to loginAccount.
        if (FirebaseIdToken != null) {
            Singleton.instance().storeValueString("FirebaseIdToken", FirebaseIdToken);
        }
        // enqueue returns at once, and the response is handled later on the callback.
        Api.getClient().loginAccount(phone, firebaseToken, UniqueToken, FirebaseIdToken).enqueue(new Callback<LoginReq>() {

            @Override
            public void onResponse(Call<LoginReq> call, Response<LoginReq> response) {
                // islogin is written "false" through Singleton on every response, including error
                // ones; only the success path below writes "true", and it does so through
                // SingletonTask.
                Singleton.instance().storeValueString("islogin", "false");
                progressDialogLoading.dismiss();
                // A non-2xx status is logged and a generic error is shown to the user.
                if (!response.isSuccessful()) {
                    Log.e("********isSuccessful*************:", String.valueOf(response.code()));
                    Print.showToastShort(context, context.getString(R.string.something_went_wrong));
                    return;
                }

                // Only a body carrying Data goes further; a body without Data is logged as "No
                // user found" and gets the generic toast.
                if (response.body().getData() != null) {

                    LoginRes loginRes = response.body().getData();
                    // When Success is false, the code only saves isActivate and shows the generic
                    // error, and the user stays on this screen.
                    if (loginRes.Success) {
                        SingletonTask.SaveString("location", "on");
                        // String.valueOf turns a null field into the text "null", so absent values
                        // are stored as that text rather than skipped.
                        SingletonTask.SaveString("AuthToken", String.valueOf(loginRes.AuthToken));
                        SingletonTask.SaveString("newUser", String.valueOf(loginRes.newUser));
                        SingletonTask.SaveString("isActivate", String.valueOf(loginRes.isActivate));
                        SingletonTask.SaveString("islogin", "true");
                        SingletonTask.SaveString("isStart", "true");
                        SingletonTask.SaveString("isThreatEnabled", "false");
                        SingletonTask.SaveString("isPremiumUser", "" + loginRes.isPremiumUser);
                        SingletonTask.SaveString("imageVideoRecord", "" + loginRes.imageVideoRecord);
                        Singleton.instance().storeValueString("InternetWasOff", "false");
                        // Objects.equals is used because packageType may still be null here; the
                        // default of 2 is applied only further down, so a null type never sets
                        // these two flags.
                        if (Objects.equals(loginRes.packageType, 4)) {
                            SingletonTask.SaveString("stopStartVoicePlay", "true");
                            SingletonTask.SaveString("isLockScreenNow", "true");
                        }
                        Singleton.instance().storeValueString("locationOnStart", "on");
                        String NumOfEvidenceImageSave = loginRes.NumOfEvidenceImageSave;
                        // A missing NumOfEvidenceImageSave is stored as "20".
                        if (NumOfEvidenceImageSave == null) {
                            NumOfEvidenceImageSave = "20";
                        }
                        SingletonTask.SaveString("NumOfEvidenceImageSave", NumOfEvidenceImageSave);
                        // Name and Email are saved only when present, so earlier stored values
                        // survive otherwise, whereas MaxSpeedKMPH always gets a value, falling
                        // back to 80.0, which is stored as the text "80.0".
                        if (loginRes.userprofile.Name != null) {
                            SingletonTask.SaveString("Name", loginRes.userprofile.Name);
                        }
                        if (loginRes.userprofile.MaxSpeedKMPH != null) {
                            SingletonTask.SaveString("MaxSpeedKMPH", String.valueOf(loginRes.userprofile.MaxSpeedKMPH));
                        } else {
                            SingletonTask.SaveString("MaxSpeedKMPH", String.valueOf(80.0));
                        }
                        if (loginRes.userprofile.Email != null) {
                            SingletonTask.SaveString("Email", loginRes.userprofile.Email);
                        }
                        // The owner details are saved only when Usertype is set, yet Usertype
                        // itself is then always stored as "0" whatever the response holds.
                        if (loginRes.userprofile.Usertype != null) {
                            SingletonTask.SaveString("ownerName", String.valueOf(loginRes.ownerName));
                            SingletonTask.SaveString("ownerPhone", String.valueOf(loginRes.ownerPhone));
                        }
                        SingletonTask.SaveString("Usertype", "0");
                        // A calltype of 4 turns ListenCallerName on and other values leave it as
                        // previously stored, while a missing callsetting sets it to "false"; both
                        // a missing callsetting and a missing calltype store calltype as null.
                        if (loginRes.callsetting != null) {
                            if (loginRes.callsetting.calltype != null) {
                                if (loginRes.callsetting.calltype == 4) {
                                    Singleton.instance().storeValueString("ListenCallerName", "true");
                                }
                                SingletonTask.SaveString("calltype", String.valueOf(loginRes.callsetting.calltype));
                            } else {
                                SingletonTask.SaveString("calltype", null);
                            }

                            if (loginRes.callsetting.terminateText != null) {
                                SingletonTask.SaveString("terminateText", loginRes.callsetting.terminateText);
                            } else {
                                // The same default decline text is used whether only terminateText
                                // or the whole callsetting is missing.
                                SingletonTask.SaveString("terminateText", "Sorry, I am driving. I’ll call you back");
                            }
                        } else {
                            SingletonTask.SaveString("calltype", null);
                            SingletonTask.SaveString("terminateText", "Sorry, I am driving. I’ll call you back");
                            Singleton.instance().storeValueString("ListenCallerName", "false");
                        }
                        // A null ExpiryDate is stored as "null", which is why the expiry check
                        // below treats "null" like a missing value.
                        SingletonTask.SaveString("ExpiryDate", String.valueOf(loginRes.ExpiryDate));
                        // hasDriver and hasVehicle fall back to "false" instead of the text
                        // "null".
                        SingletonTask.SaveString("hasDriver", loginRes.hasDriver != null ? String.valueOf(loginRes.hasDriver) : "false");
                        SingletonTask.SaveString("hasVehicle", loginRes.hasVehicle != null ? String.valueOf(loginRes.hasVehicle) : "false");

                        // Mutates the response itself, so a null type is saved as "2".
                        if (loginRes.packageType == null) {
                            loginRes.packageType = 2;
                        }
                        SingletonTask.SaveString("packageType", String.valueOf(loginRes.packageType));
                        SingletonTask.SaveString("GforceAvailableForDistance", "true");

                        // Set configurable variables
                        SingletonTask.SaveString("AccidentThreshold", loginRes.AccidentThreshold+"");
                        // These configurable thresholds, like AccidentThreshold just above, are
                        // concatenated with "" so that a null value is saved as the text "null"
                        // rather than skipped, unlike the null-guarded values further down.
                        SingletonTask.SaveString("SpeedBreakerThreshold", loginRes.SpeedBreakerThreshold+"");
                        SingletonTask.SaveString("MinishakeThreshold", loginRes.MinishakeThreshold+"");
                        SingletonTask.SaveString("SpeedbreakerMaxDistanceInMeter", loginRes.SpeedbreakerMaxDistanceInMeter+"");
                        SingletonTask.SaveString("MaxRadiusInKMForSpeedbreaker", loginRes.MaxRadiusInKMForSpeedbreaker+"");
                        SingletonTask.SaveString("MinDistanceFromCenterRadiusInKM", loginRes.MinDistanceFromCenterRadiusInKM+"");
                        SingletonTask.SaveString("distanceOfSpeedbreakerForWarningInKM", loginRes.distanceOfSpeedbreakerForWarningInKM+"");
                        SingletonTask.SaveString("SBThresholdMaxForAlertDialog", loginRes.SBThresholdMaxForAlertDialog+"");


                        // hasSubscription falls back to "0" when absent.
                        SingletonTask.SaveString("hasSubscription", loginRes.hasSubscription != null ? loginRes.hasSubscription + "" : "0");
                        // A null or empty list skips the copy, leaving any previously stored
                        // prices in place.
                        if (loginRes.staticConfigurations != null && loginRes.staticConfigurations.size() > 0) {
                            SaveStaticConfigurationData(loginRes.staticConfigurations);
                        }
                        if (loginRes.GeneralCashBackJson != null) {
                            Singleton.instance().storeValueString("GeneralCashBackJson", loginRes.GeneralCashBackJson);
                        }

                        if (loginRes.UserRole != null) {
                            Singleton.instance().storeValueString("UserRole", loginRes.UserRole + "");
                        }
                        if (loginRes.DriverProfileId != null) {
                            Singleton.instance().storeValueString("DriverProfileId", loginRes.DriverProfileId + "");
                        }
                        // Always stored, so an absent DrivesafeOrderId is saved as "null".
                        Singleton.instance().storeValueString("DrivesafeOrderId", loginRes.DrivesafeOrderId + "");

                        // Car thresholds here and bike thresholds below are each saved only when
                        // present, keeping older stored values otherwise.
                        if (loginRes.speedThresholdVal != null) {
                            Singleton.instance().storeValueString("speedThresholdVal", loginRes.speedThresholdVal + "");
                        }
                        if (loginRes.distanceThresholdVal != null) {
                            Singleton.instance().storeValueString("distanceThresholdVal", loginRes.distanceThresholdVal + "");
                        }
                        if (loginRes.avgAwgThresholdVal != null) {
                            Singleton.instance().storeValueString("avgAwgThresholdVal", loginRes.avgAwgThresholdVal + "");
                        }

                        if (loginRes.speedThresholdBikeVal != null) {
                            Singleton.instance().storeValueString("speedThresholdBikeVal", loginRes.speedThresholdBikeVal + "");
                        }
                        if (loginRes.distanceThresholdBikeVal != null) {
                            Singleton.instance().storeValueString("distanceThresholdBikeVal", loginRes.distanceThresholdBikeVal + "");
                        }
                        if (loginRes.avgAwgThresholdBikeVal != null) {
                            Singleton.instance().storeValueString("avgAwgThresholdBikeVal", loginRes.avgAwgThresholdBikeVal + "");
                        }

                        // The traffic-event, speed-breaker and timer settings from here down are
                        // likewise saved only when the response has them.
                        if (loginRes.TrafficEventParentRadius != null)
                            SingletonTask.SaveString("TrafficEventParentRadius", loginRes.TrafficEventParentRadius + "");
                        if (loginRes.SameTrafficEventRadiusInKM != null)
                            SingletonTask.SaveString("SameTrafficEventRadiusInKM", loginRes.SameTrafficEventRadiusInKM + "");

                        if (loginRes.SpeedBreakerParentGeoLifeTimeInH != null)
                            SingletonTask.SaveString("SpeedBreakerParentGeoLifeTimeInH", loginRes.SpeedBreakerParentGeoLifeTimeInH + "");
                        if (loginRes.SpeedBreakerChildGeoLifeTimeInH != null)
                            SingletonTask.SaveString("SpeedBreakerChildGeoLifeTimeInH", loginRes.SpeedBreakerChildGeoLifeTimeInH + "");
                        if (loginRes.TAParentGeoLifeTimeInH != null)
                            SingletonTask.SaveString("TAParentGeoLifeTimeInH", loginRes.TAParentGeoLifeTimeInH + "");
                        if (loginRes.TrafficEventAPICallTimerInMin != null)
                            SingletonTask.SaveString("TrafficEventAPICallTimerInMin", loginRes.TrafficEventAPICallTimerInMin + "");
                        if (loginRes.TrafficJamRangeInM != null)
                            SingletonTask.SaveString("TrafficJamRangeInM", loginRes.TrafficJamRangeInM + "");
                        if (loginRes.RoadblockRangeInM != null)
                            SingletonTask.SaveString("RoadblockRangeInM", loginRes.RoadblockRangeInM + "");
                        if (loginRes.TrafficSergeantRangeInM != null)
                            SingletonTask.SaveString("TrafficSergeantRangeInM", loginRes.TrafficSergeantRangeInM + "");


                        if (loginRes.SaveTripdataTimerInMili != null)
                            SingletonTask.SaveString("SaveTripdataTimerInMili", loginRes.SaveTripdataTimerInMili + "");

                        //saving features list
                        if (loginRes.featureLists != null && loginRes.featureLists.size() > 0) {
                            String jsonList = new Gson().toJson(loginRes.featureLists);
                            GetSavedData.saveFeatureList(context, jsonList);
                        }

                        // Routing is decided from saved data read through GetSavedData, not from
                        // loginRes directly, and only after all the saves above.
                        boolean hasSub = GetSavedData.HasSubscription(context);
                        // Three outcomes: with a subscription the user goes home; without a
                        // subscription but with a saved expiry date the user also goes home; with
                        // neither, a chosen vehicle type leads to a freemium order.
                        if (hasSub) {
                            //send user to Home directly
                            sendUserToHome(activity, button, inside_car, selectedVehicleType);
                        } else {
                            String expiryDate = GetSavedData.GetExpiryDate(context);
                            if (expiryDate == null || expiryDate.equals("null")) {
                                // A null vehicle type sends the user home without creating any
                                // order.
                                if (selectedVehicleType != null) {
                                    // Create a freemium order for the fresh user based on the vehicle type
                                    if (selectedVehicleType == 0) {
                                        // This branch does not call sendUserToHome, so this method
                                        // itself opens no screen after the order is submitted.
                                        CreateOrderForFreshUser.SubmitOrder(context, 0.0,
                                                AppConstants.PackageBiker, AppConstants.PlanFreemium,
                                                false, activity, progressDialogLoading, null, "CommonLoginCredential 1");

                                    } else {
                                        CreateOrderForFreshUser.SubmitOrder(context, 0.0,
                                                AppConstants.PackageStandard, AppConstants.PlanFreemium,
                                                false, activity, progressDialogLoading, null, "CommonLoginCredential 2");

                                    }
                                } else {
                                    //send user to Home directly
                                    sendUserToHome(activity, button, inside_car, selectedVehicleType);
                                }
                            } else {
                                //send user to Home directly
                                sendUserToHome(activity, button, inside_car, selectedVehicleType);
                            }
                        }
                    } else {
                        // Only isActivate is saved on this path, and none of the other login state
                        // is written.
                        Singleton.instance().storeValueString("isActivate", String.valueOf(loginRes.isActivate));
                        Print.showToastShort(context, context.getString(R.string.something_went_wrong));
                    }
                } else {
                    Log.e("********isSuccessful*************:", "No user found");
                    Print.showToastShort(context, context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<LoginReq> call, Throwable t) {
                // On a transport failure the dialog is closed, the error is logged and a generic
                // error is shown.
                progressDialogLoading.dismiss();
                // String.valueOf keeps a null exception message from reaching Log.e directly and
                // logs the text "null" instead.
                Log.e("********error*************::", String.valueOf(t.getMessage()));
                Print.showToastShort(context, context.getString(R.string.something_went_wrong));
            }
        });
        // Runs right after enqueue and before any response, so the button is usable again while
        // the request is still in flight.
        button.setEnabled(true);

    }

    /**
     * Copies each recognized configuration name into storage under the same key, and names not in
     * the switch are ignored. When a name repeats, the later entry overwrites the earlier one, and
     * a null ConfigurationName makes the string switch throw NullPointerException.
     */
    private static void SaveStaticConfigurationData(List<StaticConfiguration> staticConfigurations) {
        for (int i = 0; i < staticConfigurations.size(); i++) {
            StaticConfiguration static_ = staticConfigurations.get(i);
            switch (static_.ConfigurationName) {
                case "DriveSafeFreemiumPeriod":
                    Singleton.instance().storeValueString("DriveSafeFreemiumPeriod", static_.ConfigurationValue);
                    break;
                case "DigitalDriverBikerYearlyFee":
                    Singleton.instance().storeValueString("DigitalDriverBikerYearlyFee", static_.ConfigurationValue);
                    break;
                case "DigitalDriverBikerMonthlyFeeForMonthlyPaymentMode":
                    Singleton.instance().storeValueString("DigitalDriverBikerMonthlyFeeForMonthlyPaymentMode", static_.ConfigurationValue);
                    break;

                case "DigitalDriverStandardYearlyFee":
                    Singleton.instance().storeValueString("DigitalDriverStandardYearlyFee", static_.ConfigurationValue);
                    break;
                case "DigitalDriverStandardMonthlyFeeForMonthlyPaymentMode":
                    Singleton.instance().storeValueString("DigitalDriverStandardMonthlyFeeForMonthlyPaymentMode", static_.ConfigurationValue);
                    break;
                case "DigitalDriverStandardMonthlyFeeForYearlyPaymentMode":
                    Singleton.instance().storeValueString("DigitalDriverStandardMonthlyFeeForYearlyPaymentMode", static_.ConfigurationValue);
                    break;

                case "DigitalDriverPremiumYearlyFee":
                    Singleton.instance().storeValueString("DigitalDriverPremiumYearlyFee", static_.ConfigurationValue);
                    break;
                case "DigitalDriverPremiumMonthlyFeeForMonthlyPaymentMode":
                    Singleton.instance().storeValueString("DigitalDriverPremiumMonthlyFeeForMonthlyPaymentMode", static_.ConfigurationValue);
                    break;
                case "DigitalDriverPremiumMonthlyFeeForYearlyPaymentMode":
                    Singleton.instance().storeValueString("DigitalDriverPremiumMonthlyFeeForYearlyPaymentMode", static_.ConfigurationValue);
                    break;

                case "DigitalDriverFullSolutionPackagePrice":
                    Singleton.instance().storeValueString("DigitalDriverFullSolutionPackagePrice", static_.ConfigurationValue);
                    break;
                case "DigitalDriverFullSolutionPremiumPackagePrice":
                    Singleton.instance().storeValueString("DigitalDriverFullSolutionPremiumPackagePrice", static_.ConfigurationValue);
                    break;
            }

        }
    }

    /**
     * Boolean.parseBoolean gives false for null and any text other than "true" in any case, so a
     * missing isActivate also sets activeOnce before the home screen opens.
     */
    public static void sendUserToHome(Activity activity,
                                      Button button, Integer inside_car, Integer selectedVehicleType) {

        if (!Boolean.parseBoolean(Singleton.instance().fetchValueString("isActivate"))) {
            Singleton.instance().storeValueString("activeOnce", "true");
        }
        button.setEnabled(true);

        Intent intent1 = new Intent(activity, HomeActivity.class);
        // The extras are passed as strings, so a null inside_car or vehicle type arrives as
        // "null".
        intent1.putExtra("inside_car", "" + inside_car);
        intent1.putExtra("fromLogin", "true");
        intent1.putExtra("selectedVehicle", "" + selectedVehicleType);
        // NEW_TASK together with CLEAR_TASK starts HomeActivity in a fresh task, so pressing back
        // cannot return to the login screens.
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // finish only schedules the activity's end, so startActivity and the transition override
        // after it still run on this activity.
        activity.finish();
        activity.startActivity(intent1);
        // The slide animation applies to the HomeActivity start made just before it.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
