/*
 * Holds a service-request reply: success flag, note, status, a login token, a request id, a
 * whole-number customer fee and an exception message. All seven fields are public and nullable,
 * and the constructor, setters and direct writes store values without checks.
 */
package com.tallador.digitaldriver.Screens.Subscription.modelClasses;

public class ServiceRequestRes {

    public Boolean Success;
    public String Note;
    public String Status;
    public String logInToken;
    public Integer RequestId;
    public Integer customerFee;
    public String exMessage;

    /**
     * Positions 2 to 4 are all Strings and 5 and 6 are both Integer, so swapping Note, Status and
     * logInToken, or requestId and customerFee, compiles but stores values in the wrong fields.
     */
    public ServiceRequestRes(Boolean success, String note, String status, String logInToken, Integer requestId,
                             Integer customerFee, String exMessage) {
        Success = success;
        Note = note;
        Status = status;
        // this. is needed for logInToken, customerFee and exMessage because those parameters share
        // the field names.
        this.logInToken = logInToken;
        RequestId = requestId;
        this.customerFee = customerFee;
        this.exMessage = exMessage;
    }

    public Boolean getSuccess() {
        return Success;
    }

    public void setSuccess(Boolean success) {
        Success = success;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getLogInToken() {
        return logInToken;
    }

    public void setLogInToken(String logInToken) {
        this.logInToken = logInToken;
    }

    public Integer getRequestId() {
        return RequestId;
    }

    public void setRequestId(Integer requestId) {
        RequestId = requestId;
    }

    public Integer getCustomerFee() {
        return customerFee;
    }

    public void setCustomerFee(Integer customerFee) {
        this.customerFee = customerFee;
    }

    public String getExMessage() {
        return exMessage;
    }

    public void setExMessage(String exMessage) {
        this.exMessage = exMessage;
    }
}
