/*
 * Result holding a success flag, note, status, a list of ShakeEventData, a separate count and a
 * String of ids. All of them can be changed after construction.
 */
package com.tallador.digitaldriver.Screens.CameraTrip.modelClasses;

import com.tallador.digitaldriver.Screens.TripInfo.modelClasses.ShakeEventData;

import java.util.List;

public class GetSpeedBreakerDataByCoordinateRes {

    public Boolean Success;
    public String Note ;
    public String Status;
    public List<ShakeEventData> list;
    /**
     * Kept apart from list and never derived from it here, so count and list.size() can differ.
     * Read the list itself when its length matters.
     */
    public Integer count;
    /**
     * A single String, not a List; nothing here splits or checks it.
     */
    public String SpeedbreakerNegativeIdList;


    /**
     * This is the only constructor. The list is stored by reference, so changes made later to the
     * caller's list also appear here.
     */
    public GetSpeedBreakerDataByCoordinateRes(Boolean success, String note, String status, List<ShakeEventData> list, Integer count, String speedbreakerNegativeIdList) {
        Success = success;
        Note = note;
        Status = status;
        this.list = list;
        this.count = count;
        SpeedbreakerNegativeIdList = speedbreakerNegativeIdList;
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

    public List<ShakeEventData> getList() {
        return list;
    }

    public void setList(List<ShakeEventData> list) {
        this.list = list;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getSpeedbreakerNegativeIdList() {
        return SpeedbreakerNegativeIdList;
    }

    public void setSpeedbreakerNegativeIdList(String speedbreakerNegativeIdList) {
        SpeedbreakerNegativeIdList = speedbreakerNegativeIdList;
    }
}
