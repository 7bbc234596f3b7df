/*
 * Draws the chosen face on the overlay and, during each draw, runs the driver-monitoring counters
 * that decide warnings and alarms. The constructor stores the face and passenger count and builds
 * paints. draw then outlines the face, prints the three head angles, and updates static counters
 * for a turned head (inattention), closed eyes (drowsiness) and a head lowered past -30 degrees
 * (look-ahead prompts and alarm), before dotting the eye contours. Limits scale with
 * InferenceInfoGraphic.framesPerSecond and AppConstants delay times, so frame counts stand for
 * seconds. Results leave through playSound, alarm_count, HomeActivity.playLookAhead and
 * sendpushtoOwner, which draw calls for drowsiness and which retries once after refreshing a
 * rejected token.
 */
package com.tallador.digitaldriver.MLClasses.Facedetector;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.Toast;

import com.google.mlkit.vision.face.Face;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GeneralModelClasses.sendFcmNotificationReq;
import com.tallador.digitaldriver.GeneralModelClasses.sendFcmNotificationRes;
import com.tallador.digitaldriver.MLClasses.GraphicOverlay;
import com.tallador.digitaldriver.MLClasses.InferenceInfoGraphic;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Services.Sensor.SensorService;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Graphic instance for rendering the face box and eye contours within the associated
 * graphic overlay view, and for tracking the driver's attention and drowsiness. */
public class FaceGraphic extends GraphicOverlay.Graphic {
    /**
     * One FaceGraphic is built per frame, so all tracking state below is static to carry over
     * between frames. Instance fields such as frameCounter start fresh with every graphic.
     */
    private static final float FACE_POSITION_RADIUS = 4.0f;
    private static final float ID_TEXT_SIZE = 30.0f;
    private static final float ID_Y_OFFSET = 40.0f;
    private static final float ID_X_OFFSET = -40.0f;
    private static final float BOX_STROKE_WIDTH = 5.0f;
    private static final int NUM_COLORS = 10;
    /**
     * Each row is a text and outline colour pair; the constructor builds paints for every row, but
     * draw uses only boxPaints[1], a magenta outline.
     */
    private static final int[][] COLORS =
            new int[][] {
                    // {Text color, background color}
                    {Color.BLACK, Color.WHITE},
                    {Color.WHITE, Color.MAGENTA},
                    {Color.BLACK, Color.LTGRAY},
                    {Color.WHITE, Color.RED},
                    {Color.WHITE, Color.BLUE},
                    {Color.WHITE, Color.DKGRAY},
                    {Color.BLACK, Color.CYAN},
                    {Color.BLACK, Color.YELLOW},
                    {Color.WHITE, Color.BLACK},
                    {Color.BLACK, Color.GREEN}
            };
    /**
     * Runs of consecutive frames with exactly one eye below 0.35 while the other is above 0.4.
     */
    public static int left_eye_blink_count = 0,right_eye_blink_count = 0;
    /**
     * eye_close_count is cleared each time an alarm fires; eye_close_count_for_one_sleep_lifetime
     * keeps growing until a non-closed frame or a lowered head resets it, and it drives the owner
     * notification.
     */
    public static int eye_close_count= 0,eye_close_count_for_one_sleep_lifetime= 0;
    /**
     * alarm_count rises on each alarm event; face_down_count counts head-down frames,
     * face_down_count_temp paces repeat alarms after startSleepWarning, and LookAheadCounter (0 to
     * 2) records which look-ahead prompts have played.
     */
    public static int alarm_count= 0,face_down_count= 0,face_down_count_temp= 0,LookAheadCounter= 0;

    /**
     * Set by the third head-down stage; it blocks the staged prompts and switches to repeating
     * alarms until the head comes back up.
     */
    public static boolean startSleepWarning= false;

    /**
     * Each face_*_count is a run of consecutive frames with that angle in the turned band;
     * inattention_count counts frames beyond the warning limit.
     */
    public static int face_x_count= 0,face_y_count= 0,face_z_count= 0,inattention_count= 0;
    public static int face_x= 0,face_y= 0,face_z= 0;
    /**
     * Last known eye-open probabilities; a frame with no value keeps the previous one.
     */
    public static float lefteye_openprob = 0, righteye_openprob = 0;
    /**
     * Cleared before the alarm checks of every draw, so it is true only for a frame that raised an
     * alarm.
     */
    public static boolean playSound = false;

    public static long totalPassenger = 0;

    private final Paint facePositionPaint;

    public static boolean isDrowsiness = true;
    /**
     * Counts eye-closure alarms; every third one raises alarm_count.
     */
    public static int num_of_eye_close = 0;

    private final Paint[] boxPaints;
    private final Face face;

    /**
     * Between 0.35 and 0.4 an eye is neither closed nor open, so such a frame ends both blink
     * runs.
     */
    private final float eyeclose_threshold = 0.35f;
    private final float eyeopen_threshold = 0.4f;

    /**
     * A turned head means an angle strictly between 10 and 30 degrees either way: 15 or -20
     * counts, while 5, 10 and 35 do not.
     */
    private final int face_angle_threshold_top = 10;
    private final int face_angle_threshold_low = -10;


    /**
     * An X angle below -30 marks the head as down, which drives the look-ahead logic instead of
     * the turned-head count.
     */
    private final int face_angle_threshold_down_top = 30;
    private final int face_angle_threshold_down_low = -30;

    int frameCounter = 0;
    /**
     * While true, the eye-closure counters are held at zero, so a lowered head does not also feed
     * the drowsiness alarm.
     */
    static boolean lookAheadEnabled = false;


    FaceGraphic(GraphicOverlay overlay,Face face, long totalPassenger) {
        super(overlay);
        this.face = face;
        final int numColors = COLORS.length;
        facePositionPaint = new Paint();
        facePositionPaint.setColor(Color.WHITE);
        Paint[] idPaints = new Paint[numColors];
        boxPaints = new Paint[numColors];
        Paint[] labelPaints = new Paint[numColors];
        for (int i = 0; i < numColors; i++) {
            idPaints[i] = new Paint();
            idPaints[i].setColor(COLORS[i][0] /* text color */);
            idPaints[i].setTextSize(ID_TEXT_SIZE);

            boxPaints[i] = new Paint();
            boxPaints[i].setColor(COLORS[i][1] /* background color */);
            boxPaints[i].setStyle(Paint.Style.STROKE);
            boxPaints[i].setStrokeWidth(BOX_STROKE_WIDTH);

            labelPaints[i] = new Paint();
            labelPaints[i].setColor(COLORS[i][1] /* background color */);
            labelPaints[i].setStyle(Paint.Style.FILL);
        }
        // Assigns the static field through the instance, so the value is shared by every graphic
        // and read by sendpushtoOwner.
        this.totalPassenger = totalPassenger;
        double avgAwgVal = SensorService.AVG_AWG_val;
        frameCounter++;
    }

    /** Draws the face annotations for position on the supplied canvas. */
    @Override
    public void draw(Canvas canvas) {
        Face face = this.face;
        if (face == null) {
            return;
        }
        // Draws a box around the detected face.
        float x = translateX(face.getBoundingBox().centerX());
        float y = translateY(face.getBoundingBox().centerY());
        // Half sizes come from >> 1, an integer halving (101 becomes 50) applied before scaling,
        // around the translated box centre.
        canvas.drawRect(
                x - scale(face.getBoundingBox().width() >> 1),
                y - scale(face.getBoundingBox().height() >> 1),
                x + scale(face.getBoundingBox().width() >> 1),
                y + scale(face.getBoundingBox().height() >> 1),
                boxPaints[1]);



        // The int cast truncates toward zero, so 10.9 becomes 10 and falls outside the turned
        // band.
        face_x = (int) face.getHeadEulerAngleX();
        face_y = (int) face.getHeadEulerAngleY();
        face_z = (int) face.getHeadEulerAngleZ();

        // Counts frames in a row with the head turned on this axis; one frame back within 10
        // degrees, or beyond 30, restarts the run.
        if((face_x > face_angle_threshold_top &&  face_x < face_angle_threshold_down_top) || (face_x < face_angle_threshold_low &&  face_x > face_angle_threshold_down_low) )
        {
            face_x_count += 1;
        }
        else
        {
            face_x_count = 0;
        }
        if((face_y > face_angle_threshold_top && face_y < face_angle_threshold_down_top) || (face_y < face_angle_threshold_low && face_y > face_angle_threshold_down_low) )
        {
            face_y_count += 1;
        }

        else
        {
            face_y_count = 0;
        }
        if((face_z > face_angle_threshold_top && face_z < face_angle_threshold_down_top ) || (face_z < face_angle_threshold_low && face_z > face_angle_threshold_down_low) )
        {
            face_z_count += 1;
        }
        else
        {
            face_z_count = 0;
        }



        Paint mTextPaint = new Paint();
        mTextPaint.setColor(Color.BLUE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextSize(ID_TEXT_SIZE);
        canvas.drawText("X Attention: " + face_x, 10, 350, mTextPaint);
        canvas.drawText("Y Attention: "+ face_y, 10, 380, mTextPaint);
        canvas.drawText("Z Attention: "+ face_z, 10, 410, mTextPaint);


        // Example: a head held at 15 degrees gives counts 1 to 6; from the sixth frame the warning
        // is drawn and inattention_count rises, and at its sixth rise every count resets, so the
        // warning shows on six of every eleven frames.
        if(face_x_count > 5 || face_y_count >5 || face_z_count > 5) {
            inattention_count += 1;
            canvas.drawText("WARNING INATTENTIVE: ", 10, 440, mTextPaint);
        }


        // inattention_count is not cleared when the head straightens, so separate short turned
        // spells add up toward this reset.
        if(inattention_count > 5)
        {
            face_x_count = 0;
            face_y_count = 0;
            face_z_count = 0;
            inattention_count = 0;
        }

        // ML Kit returns null when eye classification was not computed; then the stored
        // probability keeps its old value.
        Float leftEyeOpenProbability = face.getLeftEyeOpenProbability();
        Float rightEyeOpenProbability = face.getRightEyeOpenProbability();

        boolean left_eye_detected = leftEyeOpenProbability != null;
        boolean right_eye_detected = rightEyeOpenProbability != null;

        if(left_eye_detected)
        {
            lefteye_openprob=leftEyeOpenProbability.floatValue();
        }

        if(right_eye_detected)
        {
            righteye_openprob=rightEyeOpenProbability.floatValue();
        }

        if(lookAheadEnabled == false) {
            // The closure and blink counters change only when both probabilities exist; with one
            // missing they keep their values.
            if (left_eye_detected && right_eye_detected) {
                // Both eyes closed counts as drowsy, but only while detection is switched on and
                // sleepingInitializeCounter has passed 6.
                if ((leftEyeOpenProbability < eyeclose_threshold && rightEyeOpenProbability < eyeclose_threshold) && AppConstants.drowsinessDetectionWorking && AppConstants.sleepingInitializeCounter > 6) {
                    eye_close_count += 1;
                    eye_close_count_for_one_sleep_lifetime += 1;
                } else if (((leftEyeOpenProbability < eyeclose_threshold || rightEyeOpenProbability < eyeclose_threshold) && (face_x_count > 1 || face_y_count > 1 || face_z_count > 1)) && AppConstants.drowsinessDetectionWorking && AppConstants.sleepingInitializeCounter > 6) {
                    eye_close_count += 1;
                    eye_close_count_for_one_sleep_lifetime += 1;
                } else {
                    // Any other frame clears both closure runs and re-arms the once-per-episode
                    // owner notification.
                    eye_close_count = 0;
                    AppConstants.sendNotificationForOneSleepLifetime = true;
                    eye_close_count_for_one_sleep_lifetime = 0;
                }

                if (leftEyeOpenProbability < eyeclose_threshold && rightEyeOpenProbability > eyeopen_threshold) {
                    left_eye_blink_count += 1;
                } else {
                    left_eye_blink_count = 0;
                }

                if (leftEyeOpenProbability > eyeopen_threshold && rightEyeOpenProbability < eyeclose_threshold) {
                    right_eye_blink_count += 1;
                } else {
                    right_eye_blink_count = 0;
                }
            }
        } else {
            // With the head down, the closure runs stay at zero and the notification is re-armed
            // on every frame.
            eye_close_count = 0;
            AppConstants.sendNotificationForOneSleepLifetime = true;
            eye_close_count_for_one_sleep_lifetime = 0;
        }



        // Head-down frames are counted only while drowsiness detection is on.
        if(face_x < face_angle_threshold_down_low && AppConstants.drowsinessDetectionWorking)
        {
            face_down_count += 1;
            lookAheadEnabled = true;
        }

        // Any X angle above -30 ends the head-down episode and resets its state; exactly -30
        // matches neither test, so the state is kept for that frame.
        if(face_x > face_angle_threshold_down_low) {
            lookAheadEnabled = false;
            face_down_count = 0;
            face_down_count_temp = 0;
            LookAheadCounter = 0;
            startSleepWarning = false;
        }

        playSound = false;
        // Example: drowsinessDelayTime 3 at 20 fps gives a limit of 30, so the alarm fires on the
        // 31st closed frame; eye_close_count then restarts, so the alarm repeats every 31 frames
        // while the eyes stay shut.
        if(eye_close_count > (AppConstants.drowsinessDelayTime *
                (0.5f * InferenceInfoGraphic.framesPerSecond.intValue())))
        {
            if(++num_of_eye_close%3 == 0){
                alarm_count += 1;
            }

            // send fcm (drowsiness)
            if(eye_close_count_for_one_sleep_lifetime > (AppConstants.drowsinessNotificationDelayTime * InferenceInfoGraphic.framesPerSecond.intValue()) && AppConstants.sendNotificationForOneSleepLifetime == true)
            {
                AppConstants.sendNotificationForOneSleepLifetime = false;

                if(CameraXLivePreviewActivity.isInternet) {
                    sendpushtoOwner(false, true, false, false, false,false);
                }
            }
            playSound = true;
            eye_close_count = 0;
        }

        // Staged response to a lowered head, measured in multiples of drowsinessDelayTime seconds
        // of frames: ratio 1 plays the first look-ahead prompt, 2 the second, and 3 starts the
        // alarm and startSleepWarning. With delay 3 at 20 fps these fall at 60, 120 and 180
        // frames. LookAheadCounter lets each stage fire once, and a frame rate of 0 skips the
        // block.
        if(face_down_count != 0 && InferenceInfoGraphic.framesPerSecond.intValue()!= 0 && ((face_down_count / (AppConstants.drowsinessDelayTime * InferenceInfoGraphic.framesPerSecond.intValue())) >= 1.0f)  && startSleepWarning == false)
        {
            if(LookAheadCounter == 0){
                Log.e("playLookAhead", "1st");
                LookAheadCounter += 1;
                HomeActivity.playLookAhead();
            }
            if((face_down_count / (AppConstants.drowsinessDelayTime * InferenceInfoGraphic.framesPerSecond.intValue())) >= 2.0f) {

                if(LookAheadCounter == 1){
                    Log.e("playLookAhead", "2nd");
                    LookAheadCounter += 1;
                    HomeActivity.playLookAhead();
                }

                if((face_down_count / (AppConstants.drowsinessDelayTime * InferenceInfoGraphic.framesPerSecond.intValue())) >= 3.0f) {
                    // alarm start here
                    if(LookAheadCounter == 2){
                        Log.e("play wakeup alarm", "1st");
                        playSound = true;
                        alarm_count += 1;
                        startSleepWarning = true;
                    }
                }
            }
        }


        // After startSleepWarning, the alarm repeats every drowsinessDelayTime * fps frames (60 in
        // the example above) until the head rises above -30.
        if(startSleepWarning) {
            face_down_count_temp +=1;
            if(face_down_count_temp >= (AppConstants.drowsinessDelayTime * InferenceInfoGraphic.framesPerSecond.intValue())) {
                Log.e("play wakeup alarm", "within 3 sec");
                playSound = true;
                alarm_count += 1;
                face_down_count_temp = 0;
            }
        }


        face_x = (int) face.getHeadEulerAngleX();
        face_y = (int) face.getHeadEulerAngleY();
        face_z = (int) face.getHeadEulerAngleZ();

        // Draws the eye contours (contour types 6 and 7).
        for (int contourType = 6; contourType < 8; contourType++) {
            // getContour returns null when contours were not requested; the resulting
            // NullPointerException is caught so that only the dots are skipped.
            try {
                for (PointF point : face.getContour(contourType).getPoints()) {
                    canvas.drawCircle(translateX(point.x), translateY(point.y), FACE_POSITION_RADIUS, facePositionPaint);
                }
            }
            catch (NullPointerException nullPointer)
            {

            }
        }
    }

    /**
     * Sends the flagged event to the vehicle owner; authRefreshed marks a retry. The first
     * AUTH_FAILED reply refreshes the token, stores it as AuthToken and calls this method again
     * with true, while an AUTH_FAILED on the retry only shows an error, so there is at most one
     * retry.
     */
    public void sendpushtoOwner(Boolean starttrip, Boolean drowsiness, Boolean overspeeding, Boolean locationoff, Boolean threat,Boolean authRefreshed) {
        if (CameraXLivePreviewActivity.isInternet) {
            String phone = Singleton.instance().fetchValueString("phone");
            String AuthToken = Singleton.instance().fetchValueString("AuthToken");
            String Key = Singleton.instance().fetchValueString("apiKey");
            // Math.toIntExact throws ArithmeticException if the shared passenger count does not
            // fit in an int.
            Integer passenger = Math.toIntExact(FaceGraphic.totalPassenger);
            Double speed = AppConstants.Speed;
            // A missing language or the text "null" maps to English, the known short codes are
            // kept, and anything else becomes "EN".
            String language = Singleton.instance().fetchValueString("language");
            if(language == null || language.equals("null")) {
                language = getApplicationContext().getString(R.string.Change_language_english_short);
            }
            else if (language.equals(getApplicationContext().getString(R.string.Change_language_bengali_short))) {
                language = getApplicationContext().getString(R.string.Change_language_bengali_short);
            }
            else if (language.equals(getApplicationContext().getString(R.string.Change_language_english_short))) {
                language = getApplicationContext().getString(R.string.Change_language_english_short);
            } else {
                language = "EN";
            }
            Api.getClient().SendFcmNotificationToVehicleOwner(phone, AuthToken, Key, passenger, starttrip, drowsiness, overspeeding, speed, locationoff, language, threat,null).enqueue(new Callback<sendFcmNotificationReq>() {
                @Override
                public void onResponse(@NotNull Call<sendFcmNotificationReq> call, @NotNull Response<sendFcmNotificationReq> response) {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    sendFcmNotificationRes res = response.body().getData();
                    if (res != null) {
                        // Only failed results are handled; a Note other than AUTH_FAILED shows the
                        // generic failure toast.
                        if (!res.Success) {
                            if(res.Note.equals("AUTH_FAILED")){
                                if (authRefreshed!=null&&authRefreshed) {
                                    Print.showToastShort(getApplicationContext(), getApplicationContext().getString(R.string.something_went_wrong));
                                } else {
                                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                    // Runs once the refresh task has finished, and only then is
                                    // the retry sent.
                                    refreshTokenTask.executeThen(token -> {
                                        // A null token means the refresh produced nothing, so no
                                        // retry is sent.
                                        if (token!=null) {
                                            Singleton.instance().storeValueString("AuthToken", token);
                                            sendpushtoOwner(starttrip, drowsiness, overspeeding, locationoff, threat,true);
                                        } else {
                                            Print.showToastShort(getApplicationContext(), getApplicationContext().getString(R.string.something_went_wrong));
                                        }
                                    });
                                }}else{
                                Print.showToastShort(getApplicationContext(), getApplicationContext().getString(R.string.failed));
                            }
                        }
                    }


                }


                @Override
                public void onFailure(@NotNull Call<sendFcmNotificationReq> call, @NotNull Throwable t) {
                    // A network or parsing failure shows the throwable's message in a short toast.
                    Toast.makeText(getApplicationContext(), "error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
