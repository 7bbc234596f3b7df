/*
 * Shows each string of the given list as one refuel_stationlist row and marks the row whose index
 * equals the static OrderlistRefuelActivity.selectedDateRange. The adapter keeps no choice of its
 * own. It reads that shared field each time a row is drawn, so the caller changes the mark by
 * setting the field and redrawing the list.
 */
package com.tallador.digitaldriver.Screens.MyDriver.DigitalRefuelOrderlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallador.digitaldriver.R;

import java.util.List;

public class DriverDateRangeModalAdapter extends BaseAdapter {
    Context context;
    List<String> list;
    LayoutInflater inflter;

    public DriverDateRangeModalAdapter(Context context, List<String> list) {
        this.context=context;
        this.list = list;
        inflter = (LayoutInflater.from(context));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is ignored, so nothing from an
        // earlier row carries over. That is why the else branch does not reset the background.
        view = inflter.inflate(R.layout.refuel_stationlist, null);
        context = viewGroup.getContext();

        TextView station_name = view.findViewById(R.id.stationName);
        RelativeLayout stationItemBody = view.findViewById(R.id.stationItemBody);
        ImageView doneImageView = view.findViewById(R.id.done_image);

        station_name.setText(list.get(position));

        // A selectedDateRange of 2 highlights only the third string, with white text, the filled
        // shape and the done image shown.
        if(OrderlistRefuelActivity.selectedDateRange == position){
            station_name.setTextColor(station_name.getResources().getColor(R.color.white));
            stationItemBody.setBackground(view.getResources().getDrawable(R.drawable.refuel_stationlist_shape_tallador));
            doneImageView.setVisibility(View.VISIBLE);
        }else {
            station_name.setTextColor(station_name.getResources().getColor(R.color.black));
            // INVISIBLE rather than GONE keeps the image's space, so text lines up in every row.
            doneImageView.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
