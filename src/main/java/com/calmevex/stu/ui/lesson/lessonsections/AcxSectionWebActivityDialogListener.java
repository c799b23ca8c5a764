/*
 * Works like the listener beside it. Both choices first dismiss the dialog. Confirm then posts
 * mImmersionBar init to the activity's UI thread, and cancel then finishes the activity.
 */
package com.calmevex.stu.ui.lesson.lessonsections;

import app.ui.dialog.ConfirmDialog;

class AcxSectionWebActivityDialogListener implements ConfirmDialog.ConfirmDialogListener {

    final SystemSectionActivity activity;

    AcxSectionWebActivityDialogListener(SystemSectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        dialog.dismiss();
        activity.runOnUiThread(activity.mImmersionBar::init);
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {
        dialog.dismiss();
        activity.finish();
    }
}
