/*
 * A NestedScrollView that enlarges a child tagged "needZoom" while the user drags down at the top,
 * and animates the child back on release. dispatchTouchEvent sees each touch before normal
 * scrolling does. handleDispatchTouchEvent turns the vertical drag into extra height for
 * startZoom, which resizes the child's layout params and reports the ratio. On release, restore
 * animates the extra height back to zero, and clear then resets the saved size so the next drag
 * measures it again.
 */
package com.calmevex.stu.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.widget.NestedScrollView

/**
 * 被拖曳时可以放大的控件
 * 使用说明：在xml布局中使用，不需要使用代码进行初始化
 */
class DropZoomInScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {
    // 最大放大倍数
    var maximunMagnification = 1.5f

    // scrollview滑动与缩放比例，默认为0.5，表示手指滑动距离的一半作为放大的高度
    var scrollZoomRatio = 0.5f

    // 恢复动画时长比例，这个比例乘以放大增加的高度得到动画时长
    private val mReplyRatio = 0.5f

    /**
     * The ratio of current height to original height. It starts at 1, and startZoom caps it at
     * maximunMagnification.
     */
    private var mCurrentZoomRatio = 1.0f //图片当前的缩放比例
    private var mIsStartZoom = false //是否开始缩放
    private var mIsFingerUp = true //手指是否已经放开
    private var mRestoreAnimator: ValueAnimator? = null // 恢复动画控制

    /** 可放大view的原始高度 像素 */
    private var mZoomViewHeight = 0f

    /** 可放大的view */
    private var mZoomView: View? = null
    private var mZoomViewWidth = 0f
    private var mStartZoomFingerY: Float = 0f
    private var mLastFingerY: Float = 0f

    private var mOnFingerListener: OnFingerListener? = null
    private var mOnZoomChangeListener: ((ratio: Float) -> Unit)? = null

    fun addOnFingerListener(onFingerListener: OnFingerListener) {
        mOnFingerListener = onFingerListener
    }

    /**
     * 添加放大比例改变监听事件
     * @param onZoomChange （ratio已放大比例）放大比例变化回调函数
     */
    fun addZoomChangeListener(onZoomChange: ((ratio: Float) -> Unit)) {
        mOnZoomChangeListener = onZoomChange
    }

    fun clear() {
        mZoomViewHeight = 0f
        mZoomViewWidth = 0f
        mIsStartZoom = false
        mStartZoomFingerY = 0f
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The child is looked up once after inflation; without a tagged child, no zoom handling
        // runs.
        mZoomView = findViewWithTag<View>("needZoom")
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (mZoomView != null) {
            handleDispatchTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun detachViewFromParent(child: View) {
        super.detachViewFromParent(child)
        // Cancels a running restore and drops the child, so later touches skip zooming.
        mRestoreAnimator?.cancel()
        mZoomView = null
    }

    private fun handleDispatchTouchEvent(ev: MotionEvent?) {
        ev ?: return
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Listeners are removed before cancel, so a cancelled restore never reaches clear
                // and the saved original size is kept.
                mRestoreAnimator?.removeAllListeners()
                mRestoreAnimator?.cancel()
                mOnFingerListener?.onFingerDown()
            }

            MotionEvent.ACTION_MOVE -> {
                val isScrollUp = ev.y - mLastFingerY < 0
                if (!mIsStartZoom) {
                    // Zoom begins only when the content is scrolled to the very top; the first
                    // such move sets the start point.
                    if (this.scrollY != 0) return
                    // 可以缩放还未开始缩放要设置缩放起始点为当前手指位置，否则restore时图片会跳动
                    mStartZoomFingerY = ev.y
                }
                mIsStartZoom = true
                // For example, a 100 px drag below the start point with the default ratio 0.5
                // gives 50 px of extra height.
                val zoomHeight: Float = (ev.y - mStartZoomFingerY) * scrollZoomRatio
                if (zoomHeight < 0) return //只允许向下缩放
                // Below the cap, any downward offset resizes the child; at the cap, only an upward
                // move resizes it, which lets the user shrink it again.
                if (mCurrentZoomRatio < maximunMagnification) { //向下必须放大，一键返回顶部的时候也需要上拉缩小
                    startZoom(zoomHeight)
                    mOnFingerListener?.onFingerMove(mCurrentZoomRatio)
                } else if (isScrollUp) { //向上必须缩小
                    startZoom(zoomHeight)
                    mOnFingerListener?.onFingerMove(mCurrentZoomRatio)
                }
                mLastFingerY = ev.y
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mIsStartZoom = false
                mOnFingerListener?.onFingerUp(mCurrentZoomRatio)
                if (mCurrentZoomRatio > 1) {
                    restore()
                }
            }

            else -> {
                // Other actions report finger-up but do not start the restore
                // animation.
                mOnFingerListener?.onFingerUp(mCurrentZoomRatio)
            }
        }
    }

    /**
     * 是否需要恢复还原动画
     * @return true-需要，false-不需要
     */
    private fun isNeedRestore(): Boolean {
        return this.scrollY == 0 && mCurrentZoomRatio >= 1.0f
    }

    /**
     * 是否需要执行正向放大动画
     * @return true-需要，false-不需要
     */
    private fun isNeedZoom(): Boolean {
        return mCurrentZoomRatio < maximunMagnification && !mIsFingerUp
    }

    private fun restore() {
        val views = mZoomView ?: return
        // This is the extra height still applied: a measured 260 px over an original 200 px gives
        // 60 px and a 30 ms animation.
        val startValue = views.measuredHeight.toFloat() - mZoomViewHeight
        mRestoreAnimator = ValueAnimator.ofFloat(0f, 1f)
        if (mRestoreAnimator == null) return
        mRestoreAnimator!!.duration = (startValue * mReplyRatio).toLong()
        mRestoreAnimator!!.addUpdateListener { animation: ValueAnimator ->
            val value = animation.animatedValue as Float
            // Maps animation progress from 0 to 1 onto extra height from 60 to 0 in the example
            // above.
            startZoom(startValue - value * startValue)
        }
        mRestoreAnimator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                clear()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        mRestoreAnimator!!.start()
    }

    /**
     * 开始执行放大动画
     * @param zoom 额外放大的高度，等于控件增加的高度。
     */
    fun startZoom(zoom: Float) {
        val views = mZoomView ?: return
        // The original size is taken on the first call after clear, so it must be captured while
        // the child is not enlarged.
        if (mZoomViewWidth <= 0 || mZoomViewHeight <= 0) {
            mZoomViewHeight = views.measuredHeight.toFloat()
            mZoomViewWidth = views.measuredWidth.toFloat()
        }
        if (mZoomViewWidth == 0f || mZoomViewHeight == 0f) return
        val layoutParams = views.layoutParams
        val newHeight: Float = mZoomViewHeight + zoom
        mCurrentZoomRatio = newHeight / mZoomViewHeight
        // With an original height of 200, a zoom of 50 gives ratio 1.25 and scales both sides by
        // it. A zoom of 150 would give 1.75, so the ratio is clamped to 1.5 and the size stays as
        // it was.
        if (mCurrentZoomRatio > maximunMagnification) {
            //如果放大超出了限制，就不继续放大
            mCurrentZoomRatio = maximunMagnification
        } else {
            layoutParams.width = (mZoomViewWidth * mCurrentZoomRatio).toInt()
            layoutParams.height = newHeight.toInt()
        }
        mOnZoomChangeListener?.invoke(mCurrentZoomRatio)
        views.layoutParams = layoutParams
    }

    interface OnFingerListener {
        fun onFingerDown()
        fun onFingerMove(ratio: Float)
        fun onFingerUp(ratio: Float)
    }
}
