/*
 * Shows the driver's refuel orders as a paged list, with optional fuel-type and date filters
 * picked in a top sheet. Each filter change sets currentPage back to 1 and calls
 * GetOrderListForDriverScreen. Its callback hands the rows to SetDataToList, which replaces the
 * adapter on page 1 and appends on later pages, while onScroll requests the next page when the
 * list bottom comes into view. The active filter is kept in fields (fromDateFinal, toDateFinal,
 * fuelTypeFinal, sinceBeginning), so paging and the graph screen reuse it. Both server calls retry
 * once after a token refresh when the reply notes AUTH_FAILED, and local broadcasts open the
 * station and meter image screens for an order.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder;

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
import android.view.Menu;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.techisfun.android.topsheet.TopSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.FlexiFuelOrderListResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.FlexiFuelOrderResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.GetFlexiFuelOrderListResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.BottomSheetListView;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.SelectFuelTypeActivity;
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
 * The activity is its own scroll listener so that onScroll can drive page loading; onCreate
 * attaches it to the order list.
 */
public class RefuelIndexActivity extends AppCompatActivity implements AbsListView.OnScrollListener {
    /**
     * selectedFuelItem indexes FuelList, where 0 is the prepended All entry. selectedDateRange
     * indexes DateRange, with -1 for no choice and 6 for a custom range. Both are static and
     * outlive an instance, so onCreate resets them to 0 and -1.
     */
    public static Integer selectedFuelItem, selectedDateRange;
    /**
     * Behavior of the filter sheet, set by openTopSheet and read by closeTopSheet and
     * onBackPressed; it stays null until the filter menu item is first tapped.
     */
    TopSheetBehavior tt;
    List<FlexiFuelOrderResponse> orderlist;

    TextView total_price;
    /**
     * currentPage is the page last requested and rowspPage is the page size sent to the server;
     * every filter path sets rowspPage back to 20. lastPage is the page count taken from the
     * server's totalOrder and bounds onScroll.
     */
    Integer currentPage = 1, rowspPage = 20, lastPage = 1;
    RefuelListAdapter customAdapter;
    TextView date_range_select;
    LinearLayout reset_body;
    /**
     * Position of the last tapped order row, set by the list click listener; -1 means no row and
     * is restored in onCreate.
     */
    public static int selectedOrderItem = -1;
    /**
     * Fuel choices from GetFuelList with an All entry at index 0. The list stays empty until that
     * call succeeds, and while it is empty setFuelTypeLabel leaves the label as it is.
     */
    List<VmFuelPrice> FuelList;
    DatePickerDialog datePickerDialog;

    /**
     * Labels of the date options. Their order is relied on by setDateRangeData and setDateRange:
     * position 0 is since beginning, 1 to 5 are presets and 6 is the custom range.
     */
    List<String> DateRange;
    RelativeLayout verify_fuel_request;
    ListView simpleList;
    ProgressBar spinner;
    String CurrencySumbol;
    TextView no_order_found;
    /**
     * Item count at which the last page load was triggered, so repeated onScroll calls at the same
     * bottom do not request the same page twice. A new first page starts it over.
     */
    private int preLast;
    /**
     * Order count the server reports for the current filter; lastPage is derived from it on each
     * non-empty page.
     */
    Integer totalOrder=0;

    /**
     * Filter sent with every order request and passed to the graph screen; null means no bound or
     * no fuel type. finalDateRange is the display label of a saved custom range and stays null
     * until one is saved.
     */
    String fromDateFinal = null, finalDateRange = null,toDateFinal=null,fuelTypeFinal=null;
    /**
     * Sent with every order request. Only the since-beginning option sets it true; the other date
     * options and reset set it false.
     */
    Boolean sinceBeginning=false;
    /**
     * Track whether the start and the end were both picked in the currently open custom range
     * dialog; together they enable its save button.
     */
    Boolean selectedFromDate = false, selectedToDate =false;
    /**
     * UTC bounds picked in the custom range dialog. They become fromDateFinal and toDateFinal only
     * when the user saves.
     */
    String selectedFromDatePicker = null,selectedToDatePicker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Singleton.instance(this.getApplicationContext());
        String language = Singleton.instance().fetchValueString("language");

        // A stored value of the literal text "null" counts as no value and falls back to English.
        // Any other value that matches neither short code leaves the locale untouched.
        if (language != null && !language.equals("null")) {
            if (language.equals(getString(R.string.Change_language_bengali_short))) {
                changeLanguage.setLocale(RefuelIndexActivity.this, getString(R.string.Change_language_bengali_short).toLowerCase());
            } else if (language.equals(getString(R.string.Change_language_english_short))) {
                changeLanguage.setLocale(RefuelIndexActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
            }
        } else {
            changeLanguage.setLocale(RefuelIndexActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
        }

        setContentView(R.layout.activity_refuel_index);

        getSupportActionBar().setTitle(getResources().getString(R.string.Digital_refuel_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);

        no_order_found = findViewById(R.id.no_order_found);

        simpleList = findViewById(R.id.orderListView);
        total_price = findViewById(R.id.total_price);

        // When GetSavedData.IsBdUser is true a fixed sign is used; otherwise the symbol comes from
        // CurrencyTask. Every later total shown is prefixed with this value.
        if (GetSavedData.IsBdUser(getApplicationContext())) {
            CurrencySumbol = "\u09f3";
        } else {
            CurrencySumbol = CurrencyTask.GetCurrencySymbol(getApplicationContext());
        }
        total_price.setText(CurrencySumbol + "0");

        FuelList = new ArrayList<>();
        // Default selection: index 0 is the All fuel entry once GetFuelList has prepended it, and
        // -1 means no date option. The filter menu hides the reset row only while this exact pair
        // is set.
        selectedFuelItem = 0;
        selectedDateRange =-1;

        DateRange = new ArrayList<>();
        DateRange.add(getString(R.string.since_beginning));
        DateRange.add(getString(R.string.date_range_this_week));
        DateRange.add(getString(R.string.date_range_this_month));
        DateRange.add(getString(R.string.date_range_last_one_year));
        DateRange.add(getString(R.string.date_range_last_six_month));
        DateRange.add(getString(R.string.date_range_last_three_month));
        DateRange.add(getString(R.string.date_range_date_range));


        // onScroll checks the view id, so only this list drives paging.
        simpleList.setOnScrollListener(this);

        selectedOrderItem=-1;

        verify_fuel_request = findViewById(R.id.verify_fuel_request);
        verify_fuel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCreateFuelRequest();
            }
        });

        ImageView graph_image = findViewById(R.id.graph_image);
        graph_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToGraphChart();
            }
        });

        orderlist = new ArrayList<>();

        //Get Order List
         currentPage = 1;
         fromDateFinal =null;
         toDateFinal=null;
         fuelTypeFinal=null;
        GetOrderListForDriverScreen(currentPage, rowspPage, false,fromDateFinal,toDateFinal,fuelTypeFinal);

        //Fetch Fuel List
        GetFuelList(false);
    }

    private void goToGraphChart() {
        Intent i = new Intent(RefuelIndexActivity.this, RefuelGraphActivity.class);
        // Each extra is joined with an empty string, so null fields arrive as the text "null" and
        // numbers arrive as decimal text, e.g. selectedDateRange -1 becomes "-1".
        i.putExtra("selectedFuelItem",selectedFuelItem+"");
        i.putExtra("selectedDateRange",selectedDateRange+"");
        i.putExtra("fuelTypeFinal",fuelTypeFinal+"");
        i.putExtra("finalDateRange",finalDateRange+"");
        i.putExtra("fromDateFinal",fromDateFinal+"");
        i.putExtra("toDateFinal",toDateFinal+"");
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void goToCreateFuelRequest() {
        Intent i = new Intent(RefuelIndexActivity.this, SelectFuelTypeActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Requests one page of orders with the stored phone, token and API key, passing the phone
     * twice, and renders the reply in the Retrofit callback on the main thread. isAuthRefreshed is
     * true only for the single retry after a token refresh, so a second AUTH_FAILED shows an error
     * instead of refreshing again.
     */
    final void GetOrderListForDriverScreen(Integer page, Integer pageSize, Boolean isAuthRefreshed, String fromDate, String toDate, String fuelType) {
        String Phone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String ApiKey = getString(R.string.api_key);

        spinner.setVisibility(View.VISIBLE);
        // Empty list used to clear the screen on every failure path. On page 1 it replaces the
        // adapter; on later pages SetDataToList appends nothing.
        List<FlexiFuelOrderResponse> list = new ArrayList<>();
        Call<GetFlexiFuelOrderListResponse> getFlexiFuelOrderListResponseCall = Api.getClient().GetOrderListForDriverScreenDriver(Phone, AuthToken, ApiKey, page, pageSize, Phone,fromDate,toDate,fuelType,sinceBeginning);
        getFlexiFuelOrderListResponseCall.enqueue(new Callback<GetFlexiFuelOrderListResponse>() {
            @Override
            public void onResponse(Call<GetFlexiFuelOrderListResponse> call, Response<GetFlexiFuelOrderListResponse> response) {
                // An unsuccessful HTTP status logs the code and shows the empty state with the
                // total cleared.
                if (!response.isSuccessful()) {
                    Log.e("flexifuel order list", "failed, response code: " + response.code());
                    no_order_found.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.INVISIBLE);
                    SetDataToList(list);
                    total_price.setText("");
                    return;
                }

                if(response.body().getData()!=null){
                    FlexiFuelOrderListResponse myData = response.body().getData();
                    if (myData.Success) {
                        List<FlexiFuelOrderResponse> OrderList = myData.list;

                        // A non-empty page updates the total, totalOrder, lastPage and the rows.
                        // An empty reply clears the screen only when the server reports zero
                        // orders on page 1; an empty later page leaves the loaded rows as they
                        // are.
                        if (OrderList.size() > 0) {
                            total_price.setText(CurrencySumbol + myData.totalPrice);
                            totalOrder = myData.totalOrder;
                            double data = Math.ceil(totalOrder / pageSize);
                            lastPage = (int) data;
                            no_order_found.setVisibility(View.INVISIBLE);
                            SetDataToList(OrderList);
                        } else {
                            if(myData.totalOrder==0 && currentPage==1){
                                no_order_found.setVisibility(View.VISIBLE);
                                SetDataToList(list);
                                total_price.setText("");
                            }
                        }
                    } else {
                        // Only the AUTH_FAILED note starts a token refresh. The retry reuses this
                        // call's own page and filter arguments rather than the fields, so it
                        // repeats the same request.
                        if (myData.Note.equals("AUTH_FAILED")) {
                            if (isAuthRefreshed != null && isAuthRefreshed == true) {
                                Print.showToastShort(getApplicationContext(),getString(R.string.something_went_wrong));
                            } else {
                                spinner.setVisibility(View.VISIBLE);
                                RefreshTokenTask refreshToken = new RefreshTokenTask(getApplicationContext());
                                // The retry is sent once the refresh task has finished.
                                refreshToken.executeThen(token -> {
                                    if (token != null) {
                                        Singleton.instance().storeValueString("AuthToken", token);
                                        GetOrderListForDriverScreen(page, pageSize, true,fromDate,toDate,fuelType);
                                    } else {
                                        Print.showToastShort(getApplicationContext(),getString(R.string.something_went_wrong));
                                    }
                                });
                            }
                        } else {
                            // Any other failure note only shows a short message and keeps the rows
                            // already shown.
                            Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                        }
                    }
                }else{
                    // A reply with no data is shown the same way as an empty first page.
                    no_order_found.setVisibility(View.VISIBLE);
                    SetDataToList(list);
                    total_price.setText("");
                }
                spinner.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<GetFlexiFuelOrderListResponse> call, Throwable t) {
                // Network or parsing failures clear the view the same way as an unsuccessful HTTP
                // status.
                Log.e("exception", String.valueOf(t.getMessage()));
                spinner.setVisibility(View.INVISIBLE);
                no_order_found.setVisibility(View.VISIBLE);
                SetDataToList(list);
                total_price.setText("");
            }
        });
    }


    /**
     * Page 1, set by onCreate, reset and every filter, builds a new adapter and sets preLast to 0
     * so onScroll can request page 2 again. Later pages are appended to the existing adapter.
     */
    private void SetDataToList(List<FlexiFuelOrderResponse> OrderList) {
        if (currentPage==1) {
            preLast = 0;
            customAdapter = new RefuelListAdapter(getApplicationContext(), OrderList);
            simpleList.setAdapter(customAdapter);
        } else {
            customAdapter.addList(OrderList);
        }

        // A tap stores the row position in the static selectedOrderItem and refreshes the adapter
        // so the rows redraw.
        simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedOrderItem = position;
                customAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_option, menu);
        MenuItem filterBtn = menu.findItem(R.id.filter);

        filterBtn.setOnMenuItemClickListener(item -> {
            View vsView=findViewById(R.id.viewToHide);

            // reset_body is kept in a field because the fuel handler and the custom range save
            // show it again. Both are reached only from this sheet, after this assignment.
            reset_body= findViewById(R.id.reset_body);
            reset_body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset restores the defaults from onCreate, clears every bound and
                    // sinceBeginning, reloads page 1 unfiltered and closes the sheet.
                    selectedFuelItem=0;
                    selectedDateRange=-1;
                    fuelTypeFinal=null;
                    fromDateFinal=null;
                    toDateFinal=null;
                    sinceBeginning=false;
                    currentPage=1;
                    GetOrderListForDriverScreen(currentPage, rowspPage, false,fromDateFinal,toDateFinal,fuelTypeFinal);
                    closeTopSheet();
                }
            });
            // The reset row is hidden only for the default selection; choosing a fuel type or
            // saving a custom range shows it.
            if(selectedFuelItem==0 && selectedDateRange==-1){
                reset_body.setVisibility(View.GONE);
            }

            TextView fuel_select= findViewById(R.id.fuel_select);
            fuel_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFuelData(FuelList,fuel_select);
                }
            });
            date_range_select= findViewById(R.id.date_range_select);
            date_range_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDateRangeData(DateRange,date_range_select);
                }
            });

            // Tapping the area outside the sheet collapses it.
            vsView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    closeTopSheet();
                }
            });

            openTopSheet();
            // The labels are set after the sheet opens; they read the static indices, so they show
            // the selection made before.
            setFuelTypeLabel(fuel_select);
            setDateRange(date_range_select,DateRange);
            return true;
        });



        return true;
    }


    /**
     * The behavior is fetched from the sheet view on each open and kept in tt for closing and for
     * back handling.
     */
    public void openTopSheet() {
        View topSheet = findViewById(R.id.top_sheet);
        tt = TopSheetBehavior.from(topSheet);
        tt.setState(TopSheetBehavior.STATE_EXPANDED);
        tt.setSkipCollapsed(true);
    }

    public void closeTopSheet() {
        // Does nothing until the sheet has been opened once, and nothing unless it is currently
        // expanded.
        if (tt != null && tt.getState() == TopSheetBehavior.STATE_EXPANDED) {
            tt.setState(TopSheetBehavior.STATE_COLLAPSED);
        }
    }

    /*
     * This is the Broadcast Reciver class which reicve the broadcast and catch the data what is broadcasted on the predefined filter
     * */
    private final BroadcastReceiver SelectOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Acts only on the SelectOrder action when a position extra is present. The station
            // screen's static selection is cleared to -1 before the order id, station ids and
            // odometer image are forwarded to it.
            if (intent.getAction() != null && intent.getAction().equals("SelectOrder") && intent.getStringExtra("position") != null) {
                SelectStationActivity.selectedStationItem = -1;
                Intent myIntent = new Intent(RefuelIndexActivity.this, SelectStationActivity.class);
                String
                        orderId = intent.getStringExtra("orderId"),
                        fuelStationIds = intent.getStringExtra("fuelStationIds"),
                        odometerImage = intent.getStringExtra("odometerImage");

                myIntent.putExtra("orderId", orderId);
                myIntent.putExtra("fuelStationIds", fuelStationIds);
                myIntent.putExtra("odometerImage", odometerImage);

                startActivity(myIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    };


    /*
     * This is the Broadcast Reciver class which reicve the broadcast and catch the data what is broadcasted on the predefined filter
     * */
    private final BroadcastReceiver ViewMeterImagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Same guard for the ViewMeterImage action; the filling proof is forwarded to
            // MeterImageActivity as well.
            if (intent.getAction() != null && intent.getAction().equals("ViewMeterImage") && intent.getStringExtra("position") != null) {
                Intent myIntent = new Intent(RefuelIndexActivity.this, MeterImageActivity.class);
                String
                        orderId = intent.getStringExtra("orderId"),
                        fuelStationIds = intent.getStringExtra("fuelStationIds"),
                        fuelFillingProof = intent.getStringExtra("fuelFillingProof"),
                        odometerImage = intent.getStringExtra("odometerImage");

                myIntent.putExtra("orderId", orderId);
                myIntent.putExtra("fuelStationIds", fuelStationIds);
                myIntent.putExtra("fuelFillingProof", fuelFillingProof);
                myIntent.putExtra("odometerImage", odometerImage);

                startActivity(myIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen with the reverse slide animation; the item is still
        // passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        // The receivers are registered in onResume and removed here, so broadcasts sent while the
        // screen is in the background are not delivered to it.
        LocalBroadcastManager.getInstance(RefuelIndexActivity.this).unregisterReceiver(SelectOrderReceiver);
        LocalBroadcastManager.getInstance(RefuelIndexActivity.this).unregisterReceiver(ViewMeterImagerReceiver);
    }

    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(RefuelIndexActivity.this).registerReceiver(SelectOrderReceiver, new IntentFilter("SelectOrder"));
        LocalBroadcastManager.getInstance(RefuelIndexActivity.this).registerReceiver(ViewMeterImagerReceiver, new IntentFilter("ViewMeterImage"));
    }

    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        if (tt != null) {
            // Back first collapses an expanded filter sheet; it leaves the screen only when the
            // sheet is missing or not expanded.
            if (tt.getState() == TopSheetBehavior.STATE_EXPANDED) {
                handled = true;
                closeTopSheet();
            }
        }
        if (!handled) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            super.onBackPressed();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getId() == R.id.orderListView) {
            // The bottom is reached when the last visible position equals the item count. For
            // example, with 20 rows, first visible 14 and 6 visible, lastItem is 20, which equals
            // the count, so page 2 is requested once and preLast 20 blocks repeats until more rows
            // arrive. An empty list gives 0, which matches preLast 0, so nothing is requested.
            final int lastItem = firstVisibleItem + visibleItemCount;
            if (lastItem == totalItemCount) {
                if (preLast != lastItem) {
                    preLast = lastItem;

                    // The check uses the value before the increment: with lastPage 3 and
                    // currentPage 3, page 4 is requested, and from currentPage 4 on no further
                    // request goes out. The bounds and fuel type come from the fields, so each
                    // page keeps the current filter.
                    if (currentPage <= lastPage) {
                        currentPage++;
                        GetOrderListForDriverScreen(currentPage, rowspPage, false,fromDateFinal,toDateFinal,fuelTypeFinal);
                    }
                }
            }
        }
    }

    /**
     * Fetches the fuel price list that fills the fuel filter. It shares the spinner and the single
     * retry after a token refresh with the order call, and the retry passes true.
     */
    private void GetFuelList(Boolean isAuthRefereshed){
        String Phone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String ApiKey = getString(R.string.api_key);

        spinner.setVisibility(View.VISIBLE);
        Call<GetFuelPriceListResponse> fuelResponseCall = Api.getClient().GetFuelPriceList(Phone,AuthToken,ApiKey);
        fuelResponseCall.enqueue(new Callback<GetFuelPriceListResponse>() {
            @Override
            public void onResponse(Call<GetFuelPriceListResponse> call, Response<GetFuelPriceListResponse> response) {
                // On an unsuccessful status FuelList keeps its earlier contents, which are empty
                // on the first load.
                if(!response.isSuccessful()){
                    Log.e("fuel list","failed");
                    spinner.setVisibility(View.INVISIBLE);
                    return;
                }

                if(response.body().getData()!=null){
                    FuelPriceListResponse myData = response.body().getData();
                    if(myData.Success){
                        FuelList = myData.list;

                        // An All entry with a null Value is put first. Choosing it sets
                        // fuelTypeFinal to null, so index 0 means no fuel filter and matches the
                        // default selectedFuelItem 0.
                        VmFuelPrice vmFuelPrice =new VmFuelPrice();
                        vmFuelPrice.BnLabel="\u09b8\u09ac";
                        vmFuelPrice.Label="All";
                        vmFuelPrice.Value=null;
                        FuelList.add(0,vmFuelPrice);
                    }else{
                        // A failure note other than AUTH_FAILED is ignored here, and FuelList
                        // keeps its earlier contents.
                        if(myData.Note.equals("AUTH_FAILED")){
                            //refresh token and try to get list again
                            if (isAuthRefereshed != null && isAuthRefereshed == true) {
                                Print.showToastShort(getApplicationContext(),getString(R.string.something_went_wrong));
                            } else {
                                spinner.setVisibility(View.VISIBLE);
                                RefreshTokenTask refreshToken = new RefreshTokenTask(getApplicationContext());
                                refreshToken.executeThen(token -> {
                                    if (token != null) {
                                        Singleton.instance().storeValueString("AuthToken", token);
                                        GetFuelList(true);
                                    } else {
                                        Print.showToastShort(getApplicationContext(),getString(R.string.something_went_wrong));
                                    }
                                });
                            }
                        }
                    }
                }
                spinner.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onFailure(Call<GetFuelPriceListResponse> call, Throwable t) {
                spinner.setVisibility(View.INVISIBLE);
                Log.e("fuel list", "exception: " + t.getMessage());
            }
        });
    }

    /**
     * Lists the fuel choices in a bottom sheet. A tap stores the index and uses its Value as
     * fuelTypeFinal. It sets the label, using BnLabel when the app language is BN, shows the reset
     * row and reloads page 1 with the current date bounds.
     */
    final void setFuelData(List<VmFuelPrice> FuelList, TextView fuel_select) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.city_list_bottom_sheet, null);

        final BottomSheetDialog dialog = new BottomSheetDialog(RefuelIndexActivity.this);
        dialog.setContentView(view);

        BottomSheetListView listView = dialog.findViewById(R.id.citylistViewBtmSheet);
        FuelTypeModalAdapter customAdapter = new FuelTypeModalAdapter(getApplicationContext(), FuelList);
        listView.setAdapter(customAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedFuelItem = position;
                customAdapter.notifyDataSetChanged();
                dialog.dismiss();

                fuelTypeFinal = FuelList.get(position).Value;
                if (AppLanguage.GetLanguage(getApplicationContext()).equals("BN")) {
                    fuel_select.setText(FuelList.get(position).BnLabel);
                } else {
                    fuel_select.setText(FuelList.get(position).Label);
                }

                reset_body.setVisibility(View.VISIBLE);
                //GET ORDER LIST BY FILTERING
                currentPage = 1;
                rowspPage = 20;
                GetOrderListForDriverScreen(currentPage, rowspPage, false,fromDateFinal,toDateFinal,fuelTypeFinal);
            }
        });
        dialog.show();
    }

    /**
     * Lists the date options in a bottom sheet. A tap stores the index, updates the label through
     * setDateRange and then applies the option.
     */
    final void setDateRangeData(List<String> DateRange, TextView date_range_select) {

        // Index 6 without a saved custom label means the custom dialog was cancelled or never
        // saved, so the selection is cleared before the list is shown.
        if(selectedDateRange==6 && finalDateRange==null){
            selectedDateRange = -1;
        }

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.city_list_bottom_sheet, null);

        final BottomSheetDialog dialog = new BottomSheetDialog(RefuelIndexActivity.this);
        dialog.setContentView(view);

        BottomSheetListView listView = dialog.findViewById(R.id.citylistViewBtmSheet);
        DateRangeModalAdapter customAdapter = new DateRangeModalAdapter(getApplicationContext(), DateRange);
        listView.setAdapter(customAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedDateRange = position;
                customAdapter.notifyDataSetChanged();
                dialog.dismiss();
                setDateRange(date_range_select,DateRange);
                // Since beginning sends null bounds with sinceBeginning true. Options 1 to 5
                // compute their bounds in the Select methods, and 6 opens the custom dialog, which
                // loads only when saved.
                if(position==0){
                    fromDateFinal=null;
                    toDateFinal=null;
                    sinceBeginning = true;
                    currentPage=1;
                    GetOrderListForDriverScreen(currentPage, rowspPage, false,null,null,fuelTypeFinal);
                }else if(position==1){
                    sinceBeginning = false;
                    SelectThisWeek();
                }else  if(position==2){
                    sinceBeginning = false;
                    SelectThisMonth();
                }else  if(position==3){
                    sinceBeginning = false;
                    SelectLastOneYear();
                }else  if(position==4){
                    sinceBeginning = false;
                    SelectLastSixMonths();
                }else  if(position==5){
                    sinceBeginning = false;
                    SelectLastThreeMonths();
                }else if(position==6){
                    sinceBeginning = false;
                    ShowDateSelectModal(RefuelIndexActivity.this);
                }
            }
        });
        dialog.show();
    }

    /**
     * Custom range dialog with a start field, an end field, cancel and save. The dialog can't be
     * dismissed by touching outside it, so it closes only through one of the buttons.
     */
    private void ShowDateSelectModal(Context activityContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext,R.style.MyDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(activityContext);
        final View dialogView = inflater.inflate(R.layout.select_date_range, null, false);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        TextView
                start_date_text = dialogView.findViewById(R.id.start_date_text),
                end_date_text = dialogView.findViewById(R.id.end_date_text);

        Button cancel_btn = dialogView.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel drops both picked values and leaves the active filter unchanged.
                selectedToDatePicker=null;
                selectedFromDatePicker=null;
                alertDialog.dismiss();
            }
        });

        Button save_btn = dialogView.findViewById(R.id.save_btn);
        // Save starts disabled and half transparent. Both picker values and both flags are cleared
        // when the dialog opens, so save is enabled only after the start and the end are picked in
        // this dialog.
        save_btn.setEnabled(false);
        save_btn.setAlpha(0.5f);
        selectedToDatePicker=null;
        selectedFromDatePicker=null;
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only here do the picked values become the active filter. The label is built from
                // both before the reload and the sheet is closed.
                fromDateFinal = selectedFromDatePicker;
                toDateFinal= selectedToDatePicker;

                //get list
                currentPage=1;
                rowspPage=20;

                finalDateRange = DateTask.DateMonthYear(fromDateFinal) + " - " + DateTask.DateMonthYear(toDateFinal);
                setDateRange(date_range_select,DateRange);
                reset_body.setVisibility(View.VISIBLE);
                closeTopSheet();
                GetOrderListForDriverScreen(currentPage, rowspPage, false,fromDateFinal,toDateFinal,fuelTypeFinal);

                selectedFromDatePicker=null;
                selectedToDatePicker=null;
                alertDialog.dismiss();
            }
        });

        selectedFromDate = false;
        selectedToDate = false;



        ((LinearLayout) dialogView.findViewById(R.id.start_date_body)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 fills the start date and code 2 fills the end date.
                initiateDatePicker(activityContext,1,start_date_text,save_btn);
            }
        });

        ((LinearLayout) dialogView.findViewById(R.id.end_date_body)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateDatePicker(activityContext,2,end_date_text,save_btn);
            }
        });

    }

    /**
     * Builds a date picker whose result fills either the start or the end of the custom range. The
     * picked day is rebuilt as text and parsed in UTC, and the calendar and output format also use
     * UTC, so no offset moves it to another day. It is then set to the first or the last
     * millisecond of that day and formatted as yyyy-MM-dd HH:mm:ss.SSS.
     */
    private void initiateDatePicker(Context activityContext, Integer requestCode, TextView dateText,Button save_btn) {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Month is zero-based, hence the +1. For example, day 5 in month index 2 gives
                // "5/3/" plus the year, and as an end date it becomes that year's 03-05
                // 23:59:59.999.
                String dt = dayOfMonth + "/" + (month + 1) + "/" + year;

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = null;

                try {
                    date = simpleDateFormat.parse(dt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar selectedDateTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                selectedDateTime.setTime(date);

                if (requestCode == 1) {
                    selectedDateTime.set(Calendar.HOUR_OF_DAY, 0);
                    selectedDateTime.set(Calendar.MINUTE, 0);
                    selectedDateTime.set(Calendar.SECOND, 0);
                    selectedDateTime.set(Calendar.MILLISECOND, 0);
                    selectedFromDate = true;
                } else {
                    selectedDateTime.set(Calendar.HOUR_OF_DAY, 23);
                    selectedDateTime.set(Calendar.MINUTE, 59);
                    selectedDateTime.set(Calendar.SECOND, 59);
                    selectedDateTime.set(Calendar.MILLISECOND, 999);
                    selectedToDate = true;
                }

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",  new Locale("en"));
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                String outDate = format.format(selectedDateTime.getTime());

                if (requestCode == 1) {
                    selectedFromDatePicker = outDate;
                } else {
                    selectedToDatePicker = outDate;
                }

                dateText.setText(DateTask.DateMonthYear(outDate));

                // Both flags stay true until the dialog is reopened, so picking either date again
                // leaves save enabled.
                if (selectedFromDate == true && selectedToDate == true) {
                    save_btn.setEnabled(true);
                    save_btn.setAlpha(1f);
                }
            }
        };

        // The picker opens on today's date in the device's default time zone.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(activityContext, android.R.style.Theme_Holo_Light_Dialog_MinWidth, dateSetListener, year, month, day);
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePickerDialog.show();
    }

    /**
     * Each preset takes its start from DateFilterTask and ends at CurrentDateEnd. It stores both
     * in the fields, so paging and the graph screen keep the same range, then reloads page 1 with
     * the current fuel type.
     */
    private void SelectLastOneYear() {
        String start = DateFilterTask.LastOneYearStart();
        String end = DateFilterTask.CurrentDateEnd();

        fromDateFinal = start;
        toDateFinal = end;

        currentPage=1;
        rowspPage=20;
        GetOrderListForDriverScreen(currentPage, rowspPage, false,start,end,fuelTypeFinal);
    }

    /**
     * Same as the one-year preset, starting at LastSixMonthsStart.
     */
    private void SelectLastSixMonths() {
        String start = DateFilterTask.LastSixMonthsStart();
        String end = DateFilterTask.CurrentDateEnd();

        fromDateFinal = start;
        toDateFinal = end;

        currentPage=1;
        rowspPage=20;
        GetOrderListForDriverScreen(currentPage, rowspPage, false,start,end,fuelTypeFinal);
    }

    /**
     * Same as the one-year preset, starting at LastThreeMonthsStart.
     */
    private void SelectLastThreeMonths() {
        String start = DateFilterTask.LastThreeMonthsStart();
        String end = DateFilterTask.CurrentDateEnd();

        fromDateFinal = start;
        toDateFinal = end;

        currentPage=1;
        rowspPage=20;
        GetOrderListForDriverScreen(currentPage, rowspPage, false,start,end,fuelTypeFinal);
    }

    /**
     * Same as the one-year preset, starting at ThisMonthStart.
     */
    private void SelectThisMonth() {

        String start = DateFilterTask.ThisMonthStart();
        String end = DateFilterTask.CurrentDateEnd();

        fromDateFinal = start;
        toDateFinal = end;

        currentPage=1;
        rowspPage=20;
        GetOrderListForDriverScreen(currentPage, rowspPage, false,start,end,fuelTypeFinal);

    }

    /**
     * Same as the one-year preset, starting at ThisWeekStart.
     */
    private void SelectThisWeek() {

        String start = DateFilterTask.ThisWeekStart();
        String end = DateFilterTask.CurrentDateEnd();

        fromDateFinal = start;
        toDateFinal = end;

        currentPage=1;
        rowspPage=20;
        GetOrderListForDriverScreen(currentPage, rowspPage, false,start,end,fuelTypeFinal);
    }

    /**
     * Labels the fuel field from the stored index, using BnLabel when the app language is BN. It
     * does nothing while FuelList is empty.
     */
    private void setFuelTypeLabel(TextView fuel_select) {
        if (FuelList.size() > 0) {
            if (AppLanguage.GetLanguage(getApplicationContext()).equals("BN")) {
                fuel_select.setText(FuelList.get(selectedFuelItem).BnLabel);
            } else {
                fuel_select.setText(FuelList.get(selectedFuelItem).Label);
            }
        }
    }
    /**
     * Preset indices 0 to 5 show their DateRange label at size 16. Index 6 shows the saved custom
     * label at size 14, and only once one exists. At -1 the label keeps whatever text it had.
     */
    private void setDateRange(TextView date_range_select, List<String> DateRange) {
        if(selectedDateRange!=-1 && selectedDateRange!=6){
            date_range_select.setText(DateRange.get(selectedDateRange));
            date_range_select.setTextSize(16);
        }else if(selectedDateRange==6){
            if (finalDateRange != null) {
                date_range_select.setText(finalDateRange);
                date_range_select.setTextSize(14);
            }
        }
    }
}
