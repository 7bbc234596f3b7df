/*
 * Adapts a plain string array to a ListView, inflating review_city_area_line for each position and
 * putting the string at that index into its station_name text. A fresh row is inflated on every
 * call rather than reusing the recycled view. getItem and getItemId return the fixed values null
 * and 0, so callers can rely only on the position.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallador.digitaldriver.R;

public class StationNameListAdapter extends BaseAdapter {

    String[] list;
    Context context;
    LayoutInflater inflter;

    public StationNameListAdapter(Context applicationContext, String[] list) {
        this.context = applicationContext;
        this.list = list;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return list.length;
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
        view = inflter.inflate(R.layout.review_city_area_line, null);
        TextView station_name = view.findViewById(R.id.station_name);
        station_name.setText(list[i]);
        return view;
    }
}
