/*
 * Wrapper that holds a GetTrafficEventsByRadiusMineRes in Data, in the same shape as
 * GetMyTrafficEventRequestsResData for the other request payload.
 */
package com.tallador.digitaldriver.Screens.TrafficAlertModal;

public class GetTrafficEventsByRadiusMineResData {

    public GetTrafficEventsByRadiusMineRes Data;

    public GetTrafficEventsByRadiusMineResData(GetTrafficEventsByRadiusMineRes data) {
        Data = data;
    }

    public GetTrafficEventsByRadiusMineRes getData() {
        return Data;
    }

    public void setData(GetTrafficEventsByRadiusMineRes data) {
        Data = data;
    }
}
