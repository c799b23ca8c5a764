/*
 * Confirm listener for a rebooking dialog: both buttons close the activity's resubscribeDialog,
 * and confirm then books classId for the student id taken from AppSettings.
 */
package com.calmevex.stu.ui.lesson.sph;

import app.config.AppSettings;
import app.ui.dialog.ConfirmDialog;

class SubscribeCallback implements ConfirmDialog.ConfirmListener {
    final SPHLessonListActivity activity;
    final long classId;

    SubscribeCallback(SPHLessonListActivity activity, long classId) {
        this.activity = activity;
        this.classId = classId;
    }

    @Override
    public void onConfirm() {
        activity.resubscribeDialog.dismiss();
        activity.subscribeLesson(AppSettings.getInstance().getStuId(), classId);
    }

    @Override
    public void onCancel() {
        activity.resubscribeDialog.dismiss();
    }
}
