package com.fh.util;

/**
 * The flight control packet.
 */
public class Protocol1 {
    public void clearFlag1() {
    }

    public void clearFlag2() {
    }

    public void calibration() {
    }

    public byte[] packaging() {
        return new byte[0];
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
