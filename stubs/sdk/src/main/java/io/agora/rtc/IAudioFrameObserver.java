package io.agora.rtc;

/**
 * Stand-in for Agora RTC 3.x's IAudioFrameObserver: raw audio frames, recorded and played. The
 * stand-in engine has no audio device, so none arrive.
 */
public interface IAudioFrameObserver {

    boolean onRecordFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);

    boolean onPlaybackFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);
}
