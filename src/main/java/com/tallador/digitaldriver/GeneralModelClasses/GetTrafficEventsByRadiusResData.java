/*
 * Wraps one GetTrafficEventsByRadiusRes under Data. The only constructor requires that payload,
 * and setData replaces it afterwards.
 */
package com.tallador.digitaldriver.GeneralModelClasses;

public class GetTrafficEventsByRadiusResData {
    public GetTrafficEventsByRadiusRes Data ;

    public GetTrafficEventsByRadiusResData(GetTrafficEventsByRadiusRes data) {
        Data = data;
    }

    public GetTrafficEventsByRadiusRes getData() {
        return Data;
    }

    public void setData(GetTrafficEventsByRadiusRes data) {
        Data = data;
    }
}
