/*
 * Supplies rows for a list of date range labels and highlights the one whose index equals the
 * static RefuelGraphActivity.selectedDateRange. That shared value is read on every getView call,
 * so the activity must update it and redraw the list for a new choice to show.
 */
package com.tallador.digitaldriver.Screens.RefuelGraph;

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

public class GraphDateRangeModalAdapter extends BaseAdapter {
    Context context;
    List<String> list;
    LayoutInflater inflter;

    public GraphDateRangeModalAdapter(Context context, List<String> list) {
        this.context = context;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no styling carries
        // over from a recycled row; this is why the else branch need not reset the background.
        convertView = inflter.inflate(R.layout.refuel_stationlist, null);
        context = parent.getContext();

        TextView stationName = convertView.findViewById(R.id.stationName);
        RelativeLayout stationItemBody = convertView.findViewById(R.id.stationItemBody);
        ImageView doneIt = convertView.findViewById(R.id.done_image);
        stationName.setText(list.get(position));
        // For example, with selectedDateRange 1 the second row gets white text, the styled
        // background and a visible check mark, while every other row gets black text with the
        // check hidden.
        if (RefuelGraphActivity.selectedDateRange == position) {
            stationName.setTextColor(stationName.getResources().getColor(R.color.white));
            stationItemBody.setBackground(convertView.getResources().getDrawable(R.drawable.refuel_stationlist_shape_tallador));
            doneIt.setVisibility(View.VISIBLE);
        } else {
            stationName.setTextColor(stationName.getResources().getColor(R.color.black));
            doneIt.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
