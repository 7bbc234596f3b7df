/*
 * Adapts the shared GeneralItem list to ListView rows showing name, cash-back text and icon
 * drawable. Rows are bound by position in the backing list. getItem and getItemId return fixed
 * values, so click handlers index the list themselves.
 */
package com.tallador.digitaldriver.Screens.TalladorServices;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallador.digitaldriver.GeneralModelClasses.GeneralItem;
import com.tallador.digitaldriver.R;

import java.util.List;

public class ServiceListAdapter extends BaseAdapter {
    LayoutInflater inflter;
    List<GeneralItem> list;
    Activity activity;
    public ServiceListAdapter(Context applicationContext, List<GeneralItem> rangeItems, Activity talladorServicesActivity) {
        this.activity = talladorServicesActivity;
        // The list is held by reference, so items the owner adds appear after
        // notifyDataSetChanged.
        this.list = rangeItems;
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
        // Inflates a new row on every call and binds it from position i; the incoming view
        // argument is overwritten.
        view = inflter.inflate(R.layout.tallador_service_item_view, null);
        TextView service_name = view.findViewById(R.id.service_name);
        TextView service_text = view.findViewById(R.id.service_text);
        ImageView service_image = view.findViewById(R.id.service_image);
        service_name.setText(list.get(i).Name);
        service_text.setText(list.get(i).CashBackText);
        service_image.setBackgroundResource(list.get(i).Icon);
        return view;
    }
}
