// Stand-in for the Zebra printer SDK (vendor jar not in any registry), written for this app:
// only the members the app calls.
package com.zebra.sdk.printer.discovery;

/**
 * A printer reported to a {@link DiscoveryHandler}; each kind of discovery reports its own
 * subtype ({@link DiscoveredPrinterUsb} for USB).
 */
public abstract class DiscoveredPrinter {
}
