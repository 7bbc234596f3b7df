/*
 * Shows a full-screen dialog that lists voice commands in two swipeable tabs, traffic alerts and
 * general, with the pages supplied by CommandListFragmentAdapter. Two listeners keep the tab strip
 * and the pager in step: tapping a tab moves the pager, and swiping selects the tab. The dialog
 * closes from its own close icon, which first stores "isLockScreenNow" as "true". It also closes
 * when a local broadcast with action "close-modal-event" arrives, which the general page sends
 * before it acts on most commands. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it lives exactly as long as the fragment.
 */
package com.tallador.digitaldriver.Screens.VoiceCommandList;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.SingletonTask;

public class CommandListDialogFragment extends DialogFragment {
    TabLayout tabLayout;
    ViewPager2 pager2;
    CommandListFragmentAdapter adapter;
    String language;
    ImageView info_btn;
    /**
     * Passed to the adapter and from there to each page as text; the no-argument constructor sets
     * false, which is also what a fragment recreated by the framework through that constructor
     * gets.
     */
    Boolean tripPage;

    public CommandListDialogFragment(Boolean tripPage) {
        this.tripPage = tripPage;
    }

    public CommandListDialogFragment() {
        this.tripPage = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Sizing the window after the dialog exists makes it fill the screen in both
            // directions; getDialog returns null when the fragment is not shown as a dialog, hence
            // the check.
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        language = AppLanguage.GetLanguage(getContext());

        View view = inflater.inflate(R.layout.command_list_tab_layout, container, false);
        tabLayout = view.findViewById(R.id.tab_layout);
        pager2 = view.findViewById(R.id.view_pager);

        FragmentManager fm = getChildFragmentManager();
        // The child fragment manager and this fragment's lifecycle tie the page fragments to the
        // dialog, so they go away with it.
        adapter = new CommandListFragmentAdapter(fm, getLifecycle(), tripPage);
        pager2.setAdapter(adapter);

        // Tabs are added in the adapter's position order, 0 traffic and 1 general; reordering one
        // side without the other would mislabel the pages.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.traffic_alert)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.general)));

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

        // Mirror of the tab listener; selecting a tab that is already selected only fires
        // onTabReselected, which does nothing, so the two listeners do not call each other in a
        // loop.
        pager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        });

        ImageView cancel = view.findViewById(R.id.cancel_voicecommand);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the close icon stores this flag; closing through the broadcast skips it.
                SingletonTask.SaveString("isLockScreenNow", "true");
                dismiss();
            }
        });
        info_btn = view.findViewById(R.id.info_btn);
        info_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmHelp(getActivity(), getContext());
            }
        });

        // Back presses and outside touches cannot close the dialog, leaving the close icon and the
        // broadcast as the only exits.
        setCancelable(false);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity's LocalBroadcastManager and the same action string that
        // GeneralFragment.sendMessage broadcasts.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("close-modal-event"));

    }


    private void ConfirmHelp(Activity activity, Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Help content comes from appuse_info_for_user; touches outside do not close it, only its
        // own cancel icon does.
        View view2 = inflater.inflate(R.layout.appuse_info_for_user, null, false);

        builder.setView(view2);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // Looked up on the inflated view handed to setView, so the listener can capture the final
        // alertDialog and close just the help dialog, not the command list.
        ImageView cancel_iv=(view2.findViewById(R.id.cancel));
        cancel_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("message");
            // Closes the dialog whatever the message extra holds.
            dismiss();
        }
    };


    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would keep this
        // fragment alive and could call dismiss on it after it is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
