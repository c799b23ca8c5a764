package io.agora.rtc;

/** Stand-in for Agora RTC 3.x's Constants: the values the app passes by name. */
public final class Constants {

    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int VIDEO_PROFILE_240P = 20;
    public static final int RAW_AUDIO_FRAME_OP_MODE_READ_ONLY = 0;

    private Constants() {
    }
}
