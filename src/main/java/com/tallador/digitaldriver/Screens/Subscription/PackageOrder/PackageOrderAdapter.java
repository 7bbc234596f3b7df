/*
 * Binds each PackageOrderModel to a card showing its name. Only the row matching
 * PackageOrderActivity.selectedPackageOrder gets the selected background, the check mark and its
 * property list. On its first bind while the selection is 0, it fires one click through the
 * activity's static list.
 */
package com.tallador.digitaldriver.Screens.Subscription.PackageOrder;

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
import com.tallador.digitaldriver.Screens.Subscription.PackageOrder.models.PackageOrderModel;

import java.util.List;

public class PackageOrderAdapter extends BaseAdapter {
    Context context;
    List<PackageOrderModel> list;
    /**
     * Ensures the simulated click happens at most once per adapter instance. The activity builds a
     * new adapter each time SetDataToList runs.
     */
    private boolean firstRowClicked = false;
    LayoutInflater inflter;

    public PackageOrderAdapter(Context applicationContext, List<PackageOrderModel> list2) {
        this.context = context;
        list = list2;
        inflter = (LayoutInflater.from(applicationContext));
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
        // A new view is inflated on every call and the recycled view is ignored. Because of that,
        // property rows added below never pile up on a reused card.
        view = inflter.inflate(R.layout.packagelistcard, null);
        context = viewGroup.getContext();
        TextView packageName = view.findViewById(R.id.packageName);
        LinearLayout packageBody = view.findViewById(R.id.packageBody);
        ImageView done_image = view.findViewById(R.id.done_image);
        LinearLayout packageList_body = view.findViewById(R.id.packageList_body);
        RelativeLayout circle_border_body = view.findViewById(R.id.circle_border_body);

        // Each property becomes its own package_property_card child inside packageList_body.
        if (list.get(i).Properties.length > 0) {
            for (String property : list.get(i).Properties) {
                View vw = inflter.inflate(R.layout.package_property_card, null);
                TextView property_text = vw.findViewById(R.id.property_text);
                property_text.setText(property);
                packageList_body.addView(vw);
            }


        }

        packageName.setText(list.get(i).Name);
        // Unselected cards use GONE for the property list, so they collapse to the name only.
        if (PackageOrderActivity.selectedPackageOrder == i) {
            packageBody.setBackground(
                    view.getResources().getDrawable(R.drawable.package_selected));

            circle_border_body.setBackground(view.getResources().getDrawable(R.drawable.circle_view_border_tallador));
            done_image.setVisibility(View.VISIBLE);
            packageList_body.setVisibility(View.VISIBLE);
        } else {
            done_image.setVisibility(View.INVISIBLE);
            packageList_body.setVisibility(View.GONE);
        }
        // While the selection is 0, the first bind simulates one click on row 0. That click runs the
        // activity's listener, which enables the next button and sets HasFullSolution and the time
        // label for the default row.
        if (PackageOrderActivity.selectedPackageOrder == 0 && !firstRowClicked) {
            // Set before performItemClick, because that click reaches notifyDataSetChanged, which
            // calls getView again. With the flag already true, the nested bind does not click a
            // second time.
            firstRowClicked = true;
            PackageOrderActivity.simpleList.performItemClick(view, 0, 0);
        }

        return view;
    }
}
