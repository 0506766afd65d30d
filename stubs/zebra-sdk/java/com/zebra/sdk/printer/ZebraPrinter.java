// Stand-in for the Zebra printer SDK (vendor jar not in any registry), written for this app:
// only the members the app calls.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.nio.charset.Charset;

/**
 * A ZPL printer behind an open {@link Connection}.
 */
public class ZebraPrinter {

    private static final int STATUS_TIMEOUT_MS = 5000;
    private static final int POLL_INTERVAL_MS = 50;
    private static final char ETX = 0x03;

    private final Connection connection;
    private final String language;

    ZebraPrinter(Connection connection, String language) {
        this.connection = connection;
        this.language = language;
    }

    /**
     * This returns a String, always "ZPL" here; the Zebra SDK returns a PrinterLanguage value.
     */
    public String getPrinterControlLanguage() {
        return language;
    }

    /**
     * Sends the host status query ~HS and waits up to 5 s for its three-line reply (each line
     * framed by STX ... ETX); a printer that does not answer in time gives a ConnectionException.
     */
    public PrinterStatus getCurrentStatus() throws ConnectionException {
        Charset ascii = Charset.forName("US-ASCII");
        connection.write("~HS".getBytes(ascii));
        StringBuilder reply = new StringBuilder();
        long deadline = System.currentTimeMillis() + STATUS_TIMEOUT_MS;
        while (countEtx(reply) < 3) {
            byte[] received = connection.read();
            if (received.length > 0) {
                reply.append(new String(received, ascii));
            } else if (System.currentTimeMillis() > deadline) {
                throw new ConnectionException("No status reply from the printer within " + STATUS_TIMEOUT_MS + " ms");
            } else {
                try {
                    Thread.sleep(POLL_INTERVAL_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new ConnectionException("Interrupted while waiting for the printer status");
                }
            }
        }
        return new PrinterStatus(reply.toString());
    }

    private static int countEtx(CharSequence text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ETX) {
                count++;
            }
        }
        return count;
    }
}
