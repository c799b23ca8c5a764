package com.stkouyu.lame;

/**
 * Stand-in for the LAME MP3 encoder bundled with the stkouyu speech SDK (native code, which a JVM
 * can't load). No MP3 is made: init keeps the settings, and encode and flush hand back no bytes,
 * so a recording written through it stays empty.
 */
public final class SimpleLame {

    private static int[] settings;

    private SimpleLame() {
    }

    public static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality) {
        settings = new int[]{inSampleRate, outChannel, outSampleRate, outBitrate, quality};
    }

    /** Returns the number of MP3 bytes written to mp3buf: none. */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        return 0;
    }

    /** Returns the number of MP3 bytes written to mp3buf: none. */
    public static int flush(byte[] mp3buf) {
        return 0;
    }

    public static void close() {
        settings = null;
    }
}
