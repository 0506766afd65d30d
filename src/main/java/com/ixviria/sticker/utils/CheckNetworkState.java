package com.ixviria.sticker.utils;

import android.content.Context;

import com.ixviria.sticker.zebra.ConnectionDetector;

/**
 * Static network check for the screens that test connectivity before calling the server.
 */
public class CheckNetworkState {

    /**
     * True when any known network is connected, as ConnectionDetector reports it.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        // A new detector for each call, so every check reads the current network state.
        return new ConnectionDetector(ctx).isNetworkConnected();
    }
}
