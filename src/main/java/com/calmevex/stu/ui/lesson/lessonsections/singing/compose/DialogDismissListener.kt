/*
 * Closes the ConfirmDialog whichever button is pressed, and does nothing when the dialog passed in
 * is null.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose

import app.ui.dialog.ConfirmDialog

/**
 * 对话框取消监听器
 */
class DialogDismissListener : ConfirmDialog.ConfirmDialogListener {
    override fun onConfirm(dialog: ConfirmDialog?) {
        dialog?.dismiss()
    }

    override fun onCancel(dialog: ConfirmDialog?) {
        dialog?.dismiss()
    }
}
