/*
 * Wraps one GetSpeedBreakerDataByCoordinateRes under Data.
 */
package com.tallador.digitaldriver.Screens.CameraTrip.modelClasses;

public class GetSpeedBreakerDataByCoordinateResData {
    public GetSpeedBreakerDataByCoordinateRes Data;

    /**
     * The only constructor takes the wrapped result, so no empty instance can be made. setData can
     * replace the result later.
     */
    public GetSpeedBreakerDataByCoordinateResData(GetSpeedBreakerDataByCoordinateRes data) {
        Data = data;
    }

    public GetSpeedBreakerDataByCoordinateRes getData() {
        return Data;
    }

    public void setData(GetSpeedBreakerDataByCoordinateRes data) {
        Data = data;
    }
}
