package com.calmevex.stu.ui.lesson.preview.subtitle;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A subtitle track in SRT form, fetched from a URL and asked for the cue at a play position. The
 * preview shows two tracks at once: the Chinese one through these statics, the English one through
 * SubtitleParser's, each on a track of its own. The caller polls getCueAt, so the handler it
 * passes gets no messages.
 */
public class SubtitleLoader {
    private static final Pattern TIMES = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");
    private static final SubtitleLoader track = new SubtitleLoader();

    private volatile List<SubtitleCue> cues = Collections.emptyList();

    /** Blocks while it fetches; a track that can't be read stays empty. */
    public static void loadFromUrl(String url, Handler handler) {
        track.load(url);
    }

    public static SubtitleCue getCueAt(double positionMs) {
        return track.cueAt(positionMs);
    }

    public static void clear() {
        track.reset();
    }

    void load(String url) {
        List<SubtitleCue> parsed = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8))) {
            long start = -1;
            long end = -1;
            StringBuilder text = new StringBuilder();
            for (String line = reader.readLine(); ; line = reader.readLine()) {
                Matcher m = line == null ? null : TIMES.matcher(line);
                if (line == null || line.trim().isEmpty()) {
                    // A blank line ends the cue: "1", "00:00:01,000 --> 00:00:03,500", text lines.
                    if (start >= 0) {
                        parsed.add(new SubtitleCue(start, end, text.toString()));
                    }
                    start = -1;
                    text.setLength(0);
                    if (line == null) {
                        break;
                    }
                } else if (m.find()) {
                    start = millis(m, 1);
                    end = millis(m, 5);
                } else if (start >= 0) {
                    text.append(text.length() == 0 ? "" : "\n").append(line.trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cues = parsed;
    }

    SubtitleCue cueAt(double positionMs) {
        for (SubtitleCue cue : cues) {
            if (positionMs >= cue.startMs && positionMs < cue.endMs) {
                return cue;
            }
        }
        return null;
    }

    void reset() {
        cues = Collections.emptyList();
    }

    private static long millis(Matcher m, int group) {
        return ((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
                + Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(m.group(group + 3));
    }
}
