/*
 * Bundles a list of ShakeEventUploadData with the caller's phone, API key, auth token and trip id
 * into one request object.
 */
package com.tallador.digitaldriver.Screens.TripInfo.modelClasses;

import java.util.List;

public class UpdateShakeEventsByCoordinateReq {

    public String Phone;
    public String apikey;
    public String AuthToken;
    /**
     * The list reference is stored as given, so later changes to the caller's list show up here.
     */
    public List<ShakeEventUploadData> shakeEvents;
    /**
     * This TripId is separate from each event's own TripId; nothing checks that they match.
     */
    public Integer TripId;

    public UpdateShakeEventsByCoordinateReq() {
    }

    /**
     * Parameters follow field order; the three strings are adjacent, so mixing up phone, apikey
     * and authToken still compiles.
     */
    public UpdateShakeEventsByCoordinateReq(String phone, String apikey, String authToken, List<ShakeEventUploadData> shakeEvents, Integer tripId) {
        Phone = phone;
        this.apikey = apikey;
        AuthToken = authToken;
        this.shakeEvents = shakeEvents;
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

    public List<ShakeEventUploadData> getShakeEvents() {
        return shakeEvents;
    }

    public void setShakeEvents(List<ShakeEventUploadData> shakeEvents) {
        this.shakeEvents = shakeEvents;
    }

    public Integer getTripId() {
        return TripId;
    }

    public void setTripId(Integer tripId) {
        TripId = tripId;
    }
}
