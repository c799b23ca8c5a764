/*
 * Hosts a live classroom screen: a courseware WebView, one teacher tile and four student seats,
 * with overlays for countdowns, recording prompts, award animations and a network-check banner.
 * Room updates from handleCommand, handleBroadcast, handleSocketResult and
 * handleSocketResultWithIds all go through refreshRoom, which reassigns seats from the student
 * list and attaches video surfaces cached in surfaceViews. attachVideoView fills that cache and
 * handleUserOffline drains it. Delayed work (countdown steps, overlay hides and the network-check
 * ticker) is posted on the single RoomHandler, so release cancels all of it at once. localUserId
 * stays 0 until setLocalUser runs, and local-seat lookups compare against it.
 */
package com.calmevex.stu.ui.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.calmevex.stu.R;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.EndClassBean;
import com.calmevex.stu.bean.H5ProgressBarBean;
import com.calmevex.stu.bean.H5StageBean;
import com.calmevex.stu.bean.WebSocketResultBean;
import com.calmevex.stu.ui.live.bean.H5EvaluateBean;
import com.calmevex.stu.ui.live.bean.H5MonitorVolume;
import com.calmevex.stu.ui.live.bean.WSGetAward;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.widget.CircleProgressView;
import com.calmevex.stu.widget.EvaluateProgressView;
import com.calmevex.stu.widget.H5ProgressLayout;
import com.calmevex.stu.widget.VolumeView;
import app.core.common.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveRoomLayout extends FrameLayout implements LiveRoomView, LiveStudentView.StudentListener {
  private WebView webView;
  private LiveTeacherView teacherView;
  private FrameLayout webCoverLayout;
  private CircleProgressView circleProgressView;
  private EvaluateProgressView evaluateView;
  private VolumeView volumeView;
  private String courseUrl;
  private ImageView countDownView;
  private TextView webLoadingText;
  private LinearLayout webErrorLayout;
  private ProgressBar webProgressBar;
  private TextView webReloadButton;
  private String studentChannel;
  /**
   * Only shown in the debug text; setLocalUser sets it.
   */
  private int teacherUid = 0;
  private int localUserId;
  /**
   * Multiplier from web-page coordinates to device pixels, read in initViews and 1 if the display
   * query fails.
   */
  private float screenDensity = 1.f;
  private H5ProgressLayout h5ProgressLayout;
  private H5ProgressBarBean progressBean;
  private TextView debugText;
  private TextView netCheckText;
  private View webMaskView;
  /**
   * Position of the local student in the last student list, which is also its seat in
   * studentViews; setFocusMode moves the view at this index.
   */
  private int localUserIndex = 0;
  /**
   * The four seats in fixed order, filled once in initViews. refreshRoom maps list position i to
   * seat i.
   */
  private List<LiveStudentView> studentViews = new ArrayList<>();
  /**
   * Video surfaces keyed by user id, kept so a surface that arrives before its user has a seat can
   * be attached once refreshRoom assigns one.
   */
  private HashMap<Integer, SurfaceView> surfaceViews = new HashMap<>();
  public SVGAParser svgaParser;
  public SVGAImageView svgaAwardView;
  /**
   * Last non-null student list received. An update whose student list is null keeps the previous
   * one.
   */
  private List<WebSocketResultBean.Student> studentList = new ArrayList<>();
  private ImageView crownLightView;
  private ImageView resultImageView;
  private ImageView choiceWinView1;
  private ImageView choiceWinView2;
  /**
   * Remaining steps of the running countdown, shared between startCountDown and each delayed step.
   */
  private int countDown = 3;
  private CountDownListener countDownPlayAudioGoListener;
  private WebSocketResultBean.Teacher teacher;
  /**
   * All timed work in this class is posted here so release can drop it with one call.
   */
  public RoomHandler handler = new RoomHandler(this);
  private int netCheckTick = 0;
  /**
   * Set by setFocusMode; showAward only acts while it is true.
   */
  private boolean focusMode = false;
  /**
   * These five fields exist only in the phone layout and stay null on the pad layout.
   */
  private FrameLayout rootLayout;
  private FrameLayout webLayout;
  private LinearLayout studentsLayout;
  private LinearLayout focusStudentsLayout;
  private List<LiveStudentFocusView> focusViews;

  /**
   * Self-rescheduling loop driven by message 11, once per second. The dots cycle 2, 3, 1, and
   * trailing spaces keep the text width constant. Only showNetCheckResult or release stops it.
   */
  private void tickNetCheck() {
    netCheckTick++;
    switch (netCheckTick % 3) {
      case 1:
        netCheckText.setText("网络状况检测中.. ");
        break;
      case 2:
        netCheckText.setText("网络状况检测中...");
        break;
      case 0:
        netCheckText.setText("网络状况检测中.  ");
        break;
    }
    handler.sendEmptyMessageDelayed(11, 1000);
  }

  /**
   * Any exception is printed and ignored, so a debug refresh never stops refreshRoom or
   * loadCourseware from finishing.
   */
  private void updateDebugInfo() {
    try {
      String videoInfo = "课件：" + courseUrl
          + "\n主频道 学生频道：" + studentChannel
          + "\n子频道 老师频道：" + teacherUid;
      debugText.setText(videoInfo);
      teacherView.updateDebugInfo();
      for (LiveStudentView studentView : studentViews) {
        studentView.updateDebugInfo();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Callbacks toward the host: onOperation comes from seat team clicks, onOperationChanged from
   * seat mute clicks and onH5ProgressClick from the H5 progress layout.
   */
  public interface LiveRoomListener {
    void onOperation(int operation);

    void onOperationChanged(int operation, boolean b);

    void onH5ProgressClick(int index);
  }

  private LiveRoomListener listener;

  public void setListener(LiveRoomListener listener) {
    this.listener = listener;
  }

  /**
   * Rebuilds every seat and the teacher tile from one room update; parts the update leaves null
   * keep their previous values.
   */
  private void refreshRoom(WebSocketResultBean webSocketResultBean) {
    if (webSocketResultBean == null) return;
    int i;
    // If the local user appears twice, the last match wins; if absent, the previous index is kept.
    if (webSocketResultBean.student != null) {
      for (i = 0; i < webSocketResultBean.student.size(); i++) {
        if (webSocketResultBean.student.get(i).userId == localUserId) {
          localUserIndex = i;
        }
      }
    }
    // All four seats are cleared first, so seats past the end of a shorter list end up empty.
    for (i = 0; i < 4; i++) {
      studentViews.get(i).setStudent(null);
    }

    if (webSocketResultBean.student != null) {
      studentList.clear();
      studentList.addAll(webSocketResultBean.student);
    }
    if (studentList != null) {
      // Only the first four students get seats; any further entries stay in studentList but are
      // not shown.
      for (i = 0; i < studentList.size(); i++) {
        if (i < 4) {
          WebSocketResultBean.Student student = studentList.get(i);
          // A seat that already has a surface keeps it; the cached surface is used only when the
          // seat has none.
          if (studentViews.get(i).videoSurface == null && student != null && surfaceViews.get(student.userId) != null) {
            studentViews.get(i).setVideoSurface(surfaceViews.get(student.userId));
          }
          studentViews.get(i).setStudent(student);
        }
      }
    }
    // Focus views take the other students in list order, skipping the local user. For example, [A,
    // local, B] fills view 0 with A and view 1 with B, and the loop below clears view 2.
    if (focusViews != null && studentList != null) {
      int index = 0;
      for (i = 0; i < studentList.size(); i++) {
        WebSocketResultBean.Student student = studentList.get(i);
        if (student != null && student.userId != localUserId) {
          if (focusViews != null && index < focusViews.size()) {
            focusViews.get(index).setStudent(student);
            index++;
          }
        }
      }
      for (; index < focusViews.size(); index++) {
        focusViews.get(index).setStudent(null);
      }
    }
    // A missing teacher in the update keeps the previous teacher object.
    if (webSocketResultBean.teacher != null) {
      teacher = webSocketResultBean.teacher;
    }
    // The teacher surface shows only while online is nonzero, including when the teacher object is
    // null.
    if (teacher != null && teacher.online != 0) {
      if (teacherView.videoSurface != null) {
        teacherView.videoSurface.setVisibility(VISIBLE);
      }
    } else {
      if (teacherView.videoSurface != null) {
        teacherView.videoSurface.setVisibility(GONE);
      }
    }

    if (teacherView.videoSurface == null
        && teacher != null
        && surfaceViews.get(teacher.userId) != null) {
      teacherView.setVideoSurface(surfaceViews.get(teacher.userId));
    }
    teacherView.setTeacher(teacher);

    updateDebugInfo();
  }

  /**
   * Maps the label to an asset; any other label does nothing. Sizes follow an 800-wide design:
   * with the web view at 1600 x 900, the award is 840 x 1050 with left margin 380 and top margin
   * -320.
   */
  private void playAwardSvga(String vgaType) {
    String awardSvga = "";
    if ("Good job".equals(vgaType)) {
      awardSvga = "goodjob3.svga";
    } else if ("Nice try".equals(vgaType)) {
      awardSvga = "nicetry3.svga";
    } else if ("Excellent".equals(vgaType)) {
      awardSvga = "excellent3.svga";
    }

    if (!TextUtils.isEmpty(awardSvga)) {
      // Any running award is stopped before the new one starts in the same view.
      svgaAwardView.stopAnimation();
      svgaAwardView.setVisibility(View.GONE);
      svgaAwardView.setVisibility(View.VISIBLE);

      int w = webView.getWidth();
      int h = webView.getHeight();

      int awardW = (int) (w * 420f / 800f);
      int awardH = (int) (awardW * 525f / 420f);
      // The layout params are changed in place and apply on the view's next layout pass.
      LayoutParams lp = (LayoutParams) svgaAwardView.getLayoutParams();
      lp.width = awardW;
      lp.height = awardH;
      lp.leftMargin = (int) (190f * w / 800f);
      lp.topMargin = -(int) (160f * h / 450f);
      // Plays the animation twice.
      svgaAwardView.setLoops(2);
      // Decoding is asynchronous; the drawable is set and started only in onComplete, and on a
      // parse error nothing is drawn.
      svgaParser.decodeFromAssets(awardSvga, new SVGAParser.ParseCallback() {
        @Override
        public void onComplete(SVGAVideoEntity svgaVideoItem) {
          SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
          SVGADrawable drawable = new SVGADrawable(svgaVideoItem, dynamicEntity);
          svgaAwardView.setImageDrawable(drawable);
          svgaAwardView.startAnimation();
        }

        @Override
        public void onError() {
        }
      });
    }
  }

  /**
   * Runs once per second by re-posting itself, counting countDown down to zero. Values above 3
   * still show the "3" image. For example, startCountDown(3) shows 3, 2, 1, then the result about 3
   * seconds in.
   */
  private void startCountDownAnimation(int type) {
    countDownView.setVisibility(View.VISIBLE);
    // Each step grows from 1 to 1.5 times size while fading to half opacity over one second.
    ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(countDownView, "scaleX", 1f, 1.5f);
    ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(countDownView, "scaleY", 1f, 1.5f);
    ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(countDownView, "alpha", 1f, 0.5f);
    if (countDown == 1) {
      countDownView.setImageResource(R.drawable.pd_countdown_1);
    } else if (countDown == 2) {
      countDownView.setImageResource(R.drawable.pd_countdown_2);
    } else {
      countDownView.setImageResource(R.drawable.pd_countdown_3);
    }
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.setDuration(1000);
    animatorSet.playTogether(scaleXAnim, scaleYAnim, alphaAnim);
    animatorSet.start();
    // The next step is posted on handler, so release cancels an unfinished countdown.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        countDown--;
        if (countDown <= 0) {
          // Called without a null check, so setCountDownPlayAudioGoListener must be called before
          // startCountDown.
          countDownPlayAudioGoListener.onCountDownEnd();
          showCountDownResult(type);
        } else {
          startCountDownAnimation(type);
        }
      }
    }, 1000);
  }

  /**
   * Type 0 shows the say image and any other type shows the choose image, popping in from zero
   * scale over 500 ms and hiding 1.5 s after the pop ends.
   */
  private void showCountDownResult(int type) {
    if (type == 0) {
      countDownView.setImageResource(R.drawable.say);
    } else {
      countDownView.setImageResource(R.drawable.choose);
    }
    ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(countDownView, "scaleX", 0f, 1f);
    ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(countDownView, "scaleY", 0f, 1f);
    ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(countDownView, "alpha", 1f, 1f);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.setDuration(500);
    animatorSet.playTogether(scaleXAnim, scaleYAnim, alphaAnim);
    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Scale is put back to 1 so the image lingers at its natural size.
        countDownView.setScaleX(1);
        countDownView.setScaleY(1);
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            countDownView.setVisibility(View.GONE);
          }
        }, 1500);
      }
    });
    animatorSet.start();
  }

  /**
   * A userId of 0 returns every seat from the stage. A zero width or height returns only the
   * matching seat, and otherwise the matching seat animates to the given rectangle. Only seats
   * whose student is online (1) are matched.
   */
  @Override
  public void showStage(H5StageBean bean) {
    if (bean == null) return;
    if (bean.userId == 0) {
      for (LiveStudentView studentView : studentViews) {
        studentView.restoreFromStage();
      }
      return;
    }
    if (bean.width == 0 || bean.height == 0) {
      for (LiveStudentView studentView : studentViews) {
        if (studentView.student != null && studentView.student.online == 1 && studentView.student.userId == bean.userId) {
          studentView.restoreFromStage();
        }
      }
    } else {
      for (LiveStudentView studentView : studentViews) {
        if (studentView.student != null && studentView.student.online == 1 && studentView.student.userId == bean.userId) {
          studentView.animateToStage(bean, this, webView, screenDensity);
        }
      }
    }
  }

  public interface UserStopRecordListener {
    void onUserStopRecord();
  }

  private UserStopRecordListener userStopRecordListener;

  public void setUserStopRecordListener(UserStopRecordListener userStopRecordListener) {
    this.userStopRecordListener = userStopRecordListener;
  }

  @Override
  public void showEvaluate(H5EvaluateBean bean) {
    // A centre of -1000 on either axis means there is nothing to place, so the call does nothing.
    if (bean == null || bean.centerX == -1000 || bean.centerY == -1000) return;

    // Page coordinates become device pixels through screenDensity.
    int x = (int) (bean.centerX * screenDensity);
    int y = (int) (bean.centerY * screenDensity);
    // Taps within 1.5 s of showing are ignored, and taps do nothing when userStop is 0.
    final long showTime = System.currentTimeMillis();
    // Every prompt view is hidden first, so only the one chosen by style is left showing.
    circleProgressView.setVisibility(View.GONE);
    volumeView.setVisibility(View.GONE);
    evaluateView.setVisibility(View.GONE);
    // Styles 4, 5 and 6 use the square evaluate view, sized 147/1600 of the web width and centred
    // on the point; a 1600-wide web view gives 147 px. Other styles use the circle plus volume
    // meter.
    if (bean.style == 4 || bean.style == 5 || bean.style == 6) {
      evaluateView.setVisibility(View.VISIBLE);
      int w = webView.getWidth();
      int processW = (int) (w * 147f / 1600f);
      LayoutParams layoutParams = (LayoutParams) evaluateView.getLayoutParams();
      layoutParams.width = processW;
      layoutParams.height = processW;
      layoutParams.leftMargin = x - processW / 2;
      layoutParams.topMargin = y - processW / 2;
      evaluateView.setVisibility(View.VISIBLE);
      evaluateView.setStyle(bean.style);
      evaluateView.setLayout(w, x, y);
      if (bean.colors != null) {
        evaluateView.setColors(bean.colors.foreground, bean.colors.background, bean.colors.microphone);
      }
      evaluateView.start(bean.time);
      evaluateView.setOnClickListener(v -> {
        if (bean.userStop == 0) return;
        if (System.currentTimeMillis() - showTime > 1500) {
          if (userStopRecordListener != null) {
            userStopRecordListener.onUserStopRecord();
          }
          evaluateView.stopAnimation();
          evaluateView.setVisibility(View.GONE);
        }
      });
      // time is in seconds; the view is hidden when it runs out even if the user never tapped.
      handler.postDelayed(() -> {
        evaluateView.stopAnimation();
        evaluateView.setVisibility(View.GONE);
      }, bean.time * 1000);
    } else {
      int w = webView.getWidth();
      circleProgressView.setVisibility(View.VISIBLE);
      circleProgressView.setType(bean.style);
      circleProgressView.setLayout(w, x, y);
      circleProgressView.start(bean.time);
      // A tap here stops recording and hides the views only when a stop listener is set.
      circleProgressView.setOnClickListener(v -> {
        if (bean.userStop == 0) return;
        if (System.currentTimeMillis() - showTime > 1500 && userStopRecordListener != null) {
          userStopRecordListener.onUserStopRecord();
          circleProgressView.setVisibility(View.GONE);
          volumeView.setVisibility(View.GONE);
        }
      });
      volumeView.setVisibility(View.VISIBLE);
      volumeView.setType(bean.style);
      volumeView.setLayout(webView.getWidth(), x, y);

      handler.postDelayed(() -> {
        circleProgressView.setVisibility(View.GONE);
        volumeView.setVisibility(View.GONE);
      }, bean.time * 1000);
    }
  }

  /**
   * Only in focus mode: the focus view showing the awarded student gets the new diamond count, and
   * the local user's count is never written here.
   */
  @Override
  public void showAward(WSGetAward wsGetAward, List<WebSocketResultBean.Student> studentList) {
    if(focusMode) {
      WebSocketResultBean.Student student = wsGetAward.student;
      int userId = student.userId;
      int rewardCount = student.awardCount;
      for(LiveStudentFocusView studentFocusView : focusViews) {
        if (userId == studentFocusView.userId && userId != localUserId) {
          studentFocusView.setDiamondNum(rewardCount);
        }
      }
    }
  }

  /**
   * Holds the layout weakly so queued messages do not keep it alive; once it is collected,
   * messages are dropped. Only what 11, the network-check tick, is handled.
   */
  public static class RoomHandler extends Handler {
    private WeakReference<LiveRoomLayout> layout;

    public RoomHandler(LiveRoomLayout layout) {
      this.layout = new WeakReference<>(layout);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      LiveRoomLayout roomLayout = layout.get();
      if (roomLayout == null) return;

      switch (msg.what) {
        case 11:
          roomLayout.tickNetCheck();
          break;
      }
    }
  }

  /**
   * Type 1 is the crown overlay, type 2 the award at a fixed place and type 3 the award at a given
   * point; other types are ignored.
   */
  @Override
  public void showAwardAnimation(int type, String vgaType, float x, float y) {
    if (type == 1) {
      showCrownAward(vgaType);
    } else if (type == 2) {
      playAwardSvga(vgaType);
    } else if (type == 3) {
      playAwardSvgaAt(vgaType, x, y);
    }
  }

  /**
   * Same asset mapping as playAwardSvga, but sized 560/1600 of the web width with a 560:700 aspect
   * and centred on x and y taken as percentages of the web size.
   */
  private void playAwardSvgaAt(String vgaType, float x, float y) {
    String awardSvga = "";
    if ("Good job".equals(vgaType)) {
      awardSvga = "goodjob3.svga";
    } else if ("Nice try".equals(vgaType)) {
      awardSvga = "nicetry3.svga";
    } else if ("Excellent".equals(vgaType)) {
      awardSvga = "excellent3.svga";
    }

    if (!TextUtils.isEmpty(awardSvga)) {
      svgaAwardView.stopAnimation();
      svgaAwardView.setVisibility(View.GONE);
      svgaAwardView.setVisibility(View.VISIBLE);

      int w = webView.getWidth();
      int h = webView.getHeight();

      int awardW = (int) (w * 560f / 1600f);
      int awardH = (int) (awardW * 700f / 560f);
      LayoutParams lp = (LayoutParams) svgaAwardView.getLayoutParams();
      lp.width = awardW;
      lp.height = awardH;
      // A zero on either axis centres the award. With a 1600 x 900 web view and x=25, y=50, the
      // size is 560 x 700, left is 400 - 280 = 120 and top is 450 - 350 = 100.
      if (x == 0f || y == 0f) {
        lp.leftMargin = (int) (w * 50 / 100f - awardW / 2f);
        lp.topMargin = (int) (h * 50 / 100f - awardH / 2f);
      } else {
        lp.leftMargin = (int) (w * x / 100f - awardW / 2f);
        lp.topMargin = (int) (h * y / 100f - awardH / 2f);
      }

      svgaAwardView.setLoops(2);
      svgaParser.decodeFromAssets(awardSvga, new SVGAParser.ParseCallback() {
        @Override
        public void onComplete(SVGAVideoEntity svgaVideoItem) {
          SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
          SVGADrawable drawable = new SVGADrawable(svgaVideoItem, dynamicEntity);
          svgaAwardView.setImageDrawable(drawable);
          svgaAwardView.startAnimation();
        }

        @Override
        public void onError() {
        }
      });
    }
  }

  /**
   * Seat clicks are forwarded to the host only when a listener is set; otherwise they are dropped.
   */
  @Override
  public void onTeamClick(int operation) {
    if (listener != null) {
      listener.onOperation(operation);
    }
  }

  @Override
  public void onMuteClick(int operation, boolean open) {
    if (listener != null) {
      listener.onOperationChanged(operation, open);
    }
  }

  public interface CountDownListener {
    void onCountDownEnd();
  }

  /**
   * Teacher tile view that award diamond animations use as their start point.
   */
  public View getDiamondStart() {
    return teacherView.diamondStartView;
  }

  @Override
  public void startCountDown(final int counts, int type) {
    // Resets the shared counter, and the first frame shows at once. counts of 0 or less still
    // shows one frame before the result.
    countDown = counts;
    startCountDownAnimation(type);
  }

  /**
   * number is a zero-based seat position, 0 to 3, not the one-based seat index set in initViews.
   */
  public View getStudentView(int number) {
    return studentViews.get(number).diamondIcon;
  }

  /**
   * Returns the seat's diamond count text view.
   */
  public TextView getStudentNameView(int number) {
    return studentViews.get(number).diamondNumText;
  }

  @Override
  public void showMonitorVolume(H5MonitorVolume bean) {
    if (bean == null) return;
    if (bean.centerX == -1000 || bean.centerY == -1000) return;

    // Unlike showEvaluate, coordinates here are converted with dpToPx rather than screenDensity.
    int x = AppUtils.dpToPx(getContext(), bean.centerX);
    int y = AppUtils.dpToPx(getContext(), bean.centerY);
    circleProgressView.setType(1);
    circleProgressView.setVisibility(View.VISIBLE);
    circleProgressView.setLayout(webView.getWidth(), x, y);
    volumeView.setType(1);
    volumeView.setVisibility(View.VISIBLE);
    // The gap between volume bars is scaled by screenDensity.
    volumeView.setLayout(webView.getWidth(), x, y, (int) (bean.gap * screenDensity));
    // Total seconds rounded to nearest: interval 0.5 and count 3 give 1.5 + 0.5 = 2.0, so 2 s.
    int time = (int) (bean.interval * bean.count + 0.5f);
    circleProgressView.start(time);
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        circleProgressView.setVisibility(View.GONE);
        volumeView.setVisibility(View.GONE);
      }
    }, time * 1000);
  }

  /**
   * Shows a rotating light with a crown over a choice centred on the page point. With an 800-wide
   * web view, w is 300 and l is 150; at density 2 and a point of (100, 200), the light sits at
   * left 50 and top 175, and the crown at left 125 and top 250.
   */
  @Override
  public void showChoiceWinCrown(float leftCentX, float leftCentY) {
    choiceWinView1.setBackgroundResource(R.drawable.kj_crownlight);
    choiceWinView2.setBackgroundResource(R.drawable.kj_crown);
    int cupWidth = webView.getWidth();

    int w = (cupWidth * 3) / 8;
    int l = w / 2;
    float fixed = screenDensity;
    FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(w, w);
    lp1.setMargins((int) ((int) (leftCentX * fixed) - l + 0.5f), (int) ((int) (leftCentY * fixed) - w + w / 4 + 0.5f), 0, 0);
    choiceWinView1.setLayoutParams(lp1);
    FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(l, l);
    lp2.setMargins((int) ((int) (leftCentX * fixed) - w / 4 + 0.5f), (int) ((int) (leftCentY * fixed) - l + 0.5f), 0, 0);
    choiceWinView2.setLayoutParams(lp2);
    choiceWinView1.setVisibility(VISIBLE);
    choiceWinView2.setVisibility(VISIBLE);
    // The light turns half a circle over two seconds while the web mask blocks the page, then both
    // images and the mask hide.
    ObjectAnimator animator = ObjectAnimator.ofFloat(choiceWinView1, "rotation", 0, 180).setDuration(2000);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        webMaskView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        choiceWinView1.setVisibility(GONE);
        choiceWinView2.setVisibility(GONE);
        webMaskView.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });
    animatorSet.play(animator);
    animatorSet.setDuration(2000);
    animatorSet.start();
  }

  /**
   * Each call adds a new pair of views centred in the web cover (gravity 17 is centre, -2 is wrap
   * content) and removes them after a two-second spin; labels other than the two handled do
   * nothing.
   */
  private void showCrownAward(String vgaType) {
    if ("Good job".equals(vgaType)) {
      crownLightView = new ImageView(getContext());
      webCoverLayout.addView(crownLightView);
      resultImageView = new ImageView(getContext());
      webCoverLayout.addView(resultImageView);
      crownLightView.setBackground(getContext().getResources().getDrawable(R.drawable.kj_crownlight));
      resultImageView.setBackground(getContext().getResources().getDrawable(R.drawable.lj_goodjob_normal));
      // The end listener uses these captured views, so it removes the pair from this call even if
      // a later call has replaced the fields.
      final ImageView crownLight = crownLightView;
      final ImageView resultImage = resultImageView;
      FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(-2, -2);
      lp1.gravity = 17;
      crownLightView.setLayoutParams(lp1);
      FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(-2, -2);
      lp2.gravity = 17;
      resultImageView.setLayoutParams(lp2);
      crownLightView.setVisibility(VISIBLE);
      resultImageView.setVisibility(VISIBLE);
      ObjectAnimator animator = ObjectAnimator.ofFloat(crownLightView, "rotation", 0, 180).setDuration(2000);
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
          webMaskView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          try {
            crownLight.setVisibility(GONE);
            resultImage.setVisibility(GONE);
            webCoverLayout.removeView(crownLight);
            webCoverLayout.removeView(resultImage);
            webMaskView.setVisibility(View.GONE);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
      });
      animatorSet.play(animator);
      animatorSet.setDuration(2000);
      animatorSet.start();
    } else if ("Nice try".equals(vgaType)) {
      crownLightView = new ImageView(getContext());
      webCoverLayout.addView(crownLightView);
      resultImageView = new ImageView(getContext());
      webCoverLayout.addView(resultImageView);
      crownLightView.setBackground(getContext().getResources().getDrawable(R.drawable.kj_crownlight));
      resultImageView.setBackground(getContext().getResources().getDrawable(R.drawable.kj_nice_try_normal));
      final ImageView crownLight = crownLightView;
      final ImageView resultImage = resultImageView;
      FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(-2, -2);
      lp1.gravity = 17;
      crownLightView.setLayoutParams(lp1);
      FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(-2, -2);
      lp2.gravity = 17;
      resultImageView.setLayoutParams(lp2);
      crownLightView.setVisibility(VISIBLE);
      resultImageView.setVisibility(VISIBLE);
      ObjectAnimator animator = ObjectAnimator.ofFloat(crownLightView, "rotation", 0, 180).setDuration(2000);
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
          webMaskView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          try {
            crownLight.setVisibility(GONE);
            resultImage.setVisibility(GONE);
            webCoverLayout.removeView(crownLight);
            webCoverLayout.removeView(resultImage);
          } catch (Exception e) {
            e.printStackTrace();
          }
          // This branch also clears the fields once its views are removed.
          crownLightView = null;
          resultImageView = null;
          webMaskView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
      });
      animatorSet.play(animator);
      animatorSet.setDuration(2000);
      animatorSet.start();
    }
  }

  /**
   * Every constructor inflates the views through initViews.
   */
  public LiveRoomLayout(Context context) {
    super(context);
    initViews(context);
  }

  public LiveRoomLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public LiveRoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  private void initViews(Context context) {
    // Phones and pads inflate different layouts; both must contain every id looked up below.
    View view = LayoutInflater.from(context).inflate(DeviceUtils.isPhone() ? R.layout.live_room_layout : R.layout.live_room_layout_pad, this, true);
    webView = view.findViewById(R.id.wbView);
    LiveStudentView studentView1 = view.findViewById(R.id.lsvStudent1);
    // Seat indices are one-based here while studentViews positions are zero-based.
    studentView1.setIndex(1);
    studentView1.setListener(this);
    LiveStudentView studentView2 = view.findViewById(R.id.lsvStudent2);
    studentView2.setIndex(2);
    studentView2.setListener(this);
    LiveStudentView studentView3 = view.findViewById(R.id.lsvStudent3);
    studentView3.setIndex(3);
    studentView3.setListener(this);
    LiveStudentView studentView4 = view.findViewById(R.id.lsvStudent4);
    studentView4.setIndex(4);
    studentView4.setListener(this);
    teacherView = view.findViewById(R.id.ltvTeacher);

    studentViews.add(studentView1);
    studentViews.add(studentView2);
    studentViews.add(studentView3);
    studentViews.add(studentView4);
    for (LiveStudentView studentView : studentViews) {
      studentView.onStage = false;
    }
    webCoverLayout = view.findViewById(R.id.flWebCover);
    webMaskView = view.findViewById(R.id.vWebMask);
    circleProgressView = view.findViewById(R.id.cpvProgress);
    volumeView = view.findViewById(R.id.vvVolume);
    countDownView = view.findViewById(R.id.ivCountDown);
    choiceWinView1 = view.findViewById(R.id.ivChoiceWin1);
    choiceWinView2 = view.findViewById(R.id.ivChoiceWin2);
    webProgressBar = view.findViewById(R.id.pbWebProgress);
    webLoadingText = view.findViewById(R.id.tvWebLoading);
    webErrorLayout = view.findViewById(R.id.llWebError);
    webReloadButton = view.findViewById(R.id.tvWebReload);
    // The reload button reloads the last URL given to loadCourseware. It does nothing before one
    // has been set.
    webReloadButton.setOnClickListener(v -> {
      if (!TextUtils.isEmpty(courseUrl)) {
        webView.loadUrl(courseUrl);
      }
    });
    h5ProgressLayout = view.findViewById(R.id.h5ProgressLayout);
    netCheckText = view.findViewById(R.id.tvNetCheck);
    svgaAwardView = (SVGAImageView) view.findViewById(R.id.svgaViewAward3);
    evaluateView = view.findViewById(R.id.evaluateProgressView);
    svgaParser = new SVGAParser(context);

    try {
      // Density comes from the application's window manager; any failure falls back to 1.
      WindowManager windowManager = (WindowManager) LawApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(metrics);
      screenDensity = metrics.density;
    } catch (Exception e) {
      screenDensity = 1;
    }

    debugText = findViewById(R.id.tvDebugWeb);

    // Focus-mode views exist only in the phone layout, so focusViews stays null on pads and
    // refreshRoom skips it.
    if(DeviceUtils.isPhone()) {
      rootLayout = findViewById(R.id.flRoot);
      webLayout = findViewById(R.id.flWeb);
      studentsLayout = findViewById(R.id.llStudents);
      focusStudentsLayout = findViewById(R.id.llFocusStudents);
      focusViews = new ArrayList<>();
      focusViews.add(findViewById(R.id.studentFocusView1));
      focusViews.add(findViewById(R.id.studentFocusView2));
      focusViews.add(findViewById(R.id.studentFocusView3));
    }
  }

  public WebView getWebView() {
    return webView;
  }

  /**
   * Shows the loading state and hides any error panel.
   */
  public void showWebLoading() {
    webProgressBar.setVisibility(VISIBLE);
    webLoadingText.setVisibility(VISIBLE);
    webErrorLayout.setVisibility(GONE);
  }

  public void showNetCheck() {
    if (netCheckText.getVisibility() == VISIBLE) {
      return;
    }
    netCheckText.setVisibility(VISIBLE);
    // Slides the banner down from 51 dp above its place over 350 ms; a call while it is visible
    // does nothing.
    ObjectAnimator animator = ObjectAnimator.ofFloat(netCheckText, "translationY", AppUtils.dipToPx(-51), 0f);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(animator);
    animatorSet.setDuration(350);
    animatorSet.start();
  }

  /**
   * The teacher and seat views each flip their own debug state, independent of whether debugText
   * was visible.
   */
  public void toggleDebugInfo() {
    if (debugText.getVisibility() == VISIBLE) {
      debugText.setVisibility(GONE);
    } else {
      debugText.setVisibility(VISIBLE);
    }
    teacherView.toggleDebugInfo();
    for (LiveStudentView studentView : studentViews) {
      studentView.toggleDebugInfo();
    }
  }

  public void setCountDownPlayAudioGoListener(CountDownListener countDownPlayAudioGoListener) {
    this.countDownPlayAudioGoListener = countDownPlayAudioGoListener;
  }

  @Override
  public void handleCommand(WebSocketResultBean result) {
    refreshRoom(result);
  }

  @Override
  public void handleBroadcast(WebSocketResultBean result) {
    refreshRoom(result);
  }

  @Override
  public void evaluateJs(String jsString, ValueCallback<String> callback) {
    // API 19 and above uses evaluateJavascript with the callback; older versions pass the string
    // to loadUrl and the callback is not called.
    if (webView == null) return;
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
      webView.evaluateJavascript(jsString, callback);
    } else {
      webView.loadUrl(jsString);
    }
  }

  @Override
  public void showProgressBar(H5ProgressBarBean bean) {
    // The bean is stored even when null. Sizes come from the web cover's last measurement and are
    // 0 before the first layout pass.
    progressBean = bean;
    if (progressBean == null) return;
    h5ProgressLayout.start(progressBean, webCoverLayout.getMeasuredWidth(), webCoverLayout.getMeasuredHeight(), index -> {
      if (listener != null) {
        listener.onH5ProgressClick(index);
      }
    });
  }

  @Override
  public void showNotice(String message) {
  }

  @Override
  public void loadCourseware(String courseUrl) {
    // The URL is kept even if the WebView is null, so the debug text and the reload button can use
    // it.
    this.courseUrl = courseUrl;
    if (webView != null) {
      webView.loadUrl(courseUrl);
    }
    updateDebugInfo();
  }

  /**
   * Replaces the loading state with the error panel, whose reload button retries courseUrl.
   */
  public void showWebError() {
    webProgressBar.setVisibility(GONE);
    webLoadingText.setVisibility(GONE);
    webErrorLayout.setVisibility(VISIBLE);
  }

  @Override
  public void logEvent(String log) {
  }

  @Override
  public void handleSocketResultWithIds(WebSocketResultBean webSocketResultBean, ArrayList<String> openStudentIds) {
    // The channel name is stored only for the debug text.
    studentChannel = webSocketResultBean.channelName;
    refreshRoom(webSocketResultBean);
    // Ids are matched as decimal strings against each seated student. Matching seats are set
    // muted, and this loop never unmutes a seat.
    for (String openStudentId : openStudentIds) {
      for (LiveStudentView liveStudentView : studentViews) {
        if (liveStudentView.student != null && String.valueOf(liveStudentView.student.userId).equals(openStudentId)) {
          liveStudentView.muted = true;
          liveStudentView.refreshView();
        }
      }
    }
  }

  @Override
  public void handleSocketResult(WebSocketResultBean webSocketResultBean) {
    refreshRoom(webSocketResultBean);
  }

  @Override
  public void updateUserVolume(int uid, int volume) {
    // Only the seat at the local user's position is updated, and only when that student is online
    // and uid is the local user.
    for (int i = 0; i < studentList.size(); i++) {
      if (studentList.get(i).userId == localUserId && studentList.get(i).online == 1 && studentList.get(i).userId == uid) {
        studentViews.get(i).updateVolume(volume);
      }
    }
  }

  /**
   * Only the local user id and teacher uid are stored; the channel, course and surface ids are not
   * used.
   */
  public void setLocalUser(int channelId, int classCourseId, int localUserId, int teacherUid, int screenSurfaceId) {
    this.localUserId = localUserId;
    this.teacherUid = teacherUid;
  }

  @Override
  public void clearAwardAnimation() {
    // An award animation left visible is cleared, so it does not reappear stuck mid-play.
    if (svgaAwardView != null) {
      if (svgaAwardView.getVisibility() == View.VISIBLE) {
        if (svgaAwardView.isAnimating()) {
          svgaAwardView.stopAnimation();
        }
        svgaAwardView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void showEvaluateError() {
  }

  @Override
  public void onPageWillTurn() {
    // Same as clearAwardAnimation: an award still showing is stopped and hidden before the page
    // turns.
    if (svgaAwardView != null) {
      if (svgaAwardView.getVisibility() == View.VISIBLE) {
        if (svgaAwardView.isAnimating()) {
          svgaAwardView.stopAnimation();
        }
        svgaAwardView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void showTeacherChanged() {
  }

  /**
   * Surfaces are cached by uid so that refreshRoom can attach them to seats assigned later.
   * handleUserOffline drops the entry when the user goes offline.
   */
  @Override
  public void attachVideoView(int uid, SurfaceView surface) {
    if (surface == null) return;
    surfaceViews.put(uid, surface);
    Logger.debug("----> onAgoraUserJoined " + uid + "; SurfaceView " + surface);
    // The teacher's surface is drawn above other surfaces and media overlays.
    if (teacher != null && uid == teacher.userId) {
      surface.setZOrderOnTop(true);
      surface.setZOrderMediaOverlay(true);
    }
    // A view can have only one parent, so the surface is detached before a seat adds it.
    ViewGroup parent = (ViewGroup) surface.getParent();
    if (parent != null) {
      parent.removeView(surface);
    }
    // Matches on the seat's userId, and only the first matching seat takes the surface.
    for (LiveStudentView studentView : studentViews) {
      if (studentView.userId == uid) {
        studentView.setVideoSurface(surface);
        break;
      }
    }
    if (teacherView.userId == uid) {
      teacherView.setVideoSurface(surface);
    }
  }

  @Override
  public void setVideoState(int uid) {
    // Every seat with this uid, and the teacher tile if it matches, is told its stream is ready.
    for (LiveStudentView studentView : studentViews) {
      if (studentView.userId == uid) {
        studentView.onStreamReady();
      }
    }
    if (teacherView.userId == uid) {
      teacherView.onStreamReady();
    }
  }

  @Override
  public void setAudioState(int volume) {
    // Volume is only applied while the meter is visible.
    if (volumeView != null && volumeView.getVisibility() == View.VISIBLE) {
      volumeView.setVolume(volume);
    }
  }

  /**
   * The cached surface is dropped and that user's stream is stopped.
   */
  @Override
  public void handleUserOffline(int uid) {
    Logger.debug("----> onUserOffline " + uid);
    surfaceViews.remove(uid);
    for (LiveStudentView studentView : studentViews) {
      if (studentView.userId == uid) {
        studentView.stopStream();
      }
    }
    if (teacherView.userId == uid) {
      teacherView.stopStream();
    }
  }

  @Override
  public void showVideoTimeout(int timeoutSeconds) {
  }

  @Override
  public void showWarning(String msg) {

  }

  @Override
  public void showEndClass(EndClassBean endClassBean, List<WebSocketResultBean.Student> students, int myPosition) {
    // Only the teacher tile is marked offline; the other arguments are not used.
    teacherView.markOffline();
  }

  @Override
  public void showNetCheckResult(int courseRank, int videoRank) {
    // Stops the checking ticker before showing the result.
    handler.removeMessages(11);
    String video = NetDetectManager.qualityLabel(videoRank);
    String course = NetDetectManager.qualityLabel(courseRank);
    SpannableStringBuilder builder = new SpannableStringBuilder("视频网络：" + video + "\n课件网络：" + course);
    // Each label follows a five-character prefix. With both labels 差, the text is 13 characters:
    // the video span covers 5 to 6, and the course span starts at 1 + 5 + 1 + 5 = 12 and runs to
    // the end.
    if (video.equals("差")) {
      builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 5, video.length() + 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }
    if (course.equals("差")) {
      builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), video.length() + 5 + 1 + 5, builder.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }
    netCheckText.setText(builder);
    // The result stays for five seconds before the banner slides away.
    handler.postDelayed(() -> {
      hideNetCheck();
    }, 5000);
  }

  public void release() {
    // Drops every pending countdown step, delayed hide and network-check tick before the WebView
    // is torn down.
    handler.removeCallbacksAndMessages(null);
    if (surfaceViews != null) {
      surfaceViews.clear();
    }
    if (webView != null) {
      // Cookies, WebView databases and caches are cleared and JavaScript is disabled before
      // destroy; any failure is printed and the rest of the teardown is skipped.
      try {
        CookieSyncManager.createInstance(getContext());
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getContext().deleteDatabase("WebView.db");
        getContext().deleteDatabase("WebViewCache.db");
        webView.clearCache(true);
        webView.clearFormData();
        getContext().getCacheDir().delete();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);
        webView.destroy();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void hideLoading() {

  }

  @Override
  public void showToast(String msg) {

  }

  @Override
  public void finishWithMessage(String msg) {

  }

  /**
   * The long id is compared with each seat's int userId; every matching seat gets the mute state.
   */
  public void onMuteClickInternal(long userId, boolean stop) {
    for (LiveStudentView studentView : studentViews) {
      if (studentView.userId == userId) {
        studentView.setMuted(stop);
      }
    }
  }

  public void setToolsTheme(boolean light) {
    // Does nothing on the pad layout, where focusStudentsLayout is null.
    if (focusStudentsLayout != null) {
      if (light) {
        focusStudentsLayout.setBackgroundResource(R.drawable.bg_live_room_tools_light_phone);
      } else {
        focusStudentsLayout.setBackgroundResource(R.drawable.bg_live_room_tools_night_phone);
      }
    }
  }

  @Override
  public void showStartWaitDialog() {

  }

  @Override
  public void showTeacherChanging() {

  }

  @Override
  public void updateNetworkSignal(int txQuality, int rxQuality) {

  }

  @Override
  public void showNetCheckStarted() {
    // Starts the ticker chain that only showNetCheckResult or release stops.
    netCheckText.setText("网络状况检测中.  ");
    handler.sendEmptyMessageDelayed(11, 1000);
  }

  public void setWebProgress(int progress) {
    // At 100 the bar and text hide; other values only move the bar and do not show it again.
    if (progress == 100) {
      webProgressBar.setVisibility(GONE);
      webLoadingText.setVisibility(GONE);
    } else {
      webProgressBar.setProgress(progress);
    }
  }

  public void hideNetCheck() {
    if (netCheckText.getVisibility() == GONE) {
      return;
    }
    // Slides the banner 71 dp up over 350 ms and then hides it; showNetCheck starts again from -51
    // dp.
    ObjectAnimator animator = ObjectAnimator.ofFloat(netCheckText, "translationY", 0f, AppUtils.dipToPx(-71));
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(animator);
    animatorSet.setDuration(350);
    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        netCheckText.setVisibility(GONE);
      }
    });
    animatorSet.start();
  }

  /**
   * Uses phone-only views, and any exception is printed and ignored.
   */
  public void setFocusMode(boolean isFocusMode) {
    try {
      focusMode = isFocusMode;
      teacherView.setFocused(isFocusMode);
      studentViews.get(localUserIndex).setUserInfoPadding(isFocusMode);
      if(isFocusMode) {
        LayoutParams layoutParams = (LayoutParams)webLayout.getLayoutParams();
        // Scaling with the pivot at 0,0 enlarges the web area by 1.213 from its top-left corner;
        // setting the params again asks for a new layout.
        webLayout.setScaleX(1.213f);
        webLayout.setScaleY(1.213f);
        webLayout.setPivotX(0);
        webLayout.setPivotY(0);
        webLayout.setLayoutParams(layoutParams);
        layoutParams = (LayoutParams)teacherView.getLayoutParams();
        layoutParams.width = AppUtils.dipToPx(133);
        layoutParams.height = AppUtils.dipToPx(107);
        teacherView.setLayoutParams(layoutParams);
        studentsLayout.setVisibility(GONE);
        // The local seat moves into the root at the top end, with a 107 dp top margin equal to the
        // shrunken teacher height, so it sits just below the teacher.
        if (studentViews.get(localUserIndex).getParent() != null) {
          ((ViewGroup)studentViews.get(localUserIndex).getParent()).removeView(studentViews.get(localUserIndex));
          LayoutParams params = new LayoutParams(AppUtils.dipToPx(133), AppUtils.dipToPx(106));
          params.gravity = Gravity.END;
          params.setMargins(0, AppUtils.dipToPx(107), 0, 0);
          rootLayout.addView(studentViews.get(localUserIndex), params);
        }
        focusStudentsLayout.setVisibility(VISIBLE);
      } else {
        LayoutParams layoutParams = (LayoutParams)webLayout.getLayoutParams();
        webLayout.setScaleX(1.0f);
        webLayout.setScaleY(1.0f);
        webLayout.setPivotX(0);
        webLayout.setPivotY(0);
        webLayout.setLayoutParams(layoutParams);
        layoutParams = (LayoutParams)teacherView.getLayoutParams();
        layoutParams.width = AppUtils.dipToPx(179);
        layoutParams.height = AppUtils.dipToPx(244);
        teacherView.setLayoutParams(layoutParams);
        studentsLayout.setVisibility(VISIBLE);
        // The local seat goes back into the student row at its list position, for example index 1
        // puts it second.
        if (studentViews.get(localUserIndex).getParent() != null) {
          ((ViewGroup)studentViews.get(localUserIndex).getParent()).removeView(studentViews.get(localUserIndex));
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dipToPx(139), AppUtils.dipToPx(108));
          studentsLayout.addView(studentViews.get(localUserIndex), localUserIndex, params);
        }
        focusStudentsLayout.setVisibility(GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
