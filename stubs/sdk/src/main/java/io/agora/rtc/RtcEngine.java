package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Stand-in for Agora RTC 3.x's RtcEngine (a media engine in native code, which a JVM can't load).
 * Joining and leaving the channel report to the handler on the main thread, joinChannel with
 * onJoinChannelSuccess and leaveChannel with onLeaveChannel; no audio or video flows and no other
 * user appears. The settings calls are accepted and answer 0 (success), as the SDK does. Each
 * create makes a new engine for its handler.
 */
public class RtcEngine {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IRtcEngineEventHandler handler;
    private String channel;
    private long joinedAt;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    /** The stand-in engine holds nothing to release. */
    public static void destroy() {
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channel != null) {
            return -17;
        }
        channel = channelName;
        joinedAt = SystemClock.elapsedRealtime();
        mainHandler.post(() -> {
            if (handler != null) {
                handler.onJoinChannelSuccess(channelName, uid, (int) (SystemClock.elapsedRealtime() - joinedAt));
            }
        });
        return 0;
    }

    public int leaveChannel() {
        if (channel != null) {
            channel = null;
            mainHandler.post(() -> {
                if (handler != null) {
                    handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
                }
            });
        }
        return 0;
    }

    public RtcChannel createRtcChannel(String channelId) {
        return new RtcChannel(channelId, mainHandler);
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int enableAudio() {
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        return 0;
    }

    public boolean registerAudioFrameObserver(IAudioFrameObserver observer) {
        return true;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        return 0;
    }
}
