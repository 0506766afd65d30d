// Stand-in for the TSC printer SDK (vendor jar not in any registry), written for this app: only the
// members the app calls. It sends commands to a TSC printer over the USB device's bulk OUT endpoint.
package com.example.tscdll;

import android.app.Activity;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.nio.charset.StandardCharsets;

/**
 * A TSC printer's USB port. The app makes it with {@code new} and never starts it as a screen.
 * Each call returns "1" when it worked; a port that can't be used throws, as the platform's USB
 * calls do, and the app's print paths catch that to tell the user.
 */
public class TSCUSBActivity extends Activity {

    private static final int TIMEOUT_MS = 5000;

    private UsbDeviceConnection connection;
    private UsbInterface printerInterface;
    private UsbEndpoint out;

    /** Opens the device and claims its first interface that has a bulk OUT endpoint. */
    public String openport(UsbManager manager, UsbDevice device) {
        if (!manager.hasPermission(device)) {
            throw new SecurityException("No permission to use USB device " + device.getDeviceName());
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface candidate = device.getInterface(i);
            for (int j = 0; j < candidate.getEndpointCount(); j++) {
                UsbEndpoint endpoint = candidate.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    connection = manager.openDevice(device);
                    if (connection == null || !connection.claimInterface(candidate, true)) {
                        throw new IllegalStateException("Can't open USB device " + device.getDeviceName());
                    }
                    printerInterface = candidate;
                    out = endpoint;
                    return "1";
                }
            }
        }
        throw new IllegalStateException("USB device " + device.getDeviceName() + " has no printer port");
    }

    /** Sends one command (or a whole label program) as bytes. */
    public String sendcommand(String command) {
        if (connection == null) {
            throw new IllegalStateException("Port not open");
        }
        byte[] bytes = command.getBytes(StandardCharsets.ISO_8859_1);
        if (connection.bulkTransfer(out, bytes, bytes.length, TIMEOUT_MS) != bytes.length) {
            throw new IllegalStateException("The printer did not take the command");
        }
        return "1";
    }

    public String closeport() {
        if (connection != null) {
            connection.releaseInterface(printerInterface);
            connection.close();
            connection = null;
        }
        return "1";
    }
}
