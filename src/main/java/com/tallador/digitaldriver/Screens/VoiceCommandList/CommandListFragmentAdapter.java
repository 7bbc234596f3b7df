/*
 * Supplies the two pages of the voice command dialog to a ViewPager2: a TrafficFragment at
 * position 0 and a GeneralFragment at position 1, each given a Bundle whose "tripPage" entry holds
 * the Boolean as text.
 */
package com.tallador.digitaldriver.Screens.VoiceCommandList;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class CommandListFragmentAdapter extends FragmentStateAdapter {
    Boolean tripPage;

    public CommandListFragmentAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, Boolean tripPage) {
        super(fragmentManager, lifecycle);
        this.tripPage = tripPage;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Bundle bundle =new Bundle();
        // String concatenation yields "true", "false", or "null" for a null Boolean; the pages
        // read it back with getString.
        bundle.putString("tripPage",tripPage+"");

        switch (position) {
            case 0:
                Fragment trafficFragment = new TrafficFragment();
                trafficFragment.setArguments(bundle);
                return trafficFragment;
            case 1:
                Fragment generalFragment = new GeneralFragment();
                generalFragment.setArguments(bundle);
                return generalFragment;
            // getItemCount is 2, so only positions 0 and 1 are requested; this branch returns a
            // traffic page with no arguments.
            default:
                return new TrafficFragment();
        }

    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
