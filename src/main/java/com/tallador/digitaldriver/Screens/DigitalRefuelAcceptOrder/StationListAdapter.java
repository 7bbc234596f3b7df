/*
 * Supplies rows for the station picker, one per FuelStation showing its Name, and marks the row
 * whose index equals SelectStationActivity.selectedStationItem with white text, the selected
 * background and the done image. The selection lives in that static field, so the list must be
 * redrawn after it changes.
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
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.FuelStation;

import java.util.List;

public class StationListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflter;
    List<FuelStation> list; //list of stations object class

    public StationListAdapter(Context context, List<FuelStation> list) {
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
        // A fresh row is inflated on every call; the recycled view is not reused.
        view = inflter.inflate(R.layout.refuel_stationlist, null);

        final TextView stationName = view.findViewById(R.id.stationName);
        RelativeLayout stationItemBody = view.findViewById(R.id.stationItemBody);
        ImageView doneImage = view.findViewById(R.id.done_image);

        stationName.setText(list.get(i).Name);

        // Any index outside the list leaves every row unselected.
        if(SelectStationActivity.selectedStationItem == i){
            stationName.setTextColor(stationName.getResources().getColor(R.color.white));
            stationItemBody.setBackground(view.getResources().getDrawable(R.drawable.refuel_stationlist_shape_tallador));
            doneImage.setVisibility(View.VISIBLE);

        }else{
            stationName.setTextColor(stationName.getResources().getColor(R.color.black));
            doneImage.setVisibility(View.INVISIBLE);

        }

        return view;
    }
    /**
     * Returns false at the first non-null element and true otherwise, so an empty list and a list
     * holding only nulls both give true.
     */
    boolean isListOfNulls(List<?> list) {
        for (Object object : list) {
            if (object != null) {
                return false;
            }
        }
        return true;
    }
}
