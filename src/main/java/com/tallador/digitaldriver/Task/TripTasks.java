/*
 * Static helpers for a running trip. They turn GPS fixes into speed and haversine distances,
 * format trip timestamps and durations, decide whether the driver is in a vehicle, switch
 * drowsiness and shake detection on or off, and record speedbreaker shake events. The methods
 * share state through static fields on AppConstants and HomeActivity rather than through return
 * values. For example, CalculationDistance2 keeps the previous fix, CheckDriverInVehicle keeps a
 * sliding vote window, and the speedbreaker methods keep AppConstants.speedbreakerListByDistances
 * in step with the shake event table. A shake event enters through
 * CheckDistanceAndUpdateForSpeedBreaker, which either updates the nearest cached report or inserts
 * a new one through InsertDataIntoSensorShakeTable.
 */
package com.tallador.digitaldriver.Task;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GeneralModelClasses.SpeedbreakerByDistance;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Services.Sensor.SensorService;
import com.tallador.digitaldriver.Sqlitedb.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TripTasks {

    /**
     * Returns km/h, or 0 when the location is null or carries no speed. For example, 10 m/s
     * becomes 36 km/h.
     */
    public static double CalculateVehicleSpeed(Location location) {
        double vehicle_speed = 0;

        if (location != null) {
            if (location.hasSpeed()) { // in kmph
                vehicle_speed = location.getSpeed() * 3.6; // default speed in meters per second convert to kmph
            }
        }

        return vehicle_speed;
    }

    /**
     * Returns the great-circle distance in km between the fix stored in AppConstants.oldLocation
     * and this one. The first call, with no stored fix, returns 0. Every call stores the new fix,
     * so consecutive calls measure consecutive segments, and the same fix passed twice gives 0 the
     * second time. location must not be null once a previous fix exists.
     */
    public static double CalculationDistance2(Location location) {

        double distance = 0;
        if (AppConstants.oldLocation == null) {
            distance = 0;
        } else {
            int Radius = 6371; // radius of earth in Km
            double lat1 = AppConstants.oldLocation.getLatitude();
            double lat2 = location.getLatitude();
            double lon1 = AppConstants.oldLocation.getLongitude();
            double lon2 = location.getLongitude();
            double dLat = Math.toRadians(lat2 - lat1);
            double dLon = Math.toRadians(lon2 - lon1);
            // Haversine: a is the haversine of the central angle, c is the angle in radians, and
            // the radius turns it into km. For example, 0.001 degree of latitude gives dLat ≈
            // 1.745e-5 rad, c ≈ 1.745e-5 and a distance ≈ 0.111 km.
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                    * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            double c = 2 * Math.asin(Math.sqrt(a));
            distance = (Radius * c / 1);
        }
        // The fix is stored after the distance is computed, so the next call measures from here.
        AppConstants.oldLocation = location;
        return distance;
    }

    /**
     * Uses the same haversine formula in km, but leaves AppConstants.oldLocation untouched, so it
     * can compare any two fixes without disturbing the segment tracking in CalculationDistance2.
     * Neither argument may be null.
     */
    public static double CalculationDistanceToStopRunningTrip(Location oldLocations, Location locationManager) {
        double distance = 0;
        int Radius = 6371; // radius of earth in Km
        double lat1 = oldLocations.getLatitude();
        double lat2 = locationManager.getLatitude();
        double lon1 = oldLocations.getLongitude();
        double lon2 = locationManager.getLongitude();
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        distance = (Radius * c / 1);
        return distance;
    }

    /**
     * Sets the static flags before startActivity so the HomeActivity being launched sees them.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context such as a service start it, and
     * FLAG_ACTIVITY_CLEAR_TASK removes the existing task so HomeActivity starts alone.
     */
    public static void StartTrip(Context context) {

        HomeActivity.isAutoTripStarted = true;
        HomeActivity.isAutoTripStartedBiker = true;
        HomeActivity.isVoice = true;
        Intent startTripIntent = new Intent(context, HomeActivity.class);
        startTripIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(startTripIntent);

    }

    /**
     * Expects the date as yyyy-MM-dd in the first 10 characters and the time as HH:mm:ss from
     * index 11. It returns the date as "dd MMM, yyyy" and the time as "hh:mm aa", joined by "- ".
     * Null input gives "". If one part fails to parse, that part stays empty, so the result can
     * read like "- 02:05 PM".
     */
    public static String FormatTripDateTime(String strTripDateTime){
        String tripDateTime = "";
        String formattedTripDate = "";
        String formattedTripTime = "";
        if(strTripDateTime != null) {
            String strTripDate = strTripDateTime.substring(0,10);

            SimpleDateFormat readFormatTripDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat writeFormatTripDate = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);
            try {
                Date tripDate = readFormatTripDate.parse(strTripDate);
                formattedTripDate = writeFormatTripDate.format(tripDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Drops the last three characters of the string after index 11. parse reads a leading
            // HH:mm:ss and ignores any text left after it. For example, "14:05:09" is written as
            // "02:05 PM".
            String strTripTime = strTripDateTime.substring(11, strTripDateTime.length() - 3);

            SimpleDateFormat readFormatTripTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);  // Old Format
            SimpleDateFormat writeFormatTripTime = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);  // New format
            try {
                Date tripTime = readFormatTripTime.parse(strTripTime);
                formattedTripTime = writeFormatTripTime.format(tripTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            tripDateTime = formattedTripDate + "- " + formattedTripTime;
        }

        return tripDateTime;
    }

    /**
     * Shortens a duration to its two most significant units. It accepts two shapes: the
     * number-first form "N Day N _ N _ N _" (only the word "Day" is checked), and the label-first
     * form "D: N H: N M: N S: N" built by GetFormattedTripElapsedTime. For example, "D: 0 H: 1 M:
     * 5 S: 30" becomes "1 Hour 5 Min", and "D: 0 H: 0 M: 5 S: 30" becomes "5 Min 30 Sec". Text of
     * any other shape is returned unchanged, and null gives "".
     */
    public static String FormatTripLength(String tripLength){
        if(tripLength != null){
            int days = 0;
            int hours = 0;
            int minutes = 0;
            int seconds = 0;

            String[] split = tripLength.split(" ");
            // The number comes first in this shape, so the values sit at the even indexes. Seconds
            // are dropped whenever hours or days are non-zero.
            if(split[1].equals("Day")){
                days = Integer.parseInt(split[0]);
                hours = Integer.parseInt(split[2]);
                minutes = Integer.parseInt(split[4]);
                seconds = Integer.parseInt(split[6]);

                if(days == 0 && hours == 0)
                    tripLength = minutes + " Min " + seconds + " Sec";
                else if(days == 0 && hours > 0)
                    tripLength = hours + " Hour " + minutes + " Min";
                else if(days > 0)
                    tripLength = days + " Day " + hours + " Hour " + minutes + " Min";
            }
            else if(split[0].equals("D:")){
                // The label comes first in this shape, so each value sits one index later than in
                // the branch above.
                days = Integer.parseInt(split[1]);
                hours = Integer.parseInt(split[3]);
                minutes = Integer.parseInt(split[5]);
                seconds = Integer.parseInt(split[7]);

                if(days == 0 && hours == 0)
                    tripLength = minutes + " Min " + seconds + " Sec";
                else if(days == 0 && hours > 0)
                    tripLength = hours + " Hour " + minutes + " Min";
                else if(days > 0)
                    tripLength = days + " Day " + hours + " Hour " + minutes + " Min";
            }
        }
        else
            tripLength = "";

        return tripLength;
    }

    /**
     * Only ever sets isDriverInVehicle to true; nothing here clears it. It uses two paths. The
     * first adds up the distance of samples faster than 6 and sets the flag once the total passes
     * 50. The second keeps a window of the last SpeedDistanceValidCounter samples, marking 1 when
     * both saved thresholds are exceeded. When the window is full and holds enough ones, the flag
     * is set if the activity label is IN_VEHICLE or the sensor average exceeds its threshold.
     * Distance is in whatever unit the caller passes.
     */
    public static void CheckDriverInVehicle(Context context, double speed, double distance){

        double SPEED_TRESHOLD = GetSavedData.GetSpeedThreshold(context);
        double DISTANCE_TRESHOLD = GetSavedData.GetDistanceThreshold(context);

        // Distance covered while moving marks the driver as in vehicle once it is large enough
        if(speed > 6)
            AppConstants.DistanceForIsInVehicleCheck += distance;
        // The accumulator is not reset here, so once it passes 50 this sets the flag on every
        // later call.
        if(AppConstants.DistanceForIsInVehicleCheck > 50){
            AppConstants.isDriverInVehicle = true;
        }

        if(speed > SPEED_TRESHOLD && distance > DISTANCE_TRESHOLD){
            AppConstants.driverInVehicleQueue.add(1);
        }
        else {
            AppConstants.driverInVehicleQueue.add(0);
        }

        // One sample is added per call, so removing the oldest keeps the window at
        // SpeedDistanceValidCounter. For example, with a counter of 5, the sixth add makes 6
        // entries and poll drops the oldest.
        if(AppConstants.driverInVehicleQueue.size() > AppConstants.SpeedDistanceValidCounter){
            AppConstants.driverInVehicleQueue.poll();
        }

        // The vote runs only when the window is full, so the first SpeedDistanceValidCounter - 1
        // calls cannot set the flag this way.
        if(AppConstants.driverInVehicleQueue.size() == AppConstants.SpeedDistanceValidCounter){
            int oneCount = 0;
            for (int value : AppConstants.driverInVehicleQueue) {
                if(value == 1)
                    oneCount++;
            }

            // The comparison is strict. For example, with a window of 10 and
            // SpeedDistanceValidOneCounter of 6, at least 7 ones are needed.
            if(oneCount > AppConstants.SpeedDistanceValidOneCounter) {
                String actLabel = AppConstants.ActivityLabel;
                double avgAwg = SensorService.AVG_AWG_val;
                double AVG_AWG_TRESHOLD = GetSavedData.GetAvgAwgThreshold(context);

                // AppConstants.ActivityLabel must not be null here.
                if (actLabel.equals("IN_VEHICLE") || avgAwg > AVG_AWG_TRESHOLD) {
                    AppConstants.isDriverInVehicle = true;
                }
            }
        }

    }

    /**
     * The threshold is inclusive: 3.0 returns 1 and 2.99 returns 5. The Float is unboxed, so a
     * null argument throws.
     */
    public static int DetectShakeEvent(Float resultantForce){

        if(resultantForce >= 3){
            return 1;
        }
        else {
            return 5;
        }

    }

    /**
     * Only distances above 6 are added; exactly 6 is ignored. A null stored total is replaced by
     * mDistance. For example, a stored 20 plus 7 gives 27.
     */
    public static void AddDistanceToSqlDB(Double mDistance) {

        if(mDistance > 6){
            Double CurrentDistanceInRecord = DatabaseHelper.getDistance();

            if(CurrentDistanceInRecord == null)
                DatabaseHelper.UpdateDistance(mDistance);
            else {
                Double AddedDistance = CurrentDistanceInRecord + mDistance;
                DatabaseHelper.UpdateDistance(AddedDistance);
            }
        }
    }

    /**
     * Recomputes the two detection flags. "Moving" means Speed at least 6, an activity label other
     * than STILL, and location updates arriving. A disabled feature always gives false.
     * IsDrowinessWorking reads the drowsiness flag written here.
     */
    public static void IsVehicleRunningCheck() {

        if (HomeActivity.DrowsinessDetectionFeature) {
            if (!HomeActivity.isAutoTripStarted) {
                // && binds tighter than ||, so this reads as: not in vehicle, OR moving. Without
                // an auto trip, drowsiness detection therefore works whenever the driver is not
                // marked as in a vehicle.
                AppConstants.drowsinessDetectionWorking = !AppConstants.isDriverInVehicle || !(AppConstants.Speed < 6) && !AppConstants.ActivityLabel.equals("STILL") && AppConstants.isLocationUpdating;
            }
            else
                AppConstants.drowsinessDetectionWorking = !(AppConstants.Speed < 6) && !AppConstants.ActivityLabel.equals("STILL") && AppConstants.isLocationUpdating;

        } else {
            AppConstants.drowsinessDetectionWorking = false;
        }

        if (HomeActivity.ShakeDetectionFeature) {
            if (!HomeActivity.isAutoTripStarted) {
                // Without an auto trip, shake detection runs regardless of motion.
                AppConstants.shakeDetectionWorking = true;
            }
            else {
                AppConstants.shakeDetectionWorking = !(AppConstants.Speed < 6) && !AppConstants.ActivityLabel.equals("STILL") && AppConstants.isLocationUpdating;
            }

        } else {
            AppConstants.shakeDetectionWorking = false;
        }

    }

    /**
     * Looks for the first cached report within GetSpeedbreakerMaxDistanceInMeter of the event. On
     * a match, it can play that report's voice warning, applies any feedback, and updates the
     * stored values. With no match, or an empty cache, it plays a warning for eventIdentifier and
     * inserts a new report. Nothing is inserted when a match is found.
     */
    public static void CheckDistanceAndUpdateForSpeedBreaker(Context context, Double latitude, Double longitude, String latestUpdateTimeUtc, Integer eventIdentifier, String sensorMessage,
                                                  Float resultantAcceleration, Float maximumAcceleration, Float finalGforce,
                                                  Float avg_Awg, Float minimumAcceleration, Float fixedBreakerGForce,
                                                  Integer noOfTimes, Integer isFeedback, Boolean isAbsoluteStartupVoice) {

        //check if gps location already exists
        boolean isLocationSaved = false;

        //check if in list - calculate distance
        //if in list then update report
        if (AppConstants.speedbreakerListByDistances.size() > 0) {
            // The insert sits in finally, so it also runs if the loop throws before a match is
            // marked. The exception still propagates after the insert.
            try {
                for (int x = 0; x < AppConstants.speedbreakerListByDistances.size(); x++) {
                    Integer Id = AppConstants.speedbreakerListByDistances.get(x).Id;
                    Integer DB_Id = AppConstants.speedbreakerListByDistances.get(x).DB_Id;
                    Double eventLatitude = AppConstants.speedbreakerListByDistances.get(x).Latitude;
                    Double eventLongitude = AppConstants.speedbreakerListByDistances.get(x).Longitude;
                    Integer IsFeedback = AppConstants.speedbreakerListByDistances.get(x).IsFeedback;

                    //calculate distance and update max value
                    Double d = 0.0;
                    // The distance comes back in km and is scaled to metres for the threshold. For
                    // example, 0.015 km becomes 15 m.
                    d = CalculationDistanceInKMUsingLatLan(latitude, longitude, eventLatitude, eventLongitude);
                    d = d * 1000; // in meter

                    //if distance < SpeedbreakerMaxDistanceInMeter is true...update
                    if (d < GetSavedData.GetSpeedbreakerMaxDistanceInMeter(context)) {
                        // The warning uses the matched report's EventType, not the incoming
                        // eventIdentifier.
                        if(isAbsoluteStartupVoice) {
                            TTSVoicePlay.playVoiceWarning(context, AppConstants.speedbreakerListByDistances.get(x).EventType);
                        }

                        isLocationSaved = true;

                        // Feedback and value updates apply only to reports with no stored
                        // IsFeedback. A report that already carries feedback is matched, and may
                        // still play its warning, but is left unchanged.
                        if (IsFeedback == null) {

                            if (isFeedback != null) {
                                if (isFeedback == 1) {
                                    // The cache is updated before the table, and each column is
                                    // written in its own update call keyed by the report's Id.
                                    AppConstants.speedbreakerListByDistances.get(x).IsFeedback = isFeedback;

                                    ContentValues updateIsFeedbackValues = new ContentValues();
                                    {
                                        updateIsFeedbackValues.put("IsFeedback", 1);
                                        long value = DatabaseHelper.modifyValueInShakeEventTable(updateIsFeedbackValues, Id);
                                        if (value > 0) {
                                            Log.e("In shake event table", "mark fixed updated");
                                        }
                                    }

                                    ContentValues updateIsDataUpdatedValues = new ContentValues();
                                    {
                                        updateIsDataUpdatedValues.put("IsDataUpdated", 1);
                                        long value = DatabaseHelper.modifyValueInShakeEventTable(updateIsDataUpdatedValues, Id);
                                        if (value > 0) {
                                            Log.e("In shake event table", "mark fixed updated");
                                        }
                                    }

                                    ContentValues updateLatestUpdateTimeUTCValues = new ContentValues();
                                    {
                                        updateLatestUpdateTimeUTCValues.put("LatestUpdateTimeUTC", latestUpdateTimeUtc);
                                        long value = DatabaseHelper.modifyValueInShakeEventTable(updateLatestUpdateTimeUTCValues, Id);
                                        if (value > 0) {
                                            Log.e("In shake event table", "mark fixed updated");
                                        }
                                    }
                                } else if (isFeedback == 0) {
                                    // Negative feedback writes only IsFeedback and the time here.
                                    // It then falls into the value update below, which also sets
                                    // IsDataUpdated.
                                    AppConstants.speedbreakerListByDistances.get(x).IsFeedback = isFeedback;

                                    ContentValues updateValue = new ContentValues();
                                    {
                                        updateValue.put("IsFeedback", 0);
                                        long value = DatabaseHelper.modifyValueInShakeEventTable(updateValue, Id);
                                        if (value > 0) {
                                            Log.e("In shake event table", "mark fixed updated");
                                        }
                                    }

                                    ContentValues updateValues = new ContentValues();
                                    {
                                        updateValues.put("LatestUpdateTimeUTC", latestUpdateTimeUtc);
                                        long value = DatabaseHelper.modifyValueInShakeEventTable(updateValues, Id);
                                        if (value > 0) {
                                            Log.e("In shake event table", "mark fixed updated");
                                        }
                                    }
                                }
                            }

                            // Positive feedback only marks the report; otherwise the stored values are updated
                            if (isFeedback == null || isFeedback != 1) {
                                Integer isVerified = AppConstants.speedbreakerListByDistances.get(x).IsVerified;

                                // The value update is skipped in only one case: IsVerified is set
                                // to something other than 1 and the report's DB_Id appears in
                                // SBNegativeIdList as a string. Every other combination, including
                                // a null DB_Id or an empty list, updates.
                                if (isVerified != null && isVerified != 1) {
                                    if (AppConstants.SBNegativeIdList.size() > 0) {
                                        if (DB_Id != null) {
                                            if (!AppConstants.SBNegativeIdList.contains(DB_Id.toString())) {
                                                CheckDistanceAndUpdateForSpeedBreakerExistingData(context, finalGforce, AppConstants.speedbreakerListByDistances.get(x), x, latestUpdateTimeUtc);
                                            }
                                        } else {
                                            CheckDistanceAndUpdateForSpeedBreakerExistingData(context, finalGforce, AppConstants.speedbreakerListByDistances.get(x), x, latestUpdateTimeUtc);
                                        }
                                    } else {
                                        CheckDistanceAndUpdateForSpeedBreakerExistingData(context, finalGforce, AppConstants.speedbreakerListByDistances.get(x), x, latestUpdateTimeUtc);
                                    }
                                } else {
                                    CheckDistanceAndUpdateForSpeedBreakerExistingData(context, finalGforce, AppConstants.speedbreakerListByDistances.get(x), x, latestUpdateTimeUtc);
                                }
                            }
                        }

                        // Only the first report in range is handled. If several overlap, later
                        // ones in the list are never updated by this event.
                        break;
                    }
                }
            } finally {
                if (!isLocationSaved) {
                    //Voice should play, because location is not saved.
                    if(isAbsoluteStartupVoice) {
                        TTSVoicePlay.playVoiceWarning(context, eventIdentifier);
                    }

                    InsertDataIntoSensorShakeTable(String.valueOf(latitude), String.valueOf(longitude), latestUpdateTimeUtc, eventIdentifier, sensorMessage, resultantAcceleration, maximumAcceleration, finalGforce, avg_Awg, minimumAcceleration, fixedBreakerGForce, noOfTimes, isFeedback);
                }
            }
        } else {
            //Voice should play, because location is not saved.
            if(isAbsoluteStartupVoice) {
                TTSVoicePlay.playVoiceWarning(context, eventIdentifier);
            }

            //save data because location is not saved.
            InsertDataIntoSensorShakeTable(String.valueOf(latitude), String.valueOf(longitude), latestUpdateTimeUtc, eventIdentifier, sensorMessage, resultantAcceleration, maximumAcceleration, finalGforce, avg_Awg, minimumAcceleration, fixedBreakerGForce, noOfTimes, isFeedback);
        }
     }

    /**
     * Widens the stored range with the new reading. A reading above MaxValue raises MaxValue;
     * otherwise a reading below MinValue lowers MinValue. For example, with Max 2.5 and Min 1.0, a
     * reading of 3.1 sets Max to 3.1 and leaves Min alone. The time, IsDataUpdated = 1 and
     * MarkFixed = 0 are then always written. x must be this object's index in
     * speedbreakerListByDistances, and MaxValue and MinValue must be non-null, because they are
     * unboxed.
     */
    public static void CheckDistanceAndUpdateForSpeedBreakerExistingData(Context context, Float finalGforce, SpeedbreakerByDistance speedbreakerByDistanceObject, int x, String mLatestUpdatedTimeUTC) {
        //get data for each Id
        Integer Id = speedbreakerByDistanceObject.Id;

        Float mMaxValue = speedbreakerByDistanceObject.MaxValue;
        Float mMinValue = speedbreakerByDistanceObject.MinValue;

        // A single reading cannot be both above Max and below Min while Min ≤ Max, so else-if
        // loses nothing. Inserted reports start with both equal.
        if (finalGforce > mMaxValue) {
            //update max acceleration
            AppConstants.speedbreakerListByDistances.get(x).MaxValue = finalGforce;

            ContentValues updateValue = new ContentValues();
            {
                updateValue.put("MaxValue", finalGforce);
                long value = DatabaseHelper.modifyValueInShakeEventTable(updateValue, Id);
                if (value > 0) {
                    Log.e("In shake event table", "max value updated");
                }
            }
        } else if (finalGforce < mMinValue) {
            AppConstants.speedbreakerListByDistances.get(x).MinValue = finalGforce;

            ContentValues updateValue = new ContentValues();
            {
                updateValue.put("MinValue", finalGforce);
                long value = DatabaseHelper.modifyValueInShakeEventTable(updateValue, Id);
                if (value > 0) {
                    Log.e("In shake event table", "MINVALUE value updated");
                }
            }
        }

        //update last update time
        ContentValues updateLatestUpdated = new ContentValues();
        {
            updateLatestUpdated.put("LatestUpdateTimeUTC", mLatestUpdatedTimeUTC);
            long value = DatabaseHelper.modifyValueInShakeEventTable(updateLatestUpdated, Id);
            if (value > 0) {
                Log.e("In shake event table", "LATESTUPDATEDTIMEUTC value updated");
            }
        }

        ContentValues updateIsDataUpdated = new ContentValues();
        updateIsDataUpdated.put("IsDataUpdated", 1);
        long value = DatabaseHelper.modifyValueInShakeEventTable(updateIsDataUpdated, Id);
        if (value > 0) {
            Log.e("In shake event table", "ISDATAUPDATED value updated");
        }


        // Any new reading at a report resets MarkFixed to 0.
        ContentValues updateMarkFixed = new ContentValues();
        { //mark fixed
            int markFixedValue = 0;
            updateMarkFixed.put("MarkFixed", markFixedValue);
            long markFixedUpdateResult = DatabaseHelper.modifyValueInShakeEventTable(updateMarkFixed, Id);
            if (markFixedUpdateResult > 0) {
                Log.e("In shake event table", "mark fixed updated");
            }
        }
    }

    /**
     * Converts the coordinates to strings and delegates to InsertDataIntoSensorShakeTable, without
     * the distance check.
     */
    public static void CheckDistanceAndUpdateForSpeedBreakerNewData(Context context, Double latitude, Double longitude, String latestUpdateTimeUtc, Integer eventIdentifier, String sensorMessage,
                                                                    Float resultantAcceleration, Float maximumAcceleration, Float finalGforce,
                                                                    Float avg_Awg, Float minimumAcceleration, Float fixedBreakerGForce,
                                                                    Integer noOfTimes, Integer isFeedback) {

        InsertDataIntoSensorShakeTable(String.valueOf(latitude), String.valueOf(longitude), latestUpdateTimeUtc, eventIdentifier, sensorMessage, resultantAcceleration, maximumAcceleration,
                finalGforce, avg_Awg, minimumAcceleration, fixedBreakerGForce, noOfTimes, isFeedback);
    }

    /**
     * Uses the same haversine formula in km on boxed coordinates. All four are unboxed, so none
     * may be null.
     */
    public static double CalculationDistanceInKMUsingLatLan(Double lat1Double, Double lon1Double, Double lat2Double, Double lon2Double) {
        int Radius = 6371; // radius of earth in Km
        double lat1 = lat1Double;
        double lat2 = lat2Double;
        double lon1 = lon1Double;
        double lon2 = lon2Double;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return (Radius * c / 1);
    }

    /**
     * Inserts a new report with MaxValue and MinValue both starting at finalGforce, MarkFixed 0,
     * ReportCounter 1, and a creation time from TimeTasks. The coordinates arrive as strings and
     * are parsed back to doubles for the cache entry.
     */
    public static void InsertDataIntoSensorShakeTable(String latitude, String longitude, String latestUpdatedTimeUTC, Integer eventIdentifier, String sensorMessage,
                                               Float resultantAcceleration, Float maximumAcceleration, Float finalGforce,
                                               Float avg_Awg, Float minimumAcceleration, Float fixedBreakerGForce,
                                               Integer noOfTimes, Integer isFeedback) {

        String createTimeStampUTC = TimeTasks.GetUtcTime();
        int MarkFixed = 0;

        int ReportCounter = 1;// For any new report

        //A NoOfTimes of 0 is stored as null
        if(noOfTimes != null) {
            if(noOfTimes == 0){
                noOfTimes = null;
            }
        }

        long result = DatabaseHelper.insertShakeEvent( 0, latitude, longitude, latestUpdatedTimeUTC, eventIdentifier, sensorMessage, resultantAcceleration, maximumAcceleration,
                finalGforce, avg_Awg, minimumAcceleration, fixedBreakerGForce, finalGforce, finalGforce, createTimeStampUTC, MarkFixed, ReportCounter,
                noOfTimes, isFeedback, null);

        // The report is cached only when the returned id is positive, so later events nearby can
        // match it. Otherwise nothing is cached, and the next nearby event will insert again.
        if(result > 0){
            SpeedbreakerByDistance mSpeedbreakerByDistance = new SpeedbreakerByDistance();
            mSpeedbreakerByDistance.Id = (int)result;
            mSpeedbreakerByDistance.Distance = null;
            mSpeedbreakerByDistance.Latitude = Double.parseDouble(latitude);
            mSpeedbreakerByDistance.Longitude = Double.parseDouble(longitude);
            mSpeedbreakerByDistance.FinalGforce = finalGforce;
            mSpeedbreakerByDistance.IsVerified = null;
            mSpeedbreakerByDistance.MaxValue = finalGforce;
            mSpeedbreakerByDistance.MinValue = finalGforce;
            mSpeedbreakerByDistance.IsFeedback = isFeedback;
            mSpeedbreakerByDistance.EventType = eventIdentifier;

            AppConstants.speedbreakerListByDistances.add(mSpeedbreakerByDistance);
            AppConstants.SpeedbreakerIdList.add((int)result);
        }
    }

    /**
     * Measures the time since HomeActivity.startTime, which must come from System.nanoTime. The
     * nanosecond difference is divided by 1e9 to get whole seconds, which are then split into
     * units. For example, 3725 s gives "D: 0 H: 1 M: 2 S: 5", the shape that FormatTripLength's
     * "D:" branch parses.
     */
    public static String GetFormattedTripElapsedTime() {
        long tripTimeInMilliSeconds = System.nanoTime() - HomeActivity.startTime;
        int nanoseconds = 1000000000;
        long tripTimeInSeconds = tripTimeInMilliSeconds / nanoseconds;

        long second = tripTimeInSeconds % 60;
        String strSecond = Long.toString(second);

        long minute = (tripTimeInSeconds / 60) % 60;
        String strMinute = Long.toString(minute);

        // Hours wrap at 24 because full days are counted separately below.
        long hour = (tripTimeInSeconds / 3600) % 24;
        String strHour = Long.toString(hour);

        long day = tripTimeInSeconds / 86400;
        String strDay = Long.toString(day);

        return "D: " + strDay + " H: " + strHour + " M: " + strMinute + " S: " + strSecond;
    }

    /**
     * Hides the message whenever the app is in picture-in-picture mode. Otherwise the message is
     * shown when the drowsiness feature is off, or when it is on but the flag set by
     * IsVehicleRunningCheck is false.
     */
    public static void IsDrowinessWorking(LinearLayout messageLayout) {
        if (HomeActivity.DrowsinessDetectionFeature) {
            if (!HomeActivity.isInPipMode) {
                if (AppConstants.drowsinessDetectionWorking) {
                    messageLayout.setVisibility(View.INVISIBLE);
                } else {
                    messageLayout.setVisibility(View.VISIBLE);
                }
            } else {
                messageLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            if(!HomeActivity.isInPipMode){
                messageLayout.setVisibility(View.VISIBLE);
            } else {
                messageLayout.setVisibility(View.INVISIBLE);
            }
        }

    }

}
