/*
 * Shows a class replay and reports the student's progress on it. initData binds the shared
 * PlayerManager player to the view and starts a self-reposting timer on the main handler. Both the
 * timer and onPause call saveReplayItem, which reads the view's position and duration. A
 * STATE_ENDED report from the player reaches endReplay, which saves once more, posts the end and
 * closes the screen only when the server accepts it. onDestroy cancels the timer before it stops
 * and releases the player.
 */
package com.calmevex.stu.ui.lesson.playback;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.bean.ClassDetailWrapper;
import com.calmevex.stu.bean.ReplayEndBean;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.video.ExoVideoView;
import com.calmevex.stu.video.PlayerManager;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppSettings;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;

/**
 * The class replay, opened by the lesson detail (LessonDetailObservers.openReplay) once replay/start
 * has been accepted. It plays the class record (classDetail.videoUrl) through PlayerManager, saves
 * the position to stu-replay-item/save every ten seconds and when the screen is left, and reports
 * the end of the record to replay/end. Extras: classDetail (ClassDetailWrapper), classTime,
 * tchEnName, classSchId, classLevel.
 */
public class PlaybackActivity extends BaseActivity {
    /**
     * The first save comes ten seconds after playback is started, and then another every ten
     * seconds.
     */
    private static final long SAVE_INTERVAL_MS = 10_000L;

    /**
     * Bound to the main looper, so saveTask reads videoView on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExoVideoView videoView;
    private ClassDetailWrapper classDetail;
    private long classSchId;
    /**
     * True while an end report is sent or accepted; it stops a repeated STATE_ENDED from sending
     * replay/end twice.
     */
    private boolean endReported = false;

    /**
     * Each run schedules the next one, so the chain runs until onDestroy removes it.
     */
    private final Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            saveReplayItem();
            handler.postDelayed(this, SAVE_INTERVAL_MS);
        }
    };

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_lesson_playback);
        videoView = findViewById(R.id.videoView);
        ImageView backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        classDetail = (ClassDetailWrapper) getIntent().getSerializableExtra("classDetail");
        // A missing extra gives 0, and saveReplayItem then sends nothing.
        classSchId = getIntent().getLongExtra("classSchId", 0L);
        String title = classDetail == null ? "" : classDetail.courseDetailEnName;
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_time)).setText(
                getIntent().getStringExtra("classTime") + "  " + getIntent().getStringExtra("tchEnName"));

        String videoUrl = classDetail == null ? null : classDetail.videoUrl;
        // With no record, the method returns before the player listener, playback and the save
        // timer are set up.
        if (videoUrl == null || videoUrl.isEmpty()) {
            ToastUtils.showDefaultToastSafely(this, "课程回放生成中，请稍后观看~");
            return;
        }
        PlayerManager.getInstance().addListener(new PlayerManager.PlayerListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Each STATE_ENDED report calls endReplay, whose endReported guard makes the
                // repeats do nothing.
                if (playbackState == Player.STATE_ENDED) {
                    endReplay();
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                ToastUtils.showDefaultToastSafely(PlaybackActivity.this, "回放播放失败");
            }
        });
        PlayerManager.getInstance().playUrl(this, videoUrl, true);
        videoView.setPlayer(PlayerManager.getInstance().getPlayer());
        // The timer starts only once playback has been asked for.
        handler.postDelayed(saveTask, SAVE_INTERVAL_MS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved whenever the screen is left, so a replay closed early keeps it.
        saveReplayItem();
        // The player is paused only when it is playing.
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerManager.getInstance().resume();
    }

    @Override
    protected void onDestroy() {
        // The pending save is removed first, so none runs after the player is stopped and
        // released.
        handler.removeCallbacks(saveTask);
        PlayerManager.getInstance().stop();
        PlayerManager.getInstance().release();
        super.onDestroy();
    }

    /**
     * Holds the fields that the save request and the end request share; saveReplayItem adds the
     * two position fields.
     */
    private JSONObject replayParams() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("stuId", AppSettings.getInstance().getStuId());
        object.put("classSchId", classSchId);
        object.put("device", "Android");
        return object;
    }

    /** Positions are whole seconds of the record. */
    private void saveReplayItem() {
        // Nothing is sent before initUI has found the view, or without a class schedule id.
        if (videoView == null || classSchId <= 0) {
            return;
        }
        try {
            JSONObject object = replayParams();
            // Milliseconds become whole seconds by integer division, for example 65_400 ms gives
            // 65.
            object.put("videoPosition", (int) (videoView.getCurrentPosition() / 1000));
            object.put("videoTotal", (int) (videoView.getDuration() / 1000));
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .saveReplayItem(RetrofitManager.toJsonBody(object))
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<BaseBean>() {
                        @Override
                        protected void onSuccess(BaseBean bean) {
                        }

                        @Override
                        protected void onError(int errCode, String errMessage) {
                        }

                        @Override
                        protected void onFailed(int errCode, String errMessage) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Sent once, when the record has played to its end; the screen closes after the answer. */
    private void endReplay() {
        if (endReported) {
            return;
        }
        // The flag is set before the request, so a STATE_ENDED that arrives while the request is
        // out is ignored.
        endReported = true;
        // The final position is saved before the end is reported.
        saveReplayItem();
        try {
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .endReplay(RetrofitManager.toJsonBody(replayParams()))
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<ReplayEndBean>() {
                        @Override
                        protected void onSuccess(ReplayEndBean bean) {
                            // The screen closes only after the server accepts the end.
                            finish();
                        }

                        @Override
                        protected void onError(int errCode, String errMessage) {
                            // Clearing the flag lets a later STATE_ENDED send the end again.
                            // onError does this silently, while onFailed also shows the server
                            // message.
                            endReported = false;
                        }

                        @Override
                        protected void onFailed(int errCode, String errMessage) {
                            endReported = false;
                            ToastUtils.showDefaultToastSafely(PlaybackActivity.this, errMessage);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
