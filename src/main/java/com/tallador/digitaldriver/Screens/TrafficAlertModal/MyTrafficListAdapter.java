/*
 * Renders each RequestedTrafficEvents as a card in MyTrafficRequestFragment's list. getView uses
 * the Confrimed flag to pick one of two card halves. The responded half wires call, cancel, done
 * and live-location actions. The other half shows a canceled, waiting or expired state with a
 * request-again action. Card actions hand off to TrafficAlertTask,
 * TrafficEventsFragment.DismissDialog and MyTrafficRequestFragment.GetLocation, passing on the
 * activity and layoutView the adapter was built with.
 */
package com.tallador.digitaldriver.Screens.TrafficAlertModal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Task.TimeTasks;
import com.tallador.digitaldriver.Task.TrafficAlertTask;

import java.util.List;

public class MyTrafficListAdapter extends BaseAdapter {

    Context context;
    Activity activity;
    List<RequestedTrafficEvents> list;
    /**
     * Not used for rendering here; it is passed unchanged to every TrafficAlertTask call from the
     * card buttons.
     */
    Integer layoutView;
    LayoutInflater inflter;

    /**
     * context serves string lookups, the dial intent and the task calls, while ctx only supplies
     * the LayoutInflater. The fragment passes its host context first and its stored context as
     * ctx.
     */
    public MyTrafficListAdapter(Context context, List<RequestedTrafficEvents> list, Activity activity, Integer layoutView, Context ctx) {
        this.context = context;
        this.list = list;
        this.activity = activity;
        this.layoutView = layoutView;
        inflter = (LayoutInflater.from(ctx));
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
    public View getView(final int position, View view, ViewGroup parent) {

        // A new card is inflated on every call and the recycled view argument is replaced, so no
        // listener or visibility state carries over from another row.
        view = inflter.inflate(R.layout.my_traffic_request_card, null);
        CardView responded_view = view.findViewById(R.id.responded_view);
        CardView non_responded_view = view.findViewById(R.id.non_responded_view);
        TextView event_name = view.findViewById(R.id.event_name);
        TextView event_name_2 = view.findViewById(R.id.event_name_2);
        TextView user_name = view.findViewById(R.id.user_name);
        LinearLayout call_user = view.findViewById(R.id.call_user);
        TextView non_respond_condition = view.findViewById(R.id.non_respond_condition);
        AppCompatButton request_again_btn = view.findViewById(R.id.request_again_btn);
        LottieAnimationView waiting_progress = view.findViewById(R.id.waiting_progress);
        AppCompatButton cancel_btn = view.findViewById(R.id.cancel_btn);
        AppCompatButton done_btn = view.findViewById(R.id.done_btn);
        LinearLayout location_btn = view.findViewById(R.id.location_btn);

        // The animation and the request-again button start hidden and are shown only by the branch
        // below that needs them.
        waiting_progress.setVisibility(View.GONE);
        request_again_btn.setVisibility(View.GONE);

        String name = GetEventName(context, list.get(position).EventId);
        // A null Confrimed counts as no responder, so such rows take the non-responded branch.
        Boolean status = list.get(position).Confrimed != null ? list.get(position).Confrimed:false;
        if (status) { //yes responder found
            non_responded_view.setVisibility(View.GONE);
            responded_view.setVisibility(View.VISIBLE);
            event_name.setText(name);
            // Falls back to the phone number when no responder name came back.
            if (list.get(position).ResponderName != null) {
                user_name.setText(list.get(position).ResponderName);
            } else {
                user_name.setText(list.get(position).ResponderPhone);
            }

            //open call action
            call_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrafficEventsFragment.DismissDialog(activity);
                    // ACTION_DIAL with a tel: URI opens the dialer with the number filled in,
                    // without placing the call.
                    Intent phoneIntent = new Intent("android.intent.action.DIAL",
                            Uri.fromParts("tel", list.get(position).ResponderPhone, null));
                    context.startActivity(phoneIntent);
                }
            });

            //cancel action
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The three booleans select the action: cancel is (true, false, false), done
                    // is (false, true, false) and request again is (false, false, true).
                    TrafficAlertTask.CancelCompleteRequestAgainMyTERequest(context, activity,
                            list.get(position).UniqueId, true,
                            false, false, layoutView);
                }
            });

            //done action
            done_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrafficAlertTask.CancelCompleteRequestAgainMyTERequest(context, activity,
                            list.get(position).UniqueId, false,
                            true, false, layoutView);
                }
            });

            //Live Location
            location_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches the fragment to its map view and follows the responder keyed by
                    // ResponderPhone; ResponderName becomes the marker title when present.
                    MyTrafficRequestFragment.GetLocation(context, activity, list.get(position).ResponderPhone,
                            list.get(position).ResponderName);
                }
            });

        } else { //no responder found
            responded_view.setVisibility(View.GONE);
            non_responded_view.setVisibility(View.VISIBLE);
            event_name_2.setText(name);

            // Order matters: a canceled request shows as canceled even before it expires, and only
            // then is ExpiryDateTimeUtc checked for the waiting state.
            if (list.get(position).IsCanceled != null && list.get(position).IsCanceled) {
                non_respond_condition.setText(R.string.canceled);
                request_again_btn.setVisibility(View.VISIBLE);
            } else if (TimeTasks.GetIsActiveNow(list.get(position).ExpiryDateTimeUtc)) {
                non_respond_condition.setText(R.string.no_response_yet);
                waiting_progress.setVisibility(View.VISIBLE);
            } else {
                non_respond_condition.setText(R.string.no_response_received);
                // INVISIBLE rather than GONE keeps the animation's space, so the card keeps the
                // same layout as in the waiting state.
                waiting_progress.setVisibility(View.INVISIBLE);
            }

            //request again
            request_again_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrafficAlertTask.CancelCompleteRequestAgainMyTERequest(context, activity,
                            list.get(position).UniqueId, false,
                            false, true, layoutView);
                }
            });

        }


        return view;
    }

    /**
     * Maps an event type to its label; any type other than FuelHelpType or SOSType gives an empty
     * string, so the card shows no name.
     */
    private String GetEventName(Context context, Integer eventType) {
        String eventName = "";
        if (eventType == AppConstants.FuelHelpType) {
            eventName = context.getResources().getString(R.string.fuel_help);
        }
        if (eventType == AppConstants.SOSType) {
            eventName = context.getResources().getString(R.string.sos);
        }
        return eventName;
    }


}
