/*
 * Shows the subscription plan choices for one package type and sends the chosen plan on to
 * ordering or to a package update. onCreate reads prices and flags from the launching Intent and
 * builds a list of plan rows: an optional free trial, monthly, a four-month row for the biker type
 * only, and yearly. It then either fills the list at once or first fetches plan data from the
 * server through GetPlanData. SetDataToList fills the biker rows from that data, binds the adapter
 * and installs the row click handler, which stores the chosen plan, price and button text in
 * fields. The next button reads those fields, so it stays disabled until a row is clicked.
 */
package com.tallador.digitaldriver.Screens.Subscription.PackagePlan;

import android.content.Intent;
import android.graphics.Paint;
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
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Subscription.ChangePackageTypeModal.ChangePackage;
import com.tallador.digitaldriver.Screens.Subscription.PackageOrder.PackageOrderActivity;
import com.tallador.digitaldriver.Screens.Subscription.PackagePlan.models.PackagePlanModel;
import com.tallador.digitaldriver.Screens.Subscription.SubmitPackageOrder;
import com.tallador.digitaldriver.Screens.Subscription.modelClasses.GetPlanDataRes;
import com.tallador.digitaldriver.Screens.Subscription.modelClasses.GetPlanDataResData;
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

/**
 * Holds the chosen plan in fields that the row click handler writes and the next button reads;
 * most other fields are Intent extras read once in onCreate.
 */
public class PackagePlanActivity extends AppCompatActivity {

    /**
     * Per-month figure for the yearly row, taken from the Intent extra of the same name and only
     * copied into that row's MonthlyPrice.
     */
    String monthlyPriceYearlyMode;

    /**
     * Monthly plan price: it is both Price and MonthlyPrice of the monthly row, the per-month base
     * for the biker saving math in SetDataToList, and the price text shown when a monthly or
     * free-trial row is clicked.
     */
    String monthlyPriceMonthlyMode;
    String freeTrial;
    Button next_btn;
    /**
     * Index into packagePlanModeList of the clicked row, not a plan Id; being static it outlives
     * the instance, so onCreate resets it to 0.
     */
    public static int selectedPackagePlan;
    /**
     * Stays true unless the freeTrialOption extra is present and does not parse as true; while
     * true a free-trial row is placed first in the list.
     */
    Boolean freeTrialOption = true;
    Button back_btn;
    List<PackagePlanModel> packagePlanModeList;

    String yearlyPrice;
    String DigitalDriverFullSolutionPackagePrice;
    String GeneralCashBackJson;
    String OrderBeforePayment;
    /**
     * Defaults to true when the OrderBeforePayment extra is missing; chooses between
     * SubmitPackageOrder.SubmitOrder and SubscriptionTask.UpdatePackage in the next button
     * handler.
     */
    boolean isOrderBeforePayment;

    ProgressBar spinner;
    /**
     * Set from GetSavedData.IsBdUser; picks the local or USD fee fields, the currency label, and
     * whether per-month biker prices are rounded up.
     */
    Boolean isBdUser;
    String language;
    String DriverPhoneNum;
    TextView packageTime;
    TextView packagePrice;
    static ListView packageListView;
    String hasPackageTypeAlready;
    Boolean hasPackageTypeAlready_bool = false;
    /**
     * Price, package type and plan code sent by the next button; FinalPackageType is set in
     * onCreate from selectedPackageType, the other two by the row click handler.
     */
    Double FinalPrice = 0.0;
    Integer FinalPackageType = 0, FinalPackagePlan = 0;
    Boolean HasFullSolution = false;
    String forDriver;
    String DriverId;
    String selectedPackageType;
    String ForUpgrade;
    boolean isForUpgrade;
    String freeTrialOption_str;
    /**
     * List indices of the monthly, four-month and yearly rows, counted up in onCreate as rows are
     * appended and used by SetDataToList to patch those rows in place.
     */
    Integer bikerMonthlyPosition = -1;
    Integer bikerFourMonthPosition = -1;
    Integer bikerYearlyPosition = -1;
    /**
     * Static flag reset to false on every onCreate.
     */
    public static boolean ShowInsurance;
    String saving;
    TextView DiscountedPackagePrice;
    TextView expire_text_short;

    TextView package_type_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the shared key-value store with the application context before the saved
        // language is read from it.
        Singleton.instance(getApplicationContext());
        String language = Singleton.instance().fetchValueString("language");
        this.language = language;
        // The stored value may be the text null as well as a real null; both fall back to English,
        // while a language matching neither short code leaves the locale unchanged.
        if (language != null && !language.equals("null")) {
            if (this.language.equals(getString(R.string.Change_language_bengali_short))) {
                changeLanguage.setLocale(PackagePlanActivity.this, getString(R.string.Change_language_bengali_short).toLowerCase());
            } else if (this.language.equals(getString(R.string.Change_language_english_short))) {
                changeLanguage.setLocale(PackagePlanActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
            }
        } else {
            changeLanguage.setLocale(PackagePlanActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
        }
        // The locale is set before this call, so the layout is inflated after the change.
        setContentView(R.layout.activity_package_plan);

        getSupportActionBar().setTitle(getString(R.string.dd_page_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // All of these are optional string extras; a missing one leaves its field null.
        yearlyPrice = intent.getStringExtra("yearlyPrice");
        monthlyPriceYearlyMode = intent.getStringExtra("monthlyPriceYearlyMode");
        monthlyPriceMonthlyMode = intent.getStringExtra("monthlyPriceMonthlyMode");
        saving = intent.getStringExtra("saving");
        freeTrial = intent.getStringExtra("freeTrial");
        DigitalDriverFullSolutionPackagePrice = intent.getStringExtra("DigitalDriverFullSolutionPackagePrice");
        selectedPackageType = intent.getStringExtra("selectedPackageType");
        GeneralCashBackJson = intent.getStringExtra("GeneralCashBackJson");
        hasPackageTypeAlready = intent.getStringExtra("hasPackageTypeAlready");
        freeTrialOption_str = intent.getStringExtra("freeTrialOption");
        forDriver = intent.getStringExtra("forDriver");
        DriverPhoneNum = intent.getStringExtra("DriverPhoneNum");
        DriverId = intent.getStringExtra("DriverId");
        ForUpgrade = intent.getStringExtra("ForUpgrade");//for upgrade
        OrderBeforePayment = intent.getStringExtra("OrderBeforePayment");
        ShowInsurance = false;
        package_type_title = findViewById(R.id.package_type_title);

        // Boolean.parseBoolean is true only for the text true in any case, so a present but
        // different value turns this off, while a missing extra keeps the default true.
        isOrderBeforePayment = true;
        if (OrderBeforePayment != null) {
            isOrderBeforePayment = Boolean.parseBoolean(OrderBeforePayment);
        }
        if (hasPackageTypeAlready != null) {
            hasPackageTypeAlready_bool = Boolean.parseBoolean(hasPackageTypeAlready);
        }
        isForUpgrade = false;
        if (ForUpgrade != null) isForUpgrade = Boolean.parseBoolean(ForUpgrade);

        // parseInt throws if selectedPackageType is missing or not a number. Values 0, 1 and 2 map
        // to biker, standard and premium; any other value leaves FinalPackageType at 0 and the
        // title unchanged.
        int ptype = Integer.parseInt(selectedPackageType);
        if (ptype == 0) {
            FinalPackageType = AppConstants.PackageBiker;
            package_type_title.setText(getString(R.string.My_profile_package_biker));
        } else if (ptype == 1) {
            FinalPackageType = AppConstants.PackageStandard;
            package_type_title.setText(getString(R.string.My_profile_package_standard));
        } else if (ptype == 2) {
            FinalPackageType = AppConstants.PackagePremium;
            package_type_title.setText(getString(R.string.premium_package));
        }
        // Tapping the title opens the package type change dialog for standard and premium only:
        // standard passes change type 0, premium passes 1, and biker does nothing.
        package_type_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ptype != 0) {
                    int changeType = 0;
                    if (ptype == 2) {
                        changeType = 1;
                    }
                    ChangePackage.ChangePackageType(getApplicationContext(), PackagePlanActivity.this, forDriver, DriverPhoneNum, DriverId, OrderBeforePayment, ForUpgrade, changeType);
                }
            }
        });

        packageListView = findViewById(R.id.packageListView);
        packagePrice = findViewById(R.id.packagePrice);
        packageTime = findViewById(R.id.packageTime);
        spinner = findViewById(R.id.spinner);
        // The spinner is shown only while plan data loads.
        spinner.setVisibility(View.INVISIBLE);
        expire_text_short = findViewById(R.id.expire_text_short);
        DiscountedPackagePrice = findViewById(R.id.DiscountedPackagePrice);
        // Without an existing package the expiry hint stays hidden until a paid row is clicked.
        if (hasPackageTypeAlready_bool == false) {
            expire_text_short.setVisibility(View.INVISIBLE);
        }

        next_btn = findViewById(R.id.next_btn);
        // Disabled until a row is clicked, because the handler below sends the Final fields that
        // only the row click sets.
        next_btn.setEnabled(false);
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A free-trial row (Id 2) does nothing here. Biker packages, and other packages
                // the driver already holds, are charged straight away: with OrderBeforePayment an
                // order is submitted first, otherwise the package is updated directly. A new
                // non-biker package goes to the order page instead.
                if (packagePlanModeList.get(selectedPackagePlan).Id == 2) {
                    //free trial: nothing to do
                } else {
                    if (FinalPackageType == AppConstants.PackageBiker) {
                        if (isOrderBeforePayment == true) {
                            SubmitPackageOrder.SubmitOrder(getApplicationContext(), FinalPrice, FinalPackageType, FinalPackagePlan, HasFullSolution, PackagePlanActivity.this, spinner, GeneralCashBackJson, forDriver, DriverPhoneNum, DriverId, true, "PackagePlanActivity 1");
                        } else {
                            SubscriptionTask.UpdatePackage(getApplicationContext(), spinner, FinalPackageType, FinalPackagePlan, HasFullSolution, FinalPrice, PackagePlanActivity.this, forDriver, DriverPhoneNum, DriverId, false);
                        }
                    } else {
                        if (hasPackageTypeAlready_bool == true) {
                            //direct upgrade
                            if (isOrderBeforePayment == true) {
                                SubmitPackageOrder.SubmitOrder(getApplicationContext(), FinalPrice, FinalPackageType, FinalPackagePlan, HasFullSolution, PackagePlanActivity.this, spinner, GeneralCashBackJson, forDriver, DriverPhoneNum, DriverId, true, "PackagePlanActivity 2");
                            } else {
                                SubscriptionTask.UpdatePackage(getApplicationContext(), spinner, FinalPackageType, FinalPackagePlan, HasFullSolution, FinalPrice, PackagePlanActivity.this, forDriver, DriverPhoneNum, DriverId, false);
                            }
                        } else {
                            //new purchase
                            gotoPackageOrderPage();
                        }
                    }
                }
            }
        });
        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen with the slide-out-to-the-right transition, the same one used
                // by the up arrow and back key.
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // Reset here because the static index would otherwise keep the row chosen on an earlier
        // visit.
        selectedPackagePlan = 0;
        packagePlanModeList = new ArrayList<>();

        if (freeTrialOption_str != null) {
            if (Boolean.parseBoolean(freeTrialOption_str) == false) {
                freeTrialOption = false;
            }
        }
        // list positions of the biker plan rows, shifted by each row added before them
        bikerMonthlyPosition = -1;
        bikerFourMonthPosition = -1;
        bikerYearlyPosition = -1;
        //free trial
        if (freeTrialOption == true) {
            bikerMonthlyPosition = 0;
            bikerFourMonthPosition = 0;
            bikerYearlyPosition = 0;
            PackagePlanModel packagePlanModel = new PackagePlanModel();
            // Row Ids are fixed plan codes: 2 free trial, 1 monthly, 3 four-month, 0 yearly; the
            // click handler and the next button switch on these Ids, not on list position.
            packagePlanModel.Id = 2;
            packagePlanModel.Name = getString(R.string.free_trial);
            packagePlanModel.Price = "0";
            packagePlanModel.MonthlyPrice = freeTrial;
            packagePlanModel.Saving = "0";
            packagePlanModeList.add(packagePlanModel);
        }

        //monthly
        bikerMonthlyPosition++;
        bikerFourMonthPosition++;
        bikerYearlyPosition++;
        PackagePlanModel packagePlanModel = new PackagePlanModel();
        packagePlanModel.Id = 1;
        packagePlanModel.Name = getString(R.string.monthly_payment);
        packagePlanModel.Price = monthlyPriceMonthlyMode;
        packagePlanModel.MonthlyPrice = monthlyPriceMonthlyMode;
        packagePlanModel.Saving = "0";
        packagePlanModeList.add(packagePlanModel);

        //four month for biker
        if (FinalPackageType == AppConstants.PackageBiker) {
            bikerFourMonthPosition++;
            bikerYearlyPosition++;
            packagePlanModel = new PackagePlanModel();
            // The four-month row starts with zero prices; SetDataToList fills in its price,
            // per-month price and saving from the fetched fee.
            packagePlanModel.Id = 3;
            packagePlanModel.Name = getString(R.string.four_months_payment);
            packagePlanModel.Price = "0";
            packagePlanModel.MonthlyPrice = "0";
            packagePlanModel.Saving = "0";
            packagePlanModeList.add(packagePlanModel);
        }


        bikerYearlyPosition++;
        packagePlanModel = new PackagePlanModel();
        // The yearly row keeps the saving extra unless SetDataToList replaces it when a discounted
        // biker fee applies.
        packagePlanModel.Id = 0;
        packagePlanModel.Name = getString(R.string.yearly_payment);
        packagePlanModel.Price = yearlyPrice;
        packagePlanModel.MonthlyPrice = monthlyPriceYearlyMode;
        packagePlanModel.Saving = saving;
        packagePlanModeList.add(packagePlanModel);

        packagePrice.setVisibility(View.INVISIBLE);
        packageTime.setVisibility(View.INVISIBLE);
        DiscountedPackagePrice.setVisibility(View.GONE);

        // Only package type 4 fetches plan data first; every other type fills the list at once
        // with zero fees and no insurance details.
        if (FinalPackageType == 4) {
            GetPlanData(packagePlanModeList, FinalPackageType, false);
        } else {
            SetDataToList(packagePlanModeList, FinalPackageType, 0, false, null, 0d, 0d, false);
        }
    }


    /**
     * Fetches plan data with the stored phone number and AuthToken and hands the region-specific
     * biker fees to SetDataToList. authRefreshed marks a retry after a token refresh, so an
     * AUTH_FAILED reply refreshes the token at most once before giving up with a toast.
     */
    private void GetPlanData(List<PackagePlanModel> packagePlanModeList, Integer finalPackageType, Boolean authRefreshed) {
        String phoneNumber = Singleton.instance().fetchValueString("phone");
        final String authToken = Singleton.instance().fetchValueString("AuthToken");
        final String api_key = getString(R.string.api_key);
        spinner.setVisibility(View.VISIBLE);
        Call<GetPlanDataResData> call = Api.getClient()
                .GetPlanData(phoneNumber, authToken, api_key);
        call.enqueue(new Callback<GetPlanDataResData>() {
            @Override
            public void onResponse(Call<GetPlanDataResData> call, Response<GetPlanDataResData> response) {
                if (!response.isSuccessful()) return;
                if (response.body().getData() != null) {
                    GetPlanDataRes res = response.body().getData();
                    if (res.Success) {
                        // A missing coverage amount is replaced by 0 before it reaches the
                        // adapter.
                        if (res.AccidentalCoverageAmount == null) res.AccidentalCoverageAmount = 0;
                        isBdUser = GetSavedData.IsBdUser(getApplicationContext());
                        Double DigitalDriverBikerFourMonthsFee = 0.0;
                        Double DigitalDriverBikerYearlyFeeDiscounted = 0.0;
                        Boolean DigitalDriverBikerYearlyFeeDiscountEnable = false;
                        // BD users get the local-currency fee fields, everyone else the USD ones;
                        // isBdUser is stored here before SetDataToList reads it for rounding.
                        if (isBdUser) {
                            DigitalDriverBikerFourMonthsFee = res.DigitalDriverBikerFourMonthsFee;
                            DigitalDriverBikerYearlyFeeDiscounted = res.DigitalDriverBikerYearlyFeeDiscounted;
                            DigitalDriverBikerYearlyFeeDiscountEnable = res.DigitalDriverBikerYearlyFeeDiscountEnable;
                        } else {
                            DigitalDriverBikerFourMonthsFee = res.DigitalDriverBikerFourMonthsFeeUSD;
                            DigitalDriverBikerYearlyFeeDiscounted = res.DigitalDriverBikerYearlyFeeDiscountedUSD;
                            DigitalDriverBikerYearlyFeeDiscountEnable = res.DigitalDriverBikerYearlyFeeDiscountEnableUSD;
                        }
                        SetDataToList(packagePlanModeList, FinalPackageType, res.AccidentalCoverageAmount, res.AccidentalCoverageTextShow, res.InsuranceDetailsLink, DigitalDriverBikerFourMonthsFee, DigitalDriverBikerYearlyFeeDiscounted, DigitalDriverBikerYearlyFeeDiscountEnable);

                    } else {
                        if (res.Note.equals("AUTH_FAILED")) {
                            if (authRefreshed != null && authRefreshed == true) {
                                Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                            } else {
                                //refresh AuthToken and call this function again
                                spinner.setVisibility(View.VISIBLE);
                                next_btn.setEnabled(false);
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                // Runs once the refresh task has finished, and only then is the
                                // retry made.
                                refreshTokenTask.executeThen(newToken -> {
                                    if (newToken != null) {
                                        // The new token is saved first because the retry reads
                                        // AuthToken from the store, not from this lambda.
                                        Singleton.instance().storeValueString("AuthToken", newToken);
                                        // Passing true makes a second AUTH_FAILED end in a toast
                                        // instead of another refresh.
                                        GetPlanData(packagePlanModeList, finalPackageType, true);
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
                spinner.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<GetPlanDataResData> call, Throwable t) {
                // A network failure only hides the spinner and logs the message.
                spinner.setVisibility(View.INVISIBLE);
                Log.e("fuel list", "exception: " + t.getMessage());
            }
        });
    }

    /**
     * Patches the biker rows from the fee values, binds a PackagePlanAdapter to the list and
     * installs the row click handler. The fee arguments are read only for the biker type and, in
     * the click handler, only when the type is 4.
     */
    private void SetDataToList(List<PackagePlanModel> packagePlanModeList, Integer packageType, Integer DigitalDriverBikerAccidentalCoverageAmount, Boolean DigitalDriverBikerAccidentalCoverageTextShow, String DigitalDriverBikerInsuranceDetailsLink, Double DigitalDriverBikerFourMonthsFee, Double DigitalDriverBikerYearlyFeeDiscounted, Boolean DigitalDriverBikerYearlyFeeDiscountEnable) {

        if (packageType == AppConstants.PackageBiker) {
            // The four-month fee is split into a per-month price, rounded up for BD users only: a
            // fee of 350 gives 88 for BD users and 87.5 otherwise.
            double monthly = (isBdUser ? Math.ceil(DigitalDriverBikerFourMonthsFee / 4) : DigitalDriverBikerFourMonthsFee / 4);
            packagePlanModeList.get(bikerFourMonthPosition).setMonthlyPrice(String.valueOf(monthly));
            packagePlanModeList.get(bikerFourMonthPosition).setPrice(String.valueOf(DigitalDriverBikerFourMonthsFee));
            double monthlyPrice = Double.parseDouble(packagePlanModeList.get(bikerMonthlyPosition).getMonthlyPrice());
            // Saving compares four monthly payments with the four-month fee: monthly 100 and fee
            // 350 give ceil(100 * 50 / 400) = 13 percent.
            Double calculatedSaving = calculateSaving((monthlyPrice * 4), DigitalDriverBikerFourMonthsFee);
            packagePlanModeList.get(bikerFourMonthPosition).setSaving(String.valueOf(calculatedSaving));

            // The yearly row is rewritten only when a discounted fee is set and enabled; it then
            // takes that fee as both price and discounted price, with the saving measured against
            // twelve monthly payments, e.g. monthly 100 and fee 1000 give ceil(100 * 200 / 1200) =
            // 17 percent.
            if (DigitalDriverBikerYearlyFeeDiscounted != 0 && DigitalDriverBikerYearlyFeeDiscountEnable) {
                packagePlanModeList.get(bikerYearlyPosition).setPrice(DigitalDriverBikerYearlyFeeDiscounted.toString());
                packagePlanModeList.get(bikerYearlyPosition).setDiscountedPrice(DigitalDriverBikerYearlyFeeDiscounted.toString());
                double monthly_yearly = (isBdUser ? Math.ceil(DigitalDriverBikerYearlyFeeDiscounted / 12) : DigitalDriverBikerYearlyFeeDiscounted / 12);
                packagePlanModeList.get(bikerYearlyPosition).setMonthlyPrice(String.valueOf(monthly_yearly));
                Double calculatedSaving_yearly = calculateSaving((monthlyPrice * 12), DigitalDriverBikerYearlyFeeDiscounted);
                packagePlanModeList.get(bikerYearlyPosition).setSaving(String.valueOf(calculatedSaving_yearly));
            }
        }

        // Refreshed from saved data on every call, then used to choose the USD or BDT label for
        // the price text.
        isBdUser = GetSavedData.IsBdUser(getApplicationContext());
        String currency_bengali = this.getResources().getString(R.string.bdt);
        String currency;
        if (isBdUser == false) {
            currency = this.getResources().getString(R.string.usd);
        } else {
            currency = currency_bengali;
        }

        PackagePlanAdapter customAdapter;
        // The activity itself is passed along with the list and coverage details; each call
        // replaces any earlier adapter with a new one.
        customAdapter = new PackagePlanAdapter(getApplicationContext(), this, packagePlanModeList, packageType, DigitalDriverBikerAccidentalCoverageAmount, DigitalDriverBikerAccidentalCoverageTextShow, DigitalDriverBikerInsuranceDetailsLink, isBdUser);
        packageListView.setAdapter(customAdapter);

        final String finalCurrency1 = currency;
        // Each click records the row index, redraws the list, enables the next button, and sets
        // the price text, button label, expiry hint and the Final plan fields that the next button
        // sends.
        packageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPackagePlan = position;
                customAdapter.notifyDataSetChanged();

                next_btn.setEnabled(true);
                String priceText = null;

                // Monthly and free-trial rows show the monthly price per month; yearly and
                // four-month rows start from the yearly price per year, and for type 4 the
                // four-month text is replaced below.
                if (packagePlanModeList.get(selectedPackagePlan).Id != 0 && packagePlanModeList.get(selectedPackagePlan).Id != 3) {
                    packageTime.setText(R.string.per_month);
                    String FormattedPrice = StringFormatTask.FormatStringPrice(getApplicationContext(), monthlyPriceMonthlyMode);
                    priceText = finalCurrency1 + " " + FormattedPrice;
                } else {
                    packageTime.setText(R.string.per_year);
                    String FormattedPrice = StringFormatTask.FormatStringPrice(getApplicationContext(), yearlyPrice);
                    priceText = finalCurrency1 + " " + FormattedPrice;
                }
                packagePrice.setVisibility(View.VISIBLE);
                packageTime.setVisibility(View.VISIBLE);

                if (FinalPackageType == 4) {
                    // A discounted yearly choice shows the discounted fee beside the regular
                    // price, which is struck through and greyed.
                    if (packagePlanModeList.get(selectedPackagePlan).Id == 0 && DigitalDriverBikerYearlyFeeDiscounted != 0 && DigitalDriverBikerYearlyFeeDiscountEnable) {
                        DiscountedPackagePrice.setVisibility(View.VISIBLE);
                        String discountedText = finalCurrency1 + " " + StringFormatTask.FormatStringPrice(getApplicationContext(), DigitalDriverBikerYearlyFeeDiscounted.toString());
                        DiscountedPackagePrice.setText(discountedText);
                        packagePrice.setPaintFlags(packagePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        packagePrice.setTextColor(getColor(R.color.dark_gray_2));
                    }

                    // Choosing the four-month or monthly row hides the discounted price and
                    // removes the strike-through left by an earlier yearly click.
                    if (packagePlanModeList.get(selectedPackagePlan).Id == 3) {
                        priceText = finalCurrency1 + " " + StringFormatTask.FormatStringPrice(getApplicationContext(), DigitalDriverBikerFourMonthsFee.toString());
                        packageTime.setText(R.string.four_month);
                        DiscountedPackagePrice.setVisibility(View.GONE);
                        // The mask clears only the strike-through bit and keeps any other paint
                        // flags on the view.
                        packagePrice.setPaintFlags(packagePrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        packagePrice.setTextColor(getColor(R.color.black));
                    }

                    if (packagePlanModeList.get(selectedPackagePlan).Id == 1) {
                        DiscountedPackagePrice.setVisibility(View.GONE);
                        packagePrice.setPaintFlags(packagePrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        packagePrice.setTextColor(getColor(R.color.black));
                    }
                }


                packagePrice.setText(priceText);

                // The free trial shows save on an upgrade and order now otherwise, and hides the
                // expiry hint, since no expiry text is set for it below.
                if (packagePlanModeList.get(selectedPackagePlan).Id == 2) {
                    if (isForUpgrade) {
                        next_btn.setText(getString(R.string.save_btn));
                    } else {
                        next_btn.setText(getString(R.string.order_now));
                    }
                    expire_text_short.setVisibility(View.INVISIBLE);
                } else { //None free trial
                    // Paid rows read pay now for the biker type and for a type already held, and
                    // next for a new non-biker package, matching where the next button sends them.
                    if (FinalPackageType == AppConstants.PackageBiker) {
                        //For Biker next button will be called pay
                        next_btn.setText(getString(R.string.pay_now));
                    } else {
                        if (hasPackageTypeAlready_bool == false) {
                            //New package
                            next_btn.setText(getString(R.string.Next));
                        } else {
                            //Same package
                            next_btn.setText(getString(R.string.pay_now));
                        }
                    }

                    expire_text_short.setVisibility(View.VISIBLE);
                }

                // The row Id maps to the plan constant, and FinalPrice is parsed from the row's
                // Price string, so parseDouble throws if that string is null or not numeric; the
                // free trial is priced 0 without parsing.
                if (packagePlanModeList.get(selectedPackagePlan).Id == 0) {
                    FinalPackagePlan = AppConstants.PlanYearly;
                    FinalPrice = Double.parseDouble(packagePlanModeList.get(selectedPackagePlan).Price);
                    expire_text_short.setText(getString(R.string.one_year_expiry));
                } else if (packagePlanModeList.get(selectedPackagePlan).Id == 1) {
                    FinalPackagePlan = AppConstants.PlanMonthly;
                    FinalPrice = Double.parseDouble(packagePlanModeList.get(selectedPackagePlan).Price);
                    expire_text_short.setText(getString(R.string.one_month_expiry));
                } else if (packagePlanModeList.get(selectedPackagePlan).Id == 2) {
                    FinalPackagePlan = AppConstants.PlanFreemium;
                    FinalPrice = 0d;
                } else if (packagePlanModeList.get(selectedPackagePlan).Id == 3) {
                    FinalPackagePlan = AppConstants.PlanFourMonths;
                    FinalPrice = Double.parseDouble(packagePlanModeList.get(selectedPackagePlan).Price);
                    expire_text_short.setText(getString(R.string.four_month_expiry));
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow closes the screen with the same slide as the back button; other
        // items get the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes with the same slide transition as the back button before the default back
        // handling runs.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    /**
     * Opens the order page for a new non-biker package and forwards the extras this screen
     * received. Concatenating with an empty string turns a null field into the text null, and
     * selectedPackagePlan is sent as the row's plan Id (0 to 3), not its list position.
     */
    private void gotoPackageOrderPage() {
        Intent intent = new Intent(PackagePlanActivity.this, PackageOrderActivity.class);
        intent.putExtra("Price", "" + packagePlanModeList.get(selectedPackagePlan).Price);
        intent.putExtra("fullSolution", "" + DigitalDriverFullSolutionPackagePrice);
        intent.putExtra("selectedPackageType", "" + selectedPackageType);
        intent.putExtra("selectedPackagePlan", "" + packagePlanModeList.get(selectedPackagePlan).Id);
        intent.putExtra("GeneralCashBackJson", GeneralCashBackJson);
        intent.putExtra("hasPackageTypeAlready", hasPackageTypeAlready);
        intent.putExtra("forDriver", forDriver);
        intent.putExtra("DriverPhoneNum", DriverPhoneNum);
        intent.putExtra("DriverId", DriverId);
        intent.putExtra("OrderBeforePayment", OrderBeforePayment);
        intent.putExtra("ForUpgrade", ForUpgrade);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Returns the percentage saved by paying priceYearly instead of the full yearlyPrice, rounded
     * up to a whole number: 1200 and 1000 give ceil(16.67) = 17. A zero full price gives NaN or an
     * infinity rather than an exception, and a price above the full one gives a negative saving.
     */
    public Double calculateSaving(double yearlyPrice, double priceYearly) {
        Double saving = 100 * ((yearlyPrice - priceYearly) / yearlyPrice);
        Double finalSaving = Math.ceil(saving);
        return finalSaving;
    }
}
