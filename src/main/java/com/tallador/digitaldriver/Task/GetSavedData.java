/*
 * Turns string values fetched from the Singleton store into typed settings, falling back to
 * AppConstants or literal defaults when a key gives null. Nearly every method first calls
 * Singleton.instance(context) and then reads through Singleton.instance(). Values are parsed with
 * Integer.parseInt, Double.parseDouble or Boolean.parseBoolean, so stored text that is not a
 * number makes the numeric getters throw NumberFormatException. Several thresholds branch on
 * GetPackageType to choose bike or general keys. The feature-list methods share
 * AppConstants.AppFeatureList and load it lazily from the stored JSON through saveFeatureList.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.util.Log;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GeneralModelClasses.FeatureList;
import com.tallador.digitaldriver.Singleton.Singleton;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class GetSavedData {

    /**
     * Only a stored value equal to 1 counts as a subscription. A null value gives false, and
     * non-numeric text throws from parseInt.
     */
    public static boolean HasSubscription(Context context) {
        // instance(context) comes first so that the no-argument instance() on the next line has a
        // store to read. Most getters below repeat this step.
        Singleton.instance(context);
        String hasSubscriptionStr = Singleton.instance().fetchValueString("hasSubscription");
        return hasSubscriptionStr != null && Integer.parseInt(hasSubscriptionStr) == 1;
    }

    /**
     * Returns the stored text unparsed, or null. GetMaxSpeed, GetLockscreen and GetAutoTrip behave
     * the same way with their own keys.
     */
    public static String GetExpiryDate(Context context) {
        Singleton.instance(context);
        String expiryDate = Singleton.instance().fetchValueString("ExpiryDate");
        return expiryDate;
    }

    /**
     * A missing package type falls back to 2. The biker checks below compare this value with
     * AppConstants.PackageBiker.
     */
    public static int GetPackageType(Context context) {
        Singleton.instance(context);
        int defaultPackage = 2;
        String packageTypeStr = Singleton.instance().fetchValueString("packageType");
        if (packageTypeStr != null) {
            return Integer.parseInt(packageTypeStr);
        }
        return defaultPackage;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case. Any other stored text
     * reads as false, the same as a missing key.
     */
    public static boolean GetActive(Context context) {
        Singleton.instance(context);
        boolean isActivate = false;
        String isActive = Singleton.instance().fetchValueString("isActivate");
        if (isActive != null) {
            isActivate = Boolean.parseBoolean(isActive);
        }
        return isActivate;
    }

    /**
     * Works like GetPackageType for the plan key, with a default of 2.
     */
    public static int GetPackagPlan(Context context) {
        Singleton.instance(context);
        int defaultPlan = 2;
        String packagePlanStr = Singleton.instance().fetchValueString("packagePlan");
        if (packagePlanStr != null) {
            return Integer.parseInt(packagePlanStr);
        }
        return defaultPlan;
    }

    public static boolean GetIsPaid(Context context) {
        Singleton.instance(context);
        boolean defaultValue = false;
        String isPaidStr = Singleton.instance().fetchValueString("IsDriveSafePaid");
        if (isPaidStr != null) {
            return Boolean.parseBoolean(isPaidStr);
        }
        return defaultValue;
    }

    public static String GetMaxSpeed(Context context) {
        Singleton.instance(context);
        String maxSpeed = Singleton.instance().fetchValueString("MaxSpeedKMPH");
        return maxSpeed;
    }

    public static String GetLockscreen(Context context) {
        Singleton.instance(context);
        String lockscreen = Singleton.instance().fetchValueString("lockScreen");
        return lockscreen;
    }

    public static String GetAutoTrip(Context context) {
        Singleton.instance(context);
        String autotrip = Singleton.instance().fetchValueString("AutoTrip");
        return autotrip;
    }

    public static int GetDrivesafeOrderId(Context context) {
        Singleton.instance(context);
        int drivesafeOrderId = 0;
        String drivesafeOrderIdStr = Singleton.instance().fetchValueString("DrivesafeOrderId");
        // The literal text "null" is treated like a missing key, which gives order ID 0.
        if (drivesafeOrderIdStr != null && !drivesafeOrderIdStr.equals("null")) {
            drivesafeOrderId = Integer.parseInt(drivesafeOrderIdStr);
        }
        return drivesafeOrderId;
    }

    /**
     * Spaces are removed from the stored list but not from phoneToCheck, and each entry must match
     * exactly. Example: "111, 222" becomes "111,222", so "222" matches while " 222" and "22" do
     * not. A null list or a null number gives false.
     */
    public static boolean IsInLogPhoneList(Context context, String phoneToCheck) {
        Singleton.instance(context);
        boolean result = false;
        String phoneList = Singleton.instance().fetchValueString("LogPhoneList");
        if (phoneList != null && phoneToCheck != null) {
            phoneList = phoneList.replace(" ", "");
            if (phoneList.contains(",")) {
                List<String> phoneListArray = Arrays.asList(phoneList.split(","));
                result = phoneListArray.contains(phoneToCheck);
            } else {
                if (phoneToCheck.equals(phoneList)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * A biker package reads "speedThresholdBikeVal" and falls back to
     * AppConstants.speedThresholdBike. Every other package reads "speedThresholdVal" and falls
     * back to AppConstants.speedThreshold.
     */
    public static double GetSpeedThreshold(Context context) {
        Singleton.instance(context);
        // This initial default survives only on the non-biker path; the biker branch overwrites it
        // when its key is missing.
        double speedThreshold = AppConstants.speedThreshold;  // default value
        if (GetPackageType(context) == AppConstants.PackageBiker) {
            String speedThresholdStr = Singleton.instance().fetchValueString("speedThresholdBikeVal");
            if (speedThresholdStr != null) {
                return Double.parseDouble(speedThresholdStr);
            } else {
                speedThreshold = AppConstants.speedThresholdBike;
            }
        } else {
            String speedThresholdStr = Singleton.instance().fetchValueString("speedThresholdVal");
            if (speedThresholdStr != null) {
                return Double.parseDouble(speedThresholdStr);
            }
        }
        return speedThreshold;
    }

    /**
     * Uses the same biker/general key and default scheme as GetSpeedThreshold, with the distance
     * keys and defaults.
     */
    public static double GetDistanceThreshold(Context context) {
        Singleton.instance(context);
        double distanceThreshold = AppConstants.distanceThreshold;  // default value
        if (GetPackageType(context) == AppConstants.PackageBiker) {
            String distanceThresholdStr = Singleton.instance().fetchValueString("distanceThresholdBikeVal");
            if (distanceThresholdStr != null) {
                return Double.parseDouble(distanceThresholdStr);
            } else {
                distanceThreshold = AppConstants.distanceThresholdBike;
            }
        } else {
            String distanceThresholdStr = Singleton.instance().fetchValueString("distanceThresholdVal");
            if (distanceThresholdStr != null) {
                return Double.parseDouble(distanceThresholdStr);
            }
        }
        return distanceThreshold;
    }

    /**
     * Uses the same biker/general key and default scheme as GetSpeedThreshold, with the avgAwg
     * keys and defaults.
     */
    public static double GetAvgAwgThreshold(Context context) {
        Singleton.instance(context);
        double avgAwgThreshold = AppConstants.avgAwgThreshold;  // default value
        if (GetPackageType(context) == AppConstants.PackageBiker) {
            String avgAwgThresholdStr = Singleton.instance().fetchValueString("avgAwgThresholdBikeVal");
            if (avgAwgThresholdStr != null) {
                return Double.parseDouble(avgAwgThresholdStr);
            } else {
                avgAwgThreshold = AppConstants.avgAwgThresholdBike;
            }
        } else {
            String avgAwgThresholdStr = Singleton.instance().fetchValueString("avgAwgThresholdVal");
            if (avgAwgThresholdStr != null) {
                return Double.parseDouble(avgAwgThresholdStr);
            }
        }
        return avgAwgThreshold;
    }

    // ***************** accident related thresholds *****************
    public static double GetAccidentThreshold(Context context) {
        // Each single-key getter from here reads one key and parses it as a double. The
        // AppConstants default is returned only when the key gives null.
        Singleton.instance(context);
        double AccidentThresholdDefault = AppConstants.AccidentThreshold;  // default value
        String AccidentThresholdStr = Singleton.instance().fetchValueString("AccidentThreshold");
        if (AccidentThresholdStr != null) {
            return Double.parseDouble(AccidentThresholdStr);
        }
        return AccidentThresholdDefault;
    }

    public static double GetMinishakeThreshold(Context context) {
        Singleton.instance(context);
        double MinishakeThresholdDefault = AppConstants.MinishakeThreshold;  // default value
        String MinishakeThresholdStr = Singleton.instance().fetchValueString("MinishakeThreshold");
        if (MinishakeThresholdStr != null) {
            return Double.parseDouble(MinishakeThresholdStr);
        }
        return MinishakeThresholdDefault;
    }

    // ***************** speedbreaker related thresholds *****************
    public static double GetSpeedBreakerThreshold(Context context) {
        Singleton.instance(context);
        double speedBreakerThreshold = AppConstants.SpeedBreakerThreshold;  // default value
        String speedBreakerThresholdStr = Singleton.instance().fetchValueString("SpeedBreakerThreshold");
        if (speedBreakerThresholdStr != null) {
            return Double.parseDouble(speedBreakerThresholdStr);
        }
        return speedBreakerThreshold;
    }

    /**
     * The value is in metres. GeofenceTasks.populateGeofenceList uses it directly as the child
     * geofence radius.
     */
    public static double GetSpeedbreakerMaxDistanceInMeter(Context context) {
        Singleton.instance(context);
        double SpeedbreakerMaxDistanceInMeterdefault = AppConstants.SpeedbreakerMaxDistanceInMeter;  // default value
        String SpeedbreakerMaxDistanceInMeterStr = Singleton.instance().fetchValueString("SpeedbreakerMaxDistanceInMeter");
        if (SpeedbreakerMaxDistanceInMeterStr != null) {
            return Double.parseDouble(SpeedbreakerMaxDistanceInMeterStr);
        }
        return SpeedbreakerMaxDistanceInMeterdefault;
    }

    /**
     * Reads the key "MaxRadiusInKMForSpeedbreaker", not a key named after the method.
     */
    public static double GetSpeedbreakerCoordinatesRadiusInKM(Context context) {
        Singleton.instance(context);
        double speedbreakerCoordinatesRadiusInKMdefault = AppConstants.SpeedbreakerCoordinatesRadiusInKM;  // default value
        String speedbreakerCoordinatesRadiusInKMStr = Singleton.instance().fetchValueString("MaxRadiusInKMForSpeedbreaker");
        if (speedbreakerCoordinatesRadiusInKMStr != null) {
            return Double.parseDouble(speedbreakerCoordinatesRadiusInKMStr);
        }
        return speedbreakerCoordinatesRadiusInKMdefault;
    }

    /**
     * Reads the key "MinDistanceFromCenterRadiusInKM", not a key named after the method.
     */
    public static double GetMinDistanceFrromSpeedbreakerCenterRadiusInKM(Context context) {
        Singleton.instance(context);
        double MinDistanceFrromSpeedbreakerCenterRadiusInKMdefault = AppConstants.MinDistanceFrromSpeedbreakerCenterRadiusInKM;  // default value
        String MinDistanceFrromSpeedbreakerCenterRadiusInKMStr = Singleton.instance().fetchValueString("MinDistanceFromCenterRadiusInKM");
        if (MinDistanceFrromSpeedbreakerCenterRadiusInKMStr != null) {
            return Double.parseDouble(MinDistanceFrromSpeedbreakerCenterRadiusInKMStr);
        }
        return MinDistanceFrromSpeedbreakerCenterRadiusInKMdefault;
    }

    /**
     * GeofenceTasks.populateParentGeofenceList multiplies this value by 1000 to get the parent
     * geofence radius in metres.
     */
    public static double GetDistanceOfSpeedbreakerForWarningInKM(Context context) {
        Singleton.instance(context);
        double distanceOfSpeedbreakerForWarningInKM = AppConstants.distanceOfSpeedbreakerForWarningInKM;  // default value
        String distanceOfSpeedbreakerForWarningInKMStr = Singleton.instance().fetchValueString("distanceOfSpeedbreakerForWarningInKM");
        if (distanceOfSpeedbreakerForWarningInKMStr != null) {
            return Double.parseDouble(distanceOfSpeedbreakerForWarningInKMStr);
        }
        return distanceOfSpeedbreakerForWarningInKM;
    }

    public static double GetSBThresholdMaxForAlertDialog(Context context) {
        Singleton.instance(context);
        double SBThresholdMaxForAlertDialogdefault = AppConstants.SBThresholdMaxForAlertDialog;  // default value
        String SBThresholdMaxForAlertDialogStr = Singleton.instance().fetchValueString("SBThresholdMaxForAlertDialog");
        if (SBThresholdMaxForAlertDialogStr != null) {
            return Double.parseDouble(SBThresholdMaxForAlertDialogStr);
        }
        return SBThresholdMaxForAlertDialogdefault;
    }

    /**
     * This method skips instance(context), so the singleton must already have been created by an
     * earlier call. The same applies to GetFromSplashScreen.
     */
    public static boolean GetWasInternetOff(Context context) {
        boolean defaultValue = false;
        // A missing key reads as false, and so does any stored text other than "true".
        String WasIntStr = Singleton.instance().fetchValueString("InternetWasOff");
        if (WasIntStr != null) {
            return Boolean.parseBoolean(WasIntStr);
        }
        return defaultValue;
    }

    public static boolean GetFromSplashScreen(Context context) {
        boolean defaultValue = false;
        String from_splashScreenStr = Singleton.instance().fetchValueString("fromSplashScreen");
        if (from_splashScreenStr != null) {
            return Boolean.parseBoolean(from_splashScreenStr);
        }
        return defaultValue;
    }

    // ***************** traffic event related thresholds *****************
    public static double GetTrafficEventCoordinatesRadiusInKM(Context context) {
        Singleton.instance(context);
        double trafficEventCoordinatesRadiusInKMdefault = AppConstants.TrafficEventCoordinatesRadiusInKM;  // default value
        // Reads the key "TrafficEventParentRadius", not a key named after the method.
        String trafficEventCoordinatesRadiusInKMStr = Singleton.instance().fetchValueString("TrafficEventParentRadius");
        if (trafficEventCoordinatesRadiusInKMStr != null) {
            return Double.parseDouble(trafficEventCoordinatesRadiusInKMStr);
        }
        return trafficEventCoordinatesRadiusInKMdefault;
    }

    /**
     * Starts from the traffic-jam range, so a type that matches none of the three branches still
     * uses it. A matching type reads only its own key. Example: a roadblock type with only
     * TrafficJamRangeInM stored returns AppConstants.ta_child_geofence_radius, not the jam range.
     */
    public static float GetSameTrafficEventRadiusInMeter(Context context, Integer trafficEventsType) {
        Singleton.instance(context);
        float ta_child_geofence_radius = AppConstants.ta_child_geofence_radius;  // default value
        String sameTEradius = Singleton.instance().fetchValueString("TrafficJamRangeInM");  // default
        if (trafficEventsType == AppConstants.TrafficJamType) {
            sameTEradius = Singleton.instance().fetchValueString("TrafficJamRangeInM");
        } else if (trafficEventsType == AppConstants.RoadblockType) {
            sameTEradius = Singleton.instance().fetchValueString("RoadblockRangeInM");
        } else if (trafficEventsType == AppConstants.TrafficSergeantType) {
            sameTEradius = Singleton.instance().fetchValueString("TrafficSergeantRangeInM");
        }

        if (sameTEradius != null) {
            // Parsed as a double and then narrowed to float, so "150.5" gives 150.5f.
            return (float) Double.parseDouble(sameTEradius);
        }
        return ta_child_geofence_radius;
    }

    // ***************** geofence life time in milliseconds *****************
    public static long GetSpeedBreakerParentGeoLifeTimeInMil(Context context) {
        // Stored as whole hours and converted to milliseconds, so "2" gives 2 × 60 × 60 × 1000 =
        // 7,200,000 ms. The other two lifetime getters work the same way with their own keys.
        Singleton.instance(context);
        // The default, 3,600,000 ms, is computed in int and fits before it is widened to long.
        long defaultValue = 1 * 1000 * 60 * 60;  // 1h in mil - default value
        String geofenceLifeInH = Singleton.instance().fetchValueString("SpeedBreakerParentGeoLifeTimeInH");
        if (geofenceLifeInH != null) {
            // The long literals make the product long, so 1000 h gives 3,600,000,000 ms without
            // overflowing int. Fractional hours such as "1.5" make Integer.parseInt throw
            // NumberFormatException.
            return Integer.parseInt(geofenceLifeInH) * 60L * 60L * 1000L;
        }
        return defaultValue;
    }

    public static long GetSpeedBreakerChildGeoLifeTimeInMil(Context context) {
        Singleton.instance(context);
        long defaultValue = 1 * 1000 * 60 * 60;  // 1h in mil - default value
        String geofenceLifeInH = Singleton.instance().fetchValueString("SpeedBreakerChildGeoLifeTimeInH");
        if (geofenceLifeInH != null) {
            return Integer.parseInt(geofenceLifeInH) * 60L * 60L * 1000L;
        }
        return defaultValue;
    }

    public static long GetTAParentGeoLifeTimeInMil(Context context) {
        Singleton.instance(context);
        long defaultValue = 1 * 1000 * 60 * 60;  // 1h in mil - default value
        String geofenceLifeInH = Singleton.instance().fetchValueString("TAParentGeoLifeTimeInH");
        if (geofenceLifeInH != null) {
            return Integer.parseInt(geofenceLifeInH) * 60L * 60L * 1000L;
        }
        return defaultValue;
    }

    // ***************** timers *****************
    public static int GetTrafficEventAPICallTimerInMin(Context context) {
        // The stored minutes are parsed as an int with no conversion. A missing key returns the
        // AppConstants default, unboxed from Integer.
        Singleton.instance(context);
        Integer TrafficEventAPICallTimerInMindefault = AppConstants.TrafficEventAPICallTimerInMin_default;  // default value
        String TrafficEventAPICallTimerInMinStr = Singleton.instance().fetchValueString("TrafficEventAPICallTimerInMin");
        if (TrafficEventAPICallTimerInMinStr != null) {
            return Integer.parseInt(TrafficEventAPICallTimerInMinStr);
        }
        return TrafficEventAPICallTimerInMindefault;
    }

    /**
     * Reads the key "SaveTripdataTimerInMili", not a key named after the method, and returns it as
     * an int with no unit conversion.
     */
    public static int SaveParameterAndGetTAListTimer(Context context) {
        Singleton.instance(context);
        Integer defaultValue = AppConstants.SaveParameterAndGetTAListTimer;  // default value
        String saveParameterAndGetTAListTimerStr = Singleton.instance().fetchValueString("SaveTripdataTimerInMili");
        if (saveParameterAndGetTAListTimerStr != null) {
            return Integer.parseInt(saveParameterAndGetTAListTimerStr);
        }
        return defaultValue;
    }

    /**
     * Both branches return the same value: the stored string, or null.
     */
    public static String GetLastDriverLocationUpdateInFSTime(Context context) {
        Singleton.instance(context);
        String StrValue = Singleton.instance().fetchValueString("LastLocationUpdateInFSTimeUtc");
        if (StrValue != null) {
            return (StrValue);
        }
        return StrValue;
    }

    /**
     * A missing key gives a count of 0.
     */
    public static int GetTEIndNonViewedCount(Context context) {
        Singleton.instance(context);
        int defaultValue = 0;
        String Str = Singleton.instance().fetchValueString("TEIndNonViewedCount");
        if (Str != null) {
            return Integer.parseInt(Str);
        }
        return defaultValue;
    }

    public static boolean IsBdUser(Context context) {
        Singleton.instance(context);
        String phoneCode = Singleton.instance().fetchValueString("phone");
        String isoCode = Singleton.instance().fetchValueString("isoCode");
        // A missing "phone" or "isoCode" counts as no match. Each must match
        // exactly.
        if ("+880".equals(phoneCode) || "BD".equals(isoCode)) {
            return true;
        }
        return false;
    }

    /**
     * Stores the raw text before parsing, so the text is kept under "featureList" even if Gson
     * cannot read it. AppConstants.AppFeatureList is replaced only by a non-empty parsed list; an
     * empty list keeps the previous one. A null string does nothing at all.
     */
    public static void saveFeatureList(Context context, String featureListStr) {
        Singleton.instance(context);
        if (featureListStr != null) {
            SingletonTask.SaveString("featureList", featureListStr);
            Gson gson = new Gson();
            try {
                // The anonymous TypeToken subclass carries the generic List<FeatureList> type at
                // runtime, so Gson builds FeatureList elements.
                Type featureListType = new TypeToken<List<FeatureList>>() {
                }.getType();
                List<FeatureList> featureList = gson.fromJson(featureListStr, featureListType);
                if (featureList.size() > 0)
                    AppConstants.AppFeatureList = featureList;
            } catch (Exception ex) {
                // Any exception thrown while parsing or sizing the list is only logged, and
                // AppFeatureList keeps its previous value.
                Log.i("error", String.valueOf(ex.getMessage()));
            }
        }
    }

    /**
     * Reports whether a feature is offered at all, paid or free, for the current package.
     * featureID is a 1-based position in AppFeatureList: with five features, IDs 1 to 5 map to
     * indexes 0 to 4. Any other ID, or null, gives false.
     */
    public static boolean IsFeatureAvailable(Context context, Integer featureID) {
        boolean isFeatureAvailable = false;
        Singleton.instance(context);
        Integer packageId = GetSavedData.GetPackageType(context);
        // The list is loaded from storage only while the shared field is null. If loading leaves
        // it null, the guard below makes the method return false.
        if (AppConstants.AppFeatureList == null) {
            String featureListStr = Singleton.instance().fetchValueString("featureList");
            saveFeatureList(context, featureListStr);
        }
        if (AppConstants.AppFeatureList != null && featureID != null && AppConstants.AppFeatureList.size() > 0 && featureID > 0 && featureID <= AppConstants.AppFeatureList.size()) {
            FeatureList feature = AppConstants.AppFeatureList.get(featureID - 1);
            // Package type 4 reads the bike flags; every other package reads the car flags.
            if (packageId == 4) {
                if (feature.IsBikePaid || feature.IsBikeFree)
                    isFeatureAvailable = true;
            } else {
                if (feature.IsCarPaid || feature.IsCarFree)
                    isFeatureAvailable = true;
            }
        }
        return isFeatureAvailable;
    }
    /**
     * An active account, according to GetActive, gets true before the feature list is consulted.
     * Otherwise only the free flag counts, so a paid-only feature returns false here while
     * IsFeatureAvailable returns true.
     */
    public static boolean IsFreeFeatureAvailable(Context context, Integer featureID) {
        Singleton.instance(context);
        if (GetSavedData.GetActive(context))
            return true;

        boolean isFeatureAvailable = false;
        Integer packageId = GetSavedData.GetPackageType(context);

        // Uses the same lazy load and 1-based lookup as IsFeatureAvailable.
        if (AppConstants.AppFeatureList == null) {
            String featureListStr = Singleton.instance().fetchValueString("featureList");
            saveFeatureList(context, featureListStr);
        }
        if (AppConstants.AppFeatureList != null && featureID != null && AppConstants.AppFeatureList.size() > 0 && featureID > 0 && featureID <= AppConstants.AppFeatureList.size()) {
            FeatureList feature = AppConstants.AppFeatureList.get(featureID - 1);
            if (packageId == 4) {
                isFeatureAvailable = feature.IsBikeFree;
            } else {
                isFeatureAvailable = feature.IsCarFree;
            }
        }
        return isFeatureAvailable;
    }
}
