package com.calmevex.stu.ui.live;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.webkit.ValueCallback;

import com.pridatra.faceutils.FaceInfo;
import com.pridatra.faceutils.FaceUtils;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.EndClassBean;
import com.calmevex.stu.bean.EvaluateLogBean;
import com.calmevex.stu.bean.EvaluateUploadData;
import com.calmevex.stu.bean.H5ProgressBarBean;
import com.calmevex.stu.bean.H5StageBean;
import com.calmevex.stu.bean.PlaySoundBean;
import com.calmevex.stu.bean.SoundBean;
import com.calmevex.stu.bean.WebSocketResultBean;
import com.calmevex.stu.bean.WordScores;
import com.calmevex.stu.ui.live.bean.H5AwardBean;
import com.calmevex.stu.ui.live.bean.H5ChoiceWin;
import com.calmevex.stu.ui.live.bean.H5ConsologResultBean;
import com.calmevex.stu.ui.live.bean.H5EvaluateBean;
import com.calmevex.stu.ui.live.bean.H5MonitorVolume;
import com.calmevex.stu.ui.live.bean.WSGetAward;
import com.calmevex.stu.ui.live.bean.XMLBean;
import com.calmevex.stu.ui.live.base.ActionCallback;
import com.calmevex.stu.ui.live.base.ActionDispatcher;
import com.calmevex.stu.util.ActivityUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.DeviceUtils2;
import com.calmevex.stu.util.JsonUtils;
import com.calmevex.stu.util.LineUrlSwitcher;
import com.calmevex.stu.util.LogReporter;
import com.calmevex.stu.util.NetworkUtils;
import com.calmevex.stu.util.PcmConverter;
import com.calmevex.stu.util.PlaylistPlayer;
import com.calmevex.stu.util.StorageUtil;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.util.UserJsonBuilder;
import com.stkouyu.lame.SimpleLame;
import com.umeng.analytics.MobclickAgent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import app.core.kit.error.ThrowableFormat;
import app.core.common.log.Logger;
import app.core.kit.speech.Mp3Recorder;
import app.core.kit.speech.PcmFormat;
import f.k.app.speech.SpeechManager;
import app.analytics2.EventBuilder;
import app.analytics.TrackEventBuilder;
import app.config.AppSettings;
import app.config.ServerUrls;
import app.config.StoragePaths;
import app.update.ApkDownloader;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.net.oss.OssUploader;
import app.net.oss.UploadFile;
import app.core.main.net.socket.SocketClient;
import app.core.main.net.socket.SocketListener;

import io.agora.advancedvideo.rawdata.MediaDataObserverPlugin;
import io.agora.advancedvideo.rawdata.MediaDataVideoObserver;
import io.agora.advancedvideo.rawdata.MediaPreProcessing;
import io.agora.rtc.IAudioFrameObserver;
import io.agora.rtc.IRtcChannelEventHandler;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcChannel;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Presenter for the live room; the ActionCallback goes straight to the ActionDispatcher base, and
 * all state below belongs to one classroom session identified by classSchId.
 */
public class LiveClassPresenter extends ActionDispatcher {
    /**
     * Message codes for the private MessageHandler: WHAT_LEASE is the one-second class clock,
     * WHAT_PING the heartbeat loop, WHAT_SEND_LEASE the heartbeat-echo timeout,
     * WHAT_RECONNECT_SOCKET the delayed socket retry, MONITOR_VOLUME the volume feedback loop,
     * WHAT_REPTORT_NET_QUALITY the 60-second quality report, NO_LEASE the 15-second login timeout
     * and PROGRESS_LIMIT the video timeout notice.
     */
    public static final int WHAT_LEASE = 101;
    public static final int WHAT_PING = 102;
    public static final int PROGRESS_LIMIT = 104;
    public static final int NO_LEASE = 105;
    private static final int WHAT_SEND_LEASE = 106;
    private static final int WHAT_RECONNECT_SOCKET = 107;
    private static final int MONITOR_VOLUME = 108;
    private static final int WHAT_REPTORT_NET_QUALITY = 109;

    /**
     * Room id taken from the login reply; only read back when the H5 page asks for "realRoomId"
     * through getClientDataSync.
     */
    private long realRoomId;

    /**
     * Categories passed to handleError, which picks the user-facing message and whether the error
     * is also reported; only the first error per connection attempt reaches the UI.
     */
    public enum ErrorType {
        NO_CHANNEL_NAME, NETWORK_DISCONNECT, SOCKET_SERVER_ERROR, SOCKET_RETRY_FAILED, XML_PARSE_FAILED,
        AGORA_JOIN_FAILED, AGORAE_ERROR, LOGIN_OTHER_DEVICE
    }

    /**
     * Per-minute tallies of uplink and downlink quality samples rated 4, 5 and 6, recomputed from
     * sendQualities and recvQualities each time reportNetworkQuality runs.
     */
    private int sendQuality4Count;
    private int recvQuality4Count;
    private int sendQuality5Count;
    private int recvQuality5Count;
    private int sendQuality6Count;
    private int recvQuality6Count;
    /**
     * Boxed because handleLoginSuccess loads it from LawApplication.flagCache, which yields null
     * for a channel never muted; every reader checks for null before unboxing.
     */
    private Boolean muteAll = false;
    /**
     * Seconds a heartbeat echo may be missing before WHAT_SEND_LEASE forces a reconnect; replaced
     * by the login reply's clientLeaseExpirationDuration when that is positive.
     */
    private int leaseDuration = 60;
    /**
     * Makes startClass run once per presenter, so the speech engine and socket connect are not
     * started twice.
     */
    private boolean classStarted = false;

    private String logTag = "";
    private Context context;
    private LiveRoomView view;
    private long userId;
    private long classSchId;
    private int courseLevel;
    private long courseGroup;
    private int courseNo;
    private int courseMode;
    /**
     * Read only by startEvaluate; once forceOfflineEval is set, evaluations stay offline even when
     * this says online.
     */
    private int evalMode = 0; // 课程评测状态 0离线，1，在线
    /**
     * Compared in milliseconds against currentTimestamp * 1000 by handleLeaseTick to decide when
     * the class clock stops.
     */
    private long lastLeaseTime;
    private String courseUrl;
    /**
     * When true, buildCourseUrl replaces courseUrl with a localhost address built from courseId,
     * so the courseware is served from the device.
     */
    private boolean offline;
    private String courseId;

    /**
     * Last non-heartbeat socket frame parsed with Gson; overwritten before each dispatch (with
     * null if parsing fails) and read by the per-tag handlers, so a handler must run before the
     * next frame arrives.
     */
    private WebSocketResultBean socketBean;

    private SocketClient socketClient;
    private RtcEngine rtcEngine;
    private RtcChannel rtcChannel;

    /**
     * Renderer views keyed by Agora uid; reused when a user rejoins so the same SurfaceView is
     * attached again instead of a new one being created.
     */
    private HashMap<Integer, SurfaceView> surfaceViews = new HashMap<>();

    private WebSocketResultBean.Teacher teacher;
    /**
     * Seconds between heartbeat (msgTag 11) sends; set from the login reply and also copied into
     * pingLatency as its starting value.
     */
    private int heartbeatInterval = 15;
    /**
     * Current courseware page, set from socket page turns and login replies and corrected by the
     * H5 reply to pageTo; used as the default page for awards.
     */
    private int pageIndex = 0;
    /**
     * Index of this user in the student list from the login reply; sent to H5 as position and
     * passed to the end-of-class screen.
     */
    private int myPosition = 0;
    /**
     * Main RTC channel name; "0" until the login reply supplies one, and an empty value from the
     * server stops the RTC join with NO_CHANNEL_NAME.
     */
    private String channelName = "0";
    /**
     * Server clock in seconds from the login reply, advanced by one on each WHAT_LEASE tick;
     * currentTimestamp - startTime is the waitingTime handed to H5.
     */
    private long currentTimestamp = 0, startTime = 0;

    /**
     * Created per evaluation by startMp3Record and discarded by stopEvaluate; while non-null,
     * recorded RTC frames are appended to it.
     */
    private Mp3Recorder mp3Recorder;
    /**
     * Minimum AudioRecord buffer for 16 kHz, mono (16 is the AudioFormat.CHANNEL_IN_MONO value)
     * and 16-bit PCM, used as the Mp3Recorder buffer size.
     */
    private int audioBufferSize = AudioRecord.getMinBufferSize(16000, 16, PcmFormat.PCM_16BIT.getAudioFormat());

    /**
     * Last progress bar request from H5; kept when a later request fails to parse, so the view is
     * shown the previous bar.
     */
    private H5ProgressBarBean progressBar;

    /**
     * evalEngineReady and evaluating together gate audio frame feeding; pageLoaded decides whether
     * 3000–3999 broadcasts are cached; classEnded stops error UI and reconnects; reconnecting
     * makes socket failures during a deliberate reconnect be ignored until the next onOpen.
     */
    private boolean evalEngineReady, pageLoaded, classEnded, reconnecting;
    /**
     * Set by destroyEngine before leaving the RTC channels so the leave callbacks and late socket
     * failures return early.
     */
    private boolean leaving;
    /**
     * The low-memory warning in onJoinChannelSuccess runs only on the first successful join, not
     * after line switches or refreshes.
     */
    private boolean firstJoin = true;

    /**
     * Record of the evaluation in progress; startEvaluate replaces it with a fresh object, and
     * onEvaluateResult queues that object for upload, so the queue holds distinct records.
     */
    private EvaluateUploadData evaluateData = new EvaluateUploadData();

    /**
     * Folder of the current sound effect package, set by downloadSoundEffects; playSound requests
     * with soundFileName resolve files inside it.
     */
    private File soundDir;

    /**
     * The latest evaluate request from H5; the delayed start in handleEvaluate reads this field
     * when it fires.
     */
    private H5EvaluateBean evaluateBean = null;

    /**
     * Positive local volumes seen since the last evaluation result; onEvaluateResult uses it to
     * lift a low score and clears it in its finally block.
     */
    private ArrayList<Integer> volumeHistory = new ArrayList<>();

    /**
     * Latest local speaker volume from the RTC volume indication.
     */
    private int currentVolume;
    /**
     * Peak local volume since the last volumeFeedback call; reset to 0 after each feedback and
     * when monitoring starts.
     */
    private int maxVolume;
    /**
     * 1-based number of the current volume feedback, sent to H5 as index and compared with
     * monitorVolume.count to stop the loop.
     */
    private int volumeFeedbackIndex = 1;

    /**
     * Active volume-monitoring request from H5; its interval and count drive the MONITOR_VOLUME
     * loop.
     */
    private H5MonitorVolume monitorVolume;

    /**
     * Page total reported by H5 after pageTo; -1 until then, so isLastPage stays false before the
     * first reply.
     */
    private int totalPages = -1;

    /**
     * One player shared by every sound effect; each playSoundEffect call sets a new file and
     * listener on it.
     */
    private PlaylistPlayer soundPlayer = new PlaylistPlayer();

    /**
     * Field initialisers run before this body, so the face-detection defaults set below override
     * the declared values. With a null view nothing is initialised; the socket is then created
     * later by the speech engine's success callback.
     */
    public LiveClassPresenter(Context context, LiveRoomView view, ActionCallback dispatchCallback, String logTag) {
        super(dispatchCallback);
        this.context = context;
        this.view = view;
        userId = AppSettings.getInstance().getStuId();
        this.logTag = logTag;

        // 低端设备放慢人脸检测
        if (ActivityUtils.isLowEndDevice(this.context)) {
            faceDetectInterval = 15_000;
        }

        // Debug builds show the too-close tip every minute instead of every five minutes.
        if (AppSettings.getInstance().isDebug()) {
            faceTipInterval = 60_000;
        }

        // Order matters: initConfig loads progressLimit, initSocket only builds the client
        // (connecting waits for the speech engine), initRtcEngine creates the engine that the
        // login reply later joins, and registerVolumeCallbacks hands live sample lists to
        // NetDetectManager.
        if (view != null) {
            initConfig();
            initSocket();
            initRtcEngine();
            registerVolumeCallbacks();
        }
    }

    /**
     * Sends 6002 with only the envelope fields; the server answers with 5004, which
     * handleUpdateRoom uses to refresh the roster and teacher.
     */
    private void sendRoomUpdate() {
        Logger.log(logTag, "======> 发送Socket（更新房间消息6002；接收5004） <======");
        sendSocketMessage(6002, new JSONObject());
    }

    /**
     * Reports the peak volume of the last interval to H5. With a threshold of 0 or less the
     * default 80 applies; a positive peak below the threshold is replaced by threshold - 10 +
     * nextInt(20), for example 70 to 89 for threshold 80, while a peak of 0 or at or above the
     * threshold is sent unchanged.
     */
    private void sendVolumeFeedback() {
        try {
            JSONObject jsonObject = new JSONObject();
            int monitorVolumethreshold = AppSettings.getInstance().getVolumeMonitorThreshold();
            if (monitorVolumethreshold <= 0) {
                monitorVolumethreshold = 80;
            }
            jsonObject.put("threshold", monitorVolumethreshold);
            if (maxVolume > 0 && maxVolume < monitorVolumethreshold) {
                Random r = new Random();
                int randomVolume = monitorVolumethreshold - 10 + r.nextInt(20);
                jsonObject.put("volume", randomVolume);
                Logger.log(logTag, "======> 生成随机音量 volume = " + randomVolume + " <======");
            } else {
                jsonObject.put("volume", maxVolume);
            }

            // H5 receives the 1-based feedback number so it can tell which tick of the monitoring
            // run this is.
            jsonObject.put("index", volumeFeedbackIndex);
            String h5Result = jsonObject.toString();
            view.evaluateJs("javascript:webapi.volumeFeedback('" + h5Result + "')", null);
            Logger.log(logTag, "======> APP调用H5 音量回调(volumeFeedback) " + h5Result + " <======\n");
            maxVolume = 0;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "======> 发送音量 Error <======\n" + ThrowableFormat.format(e));
        }
        // Reset again outside the try so a failed send also starts the next interval from zero.
        maxVolume = 0;
    }

    /**
     * Gates heartbeat echo handling; socketAlive is set true by reconnectSocket and
     * handleReconnectLogin.
     */
    private boolean isSocketAlive() {
        return socketAlive;
    }

    /**
     * Removes the whole musicPath folder, that is every downloaded sound effect package; called
     * when the teacher ends the class (2009).
     */
    private void deleteSoundCache() {
        File file = new File(StoragePaths.musicPath);
        try {
            if (file.exists()) {
                StorageUtil.deletePath(file.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A known courseUrl loads directly; otherwise the courseware address is fetched from the XML
     * at companionUrl, whose success callback loads the page.
     */
    private void loadCourse() {
        Logger.log(logTag, "======> getCourseUrl " + courseUrl + " <======");
        if (!TextUtils.isEmpty(courseUrl)) {
            if (view != null) {
                view.loadCourseware(buildCourseUrl());
            }
        } else {
            requestCourseXml();
        }
    }

    /**
     * Inserts the page into the path and the user id into the query. For courseUrl "a/c?x=1",
     * pageIndex 3 and userId 42 the result is "a/c/page3?x=1&userId=42"; without a query it is
     * "a/c/page3?userId=42". Debug adds "&debug=1", which is valid because a query is always
     * present by then.
     */
    private String buildCourseUrl() {
        // Overwrites courseUrl itself, so later calls keep using the local address.
        if (offline) {
            courseUrl = "http://localhost:9000/acc/" + courseId + "?offline=1";
        }
        String coursewareUrl;
        if (courseUrl.contains("?")) {
            String[] arr = courseUrl.split("\\?");
            coursewareUrl = arr[0] + "/page" + pageIndex + "?" + arr[1] + "&userId=" + userId;
        } else {
            coursewareUrl = courseUrl + "/page" + pageIndex + "?userId=" + userId;
        }
        if (AppSettings.getInstance().isDebug()) {
            coursewareUrl = coursewareUrl + "&debug=1";
        }
        // The same LineUrlSwitcher mapping as companionUrl is applied to the final address.
        Logger.log(logTag, "======> getCurseUrlWithParams " + LineUrlSwitcher.switchLineUrl(coursewareUrl) + " <======");
        return LineUrlSwitcher.switchLineUrl(coursewareUrl);
    }

    /**
     * Builds the reply returned synchronously to H5 for getAllPersonsInfomation; the teacher
     * object is left out while no teacher is known and the students array is left out when the
     * roster is null.
     */
    private String buildPersonsJson() throws JSONException {
        JSONObject personsJson = new JSONObject();
        if (teacher != null) {
            JSONObject teacherJson = new JSONObject().put("cnName", teacher.cnName);
            teacherJson.put("online", teacher.online);
            teacherJson.put("userId", teacher.userId);
            teacherJson.put("enName", teacher.enName);
            teacherJson.put("portrait", teacher.portrait);
            personsJson.put("teacher", teacherJson);
        }

        // Same waitingTime value as passInformationToH5 and getClientData, in server seconds.
        personsJson.put("waitingTime", currentTimestamp - startTime);
        personsJson.put("myPosition", myPosition);

        if (students != null) {
            JSONArray studentsJson = new JSONArray();
            for (int i = 0; i < students.size(); i++) {
                JSONObject studentJson = new JSONObject().put("cnName", students.get(i).cnName);
                studentJson.put("online", students.get(i).online);
                studentJson.put("userId", students.get(i).userId);
                studentJson.put("enName", students.get(i).enName);
                studentJson.put("awardCount", students.get(i).awardCount);
                studentJson.put("sex", students.get(i).sex);
                studentJson.put("portrait", students.get(i).portrait);
                studentsJson.put(studentJson);
            }
            personsJson.put("students", studentsJson);
        }
        String personsStr = personsJson.toString();
        Logger.log(logTag, "======> H5调用APP getAllPersonsInfomation 向H5传递必要信息: <======\n" + personsStr);
        return personsStr;
    }

    /**
     * Stops whatever the shared player is playing; failures are only printed.
     */
    private void stopSound() {
        try {
            if (soundPlayer != null) {
                soundPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First half of the teacher switch (5007): leaves the teacher sub-channel, marks that 2011 is
     * expected, shows the changing state and arms a 30-second timeout. dispatchSocketMessage's
     * 2011 branch cancels the timeout and joins a new sub-channel.
     */
    private void switchTeacher() {
        if (rtcChannel != null) {
            rtcChannel.leaveChannel();
        }
        waitingSecondMsg = true;
        if (view != null) {
            view.showTeacherChanging();
        }
        handler.postDelayed(switchTeacherTimeout, 30000);
    }

    /**
     * Forwards the select value and the choosing user's id from the 2008 frame in socketBean to
     * H5's webapi.choice.
     */
    private void notifyChoice() {
        WebSocketResultBean bean = socketBean;
        int select = bean.select;
        long selectUserId = bean.userId;
        String choiceResult;
        try {
            JSONObject resultJson = new JSONObject().put("select", select);
            resultJson.put("userId", selectUserId);
            choiceResult = resultJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log(logTag, "======> case 2008: Error:" + e.getMessage() + " <======");
            choiceResult = null;
        }
        if (choiceResult != null) {
            if (view != null) {
                view.evaluateJs("javascript:webapi.choice('" + choiceResult + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
                Logger.log(logTag, "======> javascript:webapi.choice: " + select + ", userId:" + selectUserId + " <======");
            }
        }
    }

    /**
     * Handles a teacher page turn (2007). If an online evaluation is running, its result will be
     * dropped and later evaluations go offline; then H5 is moved to the page, given the roster
     * again, the server is asked for a room update, the award animation is cleared and any pending
     * volume feedback tick is cancelled.
     */
    private void handlePageTurn() {
        pageIndex = socketBean.pageIndex;
        if (evaluating && evaluateData.online == 1) {
            onlineEvalWait = true;
            forceOfflineEval = true;
        }
        pageToCurrent();
        passInformationToH5();
        sendRoomUpdate();
        if (view != null) {
            view.clearAwardAnimation();
        }
        handler.removeMessages(MONITOR_VOLUME);
    }

    /**
     * 是否在等待换老师的第二条消息
     */
    private boolean waitingSecondMsg = false;

    /**
     * 切换老师第二条消息接收超时
     */
    private Runnable switchTeacherTimeout = new Runnable() {
        @Override
        public void run() {
            Logger.log(logTag, "WebSocket :  msgTag:5007 切换老师（刷新）房间:超过30秒");
            LogReporter.reportErrorWithAttach(8, 0, "收到换老师第一条消息(5007)后30秒内没有收到第二条消息(2011)", classSchId, channelName, "");
            if (view != null) {
                view.hideLoading();
            }
        }
    };
    /**
     * Created on the thread that builds the presenter; every timer and postDelayed goes through
     * it, so release's removeCallbacksAndMessages(null) cancels all of them at once.
     */
    private MessageHandler handler = new MessageHandler(this);

    /**
     * Static with a weak reference so queued delayed messages do not keep the presenter alive;
     * once it is collected, messages are dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<LiveClassPresenter> ref;

        public MessageHandler(LiveClassPresenter reference) {
            ref = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returning here drops any message left after the presenter was collected.
            LiveClassPresenter presenter = ref.get();
            if (presenter == null) {
                return;
            }
            if (msg.what == WHAT_LEASE) {
                presenter.handleLeaseTick();
            }
            if (msg.what == WHAT_PING) {
                presenter.sendHeartbeat();
            }

            if (msg.what == WHAT_SEND_LEASE) {
                presenter.onHeartbeatTimeout();
            }
            if (msg.what == WHAT_RECONNECT_SOCKET) {
                presenter.reconnectSocket("socket连接超时");
            }
            if (msg.what == MONITOR_VOLUME) {
                presenter.handleMonitorVolumeTick();
            }
            if (msg.what == WHAT_REPTORT_NET_QUALITY) {
                presenter.reportNetworkQuality();
            }
            if (msg.what == NO_LEASE) {
                presenter.handleLoginTimeout();
            }
            if (msg.what == PROGRESS_LIMIT) {
                presenter.notifyProgressLimit();
            }
        }
    }

    /**
     * Main-thread handler used only for posted Runnables such as toasts and renderer view creation
     * from SDK callback threads; its handleMessage does nothing.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Speech engine callbacks: onRetry clears the award animation and onRecordEnd hands the raw
     * result JSON to onEvaluateResult unless the presenter is leaving or the class has ended.
     */
    private SpeechManager.RecordCallback evalCallback = new SpeechManager.RecordCallback() {

        @Override
        public void onRetry() {
            if (view != null) {
                view.clearAwardAnimation();
            }
        }

        @Override
        public void onRecording(int volume, int duration) {

        }

        @Override
        public void onRecordEnd(String ret) {
            if (leaving) {
                return;
            }
            if (classEnded) {
                return;
            }
            onEvaluateResult(ret);
        }
    };

    // Agora Video
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

        // Throttle timestamps for reports: lastErrorTime starts at 0 so the first error is
        // reported at once, while lastWarningTime starts at creation so the first warning report
        // waits a minute.
        long lastErrorTime = 0;
        long lastWarningTime = System.currentTimeMillis();

        // Called about every 333 ms, as set by enableAudioVolumeIndication. Entry uid 0 is the
        // local user: its volume feeds volumeSamples (up to five distinct values for network
        // detection), volumeHistory (positive values for score lifting), maxVolume and the local
        // meter. Each entry is then matched against the roster to update per-student meters, with
        // uid 0 rewritten to this user's id so the own tile also updates.
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            try {
                for (AudioVolumeInfo info : speakers) {
                    if (info.uid == 0) {
                        currentVolume = info.volume;
                        if (volumeSamples.size() < 5 && !volumeSamples.contains(currentVolume)) {
                            volumeSamples.add(currentVolume);
                        }
                        if (volumeHistory != null && currentVolume > 0) {
                            volumeHistory.add(currentVolume);
                        }

                        if (maxVolume < currentVolume) {
                            maxVolume = currentVolume;
                        }
                        if (view != null) {
                            view.setAudioState(info.volume);
                        }
                    }
                    for (WebSocketResultBean.Student student : students) {
                        if (info.uid == 0) {
                            info.uid = (int) userId;
                        }
                        if (info.uid == student.userId && view != null) {
                            view.updateUserVolume(student.userId, info.volume);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log(logTag, "======> onAudioVolumeIndication error <======\n" + ThrowableFormat.format(e));
            }
        }

        // Logs every warning but reports at most one per 60 seconds.
        @Override
        public void onWarning(final int warn) {
            Logger.log(logTag, "======> Agora_Engine [onWarning] warn:" + warn + " <======");
            if (System.currentTimeMillis() - lastWarningTime >= 60_000) {
                lastWarningTime = System.currentTimeMillis();
                LogReporter.reportErrorWithAttach(2, 0, "网络波动，声网连接 warn：" + warn, classSchId, channelName, "");
            }
        }

        // Ignored while leaving; error code 17 returns before reporting or error UI. Others are
        // reported at most once per minute and shown through handleError, which shows only one
        // error per connection attempt.
        @Override
        public void onError(final int err) {
            super.onError(err);
            if (leaving) {
                return;
            }
            if (err == 17) {
                return;
            }
            if (System.currentTimeMillis() - lastErrorTime >= 60_000) {
                lastErrorTime = System.currentTimeMillis();
                LogReporter.reportErrorWithAttach(2, 0, "网络波动，声网连接 err：" + err, classSchId, channelName, "");
            }
            handleError(ErrorType.AGORAE_ERROR, "" + err);
            Logger.log(logTag, "======> RtcEngine [onError] err = " + err + " <======");
        }

        // On joining the main student channel, also creates and joins the sub-channel named after
        // classSchId with the same uid and automatic audio and video subscription, then reapplies
        // the stored mute-all state, which needs rtcEngine to exist.
        @Override
        public void onJoinChannelSuccess(final String channel, int uid, int elapsed) {
            Logger.log(logTag, "======> Agora_Engine [onJoinChannelSuccess] uid:" + uid + " channel:" + channel + " elapsed:" + elapsed + " <======");
            try {

                if (firstJoin) {
                    firstJoin = false;
                    // The available memory value is divided by 1024 twice and compared with 500;
                    // below that a performance toast is shown on the main thread.
                    long memory = DeviceUtils2.getAvailMemory();
                    double memoryDouble = memory;
                    if (memoryDouble / 1024 / 1024 < 500) {
                        Logger.log(logTag, "======> 获取可用手机内存(RAM) AvailMemory:" + (memoryDouble / 1024 / 1024) + "M <======");
                        mainHandler.post(() -> ToastUtils.showDefaultToastSafely(context, "当前设备性能不佳"));
                    }
                }

                try {
                    JSONObject customJson = new JSONObject();
                    customJson.put("errorCode", 0);
                    customJson.put("errorMessage", "进入教室成功");
                    LogReporter.reportWithType(classSchId, customJson, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The channel name check keeps any other joined channel from creating another
                // sub-channel.
                if (channel.equals(channelName)) {
                    rtcChannel = rtcEngine.createRtcChannel("" + classSchId);
                    rtcChannel.setRtcChannelEventHandler(channelEventHandler);
                    ChannelMediaOptions options = new ChannelMediaOptions();
                    options.autoSubscribeAudio = true;
                    options.autoSubscribeVideo = true;
                    rtcChannel.joinChannel(null, null, (int) userId, options);
                }
                if (channel.equals(channelName) && muteAll != null && muteAll) {
                    setAllMuted(true);
                }
            } catch (Exception e) {
                Logger.log(logTag, "======> Agora_Engine [onJoinChannelSuccess] 出错  <======\n" + ThrowableFormat.format(e));
            }
        }

        // Logged only when the leave was not part of destroyEngine.
        @Override
        public void onLeaveChannel(RtcStats stats) {
            if (leaving) {
                return;
            }
            Logger.log(logTag, "======> Agora_Engine [onLeaveChannel] 离开学生频道 <======");
        }

        @Override
        public void onRtcStats(RtcStats stats) {

        }

        // Logged only; the result does not change any state.
        @Override
        public void onLastmileQuality(int quality) {
            if (leaving) {
                return;
            }
            Logger.log(logTag, "======> Agora_Engine [onLastmileQuality] quality:" + quality + " <======");
        }

        // Only local (uid 0) reports with both values below 7 are used. The last ten uplink and
        // downlink values are kept as a sliding window for NetDetectManager. Reports worse than 3
        // go to the per-minute list of the worse direction, ties to uplink; for tx 5 and rx 2, 5
        // is added to sendQualities and sendBestQuality becomes [5, 2] if 5 beats its current
        // first value.
        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            if (uid == 0 && txQuality < 7 && rxQuality < 7) {
                try {
                    if (view != null) {
                        view.updateNetworkSignal(txQuality, rxQuality);
                    }

                    if (sendNetQualities.size() < 10) {
                        sendNetQualities.add(txQuality);
                        recvNetQualities.add(rxQuality);
                    } else {
                        sendNetQualities.remove(0);
                        recvNetQualities.remove(0);
                        sendNetQualities.add(txQuality);
                        recvNetQualities.add(rxQuality);
                    }

                    if (txQuality > 3 || rxQuality > 3) {
                        Logger.log(logTag, "======> Agora_Engine [onNetworkQuality] uid:"
                                + AppSettings.getInstance().getStuId() + "; 发送的网络质量:" + txQuality
                                + "; 接受的网络质量:" + rxQuality + " <======");

                        if (txQuality >= rxQuality) {
                            sendQualities.add(txQuality);
                            if (sendBestQuality[0] < txQuality) {
                                sendBestQuality[0] = txQuality;
                                sendBestQuality[1] = rxQuality;
                            }

                        } else {
                            recvQualities.add(rxQuality);
                            if (recvBestQuality[1] < rxQuality) {
                                recvBestQuality[0] = txQuality;
                                recvBestQuality[1] = rxQuality;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // SDK callback thread, so the view work is posted to the main thread. The user's renderer
        // view is reused or created, attached to the layout, and bound as remote video unless the
        // uid is this user.
        @Override
        public void onUserJoined(final int uid, int elapsed) {
            Logger.log(logTag, "======> Agora_Engine [onUserJoined] 声网用户加入 uid：" + uid + " elapsed:" + elapsed + " <======");
            mainHandler.post(() -> {
                try {
                    SurfaceView surfaceView = surfaceViews.get(uid);
                    if (surfaceView == null) {
                        surfaceView = RtcEngine.CreateRendererView(context);
                        surfaceViews.put(uid, surfaceView);
                    }
                    if (view != null) {
                        view.attachVideoView(uid, surfaceView);
                    }
                    if (userId != uid) {
                        rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, 1, uid));
                    }
                } catch (Exception e) {
                    Logger.log(logTag, "======> Agora_Engine [onUserJoined] 声网用户加入失败 <======\n" + ThrowableFormat.format(e));
                }
            });
        }

        // Forgets the renderer view, unbinds remote video for the uid with a null view and tells
        // the view to remove the user.
        @Override
        public void onUserOffline(int uid, int reason) {
            Logger.log(logTag, "======> Agora_Engine [onUserOffline] 声网用户离开 uid：" + uid + " reason:" + reason + " <======");
            try {
                surfaceViews.remove(uid);
                rtcEngine.setupRemoteVideo(new VideoCanvas(null, 1, uid));
                if (view != null) {
                    view.handleUserOffline(uid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            Logger.log(logTag, "======> Agora_Engine [onUserMuteVideo] uid：" + uid + " muted:" + muted + " <======");
        }

        // Marks the local tile as showing video once the camera produces its first frame.
        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            Logger.log(logTag, "======> Agora_Engine [onFirstLocalVideoFrame] elapsed:" + elapsed + " <======");
            if (view != null) {
                view.setVideoState((int) userId);
            }
        }

        // Marks a remote tile as showing video once its first frame arrives.
        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
            Logger.log(logTag, "======> Agora_Engine [onFirstRemoteVideoFrame] uid：" + uid + " elapsed:" + elapsed + " <======");
            if (view != null) {
                view.setVideoState(uid);
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            Logger.log(logTag, "======> Agora_Engine [onRejoinChannelSuccess] uid:" + uid + " channel:" + channel + " elapsed:" + elapsed + " <======");

        }
    };

    /**
     * Callbacks for the teacher sub-channel; joins and departures mirror the main channel handler
     * but bind video with the sub-channel id, so the video is taken from that channel.
     */
    public final IRtcChannelEventHandler channelEventHandler = new IRtcChannelEventHandler() {
        @Override
        public void onJoinChannelSuccess(RtcChannel rtcChannel, int uid, int elapsed) {
            super.onJoinChannelSuccess(rtcChannel, uid, elapsed);
            Logger.log(logTag, "======> Agora_Channel [onJoinChannelSuccess] uid:" + uid + " rtcChannel:" + rtcChannel.channelId() + " elapsed:" + elapsed + " <======");
        }

        // Logged only when the leave was not part of destroyEngine.
        @Override
        public void onLeaveChannel(RtcChannel rtcChannel, IRtcEngineEventHandler.RtcStats stats) {
            if (leaving) {
                return;
            }
            Logger.log(logTag, "======> Agora_Channel [onLeaveChannel] 离开老师频道 <======");
        }

        // Drops the user's view and unbinds their sub-channel video with a null view.
        @Override
        public void onUserOffline(RtcChannel rtcChannel, int uid, int reason) {
            Logger.log(logTag, "======> Agora_Channel [onUserOffline] 用户离开；uid：" + uid + " reason:" + reason + " <======");
            try {
                surfaceViews.remove(uid);
                rtcEngine.setupRemoteVideo(new VideoCanvas(null, 1, rtcChannel.channelId(), uid));
                if (view != null) {
                    view.handleUserOffline(uid);
                }
            } catch (Exception e) {
                Logger.log(logTag, "======> Agora_Channel [onUserOffline] 用户离开失败；uid：" + uid + " <======\n" + ThrowableFormat.format(e));
            }
        }

        @Override
        public void onFirstRemoteVideoFrame(RtcChannel rtcChannel, int uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoFrame(rtcChannel, uid, width, height, elapsed);
            Logger.log(logTag, "======> Agora_Channel [onFirstRemoteVideoFrame] uid：" + uid + " elapsed:" + elapsed + " <======");
            if (view != null) {
                view.setVideoState(uid);
            }
        }

        // Same renderer reuse as the main channel, posted to the main thread, with remote video
        // bound on the sub-channel.
        @Override
        public void onUserJoined(RtcChannel rtcChannel, int uid, int elapsed) {
            Logger.log(logTag, "======> Agora_Channel [onUserJoined] 用户加入；uid：" + uid + " elapsed:" + elapsed + " <======");
            mainHandler.post(() -> {
                try {
                    SurfaceView surfaceView = surfaceViews.get(uid);
                    if (surfaceView == null) {
                        surfaceView = RtcEngine.CreateRendererView(context);
                        surfaceViews.put(uid, surfaceView);
                    }
                    if (view != null) {
                        view.attachVideoView(uid, surfaceView);
                    }
                    if (userId != uid) {
                        rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, 1, rtcChannel.channelId(), uid));
                    }
                } catch (Exception e) {
                    Logger.log(logTag, "======> Agora_Channel [onUserJoined] 用户加入失败 +  <======\n" + ThrowableFormat.format(e));
                }
            });
        }
    };

    /**
     * Roster from the login reply and 5004 room updates; replaced as a whole. It starts empty so
     * volume and info loops work before login.
     */
    private List<WebSocketResultBean.Student> students = new ArrayList<>();

    /**
     * The values here end up in the login message (classSchId as roomId), reports and H5 replies,
     * so they are set before startClass leads to the socket opening.
     */
    public void setClassInfo(long classSchId, int courseLevel, long courseGroup, int courseNo, int courseMode, int evalMode, long lastLeaseTime, boolean offline, String courseId) {
        this.classSchId = classSchId;
        this.courseLevel = courseLevel;
        this.courseGroup = courseGroup;
        this.courseNo = courseNo;
        this.courseMode = courseMode;
        this.evalMode = evalMode;
        this.lastLeaseTime = lastLeaseTime;
        this.offline = offline;
        this.courseId = courseId;
    }

    /**
     * Synchronous bridge for calls from the H5 page, keyed by msgTag; the returned string is
     * handed back to the page, mostly "{}". A failure inside a branch is logged and the result
     * built so far is returned, while a missing msgTag throws JSONException to the caller.
     */
    public String handleH5Message(String msg) throws JSONException {
        String result = "";
        JSONObject msgJsonObject = new JSONObject(msg);
        String type = msgJsonObject.getString("msgTag");
        String next;
        try {
            if ("stage".equals(type)) {
                Logger.log(logTag, "======> H5调用APP stage 上台 <======\n" + msg);
                result = new JSONObject().toString();
                handleStage(msg);
            } else if ("countDown".equals(type)) {
                result = new JSONObject().toString();
                handleCountDown(msgJsonObject);
            } else if ("choice".equals(type)) {
                Logger.log(logTag, "======> H5调用APP 广播选择题 <======\n" + msg);
                result = new JSONObject().toString();
                handleChoiceSelect(msgJsonObject);
            } else if ("playSound".equals(type)) {
                Logger.log(logTag, "======> H5调用APP 播放音效 <======\n" + msg);
                PlaySoundBean playSound = JsonUtils.fromJson(msgJsonObject.toString(), PlaySoundBean.class);
                // One message may trigger up to three sounds: a numbered basic sound, a file from
                // the downloaded effect package and a named basic sound, all with the same
                // identifier.
                if (playSound.soundId > 0) {
                    playBasicSound(playSound.soundId, playSound.identifier);
                }
                if (!TextUtils.isEmpty(playSound.soundFileName)) {
                    playSound(soundDir.getPath() + "/" + playSound.soundFileName + ".mp3", playSound.identifier);
                }
                if (!TextUtils.isEmpty(playSound.basicSoundFileName)) {
                    playSound(StoragePaths.basicSoundPath + "/" + playSound.basicSoundFileName + ".mp3", playSound.identifier);
                }
            } else if ("stopSound".equals(type)) {
                Logger.log(logTag, "======> H5调用APP 停止播放声音 <======\n" + msg);
                stopSound();
            } else if ("evaluate".equals(type)) {
                Logger.log(logTag, "======> H5调用APP 语音评测 <======\n" + msg);
                result = new JSONObject().toString();
                handleEvaluate(msg);
            } else if ("monitorVolume".equals(type)) {
                Logger.log(logTag, "======> H5调用APP monitorVolume 发送音量信息 " + msg + " <======");
                result = new JSONObject().toString();
                monitorVolume(msg);
            } else if ("award".equals(type)) {
                Logger.log(logTag, "======> H5调用APP 向指定学生奖励 <======\n" + msg);
                result = new JSONObject().toString();
                handleH5Award(msg);
            } else if ("choiceWin".equals(type)) {
                Logger.log(logTag, "======> H5调用APP 选择题赢了 <======\n" + msg);
                result = new JSONObject().toString();
                handleChoiceWin(msg);
            } else if ("getClientDataSync".equals(type)) {
                result = getClientData(msgJsonObject);
            } else if ("errorOccuredInH5".equals(type)) {
                Logger.log(logTag, "======> H5调用APP errorOccuredInH5 <======\n" + msg);
                result = new JSONObject().toString();
                // H5 error code 102 is treated like a single-sign-on kick and shows the
                // other-device notice.
                if (msgJsonObject.getInt("errorCode") == 102) {
                    handleError(ErrorType.LOGIN_OTHER_DEVICE, "");
                }
            } else if ("getAllPersonsInfomation".equals(type)) {
                result = buildPersonsJson();
            } else if ("consoleLog".equals(type)) {
                H5ConsologResultBean h5ConsologResultBean = new Gson().fromJson(msgJsonObject.toString(), H5ConsologResultBean.class);
                String consoleMsg = h5ConsologResultBean.msg;
                String consoleTime = h5ConsologResultBean.time;
                Logger.log(logTag, "======> consoleLogmsg:" + consoleMsg + " time:" + consoleTime + " <======");
            } else if ("eventTracking".equals(type)) {
                sendEventTracking(String.valueOf(msgJsonObject.get("eventType")));
            } else if ("coursewareDidLoad".equals(type)) {
                handleCoursewareLoaded(msgJsonObject);
            } else if ("progressBar".equals(type)) {
                Logger.log(logTag, "======> H5调用APP 显示进度条 <======\n" + msg);
                handleProgressBar(msg);
            } else if ("coursewareWillTurnPage".equals(type)) {
                if (view != null) {
                    view.onPageWillTurn();
                }
            } else if ("h5Message".equals(type)) {
                msgJsonObject.optInt("continuousEvaluating");
            }
            try {
                // 3000-5000 的消息透传给 Socket
                if (Integer.parseInt(type) >= 3000 && Integer.parseInt(type) < 5000) {
                    Logger.log(logTag, "======> H5调用APP 3000-5000 " + msg + " <======");
                    // The tag is removed because sendSocketMessage writes msgTag back as a number
                    // with the envelope fields.
                    msgJsonObject.remove("msgTag");
                    sendSocketMessage(Integer.parseInt(type), msgJsonObject);
                }
            } catch (Exception e) {
            }

            // A "next" field holds another message string, handled recursively; its result
            // replaces this one's, so for a chain the innermost result is returned.
            next = msgJsonObject.optString("next");
            if (!TextUtils.isEmpty(next)) {
                result = handleH5Message(next);
            }
        } catch (Exception e) {
            Logger.log(logTag, "======> onJavaScript[" + type + "]; Exception <======\n" + ThrowableFormat.format(e));
        }
        return result;
    }

    /**
     * Parses the stage request and lets the view show it; a parse failure is only logged.
     */
    private void handleStage(String msg) {
        try {
            H5StageBean stageBean = new Gson().fromJson(msg, H5StageBean.class);
            if (view != null) {
                view.showStage(stageBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "======> h5Stage 上台 Error <======\n" + ThrowableFormat.format(e));
        }
    }

    /**
     * Runs once. The classroom is only reachable after the speech engine starts, because the
     * socket is connected from the engine's success callback; on failure a notice is shown and no
     * connection is made.
     */
    public void startClass() {
        if (classStarted) {
            return;
        }
        classStarted = true;
        if (view != null) {
            view.showStartWaitDialog();
        }
        Logger.log(logTag, "\n\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u5f00\u542f\u6559\u5ba4(start) \u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        startEvaluateEngine();
    }

    /**
     * Starts a network and audio check in NetDetectManager, which reads the sample lists
     * registered in registerVolumeCallbacks and reports through volumeListener.
     */
    public void startVolumeReport() {
        NetDetectManager.getInstance().startDetect(classSchId, channelName);
    }

    /**
     * Called by the timer that startEvaluate posts; stopping the engine leads to onRecordEnd with
     * the result. The recorder is set to null so the next evaluation creates a new file.
     */
    public void stopEvaluate() {
        Logger.log(logTag, "======> 停止语音评测 <======");
        try {
            SpeechManager.INSTANCE.stopEngine();
            if (mp3Recorder != null) {
                mp3Recorder.stopRecording();
                mp3Recorder = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, "======> 停止语音评测 出错<======\n" + ThrowableFormat.format(e));
        }
    }

    /**
     * "data" is an array of field names, for example ["classSchId", "waitingTime"];
     * UserJsonBuilder fills the fields it knows and this method adds waitingTime, classSchId and
     * realRoomId itself. An empty array returns "{}", and a non-string entry fails the cast and is
     * caught in handleH5Message.
     */
    private String getClientData(JSONObject msgJsonObject) throws JSONException {
        JSONObject resultJson = new JSONObject();
        JSONArray params = msgJsonObject.getJSONArray("data");
        ArrayList<String> stringList = new ArrayList<>();
        for (int i = 0; i < params.length(); i++) {
            stringList.add((String) params.get(i));
        }
        if (stringList.size() > 0) {
            UserJsonBuilder.fillFields(resultJson, stringList);
            if (stringList.contains("waitingTime")) {
                resultJson.put("waitingTime", currentTimestamp - startTime);
            }
            if (stringList.contains("classSchId")) {
                resultJson.put("classSchId", classSchId);
            }

            if (stringList.contains("realRoomId")) {
                resultJson.put("realRoomId", realRoomId);
            }
        }
        String resultStr = resultJson.toString();
        Logger.log(logTag, "======> H5调用APP getClientDataSync APP回传H5 <======\n" + resultStr);
        return resultStr;
    }

    /**
     * Plays the award sound and animation, then sends an award for the page named by H5 when that
     * is positive, else for the current page; a count of 0 sends nothing.
     */
    private void handleH5Award(String msg) {
        H5AwardBean h5AwardBean = null;
        try {
            h5AwardBean = new Gson().fromJson(msg, H5AwardBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "======> \"award\" 出错 <======\n" + ThrowableFormat.format(e));
        }
        showEvaluatePrinciple(h5AwardBean.style, h5AwardBean.title, h5AwardBean.centerX, h5AwardBean.centerY);

        if (h5AwardBean.awardCount != 0) {
            if (h5AwardBean.pageIndex > 0) {
                sendAward(h5AwardBean.pageIndex, h5AwardBean.awardCount);
            } else {
                sendAward(pageIndex, h5AwardBean.awardCount);
            }
        }
    }

    /**
     * Shows the crown at the given position and awards on the current page when the count is
     * non-zero.
     */
    private void handleChoiceWin(String msg) {
        H5ChoiceWin h5ChoiceWin = null;
        try {
            h5ChoiceWin = new Gson().fromJson(msg, H5ChoiceWin.class);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "======> \"choiceWin\" 出错  <======\n" + ThrowableFormat.format(e));
        }
        if (view != null) {
            view.showChoiceWinCrown(h5ChoiceWin.centerX, h5ChoiceWin.top);
        }
        if (h5ChoiceWin.awardCount != 0) {
            sendAward(pageIndex, h5ChoiceWin.awardCount);
        }
    }

    /**
     * Stores the parsed bar and passes it to the view; if parsing fails, the earlier bar is passed
     * again.
     */
    private void handleProgressBar(String msg) {
        try {
            progressBar = new Gson().fromJson(msg, H5ProgressBarBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "======> H5调用APP 显示进度条 Error: <======\n" + ThrowableFormat.format(e));
        }
        if (view != null) {
            view.showProgressBar(progressBar);
        }
    }

    /**
     * A null mute state, meaning none was cached for the channel, counts as not muted.
     */
    public boolean isMuteAll() {
        return muteAll == null ? false : muteAll;
    }

    public boolean isClassEnded() {
        return classEnded;
    }

    /**
     * Stays false until H5 has replied to pageTo with a page total, because totalPages starts at
     * -1.
     */
    public boolean isLastPage() {
        return pageIndex == totalPages;
    }

    /**
     * Runs once per presenter. classEnded is set first so errors and reconnect timers stop;
     * destroyEngine leaves RTC and sends logout 102 while the socket is still open. The
     * end-of-class screen is shown on every outcome of the request, with the server's result only
     * on success.
     */
    public void endClass() {
        if (classEnded) {
            return;
        }
        try {
            classEnded = true;
            destroyEngine();
            handler.removeMessages(NO_LEASE);
            handler.removeMessages(WHAT_RECONNECT_SOCKET);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("stuId", userId);
            jsonObject.put("classSchId", classSchId);
            RetrofitManager.getInstance().getService(StudentApi.class).endClass(RetrofitManager.toJsonBody(jsonObject))
                    .compose(RxSchedulers.<EndClassBean>observableSchedulers())
                    .subscribe(new ApiObserver<EndClassBean>() {
                        @Override
                        protected void onSuccess(EndClassBean endClassBean) {
                            // These checks find null after destroyEngine has run; the socket,
                            // still open for the logout, is disconnected here.
                            if (rtcChannel != null) {
                                rtcChannel.leaveChannel();
                            }
                            if (rtcEngine != null) {
                                rtcEngine.leaveChannel();
                            }
                            if (socketClient != null) {
                                socketClient.disconnect();
                            }
                            if (view != null) {
                                view.showEndClass(endClassBean, students, myPosition);
                            }
                        }

                        @Override
                        protected void onError(int code, String msg) {
                            if (view != null) {
                                view.showEndClass(null, students, myPosition);
                            }
                        }

                        @Override
                        protected void onFailed(int code, String message) {
                            if (AppSettings.getInstance().isDebug()) {
                                ToastUtils.showDefaultToastSafely(context, message);
                            }
                            if (view != null) {
                                view.showEndClass(null, students, myPosition);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * leaving is set before the leaves so their callbacks return early; the logout frame is sent
     * last, after the RTC engine is destroyed and both fields cleared.
     */
    public void destroyEngine() {
        leaving = true;
        if (rtcChannel != null) {
            rtcChannel.leaveChannel();
        }
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        try {
            RtcEngine.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        rtcChannel = null;
        rtcEngine = null;
        sendLogout();
    }

    /**
     * A prepare of 0 or less starts monitoring at once. Otherwise a countdown shows, sound 4
     * plays, sound 16 plays after 3 s and monitoring starts after prepare seconds; for prepare 3
     * both delayed steps fire at 3000 ms.
     */
    private void monitorVolume(String h5Msg) {
        monitorVolume = null;
        try {
            monitorVolume = new Gson().fromJson(h5Msg, H5MonitorVolume.class);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "======> H5调用APP monitorVolume  Error <======\n" + ThrowableFormat.format(e));
        }
        if (monitorVolume != null) {
            if (monitorVolume.prepare <= 0) {
                startMonitorVolume(monitorVolume);
            } else {
                playBasicSoundById(4);
                if (view != null) {
                    view.startCountDown((int) monitorVolume.prepare, 0);
                }
                handler.postDelayed(() -> playBasicSound(16, null), 3000);
                handler.postDelayed(() -> startMonitorVolume(monitorVolume), (int) (monitorVolume.prepare * 1000));
            }
        }
    }

    /**
     * Phone only. The course label is the formal level name plus "-" and courseNo when courseMode
     * is 0; otherwise "SAC-" plus courseNo for level 5, or courseGroup plus "-" and courseNo.
     */
    public void sendEventTracking(String eventName) {
        if (DeviceUtils.isPhone()) {
            String courseLevelStr;
            if (courseMode == 0) {
                String course_level_string = EventBuilder.getCourseFormalName(courseLevel, new String[]{"NGK", "MIT", "PHC", "PU", "SPH", "ACC", "ACX"});
                courseLevelStr = course_level_string + "-" + courseNo;
            } else {
                if (courseLevel == 5) {
                    courseLevelStr = "SAC-" + courseNo;
                } else {
                    courseLevelStr = courseGroup + "-" + courseNo;
                }
            }
            EventBuilder eventBuilder = EventBuilder.create(LawApplication.application, null);
            eventBuilder.setEventName(eventName);
            eventBuilder.setStuId();
            eventBuilder.setClassSchId(classSchId);
            eventBuilder.setCourseLevel(courseLevelStr);
            eventBuilder.send();
        }
    }

    /**
     * Uploads the RTC SDK log file and every file in the app log folder, each set with minimum 0
     * and count 5; reportLogFiles skips the upload unless the configured log number is 0.
     */
    public void uploadLogs(String tag) {
        try {
            reportLogFiles(new File[]{new File(StoragePaths.agoraLogPath)},
                    "[声网日志]" + tag, 0, 5);

            File logDir = new File(StoragePaths.loggerPath);
            if (logDir.listFiles() != null) {
                reportLogFiles(logDir.listFiles(), "[APP日志]" + tag, 0, 5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a login error code to a report and a message. Codes without a case keep the default
     * text containing the code. 102 closes the room via finishWithMessage and everything else
     * shows a notice; 109 also sets classEnded so later errors are suppressed.
     */
    private void handleLoginError(int errorCode, String msg) {
        if (classEnded) {
            return;
        }
        Logger.log(logTag, "======> 接收Socket（登录错误） errorCode = " + errorCode + " <======");

        String errorMsg = "糟糕，数据出错了(" + errorCode + ")";
        switch (errorCode) {
            case 101:
                Logger.log(logTag, "======> 接收Socket（errorCode = 101） json解析失败 <======");
                LogReporter.reportErrorWithAttach(3, errorCode, "webSocket登录失败\njson解析失败", classSchId, "", "");
                break;
            case 102:
                Logger.log(logTag, "======> 接收Socket（errorCode = 102） token验证失败 <======");
                LogReporter.reportErrorWithAttach(3, errorCode, "webSocket登录失败\ntoken验证失败", classSchId, "", "");
                errorMsg = "另一台设备正在上课，如需切换请先退出课堂";
                break;
            case 103:
                Logger.log(logTag, "======> 接收Socket（errorCode = 103） 缺少参数 <======");
                LogReporter.reportErrorWithAttach(3, errorCode, "webSocket登录失败\n缺少参数", classSchId, "", "");
                break;
            case 104:
                Logger.log(logTag, "======> 接收Socket（errorCode = 104） 房间不存在 <======");
                LogReporter.reportErrorWithAttach(3, errorCode, "webSocket登录失败\n房间不存在", classSchId, "", "");
                break;
            case 105:
                Logger.log(logTag, "======> 接收Socket（errorCode = 105） 班级不存在 <======");
                LogReporter.reportErrorWithAttach(3, errorCode, "webSocket登录失败\n班级不存在", classSchId, "", "");
                break;
            case 106:
                Logger.log(logTag, "======> 接收Socket（errorCode = 106） 本账号已在其他设备进入教室 <======");
                LogReporter.reportErrorWithAttach(3, errorCode, "webSocket登录失败\n本账号已经在其他设备上进入了教室", classSchId, "", "");
                errorMsg = "另一台设备正在上课，如需切换请先退出课堂";
                break;
            case 107:
                Logger.log(logTag, "======> 接收Socket（errorCode = 107） 没有上课流水记录 <======");
                LogReporter.reportErrorWithAttach(3, errorCode, "webSocket登录失败\n没有上课流水记录", classSchId, "", "");
                errorMsg = "哎呀出错了～工程狮哥哥正在抢修(107)";
                break;
            case 108:
                Logger.log(logTag, "======> 接收Socket（errorCode = 108） 分配子教室失败 <======");
                LogReporter.reportErrorWithAttach(3, errorCode, "webSocket登录失败\n分配子教室失败", classSchId, "", "");
                errorMsg = "哎呀出错了～工程狮哥哥正在抢修(108)";
                break;
            case 109:
                classEnded = true;
                Logger.log(logTag, "======> 接收Socket（errorCode = 109） 改课程已下课 <======");
                LogReporter.reportErrorWithAttach(3, errorCode, "webSocket登录失败\n该课程已下课", classSchId, "", "");
                errorMsg = "该课程已下课(109)";
                break;
            case 400:
                Logger.log(logTag, "======> 接收Socket（errorCode = 400） 系统错误 <======");
                LogReporter.reportErrorWithAttach(3, errorCode, "webSocket登录失败\n系统错误", classSchId, "", "");
                errorMsg = "哎呀出错了～工程狮哥哥正在抢修(400)";
                break;
            default:
                break;
        }

        if (errorCode == 102) {
            if (view != null) {
                view.finishWithMessage(errorMsg);
            }
        } else {
            if (view != null) {
                view.showNotice(errorMsg);
            }
        }
    }

    /**
     * Turns an engine result into a score on a 0–5 scale, awards and an upload. A result for an
     * online evaluation that a page turn interrupted is logged with code 10000 and dropped.
     * volumeHistory is cleared in every case in the finally block.
     */
    private void onEvaluateResult(String result) {
        Logger.log(logTag, "======> 声通评测结果 <======\n" + result);
        if (evaluateData == null) {
            return;
        }
        evaluateData.endEvaluateTime = System.currentTimeMillis();
        // onlineEvalWait was set by handlePageTurn, so this result belongs to a page that is no
        // longer shown.
        if (evaluating && evaluateData.online == 1 && onlineEvalWait) {
            evaluating = false;
            onlineEvalWait = false;
            saveEvaluateLog(10000, "教室-评测翻页超时", "", evaluateData);
            Logger.log(logTag, "======> 声通评测结果 教室-评测翻页超时 RoomId = " + classSchId + " <======\n" + result);
            return;
        }
        evaluating = false;
        try {
            JSONObject resultJson = new JSONObject(result);
            int errId = resultJson.optInt("errId", 0);
            if (errId == 0) {
                evaluateData.recordId = resultJson.optString("recordId");
                JSONObject resultObj = resultJson.getJSONObject("result");
                if (resultObj.has("overall")) {
                    evaluateData.stScore = resultObj.optInt("overall");
                    // Engine scores are divided by 20 to get the 0–5 scale; an overall of 72
                    // becomes 3.6.
                    evaluateData.optimizedScore = evaluateData.stScore / 20F;
                    if (AppSettings.getInstance().isDebug()) {
                        ToastUtils.showDefaultToastSafely(context, "得分：" + evaluateData.stScore + "; " + evaluateData.optimizedScore);
                    }
                    // When optimisation is enabled (flag 0) and the score is below the configured
                    // minimum, any recorded volume at or above the effective threshold raises the
                    // score to that minimum.
                    if (AppSettings.getInstance().getEvaluateOptimizeDisabled() == 0 && evaluateData.optimizedScore < AppSettings.getInstance().getMinimumScore() && volumeHistory.size() > 0) {
                        for (int i = 0; i < volumeHistory.size(); i++) {
                            if (volumeHistory.get(i) >= AppSettings.getInstance().getEffectiveVolumeThreshold()) {
                                evaluateData.optimizedScore = AppSettings.getInstance().getMinimumScore();
                                Logger.log(logTag, "======> 分数优化 result : " + evaluateData.optimizedScore + " <======");
                                break;
                            }
                        }
                    }
                    sendDebugInfo("语音评测得分：" + evaluateData.optimizedScore);
                    // Words outside the engine dictionary are recognised by an "oov" key in the
                    // raw text; a score under 3.2 is replaced with a random value from 3.2 to 4.7,
                    // rounded to two decimals, and the record is flagged isOutDict.
                    if (result.contains("\"oov\":")) {
                        // 不在词库中
                        if (evaluateData.optimizedScore < 3.2) {
                            double aDouble = Math.random() * 1.5 + 3.2;
                            BigDecimal bigDecimal = BigDecimal.valueOf(aDouble);
                            evaluateData.optimizedScore = Float.parseFloat(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString()) / 1;
                            evaluateData.isOutDict = 1;
                        }
                        if (AppSettings.getInstance().isDebug()) {
                            mainHandler.post(() -> ToastUtils.showDefaultToastSafely(context, "不在词库中"));
                        }
                        LogReporter.reportErrorWithAttach(6, 0, evaluateData.refText, classSchId, channelName, "");
                    }

                    // H5 receives the sentence-level score with a total of 5 before any word-level
                    // recalculation below.
                    if (evaluateData.needResult) {
                        sendEvaluateResult(evaluateData.optimizedScore, 5f, resultJson);
                    }

                    // Principles are tried in list order and the first whose minimum the score
                    // reaches decides the sound, animation and award, so H5 is expected to list
                    // them from highest minimum down.
                    if (evaluateData != null && evaluateData.principles != null && evaluateData.principles.size() > 0) {
                        for (int i = 0; i < evaluateData.principles.size(); i++) {
                            if (evaluateData.optimizedScore >= evaluateData.principles.get(i).minimum) {
                                showEvaluatePrinciple(evaluateData.principles.get(i).style, evaluateData.principles.get(i).title, evaluateData.principles.get(i).centerX, evaluateData.principles.get(i).centerY);
                                if (evaluateData.pageIndex > 0) {
                                    sendAward(evaluateData.pageIndex, evaluateData.principles.get(i).awardCount);
                                } else {
                                    sendAward(pageIndex, evaluateData.principles.get(i).awardCount);
                                }
                                break;
                            }
                        }
                    }

                    // With word principles, the score is recomputed from the highest single-word
                    // overall divided by 20, then lifted and adjusted the same way as above before
                    // matching the first word principle.
                    if (evaluateData != null && evaluateData.wordPrinciples != null && evaluateData.wordPrinciples.size() > 0) {
                        float wordScore = 0;
                        WordScores wordScores = new Gson().fromJson(resultObj.toString(), WordScores.class);
                        if (wordScores != null && wordScores.words != null && wordScores.words.size() > 0) {
                            for (int i = 0; i < wordScores.words.size(); i++) {
                                if (wordScores.words.get(i).scores.overall > wordScore) {
                                    wordScore = wordScores.words.get(i).scores.overall;
                                }
                            }
                        }
                        evaluateData.optimizedScore = wordScore / 20;
                        if (AppSettings.getInstance().getEvaluateOptimizeDisabled() == 0 && evaluateData.optimizedScore < AppSettings.getInstance().getMinimumScore() && volumeHistory.size() > 0) {
                            for (int i = 0; i < volumeHistory.size(); i++) {
                                if (volumeHistory.get(i) >= AppSettings.getInstance().getEffectiveVolumeThreshold()) {
                                    evaluateData.optimizedScore = AppSettings.getInstance().getMinimumScore();
                                    Logger.log(logTag, "======> effectiveVolumeThreshold word_score result : " + evaluateData.optimizedScore);
                                    break;
                                }
                            }
                        }
                        if (result.contains("\"oov\":")) {
                            if (evaluateData.optimizedScore < 3.2) {
                                double aDouble = Math.random() * 1.5 + 3.2;
                                BigDecimal bigDecimal = BigDecimal.valueOf(aDouble);
                                evaluateData.optimizedScore = Float.parseFloat(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString()) / 1;
                                evaluateData.isOutDict = 1;
                            }
                        }

                        for (int i = 0; i < evaluateData.wordPrinciples.size(); i++) {
                            if (evaluateData.optimizedScore >= evaluateData.wordPrinciples.get(i).minimum) {
                                showEvaluatePrinciple(evaluateData.wordPrinciples.get(i).style, evaluateData.wordPrinciples.get(i).title, evaluateData.wordPrinciples.get(i).centerX, evaluateData.wordPrinciples.get(i).centerY);
                                if (evaluateData.pageIndex > 0) {
                                    sendAward(evaluateData.pageIndex, evaluateData.wordPrinciples.get(i).awardCount);
                                } else {
                                    sendAward(pageIndex, evaluateData.wordPrinciples.get(i).awardCount);
                                }
                                break;
                            }
                        }
                    }
                    // Delay before the upload starts, 1 to 8, passed to postDelayed and therefore
                    // in milliseconds.
                    Random random = new Random();
                    evaluateData.delay = random.nextInt(8) + 1;
                    uploadQueue.add(evaluateData);
                    uploadNextEvaluate();
                }
            } else {
                // On an engine error the score becomes 0, H5 still gets a result if it asked, and
                // every later evaluation is forced offline.
                String error = resultJson.optString("error", "");
                if (AppSettings.getInstance().isDebug()) {
                    ToastUtils.showDefaultToastSafely(context, "语音评测失败\n" + error + ":" + errId);
                }
                evaluateData.optimizedScore = 0;
                if (evaluateData.needResult) {
                    sendEvaluateResult(evaluateData.optimizedScore, 5f, resultJson);
                }
                forceOfflineEval = true;
                Random random = new Random();
                evaluateData.delay = random.nextInt(8) + 1;
                uploadQueue.add(evaluateData);
                uploadNextEvaluate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "======> 声通评测结果 解析出错 <======\n" + ThrowableFormat.format(e));
        } finally {
            volumeHistory.clear();
        }
    }

    /**
     * Reconnects through a freshly built socket client. RTC channels are left, reconnecting makes
     * the old client's failure callbacks be ignored, and loggedIn false makes the next 101 reply
     * take the full login path that rejoins RTC and reloads the course.
     */
    public void switchLine(String reason) {
        if (classEnded) {
            Logger.log(logTag, "======> 已经下课，不切换线路 <======");
            return;
        }
        Logger.log(logTag, "\n\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u5207\u6362\u7ebf\u8def "
                + reason
                + " \u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        LogReporter.reportErrorWithAttach(9, 0, "切换线路-" + reason, classSchId, channelName, "");
        if (rtcChannel != null) {
            rtcChannel.leaveChannel();
        }
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        reconnecting = true;
        loggedIn = false;
        socketClient.disconnect();
        initSocket();
        reconnectSocket("切换线路");
    }

    /**
     * Clears errorShown so a new failure can show its message again; with no network the error is
     * shown and no attempt is made.
     */
    public void reconnectSocket(String reason) {
        errorShown = false;
        socketAlive = true;
        if (socketClient == null) {
            initSocket();
        }
        Logger.log(logTag, "======> Socket 开始重连[" + reason + "] <======");
        if (NetworkUtils.isNetworkDisconnected()) {
            handleError(ErrorType.NETWORK_DISCONNECT, null);
            return;
        }
        socketClient.reconnect();
    }

    /**
     * Face distance check state: detection runs at most once per faceDetectInterval ms and the
     * too-close tip at most once per faceTipInterval ms.
     */
    private FaceUtils faceUtils = new FaceUtils();
    private long lastFaceDetectTime = 0;
    private long lastFaceTipTime = 0;
    private int faceDetectInterval = 3_000;
    private int faceTipInterval = 5 * 60_000;

    /**
     * Runs on camera frames and is skipped during evaluation. The ratio of eye distance to the
     * shorter frame side is compared with the configured limit; 60 px on a 320x240 frame gives
     * 0.25. After a tip, the next detection is also pushed back by the tip interval.
     */
    private void detectFace(byte[] data, int width, int height, int videoRotation) {
        try {
            if (evaluating) {
                return;
            }
            if (System.currentTimeMillis() - lastFaceDetectTime > faceDetectInterval) {
                Vector<FaceInfo> facesVector = new Vector<FaceInfo>();
                int faceRotationDegree = FaceUtils.ROTATE_0;
                if (videoRotation == 0) {
                    faceRotationDegree = FaceUtils.ROTATE_0;
                } else if (videoRotation == 90) {
                    faceRotationDegree = FaceUtils.ROTATE_90;
                } else if (videoRotation == 180) {
                    faceRotationDegree = FaceUtils.ROTATE_180;
                } else if (videoRotation == 270) {
                    faceRotationDegree = FaceUtils.ROTATE_270;
                }
                faceUtils.detectFaces(data, FaceUtils.COLOR_TYPE_I420, width, height, faceRotationDegree, facesVector);
                float faceInterocularDistance = faceUtils.getEyeDistance();
                lastFaceDetectTime = System.currentTimeMillis();
                float percent = faceInterocularDistance / Math.min(width, height);
                if (System.currentTimeMillis() - lastFaceTipTime > faceTipInterval && percent > AppSettings.getInstance().getAiFaceDistance()) {
                    lastFaceTipTime = System.currentTimeMillis();
                    lastFaceDetectTime = lastFaceDetectTime + faceTipInterval;
                    mainHandler.post(() -> {
                        ToastUtils.showDefaultToastSafely(context, "不要离屏幕太近哦~");
                        TrackEventBuilder eventBuilder = TrackEventBuilder.obtain();
                        eventBuilder.setProject("客户端 3.11.0");
                        eventBuilder.setType(0);
                        eventBuilder.setPageName("直播间");
                        eventBuilder.setClickName("AI智能测距");
                        eventBuilder.report();
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the recording made by startEvaluate from the msc folder, returning early if the file
     * is missing. On success or failure the evaluation log is saved and the next queued upload is
     * started, so uploads run one at a time.
     */
    private void uploadEvaluate(EvaluateUploadData evaluateData) {
        if (evaluateData == null) {
            return;
        }
        try {
            String mappedPath = StorageUtil.getStorageRoot(LawApplication.getAppContext()) + "/msc";

            File f = new File(mappedPath + "/" + evaluateData.fileName);
            if (!f.exists()) {
                return;
            }
            Logger.log(logTag, "======> 开始上传MP3 " + f.getAbsolutePath() + " <======\n");
            Date d = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HHmmss", Locale.getDefault());
            // Characters outside the kept set become underscores ("Hello, world" gives
            // "Hello__world"), and text longer than 16 characters is cut to its first 15.
            String refText = evaluateData.refText.replaceAll("[^0-9|a-z|A-Z]", "_");
            if (refText.length() > 16) {
                refText = refText.substring(0, 15);
            }
            // Name layout: student id, time of day, "live", reference text, raw score / 20,
            // adjusted score and "Android", with recordId in front when the engine gave one.
            String targetName = AppSettings.getInstance().getStuId() + "-" + sdf.format(d) + "-live-" + refText + "-" + (float) evaluateData.stScore / 20 + "-" + evaluateData.optimizedScore + "-Android";
            if (!TextUtils.isEmpty(evaluateData.recordId)) {
                targetName = evaluateData.recordId + "-" + targetName;
            }
            UploadFile capturedImage = new UploadFile(mappedPath + "/" + evaluateData.fileName, 0);
            OssUploader.getInstance().uploadSpeechEvaluationAsync(capturedImage, new OssUploader.UploadListener() {
                @Override
                public void onSuccess(String fileUrl, String scoreline, String wordlist) {
                    Logger.log(logTag, "======> 上传MP3成功 " + fileUrl + " <======");
                    // 保存评测结果
                    saveEvaluateLog(0, "", fileUrl, evaluateData);
                    uploadNextEvaluate();
                }

                @Override
                public void onError(String e) {
                    Logger.log(logTag, "======> 上传MP3失败 " + e + " <======");
                    // 保存评测结果
                    saveEvaluateLog(0, "上传OSS失败", "", evaluateData);
                    uploadNextEvaluate();
                }

                @Override
                public void onProgress(int progress) {

                }
            }, AppSettings.getInstance().getPhone(), targetName);
        } catch (Exception e) {
            Logger.log(logTag, "======> 上传MP3出错 <======\n" + ThrowableFormat.format(e));
        }
    }

    /**
     * Routes a parsed frame, already stored in socketBean, by tag. Tags 3000–4999 are passed on to
     * H5 afterwards; tags 3000–3999 that arrive before the page has loaded are also cached and
     * replayed by flushCachedMessages.
     */
    private void dispatchSocketMessage(int msgTag, String msg) {
        switch (msgTag) {
            case 101:
                handler.removeMessages(NO_LEASE);
                handler.removeMessages(WHAT_RECONNECT_SOCKET);
                // companionUrl is refreshed from every 101 reply, so a reconnect can pick up a new
                // courseware address.
                companionUrl = LineUrlSwitcher.switchLineUrl(socketBean.companionUrl);
                // The first 101 does the full setup and course load; later 101 replies after a
                // silent reconnect go through handleReconnectLogin.
                if (!loggedIn) {
                    Logger.log(logTag, "======>  接收Socket (登录成功 101) <======\n" + msg);
                    loggedIn = true;
                    handleLoginSuccess();
                    loadCourse();
                } else {
                    mainHandler.post(() -> {
                        if (AppSettings.getInstance().isDebug()) {
                            ToastUtils.showDefaultToastSafely(context, "静默重连成功");
                        }
                    });
                    Logger.log(logTag, "======> 静默重连Socket (登录成功 101) <======\n" + msg);
                    handleReconnectLogin();
                }
                break;
            case 102:
                Logger.log(logTag, "======> 接收Socket (退出教室 102) <======\n" + msg);
                break;
            case 105:
                Logger.log(logTag, "======> 接收Socket (黑名单105) <======\n" + msg);
                if (view != null) {
                    WebSocketResultBean bean = socketBean;
                    if (bean != null) {
                        view.finishWithMessage(bean.msg);
                    }
                }
                break;
            case 2007:
                Logger.log(logTag, "======> 接收Socket (老师翻页 2007) <======\n" + msg);
                handlePageTurn();
                break;
            case 2008:
                Logger.log(logTag, "======> 接收Socket (学生做对了选择题 2008) <======\n" + msg);
                notifyChoice();
                break;
            case 2009:
                Logger.log(logTag, "======> 接收Socket (老师点击了下课2009) <======\n" + msg);
                // The effect cache is removed before endClass; classEnded is set again here, which
                // endClass has already done unless it had run before.
                deleteSoundCache();
                endClass();
                classEnded = true;
                break;
            case 2011:
                Logger.log(logTag, "======> 接收Socket (切换老师2011) 加入子频道 <======\n" + msg);
                // A 2011 without the preceding 5007 is reported and answered by reconnecting the
                // socket instead of joining a sub-channel.
                if (!waitingSecondMsg) {
                    Logger.log(logTag, "======> 在没有收到第一条换老师消息(5007)的情况下收到换老师第二条消息(2011) <======");
                    LogReporter.reportErrorWithAttach(8, 0, "在没有收到第一条换老师消息(5007)的情况下收到换老师第二条消息(2011)", classSchId, channelName, "");
                    reconnectSocket("更换老师");
                    return;
                }
                Logger.log(logTag, "======> 收到换老师第二条消息(2011) <======");
                LogReporter.reportErrorWithAttach(8, 0, "收到换老师第二条消息(2011)", classSchId, channelName, "");
                waitingSecondMsg = false;
                handler.removeCallbacks(switchTeacherTimeout);
                if (rtcEngine != null) {
                    rtcChannel = rtcEngine.createRtcChannel("" + classSchId);
                    rtcChannel.setRtcChannelEventHandler(channelEventHandler);
                    ChannelMediaOptions options = new ChannelMediaOptions();
                    options.autoSubscribeAudio = true;
                    options.autoSubscribeVideo = true;
                    rtcChannel.joinChannel(null, null, (int) userId, options);
                }
                if (view != null) {
                    view.showTeacherChanged();
                }
                break;
            case 5001:
                Logger.log(logTag, "======> 接收Socket (用户上线 5001) <======\n" + msg);
                if (view != null) {
                    view.handleBroadcast(socketBean);
                }
                break;
            case 5002:
                Logger.log(logTag, "======> 接收Socket (用户下线 5002) <======\n" + msg);
                if (view != null) {
                    view.handleSocketResult(socketBean);
                }
                break;
            case 5003:
                Logger.log(logTag, "======> 接收Socket (获得钻石 5003) <======\n" + msg);
                handleAward(msg);
                break;
            case 5004:
                Logger.log(logTag, "======> 接收Socket (房间消息 5004) <======\n" + msg);
                handleUpdateRoom();
                break;
            case 5005:
                Logger.log(logTag, "======> 接收Socket (单点登录踢出 5005) <======\n" + msg);
                handleError(ErrorType.LOGIN_OTHER_DEVICE, "");
                break;
            case 5006:
                Logger.log(logTag, "======> 接收Socket (主动更新信息 5006，发送 6002 消息) <======\n" + msg);
                sendRoomUpdate();
                break;
            case 5007:
                Logger.log(logTag, " WebSocket :  msgTag:5007 切换老师（刷新）房间: 离开子频道" + msg);
                if (teacher != null) {
                    LogReporter.reportErrorWithAttach(8, 0, "收到换老师第一条消息(5007)\n老师姓名：" + teacher.enName
                            + "\n老师在线：" + teacher.online + "\n老师ID：" + teacher.userId, classSchId, channelName, "");
                }
                switchTeacher();
                break;
            default:
                break;
        }
        // Pass-through range for H5 broadcasts; runs after the switch for every tag, including
        // those handled above.
        if (msgTag >= 3000 && msgTag < 5000) {
            Logger.log(logTag, "======> Socket接收: " + msgTag + "; H5透传 <======\n" + msg);
            broadcastToH5(msg);
            if (msgTag >= 3000 && msgTag < 4000 && !pageLoaded) {
                Logger.log(logTag, "======> 缓存 Socket (3000 到 4000) <======\n" + msg);
                cachedBroadcasts.add(msg);
            }
        }
    }

    /**
     * Plays basicSoundPath/basic<id>.mp3 with no identifier, so H5 gets no finish callback.
     */
    public void playBasicSoundById(int soundId) {
        playSound(StoragePaths.basicSoundPath + "/basic" + soundId + ".mp3", null);
    }

    /**
     * Shows a fixed 3-second countdown with sound 4, plays sound 16 at 3 s and, when needCountOver
     * is 1, calls H5's countOver at the same moment.
     */
    private void handleCountDown(JSONObject msgJsonObject) throws JSONException {
        int needCountOver = msgJsonObject.getInt("needCountOver");
        Logger.log(logTag, "======> H5调用APP 倒计时 needCountOver:" + needCountOver + " <======");
        playBasicSoundById(4);
        if (view != null) {
            view.startCountDown(3, 1);
        }
        handler.postDelayed(() -> playBasicSound(16, null), 3000);
        if (needCountOver == 1) {
            handler.postDelayed(() -> notifyCountOver(), 3000);
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * The state is cached per channel name in LawApplication.flagCache so handleLoginSuccess can
     * restore it after a reconnect; without an engine only the field changes.
     */
    public void setAllMuted(boolean mute) {
        Logger.log(logTag, "======> 全员静音：" + channelName + " " + mute + " <======");
        muteAll = mute;
        if (rtcEngine != null) {
            rtcEngine.muteAllRemoteAudioStreams(mute);
            LawApplication.flagCache.put(channelName, mute);
        }
    }

    /**
     * A non-empty soundEffectPackage URL from the page starts the package download; a missing key
     * is logged.
     */
    private void handleCoursewareLoaded(JSONObject msgJsonObject) {
        try {
            String soundEffectPackage = msgJsonObject.getString("soundEffectPackage");
            Logger.log(logTag, "======> H5调用APP 下载音效包 coursewareDidLoad url = " + soundEffectPackage + " <======");
            if (!TextUtils.isEmpty(soundEffectPackage)) {
                downloadSoundEffects(soundEffectPackage);
            }
        } catch (Exception e) {
            Logger.log(logTag, "======> H5调用APP 下载音效包 error: <======\n" + ThrowableFormat.format(e));
        }
    }

    /**
     * Broadcasts cached before load are replayed one second later, and the roster information is
     * sent to H5.
     */
    public void setPageLoaded(boolean pageLoaded) {
        Logger.log(logTag, "======> 页面加载结束 <======");
        this.pageLoaded = pageLoaded;
        flushCachedMessages();
        passInformationToH5();
    }

    /**
     * Fires when no heartbeat echo came within leaseDuration seconds.
     */
    public void onHeartbeatTimeout() {
        reconnectSocket("心跳超时");
    }

    /**
     * Lets only the first error after a connection attempt reach the UI; reconnectSocket clears
     * it.
     */
    private boolean errorShown = false;

    /**
     * Shows at most one error per connection attempt and nothing once the class has ended. Server
     * errors are passed to handleLoginError with the frame's errorCode; network and retry failures
     * show a warning; other types show a notice and some are also reported.
     */
    private void handleError(ErrorType type, String msg) {
        if (classEnded) {
            return;
        }
        if (errorShown) {
            return;
        }
        errorShown = true;
        try {
            if (type == ErrorType.SOCKET_SERVER_ERROR) {
                JSONObject errorJson = new JSONObject(msg);
                errorJson.optInt("msgTag");
                handleLoginError(errorJson.optInt("errorCode"), msg);
            } else if (type == ErrorType.SOCKET_RETRY_FAILED) {
                if (view != null) {
                    view.showWarning("网络开小差啦～\n检查网络后刷新试试吧！");
                }
                Logger.log(logTag, "======> showErrorUI: " + type + "; msg: Socket断开连接 <======");
            } else if (type == ErrorType.NETWORK_DISCONNECT) {
                if (view != null) {
                    view.showWarning("网络开小差啦～\n检查网络后刷新试试吧！");
                }
                Logger.log(logTag, "======> showErrorUI: " + type + "; msg: 手机无网络 <======");
            } else if (type == ErrorType.NO_CHANNEL_NAME) {
                if (view != null) {
                    view.showNotice("网络开小差啦～\n检查网络后刷新试试吧！no channel name");
                }
                Logger.log(logTag, "======> showErrorUI: " + type + "; msg: 没有返回课程名ChannelName <======");
                LogReporter.reportError(4, -1, "网络：没有返回课程名ChannelName", classSchId, channelName);
            } else if (type == ErrorType.XML_PARSE_FAILED) {
                if (view != null) {
                    view.showNotice("课件地址解析失败，请重试");
                }
                Logger.log(logTag, "======> showErrorUI: " + type + "; msg: XML解析失败 <======\n" + msg);
            } else if (type == ErrorType.AGORA_JOIN_FAILED) {
                if (view != null) {
                    view.showNotice("连接视频失败");
                }
                Logger.log(logTag, "======> showErrorUI: " + type + "; 声网：加入频道失败 <======");
                LogReporter.reportError(4, -1, "声网：加入频道失败", classSchId, channelName);
            } else if (type == ErrorType.AGORAE_ERROR) {
                if (view != null) {
                    view.showNotice("视频连接已断开");
                }
                Logger.log(logTag, "======> showErrorUI: " + type + "; msg: 声网连接已断开 <======");
            } else if (type == ErrorType.LOGIN_OTHER_DEVICE) {
                if (view != null) {
                    view.showNotice("该账号已在其他设备进入直播教室");
                }
                Logger.log(logTag, "======> showErrorUI: " + type + "; msg: 账号已在其他设备进入直播教室 <======");
                LogReporter.reportError(4, -1, "Socket：账号已在其他设备进入直播教室", classSchId, channelName);
            } else {
                Logger.log(logTag, "======> showErrorUI: " + type + "; msg:" + msg + " <======");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A style of 0 is treated as 1. Styles 2 and 3 play sounds 18, 19 and 17 for "Good job", "Nice
     * try" and "Excellent"; other styles play 5 or 6 for the first two titles only. Titles must
     * match exactly; the animation is shown in every case.
     */
    private void showEvaluatePrinciple(int style, String title, float centerX, float centerY) {
        if (style == 0) {
            style = 1;
        }
        if (style == 3) {
            if ("Good job".equals(title)) {
                playBasicSoundById(18);
            } else if ("Nice try".equals(title)) {
                playBasicSoundById(19);
            } else if ("Excellent".equals(title)) {
                playBasicSoundById(17);
            }
        } else if (style == 2) {
            if ("Good job".equals(title)) {
                playBasicSoundById(18);
            } else if ("Nice try".equals(title)) {
                playBasicSoundById(19);
            } else if ("Excellent".equals(title)) {
                playBasicSoundById(17);
            }
        } else {
            if ("Good job".equals(title)) {
                playBasicSoundById(5);
            }
            if ("Nice try".equals(title)) {
                playBasicSoundById(6);
            }
        }
        if (view != null) {
            view.showAwardAnimation(style, title, centerX, centerY);
        }
    }

    /**
     * Reports one evaluation: raw score / 20, adjusted score, online flag, error code and text,
     * audio URL and time spent in milliseconds between start and result.
     */
    private void saveEvaluateLog(int errorCode, String errorMsg, String audioUrl, EvaluateUploadData data) {
        try {
            EvaluateLogBean logBean = new EvaluateLogBean();
            logBean.words = data.refText;
            logBean.score = data.stScore / 20.0F;
            logBean.optimizedScore = data.optimizedScore;
            logBean.wordsType = data.wordsType;
            logBean.online = data.online;
            logBean.errorCode = errorCode;
            logBean.errorMsg = errorMsg;
            logBean.classSchId = classSchId;
            logBean.audioUrl = audioUrl;
            logBean.type = 0;
            logBean.timeSpent = (int) (data.endEvaluateTime - data.startEvaluateTime);
            logBean.isOutDict = data.isOutDict;
            logBean.recordId = data.recordId;
            String logJson = new GsonBuilder().create().toJson(logBean);
            Logger.log(logTag, "======> 保存评测日志 <======\n" + logJson);
            LogReporter.reportEvaluate(logBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frames are dropped silently while the client is missing or disconnected. The caller's JSON
     * object is filled with the envelope (tag, token, user, room, platform, role, timestamp and a
     * fresh uuid per frame); equipmentNo is added only to the login frame.
     */
    private void sendSocketMessage(int msgTag, JSONObject jsonObject) {
        SocketClient client = socketClient;
        if (client != null && client.isConnected() && jsonObject != null) {
            try {
                jsonObject.put("msgTag", msgTag);
                jsonObject.put("accessToken", AppSettings.getInstance().getAccessToken());
                jsonObject.put("userId", userId);
                jsonObject.put("roomId", classSchId);
                jsonObject.put("platform", DeviceUtils.isPhone() ? "ANDROID" : "ANDROID_PAD");
                jsonObject.put("role", "STUDENT");
                jsonObject.put("source", "CLIENT");
                jsonObject.put("timestamp", System.currentTimeMillis());
                jsonObject.put("uuid", UUID.randomUUID().toString());
                jsonObject.put("appVersion", "3.14.1-20112411");
                if (msgTag == 101) {
                    jsonObject.put("equipmentNo", AppSettings.getInstance().getEquipmentUuid());
                }
                String socketMsg = jsonObject.toString();
                socketClient.send(socketMsg);
                if (msgTag != 11) {
                    // 日志中不记录 accessToken
                    JSONObject logJson = new JSONObject(socketMsg);
                    // Heartbeats (11) are not logged at all, and the logged copy has the access
                    // token removed.
                    logJson.remove("accessToken");
                    Logger.log(logTag, "======> 发送 Socket[" + msgTag + "] <======\n" + logJson);
                }
            } catch (Exception e) {
                Logger.log(logTag, "======> 发送 Socket Error <======\n" + ThrowableFormat.format(e));
            }
        }
    }

    /**
     * Sends 6001 crediting this student with count items on the given page; a count of 0 sends
     * nothing.
     */
    private void sendAward(int awardPageIndex, int count) {
        if (count != 0) {
            Logger.log(logTag, "======> 发送Socket（发奖杯 6001）数量 = " + count + " <======");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pageIndex", awardPageIndex);
                jsonObject.put("count", count);
                jsonObject.put("dstUserId", AppSettings.getInstance().getStuId());
                sendSocketMessage(6001, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.log(logTag, "webSendAward: 发奖杯 :" + ThrowableFormat.format(e));
            }
        }
    }

    /**
     * Sends the score, total and full engine result to H5. H5 may reply with a JSON object
     * containing awardCount, and a non-zero count is awarded on the current page.
     */
    private void sendEvaluateResult(float score, float total, JSONObject fullMessage) {
        String evaluateResult;
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("result", score);
            resultJson.put("total", total);
            resultJson.put("fullMessage", fullMessage);
            evaluateResult = resultJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log(logTag, "javascript:webapi.evaluateResult Error " + ThrowableFormat.format(e));
            evaluateResult = null;
        }
        if (evaluateResult != null) {
            Logger.log(logTag, "======> APP调用H5 语音评测结果(javascript:webapi.evaluateResult) <======");
            // Single quotes would end the single-quoted JavaScript string, so they are sent as
            // "$d$"; startEvaluate converts "$d$" in incoming text back to quotes.
            String h5Msg = evaluateResult.contains("'") ? evaluateResult.replaceAll("'", "\\$d\\$") : evaluateResult;
            view.evaluateJs("javascript:webapi.evaluateResult('" + h5Msg + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    try {
                        if (value != null && !value.equals("null")) {
                            Logger.log(logTag, "======> onReceiveValue(evaluateResult) <======\n" + value);
                            String awardCount = new JSONObject(value).getString("awardCount");
                            if (!"".equals(awardCount) && Integer.parseInt(awardCount) != 0) {
                                sendAward(pageIndex, Integer.parseInt(awardCount));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Converts the interval to seconds for H5; 1500 ms becomes 1.5.
     */
    public void callProgressBar(int intervalMillis) {
        JSONObject callJson = new JSONObject();
        try {
            callJson.put("msgTag", "progressBarCall");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        double callInterval = intervalMillis / 1000.0;
        try {
            callJson.put("callInterval", callInterval);
            String h5Msg = callJson.toString();
            if (view != null) {
                view.evaluateJs("javascript:webapi.progressBarCall('" + h5Msg + "')", null);
                Logger.log(logTag, "======> APP调用H5 进度条回调（javascript:webapi.progressBarCall）<======\n" + h5Msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one evaluation: chooses the word or sentence, decides online or offline, starts the
     * MP3 file and the engine, and schedules stopEvaluate. evaluating is set before recording so
     * the RTC frame observer begins feeding both at once.
     */
    private void startEvaluate(H5EvaluateBean bean) {
        try {
            evaluateData = new EvaluateUploadData();
            String word;
            if (bean.word != null && !"".equals(bean.word)) {
                word = bean.word;
            } else {
                word = bean.sentence;
            }
            // H5 escapes apostrophes as "$d$"; they are restored before the text reaches the
            // engine.
            if (word.contains("$d$")) {
                word = word.replaceAll("\\$d\\$", "'");
            }
            if (bean.pageIndex > 0) {
                evaluateData.pageIndex = bean.pageIndex;
            }
            evaluateData.needResult = bean.needResult;
            evaluateData.refText = word;
            evaluateData.principles = bean.principles;
            evaluateData.wordPrinciples = bean.wordPrinciples;
            // Offline when the course uses offline evaluation or an earlier online failure or page
            // turn forced it.
            boolean offlineEval = evalMode == 0 || forceOfflineEval;
            evaluateData.online = offlineEval ? 0 : 1;
            String evalModeText = offlineEval ? "离线评测" : "在线评测";
            if (AppSettings.getInstance().isDebug()) {
                mainHandler.post(() -> ToastUtils.showDefaultToastSafely(context, evalModeText));
            }
            evaluateData.startEvaluateTime = System.currentTimeMillis();
            int time = bean.time;
            evaluating = true;
            evaluateData.fileName = System.currentTimeMillis() + ".mp3";
            startMp3Record(evaluateData.fileName);
            Logger.log(logTag, "======> 开始语音评测 [" + word + "] " + evalModeText + "<======");
            // Text without a space is a word with a default of 3 s; anything else is a sentence
            // with a default of 5 s.
            if (!word.contains(" ")) {
                if (time == 0) {
                    time = 3;
                }
                evaluateData.wordsType = 0;
                SpeechManager.INSTANCE.startSingleRecord(offlineEval, word, "word.eval", evalCallback);
            } else {
                if (time == 0) {
                    time = 5;
                }
                evaluateData.wordsType = 1;
                SpeechManager.INSTANCE.startSingleRecord(offlineEval, word, "sent.eval", evalCallback);
            }
            Logger.log(logTag, "======> " + time + "秒后停止评测 <======");
            // The extra 100 ms lets the last frames arrive; a 3-second word stops after 3100 ms.
            handler.postDelayed(() -> stopEvaluate(), time * 1000 + 100);
        } catch (Exception e) {
            Logger.log(logTag, "======> 开始语音评测 出错 <======\n" + ThrowableFormat.format(e));
            evaluating = false;
            stopEvaluate();
            return;
        }
        if (view != null) {
            view.showEvaluate(bean);
        }
    }

    /**
     * Address of the courseware XML from the login reply, passed through LineUrlSwitcher;
     * requestCourseXml reports an error when it is empty.
     */
    private String companionUrl;

    /**
     * Separates the first login from a silent reconnect in the 101 handler; switchLine and
     * refreshClassroom clear it.
     */
    private boolean loggedIn = false;

    /**
     * Failures counted toward maxSocketRetries; reset on a successful reconnect login and when the
     * limit is reached.
     */
    private int socketRetryCount = 0;
    /**
     * With the default 3 retries, failures 1 to 3 each schedule a reconnect 10 s later and the 4th
     * shows the retry-failed warning.
     */
    private int socketRetryDelay = 10;// 单位s
    private boolean socketAlive = true;
    private int maxSocketRetries = 3;

    /**
     * Sends an empty heartbeat frame and schedules the next one heartbeatInterval seconds later,
     * so the loop keeps itself running from the first WHAT_PING until the handler is cleared.
     */
    private void sendHeartbeat() {
        sendSocketMessage(11, new JSONObject());
        handler.sendEmptyMessageDelayed(WHAT_PING, heartbeatInterval * 1000);
    }

    /**
     * Fires 15 s after a login frame that got no 101 reply or failure, shows the retry-failed
     * warning and reports the timeout.
     */
    private void handleLoginTimeout() {
        try {
            handleError(ErrorType.SOCKET_RETRY_FAILED, "Socket(101)登录超时");
            JSONObject customJson = new JSONObject();
            customJson.put("errorCode", -1);
            customJson.put("errorMessage", "Socket(101)登录超时");
            LogReporter.reportWithType(classSchId, customJson, 2);
        } catch (Exception e) {

        }
    }

    /**
     * Advances the server clock each second. Once currentTimestamp * 1000 exceeds lastLeaseTime +
     * 5000 the ticking stops, and the class ends if the teacher is known to be offline; for
     * lastLeaseTime 1000000 that happens at 1006 s.
     */
    private void handleLeaseTick() {
        currentTimestamp += 1;
        if (currentTimestamp * 1000 > lastLeaseTime + 5000) {
            if (teacher != null && teacher.online == 0 && !classEnded) {
                endClass();
            }
            return;
        }
        handler.sendEmptyMessageDelayed(WHAT_LEASE, 1000);
    }

    private ArrayList<Integer> sendNetQualities = new ArrayList<>(); // 上行网络质量
    private ArrayList<Integer> recvNetQualities = new ArrayList<>(); // 下行网络质量
    private ArrayList<Integer> volumeSamples = new ArrayList<>(); // 音量信号
    private int[] sendBestQuality = new int[2];// 上行最差网络质量：[0]=发送端网络质量,[1]=接收端网络质量
    private int[] recvBestQuality = new int[2];// 下行最差网络质量：[0]=发送端网络质量,[1]=接收端网络质量

    private ArrayList<Integer> sendQualities = new ArrayList<>(); // 上传网络质量
    private ArrayList<Integer> recvQualities = new ArrayList<>(); // 下载网络质量、接收端网络质量;
    /**
     * Milliseconds between the two most recent heartbeat echoes, starting as the heartbeat
     * interval in seconds; NetDetectManager reads it through getHeartbeatInterval.
     */
    private int pingLatency = 0;
    /**
     * Time of the last heartbeat echo; 0 until the first one, so no latency is measured from it.
     */
    private long lastHeartbeatTime = 0;
    /**
     * Data source and listener given to NetDetectManager; created once and cleared by release.
     */
    private NetDetectManager.NetDetectSource volumeProvider;
    private NetDetectManager.NetDetectListener volumeListener;

    /**
     * Runs every 60 seconds after login. It counts samples rated 4, 5 and 6 in each direction and
     * reports when either direction has 3 or more; for uplink [4, 5, 5, 6] the counts are 1, 2 and
     * 1, totalling 4. The per-minute lists are then cleared.
     */
    private void reportNetworkQuality() {
        try {
            if (sendQualities != null) {
                sendQuality4Count = 0;
                sendQuality5Count = 0;
                sendQuality6Count = 0;
                for (int i = 0; i < sendQualities.size(); i++) {
                    switch (sendQualities.get(i)) {
                        case 4:
                            sendQuality4Count++;
                            break;
                        case 5:
                            sendQuality5Count++;
                            break;
                        case 6:
                            sendQuality6Count++;
                            break;
                    }
                }
            }
            if (recvQualities != null) {
                recvQuality4Count = 0;
                recvQuality5Count = 0;
                recvQuality6Count = 0;
                for (int i = 0; i < recvQualities.size(); i++) {
                    switch (recvQualities.get(i)) {
                        case 4:
                            recvQuality4Count++;
                            break;
                        case 5:
                            recvQuality5Count++;
                            break;
                        case 6:
                            recvQuality6Count++;
                            break;
                    }
                }
            }

            if (sendQuality4Count + sendQuality5Count + sendQuality6Count >= 3
                    || recvQuality4Count + recvQuality5Count + recvQuality6Count >= 3) {
                LogReporter.reportErrorWithAttach(2, 0, ("上4:" + sendQuality4Count + " 5:" + sendQuality5Count + " 6:" + sendQuality6Count + " (" + sendBestQuality[0] + "-" + sendBestQuality[1] + ") 下4:" + recvQuality4Count + " 5:" + recvQuality5Count + " 6:" + recvQuality6Count + " (" + recvBestQuality[0] + "-" + recvBestQuality[1] + ") "), classSchId, channelName, "");
            }
            if (sendQualities != null) {
                sendQualities.clear();
            }
            if (recvQualities != null) {
                recvQualities.clear();
            }

            sendBestQuality[0] = 0;
            recvBestQuality[1] = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessageDelayed(WHAT_REPTORT_NET_QUALITY, 60_000);
    }

    /**
     * Refreshes the app configuration and reads the video progress limit from it.
     */
    private void initConfig() {
        AppSettings.getInstance().refreshConfig();
        progressLimit = AppSettings.getInstance().getProgressLimit();
    }

    /**
     * Hands NetDetectManager the live sample lists themselves, so it sees values as the RTC
     * callbacks add them, and forwards detection start and results to the view.
     */
    private void registerVolumeCallbacks() {
        if (volumeProvider == null) {
            volumeProvider = new NetDetectManager.NetDetectSource() {
                @Override
                public ArrayList<Integer> getVolumeSamples() {
                    return volumeSamples;
                }

                @Override
                public ArrayList<Integer> getDownlinkSamples() {
                    return recvNetQualities;
                }

                @Override
                public int getHeartbeatInterval() {
                    return pingLatency;
                }

                @Override
                public ArrayList<Integer> getUplinkSamples() {
                    return sendNetQualities;
                }
            };
            NetDetectManager.getInstance().setDataSource(volumeProvider);
        }
        if (volumeListener == null) {
            volumeListener = new NetDetectManager.NetDetectListener() {
                @Override
                public void onDetectResult(int networkGrade, int audioGrade) {
                    if (view != null) {
                        view.showNetCheckResult(networkGrade, audioGrade);
                    }
                }

                @Override
                public void onStart() {
                    if (view != null) {
                        view.showNetCheckStarted();
                    }
                }
            };
            NetDetectManager.getInstance().setListener(volumeListener);
        }
    }

    /**
     * Stays true once set, making every later evaluation offline.
     */
    private boolean forceOfflineEval = false;
    /**
     * True from the start of recording until a result arrives; gates RTC frame feeding and face
     * detection.
     */
    private boolean evaluating = false;
    /**
     * Marks an online evaluation whose page was turned, so its result is discarded.
     */
    private boolean onlineEvalWait = false;

    /**
     * Starts the first queued upload; the upload callbacks call this again, draining the queue one
     * item at a time.
     */
    private void uploadNextEvaluate() {
        try {
            if (uploadQueue == null || uploadQueue.isEmpty()) {
                return;
            }
            EvaluateUploadData evaluateData = uploadQueue.removeFirst();
            handler.postDelayed(() -> uploadEvaluate(evaluateData), evaluateData.delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Evaluation records waiting for upload, in result order.
     */
    private LinkedList<EvaluateUploadData> uploadQueue = new LinkedList<>();

    /**
     * Initialises the speech engine; success marks it ready and opens the socket, which starts the
     * login chain. Failure reports the error and shows a notice, leaving the class unconnected.
     */
    private void startEvaluateEngine() {
        SpeechManager.INSTANCE.initWithCallback("YOUR_SPEECH_APP_KEY", "YOUR_SPEECH_SECRET_KEY", new SpeechManager.InitCallback() {

            @Override
            public void onInitSuccess() {
                evalEngineReady = true;
                Logger.log(logTag, "======> 评测引擎启动成功 <======");
                if (socketClient == null) {
                    initSocket();
                }
                socketClient.connect();
            }

            @Override
            public void onInitFailed() {
                evalEngineReady = false;
                try {
                    JSONObject extraJson = new JSONObject();
                    extraJson.put("errorCode", 40000);
                    extraJson.put("errorMessage", "声通引擎启动失败");
                    LogReporter.reportWithType(classSchId, extraJson, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogReporter.reportErrorWithAttach(3, 1, "返回信息：评测初始化失败\n让用户卸载重装", classSchId, "", "");
                if (view != null) {
                    view.showNotice("评测初始化失败，请重试");
                }
                Logger.log(logTag, "======> 评测引擎启动失败 <======");
            }
        });
    }

    /**
     * Ids of students muted by this user, as strings, mirrored in LawApplication.listCache by
     * classSchId so the mutes survive a reconnect and are reapplied after login.
     */
    private ArrayList<String> blockedStudents = new ArrayList<>();

    /**
     * Seconds passed to the video timeout notice; the default 12 is replaced by the configured
     * value in initConfig.
     */
    private int progressLimit = 12;

    /**
     * Builds a new client and replaces the field without connecting it. The OkHttp client logs
     * bodies, sends WebSocket pings every 15 s and retries connection failures, while the socket's
     * own reconnect is off because this class schedules reconnects itself.
     */
    private void initSocket() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> Logger.log(message));
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient().newBuilder()
                .addInterceptor(interceptor)
                .pingInterval(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        Logger.log(logTag, "======> 初始化Socket " + ServerUrls.getSocketUrl() + " <======");

        SocketClient.Builder builder = new SocketClient.Builder(context);
        builder.setClient(client);
        builder.setReconnect(false);
        builder.setUrl(ServerUrls.getSocketUrl());
        socketClient = builder.build();

        socketClient.setListener(new SocketListener() {
            @Override
            public void onOpen(Response response) {
                try {
                    Logger.log(logTag, "\n\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n\u251c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500Socket \u8fde\u63a5\u6210\u529f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\n\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518");
                    reconnecting = false;
                    LogReporter.reportErrorWithAttach(3, 0, "webSocket连接成功\n", classSchId, channelName, "");
                    sendLogin();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMessage(ByteString bytes) {

            }

            @Override
            public void onMessage(String json) {
                handleSocketMessage(json);
            }

            @Override
            public void onReconnect() {
                Logger.log(logTag, "======> WebSocket[onReconnect] <======");
            }

            @Override
            public void onClosing(int code, String reason) {
                Logger.log(logTag, "======> WebSocket[onClosing] code= " + code + "; reason= " + reason + " <======");
            }

            @Override
            public void onClosed(int code, String reason) {
                Logger.log(logTag, "======> WebSocket[onClosed] code= " + code + "; reason= " + reason + " <======");
                try {
                    JSONObject customJson = new JSONObject();
                    customJson.put("errorCode", code);
                    customJson.put("errorMessage", reason);
                    LogReporter.reportWithType(classSchId, customJson, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, Response response) {
                handler.removeMessages(NO_LEASE);
                handler.removeMessages(WHAT_RECONNECT_SOCKET);
                if (leaving) {
                    return;
                }
                if (reconnecting) {
                    return;
                }
                if (classEnded) {
                    return;
                }
                try {
                    String exceptionMsg = t == null ? "Throwable为空" : t.getMessage();
                    Logger.log(logTag, "☹☹☹☹☹☹ WebSocket[onFailure] 连接失败 ☹☹☹☹☹☹\n" + ThrowableFormat.format(t));
                    LogReporter.reportErrorWithAttach(4, 1, "返回信息 webSocket发生错误断开连接 " + exceptionMsg + "\nwebSocket断开连接", classSchId, channelName, "");
                    if (socketRetryCount >= maxSocketRetries) {
                        socketRetryCount = 0;
                        handleError(ErrorType.SOCKET_RETRY_FAILED, t.getMessage());
                    } else {
                        socketRetryCount++;
                        // 10s 后重连
                        handler.sendEmptyMessageDelayed(WHAT_RECONNECT_SOCKET, socketRetryDelay * 1000);
                        if (AppSettings.getInstance().isDebug()) {
                            ToastUtils.showDefaultToastSafely(context, "Socket开始静默重连……" + socketRetryCount);
                        }
                    }
                    JSONObject customJson = new JSONObject();
                    customJson.put("errorCode", -1);
                    customJson.put("errorMessage", t != null ? t.getMessage() : "未知错误");
                    LogReporter.reportWithType(classSchId, customJson, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * A silent reconnect login resets the retry counters and reruns handleLoginSuccess, which
     * rejoins RTC. A loaded page is only moved to the server's page; otherwise the course address
     * is fetched again.
     */
    private void handleReconnectLogin() {
        xmlRetryCount = 0;
        socketRetryCount = 0;
        socketAlive = true;
        handleLoginSuccess();
        Logger.log(logTag, "======> 重连登录成功 <======");
        if (pageLoaded) {
            pageIndex = socketBean.pageIndex;
            pageToCurrent();
        } else {
            // 重新获取课件地址
            loadCourse();
        }
    }

    /**
     * Applies the login reply: roster, timing, limits and channel; restarts the class clock,
     * heartbeat and quality report; restores mute state; tells the view; joins the RTC main
     * channel with this user's id as uid; and reapplies earlier student mutes. An empty channel
     * name or a failed join stops the remaining steps.
     */
    private void handleLoginSuccess() {
        companionUrl = LineUrlSwitcher.switchLineUrl(socketBean.companionUrl);
        int teacherId = 0, onlineStatus = 0;
        if (socketBean.teacher != null) {
            teacherId = socketBean.teacher.userId;
            onlineStatus = socketBean.teacher.online;
        }
        students = socketBean.student;
        heartbeatInterval = socketBean.heartbeatInterval;
        pageIndex = socketBean.pageIndex;
        int clientLeaseExpirationDuration = socketBean.clientLeaseExpirationDuration;
        if (clientLeaseExpirationDuration > 0) {
            leaseDuration = clientLeaseExpirationDuration;
        }

        int socketConnectMaxNum = socketBean.socketConnectMaxNum;
        if (socketConnectMaxNum > 0) {
            maxSocketRetries = socketConnectMaxNum;
        }

        realRoomId = socketBean.realRoomId;
        pingLatency = heartbeatInterval;
        currentTimestamp = socketBean.currentTimestamp;
        startTime = socketBean.startTime;
        boolean dayOver = currentTimestamp >= startTime;
        teacher = socketBean.teacher;

        handler.removeMessages(WHAT_LEASE);
        handler.sendEmptyMessageDelayed(WHAT_LEASE, 1000);
        // 发送心跳
        handler.removeMessages(WHAT_PING);
        // The first heartbeat is sent immediately rather than after one interval.
        handler.sendEmptyMessage(WHAT_PING);

        // 启动网络质量检测
        handler.removeMessages(WHAT_REPTORT_NET_QUALITY);
        handler.sendEmptyMessageDelayed(WHAT_REPTORT_NET_QUALITY, 60_000);

        channelName = socketBean.channelName;

        muteAll = LawApplication.flagCache.get(channelName);

        if (TextUtils.isEmpty(channelName)) {
            handleError(ErrorType.NO_CHANNEL_NAME, null);
            return;
        }

        if (LawApplication.listCache != null && LawApplication.listCache.get(String.valueOf(classSchId)) != null) {
            // A copy is taken because the cached list may be this same blockedStudents object,
            // which clear() would empty before addAll could read it.
            ArrayList<String> cachedBlocked = new ArrayList<>(LawApplication.listCache.get(String.valueOf(classSchId)));
            blockedStudents.clear();
            blockedStudents.addAll(cachedBlocked);
        }

        // 初次入场告知页面
        if (view != null) {
            view.handleSocketResultWithIds(socketBean, blockedStudents);
        }

        if (socketBean.student != null) {
            for (int i = 0; i < socketBean.student.size(); i++) {
                if (socketBean.student.get(i).userId == userId) {
                    myPosition = i;
                }
            }
        }
        String msg = "Socket 登录成功\n声网主频道（学生频道）：" + channelName + "\n声网子频道（老师频道）：" + classSchId;
        if (students != null) {
            msg = msg + "\n" + "有" + students.size() + "个学生:";
            for (WebSocketResultBean.Student stu : students) {
                if (stu.userId == AppSettings.getInstance().getStuId()) {
                    msg = msg + "\n" + stu.userId + "(我)";
                } else {
                    msg = msg + "\n" + stu.userId;
                }
            }
        }
        LogReporter.reportError(3, 0, teacher != null ? msg + "\n老师ID：" + teacher.userId : msg, classSchId, channelName);
        // 加入声网频道
        if (rtcEngine != null) {
            // Volume indication and 16 kHz mono recording frames of 1024 samples are set again
            // before joining, matching the rates used by the MP3 encoder and the speech engine.
            Logger.log(logTag, "======> 开始加入声网频道 <======");
            SurfaceView surfaceView = surfaceViews.get((int) userId);
            if (surfaceView == null) {
                surfaceView = RtcEngine.CreateRendererView(context);
                surfaceViews.put((int) userId, surfaceView);
            }
            rtcEngine.setupLocalVideo(new VideoCanvas(surfaceView, 1, (int) userId));
            rtcEngine.enableAudioVolumeIndication(333, 0, false);
            rtcEngine.setRecordingAudioFrameParameters(16000, 1, 0, 1024);
            rtcEngine.enableAudio();

            int errorNum = rtcEngine.joinChannel(null, channelName, null, (int) userId);
            if (errorNum != 0) {
                handleError(ErrorType.AGORA_JOIN_FAILED, String.valueOf(errorNum));
                return;
            }
            if (view != null) {
                view.attachVideoView((int) userId, surfaceView);
            }
        }

        for (String s : new ArrayList<>(blockedStudents)) {
            Logger.log(logTag, "======> 屏蔽之前屏蔽的学生：" + s + " <======");
            muteStudent(Integer.parseInt(s), true);
        }
    }

    /**
     * Sends one feedback and schedules the next while the index is within count; with count 10 and
     * interval 1, feedbacks go out at 1 to 10 s and the loop stops when the index reaches 11.
     */
    private void handleMonitorVolumeTick() {
        sendVolumeFeedback();
        volumeFeedbackIndex++;
        if (monitorVolume != null && volumeFeedbackIndex <= monitorVolume.count) {
            handler.sendEmptyMessageDelayed(MONITOR_VOLUME, (long) (monitorVolume.interval * 1000));
        }
    }

    /**
     * The one-second delay gives the page script time to be ready before the cached broadcasts are
     * replayed and the cache emptied.
     */
    private void flushCachedMessages() {
        if (pageLoaded) {
            handler.postDelayed(() -> {
                if (cachedBroadcasts != null) {
                    Logger.log(logTag, "======> 发送缓存的消息 <======");
                    for (String msg : cachedBroadcasts) {
                        broadcastToH5(msg);
                    }
                    cachedBroadcasts.clear();
                }
            }, 1000);
        }
    }

    /**
     * Broadcasts with tags 3000–3999 received before the page loaded.
     */
    private List<String> cachedBroadcasts = new ArrayList<>();

    /**
     * Failed XML fetches since the last success; reset after the limit and on reconnect login.
     */
    private int xmlRetryCount = 0;
    /**
     * The latest XML request.
     */
    private Call<XMLBean> xmlCall;

    /**
     * Fetches the courseware descriptor from companionUrl with an XML converter and loads the
     * trimmed H5 address it contains. Failures are reported and retried every 5 s; the fourth
     * failure in a row shows an error and resets the counter.
     */
    private void requestCourseXml() {
        Logger.log(logTag, "======> 请求课件地址 " + companionUrl + " <======");
        OkHttpClient client = new OkHttpClient.Builder().build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(ServerUrls.getApiBaseUrl())
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .build();
        XmlApi api = retrofit.create(XmlApi.class);
        if (TextUtils.isEmpty(companionUrl)) {
            handleError(ErrorType.XML_PARSE_FAILED, "XML未获取到");
            try {
                JSONObject customJson = new JSONObject();
                customJson.put("errorCode", 20004);
                customJson.put("errorMessage", "下载地址为空");
                LogReporter.reportWithType(classSchId, customJson, 2);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            return;
        }
        xmlCall = api.fetchXml(companionUrl);
        xmlCall.enqueue(new retrofit2.Callback<XMLBean>() {
            @Override
            public void onResponse(Call<XMLBean> call, retrofit2.Response<XMLBean> response) {
                XMLBean xmlBean = response.body();
                if (xmlBean != null) {
                    courseUrl = xmlBean.getH5CoursewareUrl().trim();

                    if (view != null) {
                        view.loadCourseware(buildCourseUrl());
                    }
                } else {
                    handleError(ErrorType.XML_PARSE_FAILED, "XMLBean为空");
                }
            }

            @Override
            public void onFailure(Call<XMLBean> call, Throwable t) {
                Logger.log(logTag, "======> requestCourseXML 失败 <======\n" + ThrowableFormat.format(t));
                LogReporter.reportErrorWithAttach(3, 1, "返回信息：xml文件解析失败 xmlurl:" + companionUrl, classSchId, channelName, "");
                try {
                    JSONObject extraJson = new JSONObject();
                    extraJson.put("errorCode", 20002);
                    extraJson.put("errorMessage", "xml文件解析失败 xmlurl: " + companionUrl);
                    LogReporter.reportWithType(classSchId, extraJson, 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (xmlRetryCount >= 3) {
                    xmlRetryCount = 0;
                    handleError(ErrorType.XML_PARSE_FAILED, "");
                } else {
                    xmlRetryCount++;
                    // 5s 后重试
                    handler.postDelayed(LiveClassPresenter.this::requestCourseXml, 5000);
                }
            }
        });
    }

    /**
     * Sends login 101 and arms the 15-second login timeout, which a 101 reply or a socket failure
     * cancels.
     */
    private void sendLogin() {
        Logger.log(logTag, "======> 发送Socket（登录 101） <======");
        sendSocketMessage(101, new JSONObject());
        handler.sendEmptyMessageDelayed(NO_LEASE, 15000);
    }

    /**
     * Sends 102 with the envelope only; it is dropped if the socket is already closed.
     */
    private void sendLogout() {
        Logger.log(logTag, "======> 发送Socket（登出 102） <======");
        sendSocketMessage(102, new JSONObject());
    }

    /**
     * JSONObject.quote turns the message into a double-quoted string literal that JavaScript
     * accepts, and the window.webapi guard avoids errors if the page script is not ready.
     */
    private void broadcastToH5(String msg) {
        try {
            if (msg != null && view != null) {
                view.evaluateJs("javascript:window.webapi&&webapi.broadcast(" + JSONObject.quote(msg) + ")", null);
            }
            Logger.log(logTag, "======> 发送广播消息（javascript:webapi.broadcast） <======\n" + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a URL ending in "sounds.zip" the file name is "sounds.zip" and soundDir becomes
     * musicPath/sounds. The download runs on a new thread; its callback grants execute permission
     * on the file and calls moveFile toward soundDir.
     */
    private void downloadSoundEffects(String url) {
        try {
            final File appSourceDir = new File(StoragePaths.musicPath);
            try {
                if (!appSourceDir.exists()) {
                    appSourceDir.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String fileName = url.split("/")[url.split("/").length - 1];
            soundDir = new File(StoragePaths.musicPath + "/" + fileName.split("\\.")[0]);
            try {
                if (!soundDir.exists()) {
                    soundDir.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final File soundFile = new File(soundDir + "/" + fileName);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    ApkDownloader.downloadFile(context, soundDir + "/", fileName, url, new ApkDownloader.ResultCallback() {
                        @Override
                        public boolean onResult(final boolean done) {
                            ApkDownloader.grantExecutePermission(soundFile.getPath());
                            StorageUtil.moveFile(soundFile.getPath(), soundDir.getPath());
                            return false;
                        }
                    });
                }
            };
            new Thread(r).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests for another page are ignored except in debug builds. With a prepare time, a
     * countdown and sounds run and evaluation starts after prepare * 1000 + 2000 ms, 5000 ms for
     * prepare 3; the delayed start reads the evaluateBean field, so a newer request during the
     * countdown replaces the one started.
     */
    private void handleEvaluate(String evaluateJson) {
        evaluateBean = null;
        try {
            evaluateBean = new Gson().fromJson(evaluateJson, H5EvaluateBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "======> H5调用APP 语音评测 解析出错 <======\n" + ThrowableFormat.format(e));
        }
        if (evaluateBean != null) {
            if (evaluateBean.pageIndex > 0 && evaluateBean.pageIndex != pageIndex) {
                if (!AppSettings.getInstance().isDebug()) {
                    Logger.log(logTag, "======> 评测页码不一致 不进行评测 <======");
                    return;
                }
            }
            if (evaluateBean.prepare == 0) {
                startEvaluate(evaluateBean);
            } else {
                playBasicSoundById(4);
                if (view != null) {
                    view.startCountDown(evaluateBean.prepare, 0);
                }
                handler.postDelayed(() -> playBasicSound(16, null), 3000);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startEvaluate(evaluateBean);
                    }
                }, evaluateBean.prepare * 1000 + 2000);
            }
        }
    }

    /**
     * Shows the award after a random delay of 0, 300, 600, 900 or 1200 ms and logs whether it went
     * to this user or another student.
     */
    private synchronized void handleAward(String msg) {
        if (msg != null) {
            try {
                WSGetAward getAward = new Gson().fromJson(msg, WSGetAward.class);

                if (getAward != null && view != null) {
                    Random random = new Random();
                    handler.postDelayed(() -> view.showAward(getAward, students), random.nextInt(5) * 300);
                    if (getAward.student != null) {
                        if (getAward.student.userId == AppSettings.getInstance().getStuId()) {
                            String testAwardMsg = "\n\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n\u251c\u2500\u2500\u2500\u2500\u2500 \u6211["
                                    + getAward.student.userId + "]\u83b7\u5f97\u94bb\u77f3; \u5f53\u524d\u9875\u7801:[" + pageIndex
                                    + "]; \u83b7\u5f97[" + getAward.count + "]\u9897; \u603b\u6570\u53d8\u6210["
                                    + getAward.student.awardCount
                                    + "]\u9897\n\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518";
                            Logger.log(logTag, testAwardMsg);
                        } else {
                            String testAwardMsg = "\n\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n\u251c\u2500\u2500\u2500\u2500\u2500 \u5176\u4ed6\u4eba["
                                    + getAward.student.userId + "]\u83b7\u5f97\u94bb\u77f3; \u5f53\u524d\u9875\u7801:[" + pageIndex
                                    + "]; \u83b7\u5f97[" + getAward.count + "]\u9897; \u603b\u6570\u53d8\u6210["
                                    + getAward.student.awardCount
                                    + "]\u9897\n\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518";
                            Logger.log(logTag, testAwardMsg);
                        }
                    } else {
                        Logger.log(logTag, "======> 收到钻石消息 getAward.student 为空 <======");
                    }
                }
            } catch (Exception e) {
                Logger.log(logTag, "======> 收到钻石消息 error <======\n" + ThrowableFormat.format(e));
            }
        }
    }

    /**
     * Non-zero errorCode frames stop the heartbeat and its timeout and go to handleError.
     * Heartbeat echoes (11) update latency and rearm the lease timeout; every other frame is
     * parsed into socketBean and dispatched. If parsing fails, only 5003 and 5004 are still tried,
     * each inside its own catch.
     */
    private void handleSocketMessage(String msg) {
        try {
            JSONObject msgJson = new JSONObject(msg);
            int msgTag = msgJson.optInt("msgTag");
            int errorCode = msgJson.optInt("errorCode");
            if (errorCode == 0) {
                if (msgTag == 11) {
                    if (isSocketAlive()) {
                        if (lastHeartbeatTime > 0) {
                            // 延时统计
                            pingLatency = (int) (System.currentTimeMillis() - lastHeartbeatTime);
                        }
                        // The lease timeout is rearmed on each echo, so it fires only after
                        // leaseDuration seconds without one.
                        lastHeartbeatTime = System.currentTimeMillis();

                        handler.removeMessages(WHAT_SEND_LEASE);
                        if (leaseDuration > 0) {
                            handler.sendEmptyMessageDelayed(WHAT_SEND_LEASE, leaseDuration * 1000);
                        }
                    }
                } else {
                    WebSocketResultBean webSocketResultBean1 = null;
                    try {
                        webSocketResultBean1 = new Gson().fromJson(msg, WebSocketResultBean.class);
                    } catch (Exception e) {
                    }
                    socketBean = webSocketResultBean1;
                    if (AppSettings.getInstance().isDebug() && view != null) {
                        view.logEvent(LiveMessageDescriber.describeMessage(msgTag) + "\n" + msg);
                    }
                    if (socketBean == null) {
                        switch (msgTag) {
                            case 5003:
                                try {
                                    Logger.log(logTag, "======> 接收Socket (获得钻石 5003) <======\n" + msg);
                                    handleAward(msg);
                                } catch (Exception e) {
                                    Logger.log(logTag, "======> 接收Socket json解析错误 " + msg + " <======");
                                }
                                break;
                            case 5004:
                                try {
                                    Logger.log(logTag, "======> 接收Socket (主动更新信息 5006) <======\n" + msg);
                                    handleUpdateRoom();
                                } catch (Exception e) {
                                    Logger.log(logTag, "======> 接收Socket json解析错误 " + msg + " <======");
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        dispatchSocketMessage(msgTag, msg);
                    }
                }
            } else {
                // 断开连接
                handler.removeMessages(WHAT_PING);
                // Both loops are stopped; a later reconnect login starts the heartbeat again.
                handler.removeMessages(WHAT_SEND_LEASE);
                Logger.log(logTag, "======> socket返回错误码 " + errorCode + " <======\n" + msg);
                try {
                    JSONObject extraJson = new JSONObject();
                    extraJson.put("errorCode", errorCode);
                    extraJson.put("errorMessage", "socket返回错误码" + errorCode + "具体含义单独查询");
                    LogReporter.reportWithType(classSchId, extraJson, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handleError(ErrorType.SOCKET_SERVER_ERROR, msg);
            }
        } catch (Exception e) {
            Logger.log(logTag, "======> 接收Socket handleSocketMessage 出错 <======\n" + ThrowableFormat.format(e));
        }
    }

    /**
     * A room update with no student list keeps the current roster and teacher; otherwise both are
     * replaced before the view applies the update.
     */
    private void handleUpdateRoom() {
        WebSocketResultBean bean = socketBean;

        List<WebSocketResultBean.Student> studentTemp = bean.student;
        if (studentTemp != null) {
            students = studentTemp;
        }
        if (bean.student != null) {
            teacher = bean.teacher;
        }

        if (view != null) {
            view.handleCommand(bean);
        }
    }

    /**
     * Creates the recorder only when none exists; the encoder is set up for 16 kHz mono input to
     * match the RTC recording frames, and the msc folder is created if missing.
     */
    private void startMp3Record(String fileName) {
        try {
            Logger.log(logTag, "======> startMp3Record " + fileName + "<======");
            if (mp3Recorder == null) {
                SimpleLame.init(16000, 1, 16000, 16, 7);
                String mappedPath = StorageUtil.getStorageRoot(LawApplication.getAppContext()) + "/msc";
                File dir = new File(mappedPath);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                mp3Recorder = new Mp3Recorder(new File(mappedPath, fileName), audioBufferSize);
                mp3Recorder.start();
            }
        } catch (Exception e) {
            Logger.log(logTag, "======> startMp3Record 出错 <======\n" + ThrowableFormat.format(e));
        }
    }

    /**
     * Shows the video timeout notice with the configured limit.
     */
    private void notifyProgressLimit() {
        if (view != null) {
            view.showVideoTimeout(progressLimit);
        }
    }

    /**
     * Tells H5 that the countdown has finished with a start value of 0.
     */
    private void notifyCountOver() {
        String countOverResult = null;
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("start", 0);
            countOverResult = resultJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (countOverResult != null) {
            if (view != null) {
                view.evaluateJs("javascript:webapi.countOver('" + countOverResult + "')", null);

                Logger.log(logTag, "======> APP调用H5 倒计时 (javascript:webapi.countOver) <======\n" + countOverResult);
            }

        }
    }

    /**
     * Moves H5 to pageIndex. The reply arrives as a JSON-encoded string, so backslashes are
     * removed and the quotes around the braces stripped, turning "\"{\\\"pageIndex\\\":3}\"" into
     * {"pageIndex":3}; the page and total from it then replace the local values.
     */
    private void pageToCurrent() {
        // 同步课件页码
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("pageIndex", pageIndex);
            String h5Msg = resultJson.toString();
            if (view != null) {
                view.evaluateJs("javascript:window.webapi&&webapi.pageTo('" + h5Msg + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Logger.log(logTag, "======> JS翻页反馈：" + value);
                        if (value != null) {
                            try {
                                value = value.replace("\\", "").replace("\"{", "{").replace("}\"", "}");
                                JSONObject jsonObject = new JSONObject(value);
                                pageIndex = jsonObject.optInt("pageIndex");
                                totalPages = jsonObject.optInt("pageTotal");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }
                });
            }
            String log = "\n\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n\u251c\u2500\u2500\u2500\u2500\u2500 \u6536\u5230socket \u7ffb\u9875\u6d88\u606f\uff0c\u63a5\u4e0b\u6765\u8fdb\u5165\u8bfe\u4ef6\u7b2c["
                    + pageIndex
                    + "]\u9875\n\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518";
            Logger.log(logTag, log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped for course levels 2, 3 and 4. The students array always has four slots with the user
     * id of each online student and 0 otherwise; two students with only the first online give
     * [id1, 0, 0, 0].
     */
    private void passInformationToH5() {
        if (courseLevel == 2) {
            return;
        }
        if (courseLevel == 3) {
            return;
        }
        if (courseLevel == 4) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < 4; i++) {
            if (i < students.size() && students.get(i).online == 1) {
                jsonArray.put(students.get(i).userId);
            } else {
                jsonArray.put(0);
            }
        }

        String resultTmp = null;
        try {
            JSONObject resultJson = new JSONObject();
            if (teacher != null) {
                resultJson.put("teacher", teacher.enName);
            }
            resultJson.put("position", myPosition);
            resultJson.put("students", jsonArray);
            resultJson.put("waitingTime", currentTimestamp - startTime);
            resultJson.put("debug", AppSettings.getInstance().isDebug() ? 1 : 0);
            resultTmp = resultJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "======> APP调用H5 callJsPassInformation error <======\n" + ThrowableFormat.format(e));
        }
        if (resultTmp != null) {
            if (view != null) {
                view.evaluateJs("javascript:window.webapi&&webapi.jsPassInformation('" + resultTmp + "')", null);
            }
            Logger.log(logTag, "======> APP调用H5 传递必要信息（javascript:webapi.passInformation） <======\n" + resultTmp);
        }
    }

    /**
     * Like switchLine but keeps the existing socket client and reconnects it without disconnecting
     * first, with reconnecting and loggedIn reset so the next 101 does the full login.
     */
    public void refreshClassroom() {
        if (classEnded) {
            Logger.log(logTag, "======> 已经下课，不刷新教室 <======");
            return;
        }
        Logger.log(logTag, "\n\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u5237\u65b0\u6559\u5ba4 \u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        LogReporter.reportErrorWithAttach(9, 0, "刷新教室", classSchId, channelName, "");
        reconnecting = true;
        loggedIn = false;
        if (rtcChannel != null) {
            rtcChannel.leaveChannel();
        }
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        reconnectSocket("刷新");
    }

    /**
     * Creates the RTC engine once, chooses the app id by environment and sets live-broadcast
     * profile, broadcaster role, video at 15 fps and 320x240, or 240x180 when the device's
     * lower-resolution setting is 1. The recording observer feeds the MP3 file and speech engine
     * only while an evaluation runs; the face-check pipeline is added only when the AI distance
     * setting is 1.
     */
    private void initRtcEngine() {
        try {
            if (rtcEngine == null) {
                if (ServerUrls.isEnvProduction()) {
                    rtcEngine = RtcEngine.create(context.getApplicationContext(), "YOUR_AGORA_APP_ID_PRODUCTION", rtcEventHandler);
                } else {
                    rtcEngine = RtcEngine.create(context.getApplicationContext(), "YOUR_AGORA_APP_ID_TEST", rtcEventHandler);
                }
                // 调用setLogFile方法，传入可写入的路径
                rtcEngine.setLogFile(StoragePaths.agoraLogPath);
                // Profile 1 and client role 1 make this client a broadcaster in a live-broadcast
                // channel, so it both sends and receives.
                rtcEngine.setChannelProfile(1);
                // 开启视频功能
                rtcEngine.enableVideo();
                // 创建 VideoEncoderConfiguration 对象，以配置视频编码属性
                VideoEncoderConfiguration.VideoDimensions videoDimensions = VideoEncoderConfiguration.VD_320x240;
                // Tablets and phones read separate settings; a value of 1 lowers the resolution.
                if (DeviceUtils.isTablet()) { // 平板降低分辨率
                    if (AppSettings.getInstance().getAndroidPadLowerResolution() == 1) {
                        videoDimensions = VideoEncoderConfiguration.VD_240x180;
                    }
                } else {
                    if (AppSettings.getInstance().getAndroidLowerResolution() == 1) {
                        videoDimensions = VideoEncoderConfiguration.VD_240x180;
                    }
                }
                VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(
                        videoDimensions,
                        VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,// 帧率，即每秒多少帧图像
                        0, // 码率(kbps)
                        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE);// 横屏
                rtcEngine.setVideoEncoderConfiguration(configuration);

                rtcEngine.setClientRole(1);
                // 告知引擎打开AEC
                rtcEngine.setParameters("{\"che.audio.enable.aec\":true}");
                // See rtcEngineEventHandler onAudioVolumeIndication
                rtcEngine.enableAudioVolumeIndication(333, 0, false);

                // 16 kHz, mono, 1024 samples per callback; the MP3 encoder and speech engine
                // expect this format.
                rtcEngine.setRecordingAudioFrameParameters(16000, 1, 0, 1024);
                // Enables the audio module.
                rtcEngine.enableAudio();

                // Recording frames are converted to 16-bit samples for the MP3 file and passed raw
                // to the speech engine, only when the engine is ready and an evaluation is
                // running.
                rtcEngine.registerAudioFrameObserver(new IAudioFrameObserver() {

                    @Override
                    public boolean onRecordFrame(byte[] audioFrame, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec) {
                        try {
                            if (evalEngineReady && evaluating) {
                                if (audioFrame.length > 0 && mp3Recorder != null) {
                                    // PCM单声道16000编码为MP3
                                    short[] shorts = PcmConverter.getInstance().bytesToShortArray(audioFrame);
                                    mp3Recorder.write(shorts, shorts.length);
                                }
                                // 语音评测引擎
                                SpeechManager.INSTANCE.feedAudio(audioFrame, audioFrame.length);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public boolean onPlaybackFrame(byte[] bytes, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec) {
                        return false;
                    }
                });
            }

            if (AppSettings.getInstance().getHasOpenAiMeasuringDistance() == 1) {
                // AI看摄像头检测
                if (videoObserver == null) {
                    // Capture frames go to detectFace; rendered remote frames are ignored.
                    videoObserver = new MediaDataVideoObserver() {
                        @Override
                        public void onCaptureVideoFrame(byte[] data, int frameType, int width, int height, int bufferLength, int yStride, int uStride, int vStride, int rotation, long renderTimeMs) {
                            detectFace(data, width, height, rotation);
                        }

                        @Override
                        public void onRenderVideoFrame(int uid, byte[] data, int frameType, int width, int height, int bufferLength, int yStride, int uStride, int vStride, int rotation, long renderTimeMs) {
                        }
                    };
                }
                if (observerPlugin == null) {
                    observerPlugin = MediaDataObserverPlugin.the();
                    MediaPreProcessing.setCallback(observerPlugin);
                    MediaPreProcessing.setVideoCaptureByteBuffer(observerPlugin.byteBufferCapture);
                    MediaPreProcessing.setAudioRecordByteBuffer(observerPlugin.byteBufferAudioRecord);
                    observerPlugin.addVideoObserver(videoObserver);
                }

                faceUtils.createFaceDetectEngine("");
            }
        } catch (Exception e) {
            Logger.log(logTag, "======> 初始化声网引擎 error <======\n" + ThrowableFormat.format(e));
        }
    }

    /**
     * Registered once per presenter and removed in release.
     */
    private MediaDataObserverPlugin observerPlugin;
    private MediaDataVideoObserver videoObserver;

    /**
     * Broadcasts this student's choice to the room as 2008.
     */
    private void sendChoice(int select) {
        Logger.log(logTag, "======> 发送Socket（广播选择题 2008）select = " + select + " <======");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("select", select);
            sendSocketMessage(2008, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log(logTag, " WebSendSelect : Error:" + ThrowableFormat.format(e));
        }
    }

    /**
     * Sends a text line (the evaluation score) to the room as 2010.
     */
    private void sendDebugInfo(String debugString) {
        Logger.log(logTag, "======> 发送Socket（广播信息 2010）debugString = " + debugString + " <======");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("debugString", debugString);
            sendSocketMessage(2010, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log(logTag, "WebSendInfo : Error:" + ThrowableFormat.format(e));
        }
    }

    /**
     * Forwards the H5 selection to the room; a missing "select" throws to handleH5Message.
     */
    private void handleChoiceSelect(JSONObject msgJsonObject) throws JSONException {
        sendChoice(msgJsonObject.getInt("select"));
    }

    /**
     * Wraps the path and H5 identifier and plays it on the shared player.
     */
    private void playSound(String url, Object identifier) {
        SoundBean soundBean = new SoundBean(url, identifier);
        Logger.log(logTag, "======> 播放音效 " + url + " <======");
        playSoundEffect(soundBean);
    }

    /**
     * A missing file plays nothing. When the identifier is non-null, H5 is told through
     * soundDidFinish once playback completes.
     */
    private void playSoundEffect(SoundBean soundBean) {
        try {
            // 播放指定音效
            File file = new File(soundBean.suondPath);
            if (file.exists() && soundPlayer != null) {
                soundPlayer.setFile(file);
                soundPlayer.play();
                soundPlayer.setStateListener((state, position) -> {
                    if (state == PlaylistPlayer.PlayerState.COMPLETE) {
                        Object identifier = soundBean.identifier;
                        if (identifier != null) {
                            notifySoundFinished(identifier);
                        }
                    }
                    return null;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The identifier's string form must be a JSON object; if it is not, the key is left out and H5
     * still receives "{}". Apostrophes are sent as "$d$" as in sendEvaluateResult.
     */
    private void notifySoundFinished(Object identifier) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("identifier", new JSONObject(String.valueOf(identifier)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String h5Msg = resultJson.toString();
        if (h5Msg.contains("'")) {
            h5Msg = h5Msg.replaceAll("'", "\\$d\\$");
        }
        view.evaluateJs("javascript:webapi.soundDidFinish('" + h5Msg + "')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
        Logger.log(logTag, "======> APP调用H5（javascript:webapi.soundDidFinish） " + h5Msg + "<======");
    }

    /**
     * Plays basicSoundPath/basic<id>.mp3 and passes the identifier so H5 can be told when it
     * finishes.
     */
    private void playBasicSound(int soundId, Object identifier) {
        playSound(StoragePaths.basicSoundPath + "/basic" + soundId + ".mp3", identifier);
    }

    /**
     * Missing values default to a 1-second interval and 10 feedbacks; any earlier loop is
     * cancelled and the peak reset, so the first feedback covers only the first interval.
     */
    private void startMonitorVolume(H5MonitorVolume monitorVolume) {
        if (view != null) {
            view.showMonitorVolume(monitorVolume);
        }
        volumeFeedbackIndex = 1;
        if (monitorVolume.interval == 0f) {
            monitorVolume.interval = 1f;
        }
        if (monitorVolume.count == 0f) {
            monitorVolume.count = 10f;
        }
        handler.removeMessages(MONITOR_VOLUME);
        maxVolume = 0;
        handler.sendEmptyMessageDelayed(MONITOR_VOLUME, (long) (monitorVolume.interval * 1000));
    }

    /**
     * Does nothing unless the configured log number is 0; otherwise the absolute paths are passed
     * to LogReporter.uploadFiles with the counts and this room and channel.
     */
    private void reportLogFiles(File[] files, String type, int minNum, int logNum) {
        if (AppSettings.getInstance().getLogNum() != 0) {
            return;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        LogReporter.uploadFiles(paths, logNum, minNum, type, classSchId, channelName);
    }

    /**
     * Focus mode mutes all remote audio and video; turning it off restores video and restores
     * audio unless mute-all is on.
     */
    public void setFocusMute(boolean mute) {
        Logger.log(logTag, "======> 专注模式-静音：" + channelName + " " + mute + " <======");
        if (mute) {
            if (rtcEngine != null) {
                rtcEngine.muteAllRemoteAudioStreams(true);
                rtcEngine.muteAllRemoteVideoStreams(true);
            }
        } else if (rtcEngine != null) {
            rtcEngine.muteAllRemoteVideoStreams(false);
            if (muteAll != null && muteAll) {
                rtcEngine.muteAllRemoteAudioStreams(true);
            } else {
                rtcEngine.muteAllRemoteAudioStreams(false);
            }
        }
    }

    /**
     * Mutes or unmutes one remote user's audio and video. The id is removed first so repeated
     * mutes do not add duplicates, and a mute stores the same list object in
     * LawApplication.listCache, so later unmutes also show in the cache.
     */
    public void muteStudent(int userId, boolean muted) {
        if (rtcEngine != null) {
            // 屏蔽音视频
            rtcEngine.muteRemoteVideoStream(userId, muted);
            rtcEngine.muteRemoteAudioStream(userId, muted);
        }
        // 操作缓存的屏蔽列表
        blockedStudents.remove(String.valueOf(userId));//重复操作清空这个学生
        if (muted) {
            blockedStudents.add(String.valueOf(userId));
            if (LawApplication.listCache != null) {
                LawApplication.listCache.put(String.valueOf(classSchId), blockedStudents);
            } else {
                LawApplication.listCache = new ConcurrentHashMap<>();
                LawApplication.listCache.put(String.valueOf(classSchId), blockedStudents);
            }
        }
    }

    /**
     * Teardown in order: timers, view reference (so late callbacks skip UI), sound, recording,
     * socket, RTC channels, video observer, preprocessing buffers, speech engine and
     * NetDetectManager hooks.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        view = null;
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        if (mp3Recorder != null) {
            mp3Recorder.stopRecording();
            mp3Recorder = null;
        }

        if (socketClient != null) {
            socketClient.disconnect();
        }
        if (rtcChannel != null) {
            rtcChannel.leaveChannel();
        }
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        if (observerPlugin != null) {
            observerPlugin.removeVideoObserver(videoObserver);
            observerPlugin.removeAllBuffer();
            observerPlugin = null;
        }

        MediaPreProcessing.releasePoint();

        evalCallback = null;
        SpeechManager.INSTANCE.release();
        NetDetectManager.getInstance().setListener(null);
        NetDetectManager.getInstance().setDataSource(null);
    }

    /**
     * Phone only. courseLevel 0 to 6 maps to a short level name joined to courseNo, an unknown
     * level giving an empty name such as "-5"; courseMode other than 0 uses "SAC-" for level 5 or
     * courseGroup otherwise. The map goes to MobclickAgent.onEvent with the given flag.
     */
    public void trackEvent(String flag, String actionType) {
        if (DeviceUtils.isPhone()) {
            HashMap map = new HashMap<>();
            String courseLevelStr = "";
            map.put("stuId", "" + actionType);
            map.put("classSchId", "" + classSchId);
            if (courseMode == 0) {
                switch (courseLevel) {
                    case 0:
                        courseLevelStr = "NGK";
                        break;
                    case 1:
                        courseLevelStr = "MIT";
                        break;
                    case 2:
                        courseLevelStr = "PHC";
                        break;
                    case 3:
                        courseLevelStr = "PU";
                        break;
                    case 4:
                        courseLevelStr = "SPH";
                        break;
                    case 5:
                        courseLevelStr = "ACC";
                        break;
                    case 6:
                        courseLevelStr = "ACX";
                        break;
                    default:
                        break;
                }
                map.put("course_level", courseLevelStr + "-" + courseNo);
            } else {
                if (courseLevel == 5) {
                    map.put("course_level", "SAC-" + courseNo);
                } else {
                    map.put("course_level", courseGroup + "-" + courseNo);
                }
            }
            MobclickAgent.onEvent(context, flag, map);
        }
    }
}
