/*
 * Holds one accidental-coverage reply: a success flag, two text fields, a whole-number coverage
 * amount, a display flag and two link strings. The constructor and setters store input unchanged
 * with no checks, so any field may be null.
 */
package com.tallador.digitaldriver.Screens.Subscription.modelClasses;

public class GetAccidentalCoverageRes {

    /**
     * Arguments are positional: Note and Status are adjacent Strings, as are the two link
     * parameters, so swapping either pair still compiles but stores each value in the other field.
     */
    public GetAccidentalCoverageRes(Boolean Success, String Note, String Status, Integer accidentalCoverageAmount,
                                    Boolean accidentalCoverageTextShow, String insuranceDetailsLink, String insuranceClaimsLink) {
        // The first three parameters reuse the field names, so this. is needed here; without it
        // each line would assign the parameter to itself and leave the field null.
        this.Success = Success;
        this.Note = Note;
        this.Status = Status;
        AccidentalCoverageAmount = accidentalCoverageAmount;
        AccidentalCoverageTextShow = accidentalCoverageTextShow;
        InsuranceDetailsLink = insuranceDetailsLink;
        InsuranceClaimsLink = insuranceClaimsLink;
    }

    /**
     * Boxed, so it can be null; using a null Success directly in a condition unboxes it and throws
     * NullPointerException.
     */
    public Boolean Success;
    public String Note;
    public String Status;
    public Integer AccidentalCoverageAmount;
    public Boolean AccidentalCoverageTextShow;
    public  String InsuranceDetailsLink;
    public String InsuranceClaimsLink;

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

    public Integer getAccidentalCoverageAmount() {
        return AccidentalCoverageAmount;
    }

    public void setAccidentalCoverageAmount(Integer accidentalCoverageAmount) {
        AccidentalCoverageAmount = accidentalCoverageAmount;
    }

    public Boolean getAccidentalCoverageTextShow() {
        return AccidentalCoverageTextShow;
    }

    public void setAccidentalCoverageTextShow(Boolean accidentalCoverageTextShow) {
        AccidentalCoverageTextShow = accidentalCoverageTextShow;
    }

    public String getInsuranceDetailsLink() {
        return InsuranceDetailsLink;
    }

    public void setInsuranceDetailsLink(String insuranceDetailsLink) {
        InsuranceDetailsLink = insuranceDetailsLink;
    }

    public String getInsuranceClaimsLink() {
        return InsuranceClaimsLink;
    }

    public void setInsuranceClaimsLink(String insuranceClaimsLink) {
        InsuranceClaimsLink = insuranceClaimsLink;
    }
}
