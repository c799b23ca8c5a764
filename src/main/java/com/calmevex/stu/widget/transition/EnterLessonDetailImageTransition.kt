/*
 * Animates views into a lesson detail screen, choosing an animation from each view's transition
 * name. captureStartValues and captureEndValues both store the view's layout rectangle, plus the
 * corner radius for a RoundCornerImageView, under the keys that getTransitionProperties returns.
 * createAnimator then reads those maps. A view named imageTransitionName is moved and scaled from
 * its start rectangle into place while its corners flatten to zero. A view named
 * lessonDetailContent slides up from below the screen as its two corners follow paths through the
 * private ViewBounds holder. On API 29 and above, the parent's layout is suppressed while the
 * transition runs.
 */
package com.calmevex.stu.widget.transition

import android.animation.Animator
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
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator

import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.widget.RoundCornerImageView

import kotlin.math.roundToInt

/**
 * Overrides createAnimator without calling ChangeBounds' own, so views with other names get no
 * animator from this transition.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EnterLessonDetailImageTransition : ChangeBounds() {

    private var mOverDistance = 80

    init {
        mOverDistance =
            AppUtils.dpToPx(LawApplication.getAppContext(), 10.0)
    }

    /**
     * Both capture callbacks share this method, so the start and end maps hold the same keys. A
     * view that is not laid out and has zero width and height gets nothing stored.
     */
    private fun captureValues(transitionValues: TransitionValues) {
        val view = transitionValues.view
        if (!view.isLaidOut && view.width == 0 && view.height == 0) {
            return
        }
        // The Rect comes from left, top, right and bottom, so it is in the parent's coordinates,
        // not screen coordinates.
        transitionValues.values[propertyBounds] =
            Rect(view.left, view.top, view.right, view.bottom)
        // The corner radius is stored only for RoundCornerImageView, and createAnimator reads it
        // only on that same branch.
        if (view is RoundCornerImageView) {
            transitionValues.values[propertyCornerRadius] = view.cornerRadius
        }
    }

    override fun captureEndValues(transitionValues: TransitionValues?) {
        transitionValues?.let { captureValues(it) }
    }

    override fun captureStartValues(transitionValues: TransitionValues?) {
        transitionValues?.let { captureValues(it) }
    }

    override fun createAnimator(
        sceneRoot: ViewGroup?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // A view missing from either scene gets no animator.
        if (startValues == null || endValues == null) {
            return null
        }
        val view = endValues.view

        val startBounds = startValues.values[propertyBounds] as Rect
        val endBounds = endValues.values[propertyBounds] as Rect
        val startLeft: Int = startBounds.left
        val startTop: Int = startBounds.top
        val startRight: Int = startBounds.right
        val startBottom: Int = startBounds.bottom

        val endLeft: Int = endBounds.left
        val endTop: Int = endBounds.top
        val endRight: Int = endBounds.right
        val endBottom: Int = endBounds.bottom

        val startWidth = startRight - startLeft
        val startHeight = startBottom - startTop
        val endWidth = endRight - endLeft
        val endHeight = endBottom - endTop

        // Display height in pixels, which the content branch uses as the y where the view starts,
        // below the visible area.
        val screenHeight = AppUtils.getDisplayHeight(LawApplication.getAppContext()).toInt()

        run {
            // Suppress layout of the parent while the transition runs (API 29+).
            if (view.parent is ViewGroup && Build.VERSION.SDK_INT >= 29) {
                val parent = view.parent as ViewGroup
                parent.suppressLayout(true)
                // Layout is turned back on for cancel and pause and suppressed again on resume.
                // onTransitionEnd skips re-enabling after a cancel because the cancel callback
                // already did it.
                addListener(object : TransitionListenerAdapter() {
                    var mCanceled = false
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

                    override fun onTransitionPause(transition: Transition) {
                        parent.suppressLayout(false)
                    }

                    override fun onTransitionResume(transition: Transition) {
                        parent.suppressLayout(true)
                    }
                })
            }
        }

        // The holder is created for every view but is animated only in the lessonDetailContent
        // branch.
        val viewBounds = ViewBounds(view)
        val transitionName = view.transitionName

        // A view with a null name, or with a name other than the two below, falls through to the
        // final return null.
        if (transitionName != null) {
            when (transitionName) {
                "imageTransitionName" -> {
                    // The view starts shifted down by its start top and settles at translation 0.
                    // OvershootInterpolator with tension 1.3 carries it slightly past the end
                    // before it settles.
                    val positionAnimator =
                        ObjectAnimator.ofFloat(view, "translationY", startTop.toFloat(), 0f)
                    positionAnimator.interpolator = OvershootInterpolator(1.3f)

                    // Scale starts at the start size divided by the end size. For example, a 100
                    // px start width and a 400 px end width give 0.25, which grows linearly to 1.
                    val scaleXAnimator =
                        ObjectAnimator.ofFloat(
                            view,
                            "scaleX",
                            startWidth.toFloat() / endWidth,
                            1f
                        )
                    scaleXAnimator.interpolator = LinearInterpolator()

                    val scaleYAnimator =
                        ObjectAnimator.ofFloat(
                            view,
                            "scaleY",
                            startHeight.toFloat() / endHeight,
                            1f
                        )
                    scaleYAnimator.interpolator = LinearInterpolator()

                    val animatorSet = AnimatorSet()
                    if (view is RoundCornerImageView) {
                        val startCornerRadius = startValues.values[propertyCornerRadius] as Float
                        val endCornerRadius = endValues.values[propertyCornerRadius] as Float
                        // The radius runs linearly from a fixed 6 dp down to 0, so the image
                        // finishes with square corners. CORNER_PROPERTY truncates each value to an
                        // int before applying it.
                        val cornerRadiusAnimator =
                            ObjectAnimator.ofObject(
                                view, CORNER_PROPERTY, null,
                                AppUtils.dpToPx(LawApplication.getAppContext(), 6.0).toFloat(), 0f
                            )
                        cornerRadiusAnimator.interpolator = LinearInterpolator()
                        animatorSet.playTogether(
                            positionAnimator,
                            scaleXAnimator,
                            scaleYAnimator,
                            cornerRadiusAnimator
                        )
                    } else {
                        animatorSet.playTogether(positionAnimator, scaleXAnimator, scaleYAnimator)
                    }
                    // Setting the duration on the set applies 500 ms to every child animator.
                    animatorSet.duration = 500
                    return animatorSet
                }

                "lessonDetailContent" -> {
                    //基于像素点的值进行动画
                    val topLeftPath =
                        pathMotion.getPath(
                            endLeft.toFloat(),
                            screenHeight.toFloat(),
                            endLeft.toFloat(),
                            endTop.toFloat()
                        )
                    // The bottom-right path starts endHeight lower than the top-left one, so the
                    // view keeps its full height while it slides. For example, screenHeight 1920,
                    // endTop 200 and endHeight 600 give a top moving from 1920 to 200 and a bottom
                    // moving from 2520 to 800.
                    val bottomRightPath =
                        pathMotion.getPath(
                            endRight.toFloat(),
                            screenHeight.toFloat() + endHeight,
                            endRight.toFloat(),
                            endBottom.toFloat()

                        )

                    // Each animator samples PointF positions along its path and passes them to
                    // ViewBounds through the companion-object properties.
                    val topLeftAnimator =
                        ObjectAnimator.ofObject(viewBounds, LEFT_TOP_PROPERTY, null, topLeftPath)
                    val bottomRightAnimator = ObjectAnimator.ofObject(
                        viewBounds,
                        RIGHT_BOTTOM_PROPERTY,
                        null,
                        bottomRightPath
                    )
                    val animatorSet = AnimatorSet()
                    animatorSet.playTogether(topLeftAnimator, bottomRightAnimator)
                    // The interpolator set on the AnimatorSet is used by both corner animators, so
                    // both corners overshoot and settle together.
                    animatorSet.interpolator = OvershootInterpolator(1.3f)

                    animatorSet.addListener(object : Animator.AnimatorListener {
                        // Holds the bounds holder strongly while the animation runs.
                        private val mViewBounds = viewBounds
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {

                            /**
                             * ViewBounds是利用View.layout()直接修改位置，
                             * 动画结束后要重置一下布局
                             */
                            view.requestLayout()
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    animatorSet.duration = 500
                    return animatorSet
                }
            }
        }
        return null
    }


    /**
     * Returns the two keys that captureValues writes, which are the values the framework compares
     * between start and end.
     */
    override fun getTransitionProperties(): Array<String> {
        return sTransitionProperties
    }

    /**
     * Gathers the two corner points, which separate animators drive, and calls View.layout only
     * after both have arrived. This keeps the view from being laid out with one new corner and one
     * stale corner.
     */
    private class ViewBounds(private val mView: View) {


        private var mLeft = 0
        private var mTop = 0
        private var mRight = 0
        private var mBottom = 0
        private var mTopLeftCalls = false
        private var mBottomRightCalls = false
        /**
         * Clears both flags after each layout, so the next update again waits for both corners.
         */
        private fun setLeftTopRightBottom() {
            mView.layout(mLeft, mTop, mRight, mBottom)
            mTopLeftCalls = false
            mBottomRightCalls = false
        }

        /**
         * Whichever setter runs second triggers the layout. roundToInt rounds each coordinate to
         * the nearest pixel.
         */
        fun setBottomRight(bottomRight: PointF) {
            mRight = bottomRight.x.roundToInt()
            mBottom = bottomRight.y.roundToInt()
            mBottomRightCalls = true
            if (mTopLeftCalls && mBottomRightCalls) {
                setLeftTopRightBottom()
            }
        }

        /**
         * Mirrors setBottomRight for the top-left corner and applies the same rule of waiting for
         * both corners.
         */
        fun setTopLeft(topLeft: PointF) {
            mLeft = topLeft.x.roundToInt()
            mTop = topLeft.y.roundToInt()
            mTopLeftCalls = true
            if (mTopLeftCalls && mBottomRightCalls) {
                setLeftTopRightBottom()
            }

        }

    }


    companion object {
        /**
         * These keys are used in TransitionValues.values. The package-and-class prefix keeps them
         * apart from keys written by other transitions.
         */
        private val propertyBounds = "com.calmevex.stu:EnterLessonDetailImageTransition:bounds"
        private val propertyCornerRadius =
            "com.calmevex.stu:EnterLessonDetailImageTransition:cornerRadius"

        private val sTransitionProperties = arrayOf(
            propertyBounds,
            propertyCornerRadius
        )
        /**
         * The animator supplies every value from its path, so this property is only ever written;
         * get just returns null.
         */
        private val LEFT_TOP_PROPERTY = object : Property<ViewBounds, PointF>(
            PointF::class.java, "topLeft"
        ) {
            override fun get(`object`: ViewBounds?): PointF? {
                return null
            }

            // A null target or null point is ignored, which leaves the stored corner unchanged.
            override fun set(`object`: ViewBounds?, value: PointF?) {
                if (`object` != null && value != null) {
                    `object`.setTopLeft(value)
                }

            }

        }
        private val RIGHT_BOTTOM_PROPERTY = object : Property<ViewBounds, PointF>(
            PointF::class.java, "bottomRight"
        ) {
            override fun get(`object`: ViewBounds?): PointF? {
                return null
            }

            override fun set(`object`: ViewBounds?, value: PointF?) {
                if (`object` != null && value != null) {
                    `object`.setBottomRight(value)
                }

            }

        }
        /**
         * Corner property for the image branch. set passes the value truncated to an int, or 0
         * when the value is null, and false as the second argument.
         */
        private val CORNER_PROPERTY = object : Property<RoundCornerImageView, Float>(
            Float::class.java, "cornerRadius"
        ) {
            override fun set(`object`: RoundCornerImageView?, value: Float?) {
                `object`?.setCornerRadius(value?.toInt() ?: 0, false)
            }

            override fun get(`object`: RoundCornerImageView?): Float? = null

        }


    }

}
