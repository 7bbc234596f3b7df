/*
 * Holds one plan-data reply in thirteen nullable fields. The first seven repeat, in the same order
 * and types, the fields of GetAccidentalCoverageRes. The last six are three fee values plus three
 * USD-suffixed twins, each with the same type as its partner. Values enter through the
 * thirteen-argument constructor, setters or direct public field writes, none of which validate, so
 * callers must handle null in any field.
 */
package com.tallador.digitaldriver.Screens.Subscription.modelClasses;

public class GetPlanDataRes {

    /**
     * Boxed Boolean: testing a null Success in a condition throws NullPointerException on
     * unboxing.
     */
    public Boolean Success;
    public String Note;
    public String Status;

    /**
     * Integer, so the coverage amount holds whole numbers only, unlike the Double fee fields
     * below, which can carry fractions such as 12.5.
     */
    public Integer AccidentalCoverageAmount;
    public Boolean AccidentalCoverageTextShow;
    public  String InsuranceDetailsLink;
    public String InsuranceClaimsLink;

    /**
     * Fee fields are Double, so binary rounding applies; for example 0.1 plus 0.2 gives
     * 0.30000000000000004, which matters if these values are summed or compared for equality.
     */
    public Double DigitalDriverBikerFourMonthsFee;
    public Double DigitalDriverBikerYearlyFeeDiscounted;
    /**
     * The flag is stored independently of the discounted amount above; nothing here ties them
     * together, so a true flag can sit beside a null amount.
     */
    public Boolean DigitalDriverBikerYearlyFeeDiscountEnable;

    /**
     * The USD group mirrors the three fields above one for one: four-month fee, discounted yearly
     * fee, discount flag.
     */
    public Double DigitalDriverBikerFourMonthsFeeUSD;
    public Double DigitalDriverBikerYearlyFeeDiscountedUSD;
    public Boolean DigitalDriverBikerYearlyFeeDiscountEnableUSD;

    /**
     * Positions 8 to 10 take the non-USD fee group and 11 to 13 the USD group; positions 8 and 11
     * are both Double, so passing the USD four-month fee first compiles and silently swaps the two
     * currencies.
     */
    public GetPlanDataRes(Boolean success, String note, String status, Integer accidentalCoverageAmount,
                          Boolean accidentalCoverageTextShow, String insuranceDetailsLink, String insuranceClaimsLink,
                          Double digitalDriverBikerFourMonthsFee, Double digitalDriverBikerYearlyFeeDiscounted,
                          Boolean digitalDriverBikerYearlyFeeDiscountEnable, Double digitalDriverBikerFourMonthsFeeUSD,
                          Double digitalDriverBikerYearlyFeeDiscountedUSD, Boolean digitalDriverBikerYearlyFeeDiscountEnableUSD) {
        // Parameter names start lowercase while fields start uppercase, so plain assignment
        // reaches the field without this.
        Success = success;
        Note = note;
        Status = status;
        AccidentalCoverageAmount = accidentalCoverageAmount;
        AccidentalCoverageTextShow = accidentalCoverageTextShow;
        InsuranceDetailsLink = insuranceDetailsLink;
        InsuranceClaimsLink = insuranceClaimsLink;
        DigitalDriverBikerFourMonthsFee = digitalDriverBikerFourMonthsFee;
        DigitalDriverBikerYearlyFeeDiscounted = digitalDriverBikerYearlyFeeDiscounted;
        DigitalDriverBikerYearlyFeeDiscountEnable = digitalDriverBikerYearlyFeeDiscountEnable;

        DigitalDriverBikerFourMonthsFeeUSD = digitalDriverBikerFourMonthsFeeUSD;
        DigitalDriverBikerYearlyFeeDiscountedUSD = digitalDriverBikerYearlyFeeDiscountedUSD;
        DigitalDriverBikerYearlyFeeDiscountEnableUSD = digitalDriverBikerYearlyFeeDiscountEnableUSD;
    }

    /**
     * Getters and setters only read or write the public fields, so code that reads Success
     * directly sees the same value.
     */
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

    public Double getDigitalDriverBikerFourMonthsFee() {
        return DigitalDriverBikerFourMonthsFee;
    }

    public void setDigitalDriverBikerFourMonthsFee(Double digitalDriverBikerFourMonthsFee) {
        DigitalDriverBikerFourMonthsFee = digitalDriverBikerFourMonthsFee;
    }

    public Double getDigitalDriverBikerYearlyFeeDiscounted() {
        return DigitalDriverBikerYearlyFeeDiscounted;
    }

    public void setDigitalDriverBikerYearlyFeeDiscounted(Double digitalDriverBikerYearlyFeeDiscounted) {
        DigitalDriverBikerYearlyFeeDiscounted = digitalDriverBikerYearlyFeeDiscounted;
    }

    public Boolean getDigitalDriverBikerYearlyFeeDiscountEnable() {
        return DigitalDriverBikerYearlyFeeDiscountEnable;
    }

    public void setDigitalDriverBikerYearlyFeeDiscountEnable(Boolean digitalDriverBikerYearlyFeeDiscountEnable) {
        DigitalDriverBikerYearlyFeeDiscountEnable = digitalDriverBikerYearlyFeeDiscountEnable;
    }

    public Double getDigitalDriverBikerFourMonthsFeeUSD() {
        return DigitalDriverBikerFourMonthsFeeUSD;
    }

    public void setDigitalDriverBikerFourMonthsFeeUSD(Double digitalDriverBikerFourMonthsFeeUSD) {
        DigitalDriverBikerFourMonthsFeeUSD = digitalDriverBikerFourMonthsFeeUSD;
    }

    public Double getDigitalDriverBikerYearlyFeeDiscountedUSD() {
        return DigitalDriverBikerYearlyFeeDiscountedUSD;
    }

    public void setDigitalDriverBikerYearlyFeeDiscountedUSD(Double digitalDriverBikerYearlyFeeDiscountedUSD) {
        DigitalDriverBikerYearlyFeeDiscountedUSD = digitalDriverBikerYearlyFeeDiscountedUSD;
    }

    public Boolean getDigitalDriverBikerYearlyFeeDiscountEnableUSD() {
        return DigitalDriverBikerYearlyFeeDiscountEnableUSD;
    }

    public void setDigitalDriverBikerYearlyFeeDiscountEnableUSD(Boolean digitalDriverBikerYearlyFeeDiscountEnableUSD) {
        DigitalDriverBikerYearlyFeeDiscountEnableUSD = digitalDriverBikerYearlyFeeDiscountEnableUSD;
    }
}
