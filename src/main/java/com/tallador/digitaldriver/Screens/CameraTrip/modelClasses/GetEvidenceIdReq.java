/*
 * Groups the caller's phone, apikey and AuthToken with one Evidence into a single request object.
 * It is built either empty and filled by setters, or all at once.
 */
package com.tallador.digitaldriver.Screens.CameraTrip.modelClasses;

public class GetEvidenceIdReq {


    public String Phone;
    public String apikey;
    public String AuthToken;
    public Evidence evidence;

    public GetEvidenceIdReq() {}

    /**
     * The Evidence is stored by reference, so later changes made through its own setters also show
     * up in this request.
     */
    public GetEvidenceIdReq(String phone, String apikey, String authToken, Evidence evidence) {
        Phone = phone;
        this.apikey = apikey;
        AuthToken = authToken;
        this.evidence = evidence;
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

    public Evidence getEvidence() {
        return evidence;
    }

    public void setEvidence(Evidence evidence) {
        this.evidence = evidence;
    }
}
