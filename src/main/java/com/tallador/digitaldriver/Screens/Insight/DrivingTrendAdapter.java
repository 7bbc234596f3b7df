/*
 * Binds a list of DrivingTrend records to list rows. Each row shows a localized trend name and a
 * severity label, arrow and colour chosen from the record's score. Tapping a row opens a modal
 * with a per-50-km explanation and a range value. Rows are matched by fixed English name strings.
 * Row visibility depends on packageType from the Singleton store. The rough-driving text reads
 * InsightActivity's static braking and acceleration counts, so those must be set before a row is
 * tapped.
 */
package com.tallador.digitaldriver.Screens.Insight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Insight.modelClasses.DrivingTrend;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;

import java.util.List;

/**
 * The adapter's position-based getters are not used for binding; getView reads the record straight
 * from list by position.
 */
public class DrivingTrendAdapter extends BaseAdapter {
    Context context;
    List<DrivingTrend> list;
    LayoutInflater inflter;
    /**
     * Starts at 0 and keeps the last parsed value across getView calls. A value of 4 stops the
     * Drowsiness and Face Percentage rows from being set visible.
     */
    int packageTypeInt;

    /**
     * The context is also used to build the info dialog, so it must be one that can show an
     * AlertDialog, that is, an Activity.
     */
    public DrivingTrendAdapter(Context applicationContext, List<DrivingTrend> list) {
        this.context = applicationContext;
        this.list = list;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the recycled view is ignored. Visibility, text
        // and listeners are therefore set on a clean layout for each position.
        view = inflter.inflate(R.layout.trend_data_view, null); // inflate the layout

        // Re-read for every row. A null or "null" value keeps the previous packageTypeInt. A
        // non-numeric value makes parseInt throw NumberFormatException.
        String packageType = Singleton.instance().fetchValueString("packageType");
        if(packageType != null && !packageType.equals("null")){
            packageTypeInt = Integer.parseInt(packageType);
        }

        TextView trend_name = view.findViewById(R.id.trendName);
        final TextView trend_value = view.findViewById(R.id.trendValue);
        final LinearLayout trendValueBody = view.findViewById(R.id.trendValueBody);
        LinearLayout ui_separator = view.findViewById(R.id.ui_separator); // ui separator
        ImageView arrow_up_trend = view.findViewById(R.id.arrow_up_trend); // up arrow

        LinearLayout insight_item_body = view.findViewById(R.id.insight_item_body); // item body

        // trend name
        switch (list.get(position).name){
            case "Rough Driving":
                trend_name.setText(view.getContext().getResources().getString(R.string.insight_rough_driving));
                trend_name.setVisibility(View.VISIBLE);
                trend_value.setVisibility(View.VISIBLE);
                ui_separator.setVisibility(View.VISIBLE);
                trendValueBody.setVisibility(View.VISIBLE);
                break;
            case "Overspeed":
                trend_name.setText(view.getContext().getResources().getString(R.string.insight_overspeed));
                trend_name.setVisibility(View.VISIBLE);
                trend_value.setVisibility(View.VISIBLE);
                ui_separator.setVisibility(View.VISIBLE);
                trendValueBody.setVisibility(View.VISIBLE);
                break;
            case "Shake":
                trend_name.setText(view.getContext().getResources().getString(R.string.insight_shake));
                trend_name.setVisibility(View.VISIBLE);
                trend_value.setVisibility(View.VISIBLE);
                ui_separator.setVisibility(View.VISIBLE);
                trendValueBody.setVisibility(View.VISIBLE);
                break;
            case "Drowsiness":
                // With package type 4, nothing is set here, so the row keeps whatever text and
                // visibility trend_data_view declares.
                if(packageTypeInt != 4){
                    trend_name.setText(view.getContext().getResources().getString(R.string.insight_drowsiness));
                    trend_name.setVisibility(View.VISIBLE);
                    trend_value.setVisibility(View.VISIBLE);
                    ui_separator.setVisibility(View.VISIBLE);
                    trendValueBody.setVisibility(View.VISIBLE);
                }
                break;
            case "Face Percentage":
                if(packageTypeInt != 4) {
                    trend_name.setText(view.getContext().getResources().getString(R.string.insight_face_hiding));
                    trend_name.setVisibility(View.VISIBLE);
                    trend_value.setVisibility(View.VISIBLE);
                    ui_separator.setVisibility(View.VISIBLE);
                    trendValueBody.setVisibility(View.VISIBLE);
                }
                break;
        }


        // trend value
        if (list.get(position).score.intValue() == 1){
            trend_value.setText(view.getContext().getResources().getString(R.string.insight_normal));
            arrow_up_trend.setVisibility(View.GONE);
            trendValueBody.setBackground(view.getResources().getDrawable(R.drawable.tallador_corner_round_button));
        }
        else if (list.get(position).score.intValue() == 2){
            trend_value.setText(view.getContext().getResources().getString(R.string.insight_high));
            arrow_up_trend.setVisibility(View.VISIBLE);
            trendValueBody.setBackground(view.getResources().getDrawable(R.drawable.yellow_corner_round_button));
        }
        else if (list.get(position).score.intValue() == 3){
            trend_value.setText(view.getContext().getResources().getString(R.string.insight_extreme));
            arrow_up_trend.setVisibility(View.VISIBLE);
            trendValueBody.setBackground(view.getResources().getDrawable(R.drawable.red_corner_round_button));
        }

        // insight option click field
        insight_item_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // insight info modal
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
                // The dialog layout is inflated with no parent; the builder's setView attaches it.
                LayoutInflater inflater = LayoutInflater.from(context);
                @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.insight_item_info_modal, null, false);
                dialogBuilder.setView(dialogView);
                // widget
                TextView label_info = dialogView.findViewById(R.id.insight_info_label);
                TextView title_info = dialogView.findViewById(R.id.insight_info_title);
                TextView text_info = dialogView.findViewById(R.id.insight_info_text);
                TextView range_info_label = dialogView.findViewById(R.id.insight_info_range_label);
                TextView range_info_text = dialogView.findViewById(R.id.insight_info_range_text);

                // Any language value other than "EN" selects the Bengali strings in every branch
                // below.
                String lang = AppLanguage.GetLanguage(context);
                // switch case
                switch (list.get(position).name){
                    case "Rough Driving":
                        // content
                        label_info.setText(v.getContext().getResources().getString(R.string.insight_rough_driving_label));
                        title_info.setText(v.getContext().getResources().getString(R.string.insight_rough_driving_title));

                        // info text
                        String rough_driving_info_text;
                        if(lang.equals("EN")){
                            // The braking and acceleration figures come from InsightActivity's
                            // statics, not from this row. Until those are assigned they are 0,
                            // giving "Hard break happened 0 times…".
                            rough_driving_info_text = "Hard break happened " + InsightActivity.HarshBrakingCountInFiftyKM + " times, and, fast acceleration happened " +InsightActivity.HighAccelerationCountInFiftyKM+ " times in 50 KM on an average";
                        }else {
                            rough_driving_info_text = "\u09aa\u09cd\u09b0\u09a4\u09bf 50 \u0995\u09bf\u09b2\u09cb\u09ae\u09bf\u099f\u09be\u09b0 \u09a1\u09cd\u09b0\u09be\u0987\u09ad\u09bf\u0982 \u098f "+ InsightActivity.HarshBrakingCountInFiftyKM +" \u09ac\u09be\u09b0 \u09b9\u09be\u09b0\u09cd\u09a1 \u09ac\u09cd\u09b0\u09c7\u0995 \u0995\u09b0\u09be \u09b9\u09df\u09c7\u099b\u09c7, \u098f\u09ac\u0982, "+ InsightActivity.HighAccelerationCountInFiftyKM+" \u09ac\u09be\u09b0 \u09a6\u09cd\u09b0\u09c1\u09a4 \u09b8\u09cd\u09aa\u09bf\u09a1 \u09ac\u09be\u09dc\u09be\u09a8\u09cb \u09b9\u09df\u09c7\u099b\u09c7";
                        }
                        text_info.setText(rough_driving_info_text);

                        break;
                    case "Overspeed":
                        // content
                        label_info.setText(v.getContext().getResources().getString(R.string.insight_overspeed_label));
                        title_info.setText(v.getContext().getResources().getString(R.string.insight_overspeed_title));

                        // info text
                        String overspeed_info_text;
                        if(lang.equals("EN")){
                            // The count comes straight from the record and is concatenated as-is,
                            // with no rounding.
                            overspeed_info_text = list.get(position).countInFiftyKM + " over speeding happened  in 50 KM on an average";
                        }else {
                            overspeed_info_text = "\u09aa\u09cd\u09b0\u09a4\u09bf 50 \u0995\u09bf\u09b2\u09cb\u09ae\u09bf\u099f\u09be\u09b0 \u098f \u0997\u09dc\u09c7 "+list.get(position).countInFiftyKM +" \u09ac\u09be\u09b0 \u0993\u09ad\u09be\u09b0\u09b8\u09cd\u09aa\u09bf\u09a1 \u0995\u09b0\u09be \u09b9\u09df\u09c7\u099b\u09c7";
                        }
                        text_info.setText(overspeed_info_text);

                        break;
                    case "Shake":
                        // content
                        label_info.setText(v.getContext().getResources().getString(R.string.insight_shake_label));
                        title_info.setText(v.getContext().getResources().getString(R.string.insight_shake_title));

                        // info text
                        String shake_info_text;
                        if(lang.equals("EN")){
                            shake_info_text = "Shaked " + list.get(position).countInFiftyKM + " times in 50 KM on an average";
                            String n_range = list.get(position).low + " or less in a 50 KM range";
                        }else {
                            shake_info_text = "\u09aa\u09cd\u09b0\u09a4\u09bf 50 \u0995\u09bf\u09b2\u09cb\u09ae\u09bf\u099f\u09be\u09b0 \u098f \u0997\u09dc\u09c7 "+list.get(position).countInFiftyKM +" \u09ac\u09be\u09b0 \u099d\u09be\u0981\u0995\u09c1\u09a8\u09bf \u09a6\u09c7\u09df\u09be \u09b9\u09df\u09c7\u099b\u09c7";
                            String n_range = "50 \u0995\u09bf\u09b2\u09cb\u09ae\u09bf\u099f\u09be\u09b0\u09c7 \u0997\u09dc\u09c7 "+list.get(position).low +" \u09ac\u09be\u09b0 \u0995\u09bf\u0982\u09ac\u09be \u09a4\u09be\u09b0\u0993 \u0995\u09ae";
                        }
                        // Only shake_info_text reaches the view. The range text shown for this and
                        // every other trend is built after the switch.
                        text_info.setText(shake_info_text);
                        break;
                    case "Drowsiness":
                        // content
                        label_info.setText(v.getContext().getResources().getString(R.string.insight_drowsiness_label));
                        title_info.setText(v.getContext().getResources().getString(R.string.insight_drowsiness_title));

                        // info text
                        String drowsiness_info_text;
                        if(lang.equals("EN")){
                            drowsiness_info_text = "Sleep detection happened " + list.get(position).countInFiftyKM + " times in 50 KM on an average";
                        }else {
                            drowsiness_info_text = "\u09aa\u09cd\u09b0\u09a4\u09bf 50 \u0995\u09bf\u09b2\u09cb\u09ae\u09bf\u099f\u09be\u09b0 \u098f \u0997\u09dc\u09c7 "+list.get(position).countInFiftyKM +" \u09ac\u09be\u09b0 \u0998\u09c1\u09ae\u09c7\u09b0 \u0998\u099f\u09a8\u09be \u0998\u099f\u09c7\u099b\u09c7";
                        }
                        text_info.setText(drowsiness_info_text);

                        break;
                    case "Face Percentage":
                        // content
                        label_info.setText(v.getContext().getResources().getString(R.string.insight_face_hiding_label));
                        title_info.setText(v.getContext().getResources().getString(R.string.insight_face_hiding_title));

                        // info text
                        String face_information_text;
                        if(lang.equals("EN")){
                            face_information_text = "Face was hidden " + list.get(position).countInFiftyKM + " times in 50 KM on an average";
                        }else {
                            face_information_text = "\u09aa\u09cd\u09b0\u09a4\u09bf 50 \u0995\u09bf\u09b2\u09cb\u09ae\u09bf\u099f\u09be\u09b0 \u098f \u0997\u09dc\u09c7 "+list.get(position).countInFiftyKM +" \u09ac\u09be\u09b0 \u09ab\u09c7\u09b8 \u09b9\u09be\u0987\u09a1 \u0995\u09b0\u09be \u09b9\u09df\u09c7\u099b\u09c7";
                        }
                        text_info.setText(face_information_text);
                        break;
                }

                // range
                Long range_value = Math.round(list.get(position).low * 1.0);
                String final_range_value;
                if(lang.equals("EN")){
                    final_range_value = range_value + " or less in a 50 KM range";
                }else {
                    final_range_value = "50 \u0995\u09bf\u09b2\u09cb\u09ae\u09bf\u099f\u09be\u09b0\u09c7 \u0997\u09dc\u09c7 "+range_value +" \u09ac\u09be\u09b0 \u0995\u09bf\u0982\u09ac\u09be \u09a4\u09be\u09b0\u0993 \u0995\u09ae";
                }
                // The same range sentence is used for every trend name, including names that
                // matched no case above.
                range_info_text.setText(final_range_value);

                final AlertDialog alertDialog = dialogBuilder.create();
                // Tapping outside does not close the modal; the cancel icon below or the back key
                // does.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();

                // The cancel icon is looked up in the dialog's own view, not in the row. dismiss
                // closes this specific dialog instance.
                ImageView insight_info_cancel_btn = dialogView.findViewById(R.id.cancel_insight_info);
                insight_info_cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        });

        return view;
    }
}
