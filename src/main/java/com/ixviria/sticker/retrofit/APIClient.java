package com.ixviria.sticker.retrofit;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the company server's base URL and builds the Retrofit client for it.
 */
public class APIClient {

    /**
     * Ends in "/", which Retrofit requires for a base URL with a path. Relative endpoint paths are
     * then appended after "sticker/".
     */
    private static final String BASE_URL = "https://webs.parcel-service.example/sticker/";

    /**
     * The base URL, ending in "/". The system property sticker.server.url replaces it, so runs and
     * tests can point the app at another host.
     */
    public static String getBaseUrl() {
        return System.getProperty("sticker.server.url", BASE_URL);
    }

    /**
     * A new client for the current base URL whose callbacks run on the main thread. The executor
     * is set here because Retrofit finds the Android main thread only on a Dalvik VM.
     */
    public static Retrofit getOldClient() {
        // A new Retrofit for each call, so every client takes the base URL that is set at that
        // moment.
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
