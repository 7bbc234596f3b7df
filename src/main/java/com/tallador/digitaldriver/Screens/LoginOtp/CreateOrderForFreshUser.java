/*
 * Submits a subscription order for a newly signed-up user and then moves the app on once the
 * server accepts it. SubmitOrder builds a TalladorServiceReq from the stored phone and token, the
 * chosen package type and plan, and a cashback figure from getCashBackAmount. It then passes the
 * request to one of two sender methods, chosen by whether the user is a BD user. Each sender posts
 * the request asynchronously and, on success, saves subscription state through SingletonTask and
 * opens either the home screen or role selection. On an AUTH_FAILED note it refreshes the token
 * once and resends. The caller's ProgressDialog is shown at the start, and the sender callbacks
 * dismiss it.
 */
package com.tallador.digitaldriver.Screens.LoginOtp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.SelectUserRole.SelectUserRoleActivity;
import com.tallador.digitaldriver.Screens.Subscription.modelClasses.ServiceRequestRes;
import com.tallador.digitaldriver.Screens.Subscription.modelClasses.ServiceRequestResData;
import com.tallador.digitaldriver.Screens.Subscription.modelClasses.TalladorServiceReq;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.SingletonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static helpers and no state of its own, so each call works purely from its arguments
 * and from values kept in Singleton and SingletonTask.
 */
public class CreateOrderForFreshUser {

    /**
     * The caller must pass a live Activity, because the success path starts the next screen from
     * it and finishes it; the spinner is shown here and dismissed later by the network callbacks.
     */
    public static void SubmitOrder(
            Context context,
            Double preSetteledCustomerPrice,
            Integer PackageType,
            Integer PackagePlan,
            Boolean HasFullDriverSolution,
            Activity activity,
            ProgressDialog spinner,
            String CashbackRules,
            String sourceActivity
    ) {
        try {

            spinner.show();
            /*--prepare order request data--*/
            String phone = Singleton.instance().fetchValueString("phone");
            // Phone and token come from Singleton storage, so they must have been saved there
            // before this call; the same phone is reused as customerphone below.
            String token = Singleton.instance().fetchValueString("AuthToken");
            String apikey = context.getString(R.string.api_key);

            TalladorServiceReq serviceRequest = new TalladorServiceReq();
            serviceRequest.phone = phone;
            serviceRequest.authtoken = token;
            serviceRequest.apikey = apikey;
            serviceRequest.category = 1;

            // Only the service id depends on the package type: the biker package gets one id and
            // every other type gets the other.
            if(PackageType == AppConstants.PackageBiker){//intOrder for handasfree
                serviceRequest.service = 241;
            }else{ //IntOrder other subscription types
                serviceRequest.service = 235;
            }

            // The remaining location, vehicle, provider and driver fields are sent empty, zero or
            // null, because this order carries no delivery details.
            serviceRequest.name = "";
            serviceRequest.apptype = "android";
            serviceRequest.vehicleid = 0;
            serviceRequest.makemodel = "";
            serviceRequest.latitude = null; //temp
            serviceRequest.longitude = null; //temp
            serviceRequest.note = "";
            serviceRequest.coupon = "";
            serviceRequest.payfromcreditbalance = 0;
            serviceRequest.requestedDateTime = null;
            serviceRequest.deliveryLocationType = 1;
            serviceRequest.provider = "";
            serviceRequest.deliveryLocation = "";
            serviceRequest.userAddressId = null;
            serviceRequest.callOption = null;
            serviceRequest.isCallToConfirm = false;
            serviceRequest.customerphone = phone;
            serviceRequest.customername = null; //temp
            serviceRequest.priceFromSP = null;
            // The price goes into exactly one of the two price fields, chosen by the same IsBdUser
            // check that later picks the endpoint, so both checks must stay in agreement.
            if(GetSavedData.IsBdUser(context)){
                serviceRequest.preSetteledCustomerPrice = preSetteledCustomerPrice;
            }else{
                serviceRequest.preSetteledCustomerPriceUSD = preSetteledCustomerPrice;
            }
            serviceRequest.isFreeOrder = false;
            // The freemium plan is sent as prepaid with zero value; every other plan sends false.
            if(PackagePlan == AppConstants.PlanFreemium){
                serviceRequest.IsPrepaidWithZeroValue=true;
            }else{
                serviceRequest.IsPrepaidWithZeroValue=false;
            }
            serviceRequest.spRank = null;
            serviceRequest.driverId = null;

            //intOrder additionalServiceInformation
            JSONObject additionalJsonObjectData = new JSONObject();
            // The server receives these three values as a JSON string in
            // additionalServiceInformation and also as typed fields set further down.
            additionalJsonObjectData.put("Digital Driver_Full Solution",HasFullDriverSolution?"Yes":"No");
            additionalJsonObjectData.put("DriveSafeSubscriptionPlan",PackagePlan);
            additionalJsonObjectData.put("DriveSafeSubscriptionType",PackageType);
            JSONObject additionalJsonObjectArray = new JSONObject();

            serviceRequest.additionalServiceInformation = additionalJsonObjectData.toString();

            // Cashback is computed only when rules were supplied and the order is neither the
            // biker package nor the freemium or monthly plan; every other combination sends 0.
            int CashbackAmount = 0;

            //no cashback for hands free or for plans 1 and 2, else taken from the cashback rules
            if(CashbackRules != null && PackageType != AppConstants.PackageBiker && PackagePlan != AppConstants.PlanFreemium && PackagePlan != AppConstants.PlanMonthly){
                // Gives 0 when CashbackRules is an empty array or cannot be parsed.
                CashbackAmount = getCashBackAmount(CashbackRules,PackagePlan);
            }else{
                CashbackAmount = 0;
            }

            serviceRequest.CashBackAmount = CashbackAmount;
            serviceRequest.DriveSafeSubscriptionPlan = PackagePlan;
            serviceRequest.DriveSafeSubscriptionType = PackageType;
            serviceRequest.HasDigitalDriverFullSolution = HasFullDriverSolution;

            /*---save order request json data for debugging---*/
            ObjectMapper mapper = new ObjectMapper();
            // Jackson serializes the request's fields into indented JSON, which is kept in reqJson
            // as a copy for debugging.
            ObjectWriter ow = mapper.writer().withDefaultPrettyPrinter();
            // The snapshot is taken before sourceActivity and reqJson are assigned, so it holds
            // whatever those two fields held beforehand; moving the next two lines above this one
            // would change what the snapshot contains.
            String json = ow.writeValueAsString(serviceRequest);

            serviceRequest.sourceActivity = sourceActivity;
            serviceRequest.reqJson = json;
            // The BD check chooses the endpoint, and the authRefreshed false marks this as the
            // first attempt.
            if(GetSavedData.IsBdUser(context)){
                SendOrderRequest(serviceRequest, context, activity, spinner, PackageType, PackagePlan, false);
            }else{
                SendOrderRequestUSD(serviceRequest, context, activity, spinner, PackageType, PackagePlan, false);
            }

        }
        catch (JSONException | JsonProcessingException e) {
            // A failure while building the additional-information JSON or serializing the snapshot
            // stops the submission before any request is sent, and the user only sees the toast.
            e.printStackTrace();
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * authRefreshed is null or false on the first attempt and true on the single retry after a
     * token refresh.
     */
    private static void SendOrderRequest(
            TalladorServiceReq serviceRequest,
            Context context,
            Activity activity,
            ProgressDialog spinner,
            Integer PackageType,
            Integer PackagePlan,
            Boolean authRefreshed
    ){
        /*--server request--*/
        Api.getClient().ServiceRequest(serviceRequest).enqueue(new Callback<ServiceRequestResData>() {
            @Override
            public void onResponse(Call<ServiceRequestResData> call1, Response<ServiceRequestResData> response) {
                // Retrofit on Android delivers these callbacks on the main thread, which is why
                // they can show toasts and start activities directly.
                if (!response.isSuccessful()){
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    spinner.dismiss();
                    return;
                }
                // A successful HTTP status whose body has no data object falls through to the
                // generic toast at the end.
                if(response.body().getData() != null){
                    ServiceRequestRes responseData = response.body().getData();

                    if(responseData.Success){
                        //Subscribed
                        SingletonTask.SaveString("hasSubscription","1");

                        //subscription details
                        int packageTypeOverALL = PackageType == 1 ? 2 : 4;

                        // packageTypeOverALL maps type 1 to 2, type 2 to 3, and any other type to
                        // 4; for example, type 2 first becomes 4 in the ternary and is then
                        // overwritten to 3.
                        if(PackageType == 2){
                            packageTypeOverALL = 3;
                        }

                        SingletonTask.SaveString("packageType",String.valueOf(packageTypeOverALL));

                        // The plan is stored unchanged as a string, for example plan 3 becomes
                        // "3".
                        int planType = PackagePlan;
                        SingletonTask.SaveString("packagePlan",String.valueOf(planType));

                        //check hands free or other
                        if(PackageType == AppConstants.PackageBiker){
                            // Biker subscribers get voice playback and lock-screen flags and a
                            // UserRole of "0", then go straight home without choosing a role.
                            SingletonTask.SaveString("stopStartVoicePlay","true");
                            SingletonTask.SaveString("isLockScreenNow","true");
                            SingletonTask.SaveString("UserRole", "0");
                            GoToHomePage(context, activity);
                        }else{
                            // Every non-biker package sends the user to role selection instead.
                            GoToSelectUserRole(context, activity);
                        }

                    }
                    else {
                        //not success
                        if (responseData.Note.equals("AUTH_FAILED")){
                            // A retry is started only on the first attempt, so a second
                            // AUTH_FAILED after a refresh is only logged and there is at most one
                            // refresh per submission.
                            if(authRefreshed == null || !authRefreshed){
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                // This runs once the token refresh task has finished, so the
                                // retry below starts only after the new token has been stored.
                                refreshTokenTask.executeThen(newToken -> {
                                    // When the refresh gives no token, only a log line is written
                                    // and nothing is resent.
                                    if(newToken != null){
                                        Singleton.instance().storeValueString("AuthToken", newToken);  /*-- update Authtoken locally --*/
                                        // The same request object is resent after only its token
                                        // has been replaced, so every other field, including
                                        // reqJson, stays as SubmitOrder built it.
                                        serviceRequest.authtoken = newToken;
                                        // The recursive call passes true so that this retry cannot
                                        // start another refresh.
                                        SendOrderRequest(serviceRequest, context, activity, spinner, PackageType, PackagePlan,true);
                                    }else Log.i("auth_issue", "ServiceRequest");
                                });
                            }else Log.i("auth_issue", "ServiceRequest");
                        }
                        else Log.i("auth_issue", "ServiceRequest");
                    }
                }
                else Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                // Every path except an unsuccessful HTTP status reaches this line, including the
                // one that has just started a token refresh for a retry.
                spinner.dismiss();
            }
            @Override
            public void onFailure(Call<ServiceRequestResData> call, Throwable t) {
                // Network or conversion failures end the attempt with a toast, and no retry is
                // made.
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                spinner.dismiss();
            }
        });
    }

    /**
     * This mirrors SendOrderRequest against the USD endpoint. authRefreshed has the same
     * meaning, and the stored values after success are the same.
     */
    private static void SendOrderRequestUSD(
            TalladorServiceReq serviceRequest,
            Context context,
            Activity activity,
            ProgressDialog spinner,
            Integer PackageType,
            Integer PackagePlan,
            Boolean authRefreshed
    ){
        /*--server request--*/
        Api.getClient().ServiceRequestUSD(serviceRequest).enqueue(new Callback<ServiceRequestResData>() {
            @Override
            public void onResponse(Call<ServiceRequestResData> call1, Response<ServiceRequestResData> response) {
                // From here on the steps match SendOrderRequest, apart from the USD endpoint and
                // the recursive call to this method.
                if (!response.isSuccessful()){
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    spinner.dismiss();
                    return;
                }
                if(response.body().getData() != null){
                    ServiceRequestRes responseData = response.body().getData();

                    // The same subscription values are saved here as in the other sender, so any
                    // change to the stored keys or the type mapping must be made in both places.
                    if(responseData.Success){
                        //Subscribed
                        SingletonTask.SaveString("hasSubscription","1");

                        //subscription details
                        int packageTypeOverALL = PackageType == 1 ? 2 : 4;

                        if(PackageType == 2){
                            packageTypeOverALL = 3;
                        }

                        SingletonTask.SaveString("packageType",String.valueOf(packageTypeOverALL));

                        int planType = PackagePlan;
                        SingletonTask.SaveString("packagePlan",String.valueOf(planType));

                        //check hands free or other
                        if(PackageType == AppConstants.PackageBiker){
                            SingletonTask.SaveString("stopStartVoicePlay","true");
                            SingletonTask.SaveString("isLockScreenNow","true");
                            SingletonTask.SaveString("UserRole", "0");
                            GoToHomePage(context, activity);
                        }else{
                            GoToSelectUserRole(context, activity);
                        }

                    }
                    else {
                        //not success
                        if (responseData.Note.equals("AUTH_FAILED")){
                            // The same one-refresh limit applies here, tracked through the
                            // authRefreshed parameter.
                            if(authRefreshed == null || !authRefreshed){
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                refreshTokenTask.executeThen(newToken -> {
                                    if(newToken != null){
                                        Singleton.instance().storeValueString("AuthToken", newToken);  /*-- update Authtoken locally --*/
                                        serviceRequest.authtoken = newToken;
                                        // The retry stays on the USD endpoint by calling this
                                        // method again.
                                        SendOrderRequestUSD(serviceRequest, context, activity, spinner, PackageType, PackagePlan,true);
                                    }else Log.i("auth_issue", "ServiceRequest");
                                });
                            }else Log.i("auth_issue", "ServiceRequest");
                        }
                        else Log.i("auth_issue", "ServiceRequest");
                    }
                }
                else Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                // Every path except an unsuccessful HTTP status reaches this line, including the
                // one that has just started a token refresh for a retry.
                spinner.dismiss();
            }
            @Override
            public void onFailure(Call<ServiceRequestResData> call, Throwable t) {
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                spinner.dismiss();
            }
        });
    }

    /**
     * Role selection opens with a right-to-left slide, and the current screen is closed so that
     * Back does not return to it.
     */
    private static void GoToSelectUserRole(Context context, Activity activity)
    {
        /*--Go to select user role--*/
        activity.startActivity(new Intent(activity, SelectUserRoleActivity.class));
        // Finishing the activity removes the login screen from the back stack.
        activity.finish();
        // Android applies a custom transition only when it is called right after startActivity or
        // finish, so this call must stay after those two calls.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens the home screen for a biker subscriber after login.
     */
    private static void GoToHomePage(Context context, Activity activity)
    {
        /*--Go to home page--*/
        Intent intent = new Intent(activity, HomeActivity.class);
        // CLEAR_TOP removes any activities above an existing HomeActivity, and NEW_TASK starts it
        // as a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fromLogin","true");

        // AutoTrip is stored before HomeActivity starts, so the value is already set when the new
        // screen reads it.
        Singleton.instance().storeValueString("AutoTrip","true");

        activity.startActivity(intent);
        activity.finish();
        // This transition slides the opposite way from the role-selection path.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The result is a whole-number amount taken from the first rule in a JSON array, and errors
     * never reach the caller.
     */
    public static int getCashBackAmount(String CashbackRules, Integer PackagePlan){
        int cashbackAmount = 0;
        try {
            // These defaults of zero are what remain when the array is empty, which makes the
            // method return 0.
            Integer FixedCashbackAmount = 0;
            Boolean isPercent = false;
            Integer percentage = 0;
            Integer MaxCashbackAmountForPercent = 0;

            //intOrder parsing json array
            JSONArray jsonArray = new JSONArray(CashbackRules);
            // Only element 0 is read, so any later rules in the array are ignored.
            if(jsonArray.length() > 0){

                //intOrder taking first value of array
                JSONObject json = jsonArray.getJSONObject(0);
                //intOrder parsing data
                FixedCashbackAmount = json.getInt("FixedCashbackAmount");
                // A missing key or a wrong type makes getInt or getBoolean throw JSONException,
                // which skips the assignment below, so the method returns 0.
                isPercent = json.getBoolean("IsPercent");
                percentage = json.getInt("Percentage");
                MaxCashbackAmountForPercent = json.getInt("MaxCashbackAmountForPercent");
            }

            //PackagePlan 3 uses the fixed cashback amount, other plans the max percent amount
            if(PackagePlan == AppConstants.PlanYearly){
                // For example, with a rule of FixedCashbackAmount 500 and
                // MaxCashbackAmountForPercent 200, the yearly plan returns 500.
                cashbackAmount = FixedCashbackAmount;
            }else{
                // With that same rule, any plan other than yearly returns 200; IsPercent and
                // Percentage do not affect the result.
                cashbackAmount = MaxCashbackAmountForPercent;
            }

        } catch (JSONException err){
            // A parse error is printed and then swallowed, so callers get 0 instead of an
            // exception.
            err.printStackTrace();
        }
        return cashbackAmount;
    }
}
