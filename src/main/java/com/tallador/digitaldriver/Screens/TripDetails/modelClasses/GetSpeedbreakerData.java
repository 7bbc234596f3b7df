/*
 * Wraps one GetSpeedbreaker in Data, also returned by getData().
 */
package com.tallador.digitaldriver.Screens.TripDetails.modelClasses;

public class GetSpeedbreakerData {

    public GetSpeedbreaker getData() {
        return Data;
    }

    public GetSpeedbreaker Data;
}
