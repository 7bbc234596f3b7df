/*
 * Shows a driver's refuel spending as a bar chart built from server history for a chosen date
 * range, fuel type and grouping. onCreate reads the launch extras into shared fields, starts one
 * history request, either a preset or custom range or the recent history, and loads the fuel list
 * used by the filter. Every history request ends in SetDataToList, which either rebuilds the chart
 * or shows a no-result message. The filter top sheet, opened from the options menu, offers three
 * bottom-sheet pickers. Each pick updates fromDateFinal, toDateFinal, fuelTypeFinal, finalGroup or
 * selectedDateRange and queries again with all of them, so later picks keep the earlier ones; an
 * AUTH_FAILED answer refreshes the token and retries once.
 */
package com.tallador.digitaldriver.Screens.RefuelGraph;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.techisfun.android.topsheet.TopSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.GetRefuelHistoryByDateGroupRes;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.GetRefuelHistoryByDateGroupResData;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.GetRefuelHistoryByDateGroup_Result;
import com.tallador.digitaldriver.Screens.RefuelGraph.GetRefuelHistoryRecentRes;
import com.tallador.digitaldriver.Screens.RefuelGraph.GetRefuelHistoryRecentResData;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.BottomSheetListView;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.FuelPriceListResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.GetFuelPriceListResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.VmFuelPrice;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.CurrencyTask;
import com.tallador.digitaldriver.Task.DateFilterTask;
import com.tallador.digitaldriver.Task.DateTask;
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

public class RefuelGraphActivity extends AppCompatActivity {
    /**
     * Fuel types from the server, with an added "All" entry at index 0 whose Value is null. The
     * list stays empty until GetFuelList succeeds, so the fuel picker shows nothing before that.
     */
    List<VmFuelPrice> FuelList;
    /**
     * Index of the picked FuelList entry. It is static and public, so it is shared beyond this
     * instance, and onCreate resets it to 0, the "All" entry.
     */
    public static Integer selectedFuelItem;
    /**
     * -1 means the recent history the server chose. 0 to 5 index DateRange, and 5 is the custom
     * range. setXLabel, setDateRange and both dispatch chains depend on this numbering.
     */
    public static Integer selectedDateRange;
    /**
     * Picked GroupRange index. The group picker also copies it into finalGroup, which is the value
     * actually sent to the server.
     */
    public static Integer selectedGroupRange;
    List<String> DateRange;
    List<String> GroupRange;
    /**
     * Set by openTopSheet. It stays null until the filter menu is first used, which is why
     * closeTopSheet and onBackPressed check it before use.
     */
    TopSheetBehavior tt;
    TextView group_select;
    TextView date_range_select;
    LinearLayout reset_body;
    ProgressBar spinner;
    BarChart barChart;
    XAxis xAxis;
    /**
     * Bounds of the range the chart shows, as strings handed straight to the API. The group and
     * fuel pickers query again with these, so a new grouping or fuel keeps the current span.
     */
    String fromDateFinal=null;
    String toDateFinal=null;
    /**
     * Set to 1 in onCreate and to the picked row in setDateRangeData, then passed to
     * getXAxisValues.
     */
    Integer finalRangePosition =0;
    String driverPhone=null;
    String fuelTypeFinal=null;
    /**
     * Label text for the custom range. It is also the marker that a custom range was saved:
     * setDateRangeData and setDateRange test it for null.
     */
    String finalDateRange=null;
    /**
     * One label string per preset family. setXLabel reads the one that matches selectedDateRange,
     * so each search method must write the field that setXLabel reads for its index.
     */
    String finalDateRangeWeek=null;
    String finalDateRangeMonth=null;
    String finalDateRangeThreeMonth=null;
    String finalDateRangeRecent=null;
    /**
     * Grouping code sent to the server: 0 daily, 1 weekly, anything else monthly (see setXLabel).
     * It also indexes GroupRange in setGroupRange.
     */
    Integer finalGroup=0;
    /**
     * Both flags are reset when the custom-range dialog opens and set by initiateDatePicker. Save
     * is enabled only once both are true.
     */
    Boolean selectedFromDate=false;
    Boolean selectedToDate=false;
    TextView x_axis_label;
    TextView y_axis_label;
    /**
     * Pending picks from the date dialog, each formatted as "yyyy-MM-dd HH:mm:ss.SSS" in UTC. They
     * are copied into fromDateFinal and toDateFinal only on save.
     */
    String selectedFromDatePicker=null;
    String selectedToDatePicker=null;
    DatePickerDialog datePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Singleton must be initialised with the application context before any
        // fetchValueString call here or in the request methods.
        Singleton.instance(getApplicationContext());
        String language = Singleton.instance().fetchValueString("language");
        // A stored value equal to the text "null" counts as missing. Missing or unrecognised
        // values fall back to English for a missing value, and leave the locale unchanged for an
        // unrecognised one.
        if(language != null && !(language.equals("null")))
        {
            if(language.equals(getString(R.string.Change_language_bengali_short)))
            {
                changeLanguage.setLocale(this,getString(R.string.Change_language_bengali_short).toLowerCase());

            }
            else if(language.equals(getString(R.string.Change_language_english_short)))
            {
                changeLanguage.setLocale(this,getString(R.string.Change_language_english_short).toLowerCase());
            }
        }else{
            changeLanguage.setLocale(this,getString(R.string.Change_language_english_short).toLowerCase());

        }
        // The locale is set before setContentView so the inflated layout and the getString calls
        // below resolve in the chosen language.
        setContentView(R.layout.activity_refuel_graph);
        getSupportActionBar().setTitle(getResources().getString(R.string.refuel_history));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();
        // Every extra arrives as a string. The text "null" is treated like an absent extra
        // throughout the checks below.
        driverPhone = i.getStringExtra("driverPhone");
        String selectedFuelItemParam = i.getStringExtra("selectedFuelItem");
        String selectedDateRangeParam = i.getStringExtra("selectedDateRange");
        String finalDateRangeParam = i.getStringExtra("finalDateRange");
        String fromDateFinalParam = i.getStringExtra("fromDateFinal");
        String toDateFinalParam = i.getStringExtra("toDateFinal");
        String fuelTypeFinalParam = i.getStringExtra("fuelTypeFinal");
        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);
        FuelList = new ArrayList<>();

        // Defaults before the extras are applied. Fuel item 0 is the "All" entry, range -1 means
        // recent history, and group 0 means daily.
        selectedFuelItem = 0;
        selectedDateRange = -1;
        finalRangePosition = 1;
        selectedGroupRange = 0;
        if(selectedFuelItemParam != null && !(selectedFuelItemParam.equals("null"))){
            // Integer.parseInt throws NumberFormatException on non-numeric text, so a malformed
            // extra ends onCreate here.
            selectedFuelItem = Integer.parseInt(selectedFuelItemParam);
        }

        // The extra is one-based. Values 1 to 6 map to DateRange indexes 0 to 5 (6 is the custom
        // range, sent with its dates). Any other number leaves selectedDateRange at -1, which the
        // dispatch below answers with the recent history; a missing extra or the text "null"
        // behaves the same way.
        if(selectedDateRangeParam != null && !(selectedDateRangeParam.equals("null"))){
            int selectedDate = Integer.parseInt(selectedDateRangeParam);
            if(selectedDate == 1)
            {selectedDateRange = 0;}
            else if(selectedDate == 2)
            {selectedDateRange = 1;}
            else if(selectedDate == 3)
            {selectedDateRange = 2;}
            else if(selectedDate == 4)
            {selectedDateRange = 3;}
            else if(selectedDate == 5)
            {selectedDateRange = 4;}
            else if(selectedDate == 6)
            {selectedDateRange = 5;}
        }
        // Each of these fields keeps its null default unless its extra is present. A null
        // fuelTypeFinal goes to the server the same way the "All" entry's null Value does.
        if(fuelTypeFinalParam != null && !(fuelTypeFinalParam.equals("null"))){
            fuelTypeFinal = fuelTypeFinalParam;
        }
        if(finalDateRangeParam != null && !(finalDateRangeParam.equals("null"))){
            finalDateRange = finalDateRangeParam;
        }
        if(fromDateFinalParam != null && !(fromDateFinalParam.equals("null"))){
            fromDateFinal = fromDateFinalParam;
        }
        if(toDateFinalParam != null && !(toDateFinalParam.equals("null"))){
            toDateFinal = toDateFinalParam;
        }
        // The order of this list is the position numbering used by setDateRangeData, onCreate's
        // dispatch and setXLabel. Reordering it changes which search each row runs.
        this.DateRange = new ArrayList<String>();
        this.DateRange.add(getString(R.string.date_range_this_week));
        this.DateRange.add(getString(R.string.date_range_this_month));
        this.DateRange.add(getString(R.string.date_range_last_one_year));
        this.DateRange.add(getString(R.string.date_range_last_six_month));
        this.DateRange.add(getString(R.string.date_range_last_three_month));
        this.DateRange.add(getString(R.string.date_range_date_range));


        // The position in this list becomes finalGroup and is sent to the server, so the order
        // must stay daily, weekly, monthly.
        this.GroupRange = new ArrayList<String>();
        this.GroupRange.add(getString(R.string.daily));
        this.GroupRange.add(getString(R.string.weekly));
        this.GroupRange.add(getString(R.string.monthly));

        barChart = findViewById(R.id.chart);
        // An empty no-data text keeps the chart blank while the first request is in flight.
        // SetDataToList replaces it with the no-result text on an empty answer.
        barChart.setNoDataText("");
        x_axis_label = findViewById(R.id.x_axis_label);
        y_axis_label = findViewById(R.id.y_axis_label);
        String currencyNameLabel = getString(R.string.refuel_graph_yaxis_label)+" ("+ CurrencyTask.GetCurrencyCode(getApplicationContext())+")";
        y_axis_label.setText(currencyNameLabel);
        y_axis_label.setText(getString(R.string.refuel_graph_yaxis_label));
        //rotate y axis label
        RotateAnimation anim = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.vertical_rotate_text);
        y_axis_label.startAnimation(anim);

        // Granularity 1 gives one x label per bar index, and those labels come from
        // getXAxisValues.
        xAxis = barChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setCenterAxisLabels(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.BLACK);


        // Each preset fetches at once, and the custom range with the dates passed in. -1 (no range
        // chosen) fetches the recent history, whose range the server answers with.
        if(selectedDateRange == 0) {
            SearchForThisWeek();
        }else if(selectedDateRange == 1){
            SearchForThisMonth();
        }else if(selectedDateRange == 2){
            SelectLastOneYear();
        }else if(selectedDateRange == 3){
            SelectLastSixMonths();
        }else if(selectedDateRange == 4){
            SelectLastThreeMonths();
        }else if(selectedDateRange == 5){
            SearchForDateRange();
        }else{
            SearchRecentData(false,fuelTypeFinal);
        }

        // The fuel list loads alongside the history request and only fills FuelList on success.
        // setFuelTypeLabel leaves the fuel label untouched until then.
        GetFuelList(false);

    }

    /**
     * Uses the fromDateFinal and toDateFinal passed in the extras and builds the custom-range
     * label that setXLabel shows for index 5.
     */
    private void SearchForDateRange(){
        this.finalDateRange = DateTask.DateMonthYear(fromDateFinal)+" - "+DateTask.DateMonthYear(toDateFinal);
        GetOrderListForDriverScreen(false,fromDateFinal,toDateFinal);
    }

    /**
     * Asks for the latest history with null bounds, so the server picks the span. Only fuelType is
     * sent as a filter, not the grouping. On a non-empty answer it adopts the returned bounds as
     * fromDateFinal and toDateFinal, so later group or fuel picks query that same span.
     */
    private void SearchRecentData(Boolean tokenRefreshed,String fuelType) {

        String phoneNo = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = getString(R.string.api_key);
        spinner.setVisibility(View.VISIBLE);
        // This empty list stands in for every failure path, so SetDataToList shows the no-result
        // message instead of an old chart.
        final List<GetRefuelHistoryByDateGroup_Result> list = new ArrayList<GetRefuelHistoryByDateGroup_Result>();

        Api.getClient().GetRefuelHistoryRecent(phoneNo, AuthToken, apiKey,driverPhone,null,null,fuelType)

                .enqueue(new Callback<GetRefuelHistoryRecentResData>() {
                    @Override
                    public void onResponse(Call<GetRefuelHistoryRecentResData> call, Response<GetRefuelHistoryRecentResData> response) {
                        // Non-2xx answers clear the chart without any token handling.
                        if (!response.isSuccessful()) {
                            Log.e("flexifuel order list", "failed, response code: "+response.code());
                            spinner.setVisibility(View.INVISIBLE);
                            SetDataToList(list);
                            return;
                        }

                        if(response.body().getData() != null) {
                            GetRefuelHistoryRecentRes result = response.body().getData();

                            if (result.Success) {
                                // This local list is the server's list and shadows the empty
                                // fallback list declared above.
                                List<GetRefuelHistoryByDateGroup_Result> list = result.list;

                                if (list.size() > 0) {
                                    // The returned bounds are converted with formatDateWithT
                                    // before being stored and labelled. After that, the same
                                    // strings serve both as label input and as later request
                                    // bounds.
                                    result.fromDate = DateTask.formatDateWithT(result.fromDate);
                                    result.toDate = DateTask.formatDateWithT(result.toDate);
                                    finalDateRangeRecent = DateTask.DateMonthYear(result.fromDate)+" - "+DateTask.DateMonthYear(result.toDate);
                                    fromDateFinal = result.fromDate;
                                    toDateFinal = result.toDate;
                                    SetDataToList(list);

                                } else {
                                    // An empty success still goes through SetDataToList so the
                                    // no-result message shows. The stored bounds keep their
                                    // earlier values.
                                    SetDataToList(list);

                                }
                            }else {
                                // AUTH_FAILED triggers one token refresh and a retry flagged true.
                                // A second AUTH_FAILED on the retry only shows a toast, so this
                                // cannot loop.
                                if(result.Note.equals("AUTH_FAILED")){
                                    if (tokenRefreshed != null && tokenRefreshed == true) {
                                        Print.showToastShort(getApplicationContext(),getString(R.string.something_went_wrong));
                                    } else {
                                        spinner.setVisibility(View.VISIBLE);
                                        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                        refreshTokenTask.executeThen(newToken -> {
                                            if (newToken != null) {
                                                Singleton.instance().storeValueString("AuthToken", newToken);
                                                SearchRecentData(true,fuelType);
                                            } else {
                                                Print.showToastShort(getApplicationContext(),getString(R.string.something_went_wrong));
                                            }
                                        });
                                    }
                                }else{
                                    // Any other failure note shows a toast and leaves the chart as
                                    // it was.
                                    Print.showToastShort(getApplicationContext(),getString(R.string.failed));

                                }

                            }
                        }else {
                            SetDataToList(list);

                        }
                        // Reached on every path except a non-2xx answer, which has already hidden
                        // the spinner and returned.
                        spinner.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onFailure(Call<GetRefuelHistoryRecentResData> call, Throwable t) {
                        Log.e("exception", String.valueOf(t.getMessage()));
                        spinner.setVisibility(View.INVISIBLE);
                        SetDataToList(list);

                    }
                });

    }

    /**
     * The first back press collapses an expanded filter sheet. Only when the sheet is not expanded
     * does back finish the screen with the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        boolean proceed = true;
        if (tt != null && tt.getState() == TopSheetBehavior.STATE_EXPANDED) {
            proceed = false;
            closeTopSheet();
        }
        if (proceed) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_option, menu);

        // Each tap on the filter item looks up the sheet views again and replaces their click
        // listeners. That way the handlers always refer to the current TextViews and pass them to
        // the pickers.
        MenuItem filterView = menu.findItem(R.id.filter);
        filterView.setOnMenuItemClickListener(menuItem -> {
            // Tapping the view found as viewToHide collapses the sheet.
            View b = findViewById(R.id.viewToHide);
            reset_body = findViewById(R.id.reset_body);
            reset_body.setVisibility(View.GONE);
            TextView fuel_select = findViewById(R.id.fuel_select);
            fuel_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFuelData(FuelList,fuel_select);
                }
            });
            date_range_select = findViewById(R.id.date_range_select);
            date_range_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDateRangeData(DateRange,date_range_select);
                }
            });
            group_select = findViewById(R.id.group_select);
            group_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setGroupRangeData(GroupRange,group_select);
                }
            });
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeTopSheet();
                }
            });
            // The sheet is opened first, then its three labels are refreshed from the current
            // fuel, range and group state, so they show what the chart is using.
            openTopSheet();
            setFuelTypeLabel(fuel_select);
            setDateRange(date_range_select,DateRange);
            setGroupRange(group_select,GroupRange);
            return true;
        });
        // Returning true makes the menu, and its filter item, visible.
        return true;
    }

    /**
     * The behavior is looked up on every open. skipCollapsed is set after the state, so the sheet
     * goes straight between expanded and hidden.
     */
    public void openTopSheet() {
        tt = TopSheetBehavior.from(findViewById(R.id.top_sheet));

        tt.setState(TopSheetBehavior.STATE_EXPANDED);
        tt.setSkipCollapsed(true);
    }
    /**
     * Does nothing before the first open (tt null) or when the sheet is not expanded. Because of
     * that, each picker can call it without checking.
     */
    public void closeTopSheet() {
        if (tt != null && tt.getState() == TopSheetBehavior.STATE_EXPANDED) {
            tt.setState(TopSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes with the same animation as back, but without first collapsing
            // an open sheet.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns each server row into one bar: x is the row's position and y is amountTaka as a float.
     * Bars therefore follow the server's list order, and the x labels from getXAxisValues match by
     * index.
     */
    private BarDataSet getDataSet(List<GetRefuelHistoryByDateGroup_Result> list) {
        List<BarEntry> entries = new ArrayList<>();
        for(int i=0;i<list.size();i++){
            float value = list.get(i).amountTaka.floatValue();
           entries.add(new BarEntry(i, value));
        }

        BarDataSet barDataSet = new BarDataSet(entries, "");
        barDataSet.setColor(getColor(R.color.tallador_color));
        barDataSet.setValueTextColor(Color.GRAY);
        barDataSet.setValueTextSize(12f);

        return barDataSet;
    }

    /**
     * Produces one label per row, equal to its index. For example, three rows give "0", "1", "2".
     * An empty list gives an empty label list.
     */
    private List<String> getXAxisValues(List<GetRefuelHistoryByDateGroup_Result> list,Integer groupPosition) {
        List<String> xAxisValues = new ArrayList<>();
        if(list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                xAxisValues.add(""+i);
            }
        }

        return xAxisValues;
    }

    /**
     * Each preset search stores its bounds in fromDateFinal and toDateFinal, so later group and
     * fuel picks reuse them. It also writes the label field that setXLabel reads for its position,
     * then queries.
     */
    private void SearchForThisWeek(){
        String fromDate = DateFilterTask.ThisWeekStart();
        String toDate = DateFilterTask.CurrentDateEnd();
        this.fromDateFinal = fromDate;
        this.toDateFinal = toDate;
        // setXLabel reads finalDateRangeWeek for position 0.
        this.finalDateRangeWeek = DateTask.DateMonthYear(fromDate)+" - "+DateTask.DateMonthYear(toDate);
        GetOrderListForDriverScreen(false,fromDate,toDate);

    }

    private void SearchForThisMonth(){
        String fromDate = DateFilterTask.ThisMonthStart();
        String toDate = DateFilterTask.CurrentDateEnd();
        this.fromDateFinal = fromDate;
        this.toDateFinal = toDate;
        // setXLabel reads finalDateRangeMonth for positions 1, 2 and 3, which is why the year and
        // six-month searches below also write this field.
        this.finalDateRangeMonth = DateTask.DateMonthYear(fromDate)+" - "+DateTask.DateMonthYear(toDate);
        GetOrderListForDriverScreen(false,fromDate,toDate);
    }

    private void SelectLastOneYear(){
        String fromDate = DateFilterTask.LastOneYearStart();
        String toDate = DateFilterTask.CurrentDateEnd();
        this.fromDateFinal = fromDate;
        this.toDateFinal = toDate;
        this.finalDateRangeMonth = DateTask.DateMonthYear(fromDate)+" - "+DateTask.DateMonthYear(toDate);
        GetOrderListForDriverScreen(false,fromDate,toDate);
    }

    private void SelectLastSixMonths(){
        String fromDate = DateFilterTask.LastSixMonthsStart();
        String toDate = DateFilterTask.CurrentDateEnd();

        this.fromDateFinal = fromDate;
        this.toDateFinal = toDate;
        this.finalDateRangeMonth = DateTask.DateMonthYear(fromDate)+" - "+DateTask.DateMonthYear(toDate);
        GetOrderListForDriverScreen(false,fromDate,toDate);
    }

    private void SelectLastThreeMonths(){
        String fromDate = DateFilterTask.LastThreeMonthsStart();
        String toDate = DateFilterTask.CurrentDateEnd();

        this.fromDateFinal = fromDate;
        this.toDateFinal = toDate;
        // Position 4 is labelled from finalDateRangeThreeMonth in setXLabel.
        this.finalDateRangeThreeMonth = DateTask.DateMonthYear(fromDate)+" - "+DateTask.DateMonthYear(toDate);
        GetOrderListForDriverScreen(false,fromDate,toDate);
    }

    /**
     * Loads the fuel types for the fuel picker. Failures other than AUTH_FAILED only hide the
     * spinner and log nothing further, so FuelList stays as it was.
     */
    private void GetFuelList(Boolean tokenRefreshed) {

        String phoneNo = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = getString(R.string.api_key);
        spinner.setVisibility(View.VISIBLE);

        Api.getClient().GetFuelPriceList(phoneNo, AuthToken, apiKey)

                .enqueue(new Callback<GetFuelPriceListResponse>() {
                    @Override
                    public void onResponse(Call<GetFuelPriceListResponse> call, Response<GetFuelPriceListResponse> response) {
                        // Non-2xx answers leave FuelList unchanged, so the picker keeps whatever
                        // it had (empty on first load).
                        if (!response.isSuccessful()) {
                            Log.e("fuel list", "failed");
                            spinner.setVisibility(View.INVISIBLE);
                            return;
                        }
                        if(response.body().getData() != null) {

                            FuelPriceListResponse result = response.body().getData();

                            if (result.Success) {
                                // The server list becomes FuelList, and an "All" entry is inserted
                                // at index 0. Index 0 therefore means no fuel filter, which
                                // matches the default selectedFuelItem of 0, and its null Value
                                // becomes fuelTypeFinal when picked.
                                FuelList = result.list;
                                VmFuelPrice item = new VmFuelPrice();
                                item.BnLabel = "সব";
                                item.Label = "All";
                                item.Value = null;
                                FuelList.add(0,item);
                            }else {
                                // Same one-retry token refresh as the history requests. Other
                                // failure notes are not reported to the user here.
                                if(result.Note.equals("AUTH_FAILED")){
                                    if (tokenRefreshed != null && tokenRefreshed == true) {
                                        Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                    } else {
                                        spinner.setVisibility(View.VISIBLE);
                                        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                        refreshTokenTask.executeThen(newToken -> {
                                            if (newToken != null) {
                                                Singleton.instance().storeValueString("AuthToken", newToken);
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
                    public void onFailure(Call<GetFuelPriceListResponse> call, Throwable t) {

                        spinner.setVisibility(View.INVISIBLE);
                        Log.e("fuel list", "exception: "+t.getMessage());
                    }
                });
    }

    /**
     * Fetches grouped history between fromDate and toDate. fuelTypeFinal and finalGroup are read
     * when the request is built, so callers set those fields before calling.
     */
    private void GetOrderListForDriverScreen(Boolean tokenRefreshed,String fromDate,String toDate) {

        String phoneNo = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = getString(R.string.api_key);
        spinner.setVisibility(View.VISIBLE);
        final List<GetRefuelHistoryByDateGroup_Result> list = new ArrayList<GetRefuelHistoryByDateGroup_Result>();

        Api.getClient().GetRefuelHistoryByDateGroup(phoneNo, AuthToken, apiKey,driverPhone,fromDate,toDate,fuelTypeFinal,finalGroup)

                .enqueue(new Callback<GetRefuelHistoryByDateGroupResData>() {
                    @Override
                    public void onResponse(Call<GetRefuelHistoryByDateGroupResData> call, Response<GetRefuelHistoryByDateGroupResData> response) {
                        // Non-2xx answers clear the chart to the no-result state.
                        if (!response.isSuccessful()) {
                            Log.e("flexifuel order list", "failed, response code: "+response.code());
                            spinner.setVisibility(View.INVISIBLE);
                            SetDataToList(list);
                            return;
                        }

                        if(response.body().getData() != null) {
                            GetRefuelHistoryByDateGroupRes result = response.body().getData();

                            if (result.Success) {
                                // Both branches pass the server list on because SetDataToList
                                // itself handles the empty case.
                                List<GetRefuelHistoryByDateGroup_Result> list = result.list;

                                if (list.size() > 0) {
                                    SetDataToList(list);

                                } else {
                                    SetDataToList(list);

                                }
                            }else {
                                // One refresh and one retry with the same bounds. If the retry
                                // also reports AUTH_FAILED, it only shows a toast.
                                if(result.Note.equals("AUTH_FAILED")){
                                    if (tokenRefreshed != null && tokenRefreshed == true) {
                                        Print.showToastShort(getApplicationContext(),getString(R.string.something_went_wrong));
                                    } else {
                                        spinner.setVisibility(View.VISIBLE);
                                        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                        // Runs once the refresh task has finished, so the new
                                        // token is stored before the retry reads "AuthToken".
                                        refreshTokenTask.executeThen(newToken -> {
                                            if (newToken != null) {
                                                Singleton.instance().storeValueString("AuthToken", newToken);
                                                GetOrderListForDriverScreen(true,fromDate,toDate);
                                            } else {
                                                Print.showToastShort(getApplicationContext(),getString(R.string.something_went_wrong));
                                            }
                                        });
                                    }
                                }else{
                                    // A failure note other than AUTH_FAILED shows a toast and
                                    // keeps the current chart.
                                    Print.showToastShort(getApplicationContext(),getString(R.string.failed));

                                }

                            }
                        }else {
                            SetDataToList(list);

                        }
                        // Reached on every path except the non-2xx return above, which has already
                        // hidden the spinner.
                        spinner.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onFailure(Call<GetRefuelHistoryByDateGroupResData> call, Throwable t) {
                        Log.e("exception", String.valueOf(t.getMessage()));
                        spinner.setVisibility(View.INVISIBLE);
                        SetDataToList(list);

                    }
                });

    }

    /**
     * Rebuilds the chart from the rows, or clears it when there are none. Every history request,
     * successful or not, ends here.
     */
    private void SetDataToList(List<GetRefuelHistoryByDateGroup_Result> list){
        if(list.size() > 0) {
            // The x label is rebuilt from finalGroup and selectedDateRange on each load, so it
            // follows the latest picks.
            setXLabel();
            //set refuel graph y axis label
            y_axis_label.setText(getString(R.string.refuel_graph_yaxis_label));
            // Bar i gets label i from getXAxisValues, and granularity 1 keeps one label per bar.
            xAxis.setValueFormatter(new IndexAxisValueFormatter(getXAxisValues(list,finalRangePosition)));

            BarData data = new BarData(getDataSet(list));

            data.setBarWidth(0.9f); // set custom bar width
            // Bar values are formatted with IntegerFormatter.
            data.setValueFormatter(new IntegerFormatter());
            barChart.setFitBars(true);
            barChart.setData(data);
            barChart.getDescription().setEnabled(false);

            // enable scaling and dragging
            barChart.setPinchZoom(true);
            barChart.setDoubleTapToZoomEnabled(false);

            barChart.animateY(1500);
            barChart.getAxisRight().setEnabled(false);
            barChart.setHighlightPerTapEnabled(false);
            // At most 31 bars are visible at once, and more can be reached by dragging. For
            // example, 40 daily rows show 31 bars with 9 more off-screen, while 20 rows are fitted
            // to the screen in full.
            barChart.setVisibleXRangeMaximum(31f);
            if(list.size() <= 31){
                barChart.fitScreen();
            }
        }else{
            // In the empty case both axis labels are blanked and the chart is cleared, then the
            // no-result text is drawn large in black through the chart's info paint.
            x_axis_label.setText("");
            y_axis_label.setText("");
            barChart.clear();
            barChart.setNoDataText(getString(R.string.no_result_found));
            Paint paint = barChart.getPaint(Chart.PAINT_INFO);
            paint.setTextSize(50f);
            paint.setColor(Color.BLACK);
        }
        barChart.setHorizontalScrollBarEnabled(true);
        barChart.getXAxis().setDrawGridLines(false);
        // Forces a redraw so both the new data and the no-data text appear.
        barChart.invalidate();
    }

    /**
     * Builds the x-axis caption as the grouping name followed by the range text in brackets. For
     * example, finalGroup 1 with selectedDateRange 0 gives the weekly label followed by
     * finalDateRangeWeek. A selectedDateRange outside -1 to 5 leaves the caption empty.
     */
    private void setXLabel(){
        String groupLabel="";
        if(finalGroup == 0){
            groupLabel = getString(R.string.daily);
        }else if(finalGroup == 1){
            groupLabel = getString(R.string.weekly);
        }else{
                groupLabel = getString(R.string.monthly);
        }
        String xAxisText = "";
        if(selectedDateRange == -1) {
            xAxisText = groupLabel+ " ("+finalDateRangeRecent+")";
        }else if(selectedDateRange == 0) {
            xAxisText = groupLabel+ " ("+finalDateRangeWeek+")";
        }
        else if(selectedDateRange == 1) {
            xAxisText = groupLabel+ " ("+finalDateRangeMonth+")";
        }
        else if(selectedDateRange == 2) {
            xAxisText = groupLabel+ " ("+finalDateRangeMonth+")";
        }
        else if(selectedDateRange == 3) {
            xAxisText = groupLabel+ " ("+finalDateRangeMonth+")";
        }
        else if(selectedDateRange == 4) {
            xAxisText = groupLabel+ " ("+finalDateRangeThreeMonth+")";
        }
        else if(selectedDateRange == 5) {
            xAxisText = groupLabel+ " ("+finalDateRange+")";
        }
        x_axis_label.setText(xAxisText);
    }

    final void setDateRangeData(List<String> modalList,TextView dateRangeText){
        // A custom range that was picked but never saved would leave nothing to label. In that
        // case the state falls back to -1 (recent) before the list opens.
        if(selectedDateRange == 5 && finalDateRange == null){
            selectedDateRange = -1;
        }
        View citySheetView = getLayoutInflater().inflate(R.layout.city_list_bottom_sheet, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(citySheetView);
        BottomSheetListView listView = dialog.findViewById(R.id.citylistViewBtmSheet);
        GraphDateRangeModalAdapter customAdapter = new GraphDateRangeModalAdapter(getApplicationContext(), modalList);

        listView.setAdapter(customAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closeTopSheet();
                // The position is stored as soon as a row is tapped. Rows 0 to 4 query at once,
                // while row 5 only opens the date dialog, which queries on save.
                selectedDateRange = position;
                customAdapter.notifyDataSetChanged();
                dialog.dismiss();
                finalRangePosition = position;
                // For row 5 this shows the previously saved custom span if there is one; the new
                // span is shown after save.
                setDateRange(dateRangeText,modalList);
                if(position == 0) {
                    SearchForThisWeek();
                }else if(position == 1){
                    SearchForThisMonth();
                }else if(position == 2){
                    SelectLastOneYear();
                }else if(position == 3){
                    SelectLastSixMonths();
                }else if(position == 4){
                    SelectLastThreeMonths();
                }else if(position == 5){
                    Context context = RefuelGraphActivity.this;
                    ShowDateSelectModal(context);
                }


            }
        });

        dialog.show();
    }

    /**
     * Changing the grouping keeps the current bounds, fuel and range. Only finalGroup changes
     * before the new query.
     */
    final void setGroupRangeData(List<String> modalList,TextView groupText){
        View citySheetView = getLayoutInflater().inflate(R.layout.city_list_bottom_sheet, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(citySheetView);
        BottomSheetListView listView = dialog.findViewById(R.id.citylistViewBtmSheet);
        GraphGroupRangeModalAdapter customAdapter = new GraphGroupRangeModalAdapter(getApplicationContext(), modalList);

        listView.setAdapter(customAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedGroupRange = position;
                finalGroup = position;
                customAdapter.notifyDataSetChanged();
                dialog.dismiss();
                setGroupRange(groupText,modalList);
                // In recent mode these are the bounds the server returned. If none were returned
                // yet they are still null, and null bounds are sent.
                GetOrderListForDriverScreen(false, fromDateFinal, toDateFinal);
            }

        });

        dialog.show();
    }
    /**
     * Builds a UTC span from midnight on the first day of the month two months back until
     * 23:59:59.999 today. It then stores the bounds and the three-month label and queries.
     */
    private void SearchForThreeMonths(){
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        // The month is stepped back before the day is set to 1. This avoids landing on a day that
        // does not exist in the earlier month.
        calendar.add(Calendar.MONTH, -2);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat formatterFromDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", new Locale("en"));
        formatterFromDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        String fromDateFormat = formatterFromDate.format(calendar.getTime());

        Calendar calendarToDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendarToDate.set(Calendar.HOUR_OF_DAY, 23);
        calendarToDate.set(Calendar.MINUTE, 59);
        calendarToDate.set(Calendar.SECOND, 59);
        calendarToDate.set(Calendar.MILLISECOND, 999);
        SimpleDateFormat formatterTodate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", new Locale("en"));
        formatterTodate.setTimeZone(TimeZone.getTimeZone("UTC"));
        String toDateFormat = formatterTodate.format(calendarToDate.getTime());
        this.fromDateFinal = fromDateFormat;
        this.toDateFinal = toDateFormat;
        this.finalDateRangeThreeMonth = DateTask.DateMonthYear(fromDateFormat)+" - "+DateTask.DateMonthYear(toDateFormat);
        GetOrderListForDriverScreen(false,fromDateFinal,toDateFinal);
    }

    /**
     * Opens the fuel picker over modalList, which is FuelList. The picked entry's Value becomes
     * fuelTypeFinal (null for "All"), and the query runs again with the current bounds and
     * grouping.
     */
    final void setFuelData(List<VmFuelPrice> modalList,TextView fuelText){
        View citySheetView = getLayoutInflater().inflate(R.layout.city_list_bottom_sheet, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(citySheetView);
        BottomSheetListView listView = dialog.findViewById(R.id.citylistViewBtmSheet);
        GraphFuelTypeModalAdapter customAdapter = new GraphFuelTypeModalAdapter(getApplicationContext(), modalList);

        listView.setAdapter(customAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closeTopSheet();
                selectedFuelItem = position;
                customAdapter.notifyDataSetChanged();
                dialog.dismiss();
                fuelTypeFinal = modalList.get(position).Value;

                // The label follows the app language: BnLabel when it is "BN", otherwise Label.
                if(AppLanguage.GetLanguage(getApplicationContext()).equals("BN")){
                    fuelText.setText(modalList.get(position).BnLabel);
                }else {
                    fuelText.setText(modalList.get(position).Label);
                }
                GetOrderListForDriverScreen(false, fromDateFinal, toDateFinal);
            }
        });

        dialog.show();
    }
    /**
     * Leaves the label as it is while FuelList is not loaded. selectedFuelItem indexes it
     * directly, and FuelList stays empty until GetFuelList succeeds.
     */
    private void setFuelTypeLabel(TextView fuelText){
        if(selectedFuelItem >= FuelList.size()){
            return;
        }
        if(AppLanguage.GetLanguage(getApplicationContext()).equals("BN")){
            fuelText.setText(FuelList.get(selectedFuelItem).BnLabel);
        }else {
            fuelText.setText(FuelList.get(selectedFuelItem).Label);
        }
    }
    /**
     * Preset positions show their list text at size 16. The custom range shows the saved span at
     * size 14, and only once one exists. Position -1 leaves the label as it was.
     */
    private void setDateRange(TextView dateRangeText,List<String> modalList){
        if(selectedDateRange != -1 && selectedDateRange != 5) {
            dateRangeText.setText(modalList.get(selectedDateRange));
            dateRangeText.setTextSize(16);
        }else if(selectedDateRange == 5){
            if(this.finalDateRange != null){
                dateRangeText.setText(this.finalDateRange);
                dateRangeText.setTextSize(14);
            }
        }
    }
    private void setGroupRange(TextView groupRangeText,List<String> modalList){
        // finalGroup comes only from group picker positions 0 to 2 or the default 0, so this index
        // stays inside GroupRange.
        groupRangeText.setText(modalList.get(finalGroup));
    }
    /**
     * Opens the custom-range dialog. Save stays disabled until both a start and an end day have
     * been picked. Touches outside do not dismiss it, so the dialog closes only through cancel or
     * save.
     */
    private void ShowDateSelectModal(Context activityContext){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityContext,R.style.MyDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(activityContext);
        View dialogView = inflater.inflate(R.layout.select_date_range, null, false);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        final TextView start_date_text = dialogView.findViewById(R.id.start_date_text);
        final TextView end_date_text = dialogView.findViewById(R.id.end_date_text);
        final Button cancel_btn = dialogView.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancel drops only the pending picks. fromDateFinal, toDateFinal and the chart
                // keep their previous range.
                selectedToDatePicker = null;
                selectedFromDatePicker = null;
                alertDialog.dismiss();

            }
        });
        final Button save_btn = dialogView.findViewById(R.id.save_btn);
        save_btn.setEnabled(false);
        save_btn.setAlpha(0.5f);
        // Pending picks and both flags are reset on every open, so a dialog cannot be saved with
        // picks left from an earlier one.
        selectedFromDatePicker = null;
        selectedToDatePicker = null;
        save_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Save copies the pending picks into the shared bounds and builds the label that
                // setXLabel shows for position 5. It then refreshes the sheet's range label and
                // queries.
                fromDateFinal = selectedFromDatePicker;
                toDateFinal = selectedToDatePicker;
                finalDateRange = DateTask.DateMonthYear(fromDateFinal)+" - "+DateTask.DateMonthYear(toDateFinal);
                // date_range_select is set when the filter menu wires the sheet, and this dialog
                // is only reached from that sheet.
                setDateRange(date_range_select,DateRange);
                GetOrderListForDriverScreen(false,fromDateFinal,toDateFinal);
                alertDialog.dismiss();

            }
        });
        selectedFromDate = false;
        selectedToDate = false;
        LinearLayout start_date_body = dialogView.findViewById(R.id.start_date_body);
        start_date_body.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                initiateDatePicker(activityContext,1,start_date_text,save_btn);
            }
        });
        LinearLayout end_date_body = dialogView.findViewById(R.id.end_date_body);
        end_date_body.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                initiateDatePicker(activityContext,2,end_date_text,save_btn);
            }
        });
    }

    /**
     * Formats the picked day as a UTC timestamp string. A value of 1 means the start of the range,
     * set to 00:00:00.000. Any other value means the end, set to 23:59:59.999.
     */
    private void initiateDatePicker(Context context, final Integer value, final TextView dateText, final Button save_btn){
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero-based, hence month+1. For example, year Y, month 2,
                // day 5 gives "5/3/Y", which the dd/MM/yyyy parser reads as the 5th of March at
                // UTC midnight.
                String pickerDate = day + "/" + (month+1) + "/" + year;
                SimpleDateFormat fromUser = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                fromUser.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = null;
                try {
                    date = fromUser.parse(pickerDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTime(date);

                if(value == 1){
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    // Marks the start as chosen. Save is enabled below only once the end flag is
                    // also set.
                    selectedFromDate = true;
                }else {
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);
                    calendar.set(Calendar.MILLISECOND, 999);
                    selectedToDate = true;
                }
                SimpleDateFormat formatterFromDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", new Locale("en"));
                formatterFromDate.setTimeZone(TimeZone.getTimeZone("UTC"));
                String fromDateFormat = formatterFromDate.format(calendar.getTime());
                // The same formatter output serves as either bound, depending on value.
                if(value == 1){
                    selectedFromDatePicker = fromDateFormat;
                }else {
                    selectedToDatePicker = fromDateFormat;
                }

                // The dialog shows the picked day through DateTask.DateMonthYear. The stored
                // string keeps the full timestamp for the request.
                dateText.setText(DateTask.DateMonthYear(fromDateFormat));
                // Both days must be picked, in either order, before save is enabled.
                if(selectedFromDate && selectedToDate){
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
        // date picker dialog
        datePickerDialog = new DatePickerDialog(context,android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                dateSetListener, year, month, day);
        // A transparent window background removes the default dialog window background behind the
        // picker.
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePickerDialog.show();
    }
}
