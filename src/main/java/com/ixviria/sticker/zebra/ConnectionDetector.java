/*
 * Answers connectivity questions through ConnectivityManager, using the Context given to the
 * constructor. isNetworkConnected scans every reported network for the CONNECTED state, while
 * isWifiConnected looks only at the active network. Neither method caches a result.
 */
package com.ixviria.sticker.zebra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {
    private Context _context;

    public ConnectionDetector(Context context) {
        _context = context;
    }

    /**
     * Returns true at the first network that is CONNECTED; CONNECTING does not count here, unlike
     * in isWifiConnected. It returns false when the manager or the array is null.
     */
    public boolean isNetworkConnected() {

        ConnectivityManager connectivityManager = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true when the active network is Wi-Fi and is connected or connecting; with no active
     * network the result is false.
     */
    public boolean isWifiConnected() {

        boolean wifiConnected = false;

        try {

            ConnectivityManager connManager = (ConnectivityManager) _context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeInfo = connManager.getActiveNetworkInfo();

            if (activeInfo != null && activeInfo.isConnectedOrConnecting()) {
                if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    wifiConnected = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return wifiConnected;
    }
}
