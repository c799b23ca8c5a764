/*
 * Handles a ConfirmDialog for a SystemSectionActivity. Confirming closes the dialog and re-runs
 * the activity's mImmersionBar init on the UI thread. Cancelling closes the dialog and finishes
 * the activity.
 */
package com.calmevex.stu.ui.lesson.lessonsections;

import app.ui.dialog.ConfirmDialog;

class ACCWebActivityDialogListener implements ConfirmDialog.ConfirmDialogListener {

    final SystemSectionActivity activity;

    ACCWebActivityDialogListener(SystemSectionActivity activity) {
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
