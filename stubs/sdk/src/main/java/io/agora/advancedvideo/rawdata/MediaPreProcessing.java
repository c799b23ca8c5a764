package io.agora.advancedvideo.rawdata;

import java.nio.ByteBuffer;

/**
 * Stand-in for the Agora raw-data sample's MediaPreProcessing, the native hook that fills the
 * capture buffer and calls back for each frame. With no native engine here it only keeps the
 * callback and buffers it is given, so no frame ever arrives.
 */
public final class MediaPreProcessing {

    /** Told of a captured frame whose bytes are in the capture buffer. */
    public interface ProgressCallback {
        void onCaptureVideoFrame(int frameType, int width, int height, int bufferLength, int yStride, int uStride, int vStride, int rotation, long renderTimeMs);
    }

    private static ProgressCallback callback;
    private static ByteBuffer videoCaptureBuffer;
    private static ByteBuffer audioRecordBuffer;

    private MediaPreProcessing() {
    }

    public static void setCallback(ProgressCallback progressCallback) {
        callback = progressCallback;
    }

    public static void setVideoCaptureByteBuffer(ByteBuffer buffer) {
        videoCaptureBuffer = buffer;
    }

    public static void setAudioRecordByteBuffer(ByteBuffer buffer) {
        audioRecordBuffer = buffer;
    }

    public static void releasePoint() {
        callback = null;
        videoCaptureBuffer = null;
        audioRecordBuffer = null;
    }
}
