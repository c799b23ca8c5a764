/*
 * Shows a non-cancellable dialog with a QR code built from a caller-supplied string, on one of two
 * backgrounds. Both setters must be called before the view is created, because initViews reads
 * their values once. onStart blocks closing by outside touch or back, so the close icon's dismiss
 * is the exit that this class provides.
 */
package com.calmevex.stu.ui.lesson.acc.unlock

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDialogFragment
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.QrCodeUtils
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.widget.soundeffect.MultiFunctionImageView

class UnlockAllLessonDialog : BaseDialogFragment() {
    //QrCode内容
    private var qrCodeContent: String = ""
    // 背景类型 0 ACC背景 1 SAC背景
    private var backgroundType: Int = 0

    /**
     * This takes effect only if it is called before initViews runs; a later call does not redraw
     * the code.
     */
    fun setQrCodeContent(content: String) {
        this.qrCodeContent = content
    }

    /**
     * 0 selects the ACC background and 1 the SAC background; this is read only once, in initViews.
     */
    fun setBackgroundType(type: Int) {
        this.backgroundType = type
    }

    override fun onStart() {
        super.onStart()
        // Both cancel paths are turned off, so tapping outside the dialog or pressing back leaves
        // it open.
        if (dialog != null) {
            dialog!!.setCanceledOnTouchOutside(false)
            dialog!!.setCancelable(false)
        }
    }

    override fun initViews(view: View) {
        // The click is debounced, so rapid taps on the close icon do not call dismiss repeatedly.
        ViewClickUtils.setDebouncedClick(requireView().findViewById<MultiFunctionImageView>(R.id.ivClose)) { dismiss() }
        // Any value other than 0 or 1 leaves the layout's own background in place.
        when (backgroundType) {
            0 -> requireView().findViewById<FrameLayout>(R.id.flWechatBg)
                .setBackgroundResource(R.drawable.acc_bg_unlock_all_lesson_tablet)

            1 -> requireView().findViewById<FrameLayout>(R.id.flWechatBg)
                .setBackgroundResource(R.drawable.sac_bg_unlock_all_lesson_tablet)
        }
        // The bitmap is 120 dp on each side, converted to pixels with the application context, and
        // drawn black on a transparent background.
        requireView().findViewById<ImageView>(R.id.ivQRCode).setImageBitmap(
            QrCodeUtils.createQrBitmap(
                qrCodeContent,
                AppUtils.dpToPx(LawApplication.instance, 120.0),
                AppUtils.dpToPx(LawApplication.instance, 120.0),
                "UTF-8",
                "H",
                "2",
                Color.BLACK,
                Color.TRANSPARENT
            )
        )
    }

    /**
     * This layout must contain ivClose, flWechatBg and ivQRCode, since initViews looks them up
     * with requireView.
     */
    override fun getLayoutId(): Int {
        return R.layout.dialog_tablet_unlock_all_lesson
    }
}
