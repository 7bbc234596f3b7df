// Stand-in for ML Kit face detection (not served by the registry): nothing here can find faces in pixels,
// so the detector returns the faces that the frame's source supplied for that image through
// supplyFaces (the host, e.g. a test playing the camera) for the image or for the pixels it wraps (its byte
// buffer, bitmap or media image), and none otherwise.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class FaceDetection {

    // By identity; an entry is dropped once its frame has been processed.
    private static final Map<Object, List<Face>> suppliedFaces = Collections.synchronizedMap(new IdentityHashMap<>());

    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector() {
            private boolean closed;

            @Override
            public Task<List<Face>> process(InputImage image) {
                if (closed) {
                    return Tasks.forException(new IllegalStateException("This detector is already closed!"));
                }
                List<Face> faces = suppliedFaces.remove(image);
                for (Object pixels : new Object[]{image.getByteBuffer(), image.getBitmapInternal(), image.getMediaImage()}) {
                    if (faces == null && pixels != null) {
                        faces = suppliedFaces.remove(pixels);
                    }
                }
                return Tasks.forResult(faces == null ? new ArrayList<>() : new ArrayList<>(faces));
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }

    /** For the host: the faces visible in this image, which process(image) will report. */
    public static void supplyFaces(InputImage image, List<Face> faces) {
        suppliedFaces.put(image, new ArrayList<>(faces));
    }

    /** For the host: the faces visible in a camera frame (a ByteBuffer, Bitmap or media Image) an InputImage is made from. */
    public static void supplyFaces(Object frame, List<Face> faces) {
        suppliedFaces.put(frame, new ArrayList<>(faces));
    }
}
