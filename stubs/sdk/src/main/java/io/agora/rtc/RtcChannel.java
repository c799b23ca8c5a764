package io.agora.rtc;

import android.os.Handler;

import io.agora.rtc.models.ChannelMediaOptions;

/**
 * Stand-in for Agora RTC 3.x's RtcChannel: a further channel of an {@link RtcEngine}. Joining and
 * leaving report to its handler on the main thread; no media flows.
 */
public class RtcChannel {

    private final String channelId;
    private final Handler mainHandler;
    private IRtcChannelEventHandler handler;
    private boolean joined;

    RtcChannel(String channelId, Handler mainHandler) {
        this.channelId = channelId;
        this.mainHandler = mainHandler;
    }

    public String channelId() {
        return channelId;
    }

    public int setRtcChannelEventHandler(IRtcChannelEventHandler handler) {
        this.handler = handler;
        return 0;
    }

    public int joinChannel(String token, String optionalInfo, int uid, ChannelMediaOptions options) {
        if (joined) {
            return -17;
        }
        joined = true;
        mainHandler.post(() -> {
            if (handler != null) {
                handler.onJoinChannelSuccess(this, uid, 0);
            }
        });
        return 0;
    }

    public int leaveChannel() {
        if (joined) {
            joined = false;
            mainHandler.post(() -> {
                if (handler != null) {
                    handler.onLeaveChannel(this, new IRtcEngineEventHandler.RtcStats());
                }
            });
        }
        return 0;
    }

    /** Leaves without a report. */
    public int destroy() {
        joined = false;
        handler = null;
        return 0;
    }
}
