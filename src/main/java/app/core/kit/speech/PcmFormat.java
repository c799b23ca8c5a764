package app.core.kit.speech;

import android.media.AudioFormat;

/**
 * The sample formats of recorded PCM audio, with their AudioFormat encoding.
 */
public enum PcmFormat {
    PCM_16BIT(AudioFormat.ENCODING_PCM_16BIT);

    private final int audioFormat;

    PcmFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public int getAudioFormat() {
        return audioFormat;
    }
}
