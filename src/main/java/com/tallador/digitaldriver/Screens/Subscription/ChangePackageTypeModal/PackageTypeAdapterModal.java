/*
 * Turns each package entry into a row of the dialog's list. The row whose position equals
 * ChangePackage.selectedPackageType is expanded to show its feature lines and a check mark, and
 * the other rows collapse. On the first render of row 0 while index 0 is selected, it clicks that
 * row through the shared ListView, so ChangePackage's listener enables the select button and shows
 * the price.
 */
package com.tallador.digitaldriver.Screens.Subscription.ChangePackageTypeModal;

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

public class PackageTypeAdapterModal extends BaseAdapter {
    List<PackageTypeModel> list;
    /**
     * Limits the automatic first-row click to once per adapter instance.
     */
    private boolean firstRowClicked = false;
    Context context;
    LayoutInflater inflter;

    public PackageTypeAdapterModal(Context applicationContext, List<PackageTypeModel> list) {
        this.context = applicationContext;
        this.list=list;
        inflter = (LayoutInflater.from(applicationContext));
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read by position from list, and ChangePackage's click listener does the same,
        // so this is not needed there.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so feature lines are
        // never added twice to a reused row.
        View view = inflter.inflate(R.layout.packagelistcard, null); // inflate the layout
        context=parent.getContext();
        TextView PackageName = view.findViewById(R.id.packageName);
        LinearLayout packageBody=view.findViewById(R.id.packageBody);
        ImageView done_image=view.findViewById(R.id.done_image);
        LinearLayout packageList_body=view.findViewById(R.id.packageList_body);
        RelativeLayout circle_border_body=view.findViewById(R.id.circle_border_body);
        if (list.get(position).Properties.length>0) {
            for (String Property : list.get(position).Properties) {
                View view1 = inflter.inflate(R.layout.package_property_card, null); // inflate the layout
                ((TextView) view1.findViewById(R.id.property_text)).setText(Property);
                packageList_body.addView(view1);
            }
        }
        PackageName.setText(list.get(position).Name);
        if (ChangePackage.selectedPackageType==position){
            //Show full package
            packageBody.setBackground(view.getResources().getDrawable(R.drawable.package_selected));
            circle_border_body.setBackground(view.getResources().getDrawable(R.drawable.circle_view_border_tallador));
            done_image.setVisibility(View.VISIBLE);
            packageList_body.setVisibility(View.VISIBLE);
        }else {
            done_image.setVisibility(View.INVISIBLE);
            packageList_body.setVisibility(View.GONE);
        }
        //select the first package by default
        if (ChangePackage.selectedPackageType==0 && !firstRowClicked){
            firstRowClicked = true;
            ChangePackage.simpleList.performItemClick(view,0,0);
        }
        return view;
    }
}
