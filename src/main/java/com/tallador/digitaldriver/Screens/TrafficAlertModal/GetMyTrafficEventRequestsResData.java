/*
 * Wrapper whose Data field holds the GetMyTrafficEventRequestsRes; the fragment's Retrofit call
 * returns this type and treats a null Data as no results.
 */
package com.tallador.digitaldriver.Screens.TrafficAlertModal;

public class GetMyTrafficEventRequestsResData {

    public GetMyTrafficEventRequestsRes Data;

    public GetMyTrafficEventRequestsResData(GetMyTrafficEventRequestsRes data) {
        Data = data;
    }

    public GetMyTrafficEventRequestsRes getData() {
        return Data;
    }

    public void setData(GetMyTrafficEventRequestsRes data) {
        Data = data;
    }
}
