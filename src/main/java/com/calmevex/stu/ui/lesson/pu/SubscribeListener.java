/*
 * Handles the confirm dialog for booking again. Confirm closes the activity's resubscribeDialog,
 * then loads schedule spans for the current student and the stored classSchId; cancel only closes
 * the dialog.
 */
package com.calmevex.stu.ui.lesson.pu;

import app.config.AppSettings;
import app.ui.dialog.ConfirmDialog;

class SubscribeListener implements ConfirmDialog.ConfirmListener {

    final PULessonListActivity activity;
    final long classSchId;

    SubscribeListener(PULessonListActivity activity, long classSchId) {
        this.activity = activity;
        this.classSchId = classSchId;
    }

    @Override
    public void onConfirm() {
        activity.resubscribeDialog.dismiss();
        activity.loadSchedSpans(AppSettings.getInstance().getStuId(), classSchId);
    }

    @Override
    public void onCancel() {
        activity.resubscribeDialog.dismiss();
    }
}
