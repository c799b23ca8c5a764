/*
 * Shrinks the dialog's envelope into the anchor view and then dismisses the dialog.
 * AddTeacherDialog posts it on fl_root, so run reads the root's screen position after layout and
 * compares it with the anchor position the dialog stored in anchorLocation. The root moves and
 * scales down over 300 ms while the anchor pulses over 600 ms. The dismiss comes when the whole
 * set ends.
 */
package app.ui.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

import com.calmevex.stu.R

class CollapseEnvelopeTask(private val anchorView: View, private val host: AddTeacherDialog) : Runnable {

    override fun run() {
        // Skips everything if the fragment is detached or its view is gone by the time the post
        // runs.
        if (!host.isDetached && host.view?.findViewById<View>(R.id.fl_root) != null) {
            val location = IntArray(2)

            host.view?.findViewById<View>(R.id.fl_root)?.getLocationOnScreen(location)

            // The pivot is the anchor's half size in the root's own coordinates, so with the
            // translation below, the root shrinks toward the point where the anchor's centre lies.
            host.view?.findViewById<View>(R.id.fl_root)
                ?.pivotX = (anchorView.measuredWidth / 2).toFloat()

            host.view?.findViewById<View>(R.id.fl_root)
                ?.pivotY = (anchorView.measuredHeight / 2).toFloat()

            // 位移动画
            val translateX: Animator = ObjectAnimator.ofFloat(
                host.view?.findViewById<View>(R.id.fl_root),
                "translationX",
                0f,
                host.anchorLocation[0] - location[0].toFloat()
            ).apply {
                // The offset moves the root's top-left onto the anchor's: an anchor at (900, 1600)
                // and a root at (0, 0) give translationX 0→900 and translationY 0→1600.
                duration = 300

                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        val root = host.view?.findViewById<View>(R.id.fl_root)
                        // The root is made visible as the motion begins.
                        root?.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            }
            val translateY: Animator = ObjectAnimator.ofFloat(
                host.view?.findViewById(R.id.fl_root),
                "translationY",
                0f,
                host.anchorLocation[1] - location[1].toFloat()
            ).apply {
                duration = 300
            }

            // 缩放动画
            val scaleX: Animator = ObjectAnimator.ofFloat(
                host.view?.findViewById(R.id.fl_root),
                "scaleX",
                1f,
                0f
            ).apply {
                duration = 300
            }
            val scaleY: Animator = ObjectAnimator.ofFloat(
                host.view?.findViewById(R.id.fl_root),
                "scaleY",
                1f,
                0f
            ).apply {
                duration = 300
            }
            // 伸缩动画
            val anchorViewScaleX: Animator = ObjectAnimator.ofFloat(
                anchorView,
                "scaleX",
                1f,
                1.3f,
                1f
            ).apply {
                // The anchor pulses to 1.3 and back over 600 ms, twice the root's 300 ms, so it is
                // still bouncing after the envelope has vanished.
                duration = 600
            }
            val anchorViewScaleY: Animator = ObjectAnimator.ofFloat(
                anchorView,
                "scaleY",
                1f,
                1.3f,
                1f
            ).apply {
                duration = 600
            }

            AnimatorSet().let { collapseSet ->
                collapseSet.playTogether(
                    translateX,
                    translateY,
                    scaleX,
                    scaleY,
                    anchorViewScaleX,
                    anchorViewScaleY
                )

                collapseSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // The dim is removed at once so the screen behind is clear while the
                        // envelope shrinks, and the anchor is shown as the visible target.
                        host.dialog?.window?.setDimAmount(0f)
                        anchorView.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // The dismiss waits for the longest child, the 600 ms anchor pulse.
                        host.dismissIfShowing()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })

                collapseSet.start()
            }
        }
    }
}
