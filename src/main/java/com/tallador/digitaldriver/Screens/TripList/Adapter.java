/*
 * Feeds a RecyclerView with trip rows: onCreateViewHolder inflates the row layout into a
 * ViewHolder, onBindViewHolder copies one Listitem's values into that holder's views, and
 * getItemCount and addLists work on the single list passed to the constructor. Tapping a row runs
 * GetSavedData.IsFreeFeatureAvailable for the trip-details feature. When that check passes, the
 * row's values are packed into intent extras and TripdetailsActivity opens with a slide animation.
 * Otherwise the Activity, context and spinner are handed to FeatureLockTask.CheckUserRole instead.
 */
package com.tallador.digitaldriver.Screens.TripList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.TripDetails.TripdetailsActivity;
import com.tallador.digitaldriver.Screens.TripList.modelClasses.Listitem;
import com.tallador.digitaldriver.Task.FeatureLockTask;
import com.tallador.digitaldriver.Task.GetSavedData;

import java.util.List;

public class Adapter extends RecyclerView.Adapter<ViewHolder> {

    /**
     * Held by reference, not copied, so addLists appends into the caller's list as well;
     * getItemCount and onBindViewHolder both index into this same list.
     */
    private final List<Listitem> TripList;
    /**
     * Used for the feature check and to start the details screen; it need not be an Activity,
     * which is why the new-task flag is added before startActivity.
     */
    private final Context cotext;
    final Activity mActivity;
    /**
     * Not used for binding; it is only passed on to FeatureLockTask.CheckUserRole when the feature
     * check fails.
     */
    ProgressBar spinner;

    public Adapter(List<Listitem> TripList, Context cotext, Activity mActivity, ProgressBar spinner) {
        this.TripList = TripList;
        this.cotext = cotext;
        this.mActivity = mActivity;
        this.spinner = spinner;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself; the parent
        // is still passed so the row layout's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowlayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // RecyclerView only asks for positions from 0 to getItemCount() - 1, so this lookup stays
        // inside the list.
        final Listitem listitem = TripList.get(position);
        holder.tripdateText.setText(listitem.getTripdatetime());
        holder.triplengthText.setText(listitem.getTriplength());
        holder.numDrowsiness.setText(listitem.getNumDrowsiness());
        holder.numPhone.setText(listitem.getNumPhone());
        holder.score.setText(listitem.getTripscore());
        holder.numPassengerText.setText(String.valueOf(listitem.getNumPassenger()));
        holder.maxSpeedText.setText(String.valueOf(listitem.getMaxSpeed()));
        holder.routeSpeedStringText.setText(listitem.getRouteSpeedString());
        holder.roadStringText.setText(listitem.getRoadString());
        holder.speedStringText.setText(listitem.getSpeedString());
        holder.isAccidentText.setText(String.valueOf(listitem.getAccident()));
        holder.idText.setText(String.valueOf(listitem.getId()));

        // Holders are recycled, so each nullable field is written in both branches; dropping an
        // else would leave the previous trip's text in a reused row.
        if (listitem.getEvidenceType() != null) {
            holder.EvidenceTypeText.setText(String.valueOf(listitem.getEvidenceType()));
        }
        else {
            // Fixed fallback text shown when the trip has no evidence type.
            holder.EvidenceTypeText.setText("3");
        }
        if (listitem.getEvidenceId() != null) {
            holder.EvidenceIdText.setText(String.valueOf(listitem.getEvidenceId()));
        }
        else {
            // Clears the view when there is no evidence id, so no earlier row's id stays visible.
            holder.EvidenceIdText.setText(null);
        }

        // This second ring is reset to full progress with fixed colours on every bind, independent
        // of the trip; only the ring below reflects the score.
        holder.trip_score_default.setProgress(100);
        holder.trip_score_default.setTextColor(Color.WHITE);
        holder.trip_score_default.setProgressColor(Color.parseColor("#F0F0F0"));

        if (listitem.getTripscore() != null) {
            // The score text must parse as a float, e.g. "87.5" sets progress 87.5; text that is
            // not a number throws NumberFormatException during binding, and null falls through to
            // 0.
            holder.trip_score.setProgress(Float.parseFloat(listitem.getTripscore()));
        }
        else {
            holder.trip_score.setProgress(Float.parseFloat("0.00"));
        }

        // The same pattern repeats for the numeric counters: show the value when present, else the
        // text "0", so recycled rows are always overwritten.
        if (listitem.getNumMaxSpeed() != null) {
            holder.numMaxSpeed_String.setText(String.valueOf(listitem.getNumMaxSpeed()));
        }
        else {
            holder.numMaxSpeed_String.setText("0");
        }

        if (listitem.getDistance() != null) {
            holder.distance_String.setText(String.valueOf(listitem.getDistance()));
        }
        else {
            holder.distance_String.setText("0");
        }

        if (listitem.getFaceAvailablePercentage() != null) {
            holder.FaceAvailablePercentage_String.setText(String.valueOf(listitem.getFaceAvailablePercentage()));
        }
        else {
            holder.FaceAvailablePercentage_String.setText("0");
        }

        if (listitem.getLocationAvailablePercentage() != null) {
            holder.LocationAvailablePercentage_String.setText(String.valueOf(listitem.getLocationAvailablePercentage()));
        }
        else {
            holder.LocationAvailablePercentage_String.setText("0");
        }

        if (listitem.getTotalShakeCount() != null) {
            holder.totalShakeCount_String.setText(String.valueOf(listitem.getTotalShakeCount()));
        }
        else {
            holder.totalShakeCount_String.setText("0");
        }

        // These four are written without a null check, so String.valueOf on a null boxed value
        // shows the text "null".
        holder.route_String.setText(String.valueOf(listitem.getRouteString()));
        holder.record_video_string.setText(String.valueOf(listitem.getRecordVideo()));
        holder.FolderUrl_string.setText(listitem.getFolderUrl());
        holder.SpeedbreakerCount_string.setText(String.valueOf(listitem.getSpeedbreakerCount()));

        // The listener captures this position's listitem, and each bind replaces it, so a recycled
        // holder always opens the trip it currently shows.
        holder.itemView.setOnClickListener(view -> {
            // The feature check runs on each tap rather than at bind time, so a change in saved
            // feature state takes effect on the next tap without rebinding.
            if(GetSavedData.IsFreeFeatureAvailable(cotext, AppConstants.feature_trip_details)){
                Intent intent = new Intent(cotext, TripdetailsActivity.class);
                // Every value goes in as a String extra; boxed numbers and booleans pass through
                // String.valueOf, so a null field arrives as the text "null" rather than the "0"
                // the row displays.
                intent.putExtra("Trip_Date", listitem.tripdatetime);
                intent.putExtra("Trip_Length", listitem.triplength);
                intent.putExtra("Drowsiness", listitem.numDrowsiness);
                intent.putExtra("Score", listitem.tripscore);
                intent.putExtra("numPassenger", String.valueOf(listitem.numPassenger));
                intent.putExtra("maxSpeed", String.valueOf(listitem.maxSpeed));
                intent.putExtra("routeSpeedString", listitem.routeSpeedString);
                intent.putExtra("roadString", listitem.roadString);
                intent.putExtra("speedString", listitem.speedString);
                intent.putExtra("isAccident", String.valueOf(listitem.isAccident));
                intent.putExtra("id", String.valueOf(listitem.id));
                intent.putExtra("EvidenceType", String.valueOf(listitem.EvidenceType));
                intent.putExtra("EvidenceId", String.valueOf(listitem.EvidenceId));
                intent.putExtra("numMaxSpeed", String.valueOf(listitem.numMaxSpeed));
                intent.putExtra("Distance", String.valueOf(listitem.Distance));
                intent.putExtra("FaceAvailablePercentage", String.valueOf(listitem.FaceAvailablePercentage));
                intent.putExtra("LocationAvailablePercentage", String.valueOf(listitem.LocationAvailablePercentage));
                intent.putExtra("totalShakeCount", String.valueOf(listitem.totalShakeCount));
                intent.putExtra("routeString", String.valueOf(listitem.getRouteString()));
                intent.putExtra("RecordVideo", String.valueOf(listitem.getRecordVideo()));
                intent.putExtra("FolderUrl", String.valueOf(listitem.getFolderUrl()));
                intent.putExtra("SpeedbreakerCounter", String.valueOf(listitem.getSpeedbreakerCount()));

                // Needed because startActivity is called on the stored context, which may not be
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cotext.startActivity(intent);
                // Called immediately after startActivity so the slide-in and slide-out animations
                // apply to this transition.
                mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            else {
                // feature locked: let the role check decide what to show
                FeatureLockTask.CheckUserRole(mActivity, cotext, mActivity, spinner);
            }
        });
    }

    @Override
    public int getItemCount() {

        return TripList.size();
    }

    /**
     * Appends rather than replaces, e.g. 10 rows plus a page of 5 gives 15; notifyDataSetChanged
     * then rebinds everything because no changed range is reported.
     */
    public void addLists(List<Listitem> TripList) {
        this.TripList.addAll(TripList);
        notifyDataSetChanged();
    }
}
