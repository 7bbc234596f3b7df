/*
 * Builds an MP4 from the shared list of basic-user evidence image paths while offline, then
 * records the clip in SQLite. doInBackground ignores its arguments: it turns each path in
 * AppConstants.EvidenceImageArrayForBasicUser into a File and passes them to convertImageToVideo.
 * That method names the clip from the shared offlineAccidentCounter and places it in a folder
 * keyed by the stored "OfflineTripAccident" trip id. It also saves the clip's path under
 * "EvidenceNow". The shared flag saveEvidenceImageForBasicUser is cleared as the task starts and
 * set again when it ends.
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

public class SaveAccidentEvidenceOffline extends AsyncTask<Object, Void, Void> {
    Context context;
    DatabaseHelper mDatabaseHelper;
    /**
     * Leaves context and mDatabaseHelper null, so only an instance built with the Context
     * constructor can run doInBackground.
     */
    public SaveAccidentEvidenceOffline(){

    }
    public SaveAccidentEvidenceOffline(Context context){
        this.context = context;
        mDatabaseHelper = new DatabaseHelper(context);
    }
    @Override
    protected Void doInBackground(Object... objects) {
        AppConstants.saveEvidenceImageForBasicUser = false;
        Integer i = 0;
        // Frames are not sorted here, so their order is whatever order the shared list yields when
        // iterated.
        Integer s = AppConstants.EvidenceImageArrayForBasicUser.size();
        File[] files = new File[s];
        for(String path: AppConstants.EvidenceImageArrayForBasicUser){
            File file = new File(path);
            files[i] = file;
            i++;
        }
        Log.e("offline accident trip","step 2");
        convertImageToVideo(context, files);
        return null;
    }

    private void convertImageToVideo(Context context, File[] imageFileList) {
        Log.e("offline accident trip","step 3");
        // A stored value that is not numeric throws NumberFormatException here, before any folder
        // or file is created.
        Integer tripId = Integer.parseInt(Singleton.instance().fetchValueString("OfflineTripAccident"));
        File offline_trip_accident_folder = new File(context.getFilesDir() +File.separator +"OfflineAccidentVideo"+File.separator+tripId);
        if(!offline_trip_accident_folder.exists()){
            offline_trip_accident_folder.mkdirs();
        }
        // The clip name and the SQLite row share the counter value. If the counter was 2, the file
        // is 3.mp4 and the row stores 3, so trip folder plus counter locate the clip.
        AppConstants.offlineAccidentCounter++;
        File videoFile = new File(offline_trip_accident_folder, AppConstants.offlineAccidentCounter+".mp4");
        SingletonTask.SaveString("EvidenceNow",videoFile.getAbsolutePath());

        //storing evidence record to sqlite
        Integer appVersion = 1;
        String evidenceTime = TimeTasks.GetUtcTime();

        //converting images to video
        Log.e("conversion started","accident trip evidence");
        FileChannelWrapper out = null;
        boolean encoded = false;
        try {
            out = NIOUtils.writableFileChannel(videoFile.getAbsolutePath());
            // for Android use: AndroidSequenceEncoder
            AndroidSequenceEncoder encoder = new AndroidSequenceEncoder(out, Rational.R(4, 1));
            for (File file : imageFileList) {
                // The inner try lets one unreadable image be skipped and logged while the
                // remaining frames are still encoded.
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    encoder.encodeImage(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("exception: ",String.valueOf(e.getMessage()));
                }
            }
            encoder.finish();
            // Set only after finish() returns, so an exception from opening the channel, creating
            // the encoder or finishing leaves it false.
            encoded = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not finish() ran; a partly written file is deleted below.
            NIOUtils.closeQuietly(out);
        }
        if (encoded) {
            // The row is written once the video is, so it never points at a missing or broken file.
            long row_id = mDatabaseHelper.insertOfflineEvidence(tripId, appVersion, AppConstants.offlineAccidentCounter, evidenceTime);
            if(row_id>0){
                Log.e("added offline accident record to sqlite data, rowId:",row_id+", tripId: "+tripId);
            }
        } else {
            videoFile.delete();
        }
        Log.e("conversion done","offline accident trip evidence");
        Log.e("offline accident video",": "+videoFile.getAbsolutePath());

        AppConstants.saveEvidenceImageForBasicUser = true;
    }
}
