/*
 * Feeds area names into a list of rows, one for each entry in the given list, and shows each
 * entry's label. The highlighted row is not kept here. Each getView call reads the static
 * selectedAreaItem on SelectCityAreaActivity and compares it with the row index.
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
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.AreaListResponse;

import java.util.List;

public class AreaListAdapter extends BaseAdapter {
    Context context;
    List<AreaListResponse> list;

    LayoutInflater inflter;

    public AreaListAdapter(Context context, List<AreaListResponse> list){
        this.context = context;
        this.list = list;
        inflter = (LayoutInflater.from(context));

    }
    @Override
    public int getCount() {
        // A null list throws here, so the adapter needs a non-null list.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows expose no item object or id; a row is identified only by its position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {

        // The recycled view passed in is ignored, and a fresh row is inflated on every call.
        // Because of this, the else branch below never has to reset the background.
        view = inflter.inflate(R.layout.refuel_stationlist, null);
        TextView stationNameView = view.findViewById(R.id.stationName);
        RelativeLayout stationBody = view.findViewById(R.id.stationItemBody);
        ImageView doneIcon = view.findViewById(R.id.done_image);

        stationNameView.setText(list.get(index).label);

        // For example, with selectedAreaItem 2, the third row gets white text, the highlighted
        // shape and a visible check icon. Every other row gets black text and a hidden icon, and
        // keeps space for it because the icon is INVISIBLE rather than GONE.
        if(SelectCityAreaActivity.selectedAreaItem == index){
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
