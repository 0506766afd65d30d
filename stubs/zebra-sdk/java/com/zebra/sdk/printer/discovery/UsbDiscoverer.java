// Stand-in for the Zebra printer SDK (vendor jar not in any registry), written for this app:
// only the members the app calls.
package com.zebra.sdk.printer.discovery;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Finds the printers attached to the USB host port.
 */
public class UsbDiscoverer {

    private static final int ZEBRA_VENDOR_ID = 0x0A5F;

    private UsbDiscoverer() {
    }

    /**
     * Reports every attached USB printer (a Zebra device, or one whose device or interface class is
     * "printer") to the handler, then calls discoveryFinished(). Blocks until done. Finding a
     * printer does not grant access to it: callers ask UsbManager for permission before opening.
     */
    public static void findPrinters(Context context, DiscoveryHandler handler) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            handler.discoveryError("USB host is not available on this device");
            return;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (isPrinter(device)) {
                handler.foundPrinter(new DiscoveredPrinterUsb(device, manager));
            }
        }
        handler.discoveryFinished();
    }

    private static boolean isPrinter(UsbDevice device) {
        if (device.getVendorId() == ZEBRA_VENDOR_ID || device.getDeviceClass() == UsbConstants.USB_CLASS_PRINTER) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return true;
            }
        }
        return false;
    }
}
