/*
 * Shows the subscription packages offered for the chosen vehicle, loads their fees from the
 * server's static configuration and passes the chosen package's pricing to the plan screen.
 * onCreate builds the package list: one biker package for vehicle 0, and standard and premium
 * packages for other vehicles. It then starts GetPackageType, whose callback hands the
 * configuration entries to GetPackagePriceYarly, which fills the fee fields and gives the list to
 * SetDataToList. The static selectedPackageType and simpleList are shared with PackageTypeAdapter,
 * which reads the selection to highlight a row and clicks row 0 through simpleList. Next stays
 * disabled until such a click, and rows appear only once fees have arrived; any fee missing from
 * the configuration stays 0.
 */
package com.tallador.digitaldriver.Screens.Subscription.PackageType;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.MyDriver.DriverList.MydriverActivity;
import com.tallador.digitaldriver.Screens.Subscription.PackagePlan.PackagePlanActivity;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.models.PackageTypeModel;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.models.StaticConfiguration;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.models.getStaticConfigurationsData;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.models.getStaticConfigurationsRes;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.StringFormatTask;
import com.tallador.digitaldriver.Task.SubscriptionTask;
import com.tallador.digitaldriver.Task.changeLanguage;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PackageTypeActivity extends AppCompatActivity {
    Button back_btn, next_btn;
    ProgressBar spinner;
    String language, selectedVehicle_str, forDriver, currency, OrderBeforePayment, ForUpgrade;
    String DriverPhoneNum, DriverId;
    TextView packagePrice;
    Integer selectedVehicle;
    /**
     * Public and static so PackageTypeAdapter can read it while drawing rows. It is an index into
     * packageModeList, not a package Id, so for cars index 0 means the standard package with Id 1.
     */
    public static int selectedPackageType; // it should be initially 0. As we set the first elemets of the list fot being selected
    List<PackageTypeModel> packageModeList;
    /**
     * Static so the adapter can call performItemClick on it. onDestroy clears it only while it
     * still points at this instance's view.
     */
    static ListView simpleList;

    /**
     * Fees start at 0, so an entry that never arrives leaves 0 both in the price label and in the
     * extras sent to the plan page. GetPackagePriceYarly overwrites them with USD values for
     * non-BD users and with plain values for BD users.
     */
    double DigitalDriverFullSolutionPackagePrice = 0,
            DigitalDriverStandardYearlyFee = 0,
            DigitalDriverPremiumYearlyFee = 0,
            DigitalDriverStandardMonthlyFeeForMonthlyPaymentMode = 0,
            DigitalDriverStandardMonthlyFeeForYearlyPaymentMode = 0,
            DigitalDriverPremiumMonthlyFeeForMonthlyPaymentMode = 0,
            DigitalDriverPremiumMonthlyFeeForYearlyPaymentMode = 0,
            DigitalDriverFullSolutionPremiumPackagePrice = 0,
            DigitalDriverBikerYearlyFee = 0,
            DigitalDriverBikerMonthlyFeeForMonthlyPaymentMode = 0;
    /**
     * DriveSafeFreemiumPeriod is parsed as an int from the configuration and forwarded unchanged
     * as the freeTrial extra.
     */
    long DriveSafeFreemiumPeriod = 0, StandardSaving = 40, PremiumSaving = 30;
    List<StaticConfiguration> list;
    String GeneralCashBackJson;
    Boolean isBdUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Singleton.instance(getApplicationContext());
        language = Singleton.instance().fetchValueString("language");

        // A missing stored language or the text "null" falls back to English. Any stored value
        // other than the Bengali or English short name leaves the locale as it is.
        if (language == null || language.equals("null")) {
            changeLanguage.setLocale(PackageTypeActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
        } else {
            if (language.equals(getString(R.string.Change_language_bengali_short))) {
                changeLanguage.setLocale(PackageTypeActivity.this, getString(R.string.Change_language_bengali_short).toLowerCase());
            } else if (language.equals(getString(R.string.Change_language_english_short))) {
                changeLanguage.setLocale(PackageTypeActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
            }
        }

        // Inflated after setLocale so the layout's strings resolve in the chosen language.
        setContentView(R.layout.activity_package_type);

        getSupportActionBar().setTitle(getString(R.string.dd_page_title));
        //enabling action bar app icon and behaving it as toggle button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        simpleList = findViewById(R.id.packageListView);


        next_btn = findViewById(R.id.next_btn);
        // The adapter's automatic click on row 0 is what normally enables this button, once the
        // list has been filled.
        next_btn.setEnabled(false);

        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPackagePlanPage();
            }
        });

        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);
        packagePrice = findViewById(R.id.packagePrice);

        //Get the extra message data which passed from previous activity
        Intent intent = getIntent();
        selectedVehicle_str = intent.getStringExtra("selectedVehicle");
        forDriver = intent.getStringExtra("forDriver");
        DriverPhoneNum = intent.getStringExtra("DriverPhoneNum");
        DriverId = intent.getStringExtra("DriverId");
        OrderBeforePayment = intent.getStringExtra("OrderBeforePayment");
        ForUpgrade = intent.getStringExtra("ForUpgrade");

        // parseInt throws NumberFormatException when the extra is missing or is not a number, so
        // callers must pass selectedVehicle as a numeric string.
        selectedVehicle = Integer.parseInt(selectedVehicle_str);
        // Reset here because the static field keeps whatever index an earlier instance of this
        // screen left behind.
        selectedPackageType = 0; // delaring the initial state of package selection

        // Add the premium, normal , biker package type to static list
        packageModeList = new ArrayList<>();
        // Vehicle 0 gets a single biker package with Id 0. Any other value gets standard (Id 1)
        // and then premium (Id 2), and GetPackagePriceYarly writes prices to list indexes in that
        // same order.
        if (selectedVehicle == 0) {
            PackageTypeModel type = new PackageTypeModel();
            type.Id = 0;
            type.Name = getString(R.string.biker_package);
            type.Properties = new String[]{getString(R.string.sleep_alert),
                    getString(R.string.overspeed_alert),
                    getString(R.string.digital_refuel),
                    getString(R.string.trip_history),
                    getString(R.string.driver_performance),
                    getString(R.string.speedbreaker_alert)};
            packageModeList.add(type);
        } else {
            PackageTypeModel type = new PackageTypeModel();
            type.Id = 1;
            type.Name = getString(R.string.standard_package);
            type.Properties = new String[]{getString(R.string.sleep_alert),
                    getString(R.string.overspeed_alert),
                    getString(R.string.livetracking),
                    getString(R.string.digital_refuel),
                    getString(R.string.trip_history),
                    getString(R.string.speedbreaker_alert)};
            packageModeList.add(type);

            PackageTypeModel type2 = new PackageTypeModel();
            type2.Id = 2;
            type2.Name = getString(R.string.premium_package);
            type2.Properties = new String[]{getString(R.string.sleep_alert),
                    getString(R.string.overspeed_alert),
                    getString(R.string.livetracking),
                    getString(R.string.digital_refuel),
                    getString(R.string.trip_history),
                    getString(R.string.driver_performance),
                    getString(R.string.video_clip_record),
                    getString(R.string.speedbreaker_alert)};
            packageModeList.add(type2);
        }

        // get the the type of the user. if bd retuen true or else it will return false.
        isBdUser = GetSavedData.IsBdUser(getApplicationContext());

        currency = getResources().getString(R.string.bdt);
        // The currency only prefixes the displayed price; which fee values are read is decided
        // separately by isBdUser in GetPackagePriceYarly.
        if (!isBdUser) {
            currency = getResources().getString(R.string.usd);
        }

        // call the api for getting the package type
        this.GetPackageType(packageModeList, false);
    }

    /**
     * get the package type data api call
     *
     * @param packageModeList
     * @param DidAuthRefresh
     */
    private void GetPackageType(List<PackageTypeModel> packageModeList, Boolean DidAuthRefresh) {
        String Phone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String ApiKey = getString(R.string.api_key);
        //Display progress bar
        spinner.setVisibility(View.VISIBLE);

        // Calling api for getting the static configurations
        Api.getClient().GetStaticConfigurations(Phone, AuthToken, ApiKey).enqueue(new Callback<getStaticConfigurationsData>() {
            @Override
            public void onResponse(Call<getStaticConfigurationsData> call, Response<getStaticConfigurationsData> response) {

                // A non-2xx response only hides the spinner, so the list stays empty and Next
                // stays disabled.
                if (!response.isSuccessful()) {
                    spinner.setVisibility(View.INVISIBLE);
                    return;
                }

                // A null data payload skips all handling and only reaches the spinner reset below.
                if (response.body().getData() != null) {
                    getStaticConfigurationsRes responseDt = response.body().getData();
                    if (responseDt.Success == true) {
                        list = responseDt.staticConfigurations;
                        GeneralCashBackJson = responseDt.GeneralCashBackJson;

                        // Get the package type price
                        if (list.size() > 0) {
                            GetPackagePriceYarly(list, packageModeList);
                        }
                    } else if (responseDt.Note.equals("AUTH_FAILED")) {
                        // The retry passes true, so a second AUTH_FAILED shows a toast instead of
                        // refreshing again. This allows at most one refresh per screen load.
                        if (DidAuthRefresh != null && DidAuthRefresh == true) {
                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                        } else {
                            //Display progress bar
                            spinner.setVisibility(View.VISIBLE);
                            next_btn.setEnabled(false);

                            //Begin Refresh Token Task
                            RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                            // Runs on the main thread once the refresh task has finished. The
                            // stored token is then replaced before the request is repeated with
                            // DidAuthRefresh set to true.
                            refreshTokenTask.executeThen(res -> {
                                if (res != null) {
                                    Singleton.instance().storeValueString("AuthToken", res);
                                    // re run this api
                                    GetPackageType(packageModeList, true);
                                } else {
                                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                }
                            });
                        }

                    } else {
                        Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                    }
                }

                spinner.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<getStaticConfigurationsData> call, Throwable t) {
                // A network or conversion failure is only logged; the user sees no message and the
                // list stays empty.
                spinner.setVisibility(View.INVISIBLE);
                Log.e("fuel list", "exception: " + t.getMessage());
            }
        });
    }

    /**
     * extract the package type price
     *
     * @param configurations
     * @param packageModels
     */
    private void GetPackagePriceYarly(List<StaticConfiguration> configurations, List<PackageTypeModel> packageModels) {

        // Example: for a non-BD user, if the list has DigitalDriverStandardYearlyFee=1200 and
        // DigitalDriverStandardYearlyFeeUSD=15, the plain entry is skipped and the USD case sets
        // 15. A BD user reads 1200, and the USD case is ignored by its guard. Either way the
        // result does not depend on the order of the entries.
        for (StaticConfiguration type : configurations) {
            // A non-BD user skips a plain entry whenever hasConfiguration reports its USD-suffixed
            // name, so a USD value cannot be overwritten by a later BDT one. A plain entry with no
            // USD counterpart is still read.
            if (isBdUser == false && SubscriptionTask.hasConfiguration(configurations, type.ConfigurationName + "USD"))
                continue;
            switch (type.ConfigurationName) {
                case "DigitalDriverFullSolutionPackagePrice":
                    // Double.parseDouble throws on a value that is not a number, which ends the
                    // loop inside the callback.
                    DigitalDriverFullSolutionPackagePrice = Double.parseDouble(type.ConfigurationValue);
                    break;
                case "DigitalDriverStandardYearlyFee":
                    DigitalDriverStandardYearlyFee = Double.parseDouble(type.ConfigurationValue);
                    break;
                // USD entries replace the BDT fee only for non-BD users, who skip a plain entry
                // that has a USD counterpart in the list.
                case "DigitalDriverStandardYearlyFeeUSD":
                    if (isBdUser == false) {
                        DigitalDriverStandardYearlyFee = Double.parseDouble(type.ConfigurationValue);
                    }
                    break;
                case "DigitalDriverPremiumYearlyFee":
                    DigitalDriverPremiumYearlyFee = Double.parseDouble(type.ConfigurationValue);
                    break;
                case "DigitalDriverPremiumYearlyFeeUSD":
                    if (isBdUser == false) {
                        DigitalDriverPremiumYearlyFee = Double.parseDouble(type.ConfigurationValue);
                    }
                    break;
                case "DigitalDriverStandardMonthlyFeeForMonthlyPaymentMode":
                    DigitalDriverStandardMonthlyFeeForMonthlyPaymentMode = Double.parseDouble(type.ConfigurationValue);
                    break;
                case "DigitalDriverStandardMonthlyFeeForYearlyPaymentMode":
                    DigitalDriverStandardMonthlyFeeForYearlyPaymentMode = Double.parseDouble(type.ConfigurationValue);
                    break;
                case "DigitalDriverStandardMonthlyFeeForMonthlyPaymentModeUSD":
                    if (isBdUser == false) {
                        DigitalDriverStandardMonthlyFeeForMonthlyPaymentMode = Double.parseDouble(type.ConfigurationValue);
                    }
                    break;
                case "DigitalDriverStandardMonthlyFeeForYearlyPaymentModeUSD":
                    if (isBdUser == false) {
                        DigitalDriverStandardMonthlyFeeForYearlyPaymentMode = Double.parseDouble(type.ConfigurationValue);
                    }
                    break;
                case "DigitalDriverPremiumMonthlyFeeForMonthlyPaymentMode":
                    DigitalDriverPremiumMonthlyFeeForMonthlyPaymentMode = Double.parseDouble(type.ConfigurationValue);
                    break;
                case "DigitalDriverPremiumMonthlyFeeForYearlyPaymentMode":
                    DigitalDriverPremiumMonthlyFeeForYearlyPaymentMode = Double.parseDouble(type.ConfigurationValue);
                    break;
                case "DigitalDriverPremiumMonthlyFeeForMonthlyPaymentModeUSD":
                    if (isBdUser == false) {
                        DigitalDriverPremiumMonthlyFeeForMonthlyPaymentMode = Double.parseDouble(type.ConfigurationValue);
                    }
                    break;
                case "DigitalDriverPremiumMonthlyFeeForYearlyPaymentModeUSD":
                    if (isBdUser == false) {
                        DigitalDriverPremiumMonthlyFeeForYearlyPaymentMode = Double.parseDouble(type.ConfigurationValue);
                    }
                    break;
                case "DigitalDriverFullSolutionPremiumPackagePrice":
                    DigitalDriverFullSolutionPremiumPackagePrice = Double.parseDouble(type.ConfigurationValue);
                    break;
                case "DigitalDriverBikerYearlyFee":
                    DigitalDriverBikerYearlyFee = Double.parseDouble(type.ConfigurationValue);
                    break;
                case "DigitalDriverBikerYearlyFeeUSD":
                    if (isBdUser == false) {
                        DigitalDriverBikerYearlyFee = Double.parseDouble(type.ConfigurationValue);
                    }
                    break;
                case "DigitalDriverBikerMonthlyFeeForMonthlyPaymentMode":
                    DigitalDriverBikerMonthlyFeeForMonthlyPaymentMode = Double.parseDouble(type.ConfigurationValue);
                    break;
                case "DigitalDriverBikerMonthlyFeeForMonthlyPaymentModeUSD":
                    if (isBdUser == false) {
                        DigitalDriverBikerMonthlyFeeForMonthlyPaymentMode = Double.parseDouble(type.ConfigurationValue);
                    }
                    break;
                case "DriveSafeFreemiumPeriod":
                    // Parsed with Integer.parseInt, so a fractional value throws, and the result
                    // is widened into the long field.
                    DriveSafeFreemiumPeriod = Integer.parseInt(type.ConfigurationValue);
                    break;
                default:

                    break;
            }
            // SetUp price
            if (selectedVehicle == 0) {
                packageModels.get(0).Price = String.valueOf(DigitalDriverBikerYearlyFee);
            } else if (selectedVehicle == 1) {
                packageModels.get(0).Price = String.valueOf(DigitalDriverStandardYearlyFee);
                packageModels.get(1).Price = String.valueOf(DigitalDriverPremiumYearlyFee);
            }
            // Runs inside the loop, so a new adapter is built and set once for each configuration
            // entry.
            SetDataToList(packageModels);
        }
    }

    /**
     * set the data to list and show the package types
     *
     * @param list
     */
    private void SetDataToList(List<PackageTypeModel> list) {

        // The adapter reads the static selectedPackageType to pick the highlighted row and clicks
        // row 0 once on its first draw.
        PackageTypeAdapter customAdapter = new PackageTypeAdapter(getApplicationContext(), list);
        simpleList.setAdapter(customAdapter);

        // set the initial packageprice
        String defaultPrice = currency + " " + StringFormatTask.FormatStringPrice(getApplicationContext(), list.get(0).Price);
        packagePrice.setText(defaultPrice);

        simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list is the same object as packageModeList, so this index picks the same entry
                // that gotoPackagePlanPage reads.
                selectedPackageType = position;
                // Redraws the rows so the adapter moves the highlight and the property list to the
                // new index.
                customAdapter.notifyDataSetChanged();
                next_btn.setEnabled(true);
                // set the packageprice
                String priceTxt = currency + " " + StringFormatTask.FormatStringPrice(getApplicationContext(), list.get(position).Price);
                packagePrice.setText(priceTxt);

            }
        });
    }

    //action for action bar items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow closes the screen with the same slide animation as the back
        // button.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * for mobile back button click event
     */
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Only clear the static list if it still belongs to this instance.
        if (simpleList == findViewById(R.id.packageListView)) {
            simpleList = null;
        }
        super.onDestroy();
    }

    /**
     * action for the next button, opens the package plan page
     */
    private void gotoPackagePlanPage() {
        // calculate the price of package and pass it to the package plan page
        Double yearlyPrice = 0.0;
        Double monthlyPriceForYearlyPaymentMode = 0.0;
        Double monthlyPriceForMonthlyPaymentMode = 0.0;
        Double saving = 0.0;

        // Branches on the package Id, not the row index, because the biker list has Id 0 at index
        // 0 while the car list has Id 1 at index 0.
        if (packageModeList.get(selectedPackageType).Id == 0) {
            yearlyPrice = DigitalDriverBikerYearlyFee;
            // The yearly fee spread over twelve months, e.g. 1200 / 12 = 100 per month.
            monthlyPriceForYearlyPaymentMode = yearlyPrice / 12;
            monthlyPriceForMonthlyPaymentMode = DigitalDriverBikerMonthlyFeeForMonthlyPaymentMode;
            // Compares twelve monthly payments with one yearly payment, e.g. monthly 150 gives
            // 1800 against 1200, which calculateSaving turns into 34.
            saving = calculateSaving(monthlyPriceForMonthlyPaymentMode * 12, yearlyPrice);
        } else if (packageModeList.get(selectedPackageType).Id == 1) {
            yearlyPrice = DigitalDriverStandardYearlyFee;
            monthlyPriceForYearlyPaymentMode = yearlyPrice / 12;
            monthlyPriceForMonthlyPaymentMode = DigitalDriverStandardMonthlyFeeForMonthlyPaymentMode;
            saving = calculateSaving(monthlyPriceForMonthlyPaymentMode * 12, yearlyPrice);
        } else if (packageModeList.get(selectedPackageType).Id == 2) {
            yearlyPrice = DigitalDriverPremiumYearlyFee;
            monthlyPriceForYearlyPaymentMode = yearlyPrice / 12;
            monthlyPriceForMonthlyPaymentMode = DigitalDriverPremiumMonthlyFeeForMonthlyPaymentMode;
            saving = calculateSaving(monthlyPriceForMonthlyPaymentMode * 12, yearlyPrice);
        }

        long freeTrial = DriveSafeFreemiumPeriod;

        Intent intent = new Intent(this, PackagePlanActivity.class);
        // Numbers are sent as strings by concatenation, e.g. a Double of 1200 becomes "1200.0"
        // while the long freeTrial of 7 becomes "7".
        intent.putExtra("yearlyPrice", yearlyPrice + "");
        intent.putExtra("monthlyPriceYearlyMode", monthlyPriceForYearlyPaymentMode + "");
        intent.putExtra("monthlyPriceMonthlyMode", monthlyPriceForMonthlyPaymentMode + "");
        intent.putExtra("saving", saving + "");
        intent.putExtra("freeTrial", freeTrial + "");
        // The full-solution price is sent whichever package is chosen, and the premium
        // full-solution price is read but not sent.
        intent.putExtra("DigitalDriverFullSolutionPackagePrice", DigitalDriverFullSolutionPackagePrice + "");
        // The package Id is sent, not the row index, so the plan page gets 0, 1 or 2 whatever the
        // list layout.
        intent.putExtra("selectedPackageType", packageModeList.get(selectedPackageType).Id + "");
        intent.putExtra("GeneralCashBackJson", GeneralCashBackJson);
        // Both flags are fixed to "false" on this path, and the driver and order extras are passed
        // through from the incoming intent unchanged.
        intent.putExtra("hasPackageTypeAlready", "false");
        intent.putExtra("freeTrialOption", "false");
        intent.putExtra("forDriver", forDriver);
        intent.putExtra("DriverPhoneNum", DriverPhoneNum);
        intent.putExtra("DriverId", DriverId);
        intent.putExtra("OrderBeforePayment", OrderBeforePayment);
        intent.putExtra("ForUpgrade", ForUpgrade);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * get the percentage of save price
     *
     * @param monthlyPrice
     * @param yearlyPrice
     * @return
     */
    private Double calculateSaving(double monthlyPrice, double yearlyPrice) {
        Double saving = 0.0;
        // Percentage saved by paying yearly, rounded up: (1800 - 1200) / 1800 * 100 = 33.33, which
        // ceil turns into 34. With a monthly total of 0, double arithmetic gives NaN or an
        // infinity instead of throwing.
        saving = Math.ceil(((monthlyPrice - yearlyPrice) / monthlyPrice) * 100);
        return saving;
    }

    /**
     * go to home page
     */
    private void GoToHomepage(Integer PackageType, String hasSubscription) {

        // Only a non-null value that Boolean.parseBoolean reads as true, which is "true" in any
        // letter case, counts as an existing subscription.
        boolean hasAlreadySubscription = false;
        if (hasSubscription != null) {
            if (Boolean.parseBoolean(hasSubscription)) {
                hasAlreadySubscription = true;
            }
        }

        Intent intent = new Intent(this, HomeActivity.class);
        // Without an existing subscription, the package type and subscription flag are stored
        // before going home. With one, the target becomes MydriverActivity and nothing is stored.
        if (hasAlreadySubscription == false) {
            Singleton.instance().storeValueString("packageType", PackageType.toString());
            Singleton.instance().storeValueString("hasSubscription", "1");
        } else {
            intent = new Intent(this, MydriverActivity.class);
        }

        //Clear activity stack
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        //Close current activity
        finish();

        //Animate
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
