/*
 * Holds direct references to the views of one trip row so Adapter.onBindViewHolder can fill them
 * without searching the view tree on each bind. The constructor looks each view up once by id in
 * the inflated row, and the package-private final fields are read by the adapter in the same
 * package.
 */
package com.tallador.digitaldriver.Screens.TripList;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.UIControl.CircularProgressBarForDrivingScore;

public class ViewHolder extends RecyclerView.ViewHolder {

    final TextView tripdateText;
    final TextView triplengthText;
    final TextView numDrowsiness;
    final TextView numPhone;
    final TextView score;
    /**
     * Two circular views: the adapter keeps this one at full progress in fixed colours and drives
     * the next one from the trip score.
     */
    final CircularProgressBarForDrivingScore trip_score_default;
    final CircularProgressBarForDrivingScore trip_score;
    final TextView numPassengerText;
    final TextView maxSpeedText;
    final TextView routeSpeedStringText;
    final TextView roadStringText;
    final TextView speedStringText;
    final TextView isAccidentText;
    final TextView idText;
    final TextView EvidenceTypeText;
    final TextView EvidenceIdText;
    final TextView numMaxSpeed_String;
    final TextView distance_String;
    final TextView FaceAvailablePercentage_String;
    final TextView LocationAvailablePercentage_String;
    final TextView totalShakeCount_String;
    final TextView route_String;
    final TextView record_video_string;
    final TextView FolderUrl_string;
    final TextView SpeedbreakerCount_string;

    /**
     * Each id must exist in the inflated row layout; a lookup that finds nothing leaves the field
     * null, and the adapter's later setText or setProgress on it throws NullPointerException.
     */
    public ViewHolder(View itemView) {
        super(itemView);
        tripdateText = itemView.findViewById(R.id.trip_date);
        triplengthText = itemView.findViewById(R.id.trip_length);
        numDrowsiness = itemView.findViewById(R.id.numDrowsiness);
        numPhone = itemView.findViewById(R.id.numPhone);
        // This text view comes from id trip_score, while the field named trip_score is the
        // circular view with id circular_score; the names do not line up.
        score = itemView.findViewById(R.id.trip_score);

        trip_score_default = itemView.findViewById(R.id.circular_score_default);
        trip_score = itemView.findViewById(R.id.circular_score);

        numPassengerText = itemView.findViewById(R.id.numPassenger);
        maxSpeedText = itemView.findViewById(R.id.max_Speed);
        routeSpeedStringText = itemView.findViewById(R.id.route_Speed_String);
        roadStringText = itemView.findViewById(R.id.road_String);
        speedStringText = itemView.findViewById(R.id.speed_String);
        isAccidentText = itemView.findViewById(R.id.isAccident_String);
        idText = itemView.findViewById(R.id.id_String);
        EvidenceTypeText = itemView.findViewById(R.id.EvidenceType_String);
        EvidenceIdText = itemView.findViewById(R.id.EvidenceId_String);

        // These views receive nullable counters and percentages; the adapter writes "0" into them
        // when the value is absent.
        numMaxSpeed_String = itemView.findViewById(R.id.numMaxSpeed_String);
        distance_String = itemView.findViewById(R.id.distance_String);
        FaceAvailablePercentage_String = itemView.findViewById(R.id.FaceAvailablePercentage_String);
        LocationAvailablePercentage_String = itemView.findViewById(R.id.LocationAvailablePercentage_String);
        totalShakeCount_String = itemView.findViewById(R.id.totalShakeCount_String);
        route_String = itemView.findViewById(R.id.route_String);
        record_video_string = itemView.findViewById(R.id.record_video_string);
        FolderUrl_string = itemView.findViewById(R.id.FolderUrl_string);
        SpeedbreakerCount_string = itemView.findViewById(R.id.SpeedbreakerCount_string);

    }
}
