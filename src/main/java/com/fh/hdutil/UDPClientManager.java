/*
 * Keeps one process-wide UDP link to the device's port 2224. getClient creates the shared instance
 * lazily, and release closes its socket, stops its worker and drops it, so the next getClient
 * starts fresh. connect and tryToPut queue their work on the same single worker thread, so a send
 * queued after connect runs only once that connect attempt has finished. The socket field is
 * volatile and swapped as a whole, so isConnected and close can be called from any thread. No
 * connection state is reported back: a failed connect is only logged.
 */
package com.fh.hdutil;

import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

/**
 * The UDP control link of the HD device: each command is one datagram holding one text line
 * ("PUT FLIGHT_CONTROL DRONE_DATA=..."). Socket work runs on a worker thread.
 */
public class UDPClientManager {
    private static final String TAG = "UDPClientManager";
    /** The HD device's control port (UDP). */
    public static final int PORT = 2224;

    /**
     * Created lazily by getClient; both static accessors are synchronized on the class, so at most
     * one instance exists at a time.
     */
    private static UDPClientManager client;

    public static synchronized UDPClientManager getClient() {
        if (client == null) {
            client = new UDPClientManager();
        }
        return client;
    }

    public static synchronized void release() {
        if (client != null) {
            client.close();
            client.io.shutdown();
            client = null;
        }
    }

    /**
     * A single daemon thread from ClientManager.newWorker; release shuts it down, and the default
     * executor then rejects any further execute on this instance.
     */
    private final ExecutorService io = ClientManager.newWorker(TAG);
    private volatile DatagramSocket socket;

    public boolean isConnected() {
        // Read once into a local, so a concurrent close cannot null the field between the check
        // and the call.
        DatagramSocket s = socket;
        return s != null && s.isConnected();
    }

    /** Aims the link at the device at ip. */
    public void connect(final String ip) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                // A socket that is already aimed at a device is kept even when ip differs; call
                // close first to aim at another address.
                if (isConnected()) {
                    return;
                }
                try {
                    // Connecting a DatagramSocket only fixes its peer address and sends nothing,
                    // so success does not show that the device is reachable.
                    DatagramSocket s = new DatagramSocket();
                    s.connect(InetAddress.getByName(ip), PORT);
                    // Published only after connect succeeds, so tryToPut never picks up a socket
                    // that is still being set up.
                    socket = s;
                } catch (IOException e) {
                    Dbug.e(TAG, "connect " + ip + ": " + e);
                }
            }
        });
    }

    public void close() {
        DatagramSocket s = socket;
        // The field is cleared before closing, so sends that run afterwards see null and report
        // SEND_FAILED.
        socket = null;
        if (s != null) {
            s.close();
        }
    }

    /** Sends cmd as one datagram; the response gets 1 when it left, -1 otherwise (worker thread). */
    public void tryToPut(final SettingCmd cmd, final SendResponse response) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                int code = ClientManager.SEND_FAILED;
                // Snapshot of the volatile field; a null socket (never connected, or closed)
                // leaves code at SEND_FAILED without trying to send.
                DatagramSocket s = socket;
                if (s != null) {
                    byte[] data = cmd.toString().getBytes(StandardCharsets.UTF_8);
                    try {
                        s.send(new DatagramPacket(data, data.length));
                        code = ClientManager.SEND_OK;
                    } catch (IOException e) {
                        Dbug.e(TAG, "send: " + e);
                    }
                }
                // Unlike ClientManager, the callback is not moved to the main thread, so a
                // response that updates views must post to the main thread itself.
                if (response != null) {
                    response.onResponse(code);
                }
            }
        });
    }
}
