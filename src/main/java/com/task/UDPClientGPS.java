package com.task;

/**
 * The GPS data link of the device.
 */
public class UDPClientGPS {
    private static final UDPClientGPS INSTANCE = new UDPClientGPS();

    public static UDPClientGPS getInstance() {
        return INSTANCE;
    }

    public void releaseListener() {
    }

    public void closeGpsUdp() {
    }
}
