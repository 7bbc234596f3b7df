/*
 * Supplies the rows for a single-choice list of date-range labels. Each label string becomes one
 * row built from the station-row layout, and the row whose index equals
 * RefuelIndexActivity.selectedDateRange is drawn as selected. The selection lives only in that
 * static field, so the list has to be redrawn after the field changes for the highlight to move.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder;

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

public class DateRangeModalAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflter;
    List<String> list;

    public DateRangeModalAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
        inflter = (LayoutInflater.from(context));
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view passed in is never reused; every call inflates a fresh row, so nothing
        // from an earlier row carries over.
        view = inflter.inflate(R.layout.refuel_stationlist, null);
        context = viewGroup.getContext();

        final TextView stationName = view.findViewById(R.id.stationName);
        RelativeLayout stationItemBody = view.findViewById(R.id.stationItemBody);
        ImageView doneImage = view.findViewById(R.id.done_image);

        stationName.setText(list.get(i));

        // Compares the row index, not the label, so the highlight follows list position; a value
        // outside 0..count-1 leaves every row drawn plain.
        if(RefuelIndexActivity.selectedDateRange == i){
            stationName.setTextColor(stationName.getResources().getColor(R.color.white));
            stationItemBody.setBackground(view.getResources().getDrawable(R.drawable.refuel_stationlist_shape_tallador));
            doneImage.setVisibility(View.VISIBLE);

        }else{
            stationName.setTextColor(stationName.getResources().getColor(R.color.black));
            doneImage.setVisibility(View.INVISIBLE);

        }

        return view;
    }

}
