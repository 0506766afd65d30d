package com.ixviria.sticker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The printers the tests print to: devices on the USB bus and over Bluetooth, and a TCP printer on a
 * loopback port. Each keeps what it received.
 */
final class Printers {

    private Printers() {
    }

    /** What a device received, read off its end of the link as it arrives (the links are small pipes). */
    static final class Received {
        /**
         * Reader threads write while the test thread reads, so every access locks this stream.
         */
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Received drain(final InputStream in) {
            Thread reader = new Thread(() -> {
                byte[] buffer = new byte[4096];
                try {
                    // read blocks until data arrives and returns -1 at the end of the stream,
                    // which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        synchronized (bytes) {
                            bytes.write(buffer, 0, n);
                        }
                    }
                } catch (IOException e) {
                    // the link was closed
                }
            });
            // A daemon thread, so a read that never returns cannot keep the test JVM alive.
            reader.setDaemon(true);
            reader.start();
            return this;
        }

        String text() {
            synchronized (bytes) {
                // ISO-8859-1 maps each byte to one char, so raw printer commands come through byte
                // for byte.
                return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            }
        }
    }

    /**
     * The USB connections' received bytes, in order; a device's link opens when its interface is
     * claimed. A printer takes each bulk transfer as it is made, while the shadow's pipe drops what
     * its reader has not yet taken when the interface is released: the release waits for it.
     */
    @Implements(UsbDeviceConnection.class)
    public static class RecordingUsbConnection extends ShadowUsbDeviceConnection {
        /**
         * Shared by every connection; attachUsbPrinter replaces it, so a test sees only bytes sent
         * after its device was attached.
         */
        static Received usb = new Received();
        /** Interfaces claimed and not yet released: printer links left open. */
        static int claimed;

        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            // This local hides the static count, which is why the count below is updated through
            // the class name.
            boolean claimed = super.claimInterface(intf, force);
            // The reader starts as soon as the interface is claimed, so bulk transfers are taken
            // while the link is open.
            usb.drain(getOutgoingDataStream());
            RecordingUsbConnection.claimed++;
            return claimed;
        }

        @Implementation
        @Override
        protected boolean releaseInterface(UsbInterface intf) {
            try {
                // Polls every 10 ms with no time limit until the reader has taken everything in
                // the pipe.
                for (InputStream pipe = getOutgoingDataStream(); pipe.available() > 0; ) {
                    Thread.sleep(10);
                }
            } catch (IOException | InterruptedException e) {
                // released as it is
            }
            // Counted down even when the wait was cut short.
            claimed--;
            return super.releaseInterface(intf);
        }
    }

    /** A printer-class USB device with bulk OUT and IN endpoints, attached with or without the app's permission. */
    static UsbDevice attachUsbPrinter(int vendorId, boolean permitted) {
        RecordingUsbConnection.usb = new Received();
        RecordingUsbConnection.claimed = 0;
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        // 0x01 is bulk OUT and 0x81 bulk IN (bit 7 set marks device-to-host), each with 512-byte
        // packets.
        printer.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 50);
        configuration.setInterfaces(new Parcelable[] {printer});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, 0x0100, 0, 0, 0, "Maker",
                "Label printer", "1.0", new UsbConfiguration[] {configuration}, "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // permitted decides whether the app already holds permission for this device.
        shadowOf(usb).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    static String usbReceived() {
        return RecordingUsbConnection.usb.text();
    }

    /** A bonded Bluetooth printer; what its socket receives. */
    static Received bluetoothPrinter(String mac, String name) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Reads the socket's output sink, so what is written to the socket lands in the returned
        // Received.
        return new Received().drain(shadowOf(socket).getOutputStreamSink());
    }

    /** A TCP printer on a free loopback port, taking one connection after another. */
    static final class TcpPrinter {
        final Received received = new Received();
        final ServerSocket server;

        TcpPrinter() throws IOException {
            // Port 0 picks a free port; the socket is bound to loopback only, with a backlog of 5.
            server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        Socket s = server.accept();
                        // Every connection drains into the same Received, so successive jobs
                        // append to one record.
                        received.drain(s.getInputStream());
                    }
                } catch (IOException e) {
                    // closed
                }
            });
            accept.setDaemon(true);
            accept.start();
        }

        int port() {
            return server.getLocalPort();
        }
    }
}
