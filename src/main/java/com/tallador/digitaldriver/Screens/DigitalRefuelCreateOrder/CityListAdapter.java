/*
 * Feeds a fixed array of city names into a list of rows, one for each array element. The
 * highlighted row is chosen by comparing each row index with the static selectedCityItem on
 * SelectCityAreaActivity. Each row is inflated from the same station-list layout that the area
 * adapter uses.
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

public class CityListAdapter extends BaseAdapter {
    Context context;
    String[] list;
    LayoutInflater inflter;

    public CityListAdapter(Context context, String[] list){
        this.context = context;
        this.list = list;
        inflter = (LayoutInflater.from(context));
    }
    @Override
    public int getCount() {
        // A null array throws here, so the adapter needs a non-null array.
        return list.length;
    }
    @Override
    public Object getItem(int i) {
        // Rows expose no item object or id, so a row is identified only by its position.
        return null;
    }
    @Override
    public long getItemId(int i) {
        return 0;
    }
    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {

        // A new row is inflated on every call, even when a recycled view is passed in. Because of
        // this, no earlier highlight can carry over to a row.
        view = inflter.inflate(R.layout.refuel_stationlist, null);
        TextView stationNameView = view.findViewById(R.id.stationName);
        RelativeLayout stationBody = view.findViewById(R.id.stationItemBody);
        ImageView doneIcon = view.findViewById(R.id.done_image);

        stationNameView.setText(list[index]);

        // For example, with selectedCityItem 0, only the first row is highlighted and shows the
        // check icon. A value that matches no index, such as -1, leaves every row plain.
        if(SelectCityAreaActivity.selectedCityItem == index){
            stationNameView.setTextColor(stationNameView.getResources().getColor(R.color.white));
            stationBody.setBackground(view.getResources().getDrawable(R.drawable.refuel_stationlist_shape_tallador));
            doneIcon.setVisibility(View.VISIBLE);
        }else{
            stationNameView.setTextColor(stationNameView.getResources().getColor(R.color.black));
            doneIcon.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
