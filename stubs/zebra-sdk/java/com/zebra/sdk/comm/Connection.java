// Stand-in for the Zebra printer SDK (vendor jar not in any registry), written for this app:
// only the members the app calls.
package com.zebra.sdk.comm;

/**
 * A link to a printer. open() before write()/read(), close() when done.
 */
public interface Connection {

    void open() throws ConnectionException;

    void write(byte[] data) throws ConnectionException;

    /**
     * Returns the bytes the printer has sent so far, without waiting for more; an empty array
     * when nothing has arrived. Callers that expect a reply poll this until their own deadline.
     */
    byte[] read() throws ConnectionException;

    void close() throws ConnectionException;
}
