/*
 * Envelope whose private Data field carries the UpdateTripEvidenceRes. It exposes only a getter.
 */
package com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses;

public class UpdateTripEvidenceResData {

    private UpdateTripEvidenceRes Data;

    public UpdateTripEvidenceRes getData() {
        return Data;
    }

}
