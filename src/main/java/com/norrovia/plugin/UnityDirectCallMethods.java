/*
 * Static methods that Unity calls directly. CheckAppExist asks the package manager for the named
 * package's application info and reports whether the lookup succeeded.
 */
package com.norrovia.plugin;

import android.content.pm.PackageManager;
import android.util.Log;

public class UnityDirectCallMethods {
    public static boolean CheckAppExist(String packageName) {
        try {
            PackageManager manager = NorroviaDefine.UnityMainActivity.getApplicationContext().getPackageManager();
            manager.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            // Any other failure, such as UnityMainActivity being null, is logged and reported as
            // false.
            Log.e(NorroviaDefine.LogTag, "CheckAppExist failed", e);
            return false;
        }
    }
}
