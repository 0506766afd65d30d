// Stand-in for the Zebra printer SDK (vendor jar not in any registry), written for this app:
// only the members the app calls.
package com.zebra.sdk.printer.discovery;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.util.Arrays;

/**
 * A printer found on the USB host port.
 */
public class DiscoveredPrinterUsb extends DiscoveredPrinter {

    public final UsbDevice device;
    private final UsbManager manager;

    DiscoveredPrinterUsb(UsbDevice device, UsbManager manager) {
        this.device = device;
        this.manager = manager;
    }

    /**
     * A new, closed connection to this printer. Opening it needs the USB permission for the device.
     */
    public Connection getConnection() {
        return new UsbConnection();
    }

    /**
     * Talks to the printer through the first interface that has a bulk OUT endpoint (a printer's
     * data interface). Reads use that interface's bulk IN endpoint, if it has one.
     */
    private class UsbConnection implements Connection {

        private static final int TRANSFER_TIMEOUT_MS = 5000;
        private static final int READ_TIMEOUT_MS = 50;
        /** Before API 28 one bulk transfer carries at most 16 KB. */
        private static final int MAX_TRANSFER = 16384;

        private UsbDeviceConnection usb;
        private UsbInterface claimed;
        private UsbEndpoint out;
        private UsbEndpoint in;

        @Override
        public void open() throws ConnectionException {
            if (!manager.hasPermission(device)) {
                throw new ConnectionException("No permission to use USB device " + device.getDeviceName());
            }
            for (int i = 0; i < device.getInterfaceCount() && out == null; i++) {
                UsbInterface candidate = device.getInterface(i);
                for (int j = 0; j < candidate.getEndpointCount(); j++) {
                    UsbEndpoint endpoint = candidate.getEndpoint(j);
                    if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        continue;
                    }
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        out = endpoint;
                        claimed = candidate;
                    } else {
                        in = endpoint;
                    }
                }
                if (out == null) {
                    in = null;
                }
            }
            if (out == null) {
                throw new ConnectionException("USB device " + device.getDeviceName() + " has no bulk OUT endpoint");
            }
            usb = manager.openDevice(device);
            if (usb == null) {
                throw new ConnectionException("Could not open USB device " + device.getDeviceName());
            }
            if (!usb.claimInterface(claimed, true)) {
                usb.close();
                usb = null;
                throw new ConnectionException("Could not claim the printer interface of " + device.getDeviceName());
            }
        }

        @Override
        public void write(byte[] data) throws ConnectionException {
            for (int offset = 0; offset < data.length; offset += MAX_TRANSFER) {
                byte[] part = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + MAX_TRANSFER));
                if (usb.bulkTransfer(out, part, part.length, TRANSFER_TIMEOUT_MS) != part.length) {
                    throw new ConnectionException("USB write to " + device.getDeviceName() + " failed");
                }
            }
        }

        @Override
        public byte[] read() throws ConnectionException {
            if (in == null) {
                return new byte[0];
            }
            byte[] buffer = new byte[MAX_TRANSFER];
            int n = usb.bulkTransfer(in, buffer, buffer.length, READ_TIMEOUT_MS);
            return n <= 0 ? new byte[0] : Arrays.copyOf(buffer, n);
        }

        @Override
        public void close() throws ConnectionException {
            if (usb == null) {
                return;
            }
            usb.releaseInterface(claimed);
            usb.close();
            usb = null;
        }
    }
}
