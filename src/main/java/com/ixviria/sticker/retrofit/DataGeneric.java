package com.ixviria.sticker.retrofit;

/**
 * Carries a reply bean to a DataCallback; the caller casts it to the bean type of its request.
 */
public class DataGeneric {

    /**
     * HttpServiceCaller always passes a bean here, a failure bean when a request failed.
     */
    private final Object gen;

    public DataGeneric(Object gen) {
        this.gen = gen;
    }

    public Object getGen() {
        return gen;
    }
}
