package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for SVGAPlayer-Android's SVGAParser. It reads an .svga file from the assets or a stream
 * into an {@link SVGAVideoEntity} with the file's frame count and frame rate, and hands it to the
 * callback on the main thread. Both file formats are read: 2.x (a zlib-deflated protobuf
 * MovieEntity, of which only params.fps (field 3) and params.frames (field 4) of field 2 are used)
 * and 1.x (a zip holding movie.spec, JSON with movie.fps and movie.frames). Layers and images are
 * not read. A file that can't be read, or has no frames, gives onError.
 */
public class SVGAParser {

    /** What a parse hands back. */
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    /** The same callback under the other name the app uses. */
    public interface ParseCallback extends ParseCompletion {
    }

    private static final SVGAParser SHARED = new SVGAParser(null);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public SVGAParser(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static SVGAParser shareParser() {
        return SHARED;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        if (context == null) {
            deliver(null, callback);
            return;
        }
        try {
            decodeFromInputStream(context.getAssets().open(name), name, callback);
        } catch (IOException e) {
            deliver(null, callback);
        }
    }

    /** Reads an asset, as {@link #decodeFromAssets}. */
    public void parse(String assetsName, ParseCompletion callback) {
        decodeFromAssets(assetsName, callback);
    }

    /** Reads the stream to its end and closes it; cacheKey is not used (nothing is cached). */
    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback) {
        SVGAVideoEntity entity = null;
        try {
            entity = decode(readAll(inputStream));
        } catch (IOException | DataFormatException | org.json.JSONException | RuntimeException e) {
            entity = null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        deliver(entity, callback);
    }

    private void deliver(SVGAVideoEntity entity, ParseCompletion callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            if (entity != null && entity.getFrames() > 0) {
                callback.onComplete(entity);
            } else {
                callback.onError();
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static SVGAVideoEntity decode(byte[] bytes) throws IOException, DataFormatException, org.json.JSONException {
        if (bytes.length > 4 && bytes[0] == 'P' && bytes[1] == 'K' && bytes[2] == 3 && bytes[3] == 4) {
            return decodeSpec(bytes);
        }
        Inflater inflater = new Inflater();
        inflater.setInput(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("truncated svga data");
                }
                out.write(buffer, 0, n);
            }
        } finally {
            inflater.end();
        }
        return new ProtoReader(out.toByteArray()).readMovie();
    }

    /** 1.x: movie.spec in a zip. */
    private static SVGAVideoEntity decodeSpec(byte[] bytes) throws IOException, org.json.JSONException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.getName().endsWith("movie.spec")) {
                    JSONObject movie = new JSONObject(new String(readAll(zip), StandardCharsets.UTF_8)).getJSONObject("movie");
                    return new SVGAVideoEntity(movie.optInt("frames"), movie.optInt("fps", 20));
                }
            }
        }
        return null;
    }

    /** 2.x: the protobuf MovieEntity, read only as far as its params. */
    private static final class ProtoReader {
        private final byte[] data;
        private int pos;

        ProtoReader(byte[] data) {
            this.data = data;
        }

        SVGAVideoEntity readMovie() throws IOException {
            int fps = 20;
            int frames = 0;
            while (pos < data.length) {
                long key = varint();
                if (key >>> 3 == 2 && (key & 7) == 2) {
                    int length = (int) varint();
                    int end = pos + length;
                    while (pos < end) {
                        long paramKey = varint();
                        if (paramKey >>> 3 == 3 && (paramKey & 7) == 0) {
                            fps = (int) varint();
                        } else if (paramKey >>> 3 == 4 && (paramKey & 7) == 0) {
                            frames = (int) varint();
                        } else {
                            skip((int) (paramKey & 7));
                        }
                    }
                } else {
                    skip((int) (key & 7));
                }
            }
            return new SVGAVideoEntity(frames, fps);
        }

        private long varint() throws IOException {
            long value = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= data.length) {
                    throw new IOException("truncated varint");
                }
                byte b = data[pos++];
                value |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return value;
                }
            }
            throw new IOException("bad varint");
        }

        private void skip(int wireType) throws IOException {
            switch (wireType) {
                case 0:
                    varint();
                    break;
                case 1:
                    pos += 8;
                    break;
                case 2:
                    int length = (int) varint();
                    pos += length;
                    break;
                case 5:
                    pos += 4;
                    break;
                default:
                    throw new IOException("bad wire type " + wireType);
            }
            if (pos > data.length) {
                throw new IOException("truncated field");
            }
        }
    }
}
