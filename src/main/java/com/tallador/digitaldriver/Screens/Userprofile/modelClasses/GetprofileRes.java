/*
 * Carries a full profile result: success, note and status, a nested Getprofileinfo, owner and
 * organization details, activation and package state, drive-safe order flags and a claims link.
 * Each field is public and also reachable through a plain getter and setter pair that neither
 * checks nor converts, so code may read or write either way with the same effect. Every field is a
 * boxed or reference type, so any may be null, and unboxing a null Boolean or Integer throws
 * NullPointerException.
 */
package com.tallador.digitaldriver.Screens.Userprofile.modelClasses;

public class GetprofileRes {

    public Boolean Success;
    public String Note;
    public String Status;
    public Getprofileinfo userprofile;
    public String ownerName;
    public String ownerPhone;
    public String organizationName;
    public String organizationCode;
    public Boolean isActivate;
    public String ExpiryDate;
    public Integer packageType;
    public Boolean isPremium;
    public Double MaxSpeedKMPH;
    public Integer packagePlan;
    public Boolean IsDriveSafeOrdered,  IsDriveSafePaid;
    /**
     * The Integer field UserRole shares its name with the UserRole class in this package; inside
     * this class the bare name in an expression means the field.
     */
    public Integer hasSubscription, UserRole, remainingDays;
    public Integer DriverProfileId, DrivesafeOrderId;
    public Boolean AccidentalCoverageTextShow;
    public String InsuranceClaimsLink;

    /**
     * Assigns all 23 fields positionally in declaration order. Note comes before Status here,
     * while the sibling response classes declare Status first, so passing the two Strings swapped
     * compiles and silently stores each in the other's field; the same risk holds for adjacent
     * Boolean pairs such as isDriveSafeOrdered and isDriveSafePaid and for the run of five
     * Integers from hasSubscription to drivesafeOrderId.
     */
    public GetprofileRes(Boolean success, String note, String status, Getprofileinfo userprofile, String ownerName, String ownerPhone, String organizationName, String organizationCode, Boolean isActivate, String expiryDate, Integer packageType, Boolean isPremium, Double maxSpeedKMPH, Integer packagePlan, Boolean isDriveSafeOrdered, Boolean isDriveSafePaid, Integer hasSubscription, Integer userRole, Integer remainingDays, Integer driverProfileId, Integer drivesafeOrderId, Boolean accidentalCoverageTextShow, String insuranceClaimsLink) {
        Success = success;
        Note = note;
        Status = status;
        this.userprofile = userprofile;
        this.ownerName = ownerName;
        this.ownerPhone = ownerPhone;
        this.organizationName = organizationName;
        this.organizationCode = organizationCode;
        this.isActivate = isActivate;
        ExpiryDate = expiryDate;
        this.packageType = packageType;
        this.isPremium = isPremium;
        MaxSpeedKMPH = maxSpeedKMPH;
        this.packagePlan = packagePlan;
        IsDriveSafeOrdered = isDriveSafeOrdered;
        IsDriveSafePaid = isDriveSafePaid;
        this.hasSubscription = hasSubscription;
        UserRole = userRole;
        this.remainingDays = remainingDays;
        DriverProfileId = driverProfileId;
        DrivesafeOrderId = drivesafeOrderId;
        AccidentalCoverageTextShow = accidentalCoverageTextShow;
        InsuranceClaimsLink = insuranceClaimsLink;
    }

    /**
     * Returns the boxed value; callers testing it with if (getSuccess()) throw
     * NullPointerException when the field is null.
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

    /**
     * Returns the nested profile object itself, so changes made through it show up in this
     * response.
     */
    public Getprofileinfo getUserprofile() {
        return userprofile;
    }

    public void setUserprofile(Getprofileinfo userprofile) {
        this.userprofile = userprofile;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    /**
     * Returns isActivate; the accessor name drops the is prefix, so getActivate and setActivate
     * both target the isActivate field.
     */
    public Boolean getActivate() {
        return isActivate;
    }

    public void setActivate(Boolean activate) {
        isActivate = activate;
    }

    public String getExpiryDate() {
        return ExpiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        ExpiryDate = expiryDate;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    public Integer getPackageType() {
        return packageType;
    }

    public void setPackageType(Integer packageType) {
        this.packageType = packageType;
    }

    /**
     * Likewise reads isPremium under the name getPremium.
     */
    public Boolean getPremium() {
        return isPremium;
    }

    public void setPremium(Boolean premium) {
        isPremium = premium;
    }

    /**
     * MaxSpeedKMPH is a Double here but a Float in Getprofileinfo, so copying between the two
     * needs a conversion.
     */
    public Double getMaxSpeedKMPH() {
        return MaxSpeedKMPH;
    }

    public void setMaxSpeedKMPH(Double maxSpeedKMPH) {
        MaxSpeedKMPH = maxSpeedKMPH;
    }

    public Integer getPackagePlan() {
        return packagePlan;
    }

    public void setPackagePlan(Integer packagePlan) {
        this.packagePlan = packagePlan;
    }

    /**
     * Returns IsDriveSafeOrdered; the Is prefix is dropped from the accessor name, as for
     * getDriveSafePaid below.
     */
    public Boolean getDriveSafeOrdered() {
        return IsDriveSafeOrdered;
    }

    public void setDriveSafeOrdered(Boolean driveSafeOrdered) {
        IsDriveSafeOrdered = driveSafeOrdered;
    }

    public Boolean getDriveSafePaid() {
        return IsDriveSafePaid;
    }

    public void setDriveSafePaid(Boolean driveSafePaid) {
        IsDriveSafePaid = driveSafePaid;
    }

    public Integer getHasSubscription() {
        return hasSubscription;
    }

    public void setHasSubscription(Integer hasSubscription) {
        this.hasSubscription = hasSubscription;
    }

    public Integer getUserRole() {
        return UserRole;
    }

    public void setUserRole(Integer userRole) {
        UserRole = userRole;
    }

    public Integer getRemainingDays() {
        return remainingDays;
    }

    public void setRemainingDays(Integer remainingDays) {
        this.remainingDays = remainingDays;
    }

    public Integer getDriverProfileId() {
        return DriverProfileId;
    }

    public void setDriverProfileId(Integer driverProfileId) {
        DriverProfileId = driverProfileId;
    }

    public Integer getDrivesafeOrderId() {
        return DrivesafeOrderId;
    }

    public void setDrivesafeOrderId(Integer drivesafeOrderId) {
        DrivesafeOrderId = drivesafeOrderId;
    }

    public Boolean getAccidentalCoverageTextShow() {
        return AccidentalCoverageTextShow;
    }

    public void setAccidentalCoverageTextShow(Boolean accidentalCoverageTextShow) {
        AccidentalCoverageTextShow = accidentalCoverageTextShow;
    }

    /**
     * Returned as stored; no format check is made on the link.
     */
    public String getInsuranceClaimsLink() {
        return InsuranceClaimsLink;
    }

    public void setInsuranceClaimsLink(String insuranceClaimsLink) {
        InsuranceClaimsLink = insuranceClaimsLink;
    }
}
