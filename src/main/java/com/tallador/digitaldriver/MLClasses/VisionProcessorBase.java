package com.tallador.digitaldriver.MLClasses;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;

/**
 * Abstract base class for vision frame processors. It runs one frame at a time through the
 * detector (frames arriving meanwhile are dropped) and, for each result, redraws the overlay with
 * the inference info (latency and frames per second) and the subclass's graphics.
 *
 * @param <T> The type of the detected result.
 */
public abstract class VisionProcessorBase<T> implements VisionImageProcessor {

    private static final String TAG = "VisionProcessorBase";

    // Set on the camera thread, cleared on the main thread once the detector is done.
    private volatile boolean isProcessing = false;
    private volatile boolean isShutdown = false;

    // Frames processed since fpsIntervalStartMs, and the count of the last full second. Both are
    // only touched on the main thread.
    private int frameProcessedInOneSecondInterval = 0;
    private int framesPerSecond = 0;
    private long fpsIntervalStartMs = -1;

    protected VisionProcessorBase(Context context) {
    }

    /** Processes an NV21 frame from a ByteBuffer. */
    @Override
    public void processByteBuffer(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) {
        if (isShutdown || isProcessing) {
            return;
        }
        long frameStartMs = SystemClock.elapsedRealtime();
        InputImage image = InputImage.fromByteBuffer(data, frameMetadata.getWidth(), frameMetadata.getHeight(),
                frameMetadata.getRotation(), InputImage.IMAGE_FORMAT_NV21);
        isProcessing = true;
        requestDetectInImage(image, graphicOverlay, frameStartMs)
                .addOnCompleteListener(task -> isProcessing = false);
    }

    /** Processes a CameraX frame. The frame is closed once detection ends, or at once if dropped. */
    @Override
    @ExperimentalGetImage
    public void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) {
        if (isShutdown || isProcessing) {
            image.close();
            return;
        }
        long frameStartMs = SystemClock.elapsedRealtime();
        InputImage inputImage = InputImage.fromMediaImage(image.getImage(), image.getImageInfo().getRotationDegrees());
        isProcessing = true;
        requestDetectInImage(inputImage, graphicOverlay, frameStartMs)
                .addOnCompleteListener(task -> {
                    image.close();
                    isProcessing = false;
                });
    }

    private Task<T> requestDetectInImage(InputImage image, GraphicOverlay graphicOverlay, long frameStartMs) {
        long detectorStartMs = SystemClock.elapsedRealtime();
        return detectInImage(image)
                .addOnSuccessListener(TaskExecutors.MAIN_THREAD, results -> {
                    if (isShutdown) {
                        return;
                    }
                    long endMs = SystemClock.elapsedRealtime();
                    graphicOverlay.clear();
                    graphicOverlay.add(new InferenceInfoGraphic(graphicOverlay, endMs - frameStartMs,
                            endMs - detectorStartMs, countFrame(endMs)));
                    VisionProcessorBase.this.onSuccess(results, graphicOverlay);
                    graphicOverlay.postInvalidate();
                })
                .addOnFailureListener(TaskExecutors.MAIN_THREAD, e -> {
                    if (isShutdown) {
                        return;
                    }
                    graphicOverlay.clear();
                    graphicOverlay.postInvalidate();
                    Log.e(TAG, "Failed to process. Error: " + e.getLocalizedMessage());
                    VisionProcessorBase.this.onFailure(e);
                });
    }

    /**
     * Counts a processed frame and returns the frames per second. Until the first second has
     * passed it is the frames seen so far; after that, the count of the last full second. The
     * current frame is always counted, so the figure is at least 1 (FaceGraphic divides by it).
     */
    private Integer countFrame(long nowMs) {
        if (fpsIntervalStartMs < 0) {
            fpsIntervalStartMs = nowMs;
        }
        frameProcessedInOneSecondInterval++;
        if (nowMs - fpsIntervalStartMs >= 1000) {
            framesPerSecond = frameProcessedInOneSecondInterval;
            frameProcessedInOneSecondInterval = 0;
            fpsIntervalStartMs = nowMs;
        }
        return framesPerSecond != 0 ? framesPerSecond : frameProcessedInOneSecondInterval;
    }

    @Override
    public void stop() {
        isShutdown = true;
    }

    protected abstract Task<T> detectInImage(InputImage image);

    protected abstract void onSuccess(@NonNull T results, @NonNull GraphicOverlay graphicOverlay);

    protected abstract void onFailure(@NonNull Exception e);
}
