// Stand-in for ML Kit face detection (not served by the registry): the outline points of one face part. The app
// asks for contour types 6 and 7 (the left and the right eye).
package com.google.mlkit.vision.face;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class FaceContour {
    final int type;
    private final List<PointF> points;

    public FaceContour(int type, List<PointF> points) {
        this.type = type;
        this.points = new ArrayList<>(points);
    }

    public List<PointF> getPoints() {
        return points;
    }
}
