/*
 * Holds the parameters of one service request as thirty-seven public, boxed fields, so any field
 * may be null. A request is built either field by field, starting from the no-argument constructor
 * where every field is null, or in one call through the thirty-seven-argument constructor, which
 * assigns every field. A third constructor sets only the USD customer price. No method computes or
 * validates anything; getters and setters only copy values, so whatever a caller stores is exactly
 * what a reader gets.
 */
package com.tallador.digitaldriver.Screens.Subscription.modelClasses;

public class TalladorServiceReq {

    /**
     * phone, apikey and authtoken are kept as given; nothing here trims, formats or checks them.
     */
    public String phone;
    public String apikey;
    public String authtoken;
    /**
     * category and service are plain Integers with no range check; any value, including null or a
     * negative number, is stored.
     */
    public Integer category;
    public Integer service;
    public String name;
    public String apptype;
    public Integer vehicleid;
    public String makemodel;
    /**
     * Coordinates are boxed Doubles with no range check, so null or out-of-range values pass
     * straight through.
     */
    public Double latitude;
    public Double longitude;
    public String note;
    public String coupon;
    /**
     * payfromcreditbalance is an Integer, not a Boolean; whatever numbers callers use for it are
     * not restricted here.
     */
    public Integer payfromcreditbalance;
    /**
     * requestedDateTime is a String, so no date parsing or format check happens in this class.
     */
    public String requestedDateTime;
    public Integer deliveryLocationType;
    public String provider;
    public String deliveryLocation;
    public Integer userAddressId;
    public Integer callOption;
    /**
     * isCallToConfirm is a boxed Boolean, so besides true and false it can be null; a null read in
     * a condition throws NullPointerException on unboxing.
     */
    public Boolean isCallToConfirm;
    public String customerphone;
    public String customername;
    /**
     * priceFromSP is an Integer and holds whole units only, while preSetteledCustomerPrice is a
     * Double; copying a price of 12.5 into priceFromSP needs an explicit cast that truncates it to
     * 12.
     */
    public Integer priceFromSP;
    public Double preSetteledCustomerPrice;
    public Boolean isFreeOrder;
    /**
     * IsPrepaidWithZeroValue starts with a capital letter, unlike isFreeOrder just above; code
     * that reads fields directly must match each spelling.
     */
    public Boolean IsPrepaidWithZeroValue;
    public Integer spRank;
    public Integer driverId;
    public String additionalServiceInformation;
    /**
     * CashBackAmount and the DriveSafe and HasDigitalDriver fields also use capitalised names, so
     * field names and accessor names differ in case.
     */
    public Integer CashBackAmount;
    public Integer DriveSafeSubscriptionPlan;
    public Integer DriveSafeSubscriptionType;
    public Boolean HasDigitalDriverFullSolution;
    public String sourceActivity;
    /**
     * reqJson is a plain String; this class neither builds nor parses it, so its content is
     * whatever the caller set.
     */
    public String reqJson;

    /**
     * Leaves all thirty-seven fields null; callers fill only those they need through setters or
     * direct writes.
     */
    public TalladorServiceReq(){

    }

    /**
     * Arguments are positional and many neighbours share a type: category and service are both
     * Integer, latitude and longitude both Double, customerphone and customername both String.
     * Swapping any such pair compiles and stores values in the wrong fields.
     * preSetteledCustomerPriceUSD is the thirty-fifth argument, after
     * hasDigitalDriverFullSolution, even though its field is declared far below.
     */
    public TalladorServiceReq(String phone, String apikey, String authtoken, Integer category, Integer service, String name,
                             String apptype, Integer vehicleid, String makemodel, Double latitude, Double longitude,
                             String note, String coupon, Integer payfromcreditbalance, String requestedDateTime, Integer deliveryLocationType,
                             String provider, String deliveryLocation, Integer userAddressId, Integer callOption, Boolean isCallToConfirm,
                             String customerphone, String customername, Integer priceFromSP, Double preSetteledCustomerPrice, Boolean isFreeOrder,
                             Boolean isPrepaidWithZeroValue, Integer spRank, Integer driverId,
                             String additionalServiceInformation, Integer cashBackAmount, Integer driveSafeSubscriptionPlan,
                             Integer driveSafeSubscriptionType, Boolean hasDigitalDriverFullSolution,
                             Double preSetteledCustomerPriceUSD, String sourceActivity, String reqJson) {
        // Most lines need this. because parameter and field share a name; without it the parameter
        // would be assigned to itself and the field would stay null.
        this.phone = phone;
        this.apikey = apikey;
        this.authtoken = authtoken;
        this.category = category;
        this.service = service;
        this.name = name;
        this.apptype = apptype;
        this.vehicleid = vehicleid;
        this.makemodel = makemodel;
        this.latitude = latitude;
        this.longitude = longitude;
        this.note = note;
        this.coupon = coupon;
        this.payfromcreditbalance = payfromcreditbalance;
        this.requestedDateTime = requestedDateTime;
        this.deliveryLocationType = deliveryLocationType;
        this.provider = provider;
        this.deliveryLocation = deliveryLocation;
        this.userAddressId = userAddressId;
        this.callOption = callOption;
        this.isCallToConfirm = isCallToConfirm;
        this.customerphone = customerphone;
        this.customername = customername;
        this.priceFromSP = priceFromSP;
        this.preSetteledCustomerPrice = preSetteledCustomerPrice;
        this.isFreeOrder = isFreeOrder;
        // Here and for CashBackAmount through HasDigitalDriverFullSolution the parameter differs
        // from the field only by case, so the plain name already reaches the field.
        IsPrepaidWithZeroValue = isPrepaidWithZeroValue;
        this.spRank = spRank;
        this.driverId = driverId;
        this.additionalServiceInformation = additionalServiceInformation;
        CashBackAmount = cashBackAmount;
        DriveSafeSubscriptionPlan = driveSafeSubscriptionPlan;
        DriveSafeSubscriptionType = driveSafeSubscriptionType;
        HasDigitalDriverFullSolution = hasDigitalDriverFullSolution;
        // The USD price field is declared later in the class body, but fields are visible
        // throughout the class, so assigning it here works.
        this.preSetteledCustomerPriceUSD = preSetteledCustomerPriceUSD;
        this.sourceActivity = sourceActivity;
        this.reqJson = reqJson;
    }

    /**
     * Getters and setters add no logic over the public fields, so a direct write such as req.phone
     * = x and setPhone(x) have the same effect.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getApikey() {
        return apikey;
    }

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    public String getAuthtoken() {
        return authtoken;
    }

    public void setAuthtoken(String authtoken) {
        this.authtoken = authtoken;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public Integer getService() {
        return service;
    }

    public void setService(Integer service) {
        this.service = service;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApptype() {
        return apptype;
    }

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public Integer getVehicleid() {
        return vehicleid;
    }

    public void setVehicleid(Integer vehicleid) {
        this.vehicleid = vehicleid;
    }

    public String getMakemodel() {
        return makemodel;
    }

    public void setMakemodel(String makemodel) {
        this.makemodel = makemodel;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public Integer getPayfromcreditbalance() {
        return payfromcreditbalance;
    }

    public void setPayfromcreditbalance(Integer payfromcreditbalance) {
        this.payfromcreditbalance = payfromcreditbalance;
    }

    public String getRequestedDateTime() {
        return requestedDateTime;
    }

    public void setRequestedDateTime(String requestedDateTime) {
        this.requestedDateTime = requestedDateTime;
    }

    public Integer getDeliveryLocationType() {
        return deliveryLocationType;
    }

    public void setDeliveryLocationType(Integer deliveryLocationType) {
        this.deliveryLocationType = deliveryLocationType;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getDeliveryLocation() {
        return deliveryLocation;
    }

    public void setDeliveryLocation(String deliveryLocation) {
        this.deliveryLocation = deliveryLocation;
    }

    public Integer getUserAddressId() {
        return userAddressId;
    }

    public void setUserAddressId(Integer userAddressId) {
        this.userAddressId = userAddressId;
    }

    public Integer getCallOption() {
        return callOption;
    }

    public void setCallOption(Integer callOption) {
        this.callOption = callOption;
    }

    /**
     * Accessor for isCallToConfirm with the is prefix dropped, so searching for the field name
     * alone will not find it; null is returned as null.
     */
    public Boolean getCallToConfirm() {
        return isCallToConfirm;
    }

    public void setCallToConfirm(Boolean callToConfirm) {
        isCallToConfirm = callToConfirm;
    }

    public String getCustomerphone() {
        return customerphone;
    }

    public void setCustomerphone(String customerphone) {
        this.customerphone = customerphone;
    }

    public String getCustomername() {
        return customername;
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }

    public Integer getPriceFromSP() {
        return priceFromSP;
    }

    public void setPriceFromSP(Integer priceFromSP) {
        this.priceFromSP = priceFromSP;
    }

    public Double getPreSetteledCustomerPrice() {
        return preSetteledCustomerPrice;
    }

    public void setPreSetteledCustomerPrice(Double preSetteledCustomerPrice) {
        this.preSetteledCustomerPrice = preSetteledCustomerPrice;
    }

    public Boolean getFreeOrder() {
        return isFreeOrder;
    }

    public void setFreeOrder(Boolean freeOrder) {
        isFreeOrder = freeOrder;
    }

    /**
     * Accessor for IsPrepaidWithZeroValue with the capital Is dropped; a null value comes back as
     * null, not false.
     */
    public Boolean getPrepaidWithZeroValue() {
        return IsPrepaidWithZeroValue;
    }

    public void setPrepaidWithZeroValue(Boolean prepaidWithZeroValue) {
        IsPrepaidWithZeroValue = prepaidWithZeroValue;
    }

    public Integer getSpRank() {
        return spRank;
    }

    public void setSpRank(Integer spRank) {
        this.spRank = spRank;
    }

    public Integer getDriverId() {
        return driverId;
    }

    public void setDriverId(Integer driverId) {
        this.driverId = driverId;
    }

    public String getAdditionalServiceInformation() {
        return additionalServiceInformation;
    }

    public void setAdditionalServiceInformation(String additionalServiceInformation) {
        this.additionalServiceInformation = additionalServiceInformation;
    }

    /**
     * Returns CashBackAmount as a boxed Integer; unboxing a null value into an int throws
     * NullPointerException.
     */
    public Integer getCashBackAmount() {
        return CashBackAmount;
    }

    public void setCashBackAmount(Integer cashBackAmount) {
        CashBackAmount = cashBackAmount;
    }

    public Integer getDriveSafeSubscriptionPlan() {
        return DriveSafeSubscriptionPlan;
    }

    public void setDriveSafeSubscriptionPlan(Integer driveSafeSubscriptionPlan) {
        DriveSafeSubscriptionPlan = driveSafeSubscriptionPlan;
    }

    public Integer getDriveSafeSubscriptionType() {
        return DriveSafeSubscriptionType;
    }

    public void setDriveSafeSubscriptionType(Integer driveSafeSubscriptionType) {
        DriveSafeSubscriptionType = driveSafeSubscriptionType;
    }

    public Boolean getHasDigitalDriverFullSolution() {
        return HasDigitalDriverFullSolution;
    }

    public void setHasDigitalDriverFullSolution(Boolean hasDigitalDriverFullSolution) {
        HasDigitalDriverFullSolution = hasDigitalDriverFullSolution;
    }

    /**
     * Declared here rather than with the other fields, but it is an ordinary instance field: null
     * after the no-argument constructor and set by both the full and the one-argument constructor.
     */
    public Double preSetteledCustomerPriceUSD;

    /**
     * Sets only the USD price and leaves every other field null. Since this is the only
     * one-argument constructor, new TalladorServiceReq(null) resolves to it.
     */
    public TalladorServiceReq(Double preSetteledCustomerPriceUSD) {
        this.preSetteledCustomerPriceUSD = preSetteledCustomerPriceUSD;
    }

    public Double getPreSetteledCustomerPriceUSD() {
        return preSetteledCustomerPriceUSD;
    }

    public void setPreSetteledCustomerPriceUSD(Double preSetteledCustomerPriceUSD) {
        this.preSetteledCustomerPriceUSD = preSetteledCustomerPriceUSD;
    }

    public String getSourceActivity() {
        return sourceActivity;
    }

    public void setSourceActivity(String sourceActivity) {
        this.sourceActivity = sourceActivity;
    }

    /**
     * Returns reqJson exactly as stored; no serialisation of the other fields happens here.
     */
    public String getReqJson() {
        return reqJson;
    }

    public void setReqJson(String reqJson) {
        this.reqJson = reqJson;
    }
}
