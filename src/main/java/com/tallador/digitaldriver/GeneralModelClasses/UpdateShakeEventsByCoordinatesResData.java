/*
 * Wraps one UpdateShakeEventsByCoordinatesRes under Data. The only constructor requires that
 * payload, and setData can swap it later.
 */
package com.tallador.digitaldriver.GeneralModelClasses;

public class UpdateShakeEventsByCoordinatesResData {
    public UpdateShakeEventsByCoordinatesRes Data;

    public UpdateShakeEventsByCoordinatesResData(UpdateShakeEventsByCoordinatesRes data) {
        Data = data;
    }

    public UpdateShakeEventsByCoordinatesRes getData() {
        return Data;
    }

    public void setData(UpdateShakeEventsByCoordinatesRes data) {
        Data = data;
    }
}
