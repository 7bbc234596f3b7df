package com.tallador.digitaldriver.Task;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.MLClasses.Facedetector.FaceGraphic;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;

public class CalculateDrivingScore {
    // driving score
    public static double calculateDriverScore(long totalTripTimeInSec, int packageType) {
        double dynamicDrivingScore = 0;
        if (totalTripTimeInSec > 1) {

            float faceAvailabilityPercentage = 0;
            // Calculate Face Available Percentage on Total Time
            faceAvailabilityPercentage = getFaceAvailablePercentage(totalTripTimeInSec);
            // convert the face available percentage into marks (max 4)
            if ((double) faceAvailabilityPercentage >= 90.00) {
                faceAvailabilityPercentage = 4; // marks
            } else if ((double) faceAvailabilityPercentage <= 05.00) {
                faceAvailabilityPercentage = 0; // marks
            } else {
                // if available percentage is between 5 and 90 %
                faceAvailabilityPercentage = faceAvailabilityPercentage * (4.0f / 90);
            }

            // 6 minus alarm_count minus one per three overspeeds, e.g. 7 overspeeds cost 2. With 4
            // face marks the top score is 10.
            HomeActivity.drivingScoreForOthers = 6 - FaceGraphic.alarm_count - (int) (HomeActivity.overSpeedCounter / 3);
            // final score calculation here
            if (packageType == AppConstants.PackageBiker) {
                dynamicDrivingScore = 10 - (int) (HomeActivity.overSpeedCounter / 3) - (HomeActivity.HarshBrakingCounter / 3) - (HomeActivity.finalLowShakeCounter / 10);
            } else {
                dynamicDrivingScore = faceAvailabilityPercentage + HomeActivity.drivingScoreForOthers;
            }
        } else {
            dynamicDrivingScore = 10;
        }
        return dynamicDrivingScore;
    }
    /**
     * Trips of 30 seconds or less count as 100%. Otherwise the fleet settings can grant 100%; if
     * not, the result is face seconds over trip seconds, e.g. 270 of 300 gives 90%.
     */
    public static float getFaceAvailablePercentage(long time){
        float faceAvailabilityPercentage = 0;
        if(time > 30) {
            if(HomeActivity.cameraOnDuringTripFleet != null){
                if (!HomeActivity.cameraOnDuringTripFleet) { // if set as no from fleet side then No need further check.
                    // each time set as 100% driver will get marks.
                    faceAvailabilityPercentage = 100;
                } else {
                    // if set as yes from fleet side
                    if(HomeActivity.cameraOnDuringTripPermissionFleet != null){
                        if (HomeActivity.cameraOnDuringTripPermissionFleet && !HomeActivity.cameraOnDuringTrip) {
                            // camera not used for the face during the trip, so the driver gets full marks
                            faceAvailabilityPercentage = 100;
                        } else {
                            faceAvailabilityPercentage = ((float) HomeActivity.faceCounterPerSecond / time) * 100;
                        }
                    }else{
                        faceAvailabilityPercentage = ((float) HomeActivity.faceCounterPerSecond / time) * 100;
                    }
                }
            }else{
                faceAvailabilityPercentage = ((float) HomeActivity.faceCounterPerSecond / time) * 100;
            }
        }else{
            faceAvailabilityPercentage = 100;
        }
        return faceAvailabilityPercentage;
    }
    public static float getLocationAvailablePercentage(long time){
        float locationAvailabilityPercentage = 0;
        locationAvailabilityPercentage = 100;
        return locationAvailabilityPercentage;
    }
}
