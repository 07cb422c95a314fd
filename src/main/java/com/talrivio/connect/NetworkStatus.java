/*
 * Reports whether the device's active network is connected, through one shared instance.
 * getInstance stores its context in a static field on every call, and isOnline reads that stored
 * context rather than its own parameter, so getInstance must be called first.
 */
package com.talrivio.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {
    private static Context context;
    private static final NetworkStatus instance = new NetworkStatus();

    public static NetworkStatus getInstance(Context ctx) {
        context = ctx;
        return instance;
    }

    /**
     * Checks whether the active network is connected.
     * @return true if connected or if the check fails, false otherwise
     */
    public boolean isOnline(Context context) {
        boolean value = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) NetworkStatus.context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null && cm.getActiveNetworkInfo() != null) {
                  NetworkInfo netInfo = cm.getActiveNetworkInfo();
                  return netInfo != null && netInfo.isConnected();
           }
            // No ConnectivityManager or no active network counts as offline.
            return false;
        } catch (Exception e) {
             // Any exception, such as a null stored context, is reported as online.
             value = true;
        }
        return value;
    }
}
