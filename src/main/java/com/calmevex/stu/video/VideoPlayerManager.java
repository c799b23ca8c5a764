package com.calmevex.stu.video;

import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.io.IOException;

/**
 * Readies the raw resource source that MediaSourceWrapper hands the player again for each load.
 */
final class VideoPlayerManager {

    private VideoPlayerManager() {
    }

    /** Closes what a load before left open, so that the player can open the source again. */
    static void prepareDataSource(RawResourceDataSource source) {
        try {
            source.close();
        } catch (IOException ignored) {
            // Nothing was left open to close.
        }
    }
}
