/*
 * Request body for a speedbreaker map update on one trip: ids to remove in deletedIdList and new
 * ShakeEventByTripId points in newList, plus phone, api key and auth token. Each field is public
 * and also has a getter/setter pair over the same storage, so both forms read and write one value.
 */
package com.tallador.digitaldriver.Screens.SpeedbreakerMap.modelClasses;

import java.util.List;

public class UpdateSpeedbreakerMapReq {

    public String Phone;
    public String apikey;
    public String AuthToken;
    /**
     * Both lists are kept by reference as passed in, so later changes to the caller's list show
     * through here.
     */
    public List<Integer> deletedIdList;
    public List<ShakeEventByTripId> newList;
    public Integer TripId;

    /**
     * Leaves every field null until it is set.
     */
    public UpdateSpeedbreakerMapReq() {
    }

    public UpdateSpeedbreakerMapReq(String phone, String apikey, String authToken, List<Integer> deletedIdList, List<ShakeEventByTripId> newList, Integer tripId) {
        Phone = phone;
        this.apikey = apikey;
        AuthToken = authToken;
        this.deletedIdList = deletedIdList;
        this.newList = newList;
        TripId = tripId;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getApikey() {
        return apikey;
    }

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    public String getAuthToken() {
        return AuthToken;
    }

    public void setAuthToken(String authToken) {
        AuthToken = authToken;
    }

    public List<Integer> getDeletedIdList() {
        return deletedIdList;
    }

    public void setDeletedIdList(List<Integer> deletedIdList) {
        this.deletedIdList = deletedIdList;
    }

    public List<ShakeEventByTripId> getNewList() {
        return newList;
    }

    public void setNewList(List<ShakeEventByTripId> newList) {
        this.newList = newList;
    }

    public Integer getTripId() {
        return TripId;
    }

    public void setTripId(Integer tripId) {
        TripId = tripId;
    }
}
