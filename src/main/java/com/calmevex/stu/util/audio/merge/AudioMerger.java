/*
 * Combines audio in two ways. mixFiles reads several raw PCM files in lockstep 512-byte blocks,
 * averages matching 16-bit little-endian samples through mixSamples and writes each mixed block to
 * one output file until every source is exhausted. mergeTracks instead copies track 0 of two media
 * files into one MPEG-4 container with MediaExtractor and MediaMuxer. It writes all samples of the
 * first file before those of the second. Each method reports completion through its own listener
 * interface.
 */
package com.calmevex.stu.util.audio.merge;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AudioMerger {

    /**
     * 把多个音频文件合并成一个
     */
    public static void mixFiles(File[] sources, String destination, MixListener listener) {
        // The arrays are indexed by source position: audio[i] holds source i's current block, and
        // isFileFinished[i] stays true once that source has ended.
        FileInputStream[] fileInputStreams = new FileInputStream[sources.length];
        byte[][] audio = new byte[sources.length][];
        boolean[] isFileFinished = new boolean[sources.length];
        byte[] tempBuffer = new byte[512];

        FileOutputStream outFile = null;
        try {
            File destinationFile = new File(destination);
            outFile = new FileOutputStream(destinationFile);
            for (int i = 0; i < fileInputStreams.length; i++) {
                File sourceFile = sources[i];
                fileInputStreams[i] = new FileInputStream(sourceFile);
            }
            while (true) {
                for (int i = 0; i < fileInputStreams.length; i++) {
                    FileInputStream inFile = fileInputStreams[i];
                    // Zeroing before each read means a short final read leaves silence in the
                    // tail, not bytes from the previous block.
                    Arrays.fill(tempBuffer, (byte) 0);
                    // A finished source is never read again and contributes 512 zero bytes. A
                    // 1000-byte file mixed with a 2000-byte file gives five blocks: the shorter
                    // source is silent from the third, and the fifth block, written in the pass
                    // that finds the end, is all zeros.
                    if (!isFileFinished[i] && inFile.read(tempBuffer) != -1) {
                        // A copy is stored because tempBuffer is refilled for the next source in
                        // the same pass.
                        audio[i] = Arrays.copyOf(tempBuffer, tempBuffer.length);
                    } else {
                        isFileFinished[i] = true;
                        audio[i] = new byte[512];
                    }
                }
                // With at least one source, every block has length 512, so mixSamples returns
                // audio[0] holding the mix and each pass writes exactly 512 bytes.
                final byte[] mixedRawAudioBytes = mixSamples(audio);
                // Writes hold the AudioMerger class lock, which any concurrent mixFiles call
                // shares.
                synchronized (AudioMerger.class) {
                    outFile.write(mixedRawAudioBytes);
                }
                boolean allFinished = true;
                for (boolean finished : isFileFinished) {
                    if (!finished)
                        allFinished = false;
                }
                // The loop exits only after a pass in which every source reported end of data, and
                // that pass's block has already been written.
                if (allFinished)
                    break;
            }
            outFile.close();
        } catch (IOException e) {
            Log.d("mlxcs", "合成出错：" + e.getMessage());
            e.printStackTrace();
        } finally {
            // onMixDone runs here even after an IOException; then every stream that was opened is
            // closed, and closing outFile again after a normal close has no further effect.
            Log.d("mlxcs", "合成完毕");
            if (listener != null) {
                listener.onMixDone();
            }
            try {
                for (FileInputStream inputStream : fileInputStreams) {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (outFile != null) {
                    outFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 混音（各路取平均值）
     */
    private static byte[] mixSamples(byte[][] audios) {
        // Returns null for no input or for blocks of different lengths; a single block is returned
        // unchanged.
        if (audios == null || audios.length == 0) {
            return null;
        }

        // The first block also serves as the output buffer, so the caller's audio[0] is
        // overwritten with the mix.
        byte[] mixed = audios[0];
        if (audios.length == 1) {
            return mixed;
        }
        // 检查ipcm列数是否匹配
        for (int rw = 0; rw < audios.length; rw++) {
            if (audios[rw].length != mixed.length) {
                Log.e("app", "column of the road of audio + " + rw + " is diffrent.");
                return null;
            }
        }
        // 转换成16位的short型来混合
        short[][] sMixPCM = new short[audios.length][mixed.length / 2];
        for (int rw = 0; rw < sMixPCM.length; rw++) {
            for (int col = 0; col < sMixPCM[rw].length; col++) {
                // Decodes little-endian samples, low byte first, each masked to avoid sign
                // extension: bytes 0x34, 0x12 give 0x1234. An odd trailing byte is ignored.
                sMixPCM[rw][col] = (short) (((audios[rw][col * 2] & 0xff) | (audios[rw][col * 2 + 1] & 0xff) << 8));
            }
        }
        // 计算混音结果
        short bMixPCM[] = new short[mixed.length / 2];
        for (int col = 0; col < sMixPCM[0].length; col++) {
            int mix = 0;
            for (int row = 0; row < sMixPCM.length; row++) {
                // The sum is kept in an int so it cannot wrap before the division; 30000 and 20000
                // average to 25000, and integer division truncates toward zero.
                mix += sMixPCM[row][col];
            }
            bMixPCM[col] = (short) (mix / sMixPCM.length);
        }
        short aByte;
        for (int col = 0; col < bMixPCM.length; col++) {
            aByte = bMixPCM[col];
            // Each average is encoded back, little-endian, into the same positions of mixed.
            mixed[col * 2] = (byte) (aByte & 0xff);
            mixed[col * 2 + 1] = (byte) ((aByte & 0xff00) >> 8);
        }
        return mixed;
    }


    /**
     * Returns without calling the listener unless both files exist. Track 0 of each file becomes
     * one of the output's two tracks, whatever its media type.
     */
    public static void mergeTracks(Context context,
                                   File firstFile,
                                   File secondFile, String destination,
                                   final MuxListener listener) {
        if (!firstFile.exists() || !secondFile.exists()) {
            return;
        }
        // 输入文件
        String firstSource = firstFile.getPath();
        String secondSource = secondFile.getPath();
        // 输出文件
        File file = new File(destination);
        if (!file.exists()) {
            file.mkdir();
        }
        // Any existing file at destination is replaced with an empty one before the muxer opens
        // it.
        File f = new File(destination);
        try {
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaExtractor videoExtractor = null;
        MediaExtractor audioExtractor = null;
        MediaMuxer muxer = null;
        try {
            // 分离音频格式
            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(firstSource);
            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(secondSource);
            // 创建混合器
            muxer = new MediaMuxer(destination, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            videoExtractor.selectTrack(0);
            MediaFormat videoFormat = videoExtractor.getTrackFormat(0);
            int videoTrack = muxer.addTrack(videoFormat);

            audioExtractor.selectTrack(0);
            MediaFormat audioFormat = audioExtractor.getTrackFormat(0);
            int audioTrack = muxer.addTrack(audioFormat);

            // Each buffer holds 256 << 10 = 262144 bytes, and samples are placed 100 bytes in,
            // which leaves 262044 bytes for a sample.
            ByteBuffer inputBuffer = ByteBuffer.allocate(256 << 10);
            ByteBuffer audioInputBuffer = ByteBuffer.allocate(256 << 10);
            boolean sawEOS = false;
            boolean audioSawEOS = false;
            final int offset = 100;
            final MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
            final MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
            // 预添加
            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            muxer.start();
            // 写入视频
            while (!sawEOS) {
                // The same offset goes to readSampleData and into the BufferInfo, so the muxer
                // reads each sample from where the extractor put it.
                videoBufferInfo.offset = offset;
                videoBufferInfo.size = videoExtractor.readSampleData(inputBuffer, offset);
                // readSampleData returns a negative size when the track has no more samples.
                // audioBufferInfo.size is still 0 here, so only the video size ends this loop.
                if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                    sawEOS = true;
                    videoBufferInfo.size = 0;
                } else {
                    // Sample time and flags are copied from the extractor, so sync-frame markings
                    // carry into the output.
                    videoBufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
                    videoBufferInfo.flags = videoExtractor.getSampleFlags();
                    muxer.writeSampleData(videoTrack, inputBuffer, videoBufferInfo);
                    videoExtractor.advance();
                }
            }
            while (!audioSawEOS) {
                audioBufferInfo.offset = offset;
                audioBufferInfo.size = audioExtractor.readSampleData(audioInputBuffer, offset);
                // videoBufferInfo.size was reset to 0 when the first loop ended, so this test
                // depends on the audio size alone.
                if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                    audioSawEOS = true;
                    audioBufferInfo.size = 0;
                } else {
                    audioBufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
                    audioBufferInfo.flags = audioExtractor.getSampleFlags();
                    muxer.writeSampleData(audioTrack, audioInputBuffer, audioBufferInfo);
                    audioExtractor.advance();
                }
            }

            // stop finalizes the MP4 file; the listener is reached only when nothing threw, since
            // any exception lands in the catch below and skips it.
            muxer.stop();
            muxer.release();
            listener.onMergeDone();
        } catch (Exception e) {
        } finally {
            if (videoExtractor != null) {
                videoExtractor.release();
            }
            if (audioExtractor != null) {
                audioExtractor.release();
            }
            if (muxer != null) {
                // Wrapped in its own try so an exception from release does not escape the finally
                // block.
                try {
                    muxer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called only from mergeTracks, after the muxer has been stopped and released.
     */
    public interface MuxListener {
        void onMergeDone();

    }

    /**
     * Called from the finally block of mixFiles, after success or an IOException.
     */
    public interface MixListener {
        void onMixDone();
    }

}
