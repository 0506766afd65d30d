package com.ixviria.sticker.retrofit;

/**
 * Receives the reply of a HttpServiceCaller request on the main thread.
 */
public interface DataCallback {

    /**
     * Called for every request, also when it failed: response then holds a failure bean.
     */
    void onSuccess(DataGeneric response);
}
