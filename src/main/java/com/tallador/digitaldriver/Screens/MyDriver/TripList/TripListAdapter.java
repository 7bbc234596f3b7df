/*
 * Binds each driver trip to a card with a score ring, formatted date and length, and a running
 * marker, for the ListView in MydriverTriplistActivity. The constructor also applies the stored
 * language to the app's resources. A card tap checks the trip-details feature; if access is
 * granted, it records the tapped item in the static driverTripItem and calls the activity's static
 * GotoTripDetailsPage, and otherwise it starts the lock flow. addList appends later pages to the
 * same backing list.
 */
package com.tallador.digitaldriver.Screens.MyDriver.TripList;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.driverTripItem;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.FeatureLockTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.TripTasks;
import com.tallador.digitaldriver.UIControl.CircularProgressBarForDrivingScore;

import java.util.List;
import java.util.Locale;

public class TripListAdapter extends BaseAdapter {
    Context context;
    List<driverTripItem> list;
    LayoutInflater inflter;

    /**
     * Static and public, so other classes can read it after a tap; each tap overwrites it.
     */
    public static driverTripItem driverTripItem;

    public TripListAdapter(Context applicationContext, List<driverTripItem> list) {
        this.context=context;
        this.list=list;
        inflter = (LayoutInflater.from(applicationContext));


        // The Bengali or English short code selects that locale, a null or "null" value falls back
        // to English, and any other value leaves locale null when it is passed to setLocale.
        String language= Singleton.instance().fetchValueString("language");
        Locale locale = null;
        if(language!=null && !language.equals("null")){
            if (language.equals(applicationContext.getString(R.string.Change_language_bengali_short))){
                locale = new Locale(applicationContext.getString(R.string.Change_language_bengali_short).toLowerCase());
            }
            else if(language.equals(applicationContext.getString(R.string.Change_language_english_short))){
                locale = new Locale(applicationContext.getString(R.string.Change_language_english_short).toLowerCase());
            }
        }
        else{
            locale = new Locale(applicationContext.getString(R.string.Change_language_english_short).toLowerCase());
        }
        Resources resources = applicationContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // This updates the application context's resources, so strings resolved through them
        // afterwards follow this locale.
        resources.updateConfiguration(configuration, metrics);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns no item, and getItemId returns id 0 for every row; getView reads rows from list
        // directly by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // A new card is inflated on every call; the recycled view passed in is not reused.
        @SuppressLint({"InflateParams", "ViewHolder"}) View mView = inflter.inflate(R.layout.driver_trip_card, null);
        // Taken from the ListView, whose context is the hosting activity; the click handler and
        // ShowLockScreenToPay cast it to Activity.
        context = viewGroup.getContext();


        CircularProgressBarForDrivingScore circular_score_default, circular_score;
        TextView trip_date, trip_length;
        LinearLayout driver_trip_list_card_body;
        LinearLayout trip_running_view;


        circular_score_default = mView.findViewById(R.id.circular_score_default);
        circular_score = mView.findViewById(R.id.circular_score);
        trip_date = mView.findViewById(R.id.trip_date);
        trip_length = mView.findViewById(R.id.trip_length);
        driver_trip_list_card_body= mView.findViewById(R.id.driver_trip_list_card_body);
        trip_running_view = mView.findViewById(R.id.trip_running_view);





        // A null isRunning is treated as not running, so the marker is hidden.
        if(list.get(position).isRunning!=null && list.get(position).isRunning){
            trip_running_view.setVisibility(View.VISIBLE);
        }

        else{
            trip_running_view.setVisibility(View.INVISIBLE);
        }

        // The default ring is set to 100 with pale styling behind the trip's own score ring; a
        // null tripscore draws 0.
        circular_score_default.setProgress(100);
        circular_score_default.setTextColor(Color.WHITE);
        circular_score_default.setProgressColor(Color.parseColor("#F0F0F0"));
        circular_score.setProgress(list.get(position).tripscore!=null?(float) list.get(position).tripscore:0);


        trip_date.setText(TripTasks.FormatTripDateTime(list.get(position).tripdatetime));
        trip_length.setText(TripTasks.FormatTripLength(list.get(position).triplength));





        driver_trip_list_card_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check runs at tap time, so a change in feature access takes effect without
                // rebuilding the list.
                Boolean access=CheckIfFreeFeatureAvailable(AppConstants.feature_driver_trip_details);


                if(access){
                    final Activity activity = (Activity) context;
                    // The static field is set before navigation, so it holds the tapped trip when
                    // GotoTripDetailsPage starts the details screen.
                    driverTripItem = list.get(position);
                    MydriverTriplistActivity.GotoTripDetailsPage(context, activity);
                }
                else{
                    ShowLockScreenToPay();
                }

            }
        });





        return mView;
    }

    public void addList(List<driverTripItem> list){
        // Appends to the list given at construction, which is page 1's list from the activity,
        // then redraws the rows.
        this.list.addAll(list);
        this.notifyDataSetChanged();
    }



    private boolean CheckIfFeatureAvailable(Integer FeatureId){
        return GetSavedData.IsFeatureAvailable(context,FeatureId);
    }

    private boolean CheckIfFreeFeatureAvailable(Integer FeatureId){
        return GetSavedData.IsFreeFeatureAvailable(context,FeatureId);
    }

    private void ShowLockScreenToPay(){
        final Activity activity = (Activity) context;
        // Passes null where the activity passes its spinner, because the adapter has none.
        FeatureLockTask.CheckUserRole(activity, context, activity, null);
    }

}
