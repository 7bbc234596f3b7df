/*
 * Builds and submits a subscription package order, then moves the user to the next screen based on
 * the server reply. SubmitOrder fills a TalladorServiceReq from the stored phone and token plus
 * the chosen type, plan and cashback. It snapshots the request as JSON and hands it to
 * SendOrderRequest or SendOrderRequestUSD, depending on whether the user is a BD user. Those post
 * asynchronously; on success they store subscription flags for own orders and open the payment
 * page, home or role selection, and on AUTH_FAILED they refresh the token and resend once.
 */
package com.tallador.digitaldriver.Screens.Subscription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.UploadConfirmedActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.SelectUserRole.SelectUserRoleActivity;
import com.tallador.digitaldriver.Screens.Subscription.PaymentComplete.PaymentCompleteActivity;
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

public class SubmitPackageOrder {

    /**
     * Shows the spinner first; the request callbacks hide it again. forDriver is a string flag:
     * only a value Boolean.parseBoolean reads as true (e.g. "true" or "TRUE") makes this an order
     * placed for another customer, using customerphone and driverId; null or anything else orders
     * for the stored phone.
     */
    public static void SubmitOrder(final Context context, Double preSetteledCustomerPrice, Integer PackageType, Integer PackagePlan, Boolean HasFullSolution, Activity activity, ProgressBar spinner, String JsonCashBackList, String forDriver, String customerphone, String driverId, Boolean PaymentNow, String sourceActivity) {
        try {
            spinner.setVisibility(View.VISIBLE);
            String strPhone = Singleton.instance().fetchValueString("phone");
            String strAuthToken = Singleton.instance().fetchValueString("AuthToken");
            String strApiKey = context.getString(R.string.api_key);

            TalladorServiceReq talladorServiceReq = new TalladorServiceReq();
            talladorServiceReq.phone = strPhone;
            talladorServiceReq.authtoken = strAuthToken;
            talladorServiceReq.apikey = strApiKey;
            talladorServiceReq.category = 1;
            // Biker packages get one service id, and every other package type gets the other.
            if (PackageType == AppConstants.PackageBiker) {
                talladorServiceReq.service = 241;
            } else {
                talladorServiceReq.service = 235;
            }
            talladorServiceReq.name = "";

            talladorServiceReq.apptype = "android";
            talladorServiceReq.vehicleid = 0;
            talladorServiceReq.makemodel = "";
            talladorServiceReq.latitude = null;
            talladorServiceReq.longitude = null;
            talladorServiceReq.note = "";
            talladorServiceReq.coupon = "";
            talladorServiceReq.payfromcreditbalance = 0;
            talladorServiceReq.requestedDateTime = null;
            talladorServiceReq.deliveryLocationType = 1;
            talladorServiceReq.provider = "";
            talladorServiceReq.deliveryLocation = "";
            talladorServiceReq.userAddressId = null;
            talladorServiceReq.callOption = null;
            talladorServiceReq.isCallToConfirm = false;
            // Defaults to the caller's own phone; it is replaced below only for a driver order
            // that supplies customerphone.
            talladorServiceReq.customerphone = strPhone;
            talladorServiceReq.customername = null;
            talladorServiceReq.priceFromSP = null;
            // Exactly one of the two price fields is filled, chosen by the same BD-user check that
            // later picks the endpoint, so a BD order carries preSetteledCustomerPrice and any
            // other order carries preSetteledCustomerPriceUSD.
            if (GetSavedData.IsBdUser(context)) {
                talladorServiceReq.preSetteledCustomerPrice = preSetteledCustomerPrice;
            } else {
                talladorServiceReq.preSetteledCustomerPriceUSD = preSetteledCustomerPrice;
            }
            talladorServiceReq.isFreeOrder = false;
            // True only for the freemium plan, marking a prepaid order with zero value.
            talladorServiceReq.IsPrepaidWithZeroValue = (PackagePlan == AppConstants.PlanFreemium);
            talladorServiceReq.spRank = null;
            talladorServiceReq.driverId = null;
            if (forDriver != null) {
                if (Boolean.parseBoolean(forDriver)) {
                    if (customerphone != null) {
                        talladorServiceReq.customerphone = customerphone;
                    }
                    if (driverId != null) {
                        // driverId must be a decimal integer string, e.g. "42" becomes 42;
                        // NumberFormatException is not among the exceptions caught below, so it
                        // propagates to the caller.
                        talladorServiceReq.driverId = Integer.parseInt(driverId);
                    }
                }
            }

            // The subscription choices go into additionalServiceInformation as a JSON string with
            // three keys, full solution as "Yes"/"No" and plan and type as numbers; they are also
            // set as typed fields further down.
            JSONObject additionalServ = new JSONObject();
            additionalServ.put("Digital Driver_Full Solution", HasFullSolution ? "Yes" : "No");
            additionalServ.put("DriveSafeSubscriptionPlan", PackagePlan);
            additionalServ.put("DriveSafeSubscriptionType", PackageType);
            JSONObject finalJsonObject = new JSONObject();
            talladorServiceReq.additionalServiceInformation = additionalServ.toString();

            //added cashback amount
            talladorServiceReq.CashBackAmount = (JsonCashBackList != null
                    && PackageType != AppConstants.PackageBiker
                    && PackagePlan != AppConstants.PlanFreemium
                    && PackagePlan != AppConstants.PlanMonthly) ? getCashBackAmount(JsonCashBackList, PackagePlan) : 0;

            // CashBackAmount, set just above, is computed only when a cashback list is supplied
            // and the order is neither biker nor freemium nor monthly; every other case sends 0.
            // Example: a yearly non-biker plan with a list present takes getCashBackAmount's fixed
            // amount.
            talladorServiceReq.DriveSafeSubscriptionPlan = PackagePlan;
            talladorServiceReq.DriveSafeSubscriptionType = PackageType;
            talladorServiceReq.HasDigitalDriverFullSolution = HasFullSolution;

            // Serialized before sourceActivity and reqJson are assigned, so the JSON kept in
            // reqJson holds whatever those two fields held beforehand, along with the auth token
            // as of now.
            ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
            String json = ow.writeValueAsString(talladorServiceReq);
            Log.i("RequestJson", json);
            talladorServiceReq.sourceActivity = sourceActivity;
            talladorServiceReq.reqJson = json;
            // authRefreshed starts false, so a first AUTH_FAILED reply may still trigger one token
            // refresh.
            if (GetSavedData.IsBdUser(context)) {
                SendOrderRequest(talladorServiceReq, context, activity, spinner, forDriver, PaymentNow, PackageType, PackagePlan, false);
            } else {
                SendOrderRequestUSD(talladorServiceReq, context, activity, spinner, forDriver, PaymentNow, PackageType, PackagePlan, false);
            }

        } catch (JSONException | JsonProcessingException e) {
            e.printStackTrace();
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts to ServiceRequest. authRefreshed marks the retry after a token refresh, so an
     * AUTH_FAILED reply is retried at most once.
     */
    private static void SendOrderRequest(TalladorServiceReq talladorServiceReq, final Context context, Activity activity, ProgressBar spinner, String forDriver, Boolean PaymentNow, Integer PackageType, Integer PackagePlan, Boolean authRefreshed) {
        // enqueue returns at once; the outcome arrives later in one of the two callbacks, which
        // handle the spinner and navigation.
        Call<ServiceRequestResData> call1 = Api.getClient().ServiceRequest(talladorServiceReq);

        call1.enqueue(new Callback<ServiceRequestResData>() {
            @Override
            public void onResponse(Call<ServiceRequestResData> call, Response<ServiceRequestResData> response) {

                if (response.isSuccessful()) {
                    // A successful HTTP status is assumed to carry a body; a missing data object
                    // is reported with a generic toast.
                    if (response.body().getData() != null) {

                        ServiceRequestRes temp = response.body().getData();
                        if (temp.Success) {
                            // Subscription flags are saved only when the order is for the user's
                            // own account, not for a driver order.
                            if (!(forDriver != null && Boolean.parseBoolean(forDriver))) {
                                SingletonTask.SaveString("hasSubscription", "1");
                                // Maps PackageType to the stored code: 1 gives "2", 2 gives "3",
                                // and any other value gives "4".
                                SingletonTask.SaveString("packageType", PackageType == 1 ? "2" : (PackageType == 2 ? "3" : "4"));
                                SingletonTask.SaveString("packagePlan", String.valueOf(PackagePlan));
                            }

                            // With PaymentNow the caller stays open beneath the payment page;
                            // otherwise the navigation helpers finish the caller.
                            if (PaymentNow) {
                                GoToPaymentPage(context, temp.logInToken, temp.RequestId, activity, forDriver);
                            } else {
                                // A biker order without immediate payment also stores three flags,
                                // including UserRole "0", and skips role selection by going
                                // straight home.
                                if (PackageType == AppConstants.PackageBiker) {
                                    SingletonTask.SaveString("stopStartVoicePlay", "true");
                                    SingletonTask.SaveString("isLockScreenNow", "true");
                                    SingletonTask.SaveString("UserRole", "0");
                                    GoToHomePage(context, activity);
                                } else {
                                    GoToSelectUserRole(context, activity);
                                }
                            }
                        } else {
                            // Only the AUTH_FAILED note triggers a refresh; any other failure note
                            // is only logged, with no toast.
                            if (temp.Note.equals("AUTH_FAILED")) {
                                if (authRefreshed != null && authRefreshed) {
                                    Log.i("auth_issue", "ServiceRequest");
                                } else {
                                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                    // Runs once the refresh task has finished, and only then is
                                    // the retry sent.
                                    refreshTokenTask.executeThen(authTok -> {
                                        // A null token from the refresh ends the attempt with a
                                        // log entry. Otherwise the token is saved, put on the same
                                        // request object, and the order is resent with
                                        // authRefreshed true. reqJson is not rebuilt, so it still
                                        // holds the snapshot taken in SubmitOrder.
                                        if (authTok != null) {
                                            Singleton.instance().storeValueString("AuthToken", authTok);
                                            talladorServiceReq.authtoken = authTok;
                                            SendOrderRequest(talladorServiceReq, context, activity, spinner, forDriver, PaymentNow, PackageType, PackagePlan, true);
                                        } else {
                                            Log.i("auth_issue", "ServiceRequest");
                                        }
                                    });

                                }
                            } else {
                                Log.i("auth_issue", "ServiceRequest");
                            }
                        }
                    } else {
                        Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
                // Runs for every response outcome. On the retry path the spinner is hidden here
                // while the token refresh and the retry are still in flight.
                spinner.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<ServiceRequestResData> call, Throwable t) {
                // Network or conversion failures end here with a toast, and no retry is made.
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                spinner.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Same flow as SendOrderRequest, but posts to ServiceRequestUSD, and its token-refresh retry
     * stays on this USD endpoint.
     */
    private static void SendOrderRequestUSD(TalladorServiceReq talladorServiceReq, final Context context, Activity activity, ProgressBar spinner, String forDriver, Boolean PaymentNow, Integer PackageType, Integer PackagePlan, Boolean authRefreshed) {
        Call<ServiceRequestResData> call1 = Api.getClient().ServiceRequestUSD(talladorServiceReq);

        call1.enqueue(new Callback<ServiceRequestResData>() {
            @Override
            public void onResponse(Call<ServiceRequestResData> call, Response<ServiceRequestResData> response) {

                if (response.isSuccessful()) {
                    if (response.body().getData() != null) {

                        ServiceRequestRes temp = response.body().getData();
                        if (temp.Success) {
                            if (!(forDriver != null && Boolean.parseBoolean(forDriver))) {
                                SingletonTask.SaveString("hasSubscription", "1");
                                SingletonTask.SaveString("packageType", PackageType == 1 ? "2" : (PackageType == 2 ? "3" : "4"));
                                SingletonTask.SaveString("packagePlan", String.valueOf(PackagePlan));
                            }
                            if (PaymentNow) {
                                GoToPaymentPage(context, temp.logInToken, temp.RequestId, activity, forDriver);
                            } else {
                                if (PackageType == AppConstants.PackageBiker) {
                                    SingletonTask.SaveString("stopStartVoicePlay", "true");
                                    SingletonTask.SaveString("isLockScreenNow", "true");
                                    SingletonTask.SaveString("UserRole", "0");
                                    GoToHomePage(context, activity);
                                } else {
                                    GoToSelectUserRole(context, activity);
                                }
                            }
                        } else {
                            if (temp.Note.equals("AUTH_FAILED")) {
                                if (authRefreshed != null && authRefreshed) {
                                    Log.i("auth_issue", "ServiceRequest");
                                } else {
                                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                    refreshTokenTask.executeThen(authTok -> {
                                        if (authTok != null) {
                                            Singleton.instance().storeValueString("AuthToken", authTok);
                                            talladorServiceReq.authtoken = authTok;
                                            SendOrderRequestUSD(talladorServiceReq, context, activity, spinner, forDriver, PaymentNow, PackageType, PackagePlan, true);
                                        } else {
                                            Log.i("auth_issue", "ServiceRequest");
                                        }
                                    });

                                }
                            } else {
                                Log.i("auth_issue", "ServiceRequest");
                            }
                        }
                    } else {
                        Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
                spinner.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<ServiceRequestResData> call, Throwable t) {
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                spinner.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Finishes the caller so back navigation does not return to the order screen, then applies the
     * slide transition.
     */
    private static void GoToSelectUserRole(Context context, Activity activity) {
        Intent intent = new Intent(activity, SelectUserRoleActivity.class);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * CLEAR_TOP with NEW_TASK removes activities above an existing HomeActivity; AutoTrip is
     * stored before the start, and fromLogin is passed as a string.
     */
    private static void GoToHomePage(Context context, Activity activity) {
        Intent homeIntent = new Intent(activity, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        homeIntent.putExtra("fromLogin", "true");
        Singleton.instance().storeValueString("AutoTrip", "true");
        activity.startActivity(homeIntent);
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Unlike the other helpers, it leaves the calling activity running.
     */
    public static void GoToOrderCompletePage(Context context, Activity activity) {
        Intent intent = new Intent(activity, UploadConfirmedActivity.class);
        intent.putExtra("confirmText", context.getResources().getString(R.string.Review_order_create_confirmed_text));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * RequestId is sent as a string, so a null id arrives as "null"; the caller is not finished.
     */
    public static void GoToPaymentPage(Context context, String LogInToken, Integer RequestId, Activity activity, String forDriver) {
        Intent intent = new Intent(activity, PaymentCompleteActivity.class);
        intent.putExtra("confirmText", "");
        intent.putExtra("LoginToken", LogInToken);
        intent.putExtra("RequestId", RequestId + "");
        intent.putExtra("forDriver", forDriver);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Reads only the first element of the JSON array. An empty array, malformed JSON or a missing
     * key leaves the result at 0. The yearly plan returns FixedCashbackAmount and any other plan
     * returns MaxCashbackAmountForPercent; e.g.
     * [{"FixedCashbackAmount":500,"IsPercent":true,"Percentage":10,"MaxCashbackAmountForPercent":300}]
     * gives 500 for yearly and 300 otherwise.
     */
    public static int getCashBackAmount(String response, Integer PackagePlan) {
        Boolean IsPercent = false;
        Integer Percentage = 0, FixedCashbackAmount = 0, MaxCashbackAmountForPercent = 0;
        int cashBackAmount = 0;

        try {
            JSONArray jsonResponse = new JSONArray(response);
            if (jsonResponse.length() > 0) {
                JSONObject jsonObject = jsonResponse.getJSONObject(0);
                FixedCashbackAmount = jsonObject.getInt("FixedCashbackAmount");
                IsPercent = jsonObject.getBoolean("IsPercent");
                Percentage = jsonObject.getInt("Percentage");
                MaxCashbackAmountForPercent = jsonObject.getInt("MaxCashbackAmountForPercent");
            }
            cashBackAmount = PackagePlan == AppConstants.PlanYearly ? FixedCashbackAmount : MaxCashbackAmountForPercent;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cashBackAmount;
    }
}
