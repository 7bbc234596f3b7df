/*
 * Holds one traffic event: two ids, an event id, location text and coordinates, a delay in
 * minutes, the driver, three UTC timestamps kept as strings, a unique id, and confirmation, cancel
 * and completion state. It is built empty or through a sixteen-argument constructor, and each
 * field has a getter and setter over the same public field. Some accessor names differ from their
 * fields, so the field name and the accessor name must be changed together.
 */
package com.tallador.digitaldriver.GeneralModelClasses;

public class TrafficEvent {
    /**
     * Id and DB_Id are separate values; nothing here relates one to the other.
     */
    public Integer Id;
    public Integer DB_Id;
    public Integer EventId;
    public String LocationText;
    public Double Latitude;
    public Double Longitude;
    public Integer DelayInMinutes;
    public Integer DriverId;
    /**
     * All three timestamps are plain strings, and this class neither parses nor checks their
     * format.
     */
    public String CreateDateTimeUtc;
    public String UpdateDateTimeUtc;
    public String ExpiryDateTimeUtc;
    public String UniqueId;
    /**
     * The field name is spelled "Confrimed", and getConfrimed and setConfrimed keep that spelling.
     */
    public Boolean Confrimed;
    public Integer ConfirmedUserId;
    public Boolean IsCanceled;
    public Boolean IsCompleted;

    /**
     * Leaves every field null.
     */
    public TrafficEvent() {
    }

    /**
     * Sixteen positional parameters; several neighbors share a type (the three timestamp strings,
     * the Double coordinates), so swapping them compiles and silently stores wrong data. The DB_Id
     * parameter shadows its field, so the this. prefix is required on that assignment.
     */
    public TrafficEvent(Integer id, Integer DB_Id, Integer eventId, String locationText, Double latitude, Double longitude, Integer delayInMinutes, Integer driverId, String createDateTimeUtc, String updateDateTimeUtc, String expiryDateTimeUtc, String uniqueId, Boolean confrimed, Integer confirmedUserId, Boolean isCanceled, Boolean isCompleted) {
        this.Id = id;
        this.DB_Id = DB_Id;
        EventId = eventId;
        LocationText = locationText;
        Latitude = latitude;
        Longitude = longitude;
        DelayInMinutes = delayInMinutes;
        DriverId = driverId;
        CreateDateTimeUtc = createDateTimeUtc;
        UpdateDateTimeUtc = updateDateTimeUtc;
        ExpiryDateTimeUtc = expiryDateTimeUtc;
        UniqueId = uniqueId;
        Confrimed = confrimed;
        ConfirmedUserId = confirmedUserId;
        IsCanceled = isCanceled;
        IsCompleted = isCompleted;
    }

    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public Integer getDB_Id() {
        return DB_Id;
    }

    /**
     * The parameter has the same name as the field, so without this. the value would be assigned
     * to the parameter itself and the field would stay unchanged.
     */
    public void setDB_Id(Integer DB_Id) {
        this.DB_Id = DB_Id;
    }

    public Integer getEventId() {
        return EventId;
    }

    public void setEventId(Integer eventId) {
        EventId = eventId;
    }

    public String getLocationText() {
        return LocationText;
    }

    public void setLocationText(String locationText) {
        LocationText = locationText;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    public Integer getDelayInMinutes() {
        return DelayInMinutes;
    }

    public void setDelayInMinutes(Integer delayInMinutes) {
        DelayInMinutes = delayInMinutes;
    }

    public Integer getDriverId() {
        return DriverId;
    }

    public void setDriverId(Integer driverId) {
        DriverId = driverId;
    }

    public String getCreateDateTimeUtc() {
        return CreateDateTimeUtc;
    }

    public void setCreateDateTimeUtc(String createDateTimeUtc) {
        CreateDateTimeUtc = createDateTimeUtc;
    }

    public String getUpdateDateTimeUtc() {
        return UpdateDateTimeUtc;
    }

    public void setUpdateDateTimeUtc(String updateDateTimeUtc) {
        UpdateDateTimeUtc = updateDateTimeUtc;
    }

    public String getExpiryDateTimeUtc() {
        return ExpiryDateTimeUtc;
    }

    public void setExpiryDateTimeUtc(String expiryDateTimeUtc) {
        ExpiryDateTimeUtc = expiryDateTimeUtc;
    }

    public String getUniqueId() {
        return UniqueId;
    }

    public void setUniqueId(String uniqueId) {
        UniqueId = uniqueId;
    }

    public Boolean getConfrimed() {
        return Confrimed;
    }

    public void setConfrimed(Boolean confrimed) {
        Confrimed = confrimed;
    }

    public Integer getConfirmedUserId() {
        return ConfirmedUserId;
    }

    public void setConfirmedUserId(Integer confirmedUserId) {
        ConfirmedUserId = confirmedUserId;
    }

    /**
     * The Is prefix is dropped here: getCanceled and setCanceled work on IsCanceled, and
     * getCompleted and setCompleted work on IsCompleted.
     */
    public Boolean getCanceled() {
        return IsCanceled;
    }

    public void setCanceled(Boolean canceled) {
        IsCanceled = canceled;
    }

    public Boolean getCompleted() {
        return IsCompleted;
    }

    public void setCompleted(Boolean completed) {
        IsCompleted = completed;
    }
}
