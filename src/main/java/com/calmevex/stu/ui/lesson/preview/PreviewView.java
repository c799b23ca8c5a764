/*
 * Plays a lesson preview video through the shared PlayerManager singleton and draws its controls,
 * subtitles and menus on top. loadVideo starts playback, ties the seek bar to player progress, and
 * starts a background subtitle load plus a 500 ms subtitle refresh loop on the view's handler.
 * Player state changes come back through onPlayerStateChanged and drive the loading spinner, the
 * play/pause icon, first-ready audio-track setup and the end-of-play panel. Horizontal drags on
 * the view seek proportionally, taps toggle the bars, and a 3 s delayed task on the same handler
 * hides them again. Subtitle and audio choices slide in from the right over a mask, and the view
 * reports them to analytics.
 */
package com.calmevex.stu.ui.lesson.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.calmevex.stu.R;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.ui.lesson.preview.subtitle.SubtitleCue;
import com.calmevex.stu.ui.lesson.preview.subtitle.SubtitleLoader;
import com.calmevex.stu.ui.lesson.preview.subtitle.SubtitleParser;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.video.ExoVideoView;
import com.calmevex.stu.video.PlayerManager;
import com.calmevex.stu.widget.StorkeTextView;
import app.config.AppSettings;
import app.analytics2.EventBuilder;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * Registers itself as a PlayerManager listener while it is being built. Because the player is a
 * singleton, its state callbacks reach every live PreviewView.
 */
public class PreviewView extends FrameLayout implements PlayerManager.PlayerListener {
    private FrameLayout rootLayout;
    private ExoVideoView videoView;
    private TextView courseNameView;
    private TextView tipView;
    private FrameLayout topBar;
    private ImageView backButton;
    private TextView trackTextView;
    private TextView subtitleTextView;
    private ConstraintLayout bottomBar;
    private TextView totalView;
    private TextView progressView;
    private ImageView playPauseView;
    private SeekBar seekBar;
    private StorkeTextView cnSubtitleView;
    private StorkeTextView enSubtitleView;
    private LinearLayout playEndLayout;
    private ImageView loadingView;
    private ObjectAnimator loadingAnimator;
    private View maskView;
    private ConstraintLayout subListLayout;
    private TextView bothSubView;
    private TextView enSubView;
    private TextView cnSubView;
    private TextView noneSubView;
    private Button cancelButton;
    private Button repeatButton;
    /**
     * System minimum horizontal travel, in pixels, before a move counts as a seek drag instead of
     * a tap.
     */
    private int touchSlop;
    /**
     * X position and seek-bar progress in ms captured on ACTION_DOWN, and the progress the current
     * drag maps to. ACTION_UP seeks to the latter.
     */
    private float downX;
    private int startProgress;
    private int targetProgress;
    private ConstraintLayout trackMenuLayout;
    private TextView enTrackView;
    private TextView cnTrackView;
    /**
     * True until the player first reaches the ready state, so the audio-track setup in
     * onPlayerStateChanged runs once per view.
     */
    private boolean firstReady = true;
    private PreviewView.PreviewListener listener;

    /**
     * Set by the host. When true, the replay button shows a toast instead of restarting playback.
     */
    private boolean networkError;

    /**
     * Controls whether the end-of-play panel appears. The listener's onPlayEnd is called either
     * way.
     */
    private boolean showPlayEnd = true;

    /**
     * Latest cues for the current position, refreshed every 500 ms by subtitleUpdater. Each text
     * defaults to a single space when there is no cue, so the stroke text views keep their height.
     */
    private SubtitleCue cnSubtitle;
    private SubtitleCue enSubtitle;
    /**
     * Duration in whole seconds, recomputed on each player state change. The int cast applies
     * before the division, so 125400 ms gives 125.
     */
    public int durationSeconds;
    private String currentCnText;
    private String currentEnText;

    private Context context;
    public PreviewView(Context context) {
        super(context);
        initView(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs after super(). Field initializers such as handler and hideControlsTask have already
     * run, so bindViews can call showControls, which posts to handler.
     */
    private void initView(Context context) {
        this.context = context;
        // Tablets inflate a separate layout. Both must define every id that bindViews looks up.
        View root = DeviceUtils.isTablet() ? LayoutInflater.from(context).inflate(R.layout.preview_view_pad, this, true) : LayoutInflater.from(context).inflate(R.layout.preview_view, this, true);
        bindViews(root);
        PlayerManager.getInstance().addListener(this);
    }

    /**
     * Takes over the gesture once the finger moves more than touchSlop horizontally from where it
     * went down. Child views such as buttons then stop getting it, and onTouchEvent receives the
     * rest of the drag. Pending auto-hide is cancelled so the bars stay up while seeking.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float eventX;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startProgress = seekBar.getProgress();
                targetProgress = startProgress;
                break;
            case MotionEvent.ACTION_MOVE:
                eventX = ev.getX();
                // Only horizontal distance is checked, so vertical movement never starts a seek.
                if (Math.abs(eventX - downX) > touchSlop) {
                    handler.removeCallbacks(hideControlsTask);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Also records the start point here, because a touch that no child handles comes straight to
     * this view without passing through the intercept's ACTION_DOWN branch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startProgress = seekBar.getProgress();
                targetProgress = startProgress;
                break;
            case MotionEvent.ACTION_MOVE:
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    eventX = event.getX();
                    //根据手指在屏幕上滑动的距离计算视频快进或快退的值
                    targetProgress = (int) (startProgress + ((eventX - downX) / AppUtils.getDisplayWidth(context)) * seekBar.getMax());
                    seekBar.setProgress(targetProgress);
                }

                break;
            case MotionEvent.ACTION_UP:
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    // Seeks only if the bottom bar was visible, matching the condition under which
                    // the drag moved the seek bar. The bars are then given a fresh 3 s before
                    // hiding.
                    PlayerManager.getInstance().seekTo(targetProgress);
                    handler.removeCallbacks(hideControlsTask);
                    handler.postDelayed(hideControlsTask, 3000);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Expects the player to report positions in ms. The seek bar max is then the duration in ms,
     * which the drag math and seekTo also use.
     */
    public void loadVideo(final String videoUrl, final String cnUrl, final String enUrl, boolean autoPlay) {
        PlayerManager.getInstance().playUrl(context, videoUrl, autoPlay);
        videoView.setListener(new ExoVideoView.Listener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {

            }

            @Override
            public void onProgressUpdate(long position, long bufferedPosition, long duration) {
                if (seekBar != null) {
                    seekBar.setProgress((int) position);
                    seekBar.setSecondaryProgress((int) bufferedPosition);
                    seekBar.setMax((int) duration);

                    progressView.setText(formatTime(position));
                    totalView.setText(formatTime(duration));
                }
            }
        });
        // Binds the view to the singleton player after playUrl. Until then, the view shows
        // nothing.
        videoView.setPlayer(PlayerManager.getInstance().getPlayer());

        // 子线程加载字幕
        new Thread(new Runnable() {
            // The loaders receive the main handler. Network reads stay off the UI thread, while
            // the refresh loop reads the cues through the static getCueAt lookups.
            @Override
            public void run() {
                if (!TextUtils.isEmpty(cnUrl)) {
                    SubtitleLoader.loadFromUrl(cnUrl, handler);
                }
                if (!TextUtils.isEmpty(enUrl)) {
                    SubtitleParser.loadFromUrl(enUrl, handler);
                }
            }
        }).start();

        // Starts the 500 ms refresh loop at once. Before any cues are loaded, getCueAt may return
        // null and a blank space is shown.
        handler.postDelayed(subtitleUpdater, 0);

        // Hides the subtitle button when neither URL is given. Otherwise, it hides the menu
        // entries whose language is missing. "Both" is removed if either URL is missing.
        if (TextUtils.isEmpty(cnUrl) && TextUtils.isEmpty(enUrl)) {
            subtitleTextView.setVisibility(GONE);
        } else {
            subtitleTextView.setVisibility(VISIBLE);

            if (TextUtils.isEmpty(cnUrl)) {
                bothSubView.setVisibility(GONE);
                cnSubView.setVisibility(GONE);
            }
            if(TextUtils.isEmpty(enUrl)) {
                bothSubView.setVisibility(GONE);
                enSubView.setVisibility(GONE);
            }
        }
    }

    /**
     * Every lookup must succeed in both layouts. Later code uses these fields without null checks,
     * except the seek bar in the progress callback.
     */
    private void bindViews(View rootView) {
        rootLayout = rootView.findViewById(R.id.flRoot);
        videoView = rootView.findViewById(R.id.evvVideoView);
        tipView = rootView.findViewById(R.id.tvTip);
        topBar = rootView.findViewById(R.id.flTopBar);
        backButton = rootView.findViewById(R.id.ivBack);
        trackTextView = rootView.findViewById(R.id.tvBarTrack);
        subtitleTextView = rootView.findViewById(R.id.tvBarSub);
        bottomBar = rootView.findViewById(R.id.llBottomBar);
        playPauseView = rootView.findViewById(R.id.ivPlayPause);
        progressView = rootView.findViewById(R.id.tvProgress);
        totalView = rootView.findViewById(R.id.tvTotal);
        seekBar = rootView.findViewById(R.id.ijk_seek);
        loadingView = rootView.findViewById(R.id.ivLoading);
        cnSubtitleView = rootView.findViewById(R.id.stvCn);
        enSubtitleView = rootView.findViewById(R.id.stvEn);
        playEndLayout = rootView.findViewById(R.id.llPlayEnd);
        cancelButton = rootView.findViewById(R.id.btnCancel);
        repeatButton = rootView.findViewById(R.id.btnRepeat);
        maskView = rootView.findViewById(R.id.vMask);
        subListLayout = rootView.findViewById(R.id.clSubList);
        bothSubView = rootView.findViewById(R.id.tvSubBoth);
        enSubView = rootView.findViewById(R.id.tvSubEn);
        cnSubView = rootView.findViewById(R.id.tvSubCn);
        noneSubView = rootView.findViewById(R.id.tvSubNone);
        trackMenuLayout = rootView.findViewById(R.id.clTrackMenu);
        enTrackView = rootView.findViewById(R.id.tvTrackEn);
        cnTrackView = rootView.findViewById(R.id.tvTrackCn);
        courseNameView = rootView.findViewById(R.id.tvCourseName);
        // Touch slop comes from the system, so it is already scaled for the screen density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // 默认显示控制条 3 秒后自动隐藏
        showControls();

        bindListeners();
    }

    /**
     * 竖屏模式，修改layout
     * @param isPortrait
     */
    public void setPortraitMode(boolean isPortrait) {
        // Portrait fits a 9:16 box into the screen. On 1080×2400, 2400/1080 ≈ 2.22 is taller than
        // 16/9, so the video gets 1080×1920. A wider screen keeps full height and narrows the
        // width instead. The bars are given a fixed 130 dp height, and the top bar gets 20 dp of
        // top padding.
        if (isPortrait) {
            int width = Math.min((int) AppUtils.getDisplayWidth(getContext()), (int) AppUtils.getDisplayHeight(getContext()));
            int height = Math.max((int) AppUtils.getDisplayWidth(getContext()), (int) AppUtils.getDisplayHeight(getContext()));
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            // Min and max of the display sides are taken so the result does not depend on which
            // way the display metrics report the current rotation.
            if (height * 1.0f / width > 16f / 9f) {
                layoutParams.width = width;
                layoutParams.height = (int) (width * 16f / 9f);
            } else {
                layoutParams.height = height;
                layoutParams.width = (int) (height * 9f / 16f);
            }
            videoView.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams bottomParam = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
            bottomParam.height = AppUtils.dipToPx(130);
            bottomParam.width = LinearLayout.LayoutParams.MATCH_PARENT;
            bottomBar.setLayoutParams(bottomParam);

            FrameLayout.LayoutParams topParam = (FrameLayout.LayoutParams) topBar.getLayoutParams();
            topParam.height = AppUtils.dipToPx(130);
            topParam.width = LinearLayout.LayoutParams.MATCH_PARENT;
            topBar.setLayoutParams(topParam);
            topBar.setPadding(0, AppUtils.dipToPx(20), 0, 0);
        } else {
            // Landscape fits a 16:9 box. On 2400×1080, 2400/1080 ≈ 2.22 exceeds 16/9, so the video
            // gets 1920×1080. A narrower screen keeps full width and gets height = width × 9/16.
            // Bar sizes are left as they are.
            int width = Math.max((int) AppUtils.getDisplayWidth(getContext()), (int) AppUtils.getDisplayHeight(getContext()));
            int height = Math.min((int) AppUtils.getDisplayWidth(getContext()), (int) AppUtils.getDisplayHeight(getContext()));
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            if (width * 1.0f / height > 16f / 9f) {
                layoutParams.height = height;
                layoutParams.width = (int) (height * 16f / 9f);
            } else {
                layoutParams.width = width;
                layoutParams.height = (int) (width * 9f / 16f);
            }
            videoView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 事件监听器
     */
    private void bindListeners() {
        // 点击切换显示/隐藏控制条
        rootLayout.setOnClickListener(v -> {
            // Top bar visibility stands for both bars, since they are always shown and hidden
            // together.
            if (topBar.getVisibility() == VISIBLE) {
                hideControls();
            } else {
                showControls();
            }
        });

        // 返回按钮
        backButton.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onBack();
            }
        });

        // Hides the bars before opening a menu, so the menu and the mask are the only overlays.
        trackTextView.setOnClickListener((v) -> {
            hideControls();
            showTrackMenu();
        });

        subtitleTextView.setOnClickListener((v) -> {
            hideControls();
            showSubList();
        });

        // A tap on the mask closes whichever menu is open. The mask is only made visible by
        // showTrackMenu and showSubList.
        maskView.setOnClickListener((v) -> {
            maskView.setVisibility(GONE);
            if ((subListLayout.getVisibility() == VISIBLE)) {
                hideSubList();
            }
            if (trackMenuLayout.getVisibility() == VISIBLE) {
                hideTrackMenu();
            }
        });

        // Each of the four subtitle options sets which stroke text views show, shows a 1.5 s tip,
        // relabels the bar button, closes the menu and highlights only itself. The event codes are
        // 3 for both, 1 for English, 2 for Chinese and 0 for none.
        bothSubView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cnSubtitleView.setVisibility(VISIBLE);
                enSubtitleView.setVisibility(VISIBLE);
                tipView.setText("已切换为双语字幕");
                tipView.setVisibility(VISIBLE);
                tipView.postDelayed(() -> tipView.setVisibility(GONE), 1500);
                subtitleTextView.setText("双语");
                maskView.setVisibility(GONE);
                hideSubList();
                bothSubView.setTextColor(getResources().getColor(R.color.color_00A0FF));
                enSubView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                cnSubView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                noneSubView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                trackEvent("c2_app_Prepare_Subtitle", 3);
            }
        });

        enSubView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cnSubtitleView.setVisibility(GONE);
                enSubtitleView.setVisibility(VISIBLE);
                tipView.setText("已切换为英文字幕");
                tipView.setVisibility(VISIBLE);
                tipView.postDelayed(() -> tipView.setVisibility(GONE), 1500);
                subtitleTextView.setText("英文");
                maskView.setVisibility(GONE);
                hideSubList();
                bothSubView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                enSubView.setTextColor(getResources().getColor(R.color.color_00A0FF));
                cnSubView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                noneSubView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                trackEvent("c2_app_Prepare_Subtitle", 1);
            }
        });

        cnSubView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cnSubtitleView.setVisibility(VISIBLE);
                enSubtitleView.setVisibility(GONE);
                tipView.setText("已切换为中文字幕");
                tipView.setVisibility(VISIBLE);
                tipView.postDelayed(() -> tipView.setVisibility(GONE), 1500);
                subtitleTextView.setText("中文");
                maskView.setVisibility(GONE);
                hideSubList();
                bothSubView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                enSubView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                cnSubView.setTextColor(getResources().getColor(R.color.color_00A0FF));
                noneSubView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                trackEvent("c2_app_Prepare_Subtitle", 2);
            }
        });

        noneSubView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cnSubtitleView.setVisibility(GONE);
                enSubtitleView.setVisibility(GONE);
                tipView.setVisibility(GONE);
                subtitleTextView.setText("无字幕");
                maskView.setVisibility(GONE);
                hideSubList();
                bothSubView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                enSubView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                cnSubView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                noneSubView.setTextColor(getResources().getColor(R.color.color_00A0FF));
                trackEvent("c2_app_Prepare_Subtitle", 0);
            }
        });

        // Audio index 0 is labelled English and index 1 Chinese. Index 0 is also what
        // onPlayerStateChanged selects on first ready, matching this entry's label.
        enTrackView.setOnClickListener((v) -> {
            tipView.setText("已切换为英语");
            tipView.setVisibility(VISIBLE);
            tipView.postDelayed(() -> tipView.setVisibility(GONE), 1500);
            trackTextView.setText("英语");
            maskView.setVisibility(GONE);
            hideTrackMenu();
            PlayerManager.getInstance().selectAudioTrack(0);
            enTrackView.setTextColor(getResources().getColor(R.color.color_00A0FF));
            cnTrackView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
            trackEvent("c2_app_Prepare_Audio", 0);
        });

        cnTrackView.setOnClickListener((v) -> {
            tipView.setText("已切换为国语");
            tipView.setVisibility(VISIBLE);
            tipView.postDelayed(() -> tipView.setVisibility(GONE), 1500);
            trackTextView.setText("国语");
            maskView.setVisibility(GONE);
            hideTrackMenu();
            PlayerManager.getInstance().selectAudioTrack(1);
            enTrackView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
            cnTrackView.setTextColor(getResources().getColor(R.color.color_00A0FF));
            trackEvent("c2_app_Prepare_Audio", 1);
        });

        // Toggles by asking the player. The icon itself is updated later, in onPlayerStateChanged.
        playPauseView.setOnClickListener((v) -> {
            if (PlayerManager.getInstance().isPlaying()) {
                PlayerManager.getInstance().pause();
            } else {
                PlayerManager.getInstance().play();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Releasing the thumb seeks to its progress in ms and restarts the 3 s auto-hide.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(hideControlsTask);
                handler.postDelayed(hideControlsTask, 3000);
                PlayerManager.getInstance().seekTo(seekBar.getProgress());
                trackEvent("c2_app_Prepare_Seek", null);
            }
        });

        // setSplitTrack exists only from API 21. Turning it off removes the gap drawn around the
        // thumb.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            seekBar.setSplitTrack(false);
        }

        // Hands the next step to the host through onComplete. The button's text is set by
        // updateEndButton.
        cancelButton.setOnClickListener((v) -> {
            trackEvent("c2_app_Prepare_Complete", null);
            if (listener != null) {
                listener.onComplete();
            }
        });

        // With networkError set, replay is refused and the panel stays up.
        repeatButton.setOnClickListener((v) -> {
            if (this.networkError) {
                ToastUtils.showDefaultToastSafely(context, "网络开小差了，请检查网络设置");
            } else {
                trackEvent("c2_app_Prepare_WatchAgain", null);
                playEndLayout.setVisibility(GONE);
                PlayerManager.getInstance().replay();
            }
        });
    }

    /**
     * Slides the track menu in from 250 dp right of its place. It is made visible first so the
     * slide can be seen.
     */
    private void showTrackMenu() {
        maskView.setVisibility(VISIBLE);
        trackMenuLayout.setVisibility(VISIBLE);
        ObjectAnimator tran = ObjectAnimator.ofFloat(trackMenuLayout, "translationX",
                AppUtils.dpToPx(getContext(), 250.0), 0f);
        AnimatorSet animSet = new AnimatorSet();
        tran.setDuration(AppUtils.calcDurationMillis(15, 30));
        animSet.play(tran);
        animSet.start();
    }

    /**
     * Slides out the same 250 dp and sets GONE only when the animation ends, so the menu stays
     * visible while it moves. Adding the listener after start() still works, because the animation
     * advances on later frames.
     */
    private void hideTrackMenu() {
        ObjectAnimator tran = ObjectAnimator.ofFloat(trackMenuLayout, "translationX",
                0f, AppUtils.dpToPx(getContext(), 250.0));
        AnimatorSet animSet = new AnimatorSet();
        tran.setDuration(AppUtils.calcDurationMillis(15, 30));
        animSet.play(tran);
        animSet.start();
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                trackMenuLayout.setVisibility(GONE);
            }
        });
    }

    private void showSubList() {
        maskView.setVisibility(VISIBLE);
        subListLayout.setVisibility(VISIBLE);
        ObjectAnimator tran = ObjectAnimator.ofFloat(subListLayout, "translationX",
                AppUtils.dpToPx(getContext(), 250.0), 0f);
        AnimatorSet animSet = new AnimatorSet();
        tran.setDuration(AppUtils.calcDurationMillis(15, 30));
        animSet.play(tran);
        animSet.start();
    }

    private void hideSubList() {
        ObjectAnimator tran = ObjectAnimator.ofFloat(subListLayout, "translationX",
                0f, AppUtils.dpToPx(getContext(), 250.0));
        AnimatorSet animSet = new AnimatorSet();
        tran.setDuration(AppUtils.calcDurationMillis(15, 30));
        animSet.play(tran);
        animSet.start();
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                subListLayout.setVisibility(GONE);
            }
        });
    }

    /**
     * Creates one endless linear rotation the first time and reuses it after that. The isRunning
     * check stops a second start from restarting the spin from 0°.
     */
    private void startLoadingAnimation() {
        // 初始化动画（如果未创建）
        if (loadingAnimator == null) {
            loadingAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0f, 359f);
            loadingAnimator.setDuration(1500);
            loadingAnimator.setInterpolator(new LinearInterpolator());
            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }

        if (!loadingAnimator.isRunning()) {
            loadingAnimator.start();
        }
    }


    /**
     * Also cancels any pending auto-hide, so a later showControls starts a fresh 3 s window.
     */
    private void hideControls() {
        handler.removeCallbacks(hideControlsTask);
        topBar.setVisibility(GONE);
        bottomBar.setVisibility(GONE);
    }

    /**
     * Schedules the auto-hide without cancelling an earlier one, so a pending task from before may
     * hide the bars sooner than 3 s.
     */
    private void showControls() {
        topBar.setVisibility(VISIBLE);
        bottomBar.setVisibility(VISIBLE);
        handler.postDelayed(hideControlsTask, 3000);
    }

    /**
     * Hides the bars without touching the handler. It is both posted with a delay and run directly
     * at play end.
     */
    public Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            topBar.setVisibility(GONE);
            bottomBar.setVisibility(GONE);
        }
    };

    /**
     * Keeps only a weak reference to the view and returns early once it is cleared. The class
     * serves as the main-thread queue for this view's delayed runnables and the subtitle loaders.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<PreviewView> viewRef;

        public MainHandler(PreviewView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewView view = viewRef.get();
            if (view == null) return;
        }
    }

    /**
     * Declared before subtitleUpdater's first post but after hideControlsTask. All are plain field
     * initializers, so they are set before the constructor body runs.
     */
    private MainHandler handler = new MainHandler(this);

    /**
     * Looks up the cue for the current video position in each language, shows its text or a space,
     * and then reposts itself. Removing its own callbacks before reposting keeps a single copy
     * queued, even if run() was triggered by another post.
     */
    public Runnable subtitleUpdater = new Runnable() {
        @Override
        public void run() {
            cnSubtitle = SubtitleLoader.getCueAt(videoView.getCurrentPosition());
            enSubtitle = SubtitleParser.getCueAt(videoView.getCurrentPosition());

            currentCnText = " ";
            currentEnText = " ";

            if (cnSubtitle != null) {
                currentCnText = cnSubtitle.getDisplayText();
            }
            if (enSubtitle != null) {
                currentEnText = enSubtitle.getDisplayText();
            }

            cnSubtitleView.setText(currentCnText);
            enSubtitleView.setText(currentEnText);

            // 先移除之前的延时任务，防止堆积
            handler.removeCallbacks(this);
            // 500ms 后再次刷新字幕
            handler.postDelayed(this, 500);
        }
    };

    /**
     * The spinner is hidden on every call and shown again only while buffering, so any other state
     * clears it.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        videoView.refresh();
        loadingView.setVisibility(GONE);
        // 缓冲中
        if (playbackState == 2) {
            loadingView.setVisibility(VISIBLE);
            startLoadingAnimation();
        }

        // 空闲
        if (playbackState == 1) {
            playPauseView.setImageResource(R.drawable.icon_play_pad);
        }

        // 就绪
        if (playbackState == 3) {
            if (playWhenReady) {
                playPauseView.setImageResource(R.drawable.icon_pause_pad);
            } else {
                playPauseView.setImageResource(R.drawable.icon_play_pad);
            }
            // The audio-track label is set up on the first ready state: shown when there are at
            // least two tracks, otherwise INVISIBLE so it keeps its space in the bar. Track 0 is
            // then selected to match the English default.
            if (firstReady) {
                if (PlayerManager.getInstance().getAudioTrackCount() >= 2) {
                    trackTextView.setVisibility(VISIBLE);
                } else {
                    trackTextView.setVisibility(INVISIBLE);
                }
                PlayerManager.getInstance().selectAudioTrack(0);
                firstReady = false;
            }
        }

        // 播放结束
        if (playbackState == 4) {
            // At play end, an open subtitle or track menu is closed along with its mask, and the
            // host is told through onPlayEnd.
            playPauseView.setImageResource(R.drawable.icon_play_pad);
            if(this.showPlayEnd) {
                playEndLayout.setVisibility(VISIBLE);
            }
            if (subListLayout.getVisibility() == VISIBLE) {
                maskView.setVisibility(GONE);
                hideSubList();
                hideControls();
            }
            if (trackMenuLayout.getVisibility() == VISIBLE) {
                maskView.setVisibility(GONE);
                hideTrackMenu();
                hideControls();
            }
            if (this.listener != null) {
                this.listener.onPlayEnd();
            }

            // Runs the hide task directly rather than posting it, so the bars are gone before the
            // end panel is seen. A hide task still pending stays queued.
            hideControlsTask.run();
        }

        // Converts the player's duration to whole seconds on every state change.
        if (PlayerManager.getInstance().getPlayer() != null) {
            durationSeconds = (int) PlayerManager.getInstance().getPlayer().getDuration() / 1000;
        }
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {

    }

    /**
     * Errors show up only in debug builds, as a toast with the exception message.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (AppSettings.getInstance().isDebug()) {
            ToastUtils.showDefaultToastSafely(getContext(), error.getMessage());
        }
    }

    public void pause() {
        PlayerManager.getInstance().pause();
    }

    public void play() {
        PlayerManager.getInstance().play();
    }

    public void setCourseName(String name) {
        this.courseNameView.setText(name);
    }

    /**
     * Releases the shared singleton player, not just this view's use of it.
     */
    public void release() {
        PlayerManager.getInstance().release();
    }


    /**
     * 格式化时间为 mm:ss
     */
    private String formatTime(long timeMs) {
        // 时间未知时按 0 处理
        if (timeMs == -9223372036854775807L) {
            // The remaining time is split into minutes and seconds with rounding to the nearest
            // second. For example, 125600 ms becomes 126 s and shows "02:06".
            timeMs = 0L;
        }
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        long totalSeconds = Math.round(timeMs * 1f / 1000);
        long seconds = totalSeconds % 60;
        // Minutes wrap at 60 and hours are not shown, so 3725000 ms shows "02:05".
        long minutes = (totalSeconds / 60) % 60;
        formatBuilder.setLength(0);
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public int getCurrentPosition() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }


    public interface PreviewListener {
        void onBack();

        void onComplete();

        void onPlayEnd();
    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    /**
     * anotherClass takes precedence over last. When both are true, the button reads "next lesson".
     */
    public void updateEndButton(boolean last, boolean anotherClass) {
        if (anotherClass) {
            cancelButton.setText("下一节课");
        } else if (last) {
            cancelButton.setText("完成");
        } else {
            cancelButton.setText("返回");
        }
    }

    public void setNetWorkState(boolean networkError) {
        this.networkError = networkError;
    }

    /**
     * Only hides the end panel. The onPlayEnd callback still fires.
     */
    public void setShowPlayEndBlock(boolean show) {
        this.showPlayEnd = show;
    }

    /**
     * Sends an analytics event only on phones. The casts require context to be a PreviewActivity,
     * whose course fields build the level string.
     */
    private void trackEvent(String eventName, Integer type) {
        if (!DeviceUtils.isPhone()) {
            return;
        }
        if (context == null) {
            return;
        }

        String refine = null;
        // tagType 0 maps courseType to a name from the array. Otherwise, courseType 5 uses a fixed
        // "SAC" prefix, and any other case uses the courseId. Each form ends with "-" and the
        // level.
        if(((PreviewActivity) context).tagType == 0) {
            String courseName = EventBuilder.getCourseFormalName(((PreviewActivity) context).courseType, new String[]{
                    "NGK", "MIT", "PHC", "PU", "SPH", "ACC", "ACX"
            });
            refine = courseName + "-" + ((PreviewActivity) context).level;
        } else if(((PreviewActivity) context).courseType == 5) {
            refine = "SAC" + "-" + ((PreviewActivity) context).level;
        } else {
            refine = ((PreviewActivity) context).courseId + "-" + ((PreviewActivity) context).level;
        }

        // type may be null for events that have no option code, such as seek, complete and watch
        // again.
        EventBuilder builder = EventBuilder.create(LawApplication.instance, null);
        builder.setEventName(eventName);
        builder.setType(type);
        builder.setStuId();
        builder.setClassSchId(Long.valueOf(((PreviewActivity) context).roomId));
        builder.setCourseLevel(refine);
        builder.send();
    }
}
