// Stand-in for the Zebra printer SDK (vendor jar not in any registry), written for this app:
// only the members the app calls.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/**
 * Makes the {@link ZebraPrinter} for an open connection.
 */
public class ZebraPrinterFactory {

    private ZebraPrinterFactory() {
    }

    /**
     * The printer language is fixed to ZPL, decided once from the connection rather than asked of
     * the printer: every connection of this stand-in (Bluetooth, TCP, USB) leads to a label printer
     * that the app drives only with ZPL, so asking would add a round trip and nothing else. So
     * neither declared exception is thrown here; they stay for the callers' catch clauses.
     */
    public static ZebraPrinter getInstance(Connection connection)
            throws ConnectionException, ZebraPrinterLanguageUnknownException {
        // Makes no call on the connection; the Zebra SDK's factory asks the printer for its
        // language.
        return new ZebraPrinter(connection, "ZPL");
    }
}
