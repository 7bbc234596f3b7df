/*
 * Runs ML Kit face detection on camera frames and turns each result into at most one FaceGraphic
 * on the overlay. detectInImage hands a frame to the detector built in the constructor, and
 * onSuccess takes the faces found in it. onSuccess keeps a passenger count in the static
 * totalPassenger, picks the face with the largest box to draw, and sets
 * HomeActivity.isFaceAvailable. The count reaches FaceGraphic through the graphic's constructor,
 * and sendpushtoOwner posts a notification request carrying it and the current speed.
 */
package com.tallador.digitaldriver.MLClasses.Facedetector;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.google.mlkit.vision.face.FaceLandmark;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GeneralModelClasses.sendFcmNotificationReq;
import com.tallador.digitaldriver.MLClasses.GraphicOverlay;
import com.tallador.digitaldriver.MLClasses.VisionProcessorBase;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Singleton.Singleton;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaceDetectorProcessor extends VisionProcessorBase<List<Face>> {

    /**
     * Built once from the options passed in and used for every frame until stop closes it.
     */
    private final FaceDetector detector;

    final Context context;
    /**
     * The context is kept for the passenger toast and for the string resources read in
     * sendpushtoOwner.
     */
    public FaceDetectorProcessor(Context context, FaceDetectorOptions options) {
        super(context);
        detector = FaceDetection.getClient(options);
        this.context = context;

    }
    public int isMaxspeedCount = 0;
    public static boolean isMaxspeed = true;
    public static boolean playVoiceAlert;
    @Override
    public void stop() {
        super.stop();
        detector.close();
    }

    @Override
    protected Task<List<Face>> detectInImage(InputImage image) {
        return detector.process(image);
    }

    /**
     * Counts frames, carried over between results, in which more faces appear than the passengers
     * already counted plus the driver.
     */
    private int tmp_face_size_counter = 0;
    /**
     * Static, so the count is shared by all processor instances; onSuccess only ever raises it.
     */
    public static long totalPassenger;
    long area= 0;
    @Override
    protected void onSuccess(@NonNull List<Face> faces, @NonNull GraphicOverlay graphicOverlay) {

        // With no face, the eye probabilities stored in FaceGraphic are zeroed as well, so values
        // from an earlier frame do not carry over.
        if (faces.size() > 0)
        {
            int largestFaceIndex = 0;
            if (faces.size() > 1)
            {
                // Every face besides the driver counts as a passenger once seen for several frames
                if (totalPassenger < (faces.size() - 1))
                {
                    // Example: driver plus one passenger with totalPassenger 0, so the counter
                    // climbs each such frame; on the seventh (7 > 6) totalPassenger becomes 1 and
                    // the counter restarts. A single-face frame skips this whole block, so it
                    // neither raises nor clears the counter.
                    ++tmp_face_size_counter;
                    if (tmp_face_size_counter > 6)
                    {
                        tmp_face_size_counter = 0;
                        totalPassenger = (faces.size() - 1);
                        Toast.makeText(context, "new passenger added. total passenger: " + totalPassenger, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // Cleared when the frame has no more faces than already counted, so the seven
                    // frames must not have such a frame between them.
                    tmp_face_size_counter = 0;
                }

                // Picks the face with the biggest bounding box; the strict > keeps the earlier
                // face on a tie. Example: boxes of 100x120 and 80x90 give 120000 and 72000, so
                // index 0 is chosen.
                area = 0;
                int idx = 0;
                for(Face _face: faces){
                    long getArea = (_face.getBoundingBox().width() * _face.getBoundingBox().height() * 10);
                    if(getArea > area){
                        area = getArea;
                        largestFaceIndex = idx;
                    }
                    idx+=1;
                }

                // Only the chosen face gets a graphic; the other faces count as passengers but are
                // not drawn.
                FaceGraphic graphic = new FaceGraphic(graphicOverlay, faces.get(largestFaceIndex), totalPassenger);
                graphicOverlay.add(graphic);
            }
            else
            {
                FaceGraphic graphic = new FaceGraphic(graphicOverlay, faces.get(0), totalPassenger);
                graphicOverlay.add(graphic);
            }

            HomeActivity.isFaceAvailable = true;
        }
        else
        {
            HomeActivity.isFaceAvailable = false;
            FaceGraphic.lefteye_openprob = 0;
            FaceGraphic.righteye_openprob = 0;
        }
    }

    /**
     * Writes the face box, the three head angles, each listed landmark's position and both
     * eye-open probabilities to the verbose log; a null face logs nothing.
     */
    private static void logExtrasForTesting(Face face) {
        if (face != null) {
            Log.v(
                    "LogTagForTest",
                    "face bounding box: " + face.getBoundingBox().flattenToString());
            Log.v("LogTagForTest", "face Euler Angle X: " + face.getHeadEulerAngleX());
            Log.v("LogTagForTest", "face Euler Angle Y: " + face.getHeadEulerAngleY());
            Log.v("LogTagForTest", "face Euler Angle Z: " + face.getHeadEulerAngleZ());

            // All landmarks
            int[] landMarkTypes =
                    new int[] {
                            FaceLandmark.MOUTH_BOTTOM,
                            FaceLandmark.MOUTH_RIGHT,
                            FaceLandmark.MOUTH_LEFT,
                            FaceLandmark.RIGHT_EYE,
                            FaceLandmark.LEFT_EYE,
                            FaceLandmark.RIGHT_EAR,
                            FaceLandmark.LEFT_EAR,
                            FaceLandmark.RIGHT_CHEEK,
                            FaceLandmark.LEFT_CHEEK,
                            FaceLandmark.NOSE_BASE
                    };
            // Must keep the same order as landMarkTypes, since index i in one names the entry at
            // index i in the other.
            String[] landMarkTypesStrings =
                    new String[] {
                            "MOUTH_BOTTOM",
                            "MOUTH_RIGHT",
                            "MOUTH_LEFT",
                            "RIGHT_EYE",
                            "LEFT_EYE",
                            "RIGHT_EAR",
                            "LEFT_EAR",
                            "RIGHT_CHEEK",
                            "LEFT_CHEEK",
                            "NOSE_BASE"
                    };
            for (int i = 0; i < landMarkTypes.length; ++i) {
                FaceLandmark landmark = face.getLandmark(landMarkTypes[i]);
                if (landmark == null) {
                    Log.v(
                            "LogTagForTest",
                            "No landmark of type: " + landMarkTypesStrings[i] + " has been detected");
                } else {
                    PointF landmarkPosition = landmark.getPosition();
                    String landmarkPositionStr =
                            String.format(Locale.US, "x: %f , y: %f", landmarkPosition.x, landmarkPosition.y);
                    Log.v(
                            "LogTagForTest",
                            "Position for face landmark: "
                                    + landMarkTypesStrings[i]
                                    + " is :"
                                    + landmarkPositionStr);
                }
            }
            Log.v("LogTagForTest", "face left eye open probability: " + face.getLeftEyeOpenProbability());
            Log.v("LogTagForTest", "face right eye open probability: " + face.getRightEyeOpenProbability());
        }
    }

    /**
     * Sends only while CameraXLivePreviewActivity.isInternet is set; the stored phone, token and
     * API key, the passenger count and AppConstants.Speed go into one request that Retrofit runs
     * asynchronously.
     */
    public void sendpushtoOwner(Boolean starttrip, Boolean drowsiness, Boolean overspeeding, Boolean locationoff, Boolean threat) {
        if (CameraXLivePreviewActivity.isInternet) {
            String phone = Singleton.instance().fetchValueString("phone");
            String AuthToken = Singleton.instance().fetchValueString("AuthToken");
            String Key = Singleton.instance().fetchValueString("apiKey");
            // Math.toIntExact throws ArithmeticException if the count does not fit in an int.
            Integer passenger = Math.toIntExact(FaceGraphic.totalPassenger);
            Double speed = AppConstants.Speed;

            String language = Singleton.instance().fetchValueString("language");
            // A missing language or the text "null" becomes the English short code, a stored
            // Bengali or English short code is kept, and any other value becomes "EN".
            if(language == null || language.equals("null")) {
                language = context.getString(R.string.Change_language_english_short);
            }
            else if (language.equals(context.getString(R.string.Change_language_bengali_short))) {
                language = context.getString(R.string.Change_language_bengali_short);
            }
            else if (language.equals(context.getString(R.string.Change_language_english_short))) {
                language = context.getString(R.string.Change_language_english_short);
            } else {
                language = "EN";
            }
            Api.getClient().SendFcmNotificationToVehicleOwner(phone, AuthToken, Key, passenger,starttrip, drowsiness, overspeeding, speed, locationoff, language,threat,null).enqueue(new Callback<sendFcmNotificationReq>() {
                @Override
                public void onResponse(@NotNull Call<sendFcmNotificationReq> call, @NotNull Response<sendFcmNotificationReq> response) {
                    // A non-2xx reply ends the callback before the body is read.
                    if (!response.isSuccessful()) {
                        return;
                    }
                    if (response.body().getData() != null) {
                        response.body().getData();
                    }


                }


                @Override
                public void onFailure(@NotNull Call<sendFcmNotificationReq> call, @NotNull Throwable t) {
                }
            });
        }
    }

    /**
     * Detection errors are ignored, so HomeActivity.isFaceAvailable keeps the value set by the
     * last successful frame.
     */
    @Override
    protected void onFailure(@NonNull Exception e) {
    }
}
