/*
 * Shows fuel stations as a list of labels in which several rows can be selected at once; a row is
 * highlighted when its position is in the static SelectCityAreaActivity.selectedStationArray. Each
 * call inflates a new row, so unselected rows keep the layout's default background without an
 * explicit reset. getItem and getItemId return placeholders, so callers must index the list
 * directly.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.FuelStationListResponse;

import java.util.List;

public class FuelStationListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflter;
    List<FuelStationListResponse> list;


    public FuelStationListAdapter(Context context, List<FuelStationListResponse> list) {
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
    public View getView(int position, View view, ViewGroup viewGroup) {

        view = inflter.inflate(R.layout.refuel_stationlist, null);

        context = viewGroup.getContext();

            TextView name = view.findViewById(R.id.stationName);
            RelativeLayout stationItemBody = view.findViewById(R.id.stationItemBody);
            ImageView done_image = view.findViewById(R.id.done_image);

            name.setText(list.get(position).label);

            // Selection is matched by row position rather than by station, so it is only correct
            // while the list order stays the same.
            if(SelectCityAreaActivity.selectedStationArray.contains(position)){

                name.setTextColor(name.getResources().getColor(R.color.white));
                stationItemBody.setBackground(view.getResources().getDrawable(R.drawable.refuel_stationlist_shape_tallador));
                done_image.setVisibility(View.VISIBLE);

            }else{
                name.setTextColor(name.getResources().getColor(R.color.black));
                done_image.setVisibility(View.INVISIBLE);
            }


        return view;
    }
}
