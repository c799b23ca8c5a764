/*
 * Grows the dialog's envelope out of the anchor view, the reverse of CollapseEnvelopeTask.
 * AddTeacherDialog posts it on fl_root when showType is 0 and an anchor is set. run reads the
 * root's screen position after layout and starts the root at the anchor's offset with scale 0,
 * then brings it to its own place and full size over 300 ms. When the set starts, it applies the
 * same opened state as showStaticEnvelope, so the envelope grows out already open.
 */
package app.ui.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Build
import android.view.View

import com.calmevex.stu.R

class ExpandEnvelopeTask(private val anchorView: View, private val host: AddTeacherDialog) :
    Runnable {

    override fun run() {
        // Does nothing if the fragment is detached or its view is gone when the post runs; the
        // root then stays as the layout left it.
        if (!host.isDetached && host.view?.findViewById<View>(R.id.fl_root) != null) {
            val location = IntArray(2)

            host.view?.findViewById<View>(R.id.fl_root)?.getLocationOnScreen(location)

            // Same pivot as the collapse: combined with the start offset below, the scale grows
            // out of the point at the anchor's centre.
            host.view?.findViewById<View>(R.id.fl_root)
                ?.pivotX = (anchorView.measuredWidth / 2).toFloat()

            host.view?.findViewById<View>(R.id.fl_root)
                ?.pivotY = (anchorView.measuredHeight / 2).toFloat()

            // 位移动画
            val translateX: Animator = ObjectAnimator.ofFloat(
                host.view?.findViewById<View>(R.id.fl_root),
                "translationX",
                host.anchorLocation[0] - location[0].toFloat(),
                0f
            ).apply {
                // Starts at the anchor offset: an anchor at (900, 1600) and a root at (0, 0) give
                // translationX 900→0 and translationY 1600→0.
                duration = 300
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        val root = host.view?.findViewById<View>(R.id.fl_root)
                        // The root becomes visible only as it starts moving, while still at scale
                        // 0 over the anchor.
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
                host.view?.findViewById<View>(R.id.fl_root),
                "translationY",
                host.anchorLocation[1] - location[1].toFloat(),
                0f
            ).apply {
                duration = 300
            }

            // 缩放动画
            val scaleX: Animator = ObjectAnimator.ofFloat(
                host.view?.findViewById<View>(R.id.fl_root),
                "scaleX",
                0f,
                1f
            ).apply {
                duration = 300
            }
            val scaleY: Animator = ObjectAnimator.ofFloat(
                host.view?.findViewById<View>(R.id.fl_root),
                "scaleY",
                0f,
                1f
            ).apply {
                duration = 300
            }
            AnimatorSet().let { expandSet ->
                expandSet.playTogether(translateX, translateY, scaleX, scaleY)
                expandSet.addListener(object : Animator.AnimatorListener {
                    // Layering and lid state are set before the first frame: the picture at Z 1
                    // behind the front at 2, the info at 3, the seal hidden, and the lid pivoted
                    // at its top centre and rotated 180 to show the open flap.
                    override fun onAnimationStart(animation: Animator) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            host.view?.findViewById<View>(R.id.iv_activity)?.translationZ = 1f
                            host.view?.findViewById<View>(R.id.iv_envelope_front)?.translationZ = 2f
                            host.view?.findViewById<View>(R.id.ctl_teacher_info)?.translationZ = 3f
                        }
                        host.view?.findViewById<View>(R.id.ctl_teacher_info)?.visibility =
                            View.VISIBLE
                        host.view?.findViewById<View>(R.id.iv_envelope_seal)?.visibility =
                            View.INVISIBLE
                        // A missing lid view yields a pivot of 0 instead of failing.
                        host.view?.findViewById<View>(R.id.fl_envelope_lid)?.pivotX =
                            ((host.view?.findViewById<View>(R.id.fl_envelope_lid)?.measuredWidth
                                ?: 0) / 2).toFloat()
                        host.view?.findViewById<View>(R.id.fl_envelope_lid)?.pivotY = 0f
                        host.view?.findViewById<View>(R.id.iv_lid_close)?.visibility =
                            View.INVISIBLE
                        host.view?.findViewById<View>(R.id.fl_envelope_lid)
                            ?.rotation = 180f
                        host.view?.findViewById<View>(R.id.iv_lid_open)?.visibility =
                            View.VISIBLE
                        host.view?.findViewById<View>(R.id.iv_activity)?.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                // Unlike the collapse, the anchor itself is not animated and the set has no end
                // action.
                expandSet.start()
            }

        }
    }
}
