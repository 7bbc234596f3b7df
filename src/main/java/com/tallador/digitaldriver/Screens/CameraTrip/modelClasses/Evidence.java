/*
 * Mutable record of one evidence entry. It is tied to a trip by TripId, has an integer type code
 * and keeps its time as an unparsed String.
 */
package com.tallador.digitaldriver.Screens.CameraTrip.modelClasses;

public class Evidence {

    /**
     * Leaves every field null so callers can fill it through the setters.
     */
    public Evidence() {}

    public Evidence(Integer id, Integer tripId, Integer evidenceType, String evidenceTime) {
        Id = id;
        TripId = tripId;
        EvidenceType = evidenceType;
        EvidenceTime = evidenceTime;
    }

    public Integer Id;
    public Integer TripId;
    public Integer EvidenceType;
    /**
     * Stored as given; nothing here checks its format.
     */
    public String EvidenceTime;

    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public Integer getTripId() {
        return TripId;
    }

    public void setTripId(Integer tripId) {
        TripId = tripId;
    }

    public Integer getEvidenceType() {
        return EvidenceType;
    }

    public void setEvidenceType(Integer evidenceType) {
        EvidenceType = evidenceType;
    }

    public String getEvidenceTime() {
        return EvidenceTime;
    }

    public void setEvidenceTime(String evidenceTime) {
        EvidenceTime = evidenceTime;
    }
}
