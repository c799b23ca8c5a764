package io.agora.advancedvideo.rawdata;

/**
 * Stand-in for the Agora raw-data sample's MediaDataVideoObserver: video frames, captured locally
 * and rendered per user, as the {@link MediaDataObserverPlugin} hands them on.
 */
public interface MediaDataVideoObserver {

    void onCaptureVideoFrame(byte[] data, int frameType, int width, int height, int bufferLength, int yStride, int uStride, int vStride, int rotation, long renderTimeMs);

    void onRenderVideoFrame(int uid, byte[] data, int frameType, int width, int height, int bufferLength, int yStride, int uStride, int vStride, int rotation, long renderTimeMs);
}
