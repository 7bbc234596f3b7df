/*
 * Shows a package order screen. It reads the package type, the plan, the base price and the
 * full-solution price from the launching intent, builds one or two order options, and keeps the
 * shown price, the EMI line and the order flags in step with the selected row. onCreate sets the
 * locale, fills the option list and passes it to SetDataToList, which attaches PackageOrderAdapter
 * and the row click listener. Each click stores the row in the static selectedPackageOrder, reruns
 * changeTexts to recompute FinalPrice and sets HasFullSolution. The next button then either
 * submits a new order or updates an existing one, and the static selectedPackageOrder and
 * simpleList are shared with the adapter.
 */
package com.tallador.digitaldriver.Screens.Subscription.PackageOrder;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Subscription.ChangePackageTypeModal.ChangePackage;
import com.tallador.digitaldriver.Screens.Subscription.PackageOrder.models.PackageOrderModel;
import com.tallador.digitaldriver.Screens.Subscription.SubmitPackageOrder;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.StringFormatTask;
import com.tallador.digitaldriver.Task.SubscriptionTask;
import com.tallador.digitaldriver.Task.changeLanguage;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PackageOrderActivity extends AppCompatActivity {
    String Price;
    String fullSolution;
    String selectedPackageType;
    Button next_btn,back_btn;
    TextView package_type_title;
    Double FinalPrice = 0.0;
    Integer FinalPackageType=0,FinalPackagePlan=0;
    Boolean HasFullSolution=false;
    TextView packagePrice,packageTime;
    String selectedPackagePlan;
    /**
     * Index of the selected row in packageModeList. PackageOrderAdapter.getView reads it to
     * highlight a card, and changeTexts reads it to pick a price. Because it is static, every
     * instance of this screen shares it, so onCreate resets it to 0.
     */
    public static int selectedPackageOrder;
    List<PackageOrderModel> packageModeList;
    String currency;
    boolean isBdUser;
    ProgressBar spinner;
    boolean isOrderBeforePayment;
    String GeneralCashBackJson;
    String hasPackageTypeAlready;
    Boolean hasPackageTypeAlready_bool = false;
    boolean isForUpgrade;

    String forDriver;
    String DriverPhoneNum;
    String DriverId;
    String OrderBeforePayment;
    String ForUpgrade;
    String language;
    static DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
    /**
     * The English symbols fix '.' as the decimal separator whatever locale was set. "#.00" always
     * prints two decimals, so 531.0 becomes "531.00".
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("#.00",symbols);

    /**
     * Static so the adapter can call performItemClick on it. onDestroy clears it only when it
     * still holds this instance's view.
     */
    static ListView simpleList;
    RelativeLayout emi_body;
    TextView emi_text;
    TextView emi_duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The singleton is initialised with the application context before fetchValueString is
        // called on it.
        Singleton.instance(getApplicationContext());
        language = Singleton.instance().fetchValueString("language");
        // A missing value and the literal string "null" both fall back to English. A saved value
        // matching neither short code leaves the locale unchanged. This runs before
        // setContentView, so the inflated layout already uses the chosen locale.
        if (language != null && !language.equals("null")) {
            if (language.equals(getString(R.string.Change_language_bengali_short)))
                changeLanguage.setLocale(this, getString(R.string.Change_language_bengali_short).toLowerCase());
             else if (language.equals(getString(R.string.Change_language_english_short)))
                changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());

        } else
            changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());


        setContentView(R.layout.activity_package_order);
        getSupportActionBar().setTitle(getString(R.string.dd_page_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Intent intent=getIntent();
        Price = intent.getStringExtra("Price");
        fullSolution = intent.getStringExtra("fullSolution");
        selectedPackageType = intent.getStringExtra("selectedPackageType");
        selectedPackagePlan = intent.getStringExtra("selectedPackagePlan");
        GeneralCashBackJson = intent.getStringExtra("GeneralCashBackJson");
        hasPackageTypeAlready = intent.getStringExtra("hasPackageTypeAlready");
        forDriver = intent.getStringExtra("forDriver");
        DriverPhoneNum = intent.getStringExtra("DriverPhoneNum");
        DriverId = intent.getStringExtra("DriverId");
        OrderBeforePayment = intent.getStringExtra("OrderBeforePayment");
        ForUpgrade = intent.getStringExtra("ForUpgrade");

        package_type_title=findViewById(R.id.package_type_title);

        // Defaults to true when the extra is absent. parseBoolean gives true only for "true",
        // ignoring case.
        isOrderBeforePayment = true;
        if(OrderBeforePayment!=null){
            isOrderBeforePayment = Boolean.parseBoolean(OrderBeforePayment);
        }
        if(hasPackageTypeAlready!=null){
            hasPackageTypeAlready_bool = Boolean.parseBoolean(hasPackageTypeAlready);
        }

        // parseBoolean(null) is false, so a missing extra leaves isForUpgrade false.
        isForUpgrade = false;
        if(Boolean.parseBoolean(ForUpgrade)){
            isForUpgrade = Boolean.parseBoolean(ForUpgrade);
        }

        // selectedPackageType must be a numeric string, otherwise parseInt throws. A value outside
        // 0 to 2 leaves FinalPackageType at 0 and the title text unset.
        int ptype = Integer.parseInt(selectedPackageType);
        if(ptype==0) {
            FinalPackageType = AppConstants.PackageBiker;
            package_type_title.setText(getString(R.string.My_profile_package_biker));
        }else if (ptype==1){
            FinalPackageType = AppConstants.PackageStandard;
            package_type_title.setText(getString(R.string.My_profile_package_standard));
        }else if (ptype==2){
            FinalPackageType = AppConstants.PackagePremium;
            package_type_title.setText(getString(R.string.premium_package));
        }

        // Any plan other than 0 or 1 leaves FinalPackagePlan at 0.
        int planType = Integer.parseInt(selectedPackagePlan);
        if(planType==0) {
            FinalPackagePlan = AppConstants.PlanYearly;
        }else if (planType==1){
            FinalPackagePlan = AppConstants.PlanMonthly;
        }

        package_type_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title does nothing for type 0. Type 2 is passed to
                // ChangePackage.ChangePackageType as 1, and type 1 as 0.
                int inttype = ptype;
                if(inttype==0) {
                    //do nothing
                }else{

                    if(inttype==2)
                        inttype = 1;
                    else
                        inttype = 0;

                    ChangePackage.ChangePackageType(getApplicationContext(),PackageOrderActivity.this,forDriver,DriverPhoneNum,DriverId,OrderBeforePayment,ForUpgrade,inttype);
                }
            }
        });

        simpleList = findViewById(R.id.simpleList);
        emi_body = findViewById(R.id.emi_body);
        emi_text = findViewById(R.id.emi_text);
        emi_duration = findViewById(R.id.emi_duration);
        next_btn = findViewById(R.id.next_btn);
        // Stays disabled until a row click. The adapter's simulated click on row 0 during the
        // first bind enables it.
        next_btn.setEnabled(false);
        next_btn.setText(getString(R.string.pay_now));
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both paths send the FinalPrice set by changeTexts and the HasFullSolution set by
                // the click listener, so they reflect the last selected row.
                if(isOrderBeforePayment){
                    SubmitPackageOrder.SubmitOrder(
                            getApplicationContext(),
                            FinalPrice,
                            FinalPackageType,
                            FinalPackagePlan,
                            HasFullSolution,
                            PackageOrderActivity.this,
                            spinner,
                            GeneralCashBackJson,
                            forDriver,
                            DriverPhoneNum,
                            DriverId,
                            true,
                            "PackageOrderActivity"
                    );
                }else{
                    SubscriptionTask.UpdatePackage(
                            getApplicationContext(),
                            spinner,
                            FinalPackageType,
                            FinalPackagePlan,
                            HasFullSolution,
                            FinalPrice,
                            PackageOrderActivity.this,
                            forDriver,
                            DriverPhoneNum,
                            DriverId,
                            false
                    );
                }
            }
        });

        back_btn=findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                PackageOrderActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // Assigned after the next button's listener is created. That still works because the
        // listener reads the field only when clicked.
        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);

        packagePrice=findViewById(R.id.packagePrice);
        packageTime=findViewById(R.id.packageTime);
        selectedPackageOrder = 0;
        packageModeList = new ArrayList<>();

        isBdUser = GetSavedData.IsBdUser(getApplicationContext());

        // The full-solution option exists only when the type is not 0 and isBdUser is true. It is
        // added first, so index 0 means full solution only in that case; otherwise index 0 is the
        // only-app row.
        if(Integer.parseInt(selectedPackageType)!=0) {
            if(isBdUser) {
                PackageOrderModel packageOrderModel = new PackageOrderModel();
                packageOrderModel.Name = getString(R.string.full_solution);
                // Both rows carry the same base Price. changeTexts adds the fullSolution amount
                // for the full-solution row.
                packageOrderModel.Price = Price;

                String Properties[] = new String[]{getString(R.string.smart_phone), getString(R.string.Charger), getString(R.string.phone_holder), getString(R.string.app_subscription)};
                packageOrderModel.Properties = Properties;
                packageModeList.add(packageOrderModel);
            }
        }

        PackageOrderModel packageOrderModel = new PackageOrderModel();
        packageOrderModel.Name = getString(R.string.only_app);
        packageOrderModel.Price = Price;

        String Properties[] = new String[]{getString(R.string.only_app_subs)};
        packageOrderModel.Properties = Properties;
        packageModeList.add(packageOrderModel);

        // Set before SetDataToList, because changeTexts prefixes every price with currency.
        currency = getResources().getString(R.string.bdt);
        if(!isBdUser)
            currency = getResources().getString(R.string.usd);

        SetDataToList(packageModeList);
    }

    private void SetDataToList(final List<PackageOrderModel> list){
        final PackageOrderAdapter customAdapter = new PackageOrderAdapter(getApplicationContext(), list);
        simpleList.setAdapter(customAdapter);
        // Renders the price for the default row before any click has happened.
        changeTexts(list);
        simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Updated before notifyDataSetChanged so that the redraw highlights the new row.
                selectedPackageOrder = position;
                customAdapter.notifyDataSetChanged();
                next_btn.setEnabled(true);
                changeTexts(list);

                // With plan 0, row 0 gets the first-year wording and other rows the per-year
                // wording. Any other plan gets the monthly pair.
                int itm = Integer.parseInt(selectedPackagePlan);
                if (itm == 0) {
                    if (position == 0) {
                        packageTime.setText(getString(R.string.first_year_payment));
                    }else {
                        packageTime.setText(getString(R.string.per_year));
                    }
                } else {
                    if (position == 0) {
                        packageTime.setText(getString(R.string.first_month_payment));
                    } else {
                        packageTime.setText(getString(R.string.per_month));
                    }
                }

                // HasFullSolution ends up true only when the type is not 0, isBdUser is true and
                // row 0 is chosen. That is exactly the case where row 0 is the full-solution
                // option.
                int PackageType = Integer.parseInt(selectedPackageType);
                if(PackageType == 0){
                    //Dont include full solution if the fricken package is biker package
                    HasFullSolution = false;

                }else{
                    if(isBdUser) {
                        if (selectedPackageOrder == 0) {
                            //including full solution if its first order.
                            HasFullSolution = true;
                        } else {
                            HasFullSolution = false;
                        }
                    }else{
                        //Dont include full solution by the rules if not a bd user.
                        HasFullSolution = false;
                    }
                }


            }
        });
    }



    /**
     * Multiplies the price by 1.195, divides by 36 and rounds down. For a price of 16000: 1.195 ×
     * 16000 = 19120, 19120 / 36 ≈ 531.11, and the floor is 531.0.
     */
    private Double calculateEmi(Double price){
        Double emi = 0.0;

        emi = ((1.195) * price ) / 36;

        emi = Math.floor(emi);
        return emi;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow closes the screen with the same slide animation as the back button.
        if (id == android.R.id.home) {
            finish();
            PackageOrderActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override

    public void onBackPressed() {
        finish();
        PackageOrderActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Only clear the static list if it still belongs to this instance.
        if (simpleList == findViewById(R.id.simpleList)) {
            simpleList = null;
        }
        super.onDestroy();
    }


    /**
     * Recomputes FinalPrice and the visible texts for selectedPackageOrder, and is called once at
     * setup and again on every click. Row prices, and fullSolution where it is used, must be
     * numeric strings. Double.parseDouble throws on null or on text that is not a number.
     */
    private void changeTexts(List<PackageOrderModel> list){

        String sPrice;
        if(Integer.parseInt(selectedPackageType)!=0) {
            if(isBdUser) {
                if (selectedPackageOrder == 0) {
                    // Only the full-solution row adds fullSolution. For example, Price "1000" and
                    // fullSolution "15000" give a FinalPrice of 16000.0 and an EMI text of
                    // currency + " 531.00/" + the month label.
                    FinalPrice = Double.parseDouble(list.get(selectedPackageOrder).Price) + Double.parseDouble(fullSolution);
                    // FormatStringPrice receives Double.toString output, such as "16000.0", not
                    // the two-decimal form used for the EMI.
                    sPrice = currency + " " + StringFormatTask.FormatStringPrice(getApplicationContext(), FinalPrice.toString());
                    Double emiVal = calculateEmi(Double.parseDouble(list.get(selectedPackageOrder).Price) + Double.parseDouble(fullSolution));
                    String emi = currency + " " + StringFormatTask.RemoveCommaFromPrice(getApplicationContext(), decimalFormat.format(emiVal)) + "/" + getString(R.string.month_emi);
                    emi_text.setText(emi);

                    // The EMI block is visible only for the full-solution row. INVISIBLE in the
                    // other branches hides it but keeps its layout space.
                    emi_body.setVisibility(View.VISIBLE);
                } else {
                    FinalPrice = Double.parseDouble(list.get(selectedPackageOrder).Price);
                    sPrice = currency + " " + StringFormatTask.FormatStringPrice(getApplicationContext(), FinalPrice.toString());
                    emi_body.setVisibility(View.INVISIBLE);
                }
            }else{
                FinalPrice = Double.parseDouble(list.get(selectedPackageOrder).Price);
                sPrice = currency + " " + StringFormatTask.FormatStringPrice(getApplicationContext(), FinalPrice.toString());
                emi_body.setVisibility(View.INVISIBLE);
            }

            packagePrice.setText(sPrice);

        }else{
            // Type 0 never has a full-solution row, so the price is always the selected row's own
            // price.
            FinalPrice = Double.parseDouble(list.get(selectedPackageOrder).Price);
            sPrice = currency + " " + StringFormatTask.FormatStringPrice(getApplicationContext(), FinalPrice.toString());
            packagePrice.setText(sPrice);
            emi_body.setVisibility(View.INVISIBLE);
        }



    }

}
