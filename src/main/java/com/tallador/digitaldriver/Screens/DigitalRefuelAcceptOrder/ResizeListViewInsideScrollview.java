package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ResizeListViewInsideScrollview {
    /**
     * Sets a ListView's height to the sum of all its rows so it can sit inside a ScrollView at
     * full length. Every row is built and measured on each call.
     */
    public static void getListViewSize(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            return;
        }
        //measure every item to get the total height
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, myListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        //apply the total height including dividers to the listview
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // Dividers only lie between rows, so n rows add n−1 dividers. For example, 3 rows of 50
        // with a divider of 2 give 154.
        params.height = totalHeight + (myListView.getDividerHeight() * Math.max(0, myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
        // print height of adapter on log
        Log.e("height of listItem:", String.valueOf(totalHeight));
    }

}
