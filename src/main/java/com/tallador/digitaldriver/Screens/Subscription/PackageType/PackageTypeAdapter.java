package com.tallador.digitaldriver.Screens.Subscription.PackageType;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.models.PackageTypeModel;

import java.util.List;

/**
 * Draws one card per package. The card whose position equals
 * PackageTypeActivity.selectedPackageType is highlighted, with its property list expanded.
 */
public class PackageTypeAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflter;
    List<PackageTypeModel> list;
    private boolean firstRowClicked = false;

    //Constructor
    public PackageTypeAdapter(Context context, List<PackageTypeModel> list) {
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
        //To give view for each list
        view = inflter.inflate(R.layout.packagelistcard, null);
        this.context = viewGroup.getContext();
        TextView packageName = view.findViewById(R.id.packageName);
        LinearLayout packageBody = view.findViewById(R.id.packageBody);
        ImageView done_image = view.findViewById(R.id.done_image);
        LinearLayout packageList_body = view.findViewById(R.id.packageList_body);
        RelativeLayout circle_border_body = view.findViewById(R.id.circle_border_body);

        // create the package property list item view
        if (list.get(position).Properties.length > 0) {
            for (String item : list.get(position).Properties) {

                View properview = inflter.inflate(R.layout.package_property_card, null);
                TextView property_text = properview.findViewById(R.id.property_text);
                property_text.setText(item);

                //Append view to container
                packageList_body.addView(properview);
            }
        }

        // Assigning each text view with each things
        packageName.setText(list.get(position).Name);

        // this is for if user select a item from the list
        if (PackageTypeActivity.selectedPackageType == position) {
            packageBody.setBackground(view.getResources().getDrawable(R.drawable.package_selected));
            circle_border_body.setBackground(view.getResources().getDrawable(R.drawable.circle_view_border_tallador));
            done_image.setVisibility(View.VISIBLE);
            packageList_body.setVisibility(View.VISIBLE);
        } else {
            done_image.setVisibility(View.INVISIBLE);
            packageList_body.setVisibility(View.GONE);
        }

        // While the first row is the selection, the first row drawn fires one click on position 0 in the
        // activity. That click enables Next and shows the first price without a user tap, and it
        // also calls notifyDataSetChanged.
        if (PackageTypeActivity.selectedPackageType == 0 && !firstRowClicked) {
            firstRowClicked = true;
            PackageTypeActivity.simpleList.performItemClick(view, 0, 0);
        }

        return view;
    }
}
