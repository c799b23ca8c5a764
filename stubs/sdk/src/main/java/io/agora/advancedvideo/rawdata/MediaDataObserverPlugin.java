package io.agora.advancedvideo.rawdata;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Agora raw-data sample's MediaDataObserverPlugin: the buffers the native hook
 * fills, and the video observers it hands each captured frame to (see {@link MediaPreProcessing},
 * which here never calls it).
 */
public class MediaDataObserverPlugin implements MediaPreProcessing.ProgressCallback {

    private static final int VIDEO_BUFFER_SIZE = 1280 * 720 * 3 / 2;
    private static final int AUDIO_BUFFER_SIZE = 2048;
    private static MediaDataObserverPlugin instance;

    public final ByteBuffer byteBufferCapture = ByteBuffer.allocateDirect(VIDEO_BUFFER_SIZE);
    public final ByteBuffer byteBufferAudioRecord = ByteBuffer.allocateDirect(AUDIO_BUFFER_SIZE);
    private final List<MediaDataVideoObserver> videoObservers = new ArrayList<>();

    public static synchronized MediaDataObserverPlugin the() {
        if (instance == null) {
            instance = new MediaDataObserverPlugin();
        }
        return instance;
    }

    public void addVideoObserver(MediaDataVideoObserver observer) {
        if (!videoObservers.contains(observer)) {
            videoObservers.add(observer);
        }
    }

    public void removeVideoObserver(MediaDataVideoObserver observer) {
        videoObservers.remove(observer);
    }

    public void removeAllBuffer() {
        byteBufferCapture.clear();
        byteBufferAudioRecord.clear();
    }

    /**
     * Only captured frames are passed on in this stub, so observers' onRenderVideoFrame never
     * runs. The Agora sample's plugin also delivers rendered video frames and audio frames.
     */
    @Override
    public void onCaptureVideoFrame(int frameType, int width, int height, int bufferLength, int yStride, int uStride, int vStride, int rotation, long renderTimeMs) {
        byte[] data = new byte[Math.min(bufferLength, byteBufferCapture.capacity())];
        byteBufferCapture.position(0);
        byteBufferCapture.get(data);
        for (MediaDataVideoObserver observer : new ArrayList<>(videoObservers)) {
            observer.onCaptureVideoFrame(data, frameType, width, height, bufferLength, yStride, uStride, vStride, rotation, renderTimeMs);
        }
    }
}
