/*
 * Loads driving-trend data for a window that runs from the start of the day one month ago to the
 * end of today, and shows it in a list tab. onCreateView binds the list and the empty-state
 * layout, then calls GetTrend. GetTrend builds the two date strings and sends an asynchronous
 * Retrofit request. On a good answer it updates InsightActivity's summary figures and passes the
 * remaining trends to SetDataToList, which sorts them and sets the adapter. Shared state lives in
 * InsightActivity statics and in Singleton credentials. An AUTH_FAILED note triggers one token
 * refresh and a single retry.
 */
package com.tallador.digitaldriver.Screens.Insight;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Insight.modelClasses.DrivingTrend;
import com.tallador.digitaldriver.Screens.Insight.modelClasses.DrivingTrendRes;
import com.tallador.digitaldriver.Screens.Insight.modelClasses.DrivingTrendResData;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OneMonthTabFragment extends Fragment {

    /**
     * Set by the one-argument constructor, or taken from getContext() in onCreate when the
     * framework recreated the fragment without it.
     */
    Context context;
    ListView ListView;
    ProgressBar spinner;
    /**
     * Empty-state layout shown in place of the list whenever there are no trends to display or the
     * request fails.
     */
    LinearLayout no_result_driving_insight_one_month;
    /**
     * Kept so the framework can recreate the fragment; context is then filled in by onCreate.
     */
    public OneMonthTabFragment() {
    }

    public OneMonthTabFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = getContext();
        }
    }

    /**
     * Reads the phone number and token from Singleton and the api key from resources, so the
     * fragment must be attached. The Boolean records whether the token was already refreshed; null
     * counts as false.
     */
    private void GetTrend(Boolean isAuthRefreshed) {
        InsightActivity.spinner.setVisibility(View.VISIBLE);
        String PhoneNumber = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String ApiKey = getString(R.string.api_key);
        String DriverPhone = InsightActivity.DriverPhone;

        // Start and end dates of the trend period
        Calendar cal = Calendar.getInstance();
        // The window ends at the last millisecond of today in the device's default time zone.
        cal.set(Calendar.HOUR_OF_DAY,23);
        cal.set(Calendar.MINUTE,59);
        cal.set(Calendar.SECOND,59);
        cal.set(Calendar.MILLISECOND,999);

        // The English locale keeps the formatted digits ASCII whatever the device language; the
        // output has the form yyyy-MM-dd HH:mm:ss.SSS.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", new Locale("en"));
        String EndDate = formatter.format(cal.getTime());
        // EndDate must be formatted before the calendar moves back. Calendar.add clamps the day of
        // month: on the 31st, if the previous month has 30 days, the start falls on the 30th. The
        // time is then reset to midnight.
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);

        String StartDate = formatter.format(cal.getTime());

        Api.getClient().GetDrivingTrend(PhoneNumber, AuthToken, ApiKey, StartDate, EndDate, DriverPhone, InsightActivity.IsDriver).enqueue(new Callback<DrivingTrendResData>() {
            @Override
            public void onResponse(Call<DrivingTrendResData> call, Response<DrivingTrendResData> response) {
                // An HTTP error status skips body parsing, hides the shared spinner and shows the
                // empty-state layout.
                if (!response.isSuccessful()) {
                    Log.e("fuel list", "failed");
                    InsightActivity.spinner.setVisibility(View.INVISIBLE);
                    ListView.setVisibility(View.GONE);
                    no_result_driving_insight_one_month.setVisibility(View.VISIBLE);
                    return;
                }

                if (response.body().getData() != null) {
                    DrivingTrendRes res = response.body().getData();
                    if (res.Success) {
                        // Summary figures go to InsightActivity even when the list that follows is
                        // empty or missing.
                        InsightActivity.changeAverageSpeed(context, res.AverageSpeed, res.AverageDistance, res.score);
                        if (res.list != null) {
                            if (res.list.size() > 0) {
                                List<DrivingTrend> driving_trend_list = new ArrayList<>();
                                // Trends named exactly High Acceleration or Harsh Braking are kept
                                // out of the list; their per-50 km counts are written to
                                // InsightActivity instead. If these are the only two trends, the
                                // list passed on is empty and nothing is set.
                                for (DrivingTrend trend : res.list) {
                                    if (trend.name.equals("High Acceleration")) {
                                        InsightActivity.HighAccelerationCountInFiftyKM = trend.countInFiftyKM;
                                    } else if (trend.name.equals("Harsh Braking")) {
                                        InsightActivity.HarshBrakingCountInFiftyKM = trend.countInFiftyKM;
                                    } else {
                                        driving_trend_list.add(trend);
                                    }
                                }
                                // set Data into ListView
                                SetDataToList(driving_trend_list);
                            } else {
                                ListView.setVisibility(View.GONE);
                                no_result_driving_insight_one_month.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ListView.setVisibility(View.GONE);
                            no_result_driving_insight_one_month.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        // Only the AUTH_FAILED note leads to a token refresh; any other
                        // unsuccessful result shows the empty-state layout.
                        if (res.Note.equals("AUTH_FAILED")) {
                            // The retry passes true, so a second AUTH_FAILED shows a toast instead
                            // of refreshing again.
                            if (isAuthRefreshed != null && isAuthRefreshed) {
                                Print.showToastShort(context, context.getString(R.string.something_went_wrong));
                            } else {
                                // Refresh the auth token and retry once
                                InsightActivity.spinner.setVisibility(View.VISIBLE);
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                // The new token is stored before the retry reads AuthToken from
                                // Singleton.
                                refreshTokenTask.executeThen(auth_token -> {
                                    if (auth_token != null) {
                                        Singleton.instance().storeValueString("AuthToken", auth_token);
                                        GetTrend(true);
                                    } else {
                                        Print.showToastShort(context, context.getString(R.string.something_went_wrong));
                                        InsightActivity.spinner.setVisibility(View.INVISIBLE);
                                    }
                                });
                                // Returning here keeps the spinner visible until the refresh
                                // callback either retries or hides it.
                                return;
                            }
                        } else {
                            ListView.setVisibility(View.GONE);
                            no_result_driving_insight_one_month.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    ListView.setVisibility(View.GONE);
                    no_result_driving_insight_one_month.setVisibility(View.VISIBLE);
                }
                // Reached by every path except the early returns, so the spinner is hidden once
                // the outcome is shown.
                InsightActivity.spinner.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<DrivingTrendResData> call, Throwable t) {
                // Network or conversion failure gets the same empty-state handling as an HTTP
                // error status.
                InsightActivity.spinner.setVisibility(View.INVISIBLE);
                ListView.setVisibility(View.GONE);
                no_result_driving_insight_one_month.setVisibility(View.VISIBLE);
                Log.e("fuel list", "exception: " + t.getMessage());
            }
        });
    }

    /**
     * Sorts in place by ascending score before building a new DrivingTrendAdapter, so scores 7, 3,
     * 5 display as 3, 5, 7. An empty list leaves the current adapter untouched.
     */
    private void SetDataToList(List<DrivingTrend> response_data) {
        if (response_data.size() > 0) {
            response_data.sort((DrivingTrend1, DrivingTrend2) ->
                    DrivingTrend1.score.compareTo(DrivingTrend2.score));

            DrivingTrendAdapter adapter = new DrivingTrendAdapter(context, response_data);
            ListView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound before GetTrend because its callbacks use them; the request is sent
        // again each time the view is recreated.
        View rootView = inflater.inflate(R.layout.fragment_one_month_tab, container, false);
        ListView = rootView.findViewById(R.id.ListView);
        no_result_driving_insight_one_month = rootView.findViewById(R.id.no_result_driving_insight_one_month);
        GetTrend(false);
        return rootView;
    }
}
