package com.fh.util;

/**
 * The flight control packet, sent about ten times a second:
 * 0x66, roll, pitch, throttle, yaw, flag1, flag2, checksum (xor of bytes 1..6), 0x99.
 * Sticks are 0..255 with 128 in the centre; each trim (0..255, 128 = none) is added as its
 * offset from 128. flag1 holds the one-key actions and the toggles, flag2 the speed level,
 * altitude hold and the second calibration bit.
 */
public class Protocol1 {
    public static final int TAKEOFF = 0x01;
    public static final int LAND = 0x02;
    public static final int STOP = 0x04;
    public static final int ROLL = 0x08;
    public static final int HEADLESS = 0x10;
    public static final int RETURN = 0x20;
    public static final int CALIBRATION = 0x80;
    /** flag2 */
    public static final int SPEED_MASK = 0x03;
    public static final int ALTITUDE_HOLD = 0x04;
    public static final int CALIBRATION2 = 0x80;

    /** roll, pitch, throttle, yaw */
    private final int[] axis = {128, 128, 128, 128};
    private final int[] trim = {128, 128, 128, 128};
    private int flag1;
    private int flag2 = 1;

    public void setAxis(int index, int value) {
        axis[index] = clamp(value);
    }

    public void setTrim(int index, int value) {
        trim[index] = clamp(value);
    }

    /** Sets or clears bits of flag1. */
    public void setFlag1(int bits, boolean on) {
        flag1 = on ? flag1 | bits : flag1 & ~bits;
    }

    public boolean hasFlag1(int bits) {
        return (flag1 & bits) == bits;
    }

    public void setFlag2(int bits, boolean on) {
        flag2 = on ? flag2 | bits : flag2 & ~bits;
    }

    public boolean hasFlag2(int bits) {
        return (flag2 & bits) == bits;
    }

    public int getSpeed() {
        return flag2 & SPEED_MASK;
    }

    /** Speed level 1..3. */
    public void setSpeed(int level) {
        flag2 = (flag2 & ~SPEED_MASK) | (level & SPEED_MASK);
    }

    public void calibration() {
        flag1 |= CALIBRATION;
        flag2 |= CALIBRATION2;
    }

    /** Clears the one-key actions of flag1; the toggles stay. */
    public void clearFlag1() {
        flag1 &= HEADLESS | RETURN;
    }

    /** Clears the calibration bit of flag2; speed and altitude hold stay. */
    public void clearFlag2() {
        flag2 &= ~CALIBRATION2;
    }

    public byte[] packaging() {
        byte[] data = new byte[9];
        data[0] = 0x66;
        for (int i = 0; i < 4; i++) {
            data[1 + i] = (byte) clamp(axis[i] + trim[i] - 128);
        }
        data[5] = (byte) flag1;
        data[6] = (byte) flag2;
        int sum = 0;
        for (int i = 1; i <= 6; i++) {
            sum ^= data[i];
        }
        data[7] = (byte) sum;
        data[8] = (byte) 0x99;
        return data;
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
