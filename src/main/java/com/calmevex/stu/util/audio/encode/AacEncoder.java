/*
 * Encodes a raw PCM file into an AAC file framed with ADTS headers, using an Android MediaCodec
 * encoder. encodePcmToAac gets the encoder from createEncoder, then runs one loop that alternately
 * feeds file bytes into codec input buffers and drains encoded packets from output buffers. Each
 * packet is prefixed with a 7-byte header from writeAdtsHeader before it is written. Input ends by
 * queueing an empty end-of-stream buffer, and the loop stops only when the codec returns a buffer
 * carrying that flag. Once the codec exists, the finally block notifies the listener and releases
 * the streams and the codec whether or not encoding succeeded.
 */
package com.calmevex.stu.util.audio.encode;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class AacEncoder {

    /**
     * Expects 16-bit mono PCM at 44.1 kHz to match createEncoder, since the timestamp math assumes
     * two bytes per sample and one channel. IOExceptions from the streams or from codec creation
     * propagate to the caller.
     */
    public static void encodePcmToAac(File pcmFile, File aacFile, EncodeListener listener) throws IOException {
        // file
        FileOutputStream fos = null;
        FileInputStream fis = null;
        // encode parameter
        int TIMEOUT_USEC = 10000;
        long presentationTimeUs = 0;
        int inputSampleRate = 44100; // 44.1kHz
        int totalBytesRead = 0;
        float percent = 0.0F;
        // init media codec
        MediaCodec mediaCodec = createEncoder();
        try {
            // init stream
            fis = new FileInputStream(pcmFile);
            fos = new FileOutputStream(aacFile);
            mediaCodec.start();
            // Output indices refer into codecOutputBuffers, which is refreshed when the codec
            // reports INFO_OUTPUT_BUFFERS_CHANGED.
            ByteBuffer[] codecInputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] codecOutputBuffers = mediaCodec.getOutputBuffers();
            MediaCodec.BufferInfo outputBufferInfo = new MediaCodec.BufferInfo();
            // buffer
            byte[] tempBuffer = new byte[8192];
            boolean encodeInputDone = false;
            boolean encodeOutputDone = false;
            boolean encodeInputSent = false;
            long lastPrensentationTimeUs = 0;
            while (!encodeOutputDone) {
                // After end-of-stream has been queued, no more input is requested and the loop
                // only drains output.
                if (!encodeInputSent) {
                    // 请求用于填充输入缓冲区的输入缓冲区的索引
                    int inputBufferIndex = mediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = codecInputBuffers[inputBufferIndex];
                        inputBuffer.clear();
                        int bufferRemainingSize = inputBuffer.remaining();
                        // tempBuffer is resized to the codec buffer's capacity, so one file read
                        // never exceeds what inputBuffer can hold.
                        if (bufferRemainingSize != tempBuffer.length) {
                            tempBuffer = new byte[bufferRemainingSize];
                        }
                        int readSize = fis.read(tempBuffer);
                        // A return of -1 means the file is exhausted; the same codec buffer then
                        // carries the end-of-stream flag with no data.
                        if (readSize == -1) {
                            encodeInputDone = true;
                        }
                        if (encodeInputDone) {
                            // 如果没有更多输入数据，则将 end-of-stream 标志传递给 packaging 代码
                            mediaCodec.queueInputBuffer(
                                    inputBufferIndex, 0, 0,
                                    0, MediaCodec.BUFFER_FLAG_END_OF_STREAM
                            );
                            encodeInputSent = true;
                        } else {
                            // 填充缓存
                            inputBuffer.put(tempBuffer, 0, readSize);
                            totalBytesRead += readSize;
                            mediaCodec.queueInputBuffer(inputBufferIndex, 0, readSize,
                                    presentationTimeUs, 0);
                            // 计算下一个输入缓冲区的pts
                            percent = totalBytesRead / (inputSampleRate * 2.0F);
                            presentationTimeUs = (long) (percent * 1000000F);
                        }
                    }
                }
                // 接受输出buffer
                int outputBufferIndex = mediaCodec.dequeueOutputBuffer(outputBufferInfo, TIMEOUT_USEC);
                if (outputBufferIndex >= 0) {
                    // 接收编码后的数据outputBuffer
                    if ((outputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Log.i("AacPcmCoder", "audio encoder: codec config buffer");
                        mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                        continue;
                    }
                    if (outputBufferInfo.size != 0) {
                        ByteBuffer outputBuffer = codecOutputBuffers[outputBufferIndex];
                        outputBuffer.position(outputBufferInfo.offset);
                        outputBuffer.limit(outputBufferInfo.offset + outputBufferInfo.size);
                        // Packets whose timestamp goes backwards are logged and dropped; equal
                        // timestamps are accepted.
                        if (lastPrensentationTimeUs <= outputBufferInfo.presentationTimeUs) {
                            lastPrensentationTimeUs = outputBufferInfo.presentationTimeUs;
                            // Each packet grows by the 7-byte ADTS header with no CRC, so a
                            // 300-byte AAC frame becomes a 307-byte packet whose length field is
                            // 307.
                            int outPacketSize = outputBufferInfo.size + 7;
                            outputBuffer.position(outputBufferInfo.offset);
                            outputBuffer.limit(outputBufferInfo.offset + outputBufferInfo.size);
                            byte[] outData = new byte[outPacketSize];
                            writeAdtsHeader(outData, outPacketSize);
                            // The payload goes after the header, starting at index 7, and is read
                            // from the offset/limit window set just above.
                            outputBuffer.get(outData, 7, outputBufferInfo.size);
                            fos.write(outData, 0, outData.length);
                        } else {

                            Log.e("AacPcmCoder", "error sample! its presentationTimeUs should not lower than before.");
                        }
                    }
                    // Every dequeued output buffer, empty or not, is handed back to the codec so
                    // the encoder does not run out of buffers.
                    mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    // The end-of-stream flag can come on a buffer that also held data, so it is
                    // checked after that data is written.
                    if ((outputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        encodeOutputDone = true;
                    }
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    codecOutputBuffers = mediaCodec.getOutputBuffers();
                } else if (outputBufferIndex ==  MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.i("AacPcmCoder", "format change : " + mediaCodec.getOutputFormat());
                }
            }
        } finally {
            // This runs even when encoding throws, so onEncodeDone alone does not mean the output
            // file is complete.
            if (listener != null) {
                listener.onEncodeDone();
            }
            Log.i("AacPcmCoder", "encodePcmToAac: finish");
            if (fis != null) {
                fis.close();
            }
            if (fos != null) {
                fos.close();
            }
            mediaCodec.release();
        }
    }

    /**
     * 生成codec
     */
    private static MediaCodec createEncoder() throws IOException {
        // MediaCodec MIME type for AAC. The settings below (mono, 44.1 kHz, AAC-LC at 64 kbps) are
        // what writeAdtsHeader and the timestamp math assume.
        final String MIMETYPE_AUDIO_AAC = "audio/mp4a-latm";
        final int aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        final int sampleRate = 44100;
        final int channelCount = 1;
        final int KEY_BIT_RATE = 64000; // 64kbps
        final int KEY_CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;

        // 生成encoder，用于把pcm转aac
        MediaCodec encoder = MediaCodec.createEncoderByType(MIMETYPE_AUDIO_AAC);
        // aac配置参数
        MediaFormat mediaFormat = new MediaFormat();
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, aacProfile);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, KEY_CHANNEL_MASK);
        mediaFormat.setString(MediaFormat.KEY_MIME, MIMETYPE_AUDIO_AAC);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, KEY_BIT_RATE);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return encoder;
    }

    /**
     * add ADTS header at the beginning of each and every AAC packet.
     * This is needed as MediaCodec encoder generates a packet of raw
     * AAC data.
     * <p>
     * 可以通过修改byte头来变更声道和采样率
     * <p>
     * Note: the 'protection_absent' field is always set to 1 (=true),
     * indicating that the bitstream doesn't contain 'crc_check' word.
     */
    private static void writeAdtsHeader(byte[] packet, int packetLen) {
        // 1: Mono
        // 2: Stereo
        int chanCfg = 1;  // Mono

        // ADTS stores the object type minus one, so AAC-LC (2) is written as 1; index 4 is the
        // 44100 Hz entry in the table below.
        final int mpeg4AudioObjectTypeAacLc = 2;
        final int sampleRateAacSr44100Hz = 4;
        int dstLen = packetLen;

        /**
         * sampleRateAacSr96000Hz = 0
         * sampleRateAacSr88200Hz = 1
         * sampleRateAacSr64000Hz = 2
         * sampleRateAacSr48000Hz = 3
         * sampleRateAacSr44100Hz = 4
         * sampleRateAacSr32000Hz = 5
         * sampleRateAacSr24000Hz = 6
         * sampleRateAacSr22050Hz = 7
         * sampleRateAacSr16000Hz = 8
         * sampleRateAacSr12000Hz = 9
         * sampleRateAacSr11025Hz = a
         * sampleRateAacSr8000Hz = b
         */
        // fill in ADTS data
        packet[0] = (byte) 0xFF;
        // 0xFF plus the high nibble of 0xF9 form the 12-bit sync word; the low bits 1001 mark
        // MPEG-2, layer 0 and protection absent.
        packet[1] = (byte) 0xF9;
        // Packs the profile (2 bits), sampling index (4 bits), a private bit and the top bit of
        // the channel configuration; for LC, 44.1 kHz and mono this is (1<<6)+(4<<2)+0 = 0x50.
        packet[2] = (byte) (((mpeg4AudioObjectTypeAacLc - 1) << 6) + (sampleRateAacSr44100Hz << 2) + (chanCfg >> 2));
        // The 13-bit frame length spans bytes 3 to 5; its top 2 bits follow the low channel bits,
        // so length 307 gives 307>>11 = 0 and byte 3 becomes 0x40.
        packet[3] = (byte) (((chanCfg & 3) << 6) + (dstLen >> 11));
        // Middle 8 bits of the frame length: (307 & 0x7FF) >> 3 = 38.
        packet[4] = (byte) ((dstLen & 0x7FF) >> 3);
        // The last 3 length bits come first, then the upper 5 bits of buffer fullness 0x7FF; 307 &
        // 7 = 3 gives (3<<5)+0x1F = 0x7F.
        packet[5] = (byte) (((dstLen & 7) << 5) + 0x1F);
        // Six more fullness bits, then a raw-data-block count of 0, which means one AAC frame per
        // ADTS frame.
        packet[6] = (byte) 0xFC;
    }

    /**
     * Called from the finally block of encodePcmToAac, after success or failure.
     */
    public interface EncodeListener {
        void onEncodeDone();
    }
}
