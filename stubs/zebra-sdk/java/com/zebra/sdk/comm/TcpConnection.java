// Stand-in for the Zebra printer SDK (vendor jar not in any registry), written for this app:
// only the members the app calls.
package com.zebra.sdk.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * Connection to a network printer over a plain TCP socket (a Zebra printer's raw port is 9100).
 */
public class TcpConnection implements Connection {

    private static final int CONNECT_TIMEOUT_MS = 10000;

    private final String address;
    private final int port;
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    public TcpConnection(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public void open() throws ConnectionException {
        socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException | IllegalArgumentException e) {
            ConnectionException failure = new ConnectionException(
                    "Could not connect to " + address + ":" + port + ": " + e.getMessage(), e);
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
            throw new ConnectionException("Write to " + address + ":" + port + " failed: " + e.getMessage(), e);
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
            throw new ConnectionException("Read from " + address + ":" + port + " failed: " + e.getMessage(), e);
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
            throw new ConnectionException("Close of " + address + ":" + port + " failed: " + e.getMessage(), e);
        } finally {
            socket = null;
        }
    }
}
