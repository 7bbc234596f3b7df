/*
 * Wraps a GetEvidenceIdRes under Data. With no declared constructor, Data starts null.
 */
package com.tallador.digitaldriver.Screens.CameraTrip.modelClasses;

public class GetEvidenceIdResData {
    public GetEvidenceIdRes Data;

    public GetEvidenceIdRes getData() {
        return Data;
    }

    public void setData(GetEvidenceIdRes data) {
        Data = data;
    }
}
