// Stand-in for the Zebra printer SDK (vendor jar not in any registry), written for this app:
// only the members the app calls.
package com.zebra.sdk.printer;

/**
 * The printer's command language could not be determined. Declared by
 * {@link ZebraPrinterFactory#getInstance}; this stand-in never throws it (see there).
 */
public class ZebraPrinterLanguageUnknownException extends Exception {

    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
