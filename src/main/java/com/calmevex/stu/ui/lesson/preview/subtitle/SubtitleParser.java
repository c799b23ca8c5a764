package com.calmevex.stu.ui.lesson.preview.subtitle;

import android.os.Handler;

/** The preview's second subtitle track (English): SubtitleLoader's work on a track of its own. */
public final class SubtitleParser {
    private static final SubtitleLoader track = new SubtitleLoader();

    public static void loadFromUrl(String url, Handler handler) {
        track.load(url);
    }

    public static SubtitleCue getCueAt(double positionMs) {
        return track.cueAt(positionMs);
    }

    public static void clear() {
        track.reset();
    }
}
