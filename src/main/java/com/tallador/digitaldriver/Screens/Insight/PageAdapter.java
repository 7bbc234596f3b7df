/*
 * Supplies the Insight pager with one of three trend fragments, each given the stored Context, and
 * reports the page count fixed at construction.
 */
package com.tallador.digitaldriver.Screens.Insight;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class PageAdapter extends FragmentStatePagerAdapter {
    private final int numOfTabs;
    Context context;

    public PageAdapter(FragmentManager fm, int NumOfTabs, Context ctx) {
        super(fm);
        this.numOfTabs = NumOfTabs;
        this.context = ctx;
    }

    @Override
    public Fragment getItem(int position) {
        // When InsightActivity.PositionTab is set it replaces the requested position, so every
        // page gets the same fragment type. For example, PositionTab 2 makes page 0 a
        // ThreeMonthTabFragment.
        if (InsightActivity.PositionTab != null) {
            position = InsightActivity.PositionTab;
        }

        switch (position) {
            case 0:
                return new LifetimeTabFragment(context);
            case 1:
                return new OneMonthTabFragment(context);
            case 2:
                return new ThreeMonthTabFragment(context);
            // Positions other than 0, 1 and 2 yield no fragment.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }

    @Override
    public int getItemPosition(Object object) {
        // Causes adapter to reload all Fragments when
        // notifyDataSetChanged is called
        return POSITION_NONE;
    }
}
