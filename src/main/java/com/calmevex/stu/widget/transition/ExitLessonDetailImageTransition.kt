/*
 * Animates views leaving a lesson-detail screen by extending the platform bounds-change
 * transition. captureValues records each view's layout rectangle and, for RoundCornerImageView,
 * its corner radius under the keys in the companion object. createAnimator chooses an animation
 * from the view's transitionName. "lessonDetailContent" slides the view off the bottom of the
 * screen by driving its layout bounds through a ViewBounds holder. "imageTransitionName" scales
 * and shifts the view back to its own end size and position, and rounds its corners. Any other
 * name, or a missing start or end value, gets no animator.
 */
package com.calmevex.stu.widget.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.graphics.PointF
import android.graphics.Rect
import android.os.Build
import android.transition.ChangeBounds
import android.transition.Transition
import android.transition.TransitionListenerAdapter
import android.transition.TransitionValues
import android.util.Property
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.widget.RoundCornerImageView
import kotlin.math.roundToInt

/**
 * Should be used in API level >= 21.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ExitLessonDetailImageTransition : ChangeBounds() {
    /**
     * Starts at 80, but the init block replaces it with 5 dp converted to pixels.
     */
    private var mOverDistance = 80
    private fun captureValues(transitionValues: TransitionValues) {
        val view = transitionValues.view
        // A view that has never been laid out and has zero width and height records no values at
        // all.
        if (!view.isLaidOut && view.width == 0 && view.height == 0) {
            return
        }
        transitionValues.values[propertyBounds] = Rect(
            view.left, view.top, view.right, view.bottom
        )

        // The corner radius is stored only for RoundCornerImageView; the image branch of
        // createAnimator reads it from the start values.
        if(view is RoundCornerImageView){
            transitionValues.values[propertyCornerRadius] = view.cornerRadius
        }
    }

    override fun captureStartValues(transitionValues: TransitionValues?) {
        if (transitionValues != null) {
            captureValues(transitionValues)
        }
    }

    override fun captureEndValues(transitionValues: TransitionValues?) {
        if (transitionValues != null) {
            captureValues(transitionValues)
        }
    }

    init {
        mOverDistance = AppUtils.dpToPx(LawApplication.getAppContext(), 5.0)
    }


    override fun createAnimator(
        sceneRoot: ViewGroup?, startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // Both snapshots are needed because the bounds are read from each of them.
        if ((startValues == null) || (endValues == null)) {
            return null
        }
        val view = endValues.view

        val bounds = startValues.values[propertyBounds] as Rect
        val endBounds = endValues.values[propertyBounds] as Rect

        var left = bounds.left
        var top = bounds.top
        var right = bounds.right
        var bottom = bounds.bottom
        var left2 = endBounds.left
        var top2 = endBounds.top
        var right2 = endBounds.right
        var bottom2 = endBounds.bottom

        // The start height keeps the sliding view the same size, and each start/end pair gives a
        // starting scale factor.
        val startWidth = right - left
        val startHeight = bottom - top
        val endWidth = right2 - left2
        val endHeight = bottom2 - top2

        // The screen height marks where the sliding content ends up: 300 px below the bottom edge.
        val screenHeight = AppUtils.getDisplayHeight(LawApplication.getAppContext()).toInt()
        // On API 29 and higher the parent's layout is suppressed so that direct layout() calls
        // from ViewBounds are not undone by a relayout. Pause and cancel re-enable layout and
        // resume suppresses it again. End re-enables layout unless a cancel already did, then
        // removes the listener.
        if (view.parent is ViewGroup && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val parent = view.parent as ViewGroup
            parent.suppressLayout(true)
            addListener(object : TransitionListenerAdapter() {
                var mCanceled: Boolean = false

                override fun onTransitionPause(transition: Transition) {
                    parent.suppressLayout(false)
                }

                override fun onTransitionResume(transition: Transition) {
                    parent.suppressLayout(true)
                }

                override fun onTransitionCancel(transition: Transition) {
                    parent.suppressLayout(false)
                    mCanceled = true
                }

                override fun onTransitionEnd(transition: Transition) {
                    if (!mCanceled) {
                        parent.suppressLayout(false)
                    }
                    transition.removeListener(this)
                }
            })
        }
        val viewBounds = ViewBounds(view)
        val ret : Animator
        when (view.transitionName) {
            "lessonDetailContent" -> {
                // slide the content down below the bottom of the screen
                val leftTopPath = pathMotion.getPath(
                    left.toFloat(),
                    top.toFloat(),
                    left.toFloat(),
                    screenHeight.toFloat() + 300f
                )
                // The x values stay the same, so the width is unchanged, and the bottom target
                // adds startHeight so the height is kept. For example, with top 200, bottom 1000
                // and a screen 2000 px high, the top moves to 2300 and the bottom to 3100, still
                // 800 px apart.
                val rightBottomPath = pathMotion.getPath(
                    right.toFloat(),
                    bottom.toFloat(),
                    right.toFloat(), screenHeight.toFloat() + startHeight + 300f
                )
                // With a null evaluator and a Path, each animator follows the path and passes
                // PointF positions to the property setter.
                val topLeftAnimator =
                    ObjectAnimator.ofObject(viewBounds, LEFT_TOP_PROPERTY, null, leftTopPath)
                val bottomRightAnimator =
                    ObjectAnimator.ofObject(viewBounds, RIGHT_BOTTOM_PROPERTY, null, rightBottomPath)

                val outSet = AnimatorSet()
                outSet.playTogether(topLeftAnimator, bottomRightAnimator)
                outSet.interpolator = DecelerateInterpolator()
                outSet.duration = 500
                outSet.addListener(object : AnimatorListenerAdapter() {
                    // Holds the bounds holder strongly while the animation runs.
                    private val mViewBounds = viewBounds
                })
                ret = outSet
            }
            "imageTransitionName" -> {
                // translationY starts at minus the end top, which puts the view's top at the
                // parent's origin, then overshoots slightly before settling at 0. With top2 = 400
                // it starts at -400.
                val animatorY = ObjectAnimator.ofFloat(
                    view,
                    "translationY",
                    (-top2).toFloat(),
                    0f
                )
                animatorY.setInterpolator(OvershootInterpolator(1.1f))
                animatorY.setDuration(500)
                // The scale starts at the start-to-end width ratio and ends at 1. A 1080 px start
                // and a 540 px end start at 2.0 and shrink to normal size.
                val animatorX = ObjectAnimator.ofFloat(
                    view, "scaleX",
                    startWidth.toFloat() / endWidth, 1f
                )
                animatorX.setInterpolator(LinearInterpolator())
                animatorX.setDuration(400)
                val animatorXY = ObjectAnimator.ofFloat(
                    view, "scaleY",
                    startHeight.toFloat() / endHeight, 1f
                )
                animatorXY.setInterpolator(LinearInterpolator())
                animatorXY.setDuration(400)

                val inSet = AnimatorSet()
                if(view is RoundCornerImageView){
                    // The start radius comes from the captured start values, and the end radius is
                    // fixed at 6 dp.
                    val start = startValues.values[propertyCornerRadius] as Float
                    val end = AppUtils.dpToPx(LawApplication.getAppContext(), 6.0).toFloat()
                    val cornerAnim = ObjectAnimator.ofObject(view, CORNER_PROPERTY, null, start, end)
                    cornerAnim.setInterpolator(LinearInterpolator())
                    inSet.playTogether(animatorY, animatorX, animatorXY, cornerAnim)
                }else{
                    inSet.playTogether(animatorY, animatorX, animatorXY)
                }

                ret = inSet
            }
            else -> {return null}
        }

        return ret

    }

    /**
     * Both keys are declared so the framework compares and keeps the bounds and the corner radius.
     */
    override fun getTransitionProperties(): Array<String> {
        return sTransitionProperties
    }

    /**
     * Receives top-left and bottom-right points from two separate animators. It calls layout only
     * once both setters have run the same number of times, so each frame applies one complete
     * rectangle and never a half-updated one.
     */
    private class ViewBounds(val mView: View) {
        private var mLeft = 0
        private var mTop = 0
        private var mRight = 0
        private var mBottom = 0
        private var mTopLeftCalls = 0
        private var mBottomRightCalls = 0

        /**
         * Counting calls instead of using a flag pairs the updates even when one animator runs
         * ahead within a frame.
         */
        fun setBottomRight(bottomRight: PointF) {
            mRight = bottomRight.x.roundToInt()
            mBottom = bottomRight.y.roundToInt()
            mBottomRightCalls++
            if (mTopLeftCalls == mBottomRightCalls) {
                setLeftTopRightBottom()
            }
        }

        fun setTopLeft(topLeft: PointF) {
            mLeft = topLeft.x.roundToInt()
            mTop = topLeft.y.roundToInt()
            mTopLeftCalls++
            if (mTopLeftCalls == mBottomRightCalls) {
                setLeftTopRightBottom()
            }
        }

        /**
         * layout() places the view directly without a measure pass, and clearing the counters
         * starts the next pairing.
         */
        private fun setLeftTopRightBottom() {
            mView.layout(mLeft, mTop, mRight, mBottom)
            mTopLeftCalls = 0
            mBottomRightCalls = 0
        }
    }

    companion object {
        private val propertyBounds: String = "com.calmevex.stu:ExitLessonDetailImageTransition:bounds"
        private val propertyCornerRadius: String = "com.calmevex.stu:ExitLessonDetailImageTransition:cornerRadius"
        private val sTransitionProperties = arrayOf(
            propertyBounds,
            propertyCornerRadius
        )


        private val LEFT_TOP_PROPERTY: Property<ViewBounds, PointF> = object : Property<ViewBounds, PointF>(
            PointF::class.java,
            "topLeft"
        ) {
            // Only the setter does work: it forwards non-null points to the holder and ignores
            // nulls.
            override fun get(viewBounds: ViewBounds?): PointF? {
                return null
            }

            override fun set(viewBounds: ViewBounds?, topLeft: PointF?) {
                if(viewBounds != null && topLeft != null){
                    viewBounds.setTopLeft(topLeft)
                }

            }
        }

        private val RIGHT_BOTTOM_PROPERTY: Property<ViewBounds, PointF> = object : Property<ViewBounds, PointF>(
            PointF::class.java,
            "bottomRight"
        ) {
            override fun get(viewBounds: ViewBounds?): PointF? {
                return null
            }

            override fun set(viewBounds: ViewBounds?, bottomRight: PointF?) {
                if(viewBounds != null && bottomRight != null){
                    viewBounds.setBottomRight(bottomRight)
                }
            }
        }
        private val CORNER_PROPERTY: Property<RoundCornerImageView, Float> =
            object : Property<RoundCornerImageView, Float>(Float::class.java, "cornerRadius") {
                override fun get(view: RoundCornerImageView?): Float? {
                    return null
                }

                override fun set(view: RoundCornerImageView?, value: Float?) {
                    // The float radius is truncated to an Int, and a null value becomes 0.
                    view?.setCornerRadius(value?.toInt() ?: 0, false)
                }
            }
    }
}
