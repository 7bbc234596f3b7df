package com.tallador.digitaldriver.Screens.TalladorServices;

/**
 * Outer wrapper returned by GetTalladorServices. The service result sits under Data, which the
 * caller checks for null.
 */
public class GetTalladorServicesResData {
    public GetTalladorServicesRes Data;

    public GetTalladorServicesResData(GetTalladorServicesRes data){
        this.Data = data;
    }

    public GetTalladorServicesRes getData() {
        return Data;
    }

    public void setData(GetTalladorServicesRes data) {
        Data = data;
    }
}
