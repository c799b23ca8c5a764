package com.calmevex.stu.ui.lesson.preview.subtitle;

/** One subtitle of a track: its text and the time span (ms) it shows in. */
public class SubtitleCue {
    final long startMs;
    final long endMs;
    private final String text;

    SubtitleCue(long startMs, long endMs, String text) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.text = text;
    }

    public String getDisplayText() {
        return text;
    }
}
