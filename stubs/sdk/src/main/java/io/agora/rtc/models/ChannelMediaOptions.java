package io.agora.rtc.models;

/** Stand-in for Agora RTC 3.x's ChannelMediaOptions: whether a channel's remote streams are received. */
public class ChannelMediaOptions {
    public boolean autoSubscribeAudio = true;
    public boolean autoSubscribeVideo = true;
}
