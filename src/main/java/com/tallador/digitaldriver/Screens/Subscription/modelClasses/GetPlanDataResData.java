/*
 * Wraps one GetPlanDataRes in a public Data field that the constructor and setData store
 * unchanged, null included.
 */
package com.tallador.digitaldriver.Screens.Subscription.modelClasses;

public class GetPlanDataResData {

    public GetPlanDataRes Data;

    public GetPlanDataResData(GetPlanDataRes data) {
        Data = data;
    }

    public GetPlanDataRes getData() {
        return Data;
    }

    public void setData(GetPlanDataRes data) {
        Data = data;
    }
}
