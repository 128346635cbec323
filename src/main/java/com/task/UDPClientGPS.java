package com.task;

import java.net.DatagramSocket;

/**
 * The GPS data link of the device: a UDP socket whose position reports go to one listener.
 */
public class UDPClientGPS {
    /** Receives the device's GPS reports. */
    public interface OnGpsListener {
        void onGps(String report);
    }

    private static final UDPClientGPS INSTANCE = new UDPClientGPS();

    public static UDPClientGPS getInstance() {
        return INSTANCE;
    }

    private volatile OnGpsListener listener;
    private volatile DatagramSocket socket;

    /** Drops the listener; reports that still arrive are ignored. */
    public void releaseListener() {
        listener = null;
    }

    /** Closes the GPS socket when one is open. */
    public synchronized void closeGpsUdp() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
