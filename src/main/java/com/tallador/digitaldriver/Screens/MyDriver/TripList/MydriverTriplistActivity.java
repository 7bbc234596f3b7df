/*
 * Shows a paginated list of one monitored driver's trips, with the driver's average score and
 * links to the live-location and insight screens. onCreate reads the driver's phone, name, company
 * id and an ordered flag from the launching intent. It then either shows the empty state or calls
 * getTripList for page 1. getTripList fetches a page through Retrofit, and SetDataToList builds
 * TripListAdapter on page 1 and appends on later pages, while onScroll asks for the next page once
 * the last row is visible. The static Phone and isMapShow fields carry this driver's data to the
 * static GotoTripDetailsPage, which the adapter calls when a card is tapped.
 */
package com.tallador.digitaldriver.Screens.MyDriver.TripList;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Insight.InsightActivity;
import com.tallador.digitaldriver.Screens.MyDriver.LiveLocation.LiveLocationActivity;
import com.tallador.digitaldriver.Screens.MyDriver.TripDetails.DriverTripDetailsActivity;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.driverTripItem;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.driverTriplist;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.driverTriplistReq;
import com.tallador.digitaldriver.Screens.TripDetails.modelClasses.getMapForPremiumUserReq;
import com.tallador.digitaldriver.Screens.TripDetails.modelClasses.getMapForPremiumUserRes;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.FeatureLockTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.UIControl.CircularProgressBarForDrivingScore;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MydriverTriplistActivity extends AppCompatActivity implements AbsListView.OnScrollListener {
    List<driverTripItem> list;
    TripListAdapter customAdapter;
    ListView driverListView;
    /**
     * Static so that GotoTripDetailsPage, called from TripListAdapter without an instance, can
     * read the driver phone; every onCreate overwrites it, so it holds the most recently opened
     * driver.
     */
    static String Phone;
    /**
     * Copied from each successful page response and passed to the details screen as a string, so
     * it reads "null" until the first successful response.
     */
    static Boolean isMapShow;
    TextView noTrip;
    LinearLayout view_live_location;
    /**
     * PageNumber is the 1-based page that getTripList requests next, lastPage is the bound derived
     * from the server's trip total, RowspPage is the page size (20), and CompanyId is sent to the
     * API unchanged.
     */
    Integer PageNumber,lastPage,RowspPage,CompanyId;
    /**
     * Total item count at which onScroll last asked for a page; it starts at 0 and stops repeated
     * scroll callbacks at the same bottom position from asking twice.
     */
    private int preLast;
    TextView driver_info_text;
    ProgressBar spinner;
    CircularProgressBarForDrivingScore circular_drivingScore_default,circular_drivingScore;
    RelativeLayout circular_body;
    LinearLayout driverScore_body;
    RelativeLayout driverListView_body;
    ImageView back_action;
    /**
     * Raw string extra; trips are loaded only when Boolean.parseBoolean reads it as true.
     */
    String OrderedDriveSafe;


    @SuppressLint({"WrongViewCast", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The language is applied before setContentView so that the inflated layout and its
        // strings use the stored locale.
        String language= Singleton.instance().fetchValueString("language");
        AppLanguage.SetLanguage(this,getApplicationContext(),language);

        setContentView(R.layout.activity_mydriver_triplist);


        getSupportActionBar().setTitle(getString(R.string.dd_page_title));

        // The default title and home icon are hidden and replaced by a custom view that holds the
        // page title, the driver label and the back arrow.
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_action_bar_triplist_driver, null);
        TextView title_text = mCustomView.findViewById(R.id.title_text);
        driver_info_text= mCustomView.findViewById(R.id.driver_info);
        back_action = mCustomView.findViewById(R.id.back_action);
        title_text.setText(getString(R.string.trip));
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);



         // getExtras() returns null when the intent carries no extras, so this screen must be
         // started with extras set; a missing CompanyId reads as 0.
         Phone=getIntent().getExtras().getString("phone");
        final String Name=getIntent().getExtras().getString("name");
        CompanyId=getIntent().getExtras().getInt("CompanyId");
        OrderedDriveSafe=getIntent().getExtras().getString("OrderedDriveSafe");
        Boolean isOrderedDriveSafe=false;
        // Any value other than "true" in any letter case, including null, leaves the flag false.
        if(OrderedDriveSafe!=null && Boolean.parseBoolean(OrderedDriveSafe)){
            isOrderedDriveSafe=true;
        }


        // The header shows the driver's name and falls back to the phone when no name was passed.
        if(Name!=null){
            driver_info_text.setText(Name);
        }
        else{
            driver_info_text.setText(Phone);
        }


        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);

        view_live_location=findViewById(R.id.view_live_location);
        view_live_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Live tracking is gated by the free-feature check; when access is denied, the
                // lock flow runs and no request is sent.
                Boolean access=CheckIfFreeFeatureAvailable(AppConstants.feature_driver_track_location);


                if(access){
                    spinner.setVisibility(View.VISIBLE);
                    // Passes trip id 0 and AuthRefreshed false, so one retry after a token refresh
                    // is still allowed; the spinner shown here is hidden in viewLiveLocation or
                    // when the request fails.
                    getMapForPremiumUser(0,Phone,Name,false);
                }
                else{
                    ShowLockScreenToPay();
                }
            }
        });

        noTrip=findViewById(R.id.noTrip);
        noTrip.setVisibility(View.INVISIBLE);

        driverListView = findViewById(R.id.driverListView);
        // The activity itself listens for scrolling so that onScroll can load the next page.
        driverListView.setOnScrollListener(this);


        circular_body=findViewById(R.id.circular_body);


        circular_drivingScore_default= findViewById(R.id.circular_drivingScore_default);
        circular_drivingScore_default.setTextColor(Color.WHITE);
        // The default ring is styled pale grey with white text; circular_drivingScore receives the
        // actual average in getTripList.
        circular_drivingScore_default.setProgressColor(Color.parseColor("#F0F0F0"));

        circular_drivingScore = findViewById(R.id.circular_drivingScore);
        driverScore_body=findViewById(R.id.driverScore_body);
        driverListView_body=findViewById(R.id.driverListView_body);


        circular_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The insight screen uses the same free-feature gate as live tracking, with its
                // own feature id.
                Boolean access=CheckIfFreeFeatureAvailable(AppConstants.feature_driver_driving_insight);


                if(access){
                    GotoPerformancePage();
                }
                else{
                    ShowLockScreenToPay();
                }
            }
        });

        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });


        // Pagination state is reset before the first request; list is only a placeholder until
        // getTripList replaces it with the page's trips.
        list = new ArrayList<>();
        PageNumber=1;
        lastPage=1;
        RowspPage=20;


        // Without the ordered flag no request is made: the empty-state text is shown, and the list
        // area and the live-location entry are hidden.
        if(isOrderedDriveSafe==false){
            noTrip.setVisibility(View.VISIBLE);
            driverListView_body.setVisibility(View.INVISIBLE);
            view_live_location.setVisibility(View.GONE);
        }
        else{
            getTripList(Phone,CompanyId,false);
        }


    }


    @Override
    protected void onPause() {
        super.onPause();
        // Hides any spinner still visible from a pending request or from the live-location flow
        // when another screen takes over.
        spinner.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Opens the live tracking screen for the given driver with the same slide animation as other
     * forward navigation, then clears the spinner shown by the live-location click.
     */
    private void viewLiveLocation(String driverPhone, String driverName){
        Intent intent = new Intent(getApplicationContext(), LiveLocationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("phone", driverPhone);
        intent.putExtra("name", driverName);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        spinner.setVisibility(View.INVISIBLE);
    }






    /**
     * Requests page PageNumber of RowspPage trips for driverPhone, using the stored user phone and
     * token for authentication. AuthRefreshed is false on the first attempt and true on the single
     * retry made after a token refresh, so a second auth failure ends with a toast instead of
     * another refresh.
     */
    private void getTripList(String driverPhone, Integer CompanyId, Boolean AuthRefreshed){
        String userphone=Singleton.instance().fetchValueString("phone");
        String authtoken=Singleton.instance().fetchValueString("AuthToken");
        String apiKey=getString(R.string.api_key);

        spinner.setVisibility(View.VISIBLE);

        Call<driverTriplistReq> call = Api.getClient().GetDriveSafeTripListPaginated(userphone, authtoken, apiKey, driverPhone, PageNumber, RowspPage, CompanyId);
        call.enqueue(new Callback<driverTriplistReq>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(@NonNull Call<driverTriplistReq> call, @NonNull Response<driverTriplistReq> response) {
                // An HTTP error status is handled like an empty result: the no-trip text replaces
                // the list area.
                if (!response.isSuccessful()) {
                    Log.e("********isSuccessful*************:", String.valueOf(response.code()));
                    spinner.setVisibility(View.INVISIBLE);
                    noTrip.setVisibility(View.VISIBLE);
                    driverListView_body.setVisibility(View.INVISIBLE);
                } else {

                    // A successful response with null data changes nothing on screen except the
                    // spinner, which is hidden at the end of onResponse.
                    if (response.body().getData() != null) {
                        driverTriplist res = response.body().getData();

                        if(res.Success){
                            // The server decides whether live tracking is offered; the same flag
                            // is kept in isMapShow for the details screen.
                            if(res.isMapShow){
                                view_live_location.setVisibility(View.VISIBLE);
                            }
                            else{
                                view_live_location.setVisibility(View.GONE);
                            }
                            isMapShow=res.isMapShow;

                            // The field now refers to this page's trips only; on later pages,
                            // SetDataToList appends them to the adapter's own list.
                            list = res.triplist;


                            if (list.size() > 0) {

                                noTrip.setVisibility(View.INVISIBLE);
                                driverListView_body.setVisibility(View.VISIBLE);
                                // The average score is set only when the page holds trips, so an
                                // empty page leaves the ring as it was.
                                circular_drivingScore.setProgress(res.userAverageScore);


                                // lastPage is the server's trip total divided by the page size of
                                // 20, passed through Math.ceil; onScroll stops asking for pages
                                // once PageNumber exceeds it.
                                double div=res.totalTrip/RowspPage;
                                double ceil=Math.ceil(div);
                                lastPage=(int)ceil;



                                SetDataToList(list);
                            }
                            else {
                                // An empty page switches to the empty state and hides the list
                                // area, whatever page was requested.
                                noTrip.setVisibility(View.VISIBLE);
                                driverListView_body.setVisibility(View.INVISIBLE);
                            }
                        }

                        else{
                            // Only the AUTH_FAILED note starts a token refresh; any other failure
                            // note shows a generic failure toast.
                            if(res.Note.equals("AUTH_FAILED")){
                                // retry once with a refreshed token
                                if(AuthRefreshed!=null && AuthRefreshed){
                                    Print.showToastShort(getApplicationContext(),getString(R.string.something_went_wrong));
                                }
                                else{
                                    spinner.setVisibility(View.VISIBLE);
                                    final RefreshTokenTask refreshToken = new RefreshTokenTask(getApplicationContext());
                                    // Runs once the refresh task has finished, and only
                                    // then decides whether to retry.
                                    refreshToken.executeThen(NewAuthToken -> {
                                        if(NewAuthToken!=null){
                                            // The new token is stored before the retry because
                                            // getTripList reads AuthToken from Singleton, not from
                                            // a parameter.
                                            Singleton.instance().storeValueString("AuthToken",NewAuthToken);
                                            getTripList(driverPhone,CompanyId,true);
                                        }
                                        else{
                                            Print.showToastShort(getApplicationContext(),getString(R.string.something_went_wrong));
                                        }
                                    });
                                }
                            }
                            else{
                                Print.showToastShort(getApplicationContext(),getString(R.string.failed));
                            }
                        }
                    }
                }

                // Runs after every branch of onResponse; if a retry follows a refresh, getTripList
                // shows the spinner again when it starts.
                spinner.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(@NonNull Call<driverTriplistReq> call, @NonNull Throwable t) {

                // Network or parsing failures show the same empty state as an HTTP error.
                Log.e("********error*************::", String.valueOf(t.getMessage()));


                spinner.setVisibility(View.INVISIBLE);
                noTrip.setVisibility(View.VISIBLE);
                driverListView_body.setVisibility(View.INVISIBLE);

            }
        });
    }



    /**
     * Asks the server whether the map may be shown for TripId and driverPhone and, if allowed,
     * opens live tracking; it uses the same single-retry token refresh as getTripList.
     */
    private void getMapForPremiumUser(Integer TripId,String driverPhone, String driverName, Boolean AuthRefreshed){
        String userphone=Singleton.instance().fetchValueString("phone");
        String authtoken=Singleton.instance().fetchValueString("AuthToken");
        String apiKey=getString(R.string.api_key);

        Call<getMapForPremiumUserReq> call = Api.getClient().GetMapForPremiumUser(userphone, authtoken, apiKey, TripId, driverPhone);
        call.enqueue(new Callback<getMapForPremiumUserReq>() {
            @Override
            public void onResponse(@NonNull Call<getMapForPremiumUserReq> call, @NonNull Response<getMapForPremiumUserReq> response) {
                if (!response.isSuccessful()) {
                    spinner.setVisibility(View.INVISIBLE);
                } else {

                    if (response.body().getData() != null) {
                        getMapForPremiumUserRes res = response.body().getData();

                        if(res.Success){

                            // When the server refuses the map, the live-location entry is removed
                            // from the screen and no error is reported.
                            if(res.isMapShow){
                                viewLiveLocation(driverPhone,driverName);
                            }
                            else{
                                view_live_location.setVisibility(View.GONE);
                            }
                        }

                        else{
                            if(res.Note.equals("AUTH_FAILED")){
                                // retry once with a refreshed token
                                if(AuthRefreshed!=null && AuthRefreshed){
                                    Print.showToastShort(getApplicationContext(),getString(R.string.something_went_wrong));
                                }
                                else{
                                    final RefreshTokenTask refreshToken = new RefreshTokenTask(getApplicationContext());
                                    refreshToken.executeThen(NewAuthToken -> {
                                        if(NewAuthToken!=null){
                                            Singleton.instance().storeValueString("AuthToken",NewAuthToken);
                                            // Retries with the same arguments and AuthRefreshed
                                            // true, so a second AUTH_FAILED ends with a toast.
                                            getMapForPremiumUser(TripId,driverPhone,driverName,true);
                                        }
                                        else{
                                            Print.showToastShort(getApplicationContext(),getString(R.string.something_went_wrong));
                                        }
                                    });
                                }
                            }
                            else{
                                spinner.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    else{
                        spinner.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<getMapForPremiumUserReq> call, @NonNull Throwable t) {
                spinner.setVisibility(View.INVISIBLE);
            }
        });

    }



    /**
     * Page 1 builds a new adapter around the received list; later pages are appended through the
     * adapter that page 1 created.
     */
    private void SetDataToList(List<driverTripItem> list){
        if (PageNumber==1) {
            customAdapter = new TripListAdapter(getApplicationContext(), list);
            driverListView.setAdapter(customAdapter);
        }
        else{
            customAdapter.addList(list);
        }


        // A row tap only refreshes the adapter; navigation to trip details is handled by each
        // card's own click listener in TripListAdapter.
        driverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                customAdapter.notifyDataSetChanged();
            }
        });
    }



    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /**
     * Asks for the next page when the last row becomes visible.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getId() == R.id.driverListView) {

            // Example: with 20 rows loaded, the first visible row at 12 and 8 rows visible,
            // lastItem is 20, equal to totalItemCount, so page 2 is requested once and preLast
            // becomes 20; the next request waits until the appended rows raise the total.
            final int lastItem = firstVisibleItem + visibleItemCount;
            if (lastItem == totalItemCount) {
                if (preLast != lastItem) { //to avoid multiple calls for last item
                    Log.e("preLast" + preLast, "lastItem" + lastItem);
                    preLast = lastItem;
                    // PageNumber is incremented before the call so that getTripList requests the
                    // following page.
                    if (PageNumber <= lastPage) {
                        PageNumber += 1;
                        getTripList(Phone,CompanyId,false);
                    }
                }
            }
        }
    }



    /**
     * Static so the adapter can start the details screen from a card click; it passes the shared
     * isMapShow and Phone as strings, and the tapped trip has already been stored in
     * TripListAdapter.driverTripItem before this runs.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public static void GotoTripDetailsPage(Context context, Activity activity) {
        Intent intent = new Intent(context, DriverTripDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isMapShow",""+isMapShow);
        intent.putExtra("driverPhone",""+Phone);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Opens the insight screen for this driver; it is reached only after the free-feature check in
     * the score ring's click listener.
     */
    private void GotoPerformancePage() {
        Intent intent = new Intent(getApplicationContext(), InsightActivity.class);
        intent.putExtra("driverPhone",""+Phone);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    private boolean CheckIfFeatureAvailable(Integer FeatureId){
        return GetSavedData.IsFeatureAvailable(getApplicationContext(),FeatureId);
    }

    private boolean CheckIfFreeFeatureAvailable(Integer FeatureId){
        return GetSavedData.IsFreeFeatureAvailable(getApplicationContext(),FeatureId);
    }

    /**
     * Hands the activity and its spinner to FeatureLockTask; TripListAdapter calls the same method
     * with a null spinner.
     */
    private void ShowLockScreenToPay(){
        FeatureLockTask.CheckUserRole(this, getApplicationContext(), this, spinner);
    }

}
