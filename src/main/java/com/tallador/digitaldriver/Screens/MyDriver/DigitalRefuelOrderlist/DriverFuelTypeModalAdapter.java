/*
 * Shows each VmFuelPrice of the given list as one refuel_stationlist row, labelled in Bengali or
 * the default language, and marks the row whose index equals the static
 * OrderlistRefuelActivity.selectedFuelItem. Both the language and the selection are read again
 * each time a row is drawn. To move the mark, the caller sets that field and redraws the list.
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
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.VmFuelPrice;
import com.tallador.digitaldriver.Task.AppLanguage;

import java.util.List;

public class DriverFuelTypeModalAdapter extends BaseAdapter {
    Context context;
    List<VmFuelPrice> list;
    LayoutInflater inflter;

    public DriverFuelTypeModalAdapter(Context context, List<VmFuelPrice> list) {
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
        // Inflated afresh on each call, so every row starts from the layout defaults and the
        // unselected branch has nothing from a previous row to undo.
        view = inflter.inflate(R.layout.refuel_stationlist, null);
        context = viewGroup.getContext();

        TextView station_name = view.findViewById(R.id.stationName);
        RelativeLayout stationItemBody = view.findViewById(R.id.stationItemBody);
        ImageView doneImageView = view.findViewById(R.id.done_image);

        // Only the exact code "BN" picks BnLabel, because equals is case-sensitive. Any other
        // value, including "bn", falls back to Label.
        if(AppLanguage.GetLanguage(context).equals("BN")) {
            station_name.setText(list.get(position).BnLabel);
        }else{
            station_name.setText(list.get(position).Label);
        }

        // An index match only: a value outside 0 to count-1 marks no row.
        if(OrderlistRefuelActivity.selectedFuelItem == position){
            station_name.setTextColor(station_name.getResources().getColor(R.color.white));
            stationItemBody.setBackground(view.getResources().getDrawable(R.drawable.refuel_stationlist_shape_tallador));
            doneImageView.setVisibility(View.VISIBLE);
        }else {
            station_name.setTextColor(station_name.getResources().getColor(R.color.black));
            // INVISIBLE rather than GONE keeps the done image's space, so the label sits in the
            // same place whether or not the row is chosen.
            doneImageView.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
