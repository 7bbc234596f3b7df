/*
 * Starts background uploads of locally stored data: offline trips through a single task, and
 * evidence rows through one upload task per row.
 */
package com.tallador.digitaldriver.Sqlitedb;

import android.content.Context;
import android.database.Cursor;

import com.tallador.digitaldriver.GetUploadEvidenceCloud.uploadEvidenceImages;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.UploadOfflineTrips;

public class SaveSqlitedbData {

    public static void submitOfflineTrips(final Context context) {

        new UploadOfflineTrips(context).execute();

    }

    public static void submitEvidenceData(Context context, final boolean requestSDEvidence) {
        String id, tripIdEv, timeEv;
        DatabaseHelper myDb;
        myDb = new DatabaseHelper(context);
        Cursor res = myDb.getAllEvidence();

        try {
            if (res.getCount() > 0) {
                // Columns 1 to 3 hold user id, trip id and time as text; Integer.parseInt throws
                // NumberFormatException on non-numeric values, which stops the loop.
                while (res.moveToNext()) {

                    id = res.getString(1);
                    tripIdEv = res.getString(2);
                    timeEv = res.getString(3);
                    final Integer SUserId = Integer.parseInt(id);
                    final Integer Stripid = Integer.parseInt(tripIdEv);
                    final Integer Stime = Integer.parseInt(timeEv);

                    // Each row gets its own task, and all of them share this DatabaseHelper.
                    new uploadEvidenceImages(context).execute(SUserId, Stripid, Stime, myDb, requestSDEvidence);
                }
            } else {
                Singleton.instance().storeValueString("requestSDEvidence","false");
            }
        } finally {
            // Closing in finally frees the cursor even when parsing throws.
            if (res != null) {
                res.close();
            }
        }
    }

}
