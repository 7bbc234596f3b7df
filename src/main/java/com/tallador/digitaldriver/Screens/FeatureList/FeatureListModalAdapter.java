/*
 * Renders the package rows for FeatureListModal. getView inflates a new card on each call, adds
 * one line per feature property, and styles the card from the static
 * FeatureListModal.selectedFeatureType: the selected row is highlighted and expanded, and every
 * other row is collapsed. The first getView call made while row 0 is selected clicks row 0 through
 * FeatureListModal.simpleList, and performClickOnce keeps that click to one.
 */
package com.tallador.digitaldriver.Screens.FeatureList;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallador.digitaldriver.R;

import java.util.List;

public class FeatureListModalAdapter extends BaseAdapter {
    LayoutInflater inflter;
    Context context;
    List<FeatureListModel> list;

    public FeatureListModalAdapter(Context context, List<FeatureListModel> list) {
        this.context = context;
        this.list = list;
        inflter = (LayoutInflater.from(context));
    }

    @Override
    public int getCount() {
        // When the adapter is built by SetDataToList this is two, one free row and one paid row.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call builds a new card, and the property lines are
        // added to an empty layout each time.
        View view = inflter.inflate(R.layout.dropdown_list_card, null);
        context = parent.getContext();
        TextView packageName = view.findViewById(R.id.packageName);
        LinearLayout packageBody = view.findViewById(R.id.packageBody);
        ImageView done_image = view.findViewById(R.id.done_image);
        LinearLayout packageList_body = view.findViewById(R.id.packageList_body);
        RelativeLayout circle_border_body = view.findViewById(R.id.circle_border_body);
        TextView text_free = view.findViewById(R.id.text_free);
        // Properties must not be null here, or size() throws; SetDataToList always assigns a list,
        // and an empty list adds no lines.
        if(list.get(position).Properties.size()>0) {
            int i = 0;
            for (String property: list.get(position).Properties)
            {
                View manuvehicleLayout = inflter.inflate(R.layout.package_property_card, null);        //getting Layout of each element by using layoutInflator
                TextView property_text = manuvehicleLayout.findViewById(R.id.property_text);
                // Only the first line is bold, and only while a row other than 0 is selected; in
                // the paid row that first line is the all-free-features entry.
                if(i==0 && FeatureListModal.selectedFeatureType != 0)
                    property_text.setTypeface(null, Typeface.BOLD);
                property_text.setText(property);
                packageList_body.addView(manuvehicleLayout);
                i++;
            }
        }
        packageName.setText(list.get(position).Name);
        // The selected card gets the selected background, the border and the check mark, and its
        // list is shown; the free label appears only when row 0 is the selected row.
        if (FeatureListModal.selectedFeatureType == position) {
            packageBody.setBackground(view.getResources().getDrawable(R.drawable.package_selected));
            circle_border_body.setBackground(view.getResources().getDrawable(R.drawable.circle_view_border_tallador));
            done_image.setVisibility(View.VISIBLE);
            packageList_body.setVisibility(View.VISIBLE);
            if(FeatureListModal.selectedFeatureType == 0)
            {
                text_free.setVisibility(View.VISIBLE);
            }
            else {
                text_free.setVisibility(View.GONE);
            }
        } else {
            done_image.setVisibility(View.INVISIBLE);
            packageList_body.setVisibility(View.GONE);
            text_free.setVisibility(View.GONE);
        }

        // The first getView call made while the selection is 0 fires one programmatic click on row
        // 0, which runs the item listener and a redraw. Clearing performClickOnce before the click
        // stops that redraw from clicking again.
        if(FeatureListModal.selectedFeatureType == 0 && FeatureListModal.performClickOnce) {
            FeatureListModal.performClickOnce = false;
            FeatureListModal.simpleList.performItemClick(view,0,0);
        }
        return view;
    }
}
