/*
 * Builds small zip archives in a JUnit temporary folder and runs StorageUtil.unzip on them. One
 * test checks that each entry lands under the destination with its bytes and that the callback
 * runs once. The other checks that an entry whose name climbs out of the destination stops the
 * unzip, with no callback and no file written beside the destination.
 */
package com.calmevex.stu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Downloaded sound and animation packs are unzipped into their folder before use. */
@RunWith(RobolectricTestRunner.class)
public class StorageUtilTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * A name ending in "/" becomes a directory entry with no data. Every other entry holds
     * "content of " plus its name, so a file read back can be matched to its entry.
     */
    private File zip(String... entries) throws Exception {
        File zip = temp.newFile("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : entries) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    out.write(("content of " + name).getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void unzipsEveryEntryAndThenCallsBack() throws Exception {
        File zip = zip("animPic/", "animPic/open_L.png", "video/wusheng.mp4");
        File dest = new File(temp.getRoot(), "singing");
        // A one-element array lets the lambda count its calls, since captured locals must be
        // effectively final.
        int[] done = {0};

        StorageUtil.unzip(zip.getPath(), dest.getPath(), () -> done[0]++);

        // Checked right after the call returns, so the callback has already run by then.
        assertEquals(1, done[0]);
        assertEquals("content of animPic/open_L.png",
                new String(Files.readAllBytes(new File(dest, "animPic/open_L.png").toPath()), StandardCharsets.UTF_8));
        // "video/" has no directory entry of its own, so unzip must create the parent folder for
        // this file.
        assertTrue(new File(dest, "video/wusheng.mp4").isFile());
    }

    @Test
    public void anEntryLeavingTheFolderStopsTheUnzipWithoutCallback() throws Exception {
        // "../" resolves against dest to the temp root, one level above the destination folder.
        File zip = zip("../outside.txt");
        File dest = new File(temp.getRoot(), "singing");
        int[] done = {0};

        StorageUtil.unzip(zip.getPath(), dest.getPath(), () -> done[0]++);

        assertEquals(0, done[0]);
        assertFalse(new File(temp.getRoot(), "outside.txt").exists());
    }
}
