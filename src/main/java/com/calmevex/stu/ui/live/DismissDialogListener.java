/*
 * Closes the confirm dialog on either button; the activity passed to the constructor is not
 * stored.
 */
package com.calmevex.stu.ui.live;

import app.ui.dialog.ConfirmDialog;

class DismissDialogListener implements ConfirmDialog.ConfirmDialogListener {
  DismissDialogListener(LiveRoomActivity liveRoomActivity) {}

  @Override
  public void onConfirm(ConfirmDialog dialog) {
    dialog.dismiss();
  }

  @Override
  public void onCancel(ConfirmDialog dialog) {
    dialog.dismiss();
  }
}
