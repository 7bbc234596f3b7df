/*
 * Shows the fuel-type choices as a list with one row per VmFuelPrice, and marks as selected the
 * row whose index equals the static SelectFuelTypeActivity.selectedFuelItem. The language from
 * AppLanguage decides whether the Bengali or the default label and description fields are shown.
 * Non-BD users see only the name, centred, with the price hidden. getItem and getItemId return
 * null and 0, so callers must look rows up in the list by position.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder;

import android.content.Context;
import android.util.Log;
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
import com.tallador.digitaldriver.Task.GetSavedData;

import java.util.List;

public class FuelListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflter;
    List<VmFuelPrice> list;

    public FuelListAdapter(Context context, List<VmFuelPrice> list) {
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

        // A new row is inflated on every call and any recycled view is ignored, so the unselected
        // branch needs no background reset: the new row already has the layout's default
        // background.
        view = inflter.inflate(R.layout.refuel_fuellist, null);

        context = viewGroup.getContext();

        TextView name = view.findViewById(R.id.fuelName);
        TextView price = view.findViewById(R.id.price);
        RelativeLayout FuelItemBody = view.findViewById(R.id.FuelItemBody);
        ImageView done_image = view.findViewById(R.id.done_image);

        if(AppLanguage.GetLanguage(context).equals("BN")){
            name.setText(list.get(position).BnLabel);
            price.setText(list.get(position).BnDescription);
        }else{
            name.setText(list.get(position).Label);
            price.setText(list.get(position).Description);
        }

        // The selection is kept in another activity's static field, so after it changes the list
        // must be redrawn for the highlight to move.
        if(SelectFuelTypeActivity.selectedFuelItem == position){

            Log.e("fuel list position",""+position);
            name.setTextColor(name.getResources().getColor(R.color.white));
            price.setTextColor(price.getResources().getColor(R.color.white));
            FuelItemBody.setBackground(view.getResources().getDrawable(R.drawable.refuel_fuellist_shape_tallador));
            done_image.setVisibility(View.VISIBLE);

        }else{
            name.setTextColor(name.getResources().getColor(R.color.black));
            price.setTextColor(price.getResources().getColor(R.color.black));
            done_image.setVisibility(View.INVISIBLE);
        }

        // The name's own layout params are changed in place and set again, so the name is centred
        // once the price is hidden.
        if(!GetSavedData.IsBdUser(context)){
            price.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)name.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            name.setLayoutParams(params);
        }

        return view;
    }
}
