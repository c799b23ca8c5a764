/*
 * A tile that shows one student's video in the live room. Over the video it draws a background
 * image, a status mask, a mute toggle, a team icon, the name and diamond count, and a volume meter
 * for the local student. setMuted, onStreamReady, stopStream, setVideoSurface and both stage moves
 * end in setStudent, which works out every overlay's visibility from the student bean and the
 * streamReady, muted and onStage flags. animateToStage moves the SurfaceView into a given stage
 * layout and animates it onto a stage rectangle; restoreFromStage plays that in reverse and puts
 * the view back. Taps on the mute and team icons go to a StudentListener with the tile's userId.
 */
package com.calmevex.stu.ui.live;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.H5StageBean;
import com.calmevex.stu.bean.WebSocketResultBean;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DeviceUtils;

import app.config.AppSettings;

public class LiveStudentView extends FrameLayout {
  /**
   * Slot position. It picks the default background in getDefaultImage and the horizontal offset
   * step in animateToStage.
   */
  private int           index;
  private FrameLayout   rootLayout;

  public  SurfaceView      videoSurface;

  private StudentListener  listener;
  /**
   * True from onStreamReady until stopStream. While false, the mask shows the connecting text and
   * the surface is hidden.
   */
  private boolean          streamReady     = false;
  private ImageView        backgroundImage;
  private TextView         videoMask;
  private ImageView        muteButton;
  private LiveVolumeView   volumeView;
  private ImageView        teamIcon;
  private LinearLayout     userInfoLayout;
  private TextView         nameText;
  public  ImageView        diamondIcon;
  public  TextView         diamondNumText;
  private TextView         debugText;

  /**
   * Null means no student has entered this slot yet; setStudent then hides everything except the
   * background.
   */
  public  WebSocketResultBean.Student student;
  /**
   * Copied from the student only when one is set. A later null student keeps the last id, so
   * listener callbacks still carry it.
   */
  public  int                         userId;
  /**
   * Set by animateToStage and cleared only when restoreFromStage's animation ends. While true, the
   * mask shows the on-stage text.
   */
  public  boolean                     onStage;
  public  boolean                     muted           = false;
  /**
   * Targets computed by animateToStage and reused by restoreFromStage as start values, so the
   * reverse animation starts where the forward one stopped.
   */
  private float                       offsetX         = 0;
  private float                       offsetY         = 0;
  private float                       scaleX          = 1;
  private float                       scaleY          = 1;

  /**
   * Index 2, 3 and 4 have their own backgrounds; 1 and any other value use the first one.
   */
  private int getDefaultImage() {
    switch (index) {
      case 2: return R.drawable.live_room_bg_stu_2;
      case 3: return R.drawable.live_room_bg_stu_3;
      case 4: return R.drawable.live_room_bg_stu_4;
      default: return R.drawable.live_room_bg_stu_1;
    }
  }

  public LiveStudentView(Context context) {
    super(context);
    initView(context);
  }

  public LiveStudentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public void setListener(StudentListener listener) {
    this.listener = listener;
  }

  /**
   * Inflates the phone or pad layout into this view, so both layouts must define every id looked
   * up below.
   */
  private void initView(Context context) {
    View rootView = null;
    if (DeviceUtils.isPhone()) {
      rootView = LayoutInflater.from(context).inflate(R.layout.live_student_view, this, true);
    } else {
      rootView = LayoutInflater.from(context).inflate(R.layout.live_student_view_pad, this, true);
    }

    rootLayout = rootView.findViewById(R.id.flRoot);
    backgroundImage = rootView.findViewById(R.id.ivBackground);
    videoMask = rootView.findViewById(R.id.tvVideoMask);
    muteButton = rootView.findViewById(R.id.ivVideoMute);
    volumeView = rootView.findViewById(R.id.volumeView);
    teamIcon = rootView.findViewById(R.id.ivTeam);
    userInfoLayout = rootView.findViewById(R.id.llUserInfo);
    nameText = rootView.findViewById(R.id.tvName);
    diamondIcon = rootView.findViewById(R.id.ivDiamond);
    diamondNumText = rootView.findViewById(R.id.tvDiamondNum);
    debugText = rootView.findViewById(R.id.tvDebug);

    // Android 5.0 按压动画
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      StateListAnimator stateListAnimator = AnimatorInflater.loadStateListAnimator(context, R.animator.live_room_press_animator);
      muteButton.setStateListAnimator(stateListAnimator);
    }
    // Sets the meter's full scale to 255, so updateVolume values are drawn as a fraction of 255.
    volumeView.setMaxVolume(255);

    // Passes the current muted state, not the toggled one, so the listener decides what changes;
    // nothing here flips muted.
    muteButton.setOnClickListener(v-> {
      if (listener != null) {
        listener.onMuteClick(userId, muted);
      }
    });

    teamIcon.setOnClickListener(v-> {
      if (listener != null) {
        listener.onTeamClick(userId);
      }
    });
  }

  /**
   * Index 0 places the surface beneath every inflated child of the root layout, so the mask, icons
   * and name draw over the video.
   */
  private void addSurfaceToRoot(SurfaceView surfaceView) {
    if (surfaceView != null && rootLayout != null) {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                     FrameLayout.LayoutParams.MATCH_PARENT);
      rootLayout.addView(surfaceView, 0, params);
    }
  }

  /**
   * Hides and detaches the surface but keeps the reference. While it is detached, animateToStage
   * and restoreFromStage return at once.
   */
  public void stopStream() {
    streamReady = false;
    if (videoSurface != null) {
      videoSurface.setVisibility(View.GONE);
      // 在往 FrameLayout 另外的地方移动的时候，如果不先移除，会因为多次添加 SurfaceView 而引发异常
      if (videoSurface.getParent() != null) {
        ((ViewGroup) videoSurface.getParent()).removeView(videoSurface);
      }
    }
    refreshView();
  }

  public void onStreamReady() {
    streamReady = true;
    refreshView();
  }

  public void toggleDebugInfo() {
    if (debugText.getVisibility() == View.VISIBLE) {
      debugText.setVisibility(View.GONE);
    } else {
      debugText.setVisibility(View.VISIBLE);
    }
  }
  /**
   * Re-applies the current student so that visibility is worked out again from the flags.
   */
  public void refreshView() {
    setStudent(student);
  }
  public void updateDebugInfo() {
    if (student != null) {
      debugText.setText("ID：" + student.userId + "\n名字：" + student.enName + "\n在线：" + student.online + "\n平台：" + student.platform);
    }
  }

  /**
   * Crowded slots shrink the name row's side padding from 12dp to 5dp.
   */
  public void setUserInfoPadding(boolean crowded) {
    if (crowded) {
      userInfoLayout.setPadding(AppUtils.dipToPx(5), 0, AppUtils.dipToPx(5), 0);
    } else {
      userInfoLayout.setPadding(AppUtils.dipToPx(12), 0, AppUtils.dipToPx(12), 0);
    }
  }

  /**
   * Recomputes the whole tile on each call, so it is safe to call repeatedly; the background
   * resource is reset every time.
   */
  public void setStudent(WebSocketResultBean.Student student) {
    this.student = student;
    if (this.student != null) {
      this.userId = this.student.userId;
    }

    backgroundImage.setImageResource(getDefaultImage());

    // 还没进入直播间
    if (this.student == null) {
      if (videoSurface != null) {
        videoSurface.setVisibility(View.GONE);
      }
      backgroundImage.setVisibility(View.VISIBLE);

      videoMask.setVisibility(View.GONE);
      muteButton.setVisibility(View.GONE);
      volumeView.setVisibility(View.GONE);
      teamIcon.setVisibility(View.GONE);
      userInfoLayout.setVisibility(View.GONE);
      nameText.setText("");
    } else {
      // Non-null student. If online is 0, the video is hidden and the left mask is shown; any
      // other online value goes to the flag-driven branch.
      userInfoLayout.setVisibility(View.VISIBLE);

      nameText.setText(this.student.enName);
      diamondNumText.setText(String.valueOf(this.student.awardCount));

      // 小组英雄
      if (this.student.teamStatus == 1) {
        teamIcon.setVisibility(View.VISIBLE);
      } else {
        teamIcon.setVisibility(View.GONE);
      }

      // 学生离线
      if (this.student.online == 0) {
        if (videoSurface != null) {
          videoSurface.setVisibility(View.GONE);
        }
        backgroundImage.setVisibility(View.VISIBLE);
        videoMask.setVisibility(View.VISIBLE);
        videoMask.setText("已离开");
      }
      // 学生状态正常
      else {
        // 视频连接中，被屏蔽，上台中
        if (!streamReady || muted || onStage) {
          // When several conditions hold, later setText calls win, so the priority is on stage,
          // then muted, then connecting. For example, streamReady false with muted true shows the
          // muted text.
          backgroundImage.setVisibility(View.VISIBLE);
          videoMask.setVisibility(View.VISIBLE);

          if (!streamReady) {
            videoMask.setText("连接中");
          }
          if (muted) {
            videoMask.setText("已屏蔽");
          }
          if (onStage) {
            videoMask.setText("上台中");
          }
        } else {
          backgroundImage.setVisibility(View.GONE);
          videoMask.setVisibility(View.GONE);
          videoMask.setText("");
        }

        // Only muted or not-ready hides the surface. While on stage it stays visible even though
        // the mask is shown, because the stage animation moves this very surface.
        if (muted || !streamReady) {
          if (videoSurface != null) {
            videoSurface.setVisibility(View.GONE);
          }
        } else {
          if (videoSurface != null) {
            videoSurface.setVisibility(View.VISIBLE);
          }
        }
      }

      // 不是自己
      if (this.student.userId != AppSettings.getInstance().getStuId()) {
        // Other students get the mute toggle with the icon for the current state. The local
        // student instead gets the volume meter, shown only when online is exactly 1.
        muteButton.setVisibility(View.VISIBLE);
        if (muted) {
          muteButton.setVisibility(View.VISIBLE);
          muteButton.setImageResource(R.drawable.live_room_icon_muted);
        } else {
          muteButton.setVisibility(View.VISIBLE);
          muteButton.setImageResource(R.drawable.live_room_icon_mute);
        }
      } else {
        muteButton.setVisibility(View.GONE);

        if (this.student.online == 1) {
          volumeView.setVisibility(View.VISIBLE);
        } else {
          volumeView.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Only the local student's tile updates its meter; calls on other tiles are dropped.
   */
  public void updateVolume(int volume) {
    if (student != null && student.userId == AppSettings.getInstance().getStuId()) {
      volumeView.setVolume(volume);
    }
  }

  public void setMuted(boolean muted) {
    this.muted = muted;
    refreshView();
  }
  /**
   * The surface must be non-null and have no parent, because it is added without first being
   * removed. stopStream detaches it.
   */
  public void setVideoSurface(SurfaceView surfaceView) {
    this.videoSurface = surfaceView;
    this.videoSurface.setVisibility(View.VISIBLE);
    addSurfaceToRoot(this.videoSurface);
    refreshView();
  }

  /**
   * Returns if the surface is detached or already on stage. Otherwise it sets onStage, moves the
   * surface into stageLayout at the same screen position and size, then over 500 ms translates and
   * scales it so its top-left corner and size match stageBean scaled by ratio.
   */
  public void animateToStage(H5StageBean stageBean, FrameLayout stageLayout, WebView h5WebView, float ratio) {
    if (videoSurface == null || videoSurface.getParent() == null) {
      return;
    }
    if (onStage) {
      return;
    }
    onStage = true;
    refreshView();

    int[] stageXY = new int[2];
    stageLayout.getLocationOnScreen(stageXY);
    // Keeps the current size for the copy inside stageLayout, so reparenting causes no visible
    // jump.
    int stageHeight = videoSurface.getHeight();
    int stageWidth = videoSurface.getWidth();

    // 带动画移过去舞台
    int[] xy = new int[2];
    videoSurface.getLocationOnScreen(xy);

    // 一定要先移除才能添加，否则会重复添加 SurfaceView
    ((ViewGroup) videoSurface.getParent()).removeView(videoSurface);
    // Margins are the surface's screen position relative to stageLayout. For example, a surface at
    // (300, 900) and a stage at (0, 100) gives left 300 and top 800.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(stageWidth, stageHeight);
    params.leftMargin = xy[0] - stageXY[0];
    params.topMargin = xy[1] - stageXY[1];
    stageLayout.addView(videoSurface, params);

    // 动画
    float left = (float) stageBean.left * ratio;
    float top = (float) stageBean.top * ratio;
    // Each slot after the first subtracts one tile width plus 15dp from the stage left. For
    // example, index 3 with a 200px tile and 15dp = 30px gives left − 460. The vertical offset
    // subtracts the web view height and 11dp on phone or 57dp on pad. Indexes outside 1–4 keep the
    // previous offsets.
    if (index == 1) {
      offsetX = left;
      if (DeviceUtils.isPhone()) {
        offsetY = top - h5WebView.getHeight() - AppUtils.dipToPx(11);
      } else {
        offsetY = top - h5WebView.getHeight() - AppUtils.dipToPx(57);
      }
    }
    if (index == 2) {
      offsetX = left - (rootLayout.getWidth() + AppUtils.dipToPx(15));
      if (DeviceUtils.isPhone()) {
        offsetY = top - h5WebView.getHeight() - AppUtils.dipToPx(11);
      } else {
        offsetY = top - h5WebView.getHeight() - AppUtils.dipToPx(57);
      }
    }
    if (index == 3) {
      offsetX = left - (rootLayout.getWidth() + AppUtils.dipToPx(15)) * 2;
      if (DeviceUtils.isPhone()) {
        offsetY = top - h5WebView.getHeight() - AppUtils.dipToPx(11);
      } else {
        offsetY = top - h5WebView.getHeight() - AppUtils.dipToPx(57);
      }
    }
    if (index == 4) {
      offsetX = left - (rootLayout.getWidth() + AppUtils.dipToPx(15)) * 3;
      if (DeviceUtils.isPhone()) {
        offsetY = top - h5WebView.getHeight() - AppUtils.dipToPx(11);
      } else {
        offsetY = top - h5WebView.getHeight() - AppUtils.dipToPx(57);
      }
    }
    float scaledWidth = (float) stageBean.width * ratio;
    float scaledHeight = (float) stageBean.height * ratio;
    // Converts the current surface size to the scaled stage size. For example, stage width 400 at
    // ratio 0.5 over a 100px surface gives scaleX 2.
    scaleX = scaledWidth / videoSurface.getWidth();
    scaleY = scaledHeight / videoSurface.getHeight();

    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(videoSurface, "translationX", 0, offsetX);
    ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(videoSurface, "translationY", 0, offsetY);
    ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(videoSurface, "scaleX", 1.0f, scaleX);
    ObjectAnimator alphaAnimator3 = ObjectAnimator.ofFloat(videoSurface, "scaleY", 1.0f, scaleY);

    // A top-left pivot makes scaling grow right and down, so the translated corner stays on the
    // stage position.
    videoSurface.setPivotX(0);
    videoSurface.setPivotY(0);

    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(alphaAnimator, alphaAnimator1, alphaAnimator2, alphaAnimator3);
    animatorSet.setDuration(500);
    animatorSet.start();
  }

  /**
   * Returns if the surface is detached or not on stage. Otherwise it animates from the stored
   * offsets and scales back to 0 and 1 over 500 ms; only at the end is the surface moved back and
   * onStage cleared.
   */
  public void restoreFromStage() {
    if (videoSurface == null || videoSurface.getParent() == null) {
      return;
    }
    if (!onStage) {
      return;
    }

    ObjectAnimator animator = ObjectAnimator.ofFloat(videoSurface, "translationX", offsetX, 0);
    ObjectAnimator animator1 = ObjectAnimator.ofFloat(videoSurface, "translationY", offsetY, 0);
    ObjectAnimator animator2 = ObjectAnimator.ofFloat(videoSurface, "scaleX", scaleX, 1.0f);
    ObjectAnimator animator3 = ObjectAnimator.ofFloat(videoSurface, "scaleY", scaleY, 1.0f);

    videoSurface.setPivotX(0);
    videoSurface.setPivotY(0);

    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(animator, animator1, animator2, animator3);
    animatorSet.setDuration(500);
    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // 移回原来的布局
        if (videoSurface.getParent() != null) {
          ((ViewGroup) videoSurface.getParent()).removeView(videoSurface);
          FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                         FrameLayout.LayoutParams.MATCH_PARENT);
          // Re-inserted at child index 1 of the root layout at full size; its translation and
          // scale are already back at 0 and 1.
          rootLayout.addView(videoSurface, 1, params);
        }

        onStage = false;
        refreshView();
      }
    });
    animatorSet.start();
  }

  /**
   * Callbacks for the two icon taps, each given the tile's userId.
   */
  public interface StudentListener {
    void onMuteClick(int studentId, boolean mute);
    void onTeamClick(int studentId);
  }
}
