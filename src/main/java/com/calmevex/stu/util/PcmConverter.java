/*
 * Turns the audio track of a media file into raw PCM. convert reads compressed samples with
 * MediaExtractor, decodes them with a MediaCodec and keeps only output whose timestamps fall in
 * the requested range. It passes each decoded buffer through toMono44100 before writing it to the
 * output file. The one lazily created instance also offers helpers that build 16-bit values from
 * byte pairs in native byte order.
 */
package com.calmevex.stu.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.calmevex.stu.util.audio.common.callback.ProgressCallback;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PcmConverter {

    private static PcmConverter instance;

    private PcmConverter() {
    }

    public static PcmConverter getInstance() {
        if (instance == null)
            instance = new PcmConverter();
        return instance;
    }

    public boolean isBigEndian() {
        return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    }

    /**
     * Builds a short from at most two bytes. Big-endian takes bytes[0] as the high byte;
     * little-endian reads from the last byte down, so {0x34, 0x12} gives 0x1234. One byte yields
     * its unsigned value, and an empty array yields 0.
     */
    public short bytesToShort(byte bytes[], boolean isBigEndian) {
        if (bytes == null)
            throw new IllegalArgumentException("byte array is null!");
        if (bytes.length > 2)
            throw new IllegalArgumentException("byte array size > 2 !");
        short r = 0;
        if (isBigEndian) {
            for (int i = 0; i < bytes.length; i++) {
                r <<= 8;
                // & 0x00ff stops a negative byte from sign-extending into the high bits.
                r |= (bytes[i] & 0x00ff);
            }
        } else {
            for (int i = bytes.length - 1; i >= 0; i--) {
                r <<= 8;
                r |= (bytes[i] & 0x00ff);
            }

        }
        return r;
    }

    public short bytesToShortAuto(byte bytes[]) {
        return bytesToShort(bytes, isBigEndian());
    }

    /**
     * Joins bytes[2i] and bytes[2i+1] into sample i. An odd trailing byte is dropped by the
     * integer division.
     */
    public short[] bytesToShortArray(byte bytes[]) {
        short r[] = new short[bytes.length / 2];
        for (int i = 0; i < r.length; i++) {
            byte w[] = new byte[2];
            for (int j = 0; j < w.length; j++) {
                w[j] = bytes[i * 2 + j];
            }
            r[i] = bytesToShortAuto(w);
        }
        return r;
    }

    /** The PCM the mixer and the AAC encoder read: 16-bit little-endian, mono, 44100 Hz. */
    private static final int OUT_SAMPLE_RATE = 44100;

    /**
     * Decodes the audio of the file at inPath from startSecond to endSecond into PCM at outPath,
     * in the format above. Progress goes 0 to 100 through the range, then onFinish; any failure
     * calls onError. Runs on the calling thread.
     */
    public void convert(String inPath, String outPath, int startSecond, int endSecond, ProgressCallback callback) {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try (OutputStream out = new FileOutputStream(outPath)) {
            extractor.setDataSource(inPath);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) throw new IllegalArgumentException("no audio track in " + inPath);
            // Seconds become microseconds in long arithmetic; the L suffix keeps ranges past about
            // 35 minutes from overflowing int.
            long startUs = startSecond * 1000000L;
            long endUs = endSecond * 1000000L;
            // SEEK_TO_PREVIOUS_SYNC lands on a sync point at or before startUs, so decoding starts
            // from a clean frame. Samples before startUs are decoded but then dropped by the
            // timestamp check on output.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            // These start as the track's values. An output-format change replaces them, because
            // the decoder's real output can differ.
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            int lastProgress = -1;
            while (true) {
                if (!inputDone) {
                    // The 10 ms timeout keeps the loop alternating between feeding input and
                    // draining output instead of blocking on either.
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        // Input ends when the extractor runs out or the next sample lies past
                        // endUs. The empty END_OF_STREAM buffer lets the decoder flush what it
                        // holds, and the loop exits only when that flag returns on the output
                        // side.
                        if (size < 0 || extractor.getSampleTime() > endUs) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (outIndex >= 0) {
                    // Empty buffers and buffers timed outside startUs..endUs are released
                    // unwritten. This trims the lead-in left by the sync seek and any frames past
                    // the end.
                    if (info.size > 0 && info.presentationTimeUs >= startUs && info.presentationTimeUs <= endUs) {
                        ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                        // position and limit frame just the valid bytes; slice with LITTLE_ENDIAN
                        // then lets toMono44100 index from 0 with getShort.
                        buffer.position(info.offset).limit(info.offset + info.size);
                        out.write(toMono44100(buffer.slice().order(ByteOrder.LITTLE_ENDIAN), channels, sampleRate));
                        // Example: for a range of 10 s to 20 s, a buffer at 15 s gives
                        // 5000000*100/10000000 = 50. Math.max(1, ...) avoids dividing by zero when
                        // start equals end, and only changed values are reported.
                        int progress = (int) ((info.presentationTimeUs - startUs) * 100 / Math.max(1, endUs - startUs));
                        if (progress != lastProgress && callback != null) {
                            lastProgress = progress;
                            callback.onProgress(Math.min(progress, 100));
                        }
                    }
                    // Every dequeued output buffer goes back to the codec, whether or not it was
                    // written, so the decoder keeps buffers to fill.
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
            out.flush();
            if (callback != null) {
                // 100 is sent here even if it was already reported. try-with-resources then closes
                // the output file.
                callback.onProgress(100);
                callback.onFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
        } finally {
            // stop can throw if the codec never reached the started state. That is ignored so both
            // releases still run.
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception ignored) {
                }
                codec.release();
            }
            extractor.release();
        }
    }

    /** Averages the channels of 16-bit frames and resamples them linearly to 44100 Hz. */
    private byte[] toMono44100(ByteBuffer pcm, int channels, int sampleRate) {
        // frames counts whole interleaved 16-bit frames, so 4096 stereo bytes give 4096/2/2 = 1024
        // frames.
        int frames = pcm.remaining() / 2 / channels;
        short[] mono = new short[frames];
        for (int i = 0; i < frames; i++) {
            int sum = 0;
            for (int c = 0; c < channels; c++) sum += pcm.getShort((i * channels + c) * 2);
            // Summing into an int keeps several full-scale shorts from overflowing before the
            // division.
            mono[i] = (short) (sum / channels);
        }
        // Example: 1024 frames at 22050 Hz give 1024*44100/22050 = 2048 output frames. The long
        // cast keeps the product from overflowing. Each buffer is resampled on its own, so
        // interpolation never spans two buffers.
        int outFrames = (int) ((long) frames * OUT_SAMPLE_RATE / sampleRate);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(outFrames * 2);
        for (int i = 0; i < outFrames; i++) {
            // pos maps each output sample back to a fractional input index. At 22050 Hz, output 3
            // sits at 1.5, halfway between mono[1] and mono[2].
            double pos = (double) i * sampleRate / OUT_SAMPLE_RATE;
            int j = (int) pos;
            double frac = pos - j;
            // Clamping to the last frame makes the final outputs repeat it instead of reading past
            // the array. When frames is 0, outFrames is 0 and this is never reached.
            int a = mono[Math.min(j, frames - 1)];
            int b = mono[Math.min(j + 1, frames - 1)];
            int v = (int) Math.round(a + (b - a) * frac);
            // Writing the low byte first stores each sample as 16-bit little-endian.
            bytes.write(v & 0xff);
            bytes.write((v >> 8) & 0xff);
        }
        return bytes.toByteArray();
    }
}
