/*
 * Shows a full-screen dialog that cannot be dismissed by back press or outside touch, with two
 * tabs over a ViewPager2 whose pages come from TrafficAlertFragmentAdapter. The constructor stores
 * its values and also copies them into arguments, and onCreate reads them back, so a dialog
 * re-created through the empty constructor ends up in the same state. onCreateView then builds the
 * pager and the tabs, keeps them in sync through two listeners, and picks the start page from
 * Task. The static DismissDialog closes whichever instance is held by HomeActivity or
 * CameraXLivePreviewActivity.
 */
package com.tallador.digitaldriver.Screens.TrafficAlertModal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Task.AppLanguage;

public class TrafficEventsFragment extends DialogFragment {

    ViewPager2 pager2;
    TrafficAlertFragmentAdapter adapter;
    TabLayout tabLayout;
    String language, UniqueId, selectedUniqueId, Task;
    Integer layoutView;
    Context context;

    public TrafficEventsFragment() {
    }

    public TrafficEventsFragment(String UniqueId, Integer layoutView, Context context, String Task) {
        this.UniqueId = UniqueId;
        // The selected id starts equal to UniqueId, and onCreate resets it to the same value.
        this.selectedUniqueId = UniqueId;
        this.layoutView = layoutView;
        this.context = context;
        this.Task = Task;
        // Kept as arguments too, so that a dialog the system re-creates through the empty
        // constructor gets them back in onCreate.
        Bundle bundle = new Bundle();
        bundle.putString("UniqueId", UniqueId);
        // Stored as a Serializable so that a null Integer survives the round trip, which putInt
        // could not express.
        bundle.putSerializable("layoutView", layoutView);
        bundle.putString("Task", Task);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            UniqueId = getArguments().getString("UniqueId");
            selectedUniqueId = UniqueId;
            layoutView = (Integer) getArguments().getSerializable("layoutView");
            Task = getArguments().getString("Task");
        }
        // The constructor's context is kept when present; only an instance built through the empty
        // constructor falls back to getContext here.
        if (context == null) {
            context = getContext();
        }
    }


    @Override
    public void onStart() {
        super.onStart();


        Dialog dialog = getDialog();

        if (dialog != null) {
            // Done in onStart because the dialog's window exists by then, and it stretches the
            // window to fill the screen in both directions.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        language = AppLanguage.GetLanguage(context);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.traffic_events_dialog_fragment, container, false);

        tabLayout = view.findViewById(R.id.tab_layout);
        pager2 = view.findViewById(R.id.view_pager);
        FragmentManager fm = getChildFragmentManager();
        // The child fragment manager ties the pages to this dialog rather than to the host
        // activity.
        adapter = new TrafficAlertFragmentAdapter(getContext(), fm,  getLifecycle(), UniqueId, selectedUniqueId, layoutView);
        pager2.setAdapter(adapter);

        // Tabs are added in the adapter's page order, map then my request, because the listeners
        // map tab positions to page positions one to one.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.traffic_map)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.my_request)));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager2.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Selecting a tab moves the pager, and the pager then reselects that same tab, which ends
        // in the empty onTabReselected, so the two listeners do not bounce back and forth.
        pager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        });
        // Swiping is turned off, so pages change only through the tabs or setCurrentItem.
        pager2.setUserInputEnabled(false);
        // A null Task counts as map_open, and any other value opens page 1; for example, Task
        // "request" starts on the my request page.
        if(Task == null){
            Task = "map_open";
        }
        if(Task.equals("map_open")){
            pager2.setCurrentItem(0);
        }
        else{
            pager2.setCurrentItem(1);
        }

        //close traffic map event popup
        ImageView cancel_view;
        cancel_view = view.findViewById(R.id.cancel_view);
        cancel_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // With cancel disabled, only the cancel icon or DismissDialog can close the dialog.
        setCancelable(false);
        return  view;
    }

    /**
     * The activity argument is unused; HomeActivity's instance is checked first, so if both
     * activities hold one, only HomeActivity's is dismissed.
     */
    public static void DismissDialog(Activity activity){

        if(HomeActivity.trafficEventsFragment != null){
            HomeActivity.trafficEventsFragment.dismiss();
        }
        else if(CameraXLivePreviewActivity.trafficEventsFragment != null){
            CameraXLivePreviewActivity.trafficEventsFragment.dismiss();
        }
    }
}
