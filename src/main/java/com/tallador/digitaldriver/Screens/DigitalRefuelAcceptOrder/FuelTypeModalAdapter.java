/*
 * Supplies rows for a single-choice list of fuel prices, showing each VmFuelPrice's label in the
 * app language and marking the row at RefuelIndexActivity.selectedFuelItem. It uses the
 * station-row layout and reads the selection from a static field, so the list must be redrawn
 * after that field changes.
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
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.VmFuelPrice;
import com.tallador.digitaldriver.Task.AppLanguage;

import java.util.List;

public class FuelTypeModalAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflter;
    List<VmFuelPrice> list;

    public FuelTypeModalAdapter(Context context, List<VmFuelPrice> list) {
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
        view = inflter.inflate(R.layout.refuel_stationlist, null);
        // Takes the context from the parent at draw time; the language lookup below uses it.
        context = viewGroup.getContext();

        final TextView stationName = view.findViewById(R.id.stationName);
        RelativeLayout stationItemBody = view.findViewById(R.id.stationItemBody);
        ImageView doneImage = view.findViewById(R.id.done_image);

        // Only an exact "BN" result picks BnLabel; every other language value, including a
        // lowercase one, falls back to Label.
        if(AppLanguage.GetLanguage(context).equals("BN")){
            stationName.setText(list.get(i).BnLabel);

        }else{
            stationName.setText(list.get(i).Label);

        }

        // A selection index outside 0..count-1 leaves every row drawn unselected.
        if(RefuelIndexActivity.selectedFuelItem == i){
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
