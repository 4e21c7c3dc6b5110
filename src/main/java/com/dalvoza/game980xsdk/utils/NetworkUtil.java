/*
 * Reports whether the system has an active network marked available; it does not check that the
 * network actually reaches any server.
 */
package com.dalvoza.game980xsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            return false;
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // With no active network, getActiveNetworkInfo returns null, which counts as
            // unavailable.
            if(info == null || !info.isAvailable()){
                return false;
            }
        }
        return true;
    }


}
