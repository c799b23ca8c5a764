/*
 * Runs the close animation when an envelope view exists and showType is not 2. It shrinks the
 * dialog content toward the envelope view's captured screen position while growing the envelope
 * view back, then dismisses. It mirrors EnvelopeExpandRunnable with the start and end values
 * swapped, and the 100 ms delay moved to the envelope's growth.
 */
package app.ui.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.calmevex.stu.R

/** 弹窗缩小飞回来源视图位置、来源视图放大显示，结束后关闭弹窗 */
internal class EnvelopeShrinkRunnable(
    private val envelope: View,
    private val dialog: AddTeacherDialog2
) : Runnable {

    override fun run() {
        // Same guard as the expand. When it returns, the dialog stays open, because dismissal
        // happens only in the set's end listener.
        if (dialog.isDetached || dialog.view<ConstraintLayout?>(R.id.fl_root) == null) return

        val rootLocation = IntArray(2)
        dialog.view<ConstraintLayout>(R.id.fl_root).getLocationOnScreen(rootLocation)
        dialog.view<ConstraintLayout>(R.id.fl_root).pivotX = (envelope.measuredWidth / 2).toFloat()
        dialog.view<ConstraintLayout>(R.id.fl_root).pivotY = (envelope.measuredHeight / 2).toFloat()

        // fl_root moves from its place to the envelope offset while shrinking to 0 during 0–300
        // ms. With the root at (0, 0) and the envelope at (40, 900), it ends 40 px right and 900
        // px down.
        val translateAnimX = ObjectAnimator.ofFloat(
            dialog.view<ConstraintLayout>(R.id.fl_root), "translationX",
            0f, dialog.screenLocation[0] - rootLocation[0].toFloat()
        ).apply { duration = 300 }
        val translateAnimY = ObjectAnimator.ofFloat(
            dialog.view<ConstraintLayout>(R.id.fl_root), "translationY",
            0f, dialog.screenLocation[1] - rootLocation[1].toFloat()
        ).apply { duration = 300 }
        val scaleAnimX1 = ObjectAnimator.ofFloat(
            dialog.view<ConstraintLayout>(R.id.fl_root), "scaleX", 1f, 0f
        ).apply { duration = 300 }
        val scaleAnimY1 = ObjectAnimator.ofFloat(
            dialog.view<ConstraintLayout>(R.id.fl_root), "scaleY", 1f, 0f
        ).apply { duration = 300 }
        // The envelope view grows back during 100–400 ms, after the dialog content has begun to
        // shrink.
        val scaleAnimX2 = ObjectAnimator.ofFloat(envelope, "scaleX", 0f, 1f).apply {
            startDelay = 100
            duration = 300
        }
        val scaleAnimY2 = ObjectAnimator.ofFloat(envelope, "scaleY", 0f, 1f).apply {
            startDelay = 100
            duration = 300
        }
        val set = AnimatorSet().apply {
            playTogether(translateAnimX, translateAnimY, scaleAnimX1, scaleAnimY1, scaleAnimX2, scaleAnimY2)
        }
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // The target is made visible only if it was VISIBLE when setTargetView was called.
                // Otherwise its visibility is left as it is.
                dialog.targetVisibility?.let {
                    if (it == View.VISIBLE) {
                        dialog.targetView?.visibility = View.VISIBLE
                    }
                }
                // 取消背景变暗
                dialog.dialog?.window?.setDimAmount(0f)
            }
            override fun onAnimationEnd(animation: Animator) {
                // Dismisses at 400 ms when the whole set ends, which reaches the dialog's
                // onDismiss and its forwarded listener.
                dialog.dismissIfShowing()
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        set.start()
    }
}
