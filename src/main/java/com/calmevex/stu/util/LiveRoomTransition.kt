/*
 * Covers the activity's whole window with a LiveRoomTransitionView while entering or leaving a
 * live room. Both methods add a screen-sized view to the decor view, post the start of that view's
 * own animation, and forward every animator callback to the optional caller listener. Only the
 * exit path removes the view, when its animation ends; after the enter animation the view stays
 * attached.
 */
package com.calmevex.stu.util

import android.animation.Animator
import android.view.Gravity
import android.widget.FrameLayout
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.calmevex.stu.widget.LiveRoomTransitionView

class LiveRoomTransition {

    companion object TransitionHelper {

        /**
         * 进入直播间动画
         */
        fun showEnterAnimation(activity: AppCompatActivity, listener: Animator.AnimatorListener?) {
            (activity.window.decorView as ViewGroup).let { rootView ->
                val transitionView = LiveRoomTransitionView(activity)
                // Width and height come from AppUtils and go through toInt(), which drops any
                // fraction, because FrameLayout.LayoutParams takes whole pixel sizes.
                val params = FrameLayout.LayoutParams(
                    AppUtils.getScreenWidth(activity).toInt(),
                    AppUtils.getScreenHeight(activity).toInt()
                ).apply {
                    gravity = Gravity.CENTER
                }
                // addView without an index appends the view as the last child, so it draws above
                // the existing decor content.
                rootView.addView(transitionView, params)
                // post() queues the start on the view's message queue, so the animation begins
                // only after this addView call has returned.
                transitionView.post {
                    // The wrapper lets the caller pass null; each callback is forwarded only when
                    // a listener exists.
                    transitionView.startEnterAnimation(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {
                            listener?.onAnimationRepeat(animation)
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            listener?.onAnimationEnd(animation)
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                            listener?.onAnimationCancel(animation)
                        }

                        override fun onAnimationStart(animation: Animator?) {
                            listener?.onAnimationStart(animation)
                        }

                    })
                }
            }
        }

        /**
         * 退出直播间动画
         */
        @JvmStatic
        @JvmOverloads
        fun showExitAnimation(activity: AppCompatActivity, listener: Animator.AnimatorListener? = null) {
            (activity.window.decorView as ViewGroup).let { rootView ->
                val transitionView = LiveRoomTransitionView(activity)
                val params = FrameLayout.LayoutParams(
                    AppUtils.getScreenWidth(activity).toInt(),
                    AppUtils.getScreenHeight(activity).toInt()
                ).apply {
                    gravity = Gravity.CENTER
                }
                rootView.addView(transitionView, params)
                transitionView.post {
                    transitionView.startExitAnimation(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {
                            listener?.onAnimationRepeat(animation)
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            // The view is removed before the caller is notified, so the listener
                            // runs with the overlay already gone.
                            rootView.removeView(transitionView)
                            listener?.onAnimationEnd(animation)
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                            // Cancellation only forwards the event; the view is removed only in
                            // onAnimationEnd.
                            listener?.onAnimationCancel(animation)
                        }

                        override fun onAnimationStart(animation: Animator?) {
                            listener?.onAnimationStart(animation)
                        }

                    })
                }
            }
        }
    }
}
