package com.calmevex.stu.util;

import java.nio.ByteOrder;

public class PcmConverter {

    private static PcmConverter instance;

    private PcmConverter() {
    }

    /**
     * Lazy and unsynchronised, so two threads may each create an instance. The class holds no
     * state, so a second instance behaves the same.
     */
    public static PcmConverter getInstance() {
        if (instance == null)
            instance = new PcmConverter();
        return instance;
    }

    public boolean isBigEndian() {
        return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    }

    /**
     * Accepts 0 to 2 bytes, and an empty array gives 0. {0x12, 0x34} gives 0x1234 big-endian and
     * 0x3412 little-endian. The & 0x00ff stops negative bytes from sign-extending.
     */
    public short bytesToShort(byte bytes[], boolean isBigEndian) {
        if (bytes == null)
            throw new IllegalArgumentException("byte array is null!");
        if (bytes.length > 2)
            throw new IllegalArgumentException("byte array size > 2 !");
        short r = 0;
        if (isBigEndian) {
            for (int i = 0; i < bytes.length; i++) {
                r <<= 8;
                r |= (bytes[i] & 0x00ff);
            }
        } else {
            for (int i = bytes.length - 1; i >= 0; i--) {
                r <<= 8;
                r |= (bytes[i] & 0x00ff);
            }

        }
        return r;
    }

    public short bytesToShortAuto(byte bytes[]) {
        return bytesToShort(bytes, isBigEndian());
    }

    /**
     * A trailing odd byte is dropped. Samples are read in the device's native byte order, whatever
     * order the data was written in.
     */
    public short[] bytesToShortArray(byte bytes[]) {
        short r[] = new short[bytes.length / 2];
        for (int i = 0; i < r.length; i++) {
            byte w[] = new byte[2];
            for (int j = 0; j < w.length; j++) {
                w[j] = bytes[i * 2 + j];
            }
            r[i] = bytesToShortAuto(w);
        }
        return r;
    }
}
