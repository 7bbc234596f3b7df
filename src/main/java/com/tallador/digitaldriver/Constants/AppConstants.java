/*
 * Keeps process-wide settings and shared runtime state as public static fields: sensor thresholds,
 * event and package type codes, geofence sizes and lifetimes, feature ids, and the flags,
 * counters, lists and last-seen values that other code reads and overwrites while a trip runs.
 * Almost every field is mutable and there is no synchronization, so writers and readers on
 * different threads share whatever value was written last. Reference fields declared without an
 * initializer, such as the queues, lists, geofence lists and JSON array, hold null until other
 * code assigns them. Only the geofence lifetimes, detection interval, broadcast action, radius
 * defaults and CONFIDENCE are final.
 */
package com.tallador.digitaldriver.Constants;

import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.tallador.digitaldriver.GeneralModelClasses.FeatureList;
import com.tallador.digitaldriver.GeneralModelClasses.SpeedbreakerByDistance;
import com.tallador.digitaldriver.GeneralModelClasses.TrafficEvent;
import com.tallador.digitaldriver.Screens.TripInfo.modelClasses.ShakeEventData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;

public class AppConstants {

    /**
     * Both timestamps stay null until a detection stores a value, so readers must allow for null.
     */
    public static String threatDetectedDatetime;
    public static String accidentDetectedDatetime;

    /**
     * A boxed Integer starting at 0; each increment creates or looks up a new Integer object
     * rather than changing this one in place.
     */
    public static Integer check_la_not_update_counter = 0;

    /**
     * Declared only as the Queue interface with no initializer, so the code that assigns it
     * chooses the implementation, and any use before that assignment meets null.
     */
    public static Queue<Integer> locationQueue;

    public static boolean isLauncherRunning = false;

    public static Integer prev_launcher_app;

    public static Queue<Integer> driverInVehicleQueue;
    public static int launcherRunningReported = 0;

    public static List<Integer> SBIdList;
    public static List<String> SBNegativeIdList;
    /**
     * These boxed Float readings start as null, and unboxing one into a float before it is set
     * throws NullPointerException.
     */
    public static  Float SBFinalGforceWhileAlert;
    public static Location SBLocationWhileAlert;
    public static Float SBGforceWhileAlert;
    public static Float SBRawSensorWhileAlert;
    public static Float SBPercentageChangeWhileAlert;
    public static List<Integer> TAIdList;
    public static List<Integer> SpeedbreakerIdList;

    public static int jobId = 1003;
    public static int empty_msg = 123;
    public static boolean job_schedule_started = false;
    public static boolean serviceStop = true;
    public static boolean appRunning = false;
    public static boolean runSchedulerOnce = true;
    public static int q_insert_Counter = 0;
    public static boolean isActivityUpdated = false;
    /**
     * Car and bike pairs share the same speed (10.0) and distance (6.0) defaults; only the average
     * threshold differs, 40.0 for car against 15.0 for bike.
     */
    public static double speedThreshold =   10.0;
    public static double speedThresholdBike =   10.0;
    public static double distanceThreshold =   6.0;
    public static double distanceThresholdBike =   6.0;
    public static double avgAwgThreshold =   40.0;
    public static double avgAwgThresholdBike =   15.0;
    /**
     * Two separate counts, 3 and 2, kept apart so each check can be tuned on its own.
     */
    public static int SpeedDistanceValidCounter = 3;
    public static int SpeedDistanceValidOneCounter = 2;
    /**
     * "NOT UPDATED" together with a confidence of 0 is the starting state before any activity
     * result arrives; 0 is also below the final CONFIDENCE of 70.
     */
    public static String ActivityLabel = "NOT UPDATED";
    public static int ActivityConfidence = 0;
    public static double Speed = 0.0;
    public static double Distance = 0.0;
    public static boolean stopServiceListener = false;
    public static List<String> TrafficEventsIdListForNotification;
    public static List<String> TrafficEventsIdListViewedInMap;

    //Important Variables/...............................................................>>>>>>>>>>>>>>
    //driver sleeping

    public static float drowsinessDelayTime = 1.7f;
    public static int drowsinessNotificationDelayTime = 5;
    public static boolean sendNotificationForOneSleepLifetime = true;
    public static boolean isDriverInVehicle = false;
    public static boolean drowsinessDetectionWorking = true;

    public static int EvidenceImageForBasicUserMaxSize = 40;
    public static boolean saveEvidenceImageForBasicUser = true;
    /**
     * Being a HashSet, it keeps each string once, so a cap of 40 from the max-size field above
     * counts distinct names, not insertions.
     */
    public static HashSet<String> EvidenceImageArrayForBasicUser;

    public static boolean isAccidentDetectedInFullTrip = false;
    public static boolean isAccidentDetected = false;
    public static boolean stopTripForAccidentDetectedOnce = true;


    public static boolean isThreatDetectedInFullTrip = false;
    public static boolean isThreatDetected = false;

    public static Integer offlineAccidentCounter = 0;
    public static Integer offlineThreatCounter = 0;
    public static boolean allOfflineFileUploadDone = false;


    public static boolean stopTripCallOnce = true;


    public static boolean GforceAvailableForDistance = true;
    /**
     * Event type codes: accidents use 1, and road events use 100 to 107, where no field in this
     * class holds 104.
     */
    public static int AccidentType = 1;
    public static int SpeedBreakerType = 100;
    public static int RoadbumpType = 101;
    public static int TrafficJamType = 102;
    public static int RoadblockType = 103;
    public static int TrafficSergeantType = 105;
    public static int FuelHelpType = 106;
    public static int SOSType = 107;

    public static int LocationUpdatingCounterPerSec = 0;
    public static boolean isLocationUpdating = false;


    public static Location newLocation;
    public static Location oldLocation;

    public static int checkDistanceCounter = 0;
    public static int sleepingInitializeCounter = 0;


    /**
     * Distance-ordered event and speed-breaker lists, plus ranges in metres for the events; all
     * three are null until assigned.
     */
    public static List<TrafficEvent> TrafficEventListByDistances;
    public static List<Float> TrafficEventListRangeInM;
    public static List<SpeedbreakerByDistance> speedbreakerListByDistances;

    //Accident Physics.......................................>>>>>>>>>>>>>>>>>>>
    public static double AccidentThreshold = 3.0;
    /**
     * As set, the shock thresholds rise from mini-shake 1.5 through speed breaker 1.65 and the
     * alert-dialog ceiling 1.8 up to accident 3.0; changing one can reorder them.
     */
    public static double SpeedBreakerThreshold = 1.65;
    public static double MinishakeThreshold = 1.5;
    public static double SBThresholdMaxForAlertDialog = 1.8;

    /**
     * Null until a base g-force value is stored.
     */
    public static Float gForceBaseVal_temp;

    public static boolean shakeDetectionWorking = true;

    /**
     * Note the mixed units: this limit is 25 metres, while the coordinates radius below is 25
     * kilometres, which is 25,000 m.
     */
    public static double SpeedbreakerMaxDistanceInMeter = 25.0; // its in meter
    public static int SpeedbreakerCounter=0;
    public static double SpeedbreakerCoordinatesRadiusInKM=25.0; //In KM

    public static double TrafficEventCoordinatesRadiusInKM=10.0; //In KM

    public static boolean callShakeDataWithinRadius = false;
    public static boolean callTrafficEventsWithinRadius = false;

    /**
     * An org.json array and a typed list are kept side by side for shake events; both start as
     * null.
     */
    public static JSONArray shakeEventArray;
    public static List<ShakeEventData> ShakeDataList;

    /**
     * Both log switches default to off.
     */
    public static boolean IsShowAutoTripLog = false;
    public static boolean IsShowGforceLog = false;

    /**
     * Both half-kilometre values equal 500 m, the same as the parent geofence radius default.
     */
    public static double MinDistanceFrromSpeedbreakerCenterRadiusInKM = 0.5;
    public static double distanceOfSpeedbreakerForWarningInKM = 0.5;
    //***************************************************>>>>>>>>>>>>>>>>>
    // Important Variables >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    public static ArrayList<Geofence> childGeofenceList;
    /**
     * Like the geofence lists around it, null until built elsewhere.
     */
    public static ArrayList<Geofence> ChildTAGeofenceList;

    /**
     * All three geofence lifetimes are one hour.
     */
    public static final long CHILD_GEOFENCE_EXPIRATION_IN_HOURS =   1;
    public static final long PARENT_GEOFENCE_EXPIRATION_IN_HOURS =   1;
    public static final long TA_PARENT_GEOFENCE_EXPIRATION_IN_HOURS =   1;

    /**
     * The hour value is a long, so the product is long arithmetic: 1 * 60 * 60 * 1000 = 3,600,000
     * ms, with no int overflow even for larger hour counts.
     */
    public static final long CHILD_GEOFENCE_EXPIRATION_IN_MILLISECONDS=
            CHILD_GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000;
    public static final long PARENT_GEOFENCE_EXPIRATION_IN_MILLISECONDS=
            PARENT_GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000;

    public static final long TA_PARENT_GEOFENCE_EXPIRATION_IN_MILLISECONDS=
            TA_PARENT_GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000;

    /**
     * 3000 ms, one activity detection every 3 seconds.
     */
    public static final long DETECTION_INTERVAL_IN_MILLISECONDS = 3000;
    /**
     * Senders and receivers must use exactly this action string, or broadcasts will not match.
     */
    public static final String BROADCAST_DETECTED_ACTIVITY = "activity_intent";

    /**
     * These defaults are package-private, so code outside this package reaches them only through
     * the public mutable copies below: child 50 m, parent 500 m, traffic-alert child 1000 m.
     */
    static final float CHILD_GEOFENCE_RADIUS_IN_METERS = 50.0f;
    static final float PARENT_GEOFENCE_RADIUS_IN_METERS = 500.0f;
    static final float TA_CHILD_GEOFENCE_RADIUS_IN_METERS = 1000.0f;

    /**
     * Parent geofence ids start at 1 for both the speed-breaker and traffic-alert sets.
     */
    public static int ParentGeofenceId = 1;
    public static int ParentTAGeofenceId = 1;

    public static  ArrayList<Geofence> ParentGeofenceList;
    public static  ArrayList<Geofence> ParentTAGeofenceList;

    /**
     * A fixed confidence level of 70, on the 0 to 100 scale of ActivityConfidence.
     */
    public static final int CONFIDENCE = 70;

    /**
     * Mutable copies of the radius defaults, so the radius can change at runtime while the final
     * defaults stay intact.
     */
    public static float child_geofence_radius=CHILD_GEOFENCE_RADIUS_IN_METERS;
    public static float parent_geofence_radius=PARENT_GEOFENCE_RADIUS_IN_METERS;
    public static float ta_child_geofence_radius=TA_CHILD_GEOFENCE_RADIUS_IN_METERS;

    /**
     * The add and remove request flags start as true, and every registration flag below starts as
     * false.
     */
    public static boolean addChildGeofenceNow=true;
    public static boolean addParentGeofenceNow=true;
    public static boolean addTAChildGeofenceNow=true;
    public static boolean addTAParentGeofenceNow=true;

    public static boolean removeParentGeofenceNow=true;
    public static boolean removeTAParentGeofenceNow=true;

    public static boolean isChildGeofenceRegistered=false;
    public static boolean isParentGeofenceRegistered=false;
    public static boolean isTAParentGeofenceRegistered=false;
    public static boolean isTAChildGeofenceRegistered=false;
    public static boolean isParentRemoveGeofenceRegistered=false;
    public static boolean isTAParentRemoveGeofenceRegistered=false;


    public static Location parentCenterLocation;
    public static boolean isSBFixedAlertReceiver=false;

    public static  int OldSBRange=0;
    /**
     * Starts at -1 rather than 0, with the matching range at 0.
     */
    public static  int OldClosestSbId=-1;
    /**
     * Explicitly null until the first peak g-force is recorded.
     */
    public static Float MaxFGforceSBLifetime=null;
    public static boolean ifUserInAnyGeofenceNow=false;
    /**
     * An int of 10 beside a double of 50.0; neither states a unit, so check the code that reads
     * them before changing either.
     */
    public static int MinDistanceFromSBToBeSureItCrossed=10;
    public static double RangeForSBCountWithinCertainRange = 50.0;
    public static int TotalSBCountWithinCertainRange=0;
    public static double SBThresholdForAlert=10.0;
    public static boolean isSBAlertEnabled = true;

    public static boolean isSpeedbreakerAlertTimingStarted=false;

    public static boolean isTTSTalking = false;

    public static boolean isTrafficAlertReceiverRegistered=false;

    /**
     * The speed band for speed-breaker alerts runs from 6.0 to 40.0; keep the minimum below the
     * maximum.
     */
    public static double MinSpeedBeforeSBAlert=6.0;
    public static double MaxSpeedBeforeSBAlert=40.0;

    public static boolean isShakeEventDetectedRightNow=false;
    public static int isSBDetectedRightNowCounter=0;
    public static boolean isSBAlertShowingFromIconTap=false;

    public static boolean pipToStop=false;
    public static boolean DelayTimeStartedForTripEndAlert=true;
    public static boolean isNotFromOnBackpressedOnHome=true;
    public static boolean showTechnicalLogging=false;
    public static boolean isMediaPlaying=false;

    public static boolean SBDetectionWarningPause=false;
    public static int SBwarningPauseCounter=0;
    public static int DriveCarefullyOnceStartedCounter=0;
    public static boolean isAccidentBroadcasted=false;
    public static double DistanceForIsInVehicleCheck=0.0;

    public static boolean IsCameraScreenOn= true;

    /**
     * The starting value 2 is the same as PackagePremium below; the Checked flag starts false.
     */
    public static int UserPackageTypeDuringTrip = 2; // Package type of the user during the current trip
    public static boolean UserPackageTypeDuringTripChecked= false;




    /**
     * Counters start at 0 and receiver-registered flags start false for both foreground and
     * background location-off handling.
     */
    public static int LocationOffCounter = 0;
    public static boolean isLocationOffRRegistered = false;
    public static int BackgroundLocationOffCounter = 0;
    public static boolean isBLocationOffRRegistered = false;

    /**
     * 500 ms, half a second of vibration.
     */
    public static long alertVibrationTimeInMill = 500;

    /**
     * Package codes are 1, 2 and 4; no package field uses 3.
     */
    public static int PackageStandard = 1;
    public static int PackagePremium = 2;
    public static int PackageBiker = 4;

    /**
     * Plan codes take each value from 1 to 4 once.
     */
    public static int PlanFourMonths = 4;
    public static int PlanYearly = 3;
    public static int PlanMonthly = 2;
    public static int PlanFreemium = 1;

    public static boolean IsSubscriptionActive = true;

    public static boolean isShowHowToUse = false; // whether the how-to-use guide is shown for the current screen

    public static List<FeatureList> AppFeatureList;

    public static boolean isMuteUnmteRegistered = false;
    public static boolean MuteUnmteWarning = false;


    public static boolean isAutoTripStopped =false;
    /**
     * No pending event at start; null until a value is stored.
     */
    public static String PendingEventToConfirm= null;



    /**
     * Null until a fixed speed-breaker alert id is stored.
     */
    public static Integer SBAlertFixedId= null;

    public static boolean userCalledTrafficAlert= false;

    /**
     * 10 minutes by name, which is 600,000 ms if a scheduler needs milliseconds.
     */
    public static Integer TrafficEventAPICallTimerInMin_default = 10;
    public static Boolean IsTripStopping = false;
    public static long DelayTimeForDriverLocUpdateInSec = 10;
    public static boolean IsTrafficEventTimerStarted = false;
    public static Integer TrafficEventIdAfterTimerStarted = 0;
    public static boolean isTEAlertRegistered = false;
    public static boolean refreshTETab= false;

    /**
     * A boxed Integer of 60000 whose unit is not stated here.
     */
    public static Integer SaveParameterAndGetTAListTimer = 60000;

    public static boolean isPlayCallerNamerReceiverRegistered = false;
    /**
     * Null until assigned, like the other event id lists.
     */
    public static List<String> AlreadyAlertedEventList;


/**
 * Feature ids run from 1 to 46 with each value used once, one per line.
 */
public static Integer feature_touch_protection = 1;
public static Integer feature_call_settings_listern_caller_name = 2;
public static Integer feature_trip_list = 3;
public static Integer feature_trip_details = 4;
public static Integer feature_trip_map = 5;
public static Integer feature_speed_breaker_map = 6;
public static Integer feature_trip_score = 7;
public static Integer feature_driving_insight = 8;
public static Integer feature_company_code_fleet = 9;
public static Integer feature_threat_detection = 10;
public static Integer feature_camera_screen_on_ff = 11;
public static Integer feature_accidental_detection = 12;
public static Integer feature_record_video = 13;
public static Integer feature_location_service = 14;
public static Integer feature_auto_trip_start = 15;
public static Integer feature_voice_control = 16;
public static Integer feature_traffic_alert = 17;
public static Integer feature_emergency_help = 18;
public static Integer feature_digital_refuel = 19;
public static Integer feature_high_speed_warning = 20;
public static Integer feature_speed_breaker_warning = 21;
public static Integer feature_speed_breaker_detection_sensitivity = 22;
public static Integer feature_google_map_view_trip_page = 23;
public static Integer feature_traffic_alert_map = 24;
public static Integer feature_bike_accidental_insurance = 25;
public static Integer feature_add_driver = 26;
public static Integer feature_driver_trip_list = 27;
public static Integer feature_driver_trip_details = 28;
public static Integer feature_driver_track_location = 29;
public static Integer feature_update_driver_max_speed_for_warning = 30;
public static Integer feature_ads_section = 31;
public static Integer feature_drowsiness_detection = 32;
public static Integer feature_attention_detection = 33;
public static Integer feature_speed_for_speed_breaker_warning = 34;
public static Integer feature_driver_list = 35;
public static Integer feature_driver_digital_refuel = 36;
public static Integer feature_driver_driving_insight = 37;
public static Integer feature_shake_detection = 38;
public static Integer feature_start_trip = 39;
public static Integer feature_fuel_help = 40;
public static Integer feature_location_tracking = 41;
public static Integer feature_traffic_alert_warning = 42;
public static Integer feature_emergency_help_warning = 43;
public static Integer feature_fuel_help_warning = 44;
public static Integer feature_call_receive_by_voice = 45;
/**
 * The highest feature id, 46.
 */
public static Integer feature_refuel_meter_mage_upload = 46;


}
