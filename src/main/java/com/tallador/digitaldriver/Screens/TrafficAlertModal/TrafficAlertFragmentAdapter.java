/*
 * Supplies the pages of a ViewPager2: position 0 builds a TrafficMapFragment and position 1 a
 * MyTrafficRequestFragment. Each page gets its own fresh Bundle carrying the two ids and the
 * layout value. Because getItemCount returns 2, the pager never asks for the default branch.
 */
package com.tallador.digitaldriver.Screens.TrafficAlertModal;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.tallador.digitaldriver.Screens.VoiceCommandList.GeneralFragment;

public class TrafficAlertFragmentAdapter extends FragmentStateAdapter {

    String UniqueId, selectedUniqueId;

    Integer layoutView;
    Context context;
    public TrafficAlertFragmentAdapter(Context context, FragmentManager fm, Lifecycle lifecycle, String UniqueId, String selectedUniqueId, Integer layoutView) {
        super(fm, lifecycle);
        this.UniqueId = UniqueId;
        this.selectedUniqueId = selectedUniqueId;
        this.context = context;
        this.layoutView = layoutView;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Bundle bundle = new Bundle();
        // The empty-string concatenation turns a null into the text null and the Integer
        // layoutView into its decimal text, so receiving pages must read all three values as
        // strings.
        bundle.putString("UniqueId", ""+UniqueId);
        bundle.putString("selectedUniqueId", ""+selectedUniqueId);
        bundle.putString("layoutView", ""+layoutView);
        switch(position){
            case 0:
                TrafficMapFragment trafficMapFragment = new TrafficMapFragment();
                trafficMapFragment.setArguments(bundle);
                return trafficMapFragment;
            case 1:
                MyTrafficRequestFragment myTrafficRequestFragment = new MyTrafficRequestFragment(context);
                myTrafficRequestFragment.setArguments(bundle);
                return myTrafficRequestFragment;
            default:
                return new GeneralFragment();
        }
    }

    @Override
    public int getItemCount() {
        // This count must match the cases in createFragment and the two tabs the dialog adds.
        return 2;
    }
}
