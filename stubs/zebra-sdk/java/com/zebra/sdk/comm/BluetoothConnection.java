// Stand-in for the Zebra printer SDK (vendor jar not in any registry), written for this app:
// only the members the app calls.
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Connection to a Bluetooth printer over an RFCOMM socket on the Serial Port Profile.
 */
public class BluetoothConnection implements Connection {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String macAddress;
    private BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void open() throws ConnectionException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new ConnectionException("Bluetooth is not available on this device");
        }
        try {
            socket = adapter.getRemoteDevice(macAddress).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException | IllegalArgumentException e) {
            ConnectionException failure =
                    new ConnectionException("Could not connect to " + macAddress + ": " + e.getMessage(), e);
            try {
                close();
            } catch (ConnectionException ignored) {
                // the open failure is the one to report
            }
            throw failure;
        }
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            throw new ConnectionException("Write to " + macAddress + " failed: " + e.getMessage(), e);
        }
    }

    @Override
    public byte[] read() throws ConnectionException {
        try {
            int available = in.available();
            if (available <= 0) {
                return new byte[0];
            }
            byte[] buffer = new byte[available];
            int n = in.read(buffer);
            return n <= 0 ? new byte[0] : Arrays.copyOf(buffer, n);
        } catch (IOException e) {
            throw new ConnectionException("Read from " + macAddress + " failed: " + e.getMessage(), e);
        }
    }

    @Override
    public void close() throws ConnectionException {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            throw new ConnectionException("Close of " + macAddress + " failed: " + e.getMessage(), e);
        } finally {
            socket = null;
        }
    }
}
