/*
 * Callback tied to one WebActivity: run() passes itself to PermissionDispatcher.dispatch, and the
 * two-argument run forwards the denied permissions and results to the activity's
 * onStoragePermissionDenied.
 */
package com.calmevex.stu.ui.h5;

import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.base.PermissionDispatcher;

public final class WebActivityCallback implements BaseActivity.PermissionDeniedCallback {
  private final WebActivity activity;

  public WebActivityCallback(WebActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    PermissionDispatcher.dispatch(this);
  }

  @Override
  public final void run(String[] permissions, String[] results) {
    activity.onStoragePermissionDenied(permissions, results);
  }
}
