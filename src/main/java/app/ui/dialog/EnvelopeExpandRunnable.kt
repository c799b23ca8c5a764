/*
 * Runs the showType 0 entry once it is posted to fl_root after layout. It moves and scales the
 * dialog content from the envelope view's captured screen position to its laid-out place, while
 * shrinking the envelope view away. It reads screenLocation, targetView and cached views from the
 * dialog, so the dialog must still have its view when it runs. All six animators share one set,
 * and the opened-envelope state is applied as soon as the set starts.
 */
package app.ui.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.calmevex.stu.R

/** 弹窗从来源视图位置放大展开、来源视图缩小隐藏 */
internal class EnvelopeExpandRunnable(
    private val envelope: View,
    private val dialog: AddTeacherDialog2
) : Runnable {

    override fun run() {
        // Returns without animating if the fragment is detached or has no view, and fl_root keeps
        // its current visibility.
        if (dialog.isDetached || dialog.view<ConstraintLayout?>(R.id.fl_root) == null) return

        val rootLocation = IntArray(2)
        dialog.view<ConstraintLayout>(R.id.fl_root).getLocationOnScreen(rootLocation)
        // The pivot uses the envelope's size rather than fl_root's. Scaling is centred on the
        // point that sits at the envelope's centre while fl_root is shifted to the envelope's
        // top-left corner.
        dialog.view<ConstraintLayout>(R.id.fl_root).pivotX = (envelope.measuredWidth / 2).toFloat()
        dialog.view<ConstraintLayout>(R.id.fl_root).pivotY = (envelope.measuredHeight / 2).toFloat()

        // Start offset is the envelope position minus the root position. An envelope at (40, 900)
        // with the root at (0, 0) starts fl_root 40 px right and 900 px down, then slides it to 0
        // between 100 and 400 ms.
        val translateAnimX = ObjectAnimator.ofFloat(
            dialog.view<ConstraintLayout>(R.id.fl_root), "translationX",
            dialog.screenLocation[0] - rootLocation[0].toFloat(), 0f
        ).apply {
            startDelay = 100
            duration = 300
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // fl_root becomes visible only when this delayed translation starts at 100 ms.
                    dialog.view<ConstraintLayout>(R.id.fl_root).visibility = View.VISIBLE
                }
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        val translateAnimY = ObjectAnimator.ofFloat(
            dialog.view<ConstraintLayout>(R.id.fl_root), "translationY",
            dialog.screenLocation[1] - rootLocation[1].toFloat(), 0f
        ).apply {
            startDelay = 100
            duration = 300
        }
        // Grows from scale 0 to 1 in the same 100–400 ms window as the translation.
        val scaleAnimX1 = ObjectAnimator.ofFloat(
            dialog.view<ConstraintLayout>(R.id.fl_root), "scaleX", 0f, 1f
        ).apply { startDelay = 100; duration = 300 }
        val scaleAnimY1 = ObjectAnimator.ofFloat(
            dialog.view<ConstraintLayout>(R.id.fl_root), "scaleY", 0f, 1f
        ).apply { startDelay = 100; duration = 300 }
        // The envelope view shrinks during 0–300 ms, so it is nearly gone by the time the dialog
        // starts growing.
        val scaleAnimX2 = ObjectAnimator.ofFloat(envelope, "scaleX", 1f, 0f)
            .apply { duration = 300 }
        val scaleAnimY2 = ObjectAnimator.ofFloat(envelope, "scaleY", 1f, 0f)
            .apply { duration = 300 }
        scaleAnimY2.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // At 300 ms the host target is hidden, if one was set, and the add button is
                // shown.
                dialog.targetView?.visibility = View.INVISIBLE
                dialog.view<TextView?>(R.id.tv_add_teacher)?.visibility = View.VISIBLE
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        val set = AnimatorSet().apply {
            playTogether(translateAnimX, translateAnimY, scaleAnimX1, scaleAnimY1, scaleAnimX2, scaleAnimY2)
        }
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Applies the opened-envelope state without a post, because the runnable already
                // runs after layout and the lid's measured width is known.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dialog.view<ImageView>(R.id.iv_activity).translationZ = 1f
                    dialog.view<ImageView>(R.id.iv_envelope_front).translationZ = 2f
                    dialog.view<ConstraintLayout>(R.id.ctl_teacher_info).translationZ = 3f
                }
                dialog.view<ConstraintLayout>(R.id.ctl_teacher_info).visibility = View.VISIBLE
                dialog.view<ImageView>(R.id.iv_envelope_seal).visibility = View.INVISIBLE
                dialog.view<FrameLayout>(R.id.fl_envelope_lid).pivotX =
                    (dialog.view<FrameLayout>(R.id.fl_envelope_lid).measuredWidth / 2).toFloat()
                dialog.view<FrameLayout>(R.id.fl_envelope_lid).pivotY = 0f
                dialog.view<ImageView>(R.id.iv_lid_close).visibility = View.INVISIBLE
                dialog.view<FrameLayout>(R.id.fl_envelope_lid).rotation = 180f
                dialog.view<ImageView>(R.id.iv_lid_open).visibility = View.VISIBLE
                dialog.view<ImageView>(R.id.iv_activity).visibility = View.VISIBLE
            }
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        // The set ends at 400 ms, when the delayed dialog animators finish.
        set.start()
    }
}
