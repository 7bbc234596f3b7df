/*
 * Fetches the server's static price configuration, copies each price into the Singleton key-value
 * store, then reads those cached strings back to work out yearly, monthly and saving figures,
 * which it passes as string extras to the package-type or package-plan screen.
 * GetStaticConfigurationUpgrade and GetStaticConfigurationCheck both start the fetch. Each one
 * moves on only after SaveStaticConfigurationData has written the prices, because UpgradePackage
 * and goToPackageCheck read nothing but the store. UpdatePackage later submits the chosen package
 * through a local or USD endpoint, picking a by-id or a by-phone call, and a returned order opens
 * the payment-complete screen. Each server call reads phone and AuthToken from the Singleton, and
 * on an AUTH_FAILED note it refreshes the token once and calls itself again with authRefreshed
 * true.
 */
package com.tallador.digitaldriver.Task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Subscription.PackagePlan.PackagePlanActivity;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.PackageTypeActivity;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.models.StaticConfiguration;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.models.getStaticConfigurationsData;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.models.getStaticConfigurationsRes;
import com.tallador.digitaldriver.Screens.Subscription.PaymentComplete.PaymentCompleteActivity;
import com.tallador.digitaldriver.Screens.Subscription.modelClasses.UpdatePackageRes;
import com.tallador.digitaldriver.Screens.Subscription.modelClasses.UpdatePackageResData;
import com.tallador.digitaldriver.Singleton.Singleton;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static methods and no fields. All shared state lives in the Singleton store under
 * string keys, so the key names written in SaveStaticConfigurationData must match the keys read
 * back in goToPackageCheck and UpgradePackage.
 */
public class SubscriptionTask {
    //region Get Static Configuration
    public static void GetStaticConfigurationUpgrade(Activity activity, Context context, ProgressBar progressBar,
                                                     String phone, Integer DriverId, Integer DrivesafeOrderId, Boolean authRefreshed) {


        // Credentials are read from the Singleton on every call. A retry after a token refresh
        // therefore picks up the AuthToken that the refresh callback stored, not the token this
        // call started with.
        String CustomerPhone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String ApiKey = context.getString(R.string.api_key);

        // The bar is shown before the asynchronous request. The early returns and onFailure hide
        // it again, and the end of onResponse hides it after the other branches.
        progressBar.setVisibility(View.VISIBLE);

        // enqueue sends the request in the background and delivers onResponse or onFailure later,
        // on the Android main thread, which is why the callbacks can touch views and start
        // activities. This method returns before anything is saved, so the save and the navigation
        // happen only inside the callback.
        Api.getClient().GetStaticConfigurations(CustomerPhone, AuthToken, ApiKey).enqueue(new Callback<getStaticConfigurationsData>() {
            @Override
            public void onResponse(Call<getStaticConfigurationsData> call, Response<getStaticConfigurationsData> response) {

                // A non-2xx HTTP status ends the flow quietly: the bar is hidden, no price is
                // stored and no screen opens.
                if (!response.isSuccessful()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    return;
                }

                // An HTTP success whose envelope carries no data is handled like a failure:
                // nothing is stored and the user stays on the current screen.
                if (response.body().getData() == null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    return;
                }

                getStaticConfigurationsRes result = response.body().getData();

                // When Success is false the reason is in Note. Only the AUTH_FAILED note leads to
                // a token refresh, and any other note is just logged.
                if(result.Success)
                {
                    // Prices arrive as a list of name and value pairs. Only the names handled by
                    // SaveStaticConfigurationData reach the store, and the rest are dropped.
                    List<StaticConfiguration> staticConfigurationList = result.staticConfigurations;
                    String GeneralCashBackJson = result.GeneralCashBackJson;
                    // The cash-back JSON is stored before the list is checked, so it is replaced
                    // even when the list is empty.
                    Singleton.instance().storeValueString("GeneralCashBackJson", GeneralCashBackJson);

                    // With an empty list nothing is saved and UpgradePackage is not called, so no
                    // screen opens. The save must come first because UpgradePackage parses every
                    // price back from the store. Both calls run synchronously, in this order.
                    if(staticConfigurationList.size()>0)
                    {
                        SaveStaticConfigurationData(context,staticConfigurationList);
                        UpgradePackage(activity, context, progressBar, phone, DriverId, DrivesafeOrderId);
                    }
                }
                else
                {
                    //AUTH_FAILED
                    if(result.Note.equals("AUTH_FAILED"))
                    {
                        // authRefreshed true means this call is already the retry after one
                        // refresh. A second AUTH_FAILED only logs here instead of going round
                        // refresh and retry again.
                        if(authRefreshed != null && authRefreshed)
                        {
                            Log.i("auth_issue","GetStaticConfigurations");
                        }
                        else
                        {
                            // The bar is shown again while the refresh and the retried request are
                            // pending.
                            progressBar.setVisibility(View.VISIBLE);

                            RefreshTokenTask task = new RefreshTokenTask(context);
                            // Runs once RefreshTokenTask has finished, so the token is
                            // known before the retry is started.
                            task.executeThen(NewToken -> {
                                if(NewToken != null)
                                {
                                    // The new token is stored before the retry because the retry
                                    // reads AuthToken from the Singleton rather than taking it as
                                    // an argument.
                                    Singleton.instance().storeValueString("AuthToken", NewToken);

                                    // The retry repeats every argument unchanged and only sets
                                    // authRefreshed to true, which limits the chain to one
                                    // refresh. A null token from a failed refresh only logs, and
                                    // no retry is made.
                                    GetStaticConfigurationUpgrade(activity, context, progressBar,
                                            phone,  DriverId, DrivesafeOrderId,true);
                                }
                                else
                                {
                                    Log.i("auth_issue","GetStaticConfigurations");
                                }
                            });
                        }
                    }
                    else
                    {
                        Log.i("auth_issue","GetStaticConfigurations");
                    }
                }

                // This is reached after the success branch, the logged branches and the branch
                // that started a refresh. Only the early returns above skip it.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<getStaticConfigurationsData> call, Throwable t) {
                // Network errors and response-conversion errors end here: the bar is hidden and
                // the message is logged, with no retry and no navigation.
                progressBar.setVisibility(View.INVISIBLE);

                Log.e("fuel list", "exception: " + t.getMessage());
            }
        });
    }

    /**
     * Copies each known configuration value into the Singleton under a fixed key, choosing USD or
     * local figures by the user's region. Names the switch does not list are ignored. Because
     * several cases write the same key, an entry that passes the filter can overwrite a value
     * written earlier in the loop.
     */
    private static void SaveStaticConfigurationData(Context context,List<StaticConfiguration> list)
    {
        String ConfigurationName = "";
        for(StaticConfiguration item : list)
        {
            // The region is asked again for each item, so IsBdUser is called once for every entry
            // in the list.
            boolean IsFromBd = GetSavedData.IsBdUser(context);
            ConfigurationName = item.ConfigurationName;
            // Both the local and the USD entries write the same keys. For a non-Bangladesh user a
            // local entry is skipped when its USD twin is in the list, and for Bangladesh users the
            // USD entries are skipped, so list order does not matter.
            if(!IsFromBd && hasConfiguration(list, ConfigurationName + "USD"))
                continue;
            // Example: a non-Bangladesh user gets both DigitalDriverStandardYearlyFee and
            // DigitalDriverStandardYearlyFeeUSD. The plain entry is skipped by the check above,
            // and the USD case writes its value under the DigitalDriverStandardYearlyFee key. For
            // a Bangladesh user the plain case writes the value and the USD case writes nothing.
            switch (ConfigurationName)
            {
                // The freemium period and the two full-solution prices have no USD case. They are
                // stored for every user, unless the list also holds the same name with USD
                // appended, which makes the check above skip them for non-Bangladesh users.
                case "DriveSafeFreemiumPeriod":
                    Singleton.instance().storeValueString("DriveSafeFreemiumPeriod", item.ConfigurationValue);
                    break;
                // Each plain case stores the value under its own configuration name, so the key
                // that goToPackageCheck and UpgradePackage read equals the server name.
                case "DigitalDriverFullSolutionPackagePrice":
                    Singleton.instance().storeValueString("DigitalDriverFullSolutionPackagePrice", item.ConfigurationValue);
                    break;
                case "DigitalDriverStandardYearlyFee":
                    Singleton.instance().storeValueString("DigitalDriverStandardYearlyFee", item.ConfigurationValue);
                    break;
                case "DigitalDriverPremiumYearlyFee":
                    Singleton.instance().storeValueString("DigitalDriverPremiumYearlyFee", item.ConfigurationValue);
                    break;
                case "DigitalDriverBikerYearlyFee":
                    Singleton.instance().storeValueString("DigitalDriverBikerYearlyFee", item.ConfigurationValue);
                    break;
                case "DigitalDriverStandardMonthlyFeeForMonthlyPaymentMode":
                    Singleton.instance().storeValueString("DigitalDriverStandardMonthlyFeeForMonthlyPaymentMode", item.ConfigurationValue);
                    break;
                case "DigitalDriverStandardMonthlyFeeForYearlyPaymentMode":
                    Singleton.instance().storeValueString("DigitalDriverStandardMonthlyFeeForYearlyPaymentMode", item.ConfigurationValue);
                    break;
                case "DigitalDriverPremiumMonthlyFeeForMonthlyPaymentMode":
                    Singleton.instance().storeValueString("DigitalDriverPremiumMonthlyFeeForMonthlyPaymentMode", item.ConfigurationValue);
                    break;
                case "DigitalDriverPremiumMonthlyFeeForYearlyPaymentMode":
                    Singleton.instance().storeValueString("DigitalDriverPremiumMonthlyFeeForYearlyPaymentMode", item.ConfigurationValue);
                    break;
                case "DigitalDriverFullSolutionPremiumPackagePrice":
                    Singleton.instance().storeValueString("DigitalDriverFullSolutionPremiumPackagePrice", item.ConfigurationValue);
                    break;
                case "DigitalDriverBikerMonthlyFeeForMonthlyPaymentMode":
                    Singleton.instance().storeValueString("DigitalDriverBikerMonthlyFeeForMonthlyPaymentMode", item.ConfigurationValue);
                    break;
                // USD prices replace the local ones for users outside Bangladesh
                case "DigitalDriverStandardYearlyFeeUSD":
                    // A Bangladesh user reaches this case but stores nothing, so the local value
                    // written by the plain case stays in place. The same guard repeats in each USD
                    // case below.
                    if(!IsFromBd)
                        Singleton.instance().storeValueString("DigitalDriverStandardYearlyFee", item.ConfigurationValue);
                    break;
                case "DigitalDriverPremiumYearlyFeeUSD":
                    if(!IsFromBd)
                        Singleton.instance().storeValueString("DigitalDriverPremiumYearlyFee", item.ConfigurationValue);
                    break;
                case "DigitalDriverBikerYearlyFeeUSD":
                    if(!IsFromBd)
                        Singleton.instance().storeValueString("DigitalDriverBikerYearlyFee", item.ConfigurationValue);
                    break;
                case "DigitalDriverStandardMonthlyFeeForMonthlyPaymentModeUSD":
                    if(!IsFromBd)
                        Singleton.instance().storeValueString("DigitalDriverStandardMonthlyFeeForMonthlyPaymentMode", item.ConfigurationValue);
                    break;
                case "DigitalDriverStandardMonthlyFeeForYearlyPaymentModeUSD":
                    if(!IsFromBd)
                        Singleton.instance().storeValueString("DigitalDriverStandardMonthlyFeeForYearlyPaymentMode", item.ConfigurationValue);
                    break;
                case "DigitalDriverPremiumMonthlyFeeForMonthlyPaymentModeUSD":
                    if(!IsFromBd)
                        Singleton.instance().storeValueString("DigitalDriverPremiumMonthlyFeeForMonthlyPaymentMode", item.ConfigurationValue);
                    break;
                case "DigitalDriverPremiumMonthlyFeeForYearlyPaymentModeUSD":
                    if(!IsFromBd)
                        Singleton.instance().storeValueString("DigitalDriverPremiumMonthlyFeeForYearlyPaymentMode", item.ConfigurationValue);
                    break;
                case "DigitalDriverBikerMonthlyFeeForMonthlyPaymentModeUSD":
                    // Only the biker monthly fee for the monthly payment mode has a USD twin on
                    // the monthly side. Biker has no stored monthly fee for the yearly mode,
                    // because the yearly-mode figure is derived from the yearly fee.
                    if(!IsFromBd)
                        Singleton.instance().storeValueString("DigitalDriverBikerMonthlyFeeForMonthlyPaymentMode", item.ConfigurationValue);
                    break;
            }
        }
    }

    /**
     * A linear search by exact, case-sensitive name that returns false for an empty list. equals
     * is called on the argument, so list items whose ConfigurationName is null simply don't match.
     * SaveStaticConfigurationData calls it once per item, so the whole save scans the list again
     * for each entry.
     */
    public static boolean hasConfiguration(List<StaticConfiguration> list, String name)
    {
        for(StaticConfiguration item : list)
        {
            if(name.equals(item.ConfigurationName))
                return true;
        }
        return false;
    }
    //endregion

    //region Get Static Configuration Check
    public static void GetStaticConfigurationCheck(Activity activity, Context context, ProgressBar progressBar,
                                                   String DriverPhoneNum, Boolean forDriver, Integer forDriverSubType,
                                                   Integer forDriverSubPlan, String forDriverExpiryDate,
                                                   Integer DriverId, Integer DrivesafeOrderId, Boolean authRefreshed) {

        // Follows the same fetch, save and retry flow as GetStaticConfigurationUpgrade. Here the
        // bar may be null, so every visibility change is guarded, and success leads to
        // goToPackageCheck instead of UpgradePackage.
        String CustomerPhone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String ApiKey = context.getString(R.string.api_key);

        // A caller without a progress view can pass null, and the request still runs.
        if(progressBar!=null)
            progressBar.setVisibility(View.VISIBLE);

        Api.getClient().GetStaticConfigurations(CustomerPhone, AuthToken, ApiKey).enqueue(new Callback<getStaticConfigurationsData>() {
            @Override
            public void onResponse(Call<getStaticConfigurationsData> call, Response<getStaticConfigurationsData> response) {

                if (!response.isSuccessful()) {
                    if(progressBar!=null)
                        progressBar.setVisibility(View.INVISIBLE);
                    return;
                }

                // As in the upgrade fetch, an empty envelope stores nothing and opens no screen.
                if (response.body().getData() == null) {
                    if(progressBar!=null)
                        progressBar.setVisibility(View.INVISIBLE);
                    return;
                }

                getStaticConfigurationsRes result = response.body().getData();

                if(result.Success)
                {
                    List<StaticConfiguration> staticConfigurationList = result.staticConfigurations;
                    String GeneralCashBackJson = result.GeneralCashBackJson;
                    // The cash-back JSON is replaced even when the list turns out empty, and
                    // goToPackageCheck later sends it on as an extra.
                    Singleton.instance().storeValueString("GeneralCashBackJson", GeneralCashBackJson);

                    // goToPackageCheck has to run after the save, because it parses the prices
                    // from the Singleton and opens no screen when any of them is missing.
                    if(staticConfigurationList.size()>0)
                    {
                        //Save
                        SaveStaticConfigurationData(context,staticConfigurationList);

                        // All driver-related arguments pass through untouched. goToPackageCheck
                        // uses them to decide whose type and plan apply and what the next screen
                        // receives.
                        goToPackageCheck(activity,context,progressBar,
                                DriverPhoneNum, forDriver, forDriverSubType,
                                forDriverSubPlan, forDriverExpiryDate, DriverId,
                                DrivesafeOrderId);
                    }
                }
                else
                {
                    //AUTH_FAILED
                    if(result.Note.equals("AUTH_FAILED"))
                    {
                        // Same one-refresh limit as the upgrade fetch: a call that is already a
                        // retry only logs a repeated AUTH_FAILED.
                        if(authRefreshed != null && authRefreshed)
                        {
                            Log.i("auth_issue","GetStaticConfigurations");
                        }
                        else
                        {
                            if(progressBar!=null)
                                progressBar.setVisibility(View.VISIBLE);

                            RefreshTokenTask task = new RefreshTokenTask(context);
                            task.executeThen(NewToken -> {
                                if(NewToken != null)
                                {
                                    // Stored first, because the retried call reads AuthToken from
                                    // the Singleton.
                                    Singleton.instance().storeValueString("AuthToken", NewToken);

                                    // The retry keeps every driver and order argument and only
                                    // sets authRefreshed to true.
                                    GetStaticConfigurationCheck(activity,context,progressBar,
                                            DriverPhoneNum,forDriver,forDriverSubType,forDriverSubPlan,
                                            forDriverExpiryDate,DriverId,DrivesafeOrderId,true);
                                }
                                else
                                {
                                    Log.i("auth_issue","GetStaticConfigurations");
                                }
                            });
                        }
                    }
                    else
                    {
                        Log.i("auth_issue","GetStaticConfigurations");
                    }
                }

                // Reached after every non-returning branch, including the one that just started a
                // refresh.
                if(progressBar!=null)
                    progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<getStaticConfigurationsData> call, Throwable t) {
                // A failed request hides the bar if there is one and only logs, so the user stays
                // on the current screen.
                if(progressBar!=null)
                    progressBar.setVisibility(View.INVISIBLE);

                Log.e("fuel list", "exception: " + t.getMessage());
            }
        });
    }
    //endregion

    //region Go To Package Check
    public static void goToPackageCheck(Activity activity,Context context,ProgressBar progressBar,
                                        String DriverPhoneNum, Boolean forDriver, Integer forDriverSubType,
                                        Integer forDriverSubPlan, String forDriverExpiryDate,
                                        Integer DriverId, Integer DrivesafeOrderId)
    {
        String packageType_transient = "";
        String packagePlan_transient = "";
        String freemiumPeriod = "";
        int freemiumPeriod_transient = 0;
        String fullSolutionPackagePrice = "";
        long fullSolutionPackagePrice_transient = 0;
        String standardYearlyFee = "";
        long standardYearlyFee_transient = 0;
        String premiumYearlyFee = "";
        long premiumYearlyFee_transient = 0;
        String standardMonthlyFeeForMonthlyPaymentMode = "";
        long standardMonthlyFeeForMonthlyPaymentMode_transient = 0;
        String standardMonthlyFeeForYearlyPaymentMode = "";
        long standardMonthlyFeeForYearlyPaymentMode_transient = 0;
        String premiumMonthlyFeeForMonthlyPaymentMode = "";
        long premiumMonthlyFeeForMonthlyPaymentMode_transient = 0;
        String premiumMonthlyFeeForYearlyPaymentMode = "";
        long premiumMonthlyFeeForYearlyPaymentMode_transient = 0;
        String fullSolutionPremiumPackagePrice = "";
        int fullSolutionPremiumPackagePrice_transient = 0;
        String bikerYearlyFee = "";
        long bikerYearlyFee_transient = 0;
        String bikerMonthlyFeeForMonthlyPaymentMode = "";
        long bikerMonthlyFeeForMonthlyPaymentMode_transient = 0;
        String GeneralCashBack = "";
        // instance(context) is called before the argument-free instance() reads below.
        Singleton.instance(context);
        // The stored type and plan are the user's own. They are read first and then replaced when
        // the screen is opened for a driver.
        packageType_transient = Singleton.instance().fetchValueString("packageType");

        packagePlan_transient = Singleton.instance().fetchValueString("packagePlan");

        // A null or zero DrivesafeOrderId makes this true. Each screen opened below receives it as
        // the text "true" or "false" in OrderBeforePayment.
        boolean OrderBeforePayment = DrivesafeOrderId == null || DrivesafeOrderId == 0;

        // In the driver flow the type and plan come from the arguments instead of the store. A
        // null forDriver counts as false. A null sub type or plan gives a null string, which
        // becomes packageType 0 or packagePlan -1 below.
        if(forDriver != null && forDriver)
        {
            packageType_transient = forDriverSubType != null ? forDriverSubType.toString(): null;
            packagePlan_transient = forDriverSubPlan != null ?forDriverSubPlan.toString(): null;
        }

        // Each price is read back under the key that SaveStaticConfigurationData wrote, and a key
        // that was never saved gives the value the Singleton returns for a missing entry.
        freemiumPeriod = Singleton.instance().fetchValueString("DriveSafeFreemiumPeriod");

        fullSolutionPackagePrice = Singleton.instance().fetchValueString("DigitalDriverFullSolutionPackagePrice");

        standardYearlyFee = Singleton.instance().fetchValueString("DigitalDriverStandardYearlyFee");

        premiumYearlyFee = Singleton.instance().fetchValueString("DigitalDriverPremiumYearlyFee");

        standardMonthlyFeeForMonthlyPaymentMode = Singleton.instance().fetchValueString("DigitalDriverStandardMonthlyFeeForMonthlyPaymentMode");

        standardMonthlyFeeForYearlyPaymentMode = Singleton.instance().fetchValueString("DigitalDriverStandardMonthlyFeeForYearlyPaymentMode");

        premiumMonthlyFeeForMonthlyPaymentMode = Singleton.instance().fetchValueString("DigitalDriverPremiumMonthlyFeeForMonthlyPaymentMode");

        premiumMonthlyFeeForYearlyPaymentMode = Singleton.instance().fetchValueString("DigitalDriverPremiumMonthlyFeeForYearlyPaymentMode");

        fullSolutionPremiumPackagePrice = Singleton.instance().fetchValueString("DigitalDriverFullSolutionPremiumPackagePrice");

        bikerYearlyFee = Singleton.instance().fetchValueString("DigitalDriverBikerYearlyFee");

        bikerMonthlyFeeForMonthlyPaymentMode = Singleton.instance().fetchValueString("DigitalDriverBikerMonthlyFeeForMonthlyPaymentMode");

        GeneralCashBack = Singleton.instance().fetchValueString("GeneralCashBackJson");

        // All eleven price values must be non-null. If any one is null the whole block is skipped
        // and no screen opens. GeneralCashBack is not part of this check and may be passed on as
        // null.
        if(freemiumPeriod!=null && fullSolutionPackagePrice!=null
                && standardYearlyFee!=null && premiumYearlyFee!=null && standardMonthlyFeeForMonthlyPaymentMode!=null
                && standardMonthlyFeeForYearlyPaymentMode!=null && premiumMonthlyFeeForMonthlyPaymentMode!=null
                && premiumMonthlyFeeForYearlyPaymentMode!=null && fullSolutionPremiumPackagePrice!=null
                && bikerYearlyFee!=null && bikerMonthlyFeeForMonthlyPaymentMode!=null
                )
        {
            // Every price goes through Integer.parseInt, even those held in long locals. Each
            // stored string must be a whole number within int range, and the int result widens to
            // long on assignment.
            freemiumPeriod_transient = Integer.parseInt(freemiumPeriod);
            fullSolutionPackagePrice_transient = Integer.parseInt(fullSolutionPackagePrice);
            standardYearlyFee_transient = Integer.parseInt(standardYearlyFee);
            premiumYearlyFee_transient = Integer.parseInt(premiumYearlyFee);
            standardMonthlyFeeForMonthlyPaymentMode_transient = Integer.parseInt(standardMonthlyFeeForMonthlyPaymentMode);
            standardMonthlyFeeForYearlyPaymentMode_transient = Integer.parseInt(standardMonthlyFeeForYearlyPaymentMode);
            premiumMonthlyFeeForMonthlyPaymentMode_transient = Integer.parseInt(premiumMonthlyFeeForMonthlyPaymentMode);
            premiumMonthlyFeeForYearlyPaymentMode_transient = Integer.parseInt(premiumMonthlyFeeForYearlyPaymentMode);
            fullSolutionPremiumPackagePrice_transient = Integer.parseInt(fullSolutionPremiumPackagePrice);
            bikerYearlyFee_transient = Integer.parseInt(bikerYearlyFee);
            bikerMonthlyFeeForMonthlyPaymentMode_transient = Integer.parseInt(bikerMonthlyFeeForMonthlyPaymentMode);

            // A missing type defaults to 0, which leads to the package-type chooser at the end. A
            // missing plan defaults to -1, which is then compared against PlanMonthly and
            // PlanYearly.
            int packageType = packageType_transient != null?Integer.parseInt(packageType_transient):0;
            int packagePlan = packagePlan_transient != null?Integer.parseInt(packagePlan_transient):-1;
            // These two are plain copies that are used only to fill the freeTrial and
            // full-solution price extras.
            long freemiumPeriodInDays = freemiumPeriod_transient;
            long fullSolutionPrice = fullSolutionPackagePrice_transient;
            double yearlyPrice = 0;
            double monthlyPriceYearlyMode = 0;
            double monthlyPriceMonthlyMode = 0;
            // Both the plain figures and the c_-prefixed figures are computed, but only the c_
            // values go into the extras. Any change to what the next screen shows belongs in the
            // c_ assignments.
            double saving = 0;
            long yearlyTemp = 0;
            long monthlyTemp = 0;
            double c_yearlyPrice = 0;
            double c_monthlyPriceYearlyMode = 0;
            double c_monthlyPriceMonthlyMode = 0;
            double c_saving = 0;
            // selectedPackageType is the index sent to the plan screen: 0 for biker, 1 for
            // standard, 2 for premium. packageType itself uses the biker constant, 2 and 3.
            int selectedPackageType = 0;

            if(packageType!=0)
            {
                // Example for biker with a yearly fee of 1000 and a monthly fee of 100:
                // monthlyPriceYearlyMode becomes 83, since 1000/12 is computed in long arithmetic
                // before it becomes 83.0. saving is ceil((1200-1000)/1200*100) = ceil(16.67) =
                // 17.0.
                if(packageType==AppConstants.PackageBiker)//Biker
                {
                    yearlyPrice = bikerYearlyFee_transient;
                    // whole-number division of the yearly fee
                    monthlyPriceYearlyMode = bikerYearlyFee_transient/12;
                    monthlyPriceMonthlyMode = bikerMonthlyFeeForMonthlyPaymentMode_transient;
                    saving = calculateSaving(monthlyPriceMonthlyMode*12,yearlyPrice);
                    selectedPackageType = 0;

                    c_yearlyPrice = yearlyPrice;
                    c_monthlyPriceYearlyMode = monthlyPriceYearlyMode;
                    c_monthlyPriceMonthlyMode = monthlyPriceMonthlyMode;
                    c_saving = saving;
                }
                else
                {
                    // Standard and premium take the yearly-mode monthly price from a stored fee
                    // instead of dividing the yearly fee. The c_ values repeat the same figures
                    // through the yearlyTemp and monthlyTemp copies. Example: yearly 1000, monthly
                    // 100 and yearly-mode monthly 80 give c_yearlyPrice 1000.0,
                    // c_monthlyPriceYearlyMode 80.0, c_monthlyPriceMonthlyMode 100.0 and c_saving
                    // 17.0.
                    if(packageType==2)//Standard
                    {
                        yearlyPrice = standardYearlyFee_transient;
                        monthlyPriceYearlyMode = standardMonthlyFeeForYearlyPaymentMode_transient;
                        monthlyPriceMonthlyMode = standardMonthlyFeeForMonthlyPaymentMode_transient;
                        saving = calculateSaving(monthlyPriceMonthlyMode*12,yearlyPrice);
                        yearlyTemp = standardYearlyFee_transient;
                        monthlyTemp = standardMonthlyFeeForYearlyPaymentMode_transient;
                        selectedPackageType = 1;

                        c_yearlyPrice = yearlyTemp;
                        c_monthlyPriceYearlyMode = monthlyTemp;
                        c_monthlyPriceMonthlyMode = monthlyPriceMonthlyMode;
                        c_saving = calculateSaving(monthlyPriceMonthlyMode*12,yearlyPrice);
                    }
                    else
                    {
                        // A packageType other than 0, the biker constant, 2 or 3 leaves every
                        // price and selectedPackageType at 0 but still reaches the navigation
                        // below.
                        if(packageType==3)//Premium
                        {
                            yearlyPrice = premiumYearlyFee_transient;
                            monthlyPriceYearlyMode = premiumMonthlyFeeForYearlyPaymentMode_transient;

                            monthlyPriceMonthlyMode = premiumMonthlyFeeForMonthlyPaymentMode_transient;
                            saving = calculateSaving(monthlyPriceMonthlyMode*12,yearlyPrice);
                            yearlyTemp = premiumYearlyFee_transient;
                            monthlyTemp = premiumMonthlyFeeForYearlyPaymentMode_transient;
                            selectedPackageType = 2;

                            c_yearlyPrice = yearlyTemp;
                            c_monthlyPriceYearlyMode = monthlyTemp;
                            c_monthlyPriceMonthlyMode = monthlyPriceMonthlyMode;
                            c_saving = calculateSaving(monthlyPriceMonthlyMode*12,yearlyPrice);
                        }
                    }
                }

                // When a plan is already chosen, the user goes straight to the plan screen with
                // hasPackageTypeAlready true and the free-trial option off, whatever the package
                // type.
                if(packagePlan == AppConstants.PlanMonthly || packagePlan == AppConstants.PlanYearly)
                {
                    Intent intent = new Intent(context, PackagePlanActivity.class);

                    // Numbers are sent as text built by concatenation, so a double of 1000 arrives
                    // as "1000.0", and the long trial period arrives without a decimal point, for
                    // example "30".
                    intent.putExtra("yearlyPrice", ""+c_yearlyPrice);
                    intent.putExtra("monthlyPriceYearlyMode", ""+c_monthlyPriceYearlyMode);
                    intent.putExtra("monthlyPriceMonthlyMode", ""+c_monthlyPriceMonthlyMode);
                    intent.putExtra("saving", ""+c_saving);
                    intent.putExtra("freeTrial", ""+freemiumPeriodInDays);
                    intent.putExtra("DigitalDriverFullSolutionPackagePrice", ""+fullSolutionPrice);
                    intent.putExtra("selectedPackageType", ""+selectedPackageType);
                    intent.putExtra("GeneralCashBackJson", GeneralCashBack);
                    intent.putExtra("hasPackageTypeAlready","true");
                    intent.putExtra("freeTrialOption","false");
                    // forDriver and DriverId are sent as text or as null. A null Boolean stays
                    // null and is not turned into "false".
                    intent.putExtra("forDriver",forDriver != null ? forDriver.toString():null);
                    intent.putExtra("DriverPhoneNum",DriverPhoneNum);
                    intent.putExtra("DriverId",DriverId != null ? DriverId.toString():null);
                    intent.putExtra("OrderBeforePayment",String.valueOf(OrderBeforePayment));

                    activity.startActivity(intent);
                }
                else
                {
                    // Without a matching plan, a biker still goes to the plan screen with the same
                    // price extras, while standard, premium and any other type go back to the
                    // package-type chooser with hasPackageTypeAlready false.
                    Intent intent;

                    if(packageType == AppConstants.PackageBiker)//Biker
                    {
                        intent = new Intent(context, PackagePlanActivity.class);

                        intent.putExtra("yearlyPrice", ""+c_yearlyPrice);
                        intent.putExtra("monthlyPriceYearlyMode", ""+c_monthlyPriceYearlyMode);
                        intent.putExtra("monthlyPriceMonthlyMode", ""+c_monthlyPriceMonthlyMode);
                        intent.putExtra("saving", ""+c_saving);
                        intent.putExtra("freeTrial", ""+freemiumPeriodInDays);
                        intent.putExtra("DigitalDriverFullSolutionPackagePrice", ""+fullSolutionPrice);
                        intent.putExtra("selectedPackageType", ""+selectedPackageType);
                        intent.putExtra("GeneralCashBackJson", GeneralCashBack);
                        intent.putExtra("hasPackageTypeAlready","true");
                        intent.putExtra("freeTrialOption","false");
                    }
                    else
                    {
                        intent = new Intent(context, PackageTypeActivity.class);

                        // Every path in this class that opens the chooser sends selectedVehicle
                        // "1".
                        intent.putExtra("selectedVehicle", "1");
                        intent.putExtra("hasPackageTypeAlready","false");
                    }

                    // These driver and order extras are added after the branch, so whichever
                    // screen was picked receives them.
                    intent.putExtra("forDriver",forDriver != null ? forDriver.toString():null);
                    intent.putExtra("DriverPhoneNum",DriverPhoneNum);
                    intent.putExtra("DriverId",DriverId != null ? DriverId.toString():null);
                    intent.putExtra("OrderBeforePayment",String.valueOf(OrderBeforePayment));

                    // Here the calling activity is not finished, so pressing back from either
                    // screen returns to it.
                    activity.startActivity(intent);

                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
            else
            {
                // packageType 0 lands here whatever the plan: either no type is stored, or a
                // driver's forDriverSubType was null.
                Intent intent = new Intent(context, PackageTypeActivity.class);

                intent.putExtra("selectedVehicle", "1");

                intent.putExtra("forDriver",forDriver != null ? forDriver.toString():null);
                intent.putExtra("DriverPhoneNum",DriverPhoneNum);
                intent.putExtra("DriverId",DriverId != null ? DriverId.toString():null);
                intent.putExtra("hasPackageTypeAlready","false");
                intent.putExtra("OrderBeforePayment",String.valueOf(OrderBeforePayment));

                activity.startActivity(intent);

                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                // The calling activity is closed only in the user's own flow. In the driver flow
                // it stays on the back stack behind the chooser.
                if(forDriver==null || !forDriver)
                    activity.finish();
            }

            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
    //endregion

    //region UpgradePackage
    public static void UpgradePackage(Activity activity,Context context,ProgressBar progressBar,
                                      String phone, Integer DriverId, Integer DrivesafeOrderId)
    {
        String packageType_transient = "";
        String packagePlan_transient = "";
        String freemiumPeriod = "";
        int freemiumPeriod_transient = 0;
        String fullSolutionPackagePrice = "";
        double fullSolutionPackagePrice_transient = 0;
        String standardYearlyFee = "";
        double standardYearlyFee_transient = 0;
        String premiumYearlyFee = "";
        double premiumYearlyFee_transient = 0;
        String standardMonthlyFeeForMonthlyPaymentMode = "";
        double standardMonthlyFeeForMonthlyPaymentMode_transient = 0;
        String standardMonthlyFeeForYearlyPaymentMode = "";
        double standardMonthlyFeeForYearlyPaymentMode_transient = 0;
        String premiumMonthlyFeeForMonthlyPaymentMode = "";
        double premiumMonthlyFeeForMonthlyPaymentMode_transient = 0;
        String premiumMonthlyFeeForYearlyPaymentMode = "";
        double premiumMonthlyFeeForYearlyPaymentMode_transient = 0;
        String fullSolutionPremiumPackagePrice = "";
        double fullSolutionPremiumPackagePrice_transient = 0;
        String bikerYearlyFee = "";
        double bikerYearlyFee_transient = 0;
        String bikerMonthlyFeeForMonthlyPaymentMode = "";
        double bikerMonthlyFeeForMonthlyPaymentMode_transient = 0;
        String GeneralCashBack = "";

        // Reads the cached prices and opens the plan screen for the stored package type, marked
        // ForUpgrade, or the type chooser when no type is stored. There is no null check before
        // parsing, so every price key must already be in the store, as
        // GetStaticConfigurationUpgrade makes sure before calling.
        Singleton.instance(context);
        packageType_transient = Singleton.instance().fetchValueString("packageType");

        packagePlan_transient = Singleton.instance().fetchValueString("packagePlan");

        freemiumPeriod = Singleton.instance().fetchValueString("DriveSafeFreemiumPeriod");

        fullSolutionPackagePrice = Singleton.instance().fetchValueString("DigitalDriverFullSolutionPackagePrice");

        standardYearlyFee = Singleton.instance().fetchValueString("DigitalDriverStandardYearlyFee");

        premiumYearlyFee = Singleton.instance().fetchValueString("DigitalDriverPremiumYearlyFee");

        standardMonthlyFeeForMonthlyPaymentMode = Singleton.instance().fetchValueString("DigitalDriverStandardMonthlyFeeForMonthlyPaymentMode");

        standardMonthlyFeeForYearlyPaymentMode = Singleton.instance().fetchValueString("DigitalDriverStandardMonthlyFeeForYearlyPaymentMode");

        premiumMonthlyFeeForMonthlyPaymentMode = Singleton.instance().fetchValueString("DigitalDriverPremiumMonthlyFeeForMonthlyPaymentMode");

        premiumMonthlyFeeForYearlyPaymentMode = Singleton.instance().fetchValueString("DigitalDriverPremiumMonthlyFeeForYearlyPaymentMode");

        fullSolutionPremiumPackagePrice = Singleton.instance().fetchValueString("DigitalDriverFullSolutionPremiumPackagePrice");

        bikerYearlyFee = Singleton.instance().fetchValueString("DigitalDriverBikerYearlyFee");

        bikerMonthlyFeeForMonthlyPaymentMode = Singleton.instance().fetchValueString("DigitalDriverBikerMonthlyFeeForMonthlyPaymentMode");

        GeneralCashBack = Singleton.instance().fetchValueString("GeneralCashBackJson");

        // The prices are parsed as doubles, so a decimal string such as "99.5" is accepted here.
        // The freemium period still goes through Integer.parseInt and must be a whole number.
        freemiumPeriod_transient = Integer.parseInt(freemiumPeriod);
        fullSolutionPackagePrice_transient = Double.parseDouble(fullSolutionPackagePrice);
        standardYearlyFee_transient = Double.parseDouble(standardYearlyFee);
        premiumYearlyFee_transient = Double.parseDouble(premiumYearlyFee);
        standardMonthlyFeeForMonthlyPaymentMode_transient = Double.parseDouble(standardMonthlyFeeForMonthlyPaymentMode);
        standardMonthlyFeeForYearlyPaymentMode_transient = Double.parseDouble(standardMonthlyFeeForYearlyPaymentMode);
        premiumMonthlyFeeForMonthlyPaymentMode_transient = Double.parseDouble(premiumMonthlyFeeForMonthlyPaymentMode);
        premiumMonthlyFeeForYearlyPaymentMode_transient = Double.parseDouble(premiumMonthlyFeeForYearlyPaymentMode);
        fullSolutionPremiumPackagePrice_transient = Double.parseDouble(fullSolutionPremiumPackagePrice);
        bikerYearlyFee_transient = Double.parseDouble(bikerYearlyFee);
        bikerMonthlyFeeForMonthlyPaymentMode_transient = Double.parseDouble(bikerMonthlyFeeForMonthlyPaymentMode);

        int packageType = packageType_transient != null?Integer.parseInt(packageType_transient):0;
        int packagePlan = packagePlan_transient != null?Integer.parseInt(packagePlan_transient):-1;
        int FreeMonths = freemiumPeriod_transient;
        double fullSolution_price = fullSolutionPackagePrice_transient;

        double yearlyPrice = 0;
        double monthlyPriceYearlyMode = 0;
        double monthlyPriceMonthlyMode = 0;
        double saving = 0;
        int selectedPackageType = 0;

        // Same rule as in goToPackageCheck: a null or zero DrivesafeOrderId means no order exists
        // yet.
        boolean OrderBeforePayment = DrivesafeOrderId == null || DrivesafeOrderId == 0;

        if(packageType!=0)
        {
            // In this method every package type divides its yearly fee by 12 in double arithmetic.
            // Example for biker with yearly 1000 and monthly 100: monthlyPriceYearlyMode is
            // 83.333..., not the 83 that goToPackageCheck computes, yearlyPrice is 1000.0 and
            // saving is 17.0.
            if(packageType==AppConstants.PackageBiker)//Biker Package
            {
                saving = calculateSaving(12*bikerMonthlyFeeForMonthlyPaymentMode_transient,bikerYearlyFee_transient);
                yearlyPrice = bikerYearlyFee_transient;
                monthlyPriceYearlyMode = bikerYearlyFee_transient/12;
                monthlyPriceMonthlyMode = bikerMonthlyFeeForMonthlyPaymentMode_transient;
                selectedPackageType = 0;
            }
            else
            {
                if(packageType==2)//Standard Package
                {
                    // Example for standard with a yearly fee of 1200 and a monthly fee of 120:
                    // saving is ceil((1440-1200)/1440*100) = ceil(16.67) = 17.0, and
                    // monthlyPriceYearlyMode is 100.0.
                    saving = calculateSaving(12*standardMonthlyFeeForMonthlyPaymentMode_transient,standardYearlyFee_transient);
                    yearlyPrice = standardYearlyFee_transient;
                    monthlyPriceYearlyMode = standardYearlyFee_transient/12;
                    monthlyPriceMonthlyMode = standardMonthlyFeeForMonthlyPaymentMode_transient;
                    selectedPackageType = 1;
                }
                else
                {
                    // A non-zero type that matches none of the three branches leaves every price
                    // and selectedPackageType at 0 and still opens the plan screen.
                    if(packageType==3)//Premium Package
                    {
                        saving = calculateSaving(12*premiumMonthlyFeeForMonthlyPaymentMode_transient,premiumYearlyFee_transient);
                        yearlyPrice = premiumYearlyFee_transient;
                        monthlyPriceYearlyMode = premiumYearlyFee_transient/12;
                        monthlyPriceMonthlyMode = premiumMonthlyFeeForMonthlyPaymentMode_transient;
                        selectedPackageType = 2;
                    }
                }
            }

            // Every non-zero type goes to the plan screen, whatever the stored plan.
            // hasPackageTypeAlready is false and ForUpgrade is "true", an extra that
            // goToPackageCheck never sets.
            Intent intent = new Intent(context, PackagePlanActivity.class);

            intent.putExtra("yearlyPrice", ""+yearlyPrice);
            intent.putExtra("monthlyPriceYearlyMode", ""+monthlyPriceYearlyMode);
            intent.putExtra("monthlyPriceMonthlyMode", ""+monthlyPriceMonthlyMode);
            intent.putExtra("saving", ""+saving);
            intent.putExtra("freeTrial", ""+FreeMonths);
            intent.putExtra("DigitalDriverFullSolutionPackagePrice", ""+fullSolution_price);
            intent.putExtra("selectedPackageType", ""+selectedPackageType);
            intent.putExtra("GeneralCashBackJson", GeneralCashBack);
            intent.putExtra("hasPackageTypeAlready","false");
            intent.putExtra("freeTrialOption","false");
            // The upgrade flow is never for a driver, so forDriver is an explicit null. The cast
            // makes Java pick the String overload of putExtra.
            intent.putExtra("forDriver",(String)null);
            // The phone passed in by the caller goes out as DriverPhoneNum, even though this is
            // the user's own upgrade.
            intent.putExtra("DriverPhoneNum",phone);
            intent.putExtra("DriverId",DriverId != null ? DriverId.toString():null);
            intent.putExtra("ForUpgrade","true");
            intent.putExtra("OrderBeforePayment",String.valueOf(OrderBeforePayment));

            // The upgrade path keeps the calling activity open when it goes to the plan screen,
            // but finishes it when it sends the user to the type chooser below.
            activity.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(context, PackageTypeActivity.class);

            intent.putExtra("selectedVehicle", "1");

            intent.putExtra("forDriver",(String)null);
            intent.putExtra("DriverPhoneNum",phone);
            intent.putExtra("DriverId",DriverId != null ? DriverId.toString():null);
            intent.putExtra("hasPackageTypeAlready","false");
            intent.putExtra("OrderBeforePayment",String.valueOf(OrderBeforePayment));

            activity.startActivity(intent);

            activity.finish();
        }

        // Applied after either branch, so both navigations slide in from the right.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    //endregion

    //region Calculate Saving
    public static Double calculateSaving(double price_1,double price_2)
    {
        // Returns the percentage by which price_2 undercuts price_1, rounded up to a whole number
        // and boxed as a Double. Example: price_1 1200 (twelve monthly payments of 100) and
        // price_2 1000 give (200/1200)*100 = 16.67, which rounds up to 17.0. When price_2 is
        // higher the result is negative: 1200 against 1300 gives ceil(-8.33) = -8.0.
        return  Math.ceil(((price_1-price_2)/price_1)*100);
    }
    //endregion

    //region UpdatePackage

    public static void UpdatePackage(Context context,ProgressBar progressBar,Integer FinalPackageType,
                                     Integer FinalPackagePlan, Boolean HasFullSolution,Double FinalPrice,
                                     Activity activity, String forDriver, String DriverPhoneNum,
                                     String DriverId, Boolean authRefreshed)
    {
        // Bangladesh users go to the local-currency endpoints and all others go to the USD ones.
        // The choice is made once, and each variant retries itself after a refresh, so a retry
        // stays on the same endpoint.
        if(GetSavedData.IsBdUser(context))
        {
            UpdatePackageCallAPI(context, progressBar,FinalPackageType,
                    FinalPackagePlan, HasFullSolution,FinalPrice,
                    activity,forDriver,DriverPhoneNum,DriverId,authRefreshed);
        }
        else
        {
            UpdatePackageCallAPIUSD(context, progressBar,FinalPackageType,
                    FinalPackagePlan, HasFullSolution,FinalPrice,
                    activity,forDriver,DriverPhoneNum,DriverId,authRefreshed);
        }
    }

    public static void UpdatePackageCallAPI(Context context,ProgressBar progressBar,Integer FinalPackageType,
                                            Integer FinalPackagePlan, Boolean HasFullSolution,Double FinalPrice,
                                            Activity activity, String forDriver, String DriverPhoneNum,
                                            String DriverId, Boolean authRefreshed)
    {

        // Like the other requests, this reads fresh credentials on each call. progressBar must not
        // be null here, because it is used without a guard.
        String CustomerPhone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String ApiKey = context.getString(R.string.api_key);

        progressBar.setVisibility(View.VISIBLE);
        // A non-null DriverId string selects the by-id endpoint, and it must hold a decimal
        // integer because it goes through Integer.parseInt. Without it, the by-phone update runs
        // with the driver's phone, or with the logged-in customer's phone when no driver phone is
        // given.
        if(DriverId != null)
        {
            Integer DriveId = Integer.parseInt(DriverId);
            // CustomerPhone is passed twice: once with the credentials and once as the phone
            // argument of the update.
            Api.getClient().UpdateSubscriptionById(CustomerPhone, AuthToken, ApiKey, CustomerPhone,
                    FinalPackagePlan, HasFullSolution, FinalPrice, DriveId, FinalPackageType)
                    .enqueue(new Callback<UpdatePackageResData>() {
                        @Override
                        public void onResponse(Call<UpdatePackageResData> call, Response<UpdatePackageResData> response) {
                            // The bar is hidden as soon as any response arrives. Unlike the
                            // configuration fetches, failures here show the user a short toast.
                            progressBar.setVisibility(View.INVISIBLE);

                            if (!response.isSuccessful()) {
                                Print.showToastShort(context, context.getString(R.string.failed));
                                return;
                            }

                            if (response.body().getData() == null) {
                                Print.showToastShort(context, context.getString(R.string.failed));
                                return;
                            }

                            UpdatePackageRes result = response.body().getData();
                            if (result.Success) {

                                // The flow goes on only when the server returns both a login token
                                // and an order id. With either one missing, nothing more happens
                                // and the user stays on the current screen.
                                if (result.LoginToken != null && result.OrderId != null) {
                                    progressBar.setVisibility(View.INVISIBLE);

                                    // LoginToken and OrderId are passed on to the payment-complete
                                    // screen, where OrderId becomes the RequestId extra.
                                    GoToOrderCompletePage(context, result.LoginToken, result.OrderId, activity, forDriver);
                                }
                            } else {
                                //AUTH_FAILED
                                if (result.Note.equals("AUTH_FAILED")) {
                                    // The one-refresh limit again: a second AUTH_FAILED on the
                                    // retried call only logs.
                                    if (authRefreshed != null && authRefreshed) {
                                        Log.i("auth_issue", "UpdateSubscriptionById");
                                    } else {
                                        progressBar.setVisibility(View.VISIBLE);

                                        RefreshTokenTask task = new RefreshTokenTask(context);
                                        task.executeThen(NewToken -> {
                                            if (NewToken != null) {
                                                Singleton.instance().storeValueString("AuthToken", NewToken);

                                                // The retry calls this method again, which reads the
                                                // refreshed AuthToken from the Singleton. Every
                                                // other argument stays the same, so the endpoint and
                                                // the driver id don't change.
                                                UpdatePackageCallAPI(context, progressBar, FinalPackageType,
                                                        FinalPackagePlan, HasFullSolution, FinalPrice, activity,
                                                        forDriver, DriverPhoneNum, DriverId, true);
                                            } else {
                                                Log.i("auth_issue", "UpdateSubscriptionById");
                                            }
                                        });
                                    }
                                } else {
                                    Log.i("auth_issue", "UpdateSubscriptionById");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<UpdatePackageResData> call, Throwable t) {
                            progressBar.setVisibility(View.INVISIBLE);
                            Print.showToastShort(context, context.getString(R.string.failed));
                        }
                    });
        }
        else
        {
            // authRefreshed starts as false here, whatever flag this method received, so the
            // by-phone call gets its own single refresh.
            CallUpdateSubscription(context,activity,CustomerPhone,AuthToken,ApiKey,
                    (DriverPhoneNum != null?DriverPhoneNum:CustomerPhone),FinalPackagePlan,
                    HasFullSolution,FinalPrice,progressBar,forDriver,false);

        }
    }

    public static void UpdatePackageCallAPIUSD(Context context,ProgressBar progressBar,Integer FinalPackageType,
                                               Integer FinalPackagePlan, Boolean HasFullSolution,Double FinalPrice,
                                               Activity activity, String forDriver, String DriverPhoneNum,
                                               String DriverId, Boolean authRefreshed)
    {

        String CustomerPhone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String ApiKey = context.getString(R.string.api_key);

        // The USD endpoints take two prices. From this class InternalPrice is always 0, and
        // FinalPrice is sent as a separate argument.
        double InternalPrice = 0;

        progressBar.setVisibility(View.VISIBLE);
        if(DriverId != null)
        {
            Integer DriveId = Integer.parseInt(DriverId);
            // The argument order differs from the local call: the zero InternalPrice takes the
            // place FinalPrice has there, and FinalPrice moves to the end after the package type.
            Api.getClient().UpdateSubscriptionByIdUSD(CustomerPhone, AuthToken, ApiKey, CustomerPhone,
                    FinalPackagePlan, HasFullSolution, InternalPrice, DriveId, FinalPackageType,FinalPrice)
                    .enqueue(new Callback<UpdatePackageResData>() {
                        @Override
                        public void onResponse(Call<UpdatePackageResData> call, Response<UpdatePackageResData> response) {
                            progressBar.setVisibility(View.INVISIBLE);

                            if (!response.isSuccessful()) {
                                Print.showToastShort(context, context.getString(R.string.failed));
                                return;
                            }

                            if (response.body().getData() == null) {
                                Print.showToastShort(context, context.getString(R.string.failed));
                                return;
                            }

                            UpdatePackageRes result = response.body().getData();
                            if (result.Success) {

                                // Same rule as the local call: navigation needs both a login token
                                // and an order id.
                                if (result.LoginToken != null && result.OrderId != null) {
                                    progressBar.setVisibility(View.INVISIBLE);

                                    GoToOrderCompletePage(context, result.LoginToken, result.OrderId, activity, forDriver);
                                }
                            } else {
                                //AUTH_FAILED
                                if (result.Note.equals("AUTH_FAILED")) {
                                    if (authRefreshed != null && authRefreshed) {
                                        Log.i("auth_issue", "UpdateSubscriptionById");
                                    } else {
                                        progressBar.setVisibility(View.VISIBLE);

                                        RefreshTokenTask task = new RefreshTokenTask(context);
                                        task.executeThen(NewToken -> {
                                            if (NewToken != null) {
                                                Singleton.instance().storeValueString("AuthToken", NewToken);

                                                // The retry stays on the USD by-id endpoint and
                                                // reads the new token from the Singleton.
                                                UpdatePackageCallAPIUSD(context, progressBar, FinalPackageType,
                                                        FinalPackagePlan, HasFullSolution, FinalPrice, activity,
                                                        forDriver, DriverPhoneNum, DriverId, true);
                                            } else {
                                                Log.i("auth_issue", "UpdateSubscriptionById");
                                            }
                                        });
                                    }
                                } else {
                                    Log.i("auth_issue", "UpdateSubscriptionById");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<UpdatePackageResData> call, Throwable t) {
                            progressBar.setVisibility(View.INVISIBLE);
                            Print.showToastShort(context, context.getString(R.string.failed));
                        }
                    });
        }
        else
        {
            // Same phone fallback as the local path, calling the USD by-phone request with its own
            // fresh refresh allowance.
            CallUpdateSubscriptionUSD(context,activity,CustomerPhone,AuthToken,ApiKey,
                    (DriverPhoneNum != null?DriverPhoneNum:CustomerPhone),FinalPackagePlan,
                    HasFullSolution,FinalPrice,progressBar,forDriver,false);

        }
    }

    /**
     * Takes its credentials as arguments instead of reading the Singleton. The retry below
     * therefore passes NewToken directly as AuthToken, besides storing it for later calls.
     */
    private static void CallUpdateSubscription(Context context,Activity activity,String Phone,String AuthToken,
                                               String apiKey,String driverPhone,Integer FinalPackagePlan, Boolean HasFullSolution,
                                               Double FinalPrice,ProgressBar progressBar,String forDriver, Boolean authRefreshed)
    {
        Api.getClient().UpdateSubscription(Phone,AuthToken,apiKey,driverPhone,FinalPackagePlan, HasFullSolution, FinalPrice)
                .enqueue(new Callback<UpdatePackageResData>() {
                    @Override
                    public void onResponse(Call<UpdatePackageResData> call, Response<UpdatePackageResData> response) {
                        // Any response hides the bar first. A later refresh shows it again while
                        // the retry is pending.
                        progressBar.setVisibility(View.INVISIBLE);

                        if (!response.isSuccessful()) {
                            Print.showToastShort(context, context.getString(R.string.failed));
                            return;
                        }

                        // Here an empty envelope is only logged, without the toast that the HTTP
                        // failure path shows.
                        if (response.body().getData() == null) {
                            Log.i("auth_issue", "UpdateSubscription");
                            return;
                        }

                        UpdatePackageRes result = response.body().getData();

                        if (result.Success) {

                            // An order is followed only when both the login token and the order id
                            // are present.
                            if (result.LoginToken != null && result.OrderId != null) {
                                progressBar.setVisibility(View.INVISIBLE);

                                GoToOrderCompletePage(context, result.LoginToken, result.OrderId, activity, forDriver);
                            }

                        } else {
                            //AUTH_FAILED
                            if (result.Note.equals("AUTH_FAILED")) {
                                if (authRefreshed != null && authRefreshed) {
                                    Log.i("auth_issue", "UpdateSubscription");
                                } else {
                                    progressBar.setVisibility(View.VISIBLE);

                                    RefreshTokenTask task = new RefreshTokenTask(context);
                                    task.executeThen(NewToken -> {
                                        if (NewToken != null) {
                                            Singleton.instance().storeValueString("AuthToken", NewToken);

                                            // Phone, apiKey, driverPhone and the package values
                                            // are reused unchanged, and authRefreshed true stops
                                            // any further refresh.
                                            CallUpdateSubscription(context, activity, Phone, NewToken, apiKey, driverPhone,
                                                    FinalPackagePlan, HasFullSolution, FinalPrice, progressBar, forDriver, true);
                                        } else {
                                            Log.i("auth_issue", "UpdateSubscription");
                                        }
                                    });
                                }
                            } else {
                                Log.i("auth_issue", "UpdateSubscription");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdatePackageResData> call, Throwable t) {
                        progressBar.setVisibility(View.INVISIBLE);
                        Print.showToastShort(context, context.getString(R.string.failed));
                    }
                });
    }

    private static void CallUpdateSubscriptionUSD(Context context,Activity activity,String Phone,String AuthToken,
                                                  String apiKey,String driverPhone,Integer FinalPackagePlan, Boolean HasFullSolution,
                                                  Double FinalPrice,ProgressBar progressBar,String forDriver, Boolean authRefreshed)
    {
        // Sent as the zero internal price, with FinalPrice following it as the last argument.
        double InternalPrice = 0;
        Api.getClient().UpdateSubscriptionUSD(Phone,AuthToken,apiKey,driverPhone,FinalPackagePlan,
                HasFullSolution, InternalPrice,FinalPrice)
                .enqueue(new Callback<UpdatePackageResData>() {
                    @Override
                    public void onResponse(Call<UpdatePackageResData> call, Response<UpdatePackageResData> response) {
                        progressBar.setVisibility(View.INVISIBLE);

                        if (!response.isSuccessful()) {
                            Print.showToastShort(context, context.getString(R.string.failed));
                            return;
                        }

                        // As in the local by-phone call, an empty envelope only logs and shows no
                        // toast.
                        if (response.body().getData() == null) {
                            Log.i("auth_issue", "UpdateSubscription");
                            return;
                        }

                        UpdatePackageRes result = response.body().getData();

                        if (result.Success) {

                            if (result.LoginToken != null && result.OrderId != null) {
                                progressBar.setVisibility(View.INVISIBLE);

                                GoToOrderCompletePage(context, result.LoginToken, result.OrderId, activity, forDriver);
                            }

                        } else {
                            //AUTH_FAILED
                            if (result.Note.equals("AUTH_FAILED")) {
                                if (authRefreshed != null && authRefreshed) {
                                    Log.i("auth_issue", "UpdateSubscription");
                                } else {
                                    progressBar.setVisibility(View.VISIBLE);

                                    RefreshTokenTask task = new RefreshTokenTask(context);
                                    task.executeThen(NewToken -> {
                                        if (NewToken != null) {
                                            Singleton.instance().storeValueString("AuthToken", NewToken);

                                            // The retry passes the new token directly, the same
                                            // way as the local by-phone retry.
                                            CallUpdateSubscriptionUSD(context, activity, Phone, NewToken, apiKey, driverPhone,
                                                    FinalPackagePlan, HasFullSolution, FinalPrice, progressBar, forDriver, true);
                                        } else {
                                            Log.i("auth_issue", "UpdateSubscription");
                                        }
                                    });
                                }
                            } else {
                                Log.i("auth_issue", "UpdateSubscription");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdatePackageResData> call, Throwable t) {
                        progressBar.setVisibility(View.INVISIBLE);
                        Print.showToastShort(context, context.getString(R.string.failed));
                    }
                });
    }
    //endregion

    //region Go to Order Completed Page
    public static void GoToOrderCompletePage(Context context,String LoginToken, Integer RequestId,Activity activity,
                                             String forDriver)
    {
        // The intent is built on the activity, which also starts the screen and sets the slide
        // transition.
        Intent intent = new Intent(activity, PaymentCompleteActivity.class);

        intent.putExtra("confirmText", "");
        intent.putExtra("LoginToken", LoginToken);
        // The id is turned into text by concatenation, so a null id would become "null". The
        // callers in this class reach here only with a non-null OrderId.
        intent.putExtra("RequestId", ""+RequestId);
        intent.putExtra("forDriver", forDriver);

        activity.startActivity(intent);

        // The calling activity is not finished, so it stays on the back stack behind the
        // payment-complete screen.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }
    //endregion
}
