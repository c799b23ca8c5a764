/*
 * Runs a shared-element style transition between a source image view and a destination image with
 * a content panel, keeping all state in one process-wide object. Callers register views through
 * setStartImageView and setEndViews, which also fixes the target rectangle and corner radius. They
 * then call animateTransition, animateEndImageIn, animateContentIn or animateContentOut. Views
 * move only through translationY, scaleX, scaleY and a round-radius property. The animating and
 * dismissing flags block overlapping runs, and reset drops every view reference when the enter or
 * exit listeners finish.
 */
package com.calmevex.stu.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Rect
import android.util.Property
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.LessonDetailTransitionValueBean
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.widget.MultiShapeView

object SharedElementTransition {

    /**
     * Source view. When set, animateTransition plays the enter animation on it instead of moving
     * endImageView back to the rect.
     */
    internal var startImageView: MultiShapeView? = null

    /**
     * Destination image. Its bounds give the start view its first scale, and the exit animation
     * and animateEndImageIn move it.
     */
    internal var endImageView: MultiShapeView? = null

    private var endContentView: ConstraintLayout? = null

    /**
     * Corner radius the end image has at imageRect. It is 0 when setEndViews gets no bundle.
     */
    private var cornerRadius: Float = 0F

    /**
     * Drives MultiShapeView.setRoundRadius, applying a null value as 0. The getter can return null
     * because every animator built on this property passes both a start and an end value, so the
     * current value is never read.
     */
    private val roundRadiusProperty = object : Property<MultiShapeView, Float>(Float::class.java, "roundRadius") {
        override fun set(imageView: MultiShapeView?, value: Float?) {
            imageView?.setRoundRadius(value ?: 0F)
        }

        override fun get(imageView: MultiShapeView?): Float? {
            return null
        }
    }

    /**
     * True from the start to the end of an enter or exit set. animateTransition ignores calls
     * while it is set.
     */
    internal var animating = false
    /**
     * True while the slide in animateContentOut runs, so further calls during it are ignored.
     */
    private var dismissing = false

    /**
     * Target rectangle: the one from the bundle, or a box just below the screen when there is
     * none. Its top is compared with the display height to detect that offscreen case.
     */
    private val imageRect = Rect()

    @JvmStatic
    fun setStartImageView(imageView: MultiShapeView) {
        startImageView = imageView
    }

    @JvmStatic
    fun setEndViews(
        endImageView: MultiShapeView,
        endContentView: ConstraintLayout,
        bundle: LessonDetailTransitionValueBean?
    ) {
        this.endImageView = endImageView
        this.endContentView = endContentView
        // Without a bundle, the target is a box the size of the end image, placed at the screen
        // height, just past the bottom edge.
        if (bundle == null) {
            val screenHeight = AppUtils.getScreenHeight(LawApplication.getAppContext()).toInt()
            // Width and height are read after layout. Until this runnable runs, the rect keeps
            // whatever it held before, which is empty after reset.
            endImageView.post {
                imageRect.left = 0
                imageRect.top = screenHeight
                imageRect.right = endImageView.width
                imageRect.bottom = screenHeight + endImageView.height
            }
            cornerRadius = 0F
        } else {
            imageRect.left = bundle.imageViewRect.left
            imageRect.top = bundle.imageViewRect.top
            imageRect.right = bundle.imageViewRect.right
            imageRect.bottom = bundle.imageViewRect.bottom
            cornerRadius = bundle.imageViewCornerRadius
        }
    }

    @JvmStatic
    fun animateTransition(listener: Animator.AnimatorListener? = null) {
        // A call made while an enter or exit is running does nothing, and its listener is never
        // called.
        if (animating) {
            return
        }
        // A registered start view selects the enter animation. Otherwise the end image animates
        // back to imageRect.
        if (startImageView != null) {
            animateStartViewToRect(listener)
        } else {
            animateEndViewToRect(listener)
        }
    }

    private fun animateEndViewToRect(listener: Animator.AnimatorListener? = null) {
        endImageView?.apply {
            val targetTop = imageRect.top.toFloat()
            val targetWidth = imageRect.right - imageRect.left
            val targetHeight = imageRect.bottom - imageRect.top
            val windowLocation = IntArray(2)
            getLocationInWindow(windowLocation)
            val windowOffsetY = windowLocation[1]
            val originWidth = measuredWidth
            val originHeight = measuredHeight
            // Scaling pivots on the view centre, so after scaling the top edge sits (originHeight
            // - targetHeight) / 2 below the unscaled top; that offset, the top margin and the
            // window offset are subtracted. Example: targetTop 1000, heights 600 and 200, margin 0
            // and window offset 100 give 1000 - 200 - 0 - 100 = 700.
            val translationYAnimator = ObjectAnimator.ofFloat(
                this, "translationY", 0F,
                targetTop - (originHeight - targetHeight) / 2 -
                        ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) - windowOffsetY
            )
            // A top at or past the display height means the target is offscreen, so the view
            // decelerates away instead of overshooting.
            if (imageRect.top >= AppUtils.getDisplayHeight(LawApplication.getAppContext()).toInt()) {
                translationYAnimator.interpolator = DecelerateInterpolator(1.5F)
            } else {
                translationYAnimator.interpolator = OvershootInterpolator(1.1F)
            }
            translationYAnimator.duration = 400
            val scaleXAnimator = ObjectAnimator.ofFloat(
                this, "scaleX", 1.0f, targetWidth.toFloat() / originWidth)
            scaleXAnimator.interpolator = LinearInterpolator()
            scaleXAnimator.duration = 400
            val scaleYAnimator = ObjectAnimator.ofFloat(
                this, "scaleY", 1.0f, targetHeight.toFloat() / originHeight)
            scaleYAnimator.interpolator = LinearInterpolator()
            scaleYAnimator.duration = 400
            // Moves the radius from the view's current value to the one recorded for imageRect.
            val roundRadiusAnimator = ObjectAnimator.ofObject(
                this, roundRadiusProperty, null, roundRadius,
                cornerRadius)
            roundRadiusAnimator.interpolator = LinearInterpolator()
            AnimatorSet().apply {
                playTogether(translationYAnimator, scaleXAnimator, scaleYAnimator, roundRadiusAnimator)
                addListener(ExitEndListener(listener))
            }.start()
        } ?: listener?.onAnimationEnd(null)

    }

    private fun animateStartViewToRect(listener: Animator.AnimatorListener? = null) {
        if (startImageView != null) {
            startImageView?.apply {
                // endImageView must already be set through setEndViews, or the !! reads throw. Its
                // current bounds give the size this view starts at.
                val top = endImageView!!.top
                val targetWidth = (endImageView!!.right - endImageView!!.left).toFloat()
                val targetHeight = (endImageView!!.bottom - endImageView!!.top).toFloat()
                val windowLocation = IntArray(2)
                getLocationInWindow(windowLocation)
                val windowOffsetY = windowLocation[1]
                val originWidth = width
                val originHeight = height
                // Starts shifted up by its own window y offset and settles at its laid-out
                // position.
                val translationYAnimator =
                    ObjectAnimator.ofFloat(this, "translationY", -windowOffsetY.toFloat(), 0F)
                if (imageRect.top >= AppUtils.getDisplayHeight(LawApplication.getAppContext()).toInt()) {
                    translationYAnimator.interpolator = DecelerateInterpolator(1.5F)
                } else {
                    translationYAnimator.interpolator = OvershootInterpolator(1.1F)
                }
                translationYAnimator.duration = 500
                // Grows from the end image's size relative to this view up to full size. For
                // example, an end width of 300 over an origin of 900 starts at about 0.33.
                val scaleXAnimator = ObjectAnimator.ofFloat(
                    this, "scaleX", targetWidth / originWidth, 1.0f)
                scaleXAnimator.interpolator = LinearInterpolator()
                scaleXAnimator.duration = 400
                val scaleYAnimator = ObjectAnimator.ofFloat(
                    this, "scaleY", targetHeight / originHeight, 1.0f)
                scaleYAnimator.interpolator = LinearInterpolator()
                scaleYAnimator.duration = 400
                val roundRadiusAnimator = ObjectAnimator.ofObject(
                    this, roundRadiusProperty, null, endImageView!!.roundRadius,
                    roundRadius)
                roundRadiusAnimator.interpolator = LinearInterpolator()
                // Translation runs 500 ms and scale 400 ms. The radius animator has no duration
                // set, so it keeps the default of 300 ms.
                AnimatorSet().apply {
                    playTogether(translationYAnimator, scaleXAnimator, scaleYAnimator, roundRadiusAnimator)
                    addListener(EnterEndListener(listener))
                }.start()
            } ?: listener?.onAnimationEnd(null)
        } else {
            listener?.onAnimationEnd(null)
            reset()
        }
    }

    @JvmStatic
    fun animateEndImageIn(listener: Animator.AnimatorListener? = null) {
        endImageView?.apply {
            // Posted so width and height are measured. It also runs after any rect-filling
            // runnable that setEndViews posted earlier on this same view.
            post {
                val top = imageRect.top.toFloat()
                val left = imageRect.left.toFloat()
                val targetWidth = (imageRect.right - imageRect.left).toFloat()
                val targetHeight = (imageRect.bottom - imageRect.top).toFloat()

                val originWidth = width
                val originHeight = height
                // Slides up from imageRect.top to the laid-out position while growing from the
                // rect's size to full size.
                val translationYAnimator =
                    ObjectAnimator.ofFloat(this, "translationY", top, 0F)
                translationYAnimator.interpolator = OvershootInterpolator(1.3F)
                val scaleXAnimator =
                    ObjectAnimator.ofFloat(this, "scaleX", targetWidth / originWidth, 1F)
                // With tension 0, the overshoot curve reduces to (t-1)^3+1, a plain decelerating
                // ease with no overshoot.
                scaleXAnimator.interpolator = OvershootInterpolator(0F)
                val scaleYAnimator =
                    ObjectAnimator.ofFloat(this, "scaleY", targetHeight / originHeight, 1F)
                scaleYAnimator.interpolator = OvershootInterpolator(0F)
                val roundRadiusAnimator = ObjectAnimator.ofObject(
                    this, roundRadiusProperty, null, cornerRadius,
                    roundRadius)
                roundRadiusAnimator.interpolator = LinearInterpolator()
                AnimatorSet().apply {
                    playTogether(
                        translationYAnimator, scaleXAnimator, scaleYAnimator, roundRadiusAnimator
                    )
                    // The set's duration overrides each child's, so all four animators run 500 ms.
                    duration = 500
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animator: Animator) {
                            listener?.onAnimationRepeat(animator)
                        }

                        override fun onAnimationEnd(animator: Animator) {
                            listener?.onAnimationEnd(animator)
                        }

                        override fun onAnimationCancel(animator: Animator) {
                            listener?.onAnimationCancel(animator)
                        }

                        override fun onAnimationStart(animator: Animator) {
                            listener?.onAnimationStart(animator)
                            // The source view is hidden once the end image starts, so only one
                            // copy is visible.
                            startImageView?.visibility = View.INVISIBLE
                        }
                    })
                }.start()
            }
        } ?: listener?.onAnimationEnd(null)
    }

    @JvmStatic
    fun animateContentIn(listener: Animator.AnimatorListener? = null) {
        endContentView?.apply {
            post {
                // 如果需要从屏幕外部进入的话将控件坐标设置到屏幕下面
                var translationY = AppUtils.getScreenHeight(LawApplication.getAppContext()).toInt()
                if (imageRect.top >= AppUtils.getDisplayHeight(LawApplication.getAppContext()).toInt()) {
                    translationY += endImageView?.width ?: 0
                }
                val windowLocation = IntArray(2)
                getLocationInWindow(windowLocation)
                // The content's window y, measured before it moves, becomes the end value of the
                // translation.
                val contentYTarget = windowLocation[1]
                val translationYAnimator =
                    ObjectAnimator.ofFloat(
                        this, "translationY", translationY.toFloat(),
                        contentYTarget.toFloat()
                    )
                translationYAnimator.interpolator = OvershootInterpolator(1.3F)
                translationYAnimator.duration = 500
                // The caller's listener is attached directly to this single animator.
                listener?.let { translationYAnimator.addListener(it) }
                translationYAnimator.start()
            }
        } ?: listener?.onAnimationEnd(null)
    }

    @JvmStatic
    fun animateContentOut(listener: Animator.AnimatorListener? = null) {
        endContentView?.apply {
            // While a slide is already running, further calls do nothing, and the listener is not
            // called.
            if (dismissing) {
                return
            }
            // 如果需要进入原来位置的话将End控件坐标设置到屏幕下面
            val top = imageRect.top
            var translationY = AppUtils.getScreenHeight(LawApplication.getAppContext()).toInt()
            if (top >= AppUtils.getDisplayHeight(LawApplication.getAppContext()).toInt()) {
                translationY += endImageView?.width ?: 0
            }
            val windowLocation = IntArray(2)
            getLocationInWindow(windowLocation)
            // Slides from the current window y to below the screen, the reverse of
            // animateContentIn.
            val fromY = windowLocation[1]
            val endViewTranslationYAnimator =
                ObjectAnimator.ofFloat(this, "translationY", fromY.toFloat(),
                    translationY.toFloat())
            endViewTranslationYAnimator.interpolator =
                DecelerateInterpolator(1.5F)
            endViewTranslationYAnimator.duration = 500
            endViewTranslationYAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                    listener?.onAnimationRepeat(animator)
                }

                override fun onAnimationEnd(animator: Animator) {
                    // dismissing is cleared only here. After a cancel the framework still calls
                    // onAnimationEnd, so the flag does not stay set.
                    dismissing = false
                    listener?.onAnimationEnd(animator)
                }

                override fun onAnimationCancel(animator: Animator) {
                    listener?.onAnimationCancel(animator)

                }

                override fun onAnimationStart(animator: Animator) {
                    dismissing = true
                    listener?.onAnimationStart(animator)
                }
            })
            endViewTranslationYAnimator.start()
        } ?: listener?.onAnimationEnd(null)
    }

    /**
     * Drops the view references, the corner radius and the target rect so the views can be freed.
     * The animating and dismissing flags are left as they are.
     */
    @JvmStatic
    fun reset() {
        endImageView = null
        endContentView = null
        cornerRadius = 0F
        imageRect.setEmpty()
        startImageView = null
    }
}
