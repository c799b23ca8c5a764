package com.stkouyu.lame;

/**
 * Stand-in for the LAME MP3 encoder bundled with the stkouyu speech SDK (native code, which a JVM
 * can't load): init keeps the encoder settings; nothing is encoded.
 */
public final class SimpleLame {

    private static int[] settings;

    private SimpleLame() {
    }

    public static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality) {
        settings = new int[]{inSampleRate, outChannel, outSampleRate, outBitrate, quality};
    }
}
