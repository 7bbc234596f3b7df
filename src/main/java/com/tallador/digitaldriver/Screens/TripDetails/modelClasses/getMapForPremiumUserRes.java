/*
 * Carries the result of a map request: success flag, note and status, the road and route strings,
 * a separate road string length, a test road string and whether to show the map. Only the
 * all-argument constructor exists, so every field is given at creation and may change later
 * through its setter.
 */
package com.tallador.digitaldriver.Screens.TripDetails.modelClasses;

public class getMapForPremiumUserRes {
    public Boolean Success;
    public String Note;
    public String Status;
    public String roadString;
    public String routeString;
    public String roadStringTest;
    public Integer roadStringLength;
    public Boolean isMapShow;

    /**
     * Parameter order differs from field order, with roadStringLength before roadStringTest; their
     * types differ, so a swapped pair fails to compile.
     */
    public getMapForPremiumUserRes(Boolean success, String note, String status, String roadString, String routeString, Integer roadStringLength, String roadStringTest, Boolean isMapShow) {
        Success = success;
        Note = note;
        Status = status;
        this.roadString = roadString;
        this.routeString = routeString;
        this.roadStringLength = roadStringLength;
        this.roadStringTest = roadStringTest;
        this.isMapShow = isMapShow;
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

    public String getRoadString() {
        return roadString;
    }

    /**
     * Nothing keeps roadStringLength in step with roadString; setting one leaves the other as it
     * was.
     */
    public void setRoadString(String roadString) {
        this.roadString = roadString;
    }

    public String getRouteString() {
        return routeString;
    }

    public void setRouteString(String routeString) {
        this.routeString = routeString;
    }

    public Integer getRoadStringLength() {
        return roadStringLength;
    }

    public void setRoadStringLength(Integer roadStringLength) {
        this.roadStringLength = roadStringLength;
    }

    public String getRoadStringTest() {
        return roadStringTest;
    }

    public void setRoadStringTest(String roadStringTest) {
        this.roadStringTest = roadStringTest;
    }

    /**
     * Returns the boxed value, so unboxing a null isMapShow into a boolean throws
     * NullPointerException.
     */
    public Boolean getMapShow() {
        return isMapShow;
    }

    public void setMapShow(Boolean mapShow) {
        isMapShow = mapShow;
    }
}
