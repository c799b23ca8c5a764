/*
 * Shows the teacher's tile: a container holding the SurfaceView, a background, a status mask, the
 * name and, on phone layouts, a focus name label. setTeacher works out visibility from the teacher
 * bean and the streamReady flag, and onStreamReady, stopStream, setVideoSurface and markOffline
 * all end by calling it. setFocused resizes the container and moves the diamond start view. While
 * focused, tapping the container toggles the name label, which slides in and is hidden again 5
 * seconds later by a task posted to the handler.
 */
package com.calmevex.stu.ui.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.WebSocketResultBean;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DeviceUtils;

import java.lang.ref.WeakReference;

public class LiveTeacherView extends FrameLayout {
  private FrameLayout  container;

  public  SurfaceView     videoSurface;
  private boolean         streamReady     = false;
  /**
   * Enables the tap toggle of the focus name label; only setFocused changes it.
   */
  private boolean         focused         = false;
  private ImageView       backgroundImage;
  private TextView        videoMask;
  private TextView        nameText;
  private TextView        focusNameText;
  private TextView        debugText;

  public  View            diamondStartView;
  public  WebSocketResultBean.Teacher teacher;
  public  int             userId;
  /**
   * Used only to post and cancel hideFocusTask; its handleMessage does nothing.
   */
  private WeakHandler     handler         = new WeakHandler(this);

  public LiveTeacherView(Context context) {
    super(context);
    initView(context);
  }

  public LiveTeacherView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  private void initView(Context context) {
    View rootView = null;
    if (DeviceUtils.isPhone()) {
      rootView = LayoutInflater.from(context).inflate(R.layout.live_teacher_view, this, true);
    } else {
      rootView = LayoutInflater.from(context).inflate(R.layout.live_teacher_view_pad, this, true);
    }

    container = rootView.findViewById(R.id.flContainer);
    videoMask = rootView.findViewById(R.id.tvVideoMask);
    nameText = rootView.findViewById(R.id.tvName);
    diamondStartView = rootView.findViewById(R.id.vDiamondStart);
    backgroundImage = rootView.findViewById(R.id.ivBackground);
    debugText = rootView.findViewById(R.id.tvDebug);

    // Taps act only while focused. The toggle reads focusNameText, which is looked up only in the
    // phone layout.
    container.setOnClickListener(v-> {
      if (focused) {
        if (focusNameText.getVisibility() == View.VISIBLE) {
          hideFocusName();
        } else {
          showFocusName();
        }
      }
    });

    // Only the phone layout has the focus name label. On pad it stays null, which setTeacher
    // checks before use.
    if (DeviceUtils.isPhone()) {
      focusNameText = rootView.findViewById(R.id.tvFocusName);
    }
  }

  private void addSurfaceToContainer(SurfaceView surfaceView) {
    if (surfaceView != null && container != null) {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                     FrameLayout.LayoutParams.MATCH_PARENT);
      // Index 0 places the surface beneath the container's other children, so the mask and name
      // draw over the video.
      container.addView(surfaceView, 0, params);
    }
  }

  /**
   * Hides and detaches the surface but keeps the reference, so setVideoSurface can add it again
   * without a duplicate-parent error.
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
  public void refreshView() {
    setTeacher(teacher);
  }
  public void updateDebugInfo() {
    if (teacher != null) {
      debugText.setText("ID：" + teacher.userId + "\n名字：" + teacher.enName + "\n在线：" + teacher.online + "\n平台：" + teacher.platform);
    }
  }

  /**
   * A null teacher shows only the background. Online 0 shows the left mask. Otherwise streamReady
   * chooses between the visible video and the connecting mask.
   */
  public void setTeacher(WebSocketResultBean.Teacher teacher) {
    this.teacher = teacher;
    if (this.teacher != null) {
      this.userId = this.teacher.userId;
    }
    // Sets the view background rather than the image source, and does so again on every refresh.
    backgroundImage.setBackgroundResource(R.drawable.live_room_bg_teacher_default);

    // 还没进入直播间
    if (this.teacher == null) {
      if (videoSurface != null) {
        videoSurface.setVisibility(View.GONE);
      }

      backgroundImage.setVisibility(View.VISIBLE);
      videoMask.setVisibility(View.GONE);
      videoMask.setText("");
    } else {
      nameText.setText(this.teacher.enName);
      if (focusNameText != null) {
        focusNameText.setText(this.teacher.enName);
      }

      if (this.teacher.online == 0) {
        if (videoSurface != null) {
          videoSurface.setVisibility(View.GONE);
        }

        backgroundImage.setVisibility(View.VISIBLE);
        videoMask.setVisibility(View.VISIBLE);
        videoMask.setText("已离开");
      } else {
        if (streamReady) {
          if (videoSurface != null) {
            videoSurface.setVisibility(View.VISIBLE);
          }

          backgroundImage.setVisibility(View.GONE);
          videoMask.setVisibility(View.GONE);
          videoMask.setText("");
        } else {
          if (videoSurface != null) {
            videoSurface.setVisibility(View.GONE);
          }

          backgroundImage.setVisibility(View.VISIBLE);
          videoMask.setVisibility(View.VISIBLE);
          videoMask.setText("连接中");
        }
      }
    }
  }

  public void setVideoSurface(SurfaceView surfaceView) {
    this.videoSurface = surfaceView;
    this.videoSurface.setVisibility(View.VISIBLE);
    addSurfaceToContainer(surfaceView);
    refreshView();
  }

  /**
   * Writes online 0 into the bean object itself, so other holders of the same object see the
   * change. Does nothing when no teacher is set.
   */
  public void markOffline() {
    if (teacher != null) {
      teacher.online = 0;
      refreshView();
    }
  }

  /**
   * Sets the container's percent width to 1.0 when focused and 0.6 otherwise. It also moves the diamond start
   * point from a 10dp to a -20dp bottom margin.
   */
  public void setFocused(boolean focused) {
    this.focused = focused;

    // 老师区域大小
    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) container.getLayoutParams();
    layoutParams.matchConstraintPercentWidth = this.focused ? 1.0f : 0.6f;
    container.setLayoutParams(layoutParams);

    // 钻石
    FrameLayout.LayoutParams diamondLayoutParams = (FrameLayout.LayoutParams) diamondStartView.getLayoutParams();
    if (this.focused) {
      diamondLayoutParams.setMargins(0, 0 ,0, AppUtils.dipToPx(-20));
    } else {
      diamondLayoutParams.setMargins(0, 0 ,0, AppUtils.dipToPx(10));
    }
    diamondStartView.setLayoutParams(diamondLayoutParams);

    // 老师名字
    if (this.focused) {
      showFocusName();
    } else {
      handler.removeCallbacksAndMessages(null);
      focusNameText.setVisibility(View.GONE);
    }
  }

  /**
   * Held in a field so removeCallbacks cancels the same instance that was posted earlier.
   */
  public Runnable hideFocusTask = () -> hideFocusName();
  /**
   * Slides the label from 25dp below into place over 300 ms, then restarts the 5000 ms auto-hide,
   * so each show extends the visible time.
   */
  private void showFocusName() {
    focusNameText.setVisibility(View.VISIBLE);
    ObjectAnimator putDownAnimator = ObjectAnimator.ofFloat(focusNameText, "translationY", AppUtils.dipToPx(25), 0);
    putDownAnimator.setDuration(300);
    putDownAnimator.start();

    handler.removeCallbacks(hideFocusTask);
    handler.postDelayed(hideFocusTask, 5000);
  }
  /**
   * Slides the label 25dp down over 300 ms and marks it gone only when the animation ends.
   */
  private void hideFocusName() {
    ObjectAnimator putUpAnimator = ObjectAnimator.ofFloat(focusNameText, "translationY", 0, AppUtils.dipToPx(25));
    putUpAnimator.setDuration(300);
    putUpAnimator.start();
    putUpAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        focusNameText.setVisibility(View.GONE);
      }
    });
  }

  /**
   * A Handler subclass whose handleMessage ignores every message; the view uses it only for posted
   * runnables.
   */
  private static class WeakHandler extends Handler {
    public WeakHandler(LiveTeacherView teacherView) {
      WeakReference<LiveTeacherView> weakTeacherView = new WeakReference<>(teacherView);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        default:
          break;
      }
    }
  }
}
