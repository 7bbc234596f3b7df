/*
 * Reports whether a package is installed by asking PackageManager for its info with flags 0 and
 * mapping NameNotFoundException to false.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppStatus {

    /**
     * The caller supplies the PackageManager; the variant below fetches it from the Context
     * instead.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalledByName(Context context, String packagename) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
