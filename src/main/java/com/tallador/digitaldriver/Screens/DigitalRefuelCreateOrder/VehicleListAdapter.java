/*
 * Renders vehicles with their drivers as ListView rows for SelectVehicleActivity, showing the
 * vehicle name, driver name, phone and a profile image loaded by Picasso. The highlighted row is
 * chosen by comparing each position with the static SelectVehicleActivity.selectedVehicleItem. The
 * activity changes the selection by updating that field and calling notifyDataSetChanged. The
 * constructor keeps the caller's list reference as given.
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

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.VehicleInfoAlongWithDriver;

import java.util.List;
import java.util.Objects;

public class VehicleListAdapter extends BaseAdapter {

    List<VehicleInfoAlongWithDriver> list;
    Context context;
    LayoutInflater inflter;

    public VehicleListAdapter(Context applicationContext, List<VehicleInfoAlongWithDriver> list) {
        this.context = applicationContext;
        this.list = list;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) { return null; }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflating a new row each time, instead of reusing view, means no colours or background
        // carry over from another position, so the unselected branch need not reset the
        // background.
        view = inflter.inflate(R.layout.refuel_vehiclelist, null);
        TextView vehicleName = view.findViewById(R.id.vehicleName);
        RelativeLayout VehicleItemBody = view.findViewById(R.id.VehicleItemBody);
        ImageView done_image = view.findViewById(R.id.done_image);

        ImageView profile_image = view.findViewById(R.id.profile_image);
        TextView driver_name = view.findViewById(R.id.driver_name);
        TextView driver_phone = view.findViewById(R.id.driver_phone);

        vehicleName.setText(list.get(i).Name);

        // set profile image
        if(list.get(i).imgUrl!=null && !Objects.equals(list.get(i).imgUrl, "")){
            Picasso.get().load(list.get(i).imgUrl).into(profile_image, new Callback() {
                @Override
                public void onSuccess() {
                    Log.e("profile image","updated");
                }

                @Override
                public void onError(Exception e) {
                    Log.e("profile image","failed");
                }
            });
        }

        //driver name and phone
        driver_name.setText(list.get(i).driverName);
        driver_phone.setText(list.get(i).phone);

        // A one-item list gets the selected look at row 0 whatever the stored index is.
        if(list.size()==1 && i==0){
            vehicleName.setTextColor(vehicleName.getResources().getColor(R.color.white));

            driver_name.setTextColor(driver_name.getResources().getColor(R.color.white));
            driver_phone.setTextColor(driver_phone.getResources().getColor(R.color.white));


            VehicleItemBody.setBackground(view.getResources().getDrawable(R.drawable.refuel_fuellist_shape_tallador));
            done_image.setVisibility(View.VISIBLE);
        }

        // This check runs after the one-item block, so its text colours and tick visibility take
        // precedence. A matching index draws white text, the highlight background and the tick;
        // any other index gets black and dark gray text with the tick hidden.
        if(SelectVehicleActivity.selectedVehicleItem==i)
        {
            Log.e("fuel list position",""+i);
            vehicleName.setTextColor(vehicleName.getResources().getColor(R.color.white));

            driver_name.setTextColor(driver_name.getResources().getColor(R.color.white));
            driver_phone.setTextColor(driver_phone.getResources().getColor(R.color.white));


            VehicleItemBody.setBackground(view.getResources().getDrawable(R.drawable.refuel_fuellist_shape_tallador));
            done_image.setVisibility(View.VISIBLE);
        }
        else
        {
            vehicleName.setTextColor(vehicleName.getResources().getColor(R.color.black));

            driver_name.setTextColor(driver_name.getResources().getColor(R.color.black));
            driver_phone.setTextColor(driver_phone.getResources().getColor(R.color.dark_gray_2));


            done_image.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
