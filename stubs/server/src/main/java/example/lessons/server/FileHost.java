// Server stand-in: the file hosts the app fetches media, resource packs and uploads from (the fixed
// https CDN and OSS hosts the code names, and the media paths of the client host). Uploads (PUT) are
// kept in memory and read back; anything else is made on request as the smallest valid file of the
// type its name asks for.
package example.lessons.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The entries of a pack (a .zip) come from the seed file files.json: {"/path/of/pack.zip": ["a.png",
 * "b.mp3", ...]}; a pack it doesn't name is an empty zip. Each entry, like each file asked for
 * directly, is made from its extension: sounds and videos a short silent WAV (the player reads it
 * whatever the name), .png a two-frame APNG played once, .svga a 1.x movie (movie.spec), .apk and
 * .zip an empty zip, anything else a few bytes of text.
 */
final class FileHost {
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final State state;
    private final JsonObject packs;

    FileHost(State state) {
        this.state = state;
        JsonElement files = state.db.get("files");
        packs = files != null && files.isJsonObject() ? files.getAsJsonObject() : new JsonObject();
    }

    /** Keeps an upload under host and path, as an object store would, and lists it in the state's "uploads". */
    void put(String host, String path, byte[] body) {
        uploads.put(host + path, body);
        synchronized (state) {
            state.list("uploads").add(J.o("host", host, "path", path, "size", body.length));
        }
    }

    /** Host and path of every upload kept. */
    java.util.Set<String> uploads() {
        return uploads.keySet();
    }

    /** The upload kept under host and path, else a file made for the path. */
    byte[] get(String host, String path) throws IOException {
        byte[] stored = uploads.get(host + path);
        return stored != null ? stored : make(path);
    }

    static String contentType(String path) {
        String ext = ext(path);
        switch (ext) {
            case "mp3": case "wav": case "mp4": case "m4a": case "aac": return "audio/wav";
            case "png": return "image/png";
            case "zip": return "application/zip";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    private byte[] make(String path) throws IOException {
        if (ext(path).equals("zip") && packs.has(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (JsonElement e : packs.getAsJsonArray(path)) {
                    zip.putNextEntry(new ZipEntry(e.getAsString()));
                    zip.write(make(e.getAsString()));
                    zip.closeEntry();
                }
            }
            return out.toByteArray();
        }
        switch (ext(path)) {
            case "mp3": case "wav": case "mp4": case "m4a": case "aac": return wav();
            case "png": return apng();
            case "svga": return svga();
            case "zip": case "apk": return emptyZip();
            default: return ("file " + path + "\n").getBytes(StandardCharsets.UTF_8);
        }
    }

    private static String ext(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase();
    }

    /** Half a second of silence: 8 kHz mono 16-bit PCM in a RIFF/WAVE file. */
    private static byte[] wav() {
        int samples = 4000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        return b.array();
    }

    /** A 2x2 animated PNG of two solid frames, played once. */
    private static byte[] apng() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(2).putInt(2).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "acTL", ByteBuffer.allocate(8).putInt(2).putInt(1).array());
        chunk(out, "fcTL", frameControl(0));
        chunk(out, "IDAT", pixels(0xFFB74D));
        chunk(out, "fcTL", frameControl(1));
        byte[] data = pixels(0x4FC3F7);
        chunk(out, "fdAT", ByteBuffer.allocate(4 + data.length).putInt(2).put(data).array());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static byte[] frameControl(int sequence) {
        return ByteBuffer.allocate(26).putInt(sequence).putInt(2).putInt(2).putInt(0).putInt(0)
                .putShort((short) 1).putShort((short) 10).put((byte) 0).put((byte) 0).array();
    }

    private static byte[] pixels(int rgb) {
        byte[] raw = new byte[2 * (1 + 2 * 3)];
        for (int row = 0; row < 2; row++) {
            for (int x = 0; x < 2; x++) {
                int i = row * 7 + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[64];
        int n = deflater.deflate(buf);
        deflater.end();
        return java.util.Arrays.copyOf(buf, n);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A 1.x SVGA movie: a zip holding movie.spec with its frame rate and frame count. */
    private static byte[] svga() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("movie.spec"));
            zip.write("{\"movie\":{\"viewBox\":{\"width\":100,\"height\":100},\"fps\":20,\"frames\":10}}".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static byte[] emptyZip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ZipOutputStream(out).close();
        return out.toByteArray();
    }
}
