/*
 * Reads status values from the first database row through DBAdapter and asks the system about
 * running services. Each database reader first checks through DBAdapter that row 1 exists, then
 * opens a cursor over all data and reads one column from its first row. A missing row, an empty
 * cursor or any exception gives a fallback: false, "UNKNOWN" or null. The finally blocks close the
 * cursor on every exit, including the early returns.
 */
package com.tallador.digitaldriver.Task;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;

import com.tallador.digitaldriver.ContentProvider.DBAdapter;

public class CheckActivityStatusLauncher {


    /**
     * Returns true only when isActivityServiceRunning_LA in the first row is exactly 1; 0 or 2
     * both give false.
     */
    public static boolean isActivityRunning(Context context) {

        Cursor mCount = null;

        try {

            // Check DB
            if (DBAdapter.CheckFirstRowAlreadyInDBorNot(1)) {

                mCount = DBAdapter.getAllData(context);
                if (mCount.getCount() > 0) {
                    mCount.moveToFirst();

                    Integer isRunning = mCount.getInt(mCount.getColumnIndex("isActivityServiceRunning_LA"));

                    return isRunning == 1;
                }
                mCount.close();
                return false; // Activity is not running
            }

        } catch (Exception e) {
            if (mCount != null) {
                mCount.close();
            }
            // Error
            return false;

        } finally {
            if (mCount != null) {
                mCount.close();
            }
        }

        return false; // Activity is not running
    }

    /**
     * Returns the stored activity_label_LA text. "UNKNOWN" is returned only when the row is
     * missing, the cursor has no data, or the read throws.
     */
    public static String ActivityLabel(Context context) {

        Cursor mCount = null;

        try {

            // Check DB
            if (DBAdapter.CheckFirstRowAlreadyInDBorNot(1)) {

                mCount = DBAdapter.getAllData(context);
                if (mCount.getCount() > 0) {
                    mCount.moveToFirst();

                    String isRunning = mCount.getString(mCount.getColumnIndex("activity_label_LA"));

                    return isRunning;
                }
                mCount.close();
                return "UNKNOWN";
            }

        } catch (Exception e) {
            if (mCount != null) {
                mCount.close();
            }
            // Error
            return "UNKNOWN";

        } finally {
            if (mCount != null) {
                mCount.close();
            }
        }

        return "UNKNOWN";
    }

    /**
     * Returns an Integer so that callers can tell no row or a read error (null) apart from a
     * stored 0.
     */
    public static Integer Launcher_Running(Context context) {

        Cursor mCount = null;

        try {

            if (DBAdapter.CheckFirstRowAlreadyInDBorNot(1)) {
                mCount = DBAdapter.getAllData(context);

                if (mCount.getCount() > 0) {
                    mCount.moveToFirst();

                    return mCount.getInt(mCount.getColumnIndex("Launcher_Running"));
                }

                mCount.close();
            }

            return null;


        } catch (Exception e) {

            // Error
            if (mCount != null)
                mCount.close();

            return null;
        } finally {
            if (mCount != null)
                mCount.close();
        }
    }

    /**
     * Looks for a running service whose class name equals serviceClass's name and returns its
     * started flag, so a service that is only bound reports false. Since Android 8 the list holds
     * only the calling app's own services.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return service.started;
            }
        }

        return false;
    }
}
