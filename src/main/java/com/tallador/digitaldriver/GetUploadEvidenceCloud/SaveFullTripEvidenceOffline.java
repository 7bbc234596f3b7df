/*
 * Encodes a batch of image files into an MP4 at four frames per second for a trip recorded without
 * network, running off the main thread as an AsyncTask. The trip id comes from the stored
 * "OfflineTrip" value and the file name from the shared static
 * HomeActivity.fullTripCounterOffline, giving files/OfflineVideo/<tripId>/<counter>.mp4, whose
 * path is also stored as "EvidenceNow". Pending AppConstants threat or accident flags are written
 * to SQLite against that trip and counter and then cleared, so each detection is tied to the next
 * video made.
 */
package com.tallador.digitaldriver.GetUploadEvidenceCloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.DatabaseHelper;
import com.tallador.digitaldriver.Task.SingletonTask;

import java.io.File;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Rational;

public class SaveFullTripEvidenceOffline extends AsyncTask<Object, Void, Void> {
    Context Context;
    DatabaseHelper mDatabaseHelper;

    /**
     * Leaves Context and mDatabaseHelper null while doInBackground uses both, so a task that runs
     * needs the Context constructor.
     */
    public SaveFullTripEvidenceOffline() {
    }

    public SaveFullTripEvidenceOffline(Context context) {
        this.Context = context;
        mDatabaseHelper = new DatabaseHelper(Context);
    }

    @Override
    protected Void doInBackground(Object... objects) {
        // Callers pass execute(File[] images, Boolean deleteTmp) in that order; a missing or
        // differently typed argument throws here.
        File[] files = (File[]) objects[0];
        Boolean isFileDelete = (Boolean) objects[1];
        Log.e("offline full trip", "step 2");
        convertImageToVideo(Context, files, isFileDelete);
        return null;
    }

    private void convertImageToVideo(Context context, File[] files, Boolean isFileDelete) {
        Log.e("offline full trip", "step 3");
        // Throws NumberFormatException when the stored value is not numeric, including the literal
        // "null" that UploadFullTripEvidenceOffline stores after an upload, so an offline trip id
        // must be stored first.
        Integer TripId = Integer.parseInt(Singleton.instance().fetchValueString("OfflineTrip"));
        final File directory = new File(context.getFilesDir() + File.separator + "OfflineVideo" + File.separator + TripId);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // The counter is raised before it names the file: at 3 this writes 4.mp4, and any SQLite
        // row below also gets 4.
        HomeActivity.fullTripCounterOffline += 1;
        File videoDir = new File(directory, HomeActivity.fullTripCounterOffline + ".mp4");
        SingletonTask.SaveString("EvidenceNow", videoDir.getAbsolutePath());
        if (AppConstants.isThreatDetected) {
            // Type 2 marks a threat and type 1 an accident; with both flags set the same video
            // gets two rows.
            long count = mDatabaseHelper.insertOfflineEvidence(TripId, 2, HomeActivity.fullTripCounterOffline, AppConstants.threatDetectedDatetime);
            if (count > 0) {
                Log.e("added offline accident record to sqlite data, rowId:", count + ", tripId: " + TripId);
            }
        }
        if (AppConstants.isAccidentDetected) {
            long count = mDatabaseHelper.insertOfflineEvidence(TripId, 1, HomeActivity.fullTripCounterOffline, AppConstants.accidentDetectedDatetime);
            if (count > 0) {
                Log.e("added offline accident record to sqlite data, rowId:", count + ", tripId: " + TripId);
            }
        }
        // Cleared before encoding starts, so the flags are consumed even if encoding then fails.
        AppConstants.isThreatDetected = false;
        AppConstants.threatDetectedDatetime = null;
        AppConstants.isAccidentDetected = false;
        AppConstants.accidentDetectedDatetime = null;
        FileChannelWrapper ch = null;
        Log.e("conversion started", "full trip evidence");
        try {
            // Rational 4/1 is four frames per second, so each image shows for 0.25 s; 40 images
            // make a 10-second video.
            ch = NIOUtils.writableFileChannel(videoDir.getAbsolutePath());
            // for Android use: AndroidSequenceEncoder
            AndroidSequenceEncoder encoder = new AndroidSequenceEncoder(ch, Rational.R(4, 1));
            //add Image File to VideoEncoder...
            for (File file : files) {
                // An exception from one image is logged and the loop goes on, so one bad file
                // drops only its own frame.
                try {
                    Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                    encoder.encodeImage(b);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("exception: ", String.valueOf(e.getMessage()));
                }
            }
            // finish writes the MP4's closing index; without it the file cannot be played.
            encoder.finish();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NIOUtils.closeQuietly(ch);
        }
        Log.e("conversion done", "offline full trip evidence");
        Log.e("offline video", ": " + videoDir.getAbsolutePath());
        // Deletes every entry directly in files/images/tmp, not just the images passed in, and
        // runs even when encoding failed.
        if (isFileDelete) {
            File sdcard1 = new File(Context.getFilesDir() + File.separator + "images");
            File tmpdir = new File(sdcard1 + File.separator + "tmp");
            if (tmpdir.exists()) {
                Log.e("Accident temp Image folder deleted>>>>>", "deleted");
            }
            File[] files2 = tmpdir.listFiles();
            int size = files2.length;
            for (int i = 0; i < size; i++) {
                File file = files2[i];
                if (file.delete()) {
                    Log.e("full trip offline image all", "deleted, length: " + tmpdir.listFiles().length);
                }
            }
        }
    }
}
