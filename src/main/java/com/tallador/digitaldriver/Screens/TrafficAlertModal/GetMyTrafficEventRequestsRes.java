/*
 * Response payload for the user's own traffic-event requests. MyTrafficRequestFragment reads it
 * through the GetMyTrafficEventRequestsResData wrapper and shows the list through
 * MyTrafficListAdapter when Success is true and the list is non-empty.
 */
package com.tallador.digitaldriver.Screens.TrafficAlertModal;

import java.util.List;

public class GetMyTrafficEventRequestsRes {
    public Boolean Success;
    /**
     * When Success is false, the fragment compares Note with "AUTH_FAILED" to decide whether to
     * refresh the token and retry.
     */
    public String Note;
    public String Status;
    public List<RequestedTrafficEvents> list;

    public GetMyTrafficEventRequestsRes(Boolean success, String note, String status, List<RequestedTrafficEvents> list) {
        Success = success;
        Note = note;
        Status = status;
        this.list = list;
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

    public List<RequestedTrafficEvents> getList() {
        return list;
    }

    public void setList(List<RequestedTrafficEvents> list) {
        this.list = list;
    }
}
