/*
 * Shows one driver's refuel orders as a paged list with a running total price, and lets the user
 * filter it by fuel type and by date range from a top sheet. onCreate sets the locale, builds the
 * action bar, then asks for page 1 with no filters and loads the fuel types that fill the fuel
 * picker. Each filter choice stores its values in the shared fields fromDateFinal, toDateFinal,
 * fuelTypeFinal and sinceBeginning, sets currentPage back to 1 and fetches again. Scrolling to the
 * bottom fetches the next page with those same fields, and SetDataToList replaces the adapter on
 * page 1 and appends on later pages. Server replies marked AUTH_FAILED get one token refresh and a
 * single retry.
 */
package com.tallador.digitaldriver.Screens.MyDriver.DigitalRefuelOrderlist;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.techisfun.android.topsheet.TopSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.MeterImageActivity;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.FlexiFuelOrderListResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.FlexiFuelOrderResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.GetFlexiFuelOrderListResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.BottomSheetListView;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.FuelPriceListResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.GetFuelPriceListResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.VmFuelPrice;
import com.tallador.digitaldriver.Screens.RefuelGraph.RefuelGraphActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.CurrencyTask;
import com.tallador.digitaldriver.Task.DateFilterTask;
import com.tallador.digitaldriver.Task.DateTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.changeLanguage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own scroll listener, so onScroll can see the list reach its end and drive
 * the paging.
 */
public class OrderlistRefuelActivity extends AppCompatActivity implements AbsListView.OnScrollListener {
    ListView simpleList;
    LinearLayout reset_body;
    List<FlexiFuelOrderResponse> orderlist;
    List<VmFuelPrice> FuelList;
    List<String> DateRange;
    ProgressBar spinner;
    TextView no_order_found, date_range_select, driver_info_text;
    ImageView back_action;
    /**
     * Index of the last tapped row. It is static, so onCreate sets it back to -1; a tap stores the
     * position and then redraws the list.
     */
    public static int selectedOrderItem = -1;
    /**
     * selectedFuelItem indexes FuelList, where 0 is the "All" entry that GetFuelList puts first.
     * selectedDateRange indexes DateRange: -1 means no range is chosen and 6 means a custom range.
     */
    public static Integer selectedFuelItem, selectedDateRange;
    OrderlistRefuelAdapter customAdapter;
    DatePickerDialog datePickerDialog;
    /**
     * The totalItemCount at which the last next-page request was made. It keeps one scroll
     * position from sending the same request again, and SetDataToList resets it to 0 when page 1
     * arrives.
     */
    private int preLast;
    /**
     * Paging state: rowspPage is the page size sent to the server, and lastPage is derived from
     * the server's totalOrder so that onScroll knows when to stop.
     */
    Integer currentPage = 1, rowspPage = 20, lastPage = 1, totalOrder = 0;
    String DriverPhone;
    // filtering
    String fromDateFinal = null, toDateFinal = null, fuelTypeFinal = null, finalDateRange = null;
    /**
     * Sent to the server as its own flag. It is set to true only by the "since beginning" choice
     * and set to false by every other choice and by reset.
     */
    boolean sinceBeginning = false;
    TopSheetBehavior tt;
    // for date picker
    MaterialDatePicker materialDatePicker;
    /**
     * Per-dialog flags that enable Save in the custom range dialog once both a start and an end
     * day have been picked.
     */
    Boolean selectedFromDate = false, selectedToDate = false;
    /**
     * Start and end values picked in the custom range dialog, in yyyy-MM-dd HH:mm:ss.SSS form.
     * They only become filters when Save copies them.
     */
    String selectedFromDatePicker = null, selectedToDatePicker = null;
    /**
     * Prefix put before every total shown in total_price.
     */
    String CurrencySumbol;
    TextView total_price;
    RelativeLayout verify_fuel_request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // change the language first
        Singleton.instance(getApplicationContext());
        String currentLanguage = Singleton.instance().fetchValueString("language");
        if (currentLanguage != null && !currentLanguage.equals("null")){
            if (currentLanguage.equals(getString(R.string.Change_language_bengali_short))){
                changeLanguage.setLocale(this, getString(R.string.Change_language_bengali_short).toLowerCase());
            }
            else if (currentLanguage.equals(getString(R.string.Change_language_english_short))){
                changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());
            }
        }
        else {
            changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());
        }

        setContentView(R.layout.activity_orderlist_refuel);

        // custom action bar without the default home and title
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        // populate the textview with title from actionbar from here
        LayoutInflater mInflater = LayoutInflater.from(this);
        // The custom bar holds the title, the driver label, the back arrow and the filter icon
        // that opens the top sheet.
        View mCustomView   = mInflater.inflate(R.layout.custom_action_bar_triplist_driver, null);
        TextView title_text = mCustomView.findViewById(R.id.title_text);
        driver_info_text = mCustomView.findViewById(R.id.driver_info);
        back_action = mCustomView.findViewById(R.id.back_action);
        ImageView filter_body = mCustomView.findViewById(R.id.filter_body);
        title_text.setText(getResources().getString(R.string.Digital_refuel_title));
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);

        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);

        no_order_found = findViewById(R.id.no_order_found);

        simpleList = findViewById(R.id.orderListView);
        simpleList = findViewById(R.id.orderListView);
        // add date range inside arraylist
        DateRange = new ArrayList<>();
        DateRange.add(getString(R.string.since_beginning));
        DateRange.add(getString(R.string.date_range_this_week));
        DateRange.add(getString(R.string.date_range_this_month));
        DateRange.add(getString(R.string.date_range_last_one_year));
        DateRange.add(getString(R.string.date_range_last_six_month));
        DateRange.add(getString(R.string.date_range_last_three_month));
        DateRange.add(getString(R.string.date_range_date_range));
        filter_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterOptionsOpen();
            }
        });

        FuelList = new ArrayList<>();

        // Defaults: fuel "All" at index 0 and no date range. FilterOptionsOpen checks exactly this
        // pair to hide the reset button.
        selectedFuelItem = 0;
        selectedDateRange = -1;
        simpleList.setOnScrollListener(this);
        // get driver phone and name from the intent
        Intent intent = getIntent();
        String DriverPhone_data = intent.getStringExtra("driverPhone");
        if (DriverPhone_data!=null) DriverPhone = DriverPhone_data;
        String DriverName_data = intent.getStringExtra("driverName");
        // When no name is passed, or the name is the text "null", the driver's phone is shown
        // instead.
        if (null == DriverName_data || DriverName_data.equals("null")) DriverName_data=DriverPhone_data;
        driver_info_text.setText(DriverName_data);
        // initially 0
        total_price = findViewById(R.id.total_price);

        // A fixed symbol is used when GetSavedData.IsBdUser returns true. Otherwise CurrencyTask
        // supplies it, and the total starts as that symbol followed by 0.
        if (GetSavedData.IsBdUser(getApplicationContext())){
            CurrencySumbol = "৳";
        }
        else CurrencySumbol = CurrencyTask.GetCurrencySymbol(getApplicationContext());
        String final_price = CurrencySumbol+"0";
        total_price.setText(final_price);


        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        ImageView graph_image = findViewById(R.id.graph_image);
        graph_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToGraphChart(DriverPhone);
            }
        });
        // whenever loading this activity
        selectedOrderItem = -1;
        // for initialization
        orderlist = new ArrayList<>();
        // Page 1 with no dates and no fuel type. sinceBeginning is still false here, so the first
        // load is unfiltered.
        GetOrderListForDriverScreen(1, rowspPage, false, null,
                null, null);
        // get the fuel type list from the server
        GetFuelList(false);
    }

    /**
     * Attaches the reset, picker and backdrop click handlers each time the sheet opens. It then
     * expands the sheet and refreshes both labels from the current selections.
     */
    private void FilterOptionsOpen() {
        View backLayer = findViewById(R.id.viewToHide);
        reset_body = findViewById(R.id.reset_body);
        reset_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reset the list to default
                selectedFuelItem = 0;
                selectedDateRange = -1;
                fuelTypeFinal = null;
                finalDateRange = null;
                fromDateFinal = null;
                toDateFinal = null;
                sinceBeginning = false;
                currentPage = 1;
                GetOrderListForDriverScreen(currentPage, rowspPage,
                        false, null, null, null);
                closeTopSheet();
            }
        });
        // The reset button is hidden only when both selections are at their defaults. The
        // selection handlers and the custom range Save show it again.
        if (selectedFuelItem == 0 && selectedDateRange == -1) reset_body.setVisibility(View.GONE);

        TextView fuel_select = findViewById(R.id.fuel_select);
        fuel_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFuelData(FuelList, fuel_select);
            }
        });
        date_range_select = findViewById(R.id.date_range_select);
        date_range_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDateRangeData(DateRange, date_range_select);
            }
        });

        backLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeTopSheet();
            }
        });

        // The sheet is expanded first, and then the labels are set from selectedFuelItem and
        // selectedDateRange.
        openTopSheet();
        setFuelTypeLabel(fuel_select);
        setDateRange(date_range_select, DateRange);
    }
    /**
     * Builds the behavior from the sheet view on every open and keeps it in tt, which
     * closeTopSheet and onBackPressed read.
     */
    public void openTopSheet() {
        tt = TopSheetBehavior.from(findViewById(R.id.top_sheet));
        tt.setState(TopSheetBehavior.STATE_EXPANDED);
        tt.setSkipCollapsed(true);
    }
    public void closeTopSheet() {
        // Collapses only an expanded sheet. tt is null until the sheet has been opened once.
        if (tt != null && tt.getState() == TopSheetBehavior.STATE_EXPANDED) tt.setState(TopSheetBehavior.STATE_COLLAPSED);
    }
    private void setDateRangeData(List<String> cityList, TextView date_range_select) {
        // A custom range that was chosen but never saved leaves finalDateRange null. The selection
        // then goes back to -1, so no unsaved custom choice is carried into this picker.
        if (selectedDateRange ==6 && finalDateRange==null) selectedDateRange = -1;
        View bottomSheetView = getLayoutInflater().inflate(R.layout.city_list_bottom_sheet, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(bottomSheetView);
        BottomSheetListView Citylist = dialog.findViewById(R.id.citylistViewBtmSheet);
        DriverDateRangeModalAdapter customAdapter = new DriverDateRangeModalAdapter(getApplicationContext(), cityList);
        Citylist.setAdapter(customAdapter);

        Citylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Choosing position 6 alone does not show reset; the custom range dialog's Save
                // shows it once a range exists.
                selectedDateRange = position;
                if (position != 6) reset_body.setVisibility(View.VISIBLE);
                customAdapter.notifyDataSetChanged();
                dialog.dismiss();
                // Updates the sheet's label right away. For position 6 the label only changes once
                // a saved range label exists.
                setDateRange(date_range_select, cityList);
                // "Since beginning" clears the date bounds but keeps the fuel type, then reloads
                // page 1 with sinceBeginning set to true.
                if (position==0){
                    fromDateFinal = null;
                    toDateFinal = null;
                    sinceBeginning = true;
                    currentPage = 1;
                    GetOrderListForDriverScreen(currentPage, rowspPage,
                            false, null, null, fuelTypeFinal);
                }
                else if (position==1){
                    sinceBeginning = false;
                    SelectThisWeek();
                }
                else if (position==2){
                    sinceBeginning = false;
                    SelectThisMonth();
                }
                else if (position==3){
                    sinceBeginning = false;
                    SelectLastOneYear();
                }
                else if (position==4){
                    sinceBeginning = false;
                    SelectLastSixMonths();
                }
                else if (position==5){
                    sinceBeginning = false;
                    SelectLastThreeMonths();
                }
                else if (position==6){
                    // The custom range sends no request here; the list reloads only when Save is
                    // pressed in the dialog.
                    ShowDateSelectModal(OrderlistRefuelActivity.this);
                }
            }
        });
        dialog.show();
    }
    /**
     * Passes the current filters on as strings. String concatenation turns a null field into the
     * text "null", so the graph screen receives "null" for any filter that is unset.
     */
    private void goToGraphChart(String driverPhone) {
        Intent intent = new Intent(OrderlistRefuelActivity.this, RefuelGraphActivity.class);
        intent.putExtra("driverPhone", driverPhone);
        intent.putExtra("selectedFuelItem", ""+selectedFuelItem);
        intent.putExtra("selectedDateRange", ""+selectedDateRange);
        intent.putExtra("fuelTypeFinal", ""+fuelTypeFinal);
        intent.putExtra("finalDateRange", ""+finalDateRange);
        intent.putExtra("fromDateFinal", ""+fromDateFinal);
        intent.putExtra("toDateFinal", ""+toDateFinal);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The first back press only collapses an expanded filter sheet; a later press finishes the
        // screen with the slide-out animation.
        boolean result = true;
        // close the filter sheet first if it is open
        if (tt != null && tt.getState() == TopSheetBehavior.STATE_EXPANDED){
            result = false;
            closeTopSheet();
        }
        if (result){
            this.finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            super.onBackPressed();
        }
    }
    /**
     * Answers local broadcasts with action "ViewMeterImage". It opens the meter image screen only
     * when a "position" extra is present, and copies orderId, fuelStationIds and fuelFillingProof
     * into the new intent.
     */
    private final BroadcastReceiver ViewMeterImagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action != null && action.equals("ViewMeterImage")) {
                String localItemPosition = intent.getStringExtra("position");
                if (localItemPosition != null) {
                    Intent intent1 = new Intent(OrderlistRefuelActivity.this, MeterImageActivity.class);
                    // get the other data here
                    String orderId = intent.getStringExtra("orderId");
                    String fuelStationIds = intent.getStringExtra("fuelStationIds");
                    String fuelFillingProof = intent.getStringExtra("fuelFillingProof");
                    intent1.putExtra("orderId", orderId);
                    intent1.putExtra("fuelStationIds", fuelStationIds);
                    intent1.putExtra("fuelFillingProof", fuelFillingProof);
                    startActivity(intent1);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
    };

    // listen for meter image requests only while the screen is visible
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so meter image requests are handled only while
        // this screen is in front.
        LocalBroadcastManager.getInstance(OrderlistRefuelActivity.this).unregisterReceiver(ViewMeterImagerReceiver);
    }
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(OrderlistRefuelActivity.this).registerReceiver(ViewMeterImagerReceiver, new IntentFilter("ViewMeterImage"));
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the order list is paged; any other list reaching this listener is ignored.
        switch (view.getId()) {
            case R.id.orderListView:
                // Check if the last view is visible
                if (firstVisibleItem + visibleItemCount == totalItemCount && preLast != totalItemCount) {
                    preLast = totalItemCount;
                    // With 45 total orders and pages of 20, lastPage is ceil(45/20) = 3, so this
                    // allows requests for pages 2 and 3 only.
                    if (currentPage<lastPage){
                        currentPage+=1;
                        GetOrderListForDriverScreen(currentPage, rowspPage,
                                false, fromDateFinal, toDateFinal, fuelTypeFinal);
                    }
                }
        }
    }

    /**
     * Reads the phone and token from Singleton on every call, so a retry after a refresh uses the
     * newly stored token. sinceBeginning is read from the field rather than passed in, so the
     * request uses its value at the time of the call.
     */
    private void GetOrderListForDriverScreen(Integer currentPage, Integer rowspPage,
                                             Boolean AuthAlreadyRefreshed, String fromDate, String toDate, String fuelType) {
        String UserPhone_Local = Singleton.instance().fetchValueString("phone");
        String AuthToken_Local = Singleton.instance().fetchValueString("AuthToken");
        String PublicAuthToken_Local = getString(R.string.api_key);
        spinner.setVisibility(View.VISIBLE);
        // Empty list used to clear the screen on errors. SetDataToList shows it as a fresh empty
        // adapter on page 1 and appends nothing on later pages.
        List<FlexiFuelOrderResponse> orderlist_local = new ArrayList<>();
        Call<GetFlexiFuelOrderListResponse> call = Api.getClient().GetOrderListForDriverScreenDriver(UserPhone_Local,
                AuthToken_Local, PublicAuthToken_Local, currentPage, rowspPage, DriverPhone, fromDate, toDate, fuelType, sinceBeginning);
        call.enqueue(new Callback<GetFlexiFuelOrderListResponse>() {
            @Override
            public void onResponse(Call<GetFlexiFuelOrderListResponse> call, Response<GetFlexiFuelOrderListResponse> response) {
                // A non-2xx reply shows the empty state, clears the total and stops here.
                if (!response.isSuccessful()) {
                    Log.e("flexifuel order list", "failed, response code: " + response.code());
                    no_order_found.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.INVISIBLE);
                    SetDataToList(orderlist_local);
                    total_price.setText("");
                    return;
                }
                // fetching data from the response
                if (response.body().getData() != null) {
                    FlexiFuelOrderListResponse orderlist = response.body().getData();
                    if (orderlist.Success) {
                        // A non-empty page updates the total, recomputes lastPage from totalOrder
                        // and then hands the rows to SetDataToList.
                        if (orderlist.list!=null && orderlist.list.size()>0) {
                            List<FlexiFuelOrderResponse> received_list = orderlist.list;
                            // show the total price of the orders
                            String final_price = CurrencySumbol+orderlist.totalPrice;
                            total_price.setText(final_price);
                            // get the total number of order items
                            totalOrder = orderlist.totalOrder;
                            int trips_number = totalOrder.intValue();
                            // Example: 41 orders over pages of 20 gives ceil(2.05) = 3 pages.
                            double total_page_number = Math.ceil((double) trips_number / rowspPage);
                            lastPage = (int)total_page_number;
                            no_order_found.setVisibility(View.INVISIBLE);
                            // initialize the list if success response
                            SetDataToList(received_list);
                        }
                        else {
                            // This reads the activity's currentPage field, not the parameter of
                            // the same name. An empty page clears the screen only when the server
                            // reports zero orders and the screen is still on page 1; an empty
                            // later page leaves the rows already shown.
                            if (orderlist.totalOrder==0 && OrderlistRefuelActivity.this.currentPage==1){
                                no_order_found.setVisibility(View.VISIBLE);
                                SetDataToList(orderlist_local);
                                total_price.setText("");
                            }
                        }
                    } else {
                        // An auth failure gets one refresh and one retry. The retry passes
                        // AuthAlreadyRefreshed as true, so a second failure shows a toast instead
                        // of refreshing again.
                        if (orderlist.Note.equals("AUTH_FAILED")) {
                            if (AuthAlreadyRefreshed != null && AuthAlreadyRefreshed) {
                                Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                            } else {
                                // session has expired, try to get a new auth token
                                spinner.setVisibility(View.VISIBLE);
                                RefreshTokenTask task = new RefreshTokenTask(getApplicationContext());
                                // Runs once the refresh task has finished, and only then is the
                                // retry sent, so the retry reads the newly stored AuthToken from
                                // Singleton.
                                task.executeThen(refreshedToken -> {
                                    if (refreshedToken != null) {
                                        Singleton.instance().storeValueString("AuthToken", refreshedToken);
                                        // The retry keeps the same page and filters that the first
                                        // attempt was sent with.
                                        GetOrderListForDriverScreen(currentPage, rowspPage,
                                                true, fromDate, toDate, fuelType);
                                    } else {
                                        Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                    }
                                });
                            }
                        } else {
                            Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                        }
                    }
                } else {
                    no_order_found.setVisibility(View.VISIBLE);
                    SetDataToList(orderlist_local);
                    total_price.setText("");
                }
                // Hides the spinner on every path that reaches the end of onResponse, including
                // the auth branch, whose retry runs later.
                spinner.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onFailure(Call<GetFlexiFuelOrderListResponse> call, Throwable throwable) {
                Log.e("exception", String.valueOf(throwable.getMessage()));
                spinner.setVisibility(View.INVISIBLE);
                no_order_found.setVisibility(View.VISIBLE);
                SetDataToList(orderlist_local);
            }
        });
    }

    /**
     * On page 1 the adapter is replaced and preLast is reset, so paging can start over. Later
     * pages go to the existing adapter through addList and keep the rows that are already shown.
     */
    private void SetDataToList(List<FlexiFuelOrderResponse> flexiOrderList) {
        // in first time we are setting the adapter
        if (currentPage==1){
            preLast = 0;
            customAdapter = new OrderlistRefuelAdapter(getApplicationContext(), flexiOrderList);
            simpleList.setAdapter(customAdapter);
        }
        else customAdapter.addList(flexiOrderList);

        // The tap listener is set again on each call. It stores the tapped position in the static
        // selectedOrderItem and redraws through the current adapter.
        simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // for highlighting the selected one
                selectedOrderItem = position;
                customAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Fills FuelList for the fuel picker and uses the same single refresh-and-retry rule as the
     * order request when the reply says AUTH_FAILED.
     */
    private void GetFuelList(Boolean AuthAlreadyRefreshed) {
        String UserPhone_Local = Singleton.instance().fetchValueString("phone");
        String AuthToken_Local = Singleton.instance().fetchValueString("AuthToken");
        String PublicAuthToken_Local = getString(R.string.api_key);
        spinner.setVisibility(View.VISIBLE);
        Call<GetFuelPriceListResponse> call = Api.getClient().GetFuelPriceList(UserPhone_Local,
                AuthToken_Local, PublicAuthToken_Local);
        call.enqueue(new Callback<GetFuelPriceListResponse>() {
            @Override
            public void onResponse(Call<GetFuelPriceListResponse> call, Response<GetFuelPriceListResponse> response) {
                if (!response.isSuccessful()) {
                    Log.e("fuel list", "failed");
                    spinner.setVisibility(View.INVISIBLE);
                    return;
                }
                // fetching data from the response
                if (response.body().getData() !=null) {
                    FuelPriceListResponse fuel_list_res = response.body().getData();
                    if (fuel_list_res.Success) {
                        // The server list replaces FuelList. Until a successful reply arrives,
                        // FuelList stays empty and setFuelTypeLabel leaves the label untouched.
                        FuelList = fuel_list_res.list;
                        // add the All menu to the list
                        VmFuelPrice select_all_item = new VmFuelPrice();
                        select_all_item.BnLabel = "সব";
                        select_all_item.Label = "All";
                        select_all_item.Value = null;
                        FuelList.add(0, select_all_item);
                    } else {
                        if (fuel_list_res.Note.equals("AUTH_FAILED")) {
                            if (AuthAlreadyRefreshed != null && AuthAlreadyRefreshed) {
                                Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                            } else {
                                // session has expired, try to get a new auth token
                                spinner.setVisibility(View.VISIBLE);
                                RefreshTokenTask task = new RefreshTokenTask(getApplicationContext());
                                task.executeThen(refreshedToken -> {
                                    if (refreshedToken != null) {
                                        Singleton.instance().storeValueString("AuthToken", refreshedToken);
                                        GetFuelList(true);
                                    } else {
                                        Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                    }
                                });
                            }
                        }
                    }
                }
                spinner.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onFailure(Call<GetFuelPriceListResponse> call, Throwable throwable) {
                spinner.setVisibility(View.INVISIBLE);
                Log.e("fuel list", "exception: "+throwable.getMessage());
            }
        });
    }
    /**
     * Shows the fuel types in a bottom sheet. A tap stores the index and Value, sets the label in
     * the app language, and reloads page 1 while keeping the current date filters.
     */
    private void setFuelData(List<VmFuelPrice> cityList, TextView fuel_select) {
        View bottomSheetView = getLayoutInflater().inflate(R.layout.city_list_bottom_sheet, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(bottomSheetView);
        BottomSheetListView Citylist = dialog.findViewById(R.id.citylistViewBtmSheet);
        DriverFuelTypeModalAdapter customAdapter = new DriverFuelTypeModalAdapter(getApplicationContext(), cityList);
        Citylist.setAdapter(customAdapter);

        Citylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selectedFuelItem = position;
                customAdapter.notifyDataSetChanged();
                dialog.dismiss();
                // set the fuel type final
                fuelTypeFinal = cityList.get(position).Value;
                String current_lang = AppLanguage.GetLanguage(getApplicationContext());
                // AppLanguage returning "BN" selects BnLabel; any other value uses Label.
                if (current_lang.equals("BN"))
                    fuel_select.setText(cityList.get(position).BnLabel);
                else fuel_select.setText(cityList.get(position).Label);
                reset_body.setVisibility(View.VISIBLE);
                currentPage = 1;
                rowspPage = 20;
                GetOrderListForDriverScreen(currentPage, rowspPage,
                        false, fromDateFinal, toDateFinal, fuelTypeFinal);
            }
        });
        dialog.show();
    }
    /**
     * Stores the range in the shared fields before the request, so onScroll's later page requests
     * keep the same three-month window.
     */
    private void SelectLastThreeMonths() {
        String fromDate = DateFilterTask.LastThreeMonthsStart();
        String toDate = DateFilterTask.CurrentDateEnd();
        // set these values
        fromDateFinal = fromDate;
        toDateFinal = toDate;
        currentPage = 1;
        rowspPage = 20;

        GetOrderListForDriverScreen(currentPage, rowspPage,
                false, fromDate, toDate, fuelTypeFinal);
    }
    /**
     * Same steps as the other presets, with the start taken from DateFilterTask.LastOneYearStart
     * and the end from CurrentDateEnd.
     */
    private void SelectLastOneYear() {
        String fromDate = DateFilterTask.LastOneYearStart();
        String toDate = DateFilterTask.CurrentDateEnd();
        // set these values
        fromDateFinal = fromDate;
        toDateFinal = toDate;
        currentPage = 1;
        rowspPage = 20;

        GetOrderListForDriverScreen(currentPage, rowspPage,
                false, fromDate, toDate, fuelTypeFinal);
    }
    /**
     * Six-month preset; page number and page size are reset because the filtered result has its
     * own page count.
     */
    private void SelectLastSixMonths() {
        String fromDate = DateFilterTask.LastSixMonthsStart();
        String toDate = DateFilterTask.CurrentDateEnd();
        // set these values
        fromDateFinal = fromDate;
        toDateFinal = toDate;
        currentPage = 1;
        rowspPage = 20;

        GetOrderListForDriverScreen(currentPage, rowspPage,
                false, fromDate, toDate, fuelTypeFinal);
    }
    /**
     * The month runs from DateFilterTask.ThisMonthStart to the end of the current day, and the
     * fuel filter stays as it is.
     */
    private void SelectThisMonth() {
        String fromDate = DateFilterTask.ThisMonthStart();
        String toDate = DateFilterTask.CurrentDateEnd();
        // set these values
        fromDateFinal = fromDate;
        toDateFinal = toDate;
        currentPage = 1;
        rowspPage = 20;

        GetOrderListForDriverScreen(currentPage, rowspPage,
                false, fromDate, toDate, fuelTypeFinal);
    }
    /**
     * The week runs from DateFilterTask.ThisWeekStart to CurrentDateEnd and is stored for paging
     * like the other presets.
     */
    private void SelectThisWeek() {
        String fromDate = DateFilterTask.ThisWeekStart();
        String toDate = DateFilterTask.CurrentDateEnd();
        // set these values
        fromDateFinal = fromDate;
        toDateFinal = toDate;
        currentPage = 1;
        rowspPage = 20;

        GetOrderListForDriverScreen(currentPage, rowspPage,
                false, fromDate, toDate, fuelTypeFinal);
    }
    /**
     * selectedFuelItem is used directly as an index into FuelList. The check skips the label while
     * the fuel list has not yet loaded.
     */
    private void setFuelTypeLabel(TextView view) {
        if (FuelList.size()>0){
            String current_lang = AppLanguage.GetLanguage(getApplicationContext());
            if (current_lang.equals("BN"))
                view.setText(FuelList.get(selectedFuelItem).BnLabel);
            else view.setText(FuelList.get(selectedFuelItem).Label);
        }
    }
    private void setDateRange(TextView view, List<String> DateRange) {
        // -1 leaves the label as it is. 6 shows the saved custom label at a smaller size, or
        // nothing new when none was saved. The presets 0 to 5 show their DateRange text at 16.
        if (selectedDateRange == -1 || selectedDateRange==6) {
            if (selectedDateRange==6 && finalDateRange!=null) {
                view.setText(finalDateRange);
                view.setTextSize(14);
            }
            return;
        }
        // set the date wise text size
        view.setText(DateRange.get(selectedDateRange));
        view.setTextSize(16);
    }
    /**
     * Opens a dialog that cannot be closed by tapping outside it. The picker values are cleared
     * when it opens and on cancel, and Save stays disabled and dimmed until both days have been
     * picked.
     */
    private void ShowDateSelectModal(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.select_date_range, null, false);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Retrieve references to the layout elements
        TextView start_date_text = dialogView.findViewById(R.id.start_date_text);
        TextView end_date_text = dialogView.findViewById(R.id.end_date_text);
        Button cancel_btn = dialogView.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedToDatePicker = null;
                selectedFromDatePicker = null;
                alertDialog.dismiss();
            }
        });
        Button save_btn = dialogView.findViewById(R.id.save_btn);
        save_btn.setEnabled(false);
        save_btn.setAlpha(0.5F);

        selectedToDatePicker = null;
        selectedFromDatePicker = null;
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save copies the picked values into the filters, clears sinceBeginning and resets
                // paging. It then builds the label, updates the sheet, shows reset, collapses the
                // sheet and reloads, and finally clears the picker values.
                fromDateFinal = selectedFromDatePicker;
                toDateFinal  = selectedToDatePicker;
                sinceBeginning = false;
                currentPage = 1;
                rowspPage = 20;
                // The label joins DateTask.DateMonthYear of the start and of the end with " - ".
                finalDateRange = DateTask.DateMonthYear(fromDateFinal) +  " - "+ DateTask.DateMonthYear(toDateFinal);
                setDateRange(date_range_select, DateRange);
                // show the reset body section to reset the list when required
                reset_body.setVisibility(View.VISIBLE);
                closeTopSheet();
                GetOrderListForDriverScreen(currentPage, rowspPage,
                        false, fromDateFinal, toDateFinal, fuelTypeFinal);
                selectedFromDatePicker = null;
                selectedToDatePicker = null;
                alertDialog.dismiss();
            }
        });
        // Cleared for each dialog, so a day picked in an earlier dialog cannot enable Save here.
        selectedFromDate = false;
        selectedToDate = false;
        LinearLayout start_date_body = dialogView.findViewById(R.id.start_date_body);
        start_date_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 marks the start day and type 2 the end day; initiateDatePicker chooses
                // the time of day from this.
                initiateDatePicker(context, 1, start_date_text, save_btn);
            }
        });
        LinearLayout end_date_body = dialogView.findViewById(R.id.end_date_body);
        end_date_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiateDatePicker(context, 2, end_date_text, save_btn);
            }
        });
    }
    /**
     * Turns a picked day into a bounded timestamp string. The day is rebuilt as d/M/yyyy and
     * parsed with dd/MM/yyyy, which also reads one-digit parts, and then the time of day is set.
     * For example, day 5 of month index 2 becomes "5/3/<year>", and as an end day it is stored as
     * "<year>-03-05 23:59:59.999".
     */
    private void initiateDatePicker(Context context, Integer type, TextView text, Button save_btn) {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // handle the date selection here
                String selectedDate = dayOfMonth + "/" + (month + 1) + "/" + year;
                // convert selectedDate from String to Date Format
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                Date date = null;
                try {
                    date = formatter.parse(selectedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // work on the picked day in the same calendar it was parsed in
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // A start day begins at 00:00:00.000 and an end day ends at 23:59:59.999, so the
                // whole of both days falls inside the range.
                if (type == 1){
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    selectedFromDate = true;
                }
                else {
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);
                    calendar.set(Calendar.MILLISECOND, 999);
                    selectedToDate = true;
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", new Locale("en"));
                String formattedDate = sdf.format(calendar.getTime());
                // keep the picked value for the start or end date
                if (type == 1)  selectedFromDatePicker = formattedDate;
                else  selectedToDatePicker = formattedDate;
                // The row shows the readable form from DateTask.DateMonthYear, while the full
                // timestamp is kept for the request.
                text.setText(DateTask.DateMonthYear(formattedDate));
                // check if from and to both edittext filled or not
                if (selectedFromDate && selectedToDate){
                    save_btn.setEnabled(true);
                    save_btn.setAlpha(1F);
                }
            }
        };
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Create the DatePickerDialog instance
        datePickerDialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog_MinWidth, dateSetListener, year, month, day);
        // Clears the window background behind the Holo dialog theme used here.
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Show the date picker dialog
        datePickerDialog.show();
    }
}
