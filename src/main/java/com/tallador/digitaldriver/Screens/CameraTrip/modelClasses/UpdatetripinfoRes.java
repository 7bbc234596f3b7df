/*
 * Result of a trip update: a success flag, status, note, the updated TripinfoList, an Evidence, a
 * SpeedTracking, a map flag and a list of TrafficEvent. Each value can be read and replaced.
 */
package com.tallador.digitaldriver.Screens.CameraTrip.modelClasses;

import com.tallador.digitaldriver.GeneralModelClasses.SpeedTracking;
import com.tallador.digitaldriver.GeneralModelClasses.TrafficEvent;
import com.tallador.digitaldriver.Screens.TripList.modelClasses.TripinfoList;

import java.util.List;

public class UpdatetripinfoRes {

    public Boolean Success;
    public String Status;
    public String Note;
    public TripinfoList trip;

    public Evidence evidence;


    public SpeedTracking speedTracking;

    public Boolean isMapShow;

    /**
     * May be null or empty, and is held by reference exactly as passed in.
     */
    public List<TrafficEvent> trafficEventList;


    /**
     * Takes note before status, the reverse of the field order. Both are Strings, so swapped
     * arguments compile silently. There is no empty constructor.
     */
    public UpdatetripinfoRes(Boolean success, String note, String status, TripinfoList trip, Evidence evidence,
                             SpeedTracking speedTracking, Boolean isMapShow, List<TrafficEvent> trafficEventList) {
        Success = success;
        Note = note;
        Status = status;
        this.trip = trip;
        this.evidence = evidence;
        this.speedTracking = speedTracking;
        this.isMapShow = isMapShow;
        this.trafficEventList = trafficEventList;
    }

    public Boolean getSuccess() {
        return Success;
    }

    public void setSuccess(Boolean success) {
        Success = success;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public TripinfoList getTrip() {
        return trip;
    }

    public void setTrip(TripinfoList trip) {
        this.trip = trip;
    }

    public Evidence getEvidence() {
        return evidence;
    }

    public void setEvidence(Evidence evidence) {
        this.evidence = evidence;
    }

    public SpeedTracking getSpeedTracking() {
        return speedTracking;
    }

    public void setSpeedTracking(SpeedTracking speedTracking) {
        this.speedTracking = speedTracking;
    }

    /**
     * isMapShow is read and written as getMapShow and setMapShow, without the is prefix.
     */
    public Boolean getMapShow() {
        return isMapShow;
    }

    public void setMapShow(Boolean mapShow) {
        isMapShow = mapShow;
    }

    public List<TrafficEvent> getTrafficEventList() {
        return trafficEventList;
    }

    public void setTrafficEventList(List<TrafficEvent> trafficEventList) {
        this.trafficEventList = trafficEventList;
    }
}
