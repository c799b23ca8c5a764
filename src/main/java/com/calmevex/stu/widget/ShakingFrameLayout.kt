/*
 * Shakes a FrameLayout by animating its own X and Y along a short sine-shaped path built from the
 * view's current position. start() builds the path and an ObjectAnimator once, then
 * startShakingAnimator() configures and runs it. pause(), resume() and stop() act on that same
 * animator, and stop() discards it so the next start() builds a new path from wherever the view
 * now sits. mEvent holds the last requested action, while mState is what the callback from
 * addAnimationState() receives along with mDuration. The value from setTotalTime() becomes the
 * length of one cycle when the animator starts, so it has to be set before start().
 */
package com.calmevex.stu.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.os.Build
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.BaseInterpolator
import android.widget.FrameLayout
import kotlin.math.sin

class ShakingFrameLayout @JvmOverloads constructor(context: Context, attrs:
AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs,
    defStyle) {
    /**
     * Records the last action the caller asked for. Animation frames never overwrite it, so
     * onAnimationEnd can still tell a pause from a stop.
     */
    private enum class Event {
        START, RESUME, PAUSE, STOP
    }

    /**
     * Status reported to the callback. SCROLLING is set again on every animation frame.
     */
    enum class State {
        INITIALIZATION,  START, RESUME, SCROLLING, PAUSE, STOP
    }

    /** 动画对象  */
    private var shakingAnimator: ObjectAnimator? = null
    /** 实时值  */
    private var mDuration: Long = 0
    /** 总时间  */
    private var mTotalTime: Long = 0
    /** 动画轨迹  */
    private var shakingPath = Path()

    /** 当前操作动作  */
    private var mEvent: Event? = null
    /** 当前动画状态  */
    private var mState: State = State.INITIALIZATION
    /** 动画状态回调  */
    private var mOnStateChange: ((state: State, time: Long) -> Unit)? = null

    private var pathPaint: Paint = Paint()

    init {
        initAttrs(context, attrs)
        pathPaint.color = Color.RED
        mState = State.INITIALIZATION
        if (mOnStateChange != null) {
            mOnStateChange!!(mState, mDuration)
        }
    }

    /**
     * The animator repeats forever, so it is stopped and discarded here. A re-attached view needs
     * start() again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Each side is getSize's result plus padding. For example, AT_MOST with 10px padding on
        // both sides gives 500 + 10 + 10 = 520.
        val width:Int = getSize(widthMeasureSpec, true) + paddingLeft + paddingRight
        val height:Int = getSize(heightMeasureSpec, false) + paddingTop + paddingBottom
        setMeasuredDimension(width, height)
    }
    private fun initAttrs(context: Context, attrs: AttributeSet?) {
    }

    /** 获取实际值  */
    private fun getSize(defaultSize: Int, isWidth: Boolean): Int {
        val specMode = MeasureSpec.getMode(defaultSize)
        val specSize = MeasureSpec.getSize(defaultSize)
        return when (specMode) {
            MeasureSpec.AT_MOST -> 500 // 500为最大宽高
            MeasureSpec.EXACTLY -> specSize
            // UNSPECIFIED takes the size super.onMeasure just produced, minus padding, so
            // onMeasure adding the padding back restores that size.
            MeasureSpec.UNSPECIFIED -> if (isWidth) measuredWidth - paddingLeft - paddingRight
            else measuredHeight - paddingTop - paddingBottom
            else -> 500
        }
    }

    /** 添加动画状态回调  */
    fun addAnimationState(onStateChange: (state: State, time: Long) -> Unit) {
        mOnStateChange = onStateChange
    }

    /** 设置总时间  */
    fun setTotalTime(totalTime: Long) {
        mTotalTime = totalTime
    }

    /** 获取当前坐标点集合  */
    private fun getPointList(currentPosition: Point): ArrayList<Point> {
        val arrayList = ArrayList<Point>()
        // These random offsets (x in [0,3), y in [0,5)) shift every point. x also picks the
        // direction: below 1.5 the view swings right and down first, otherwise left and up.
        val x = Math.random()*3
        val y = Math.random()*5
        if (x<1.5) {
            var i = 0
            while (i <= 300) {
                val point = Point()
                // i runs from 0 to 300 in steps of 1.2 degrees, giving 301 points over 0 to 360
                // degrees, one full sine period. For example, i = 75 gives 90 degrees, the peak of
                // +/-10px in x and +/-35px in y, and i = 300 returns to the start plus the offset.
                val radium = i * 1.2
                point.x = (currentPosition.x + x + 10 * sin(Math.toRadians(radium))).toInt()
                point.y = (currentPosition.y + y + 35 * sin(Math.toRadians(radium))).toInt()
                arrayList.add(point)
                i++
            }
        } else {
            var i = 0
            while (i <= 300) {
                val point = Point()
                val radium = i * 1.2
                point.x = (currentPosition.x + x - 10 * sin(Math.toRadians(radium))).toInt()
                point.y = (currentPosition.y + y - 35 * sin(Math.toRadians(radium))).toInt()
                arrayList.add(point)
                i++
            }
        }
        return arrayList
    }

    /** 开始执行动画  */
    fun start() {
        // A running animator is left alone, so a second call can't rebuild the path mid-shake.
        if (isInAnimation()) {
            return
        }
        mEvent = Event.START
        mState = State.START
        // After a pause the existing animator is reused; it is rebuilt only after stop() has reset
        // it. Below Lollipop no animator is created, and startShakingAnimator() then does nothing.
        if (shakingAnimator == null) {
            updatePath()
            // 轨迹动画
            if (!shakingPath.isEmpty) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    shakingAnimator = ObjectAnimator.ofFloat<View>(
                        this, View.X, View.Y, shakingPath
                    )
                }
            }
        }
        startShakingAnimator()
    }

    /** 暂停  */
    fun pause() {
        mEvent = Event.PAUSE
        mState = State.PAUSE
        if (shakingAnimator != null) {
            shakingAnimator!!.pause()
        }
    }

    /** 恢复  */
    fun resume() {
        mEvent = Event.RESUME
        mState = State.RESUME
        // A paused animator continues in place. Otherwise the full setup runs with mEvent set to
        // RESUME, so startShakingAnimator() calls resume() rather than start(). After stop() the
        // animator is null and this call has no effect.
        if (shakingAnimator?.isPaused == true) {
            shakingAnimator!!.resume()
            return
        }
        startShakingAnimator()
    }

    /** 停止  */
    fun stop() {
        mEvent = Event.STOP
        mState = State.STOP
        // Listeners are removed before end(), so ending fires no onAnimationEnd and the callback
        // is not told about STOP from here.
        shakingAnimator?.removeAllListeners()

        shakingAnimator?.removeAllUpdateListeners()

        Log.d("mlxcs", "当前线程：${Thread.currentThread() == Looper.getMainLooper().thread}")

        // end() moves the view to the path's last point before cancel() and reset() drop the
        // animator.
        shakingAnimator?.end()
        shakingAnimator?.cancel()
        reset()
    }

    /** 是否正在动画状态  */
    fun isInAnimation(): Boolean {
        return shakingAnimator != null && true == shakingAnimator!!.isRunning
    }

    /** 重置  */
    private fun reset() {
        shakingAnimator = null
        mDuration = 0
    }

    /** 更新轨迹  */
    private fun updatePath() {
        // A fresh Path of absolute coordinates, anchored at the view's current x and y.
        shakingPath = Path()
        val point = Point(x.toInt(), y.toInt())
        val pointList = getPointList(point)
        shakingPath.moveTo(x, y)
        for (info in pointList) {
            shakingPath!!.lineTo(info.x.toFloat(), info.y.toFloat())
        }
    }

    /** 开始执行具体动画  */

    private fun startShakingAnimator() {
        // Clearing listeners and cancelling first keeps repeated calls from stacking extra
        // listener sets on the same animator.
        if (shakingAnimator != null) {
            shakingAnimator!!.removeAllListeners()
        }
        if (shakingAnimator != null) {
            shakingAnimator!!.removeAllUpdateListeners()
        }
        shakingAnimator?.let {
            shakingAnimator!!.cancel()
        }
        if (shakingAnimator != null) {
            shakingAnimator!!.duration = mTotalTime
            // This maps time to path progress in three sine pieces that join at 0.25 and 0.75.
            // Traced: x = 0.25 gives 0.25, x = 0.5 gives 0.5 + sin(2π)*0.25 = 0.5, x = 0.75 gives
            // 0.75 and x = 1 gives 1.0.
            shakingAnimator!!.interpolator = object : BaseInterpolator() {
                override fun getInterpolation(x: Float): Float {
                    var y = 0.0
                    if (x <= 0.25) {
                        y = Math.sin((2 * x * Math.PI)) * 0.25
                    } else if (x in 0.25..0.75) {
                        y = 0.5 + Math.sin(((x - 0.25) * 2 * Math.PI) + 3 * Math.PI / 2) * 0.25
                    } else {
                        y = 1.0 + Math.sin(((x - 0.75) * 2 * Math.PI) + 3 * Math.PI / 2) * 0.25
                    }
                    return y.toFloat();
                }
            }
            // -1 repeats forever and 1 restarts each cycle from the path's first point, so only
            // stop(), pause() or detaching ends the shake.
            shakingAnimator!!.repeatCount = -1
            shakingAnimator!!.repeatMode = 1
            shakingAnimator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    mState = State.SCROLLING
                    if (mOnStateChange != null) {
                        mOnStateChange!!(mState, mDuration)
                    }
                }
            })
            shakingAnimator!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    if (mOnStateChange != null) {
                        mOnStateChange!!(mState, mDuration)
                    }
                }

                override fun onAnimationEnd(animator: Animator) {
                    // By now mState holds SCROLLING from the frames, so mEvent decides between
                    // PAUSE and STOP.
                    mState = if (mEvent == Event.PAUSE) {
                        State.PAUSE
                    } else {
                        State.STOP
                    }
                    if (mOnStateChange != null) {
                        mOnStateChange!!(mState, mDuration)
                    }
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            if (mEvent == Event.RESUME) {
                shakingAnimator!!.resume()
            } else {
                shakingAnimator!!.start()
            }
        }
    }
}
