/*
 * Runs a press animation and a release animation on the view, never both at once. While one is
 * running, press changes only update mIsPressed. If the press animation ends with the view
 * released, the release animation is chained on. When the release animation ends, a click held by
 * a zero-delay ClickDelayStrategy is run. Each animator is built once, on first use, through the
 * subclass hooks, then reused.
 */
package com.calmevex.stu.widget.soundeffect.strategy.clickeffect

import android.animation.Animator
import android.view.View
import com.calmevex.stu.widget.soundeffect.strategy.BaseFuncStrategy
import com.calmevex.stu.widget.soundeffect.strategy.ClickDelayStrategy
import com.calmevex.stu.widget.soundeffect.strategy.IFuncStrategy

abstract class BaseClickEffectStrategy(view: View, clickDelayStrategy: IFuncStrategy? = null) : BaseFuncStrategy(view, clickDelayStrategy) {

    private var mIsPressed = false
    private var mIsDoingAnim = false
    private var mPressedAnimator: Animator? = null
    private var mUnpressedAnimator: Animator? = null

    override fun dispatchSetPressed(isPressed: Boolean) {
        super.dispatchSetPressed(isPressed)
        mIsPressed = isPressed
        // A press or release during an animation is not started now. The end listeners below check
        // mIsPressed to catch up.
        if (mIsDoingAnim) {
            return
        }
        if (isPressed) {
            startPressedAnimator()
        } else {
            startUnpressedAnimator()
        }
    }

    abstract fun getPressedAnimator(): Animator

    abstract fun getUnpressedAnimator(): Animator

    private fun startPressedAnimator() {
        // The listener is added only when the animator is first created, so it is never added
        // twice.
        if (mPressedAnimator == null) {
            mPressedAnimator = getPressedAnimator().apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {}

                    override fun onAnimationEnd(animator: Animator) {
                        if (!mIsPressed) {
                            startUnpressedAnimator()
                        } else {
                            mIsDoingAnim = false
                        }
                    }

                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationStart(animator: Animator) { mIsDoingAnim = true }
                })
            }
        }
        mPressedAnimator?.start()
    }

    private fun startUnpressedAnimator() {
        if (mUnpressedAnimator == null) {
            mUnpressedAnimator = getUnpressedAnimator().apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {}

                    override fun onAnimationEnd(animator: Animator) {
                        mIsDoingAnim = false
                        (funcStrategy as? ClickDelayStrategy)?.performClick(view)
                    }

                    override fun onAnimationCancel(animator: Animator) {}

                    override fun onAnimationStart(animator: Animator) { mIsDoingAnim = true }
                })
            }
        }
        mUnpressedAnimator?.start()
    }
}
