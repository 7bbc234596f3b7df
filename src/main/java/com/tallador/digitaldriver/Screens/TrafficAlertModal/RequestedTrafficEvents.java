/*
 * A plain data holder for one requested traffic event: its identifiers, location text and
 * coordinates, delay, driver, three timestamps kept as strings, confirmation, cancel and
 * completion flags, and responder contact details. Every field is public and boxed, so any of them
 * may be null, and each getter and setter reads or writes the same field directly, so field access
 * and accessor calls always see the same state. The empty constructor leaves all nineteen fields
 * null, while the full constructor assigns all of them from its arguments in declaration order.
 */
package com.tallador.digitaldriver.Screens.TrafficAlertModal;

public class RequestedTrafficEvents {

    /**
     * Id and DB_Id are two separate integers; nothing in this class links one to the other.
     */
    public Integer Id;

    public Integer DB_Id;

    public Integer EventId;

    public String LocationText;

    /**
     * Boxed Double, so a missing coordinate stays null, and unboxing it in arithmetic throws
     * NullPointerException.
     */
    public Double Latitude;

    public Double Longitude;

    public Integer DelayInMinutes;

    public Integer DriverId;

    /**
     * The three timestamps are stored as raw strings and never parsed here, so any ordering or
     * expiry check depends on the callers agreeing on one text format.
     */
    public String CreateDateTimeUtc;

    public String UpdateDateTimeUtc;

    public String ExpiryDateTimeUtc;

    public String UniqueId;

    /**
     * The field and its getConfrimed and setConfrimed accessors share this spelling, and being a
     * boxed Boolean it throws NullPointerException if used directly in a condition while unset.
     */
    public Boolean Confrimed;

    public Integer ConfirmedUserId;

    /**
     * The accessors for this flag and IsCompleted drop the Is prefix, as in getCanceled and
     * setCompleted.
     */
    public Boolean IsCanceled;

    public Boolean IsCompleted;

    public String ResponderName;

    public String ResponderPhone;

    public Boolean CanRespond;

    /**
     * Leaves every field null until the setters or direct field writes fill them in.
     */
    public RequestedTrafficEvents() {
    }

    /**
     * All nineteen arguments are positional, so swapping two of the same type, such as latitude
     * and longitude, still compiles and silently stores wrong values.
     */
    public RequestedTrafficEvents(Integer id, Integer db_id, Integer eventId, String locationText, Double latitude, Double longitude, Integer delayInMinutes, Integer driverId, String createDateTimeUtc, String updateDateTimeUtc, String expiryDateTimeUtc, String uniqueId, Boolean confrimed, Integer confirmedUserId, Boolean isCanceled, Boolean isCompleted, String responderName, String responderPhone, Boolean canRespond) {
        this.Id = id;
        this.DB_Id = db_id;
        this.EventId = eventId;
        this.LocationText = locationText;
        this.Latitude = latitude;
        this.Longitude = longitude;
        this.DelayInMinutes = delayInMinutes;
        this.DriverId = driverId;
        this.CreateDateTimeUtc = createDateTimeUtc;
        this.UpdateDateTimeUtc = updateDateTimeUtc;
        this.ExpiryDateTimeUtc = expiryDateTimeUtc;
        this.UniqueId = uniqueId;
        this.Confrimed = confrimed;
        this.ConfirmedUserId = confirmedUserId;
        this.IsCanceled = isCanceled;
        this.IsCompleted = isCompleted;
        this.ResponderName = responderName;
        this.ResponderPhone = responderPhone;
        this.CanRespond = canRespond;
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

    public String getResponderName() {
        return ResponderName;
    }

    public void setResponderName(String responderName) {
        ResponderName = responderName;
    }

    public String getResponderPhone() {
        return ResponderPhone;
    }

    public void setResponderPhone(String responderPhone) {
        ResponderPhone = responderPhone;
    }

    public Boolean getCanRespond() {
        return CanRespond;
    }

    public void setCanRespond(Boolean canRespond) {
        CanRespond = canRespond;
    }
}
