/*
 * Draws a text overlay on the camera preview showing alarm and eye-close counts, eye-open
 * probabilities, face angles and timing figures, read from static fields of FaceGraphic and of
 * this class. Each draw also drives alarm playback: while FaceGraphic.playSound is set, the static
 * play flag alternates between calling CameraXLivePreviewActivity.playAlarmSound and
 * HomeActivity.playWakeupAlarmSound, gated by HomeActivity.SleepAlertEnabled. The constructor
 * fixes the latencies and writes the shared frame rate before asking for a redraw.
 */
package com.tallador.digitaldriver.MLClasses;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.tallador.digitaldriver.MLClasses.Facedetector.FaceGraphic;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;

import java.util.Locale;

/** Graphic instance for rendering inference info (latency, FPS, eye and face data) in an overlay view. */
public class InferenceInfoGraphic extends GraphicOverlay.Graphic {

  private static final float DESIRED_TEXT_SIZE = 16.0f;
  private static final int TEXT_COLOR = Color.BLACK;
  private static final int TEXT_COLOR_MAGENTA = 0xFFFF00FF;
  private static final int TEXT_COLOR_GREEN = 0xFF00FF00;

  private static final int TEXT_COLOR_SECONDARY = Color.parseColor("#fe9801");

  /**
   * Shared by every instance and kept between frames: 1 means the next draw tries to start the
   * alarm, 2 means it plays the wakeup sound.
   */
  public static int play = 1;

  private final Paint textPaint;

  private final Paint textPaint_secondary;
  private final Paint textPaint_score;


  private final GraphicOverlay overlay;
  private final long frameLatency;
  /**
   * Static, so the constructor's assignment replaces the value seen by all instances; null makes
   * draw show only the frame latency.
   */
  public static Integer framesPerSecond = 0;
  private final long detectorLatency;
  private boolean showLatencyInfo = true;

  public InferenceInfoGraphic(
      GraphicOverlay overlay, long frameLatency, long detectorLatency, Integer framesPerSecond) {
    super(overlay);
    this.overlay = overlay;
    this.frameLatency = frameLatency;
    this.detectorLatency = detectorLatency;
    this.framesPerSecond = framesPerSecond;
    textPaint = new Paint();
    textPaint.setColor(TEXT_COLOR_GREEN);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    // Scaling by scaledDensity makes the text 16 sp, so a scaledDensity of 2.0 gives 32 px.
    textPaint.setTextSize(DESIRED_TEXT_SIZE * getApplicationContext().getResources().getDisplayMetrics().scaledDensity);


    textPaint_secondary = new Paint();
    textPaint_secondary.setColor( TEXT_COLOR_MAGENTA);
    textPaint_secondary.setTypeface(Typeface.DEFAULT_BOLD);
    textPaint_secondary.setTextSize(DESIRED_TEXT_SIZE * getApplicationContext().getResources().getDisplayMetrics().scaledDensity);


    textPaint_score = new Paint();
    textPaint_score.setColor(TEXT_COLOR_SECONDARY);
    textPaint_score.setTypeface(Typeface.DEFAULT_BOLD);
    textPaint_score.setTextSize(DESIRED_TEXT_SIZE * getApplicationContext().getResources().getDisplayMetrics().scaledDensity);


    // Request a redraw with the new values.
    postInvalidate();
  }

  @Override
  public synchronized void draw(Canvas canvas) {
    // With 32 px text, x is 16 and y is 48, and the rows below it fall at 80, 112 and 144.
    float x = DESIRED_TEXT_SIZE * getApplicationContext().getResources().getDisplayMetrics().scaledDensity* 0.5f;
    float y = (DESIRED_TEXT_SIZE * getApplicationContext().getResources().getDisplayMetrics().scaledDensity* 1.5f);

    canvas.drawText(
            "Alarm COUNT: "
                    + FaceGraphic.alarm_count,
            x,
            y,
            textPaint);

    canvas.drawText(
            "Eye-close COUNT: "
                    + FaceGraphic.eye_close_count,
            x,
            y + (DESIRED_TEXT_SIZE * getApplicationContext().getResources().getDisplayMetrics().scaledDensity),
            textPaint);

    canvas.drawText(
            "Eye open: L = "
            + String.format(Locale.US, "%.2f",FaceGraphic.lefteye_openprob)
                    + ", R = "
            + String.format(Locale.US, "%.2f",FaceGraphic.righteye_openprob), x, y + (DESIRED_TEXT_SIZE * getApplicationContext().getResources().getDisplayMetrics().scaledDensity * 2), textPaint);

    // Placed one text height above the bottom edge of the canvas, apart from the rows at the top.
    canvas.drawText("Angle > X: "+FaceGraphic.face_x+
            ", Y: "+FaceGraphic.face_y+
            ", Z: "+ FaceGraphic.face_z, x, canvas.getHeight() - (DESIRED_TEXT_SIZE * getApplicationContext().getResources().getDisplayMetrics().scaledDensity), textPaint_secondary);

    if (framesPerSecond != null) {
      canvas.drawText(
              "FPS: "
                      + framesPerSecond
                      + ", latency: "
                      + frameLatency
                      + " ms"
                      + ", DL: "
                      + detectorLatency
                      + " ms",
              x,
              y + (DESIRED_TEXT_SIZE * getApplicationContext().getResources().getDisplayMetrics().scaledDensity* 3),
              textPaint);
    } else {
      // This offset is a fixed 48 px and does not scale with screen density the way the other rows
      // do.
      canvas.drawText("Latency: " + frameLatency + " ms", x, y + (int)48f, textPaint);
    }



    if(FaceGraphic.playSound){
      if(play == 1) {
        // If either wakeup player is still playing, play stays 1 and the check repeats on the next
        // draw.
        if(!HomeActivity.wakeupVoiceAlert_mp.isPlaying() && !HomeActivity.wakeupVoiceAlert_mp_bn.isPlaying()) {
          if(HomeActivity.SleepAlertEnabled) {
            CameraXLivePreviewActivity.playAlarmSound();
          }
          // Set even when sleep alerts are disabled, so the toggle keeps advancing without playing
          // any sound.
          play = 2;
        }
      }else{
        // From state 2 the wakeup sound plays with no check on the players, and play returns to 1
        // unconditionally.
        if(HomeActivity.SleepAlertEnabled) {
          HomeActivity.playWakeupAlarmSound();
        }
        play = 1;
      }
    }

  }
}
