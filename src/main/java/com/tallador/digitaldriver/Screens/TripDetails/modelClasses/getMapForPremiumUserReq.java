/*
 * Wraps one getMapForPremiumUserRes in Data, also returned by getData().
 */
package com.tallador.digitaldriver.Screens.TripDetails.modelClasses;

public class getMapForPremiumUserReq {

    public getMapForPremiumUserRes Data;

    public getMapForPremiumUserRes getData() {
        return Data;
    }
}
