/*
 * Exercises two subtitle tracks, SubtitleLoader and SubtitleParser, each loaded from a temporary
 * SRT file's URI and queried by play position in milliseconds. Both keep their cues in static
 * state, so the tests check that clearing one track leaves the other's cues in place. The teardown
 * clears both tracks.
 */
package com.calmevex.stu.ui.lesson.preview.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The preview's subtitle tracks: SRT cues found by play position, the two tracks apart. */
public class SubtitleLoaderTest {

    @After
    public void clearTracks() {
        // Both tracks are static, so without this a cue loaded by one test would still answer in
        // the next.
        SubtitleLoader.clear();
        SubtitleParser.clear();
    }

    /**
     * Writes the text as UTF-8 to a temp file that is deleted when the JVM exits, and returns its
     * file: URI, which is the form loadFromUrl is given.
     */
    private static String srt(String text) throws Exception {
        File file = File.createTempFile("track", ".srt");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.toURI().toString();
    }

    @Test
    public void cuesAreFoundByPositionAndEachTrackKeepsItsOwn() throws Exception {
        // Mixes CRLF and LF line ends, and a dot as well as a comma before the milliseconds, so
        // the parser must accept both forms.
        SubtitleLoader.loadFromUrl(srt("1\r\n00:00:01,000 --> 00:00:02,500\r\n你好！\r\n\r\n"
                + "2\n00:01:00.000 --> 00:01:02,000\n第一行\n第二行\n"), null);
        SubtitleParser.loadFromUrl(srt("1\n00:00:00,000 --> 00:00:03,000\nHello!\n"), null);

        // The first cue spans 1000 to 2500 ms. 999 falls before it, 1000 falls inside because the
        // start counts, and 2500 falls outside because the end does not.
        assertNull(SubtitleLoader.getCueAt(999));
        assertEquals("你好！", SubtitleLoader.getCueAt(1000).getDisplayText());
        assertNull(SubtitleLoader.getCueAt(2500));
        // 61_999.5 lies between 60000 and 62000 ms, so positions may be fractional, and a cue's
        // two text lines come back joined by a newline.
        assertEquals("第一行\n第二行", SubtitleLoader.getCueAt(61_999.5).getDisplayText());
        assertEquals("Hello!", SubtitleParser.getCueAt(1500).getDisplayText());

        SubtitleLoader.clear();
        assertNull(SubtitleLoader.getCueAt(1500));
        assertEquals("Hello!", SubtitleParser.getCueAt(1500).getDisplayText());
    }

    @Test
    public void aTrackThatCannotBeReadReplacesTheLastOneWithNothing() throws Exception {
        SubtitleLoader.loadFromUrl(srt("1\n00:00:00,000 --> 00:00:03,000\nHello!\n"), null);
        // A URI to a file that does not exist; the assertion below shows that the earlier cues are
        // gone afterwards.
        SubtitleLoader.loadFromUrl(new File("missing.srt").toURI().toString(), null);
        assertNull(SubtitleLoader.getCueAt(0));
    }
}
