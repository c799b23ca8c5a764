package io.agora.rtc;

/**
 * Stand-in for Agora RTC 3.x's IRtcChannelEventHandler: what an {@link RtcChannel} reports. Every
 * callback does nothing until overridden; the stand-in reports joining and leaving.
 */
public abstract class IRtcChannelEventHandler {

    public void onJoinChannelSuccess(RtcChannel rtcChannel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcChannel rtcChannel, IRtcEngineEventHandler.RtcStats stats) {
    }

    public void onUserJoined(RtcChannel rtcChannel, int uid, int elapsed) {
    }

    public void onUserOffline(RtcChannel rtcChannel, int uid, int reason) {
    }

    public void onFirstRemoteVideoFrame(RtcChannel rtcChannel, int uid, int width, int height, int elapsed) {
    }
}
