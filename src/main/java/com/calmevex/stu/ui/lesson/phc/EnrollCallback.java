/*
 * Handles the re-subscribe confirm dialog: both buttons close it, and confirm also books the
 * course detail id given at construction for the current student through the activity's
 * subscribeClass.
 */
package com.calmevex.stu.ui.lesson.phc;

import app.config.AppSettings;
import app.ui.dialog.ConfirmDialog;

class EnrollCallback implements ConfirmDialog.ConfirmListener {
    final PhonicsLessonListActivity activity;
    final long courseDetailId;

    EnrollCallback(PhonicsLessonListActivity activity, long courseDetailId) {
        this.activity = activity;
        this.courseDetailId = courseDetailId;
    }

    @Override
    public void onConfirm() {
        activity.resubDialog.dismiss();
        activity.subscribeClass(AppSettings.getInstance().getStuId(), courseDetailId);
    }

    @Override
    public void onCancel() {
        activity.resubDialog.dismiss();
    }
}
