/*
 * Declares the Retrofit service interface through which the app talks to its backend: each
 * abstract method maps to one POST path, and a Retrofit instance built elsewhere turns the
 * interface into a working implementation. Most methods send their arguments as form fields, and
 * the rest post a single request object through @Body, serialized by whatever converter that
 * Retrofit instance was built with. Every form-encoded method except login and loginAccount takes
 * Phone, AuthToken and apiKey as its first three fields, so callers must have all three values to
 * reach those endpoints. Each response is parsed into the model class named in its Call type.
 */
package com.tallador.digitaldriver.ApiSettings;

import com.tallador.digitaldriver.DebugApp.modelClasses.GetShakeThresholdResData;
import com.tallador.digitaldriver.GeneralModelClasses.GetBaseResponse;
import com.tallador.digitaldriver.GeneralModelClasses.GetTrafficEventsByRadiusResData;
import com.tallador.digitaldriver.GeneralModelClasses.SaveTrafficResponseResData;
import com.tallador.digitaldriver.GeneralModelClasses.UpdateShakeEventsByCoordinatesResData;
import com.tallador.digitaldriver.GeneralModelClasses.UpdatetripfeedbackReq;
import com.tallador.digitaldriver.GeneralModelClasses.sendFcmNotificationReq;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.UpdateTripEvidenceReq;
import com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses.UpdateTripEvidenceResData;
import com.tallador.digitaldriver.Screens.AppSettings.modelClasses.GetmaxspeedReq;
import com.tallador.digitaldriver.Screens.AppSettings.modelClasses.hasDriverRes;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.GetEvidenceIdReq;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.GetEvidenceIdResData;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.GetSpeedBreakerDataByCoordinateResData;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.GettripinfoReq;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.UpdateTripWithPassengersReq;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.UpdatetripinfoReq;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.GetFlexiFuelOrderListResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.GetFlexiFuelTransactionDetailForDriverResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.GetFuelStationRes;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.GetRefuelHistoryByDateGroupResData;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.CheckFuelAmountConditionResData;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.GetAreaListResponseList;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.GetFuelPriceListResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.GetFuelStationListResponseList;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.GetServiceRequestResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.GetVehicleListResponse;
import com.tallador.digitaldriver.Screens.FeatureList.GetFeatureListData;
import com.tallador.digitaldriver.Screens.Insight.modelClasses.DrivingTrendResData;
import com.tallador.digitaldriver.Screens.LoginOtp.Login.modelClasses.LoginReq;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.GetDriverResData;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.GetExpiryDateByIdResData;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.driverProfileReq;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.driverTriplistReq;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.evidenceListDataRes;
import com.tallador.digitaldriver.Screens.RefuelGraph.GetRefuelHistoryRecentResData;
import com.tallador.digitaldriver.Screens.SpeedbreakerMap.modelClasses.UpdateSpeedbreakerMapReq;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.models.getStaticConfigurationsData;
import com.tallador.digitaldriver.Screens.Subscription.modelClasses.GetAccidentalCoverageResData;
import com.tallador.digitaldriver.Screens.Subscription.modelClasses.GetPlanDataResData;
import com.tallador.digitaldriver.Screens.Subscription.modelClasses.ServiceRequestResData;
import com.tallador.digitaldriver.Screens.Subscription.modelClasses.UpdatePackageResData;
import com.tallador.digitaldriver.Screens.Subscription.modelClasses.TalladorServiceReq;
import com.tallador.digitaldriver.Screens.TrafficAlertModal.GetMyTrafficEventRequestsResData;
import com.tallador.digitaldriver.Screens.TrafficAlertModal.GetTrafficEventsByRadiusMineResData;
import com.tallador.digitaldriver.Screens.TripDetails.modelClasses.GetSpeedbreakerData;
import com.tallador.digitaldriver.Screens.TripDetails.modelClasses.getMapForPremiumUserReq;
import com.tallador.digitaldriver.Screens.TripInfo.modelClasses.UpdateShakeEventsByCoordinateReq;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.CheckActivateReq;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.GetOrganizationNameReq;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.GetcallsettingsReq;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.GetprofileReq;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.UpdatecallsettingsReq;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.UpdateprofileReq;
import com.tallador.digitaldriver.Screens.TalladorServices.GetTalladorServicesResData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface JsonPlaceHolderApi {


    //Login==================================================================================

    //User login
    @FormUrlEncoded
    @POST("api/Driver/UserLogin")
    Call<LoginReq> login(@Field("Phone") String Phone, @Field("fireBaseToken") String token, @Field("apiKey") String key);


    //Account login with a Firebase id token
    @FormUrlEncoded
    @POST("api/Account/UserLogin")
    Call<LoginReq> loginAccount(@Field("Phone") String Phone, @Field("fireBaseToken") String token, @Field("apiKey") String key,
                                @Field("firebaseIdToken") String firebaseIdToken);

   //User profile data=========================================================================

    //Check Drive safe status
    @FormUrlEncoded
    @POST("api/Driver/CheckActivateUsingDriverPhone")
    Call<CheckActivateReq> checkActivate(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken, @Field("apiKey") String apiKey,
                                         @Field("DriverPhone") String DriverPhone);

    //Get call settings
    @FormUrlEncoded
    @POST("api/Driver/Getcallsettings")
    Call<GetcallsettingsReq> getCallsettings(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken, @Field("apiKey") String apiKey);

    //Get user profile data
    @FormUrlEncoded
    @POST("api/Driver/GetuserUsingDriverPhone")
    Call<GetprofileReq> getUser(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken, @Field("apiKey") String apiKey,
                                @Field("DriverPhone") String DriverPhone);

    //Get max speed
    @FormUrlEncoded
    @POST("api/Driver/Getmaxspeed")
    Call<GetmaxspeedReq> getMaxspeed(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken, @Field("apiKey") String apiKey,
                                     @Field("DriverPhone") String DriverPhone);


    //Get paginated trip lists
    @FormUrlEncoded
    @POST("api/Driver/GetTripListEvidenceByUseridpaginated")
    Call<GettripinfoReq> getTripinfoPaginated(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken, @Field("apiKey") String apiKey,
                                              @Field("pageNumber") int pageNumber, @Field("rowspPage") int rowspPage);


    //Get organization name
    @FormUrlEncoded
    @POST("api/Driver/GetOrganizationName")
    Call<GetOrganizationNameReq> getOrganizationName(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken, @Field("apiKey") String apiKey,
                                                     @Field("organizationCode") String organizationCode);


    //Update User profile==========================================================================

    //Update call settings
    @FormUrlEncoded
    @POST("api/Driver/Updatecallsettings")
    Call<UpdatecallsettingsReq> updateCallsettings(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken, @Field("apiKey") String apiKey,
                                                   @Field("calltype") Integer calltype, @Field("terminateText") String terminateText);



    //Update user profile data
    @FormUrlEncoded
    @POST("api/Driver/Updateuserprofile")
    Call<UpdateprofileReq> updateProfile(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken, @Field("apiKey") String apiKey,
                                         @Field("Name") String Name, @Field("NidNum") String NidNum, @Field("Email") String Email,
                                         @Field("Usertype") Integer Usertype, @Field("organizationName") String organizationName,
                                         @Field("ProfileImageLink") String ProfileImageLink, @Field("BirthDate") String BirthDate);


    //Trip==============================================================================================

    //Get Map For Premium User
    @FormUrlEncoded
    @POST("api/Driver/getMapForPremiumUserUsingDriverPhone")
    Call<getMapForPremiumUserReq> GetMapForPremiumUser(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken, @Field("apiKey") String apiKey,
                                                       @Field("tripId") Integer tripId, @Field("driverPhone") String driverPhone);


    //Set the max speed
    @FormUrlEncoded
    @POST("api/Driver/UpdatemaxspeedUsingDriverPhone")
    Call<GetmaxspeedReq> Updatemaxspeed(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken, @Field("apiKey") String apiKey,
                                        @Field("MaxSpeedKMPH") Double MaxSpeedKMPH, @Field("IsDriverSelf") Boolean IsDriverSelf,
                                        @Field("DriverPhone") String DriverPhone);

    //Update trip feedback
    @FormUrlEncoded
    @POST("api/Driver/UpdateFeedback")
    Call<UpdatetripfeedbackReq> updateTripfeedback(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken, @Field("apiKey") String apiKey,
                                                   @Field("tripid") int tripid, @Field("lowlight") Boolean lowlight, @Field("glass") Boolean glass,
                                                   @Field("addfeedback") String addfeedback, @Field("isApp") Boolean isApp,
                                                   @Field("isTrip") Boolean isTrip,@Field("failaralm") Boolean failaralm,
                                                   @Field("everything_alright") Boolean everything_alright);


    //Trip evidence=========================================================================================

    //Update Trip Evidence
    @POST("api/Driver/UpdateTripEvidence")
    Call<UpdateTripEvidenceResData> UpdateTripEvidence(
            @Body UpdateTripEvidenceReq updateTripEvidenceReq);

    //Update trip start with passengers
    @POST("api/Driver/UpdateTripWithPassengers")
    Call<UpdatetripinfoReq> UpdateTripWithPassengers(
            @Body UpdateTripWithPassengersReq update
    );

    //SaveFcmToken
    @FormUrlEncoded
    @POST("api/Driver/SaveFcmToken")
    Call<GetBaseResponse> SaveFcmToken(@Field("Phone") String Phone,@Field("AuthToken") String AuthToken,
                                            @Field("apiKey") String apiKey,@Field("FcmToken") String FcmToken);



    //Digital Driver Android App============================================================================================================

    //GetFeatureList
    @FormUrlEncoded
    @POST("api/V1/GetFeatureList")
    Call<GetFeatureListData> GetFeatureList(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                    @Field("apiKey") String apiKey);

    /**
     * Sends the date range as the plain strings fromDate and toDate, exactly as the caller formats
     * them; nothing here checks their format or that fromDate comes before toDate. IsDriver is a
     * boxed Boolean: a null value drops the key from the form body, while true or false is written
     * as the text true or false. The path takes DriverPhone alongside the caller's own Phone, so
     * both numbers travel in the same request.
     */
    @FormUrlEncoded
    @POST("api/Insight/getDrivingTrendUsingDriverPhone")
    Call<DrivingTrendResData> GetDrivingTrend(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                              @Field("apiKey") String apiKey,@Field("fromDate") String fromDate,
                                              @Field("toDate") String toDate,@Field("DriverPhone") String DriverPhone,
                                              @Field("IsDriver") Boolean IsDriver);

    //GetDrivers
    @FormUrlEncoded
    @POST("api/V1/GetDrivers")
    Call<driverProfileReq> GetDrivers(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                              @Field("apiKey") String apiKey);

    //GetDriver
    @FormUrlEncoded
    @POST("api/V1/GetDriver")
    Call<GetDriverResData> GetDriver(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                      @Field("apiKey") String apiKey,@Field("DriverPhone") String DriverPhone,
                                      @Field("CountryCode") String CountryCode);

    //HasDriver
    @FormUrlEncoded
    @POST("api/V1/HasVehicleDriver")
    Call<hasDriverRes> HasVehicleDriver(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                      @Field("apiKey") String apiKey,@Field("DriverPhone") String DriverPhone);

    //GetExpiryDateById
    @FormUrlEncoded
    @POST("api/V1/GetExpiryDateById")
    Call<GetExpiryDateByIdResData> GetExpiryDateById(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                         @Field("apiKey") String apiKey,@Field("DriverPhone") String DriverPhone);

    //GetDriveSafeTripListPaginated
    @FormUrlEncoded
    @POST("api/V1/GetDriveSafeTripListPaginatedUsingDriverPhone")
    Call<driverTriplistReq> GetDriveSafeTripListPaginated(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                        @Field("apiKey") String apiKey,@Field("DriverPhone") String DriverPhone,
                                                          @Field("PageNumber") Integer PageNumber,@Field("RowspPage") Integer RowspPage,
                                                          @Field("CompanyId") Integer CompanyId);

    //CreateDriver
    @FormUrlEncoded
    @POST("api/V1/CreateDriver")
    Call<GetBaseResponse> CreateDriver(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                            @Field("apiKey") String apiKey,@Field("DriverId") Integer DriverId,
                                                            @Field("DriverPhone") String DriverPhone,@Field("DriverName") String DriverName,
                                                            @Field("CountryCode") String CountryCode );

    //DeleteDriver
    @FormUrlEncoded
    @POST("api/V1/DeleteDriver")
    Call<GetBaseResponse> DeleteDriver(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                               @Field("apiKey") String apiKey,@Field("DriverId") Integer DriverId);

    //Get Evidence Id of a trip
    @POST("api/Driver/GetEvidenceId")
    Call<GetEvidenceIdResData> GetEvidenceId(@Body GetEvidenceIdReq getEvidenceIdReq);

    /**
     * Pages through one trip's evidence using PageNumber and RowspPage, spelled with capitals,
     * unlike the lowercase pageNumber and rowspPage keys of getTripinfoPaginated. Here all three
     * numbers are boxed Integers, so a null page argument is omitted from the body instead of
     * being sent as zero. getTripinfoPaginated uses primitive int, so its page values are always
     * present.
     */
    @FormUrlEncoded
    @POST("api/V1/GetDriveSafeEvidenceList")
    Call<evidenceListDataRes> GetDriveSafeEvidenceList(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                       @Field("apiKey") String apiKey,@Field("TripId") Integer TripId,
                                                       @Field("PageNumber") Integer PageNumber,@Field("RowspPage") Integer RowspPage);

    /**
     * Posts TripId together with DriverPhone and parses the reply into the shared GetBaseResponse
     * model. As with every method here, the returned Call runs only once: executing or enqueuing
     * the same Call a second time throws, so a retry must call clone() and run the copy.
     */
    @FormUrlEncoded
    @POST("api/V1/RequestForInTripEvidence")
    Call<GetBaseResponse> RequestForInTripEvidence(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                          @Field("apiKey") String apiKey,@Field("TripId") Integer TripId,
                                                          @Field("DriverPhone") String DriverPhone);



    //FCM Functions===========================================================================================================================

    @FormUrlEncoded
    @POST("api/Driver/SendFcmForEvidence")
    Call<sendFcmNotificationReq> SendFcmForEvidence(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                 @Field("apiKey") String apiKey,@Field("isAccident") Boolean isAccident,
                                                 @Field("isThreat") Boolean isThreat,@Field("ImageLink") String ImageLink,
                                                 @Field("language") String language,@Field("tripId") Integer tripId);

    /**
     * isDriveSafeUser is declared as an Integer, not a Boolean, so it goes out as a decimal number
     * such as 1 rather than as true or false; changing its Java type would change the text the
     * server receives. TripId and EvidenceId are also boxed, so leaving either null removes that
     * key from the request entirely.
     */
    @FormUrlEncoded
    @POST("api/Driver/SendFcmForRequestEvidence")
    Call<GetBaseResponse> SendFcmForRequestEvidence(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                    @Field("apiKey") String apiKey,@Field("TripId") Integer TripId,
                                                    @Field("EvidenceId") Integer EvidenceId,@Field("OwnerPhone") String OwnerPhone,
                                                    @Field("messageLanguage") String messageLanguage,@Field("isDriveSafeUser") Integer isDriveSafeUser);


    /**
     * Packs many boxed flags into one form body. Any argument left null is dropped from the
     * encoded body, so a caller can pass only the values that matter for a given notification and
     * leave the rest null. currentSpeed is a Double and is written with Double.toString, so 72.5
     * is sent as 72.5 and 80.0 is sent as 80.0, not 80. numPassenger is an Integer and follows the
     * same rule for null.
     */
    @FormUrlEncoded
    @POST("api/Driver/SendFcmNotificationToVehicleOwner")
    Call<sendFcmNotificationReq> SendFcmNotificationToVehicleOwner(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                                   @Field("apiKey") String apiKey,@Field("numPassenger") Integer numPassenger,
                                                                   @Field("isStarttrip") Boolean isStarttrip,@Field("isDrowsiness") Boolean isDrowsiness,
                                                                   @Field("isMaxspeed") Boolean isMaxspeed,@Field("currentSpeed") Double currentSpeed,
                                                                   @Field("isLocationOff") Boolean isLocationOff,@Field("messageLanguage") String messageLanguage,
                                                                   @Field("isThreat") Boolean isThreat,@Field("ImageLink") String ImageLink);



    //Tallador services
    @FormUrlEncoded
    @POST("api/Service/GetTalladorServices")
    Call<GetTalladorServicesResData> GetTalladorServices(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                        @Field("apiKey") String apiKey);

    //Subscription plan
    @FormUrlEncoded
    @POST("api/V2/GetPlanData2")
    Call<GetPlanDataResData> GetPlanData(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                           @Field("apiKey") String apiKey);


    //Subscription
    @FormUrlEncoded
    @POST("api/Service/UpdateSubscription2")
    Call<UpdatePackageResData> UpdateSubscription(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                           @Field("apiKey") String apiKey,@Field("DriverPhone") String DriverPhone,
                                                  @Field("DriveSafeSubscriptionPlan") Integer DriveSafeSubscriptionPlan,
                                                  @Field("HasDigitalDriverFullSolution") Boolean HasDigitalDriverFullSolution,
                                                  @Field("preSetteledCustomerPrice") Double preSetteledCustomerPrice);

    //Subscription
    @FormUrlEncoded
    @POST("api/Service/UpdateSubscriptionById2")
    Call<UpdatePackageResData> UpdateSubscriptionById(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                           @Field("apiKey") String apiKey,@Field("DriverPhone") String DriverPhone,
                                                  @Field("DriveSafeSubscriptionPlan") Integer DriveSafeSubscriptionPlan,
                                                  @Field("HasDigitalDriverFullSolution") Boolean HasDigitalDriverFullSolution,
                                                  @Field("preSetteledCustomerPrice") Double preSetteledCustomerPrice,
                                                  @Field("DriverId") Integer DriverId,@Field("DriveSafeSubscriptionType") Integer DriveSafeSubscriptionType);

    //Subscription
    @FormUrlEncoded
    @POST("api/Service/UpdateSubscriptionById2USD")
    Call<UpdatePackageResData> UpdateSubscriptionByIdUSD(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                      @Field("apiKey") String apiKey,@Field("DriverPhone") String DriverPhone,
                                                      @Field("DriveSafeSubscriptionPlan") Integer DriveSafeSubscriptionPlan,
                                                      @Field("HasDigitalDriverFullSolution") Boolean HasDigitalDriverFullSolution,
                                                      @Field("preSetteledCustomerPrice") Double preSetteledCustomerPrice,
                                                      @Field("DriverId") Integer DriverId,@Field("DriveSafeSubscriptionType") Integer DriveSafeSubscriptionType,
                                                      @Field("preSetteledCustomerPriceUSD") Double preSetteledCustomerPriceUSD);


    //Subscription
    @FormUrlEncoded
    @POST("api/Service/UpdateSubscription2USD")
    Call<UpdatePackageResData> UpdateSubscriptionUSD(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                                 @Field("apiKey") String apiKey,@Field("DriverPhone") String DriverPhone,
                                                                 @Field("DriveSafeSubscriptionPlan") Integer DriveSafeSubscriptionPlan,
                                                                 @Field("HasDigitalDriverFullSolution") Boolean HasDigitalDriverFullSolution,
                                                                 @Field("preSetteledCustomerPrice") Double preSetteledCustomerPrice,
                                                                 @Field("preSetteledCustomerPriceUSD") Double preSetteledCustomerPriceUSD);



                                                            //Package type
    @FormUrlEncoded
    @POST("api/Service/UpdatePackageType")
    Call<GetBaseResponse> UpdatePackageType(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                            @Field("apiKey") String apiKey,@Field("DriverPhone") String DriverPhone,
                                            @Field("DriveSafeSubscriptionType") Integer DriveSafeSubscriptionType);

    //Package type
    @FormUrlEncoded
    @POST("api/Service/UpdatePackageTypeById")
    Call<GetBaseResponse> UpdatePackageTypeById(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                            @Field("apiKey") String apiKey,@Field("DriverPhone") String DriverPhone,
                                            @Field("DriveSafeSubscriptionType") Integer DriveSafeSubscriptionType,
                                                @Field("DriverId") Integer DriverId);


    /**
     * Takes only the three common fields, like GetTalladorServices, GetPlanData,
     * GetAccidentalCoverage and CheckFuelAmountCondition. The request is the same for each of
     * them; only the Call type parameter differs, and that parameter sets the class the converter
     * parses the response body into. Changing it therefore changes parsing, not what is sent.
     */
    @FormUrlEncoded
    @POST("api/Service/GetStaticConfigurations")
    Call<getStaticConfigurationsData> GetStaticConfigurations(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                               @Field("apiKey") String apiKey);

//Get data for Pyment page
    @FormUrlEncoded
    @POST("api/Service/GetDataForPayment")
    Call<UpdatePackageResData> GetDataForPayment(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                 @Field("apiKey") String apiKey,@Field("DriverPhone") String DriverPhone);

    //Send a service request
    @POST("api/Service/ServiceRequest")
    Call<ServiceRequestResData> ServiceRequest(
            @Body TalladorServiceReq serviceRequestData
    );

    //Send a service request in USD
    @POST("api/Service/ServiceRequestUSD")
    Call<ServiceRequestResData> ServiceRequestUSD(
            @Body TalladorServiceReq serviceRequestData
    );



    //Accidental coverage==============================================================================================================

    @FormUrlEncoded
    @POST("api/V2/GetAccidentalCoverage")
    Call<GetAccidentalCoverageResData> GetAccidentalCoverage(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                  @Field("apiKey") String apiKey);

    //Traffic Events==========================================================================
    @FormUrlEncoded
    @POST("api/Traffic/GetActiveTrafficEventsByRadius")
    Call<GetTrafficEventsByRadiusResData> GetActiveTrafficEventsByRadius(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                                         @Field("apiKey") String apiKey,@Field("Latitude") Double Latitude,
                                                                         @Field("Longitude") Double Longitude,@Field("Radius") Double Radius);

    /**
     * Reports a traffic event using EventTypeId, a readable LocationText and a coordinate pair.
     * Latitude and Longitude are Doubles, so a value such as 23.8103 is sent as the text 23.8103
     * without rounding. DriverId is an Integer and is omitted when null. The form encoding
     * percent-escapes any spaces, commas or ampersands in LocationText, so free text reaches the
     * server intact.
     */
    @FormUrlEncoded
    @POST("api/Traffic/UpdateTrafficEvent")
    Call<GetBaseResponse> UpdateTrafficEvent(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                     @Field("apiKey") String apiKey,@Field("EventTypeId") Integer EventTypeId,
                                                     @Field("LocationText") String LocationText,@Field("Latitude") Double Latitude,
                                                                         @Field("Longitude") Double Longitude,@Field("DriverId") Integer DriverId);

    /**
     * Sends just the event's UniqueId string on top of the common fields and parses the reply into
     * SaveTrafficResponseResData rather than the shared base response. UniqueId is also the key
     * for CancelTrafficEvent, DoneTrafficEvent and RequestAgainTrafficEvent.
     */
    @FormUrlEncoded
    @POST("api/Traffic/SaveTrafficResponse")
    Call<SaveTrafficResponseResData> SaveTrafficResponse(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                             @Field("apiKey") String apiKey,@Field("UniqueId") String UniqueId);

    /**
     * Identifies the event by its UniqueId string. ExpireTrafficEvent instead sends an Integer
     * EventId, so the two calls need different identifiers from the caller, and one cannot be
     * passed in place of the other without changing the wire key.
     */
    @FormUrlEncoded
    @POST("api/Traffic/CancelTrafficEvent")
    Call<GetBaseResponse> CancelTrafficEvent(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                             @Field("apiKey") String apiKey,@Field("UniqueId") String UniqueId);

    /**
     * This is the only traffic method that sends an Integer EventId, not a UniqueId string. A null
     * EventId removes the key from the body, so the request then carries only Phone, AuthToken and
     * apiKey.
     */
    @FormUrlEncoded
    @POST("api/Traffic/ExpireTrafficEvent")
    Call<GetBaseResponse> ExpireTrafficEvent(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                             @Field("apiKey") String apiKey,@Field("EventId") Integer EventId);


    /**
     * Has the same form shape as CancelTrafficEvent, the three common fields plus UniqueId; only
     * the path differs. Calling the wrong one of the two sends an identical body to a different
     * endpoint, so the method choice alone decides the action.
     */
    @FormUrlEncoded
    @POST("api/Traffic/DoneTrafficEvent")
    Call<GetBaseResponse> DoneTrafficEvent(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                             @Field("apiKey") String apiKey,@Field("UniqueId") String UniqueId);

    /**
     * Re-sends an existing request keyed by UniqueId together with a fresh coordinate pair. The
     * caller supplies the current Latitude and Longitude, and nothing here reuses coordinates from
     * an earlier UpdateTrafficEvent call.
     */
    @FormUrlEncoded
    @POST("api/Traffic/RequestAgainTrafficEvent")
    Call<GetBaseResponse> RequestAgainTrafficEvent(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                           @Field("apiKey") String apiKey,@Field("Latitude") Double Latitude,
                                           @Field("Longitude") Double Longitude,@Field("UniqueId") String UniqueId);
    /**
     * Carries no filter or paging fields, only the three common values, so whichever requests come
     * back are chosen from those credentials alone.
     */
    @FormUrlEncoded
    @POST("api/Traffic/GetMyTrafficEventRequests")
    Call<GetMyTrafficEventRequestsResData> GetMyTrafficEventRequests(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                       @Field("apiKey") String apiKey);

    /**
     * Takes exactly the same fields as GetActiveTrafficEventsByRadius, with Latitude, Longitude
     * and Radius as Doubles. Only the path and the response model
     * GetTrafficEventsByRadiusMineResData differ, so switching between the two calls changes which
     * parser reads the reply.
     */
    @FormUrlEncoded
    @POST("api/Traffic/GetActiveTrafficEventsByRadiusIncludingMine")
    Call<GetTrafficEventsByRadiusMineResData> GetActiveTrafficEventsByRadiusIncludingMine(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                                         @Field("apiKey") String apiKey,@Field("Latitude") Double Latitude,
                                                                         @Field("Longitude") Double Longitude,@Field("Radius") Double Radius);


    //get fuel price
    @FormUrlEncoded
    @POST("api/Refuel/GetFuelPriceList")
    Call<GetFuelPriceListResponse> GetFuelPriceList(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                         @Field("apiKey") String apiKey);

    //get area list of a city
    @FormUrlEncoded
    @POST("api/Refuel/GetAreas")
    Call<GetAreaListResponseList> GetAreas(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                  @Field("apiKey") String apiKey,@Field("city") String city);


    /**
     * FuelStationId is a String key here, and SaveDataFromJsonUi sends it the same way.
     * ChangeOrderStatus sends a lowercase fuelStationId as an Integer, so a station id taken from
     * one call must be converted before it is passed to the other.
     */
    @FormUrlEncoded
    @POST("api/Refuel/GetFuelStations")
    Call<GetFuelStationRes> GetFuelStations(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                    @Field("apiKey") String apiKey,@Field("FuelStationId") String FuelStationId);


    //get fuel stations of an area
    @FormUrlEncoded
    @POST("api/Refuel/GetFuelStationsByArea")
    Call<GetFuelStationListResponseList> GetFuelStationsByArea(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                               @Field("apiKey") String apiKey, @Field("area") Integer area);

    /**
     * Sends every order value as a string, including totalAmount, so the caller formats the amount
     * itself and nothing here converts or validates it as a number. serviceId is the only Integer
     * field. Compared with SaveDataFromJsonUiDriver, this variant adds VehicleId; the two methods
     * otherwise send the same keys to different paths.
     */
    @FormUrlEncoded
    @POST("api/Refuel/SaveDataFromJsonUi")
    Call<GetServiceRequestResponse> SaveDataFromJsonUi(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                                   @Field("apiKey") String apiKey, @Field("serviceId") Integer serviceId,
                                                                   @Field("VehicleId") String VehicleId,
                                                                   @Field("totalAmount") String totalAmount,
                                                                   @Field("FuelType") String FuelType,
                                                                   @Field("FuelStationId") String FuelStationId,
                                                                   @Field("City") String City,
                                                                   @Field("area") String area);


    /**
     * Has the same fields as SaveDataFromJsonUi except VehicleId, which is absent, so this request
     * never carries a vehicle choice. Both methods parse the reply into GetServiceRequestResponse.
     */
    @FormUrlEncoded
    @POST("api/Refuel/SaveDataFromJsonUiDriver")
    Call<GetServiceRequestResponse> SaveDataFromJsonUiDriver(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                       @Field("apiKey") String apiKey, @Field("serviceId") Integer serviceId,
                                                       @Field("totalAmount") String totalAmount,
                                                       @Field("FuelType") String FuelType,
                                                       @Field("FuelStationId") String FuelStationId,
                                                       @Field("City") String City,
                                                       @Field("area") String area);

    /**
     * Sends only the common fields. The returned CheckFuelAmountConditionResData is the only thing
     * that varies between calls, so any amount limits come from the response and not from
     * arguments.
     */
    @FormUrlEncoded
    @POST("api/Refuel/CheckFuelAmountCondition")
    Call<CheckFuelAmountConditionResData> CheckFuelAmountCondition(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                       @Field("apiKey") String apiKey);

    /**
     * Fetches one transaction by serviceRequestId, an Integer; a null id is dropped from the form
     * body instead of being sent as zero or as an empty value.
     */
    @FormUrlEncoded
    @POST("api/Refuel/GetFlexiFuelTransactionDetailForDriver")
    Call<GetFlexiFuelTransactionDetailForDriverResponse> GetFlexiFuelTransactionDetailForDriver(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                         @Field("apiKey") String apiKey, @Field("serviceRequestId") Integer serviceRequestId);


    /**
     * Paginates orders with lowercase pageNumber and rowspPage, as boxed Integers, plus
     * DriverPhone. GetOrderListForDriverScreenDriver sends these same keys and adds date,
     * fuel-type and sinceBeginning filters, and both methods parse into
     * GetFlexiFuelOrderListResponse.
     */
    @FormUrlEncoded
    @POST("api/Refuel/GetOrderListForDriverScreen")
    Call<GetFlexiFuelOrderListResponse> GetOrderListForDriverScreen(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                                         @Field("apiKey") String apiKey,@Field("pageNumber") Integer pageNumber,
                                                                         @Field("rowspPage") Integer rowspPage,
                                                                         @Field("DriverPhone") String DriverPhone
    );

    /**
     * Extends the GetOrderListForDriverScreen request with fromDate, toDate, fuelType and the
     * Boolean sinceBeginning. The dates are strings passed through as given. Any filter left null
     * is left out of the body, so a caller can send sinceBeginning alone and omit the date range.
     */
    @FormUrlEncoded
    @POST("api/Refuel/GetOrderListForDriverScreenDriver")
    Call<GetFlexiFuelOrderListResponse> GetOrderListForDriverScreenDriver(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                                    @Field("apiKey") String apiKey,@Field("pageNumber") Integer pageNumber,
                                                                    @Field("rowspPage") Integer rowspPage,
                                                                    @Field("DriverPhone") String DriverPhone,
                                                                          @Field("fromDate") String fromDate,
                                                                          @Field("toDate") String toDate,
                                                                          @Field("fuelType") String fuelType,
                                                                          @Field("sinceBeginning") Boolean sinceBeginning
    );

    /**
     * Sends fuelFillingProof and odometerImage as plain strings, not file parts, so whatever these
     * hold must already be text, for example a link to an uploaded image. Form encoding
     * percent-escapes characters such as &, = and /, so a link containing a query string reaches
     * the server unchanged. orderId and fuelStationId are Integers.
     */
    @FormUrlEncoded
    @POST("api/Refuel/ChangeOrderStatus")
    Call<GetBaseResponse> ChangeOrderStatus(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                    @Field("apiKey") String apiKey,@Field("orderId") Integer orderId,
                                                    @Field("fuelStationId") Integer fuelStationId,
                                                    @Field("fuelFillingProof") String fuelFillingProof,
                                                    @Field("odometerImage") String odometerImage);

    /**
     * Takes only the three common fields and returns GetVehicleListResponse. SaveDataFromJsonUi
     * accepts a VehicleId string, so an id taken from this list has to be passed as a string
     * there.
     */
    @FormUrlEncoded
    @POST("api/Refuel/GetVehicleInfoWithDriverdata")
    Call<GetVehicleListResponse> GetVehicleInfoWithDriverdata(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                          @Field("apiKey") String apiKey);

    /**
     * Filters refuel history by DriverPhone, a fromDate and toDate string pair, and fuelType.
     * GetRefuelHistoryByDateGroup sends the same keys plus groupbyVal, so the two can be fed from
     * the same filter inputs.
     */
    @FormUrlEncoded
    @POST("api/Refuel/GetRefuelHistoryRecent")
    Call<GetRefuelHistoryRecentResData> GetRefuelHistoryRecent(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                        @Field("apiKey") String apiKey,@Field("DriverPhone") String DriverPhone,
                                        @Field("fromDate") String fromDate,@Field("toDate") String toDate,
                                        @Field("fuelType") String fuelType);

    /**
     * Adds groupbyVal, an Integer sent as a plain decimal, to the filters of
     * GetRefuelHistoryRecent. The reply parses into GetRefuelHistoryByDateGroupResData instead of
     * the recent-history model.
     */
    @FormUrlEncoded
    @POST("api/Refuel/GetRefuelHistoryByDateGroup")
    Call<GetRefuelHistoryByDateGroupResData> GetRefuelHistoryByDateGroup(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                       @Field("apiKey") String apiKey,@Field("DriverPhone") String DriverPhone,
                                                       @Field("fromDate") String fromDate,@Field("toDate") String toDate,
                                                       @Field("fuelType") String fuelType,@Field("groupbyVal") Integer groupbyVal);

    /**
     * Reads the current thresholds with only the common fields. UpdateShakeThresholdData writes
     * the same group of settings, so a settings screen can load with this call and save with that
     * one.
     */
    @FormUrlEncoded
    @POST("api/V2/GetShakeThresholdData")
    Call<GetShakeThresholdResData> GetShakeThresholdData(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                             @Field("apiKey") String apiKey);

    /**
     * Requests speed breaker data for one trip by TripId. Here the key is capitalized, unlike the
     * lowercase tripId of GetMapForPremiumUser and SendFcmForEvidence.
     */
    @FormUrlEncoded
    @POST("api/V2/GetSpeedbreakerData")
    Call<GetSpeedbreakerData> GetSpeedbreakerData(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                             @Field("apiKey") String apiKey, @Field("TripId") Integer TripId);

    /**
     * Writes five Double thresholds in a single form body. Each boxed value that is null is
     * dropped from the body, so a caller that passes only one non-null threshold sends just that
     * key. Values go out through Double.toString, so 0.5 is sent as 0.5 and 3.0 as 3.0.
     */
    @FormUrlEncoded
    @POST("api/V2/UpdateShakeThresholdData")
    Call<GetBaseResponse> UpdateShakeThresholdData(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                          @Field("apiKey") String apiKey, @Field("MinishakeThreshold") Double MinishakeThreshold,
                                                   @Field("SpeedBreakerThreshold") Double SpeedBreakerThreshold,
                                                   @Field("AccidentThreshold") Double AccidentThreshold,
                                                   @Field("SpeedbreakerMaxDistanceInMeter") Double SpeedbreakerMaxDistanceInMeter,
                                                   @Field("speedbreakerSureVal") Double speedbreakerSureVal);

    /**
     * Queries by a point and a radius, using the same Latitude, Longitude and Radius Double keys
     * as the traffic radius calls. The numbers pass through unchanged, so the radius unit must
     * match whatever the traffic calls use for the same value.
     */
    @FormUrlEncoded
    @POST("api/V2/GetSpeedBreakerDataByCoordinate")
    Call<GetSpeedBreakerDataByCoordinateResData> GetSpeedBreakerDataByCoordinate(@Field("Phone") String Phone, @Field("AuthToken") String AuthToken,
                                                       @Field("apiKey") String apiKey, @Field("Latitude") Double Latitude,
                                                       @Field("Longitude") Double Longitude,@Field("Radius") Double Radius);

    @POST("api/V2/UpdateShakeEventsByCoordinate")
    Call<UpdateShakeEventsByCoordinatesResData> UpdateShakeEventsByCoordinate(
            @Body UpdateShakeEventsByCoordinateReq ShakeMapReq
    );

    @POST("api/V2/UpdateSpeedbreakerMap")
    Call<GetBaseResponse> UpdateSpeedbreakerMap(
            @Body UpdateSpeedbreakerMapReq SpeedbreakerDataReq
    );
}
