/*
 * Turns the frames collected for a basic user during an offline threat into an MP4 on a background
 * thread and records it in SQLite for later handling. doInBackground switches off
 * AppConstants.saveEvidenceImageForBasicUser, turns the image path list into files and calls
 * convertImageToVideo, which sets the flag back to true when done. The video is written to
 * filesDir/OfflineThreatVideo/<tripId>/<counter>.mp4. A database row is added only when encoding
 * finished; otherwise the file is deleted.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.DatabaseHelper;

import java.io.File;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Rational;

public class SaveThreatEvidenceOffline extends AsyncTask<Object, Void, Void> {
    public SaveThreatEvidenceOffline() {

    }

    Context context;
    DatabaseHelper mDatabaseHelper;

    /**
     * Builds the DatabaseHelper up front so the insert after encoding can use it on the background
     * thread.
     */
    public SaveThreatEvidenceOffline(Context context) {
        this.context = context;
        this.mDatabaseHelper = new DatabaseHelper(context);
    }

    @Override
    protected Void doInBackground(Object... params) {
        // Cleared while the path list is read and encoded, and set back to true at the end of
        // convertImageToVideo.
        AppConstants.saveEvidenceImageForBasicUser = false;
        int total_evidence_count = AppConstants.EvidenceImageArrayForBasicUser.size();
        // Frames keep the collection's iteration order, which becomes their order in the video;
        // unlike traverse, nothing is sorted here.
        File evidence_files[] = new File[total_evidence_count];
        Integer d = 0;
        for (String path : AppConstants.EvidenceImageArrayForBasicUser) {
            File file = new File(path);
            evidence_files[d] = file;
            d++;
        }
        Log.e("offline threat trip", "step 2");
        convertImageToVideo(context, evidence_files);
        return null;
    }

    private void convertImageToVideo(Context context, File[] images) {
        Log.e("offline threat trip", "step 3");
        // Reads the trip id from "OfflineTripThreat"; a non-numeric value makes parseInt throw
        // before any file is created.
        Integer TripId = Integer.parseInt(Singleton.instance().fetchValueString("OfflineTripThreat"));
        File file = new File(context.getFilesDir() + File.separator + "OfflineThreatVideo" + File.separator + TripId);
        if (!file.exists()) file.mkdirs();
        // The counter is incremented before it is used, so starting from 0 the first video is
        // 1.mp4. The same number is stored in the database row.
        AppConstants.offlineThreatCounter = AppConstants.offlineThreatCounter + 1;
        File encodeFile = new File(file, AppConstants.offlineThreatCounter + ".mp4");
        // The path is saved under "EvidenceNow" before encoding starts, whether or not encoding
        // later succeeds.
        SingletonTask.SaveString("EvidenceNow", encodeFile.getAbsolutePath());
        // Taken before encoding, so the row's time is when conversion began, not when it finished.
        String format = TimeTasks.GetUtcTime();
        FileChannelWrapper out = null;
        boolean encoded = false;
        Log.e("conversion started", "threat trip evidence");
        try {
            out = NIOUtils.writableFileChannel(encodeFile.getAbsolutePath());
            // Rational.R(4, 1) is 4 frames per second, so 20 images give a 5-second video.
            AndroidSequenceEncoder encoder = new AndroidSequenceEncoder(out, Rational.R(4, 1));
            for (File evidence : images) {
                // Generate the image, for Android use Bitmap
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(evidence.getAbsolutePath());
                    encoder.encodeImage(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("exception: ", String.valueOf(e.getMessage()));
                }
            }
            encoder.finish();
            // Set only after finish() returns, so any exception before this point leaves encoded
            // false.
            encoded = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("offline threat video", "encoding failed: " + encodeFile.getAbsolutePath());
        } finally {
            // Runs on success and failure alike; out is still null if opening the channel failed.
            NIOUtils.closeQuietly(out);
        }
        if (encoded) {
            // The row is inserted once the video is written. It holds the trip id, type 2, the
            // counter and the UTC time.
            long id = mDatabaseHelper.insertOfflineEvidence(TripId, 2, AppConstants.offlineThreatCounter, format);
            if (id > 0) {
                Log.e("added offline accident record to sqlite data, rowId:", id + ", tripId: " + TripId);
            }
        } else {
            // Removes the partial file on failure, and no row is inserted.
            encodeFile.delete();
        }
        Log.e("conversion done", "offline threat trip evidence");
        Log.e("offline threat video", ": " + encodeFile.getAbsolutePath());
        // Re-enables image collection once conversion has ended, whether it succeeded or failed.
        AppConstants.saveEvidenceImageForBasicUser = true;
    }
}
