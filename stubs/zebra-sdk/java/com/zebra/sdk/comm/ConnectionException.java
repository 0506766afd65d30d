// Stand-in for the Zebra printer SDK (vendor jar not in any registry), written for this app:
// only the members the app calls.
package com.zebra.sdk.comm;

/**
 * A printer link could not be opened, written, read or closed.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
