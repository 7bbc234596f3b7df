// Stand-in for ML Kit face detection (not served by the registry): a detected face. The public constructors are
// for the host, which describes the faces it shows the detector (see FaceDetection.supplyFaces).
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class Face {
    private final Rect boundingBox;
    private final float headEulerAngleX;
    private final float headEulerAngleY;
    private final float headEulerAngleZ;
    private final Float leftEyeOpenProbability;
    private final Float rightEyeOpenProbability;
    private final List<FaceLandmark> landmarks;
    private final List<FaceContour> contours;

    public Face(Rect boundingBox, float headEulerAngleX, float headEulerAngleY, float headEulerAngleZ,
                Float leftEyeOpenProbability, Float rightEyeOpenProbability) {
        this(boundingBox, headEulerAngleX, headEulerAngleY, headEulerAngleZ,
                leftEyeOpenProbability, rightEyeOpenProbability, null, null);
    }

    /** landmarks and contours may be null (none detected). */
    public Face(Rect boundingBox, float headEulerAngleX, float headEulerAngleY, float headEulerAngleZ,
                Float leftEyeOpenProbability, Float rightEyeOpenProbability,
                List<FaceLandmark> landmarks, List<FaceContour> contours) {
        this.boundingBox = boundingBox;
        this.headEulerAngleX = headEulerAngleX;
        this.headEulerAngleY = headEulerAngleY;
        this.headEulerAngleZ = headEulerAngleZ;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
        this.landmarks = landmarks == null ? new ArrayList<>() : new ArrayList<>(landmarks);
        this.contours = contours == null ? new ArrayList<>() : new ArrayList<>(contours);
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public float getHeadEulerAngleX() {
        return headEulerAngleX;
    }

    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }

    public float getHeadEulerAngleZ() {
        return headEulerAngleZ;
    }

    public Float getLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    public Float getRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }

    /** Null when this face has no landmark of that type. */
    public FaceLandmark getLandmark(int landmarkType) {
        for (FaceLandmark landmark : landmarks) {
            if (landmark.type == landmarkType) {
                return landmark;
            }
        }
        return null;
    }

    /** Null when this face has no contour of that type. */
    public FaceContour getContour(int contourType) {
        for (FaceContour contour : contours) {
            if (contour.type == contourType) {
                return contour;
            }
        }
        return null;
    }
}
