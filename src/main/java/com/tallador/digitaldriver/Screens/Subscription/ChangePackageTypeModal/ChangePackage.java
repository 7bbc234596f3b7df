/*
 * Shows a modal dialog for choosing a subscription package, loads package prices from the server's
 * static configuration, and passes the chosen package's pricing to PackagePlanActivity.
 * ChangePackageType builds the dialog, stores the caller's parameters and view references in
 * static fields, builds the package entries and starts GetPackageType. That method's response goes
 * to GetPackagePriceYarly, which fills the static fee fields and calls SetDataToList to bind the
 * list. The select button leads to gotoPackagePlanPage, which reads the same static fields, so
 * until the configuration call succeeds the fees hold zero or values left from an earlier dialog.
 * All state is static, so each new dialog overwrites the previous dialog's views and values, and
 * PackageTypeAdapterModal reads selectedPackageType and simpleList directly.
 */
package com.tallador.digitaldriver.Screens.Subscription.ChangePackageTypeModal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Subscription.PackagePlan.PackagePlanActivity;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.models.PackageTypeModel;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.models.StaticConfiguration;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.models.getStaticConfigurationsData;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.models.getStaticConfigurationsRes;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.StringFormatTask;
import com.tallador.digitaldriver.Task.SubscriptionTask;
import com.tallador.digitaldriver.Task.changeLanguage;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePackage {
    //Subscription variables
    public static int selectedPackageType;
    /**
     * Parsed into selectedVehicle; it decides whether the Biker entry or the Standard and Premium
     * entries are built, and which entries receive prices.
     */
    static String selectedVehicle_str;
    static String language;
    static ListView simpleList;
    static List<StaticConfiguration> list;
    /**
     * Fees parsed from configuration, in taka for BD users and in dollars otherwise. They start at
     * 0 and keep their values across dialogs because they are static.
     */
    static double DigitalDriverBikerYearlyFee;
    static double DigitalDriverBikerMonthlyFeeForMonthlyPaymentMode;
    static double DigitalDriverStandardYearlyFee;
    static double DigitalDriverStandardMonthlyFeeForYearlyPaymentMode, DigitalDriverStandardMonthlyFeeForMonthlyPaymentMode;
    static double DigitalDriverPremiumYearlyFee;
    static double DigitalDriverPremiumMonthlyFeeForYearlyPaymentMode, DigitalDriverPremiumMonthlyFeeForMonthlyPaymentMode;
    static double DigitalDriverFullSolutionPackagePrice;
    static long PremiumSaving = 30;
    static long StandardSaving = 40;
    static Integer selectedVehicle;
    static String GeneralCashBackJson;
    static Button select_btn;
    static ProgressBar spinner;
    /**
     * Passed to the plan screen as the free-trial length; it is filled from the
     * DriveSafeFreemiumPeriod entry, and stays 0 if that entry is absent.
     */
    static long DriveSafeFreemiumPeriod;
    static double DigitalDriverFullSolutionPremiumPackagePrice;
    static Boolean isBdUser;
    static String currency;
    static String forDriver, DriverPhoneNum,DriverId;
    static String OrderBeforePayment;
    static String ForUpgrade;
    static TextView packagePrice;
    /**
     * The order of entries fixes the index that selectedPackageType refers to, while
     * gotoPackagePlanPage branches on each entry's Id.
     */
    static List<PackageTypeModel> packageModeList;

    /**
     * vehicleType is stored as selectedPackageType and used as an index into packageModeList, so
     * with the two entries built here it must be 0 or 1. When it is 0, the adapter also clicks the
     * first row automatically.
     */
    public static void ChangePackageType(Context context, Activity activity, String forDriverParams,
                                         String DriverPhoneNumParams, String DriverIdParams,
                                         String OrderBeforePaymentParams, String ForUpgradeParams,
                                         Integer vehicleType){
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.MyDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(activity);
        View View = inflater.inflate(R.layout.package_type_modal, null, false);
        //Change language
        Singleton.instance(context);
        // A missing value or the literal string "null" falls back to English; any other value that
        // matches neither short code leaves the locale unchanged.
        language = Singleton.instance().fetchValueString("language");
        if (language != null && !language.equals("null")) {
            if (language.equals(context.getString(R.string.Change_language_bengali_short))) {
                changeLanguage.setLocale(activity, context.getString(R.string.Change_language_bengali_short).toLowerCase());
            } else if (language.equals(context.getString(R.string.Change_language_english_short))) {
                changeLanguage.setLocale(activity, context.getString(R.string.Change_language_english_short).toLowerCase());
            }
        } else {
            changeLanguage.setLocale(activity, context.getString(R.string.Change_language_english_short).toLowerCase());
        }
        builder.setView(View);
        // Create and show the AlertDialog
        final AlertDialog alertDialog=builder.create();
        // Touches outside the dialog do not close it, so the cancel icon and the select button are
        // the on-screen ways out.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        simpleList=View.findViewById(R.id.packageListView);
        select_btn=View.findViewById(R.id.select_btn);
        select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPackagePlanPage(context, activity, alertDialog);
            }
        });
        spinner = View.findViewById(R.id.spinner);
        // Kept hidden until GetPackageType shows it for the network call.
        spinner.setVisibility(View.INVISIBLE);
        packagePrice=View.findViewById(R.id.packagePrice);
        // With "1", selectedVehicle is 1, so the else branch below builds the Standard and Premium
        // entries. The Biker entry is built only when this value is 0.
        selectedVehicle_str="1"; //Standard
        forDriver=forDriverParams;
        DriverPhoneNum=DriverPhoneNumParams;
        DriverId=DriverIdParams;
        OrderBeforePayment=OrderBeforePaymentParams;
        ForUpgrade=ForUpgradeParams;
        selectedVehicle=Integer.parseInt(selectedVehicle_str);
        // selectedPackageType is an index into packageModeList, not a package Id. For example, 1
        // selects the Premium entry, whose Id is 2.
        selectedPackageType=vehicleType;

        //Prepare list of items we depict in the package modal
        packageModeList=new ArrayList<PackageTypeModel>();
       if (selectedVehicle==0){//Biker
           //Create Biker package type info
           PackageTypeModel bikerPackage=new PackageTypeModel();
           bikerPackage.Id=0;
           bikerPackage.Name=context.getString(R.string.biker_package);
           bikerPackage.Properties=new String[] {context.getString(R.string.sleep_alert),context.getString(R.string.overspeed_alert),
                   context.getString(R.string.digital_refuel),context.getString(R.string.trip_history),context.getString(R.string.driver_performance),
                   context.getString(R.string.speedbreaker_alert)};
           packageModeList.add(bikerPackage);
       }else{
           //Create Standard package type info depending on vehicle selected
           PackageTypeModel StandardPackage=new PackageTypeModel();
           // The Ids 0, 1 and 2 are what gotoPackagePlanPage matches to pick the Biker, Standard
           // or Premium fee fields.
           StandardPackage.Id=1;
           StandardPackage.Name=context.getString(R.string.standard_package);
           StandardPackage.Properties=new String[] {context.getString(R.string.sleep_alert), context.getString(R.string.overspeed_alert),
                   context.getString(R.string.livetracking),
                   context.getString(R.string.digital_refuel),context.getString(R.string.trip_history),context.getString(R.string.speedbreaker_alert)};
           packageModeList.add(StandardPackage);

           //Create Premium package type info depending on vehicle selected
           PackageTypeModel PremiumPackage=new PackageTypeModel();
           PremiumPackage.Id=2;
           PremiumPackage.Name=context.getString(R.string.premium_package);
           PremiumPackage.Properties=new String[] {context.getString(R.string.sleep_alert), context.getString(R.string.overspeed_alert),
                   context.getString(R.string.livetracking), context.getString(R.string.digital_refuel),context.getString(R.string.trip_history),
                   context.getString(R.string.driver_performance),context.getString(R.string.video_clip_record),context.getString(R.string.speedbreaker_alert)};
           packageModeList.add(PremiumPackage);
       }

        //Cancel dialog
        ImageView cancel=View.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        //Get all billing cycle packages
        isBdUser = GetSavedData.IsBdUser(context);
        // Set before the network call, because SetDataToList puts this prefix on every price it
        // shows.
        currency = context.getString(R.string.bdt);
        if (!isBdUser) {
            currency = context.getString(R.string.usd);
        }
        // false marks this as the first attempt, which leaves room for one token refresh and
        // retry.
        GetPackageType(packageModeList,context,activity,false);
    }

    /**
     * authRefreshed limits the request to one retry: after an AUTH_FAILED note it refreshes the
     * token once and calls itself with true. A second AUTH_FAILED only logs the error.
     */
    private static void GetPackageType(List<PackageTypeModel> packageModeList, Context context, Activity activity,Boolean authRefreshed) {
        //Get user phone number
        String phoneNum = Singleton.instance().fetchValueString("phone");
        String Authtoken = Singleton.instance().fetchValueString("AuthToken");
        String api_key = context.getString(R.string.api_key);
        ChangePackage.spinner.setVisibility(View.VISIBLE);
        Call<getStaticConfigurationsData> call = Api.getClient().GetStaticConfigurations(phoneNum, Authtoken, api_key);
        call.enqueue(new Callback<getStaticConfigurationsData>() {
            @Override
            public void onResponse(Call<getStaticConfigurationsData> call, Response<getStaticConfigurationsData> response) {
                // A non-2xx response hides the spinner and leaves the list unbound.
                if (!response.isSuccessful()) {
                    ChangePackage.spinner.setVisibility(View.INVISIBLE);
                    return;
                }
                //Success
                if (response.body().getData() != null) {
                    getStaticConfigurationsRes staticConfigData = response.body().getData();
                    if (staticConfigData.Success) {
                        //success
                        list = staticConfigData.staticConfigurations;
                        GeneralCashBackJson = staticConfigData.GeneralCashBackJson;
                        // An empty configuration list leaves the ListView without an adapter, so
                        // no package rows are shown.
                        if (list.size() > 0) {
                            //getPackagePrice
                            GetPackagePriceYarly(list,packageModeList, context, activity);
                        }
                    } else if (staticConfigData.Note.equals("AUTH_FAILED")) {
                        // re-try only once after refreshing the token - to avoid infinite loop
                        if (authRefreshed != null && authRefreshed) {
                            // The token was already refreshed once, so the request is not
                            // repeated.
                            Log.i("auth_issue", "GetStaticConfigurations");

                        } else {
                            ChangePackage.spinner.setVisibility(View.VISIBLE);
                            RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);

                            // Runs once the refresh task has finished. A non-null result
                            // is the new token, and it is stored before the retry so the retry
                            // sends it.
                            refreshTokenTask.executeThen(is_success -> {
                                // The callback value is the new token string, or null when the
                                // refresh failed.
                                if (is_success != null) {
                                    Singleton.instance().storeValueString("AuthToken", is_success);
                                    GetPackageType(packageModeList, context, activity, true);
                                } else {
                                    Log.i("auth_issue", "GetStaticConfigurations");
                                }
                            });

                        }
                    } else {
                        // Any other failure note is only logged, and the dialog stays with no
                        // rows.
                        Log.i("auth_issue", "GetStaticConfigurations");
                    }
                }
                // This also runs right after the refresh is started, so the spinner is hidden
                // while the refresh is pending; the retried call makes it visible again when it
                // starts.
                ChangePackage.spinner.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<getStaticConfigurationsData> call, Throwable t) {
                // Network or parse failures only hide the spinner and log the error, so the dialog
                // stays open with no list.
                ChangePackage.spinner.setVisibility(View.INVISIBLE);
                Log.e("fuel list", "exception: " + t.getMessage());
            }
        });
    }

    /**
     * Each base key is parsed with Integer.parseInt, so its value must be a whole number or
     * NumberFormatException is thrown; the USD keys accept decimals. For users outside BD, a base
     * entry is skipped when its USD entry is in the list, so list order does not matter. Names not
     * listed here are ignored.
     */
    private static void GetPackagePriceYarly(List<StaticConfiguration> list,List<PackageTypeModel> packageModeList, Context context, Activity activity) {
        // Entries are handled one by one, and the package prices and the list are refreshed after
        // each entry, not once at the end.
        for (StaticConfiguration obj : list) {
            if (!isBdUser && SubscriptionTask.hasConfiguration(list, obj.ConfigurationName + "USD"))
                continue;

            switch (obj.ConfigurationName) {
                case "DigitalDriverBikerYearlyFee": //Biker
                    // The whole number is widened to double; for example "1500" is stored as
                    // 1500.0.
                    DigitalDriverBikerYearlyFee = Integer.parseInt(obj.ConfigurationValue);
                    break;
                case "DigitalDriverBikerYearlyFeeUSD":
                    // BD users ignore every USD entry, so the base value is kept whether it comes
                    // before or after the USD entry.
                    if (isBdUser) {
                        break;
                    }
                    DigitalDriverBikerYearlyFee = Double.parseDouble(obj.ConfigurationValue);
                    break;
                case "DigitalDriverBikerMonthlyFeeForMonthlyPaymentMode":
                    DigitalDriverBikerMonthlyFeeForMonthlyPaymentMode = Integer.parseInt(obj.ConfigurationValue);
                    break;
                case "DigitalDriverBikerMonthlyFeeForMonthlyPaymentModeUSD":
                    if (isBdUser) {
                        break;
                    }
                    DigitalDriverBikerMonthlyFeeForMonthlyPaymentMode = Double.parseDouble(obj.ConfigurationValue);
                    break;
                case "DigitalDriverStandardYearlyFee": //Standard
                    DigitalDriverStandardYearlyFee = Integer.parseInt(obj.ConfigurationValue);
                    break;
                case "DigitalDriverStandardYearlyFeeUSD":
                    if (isBdUser) {
                        break;
                    }
                    DigitalDriverStandardYearlyFee = Double.parseDouble(obj.ConfigurationValue);
                    break;
                case "DigitalDriverStandardMonthlyFeeForYearlyPaymentMode":
                    DigitalDriverStandardMonthlyFeeForYearlyPaymentMode = Integer.parseInt(obj.ConfigurationValue);
                    break;
                case "DigitalDriverStandardMonthlyFeeForYearlyPaymentModeUSD":
                    if (isBdUser) {
                        break;
                    }
                    DigitalDriverStandardMonthlyFeeForYearlyPaymentMode = Double.parseDouble(obj.ConfigurationValue);
                    break;
                case "DigitalDriverStandardMonthlyFeeForMonthlyPaymentMode":
                    DigitalDriverStandardMonthlyFeeForMonthlyPaymentMode = Integer.parseInt(obj.ConfigurationValue);
                    break;
                case "DigitalDriverStandardMonthlyFeeForMonthlyPaymentModeUSD":
                    if (isBdUser) {
                        break;
                    }
                    DigitalDriverStandardMonthlyFeeForMonthlyPaymentMode = Double.parseDouble(obj.ConfigurationValue);
                    break;
                case "DigitalDriverPremiumYearlyFee": //Premium
                    DigitalDriverPremiumYearlyFee = Integer.parseInt(obj.ConfigurationValue);
                    break;
                case "DigitalDriverPremiumYearlyFeeUSD":
                    if (isBdUser) {
                        break;
                    }
                    DigitalDriverPremiumYearlyFee = Double.parseDouble(obj.ConfigurationValue);
                    break;

                case "DigitalDriverPremiumMonthlyFeeForYearlyPaymentMode":
                    DigitalDriverPremiumMonthlyFeeForYearlyPaymentMode = Integer.parseInt(obj.ConfigurationValue);
                    break;
                case "DigitalDriverPremiumMonthlyFeeForYearlyPaymentModeUSD":
                    if (isBdUser) {
                        break;
                    }
                    DigitalDriverPremiumMonthlyFeeForYearlyPaymentMode = Double.parseDouble(obj.ConfigurationValue);
                    break;
                case "DigitalDriverPremiumMonthlyFeeForMonthlyPaymentMode":
                    DigitalDriverPremiumMonthlyFeeForMonthlyPaymentMode = Integer.parseInt(obj.ConfigurationValue);
                    break;
                case "DigitalDriverPremiumMonthlyFeeForMonthlyPaymentModeUSD":
                    if (isBdUser) {
                        break;
                    }
                    DigitalDriverPremiumMonthlyFeeForMonthlyPaymentMode = Double.parseDouble(obj.ConfigurationValue);
                    break;
                case "DigitalDriverFullSolutionPackagePrice": //FullSolution
                    DigitalDriverFullSolutionPackagePrice = Integer.parseInt(obj.ConfigurationValue);
                    break;
                case "DigitalDriverFullSolutionPremiumPackagePrice": //FullSolution
                    DigitalDriverFullSolutionPremiumPackagePrice = Integer.parseInt(obj.ConfigurationValue);
                    break;
                case "DriveSafeFreemiumPeriod":
                    // Parsed as int and widened to long. A value that is not a whole number throws
                    // NumberFormatException, as the base fees do.
                    DriveSafeFreemiumPeriod = Integer.parseInt(obj.ConfigurationValue);
                    break;
            }
            // Only yearly fees are shown as prices. String.valueOf on a double adds a decimal
            // part, for example 1500.0 becomes "1500.0", and StringFormatTask formats that string
            // for display.
            if (selectedVehicle==0) {//Biker
                packageModeList.get(0).Price = String.valueOf(DigitalDriverBikerYearlyFee);
            }else if (selectedVehicle==1){//Standard
                // Index 0 is Standard and index 1 is Premium, matching the order in which
                // ChangePackageType added them.
                packageModeList.get(0).Price = String.valueOf(DigitalDriverStandardYearlyFee);
                packageModeList.get(1).Price = String.valueOf(DigitalDriverPremiumYearlyFee);
            }
            // Called once per configuration entry, so a new adapter is created each time, and the
            // last call shows prices built from all entries.
            SetDataToList(packageModeList, context,activity);
        }
    }

    /**
     * A new adapter starts with its first-row flag cleared, so when index 0 is selected, each call
     * triggers one automatic click on row 0.
     */
    private static void SetDataToList(List<PackageTypeModel> list, Context context, Activity activity) {
        PackageTypeAdapterModal customAdapter = new  PackageTypeAdapterModal(context,list);
        simpleList.setAdapter(customAdapter);
        // selectedPackageType must be a valid index into list, or get throws
        // IndexOutOfBoundsException.
        String priceText=currency+" "+ StringFormatTask.FormatStringPrice(context,list.get(selectedPackageType).Price);
        packagePrice.setText(priceText);
        simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row position becomes the shared selection that the adapter and
                // gotoPackagePlanPage read.
                selectedPackageType = position;
                // Makes the list rebuild its rows, so the row that was clicked expands and the
                // others collapse.
                customAdapter.notifyDataSetChanged();
                // The button becomes enabled only through this listener, either by a user tap or
                // by the adapter's automatic click on row 0.
                select_btn.setEnabled(true);
                String priceText=currency+" "+StringFormatTask.FormatStringPrice(context,list.get(position).Price);
                packagePrice.setText(priceText);
            }
        });
    }

    /**
     * Chooses fee fields by the selected entry's Id, not its position. Each yearly-mode monthly
     * price is the yearly fee divided by 12, and the saving compares twelve monthly payments with
     * one yearly payment. An Id outside 0 to 2 leaves all four values at 0.
     */
    private static void gotoPackagePlanPage(Context context,Activity activity,AlertDialog alertDialog) {
        double yearlyPrice = 0;
        double monthlyPriceYearlyMode=0;
        double monthlyPriceMonthlyMode=0;
        double saving=0;

        //Get custom prices based on package selected
        if (packageModeList.get(selectedPackageType).Id==0){
            //Biker
            monthlyPriceMonthlyMode=DigitalDriverBikerMonthlyFeeForMonthlyPaymentMode;
            yearlyPrice=DigitalDriverBikerYearlyFee;
            // For example, a yearly fee of 1500 gives 125 per month.
            monthlyPriceYearlyMode=(yearlyPrice/12);
            // With a monthly fee of 150: 150 * 12 = 1800, (1800 - 1500) / 1800 * 100 = 16.67,
            // which calculateSaving rounds up to 17.
            saving = calculateSaving((DigitalDriverBikerMonthlyFeeForMonthlyPaymentMode*12), yearlyPrice);

        }else if (packageModeList.get(selectedPackageType).Id==1){
            //Standard
            monthlyPriceMonthlyMode=DigitalDriverStandardMonthlyFeeForMonthlyPaymentMode;
            yearlyPrice=DigitalDriverStandardYearlyFee;
            monthlyPriceYearlyMode=(yearlyPrice/12);
            saving = calculateSaving((DigitalDriverStandardMonthlyFeeForMonthlyPaymentMode*12), yearlyPrice);

        } else if (packageModeList.get(selectedPackageType).Id==2) {
            //Premium
            monthlyPriceMonthlyMode=DigitalDriverPremiumMonthlyFeeForMonthlyPaymentMode;
            yearlyPrice=DigitalDriverPremiumYearlyFee;
            monthlyPriceYearlyMode=(yearlyPrice/12);
            saving=calculateSaving((DigitalDriverPremiumMonthlyFeeForMonthlyPaymentMode*12), yearlyPrice);
        }

        long freeTrial = DriveSafeFreemiumPeriod;

        Intent intent = new Intent(activity, PackagePlanActivity.class);
        // Every numeric extra is sent as a string; a double with "" appended gives text such as
        // "1500.0".
        intent.putExtra("yearlyPrice", yearlyPrice + "");
        intent.putExtra("monthlyPriceYearlyMode", monthlyPriceYearlyMode + "");
        intent.putExtra("monthlyPriceMonthlyMode", monthlyPriceMonthlyMode + "");
        intent.putExtra("saving", saving + "");
        intent.putExtra("freeTrial", freeTrial + "");
        intent.putExtra("DigitalDriverFullSolutionPackagePrice", DigitalDriverFullSolutionPackagePrice+"");
        // Sends the package Id, not the list position, so Premium is sent as "2".
        intent.putExtra("selectedPackageType", packageModeList.get(selectedPackageType).Id+ "");
        intent.putExtra("GeneralCashBackJson", GeneralCashBackJson);
        intent.putExtra("hasPackageTypeAlready", "false");
        intent.putExtra("freeTrialOption", "false");
        intent.putExtra("forDriver", forDriver);
        intent.putExtra("DriverPhoneNum", DriverPhoneNum);
        intent.putExtra("DriverId", DriverId);
        intent.putExtra("OrderBeforePayment", OrderBeforePayment);
        intent.putExtra("ForUpgrade", ForUpgrade);

        intent.putExtra("FromPackageTypeModal","true");
        // The activity is started before the calling activity is finished. The slide animation is
        // set after finish, and the dialog is dismissed last.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        alertDialog.dismiss();
    }

    /**
     * Returns the percentage of monthlyCalPrice saved by paying yearlyPrice, rounded up to a whole
     * number. A monthlyCalPrice of 0 divides by zero in double arithmetic, which gives negative
     * infinity when yearlyPrice is positive and NaN when both are 0.
     */
    private static Double calculateSaving(double monthlyCalPrice, double yearlyPrice) {
        double temp = ((monthlyCalPrice - yearlyPrice) / monthlyCalPrice) * 100;
        return Math.ceil(temp);
    }
}
