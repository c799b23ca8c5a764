/*
 * Handles the two answers to the dialog shown when the first video frame is late. Either answer
 * dismisses the activity's timeout dialog, logs the choice with the timeout in seconds, and hides
 * the system bar again. Confirming also asks the presenter to refresh the classroom, but only when
 * a presenter exists.
 */
package com.calmevex.stu.ui.live;

import app.ui.dialog.ConfirmDialog;
import app.core.common.log.Logger;

class FirstFrameTimeoutCallback implements ConfirmDialog.ConfirmListener {
  final LiveRoomActivity activity;
  final int              timeoutSeconds;

  FirstFrameTimeoutCallback(LiveRoomActivity activity, int timeoutSeconds) {
    this.activity = activity;
    this.timeoutSeconds = timeoutSeconds;
  }

  @Override
  public void onConfirm() {
    activity.videoTimeoutDialog.dismiss();
    Logger.log(activity.logTag, "======> 声网：视频连接第一帧返回时间超过" + timeoutSeconds + "S，用户选择刷新 <======");

    if (activity.presenter != null) {
      activity.presenter.refreshClassroom();
    }

    activity.hideSystemBar();
  }

  @Override
  public void onCancel() {
    activity.videoTimeoutDialog.dismiss();
    Logger.log(activity.logTag, "======> 声网：视频连接第一帧返回时间超过" + timeoutSeconds + "S，用户选择等待 <======");

    activity.hideSystemBar();
  }
}
