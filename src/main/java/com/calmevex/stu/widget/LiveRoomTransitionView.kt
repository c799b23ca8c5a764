/*
 * Draws a mask over the whole view with a circular hole cut into it, plus a ring around the hole,
 * and animates the hole's radius to open or close the view. XML attributes set the biases, radius,
 * stroke width and colours. onSizeChanged places the centre from the biases and sets the radius to
 * the distance to the farthest corner, so the hole at first covers the whole view. startAnimation
 * then drives mRingRadius, and each update redraws the mask and ring at the new radius.
 */
package com.calmevex.stu.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.calmevex.stu.R
import kotlin.math.pow
import kotlin.math.sqrt

class LiveRoomTransitionView @JvmOverloads constructor(context: Context, set: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, set, defStyleAttr) {
    // 圆环横向位置
    private var mRingHorizontalBias = 0.5f
    // 圆环纵向位置
    private var mRingVerticalBias = 0.5f
    // 圆环半径
    private var mRingRadius = 100f
    // 圆环宽度
    private var mRingStrokeWidth = 10f
    // 圆环颜色
    private var mRingColor = Color.WHITE
    // 圆环最大半径
    private var mMaxRingRadius = 0f
    // 圆环中心点位置
    private val mCenterOfRingPoint = Point()
    // 自定义View的宽度
    private var mWidth = 0
    // 自定义View的高度
    private var mHeight = 0
    // 蒙层颜色
    private var mMaskColor = Color.BLACK

    private val mMaskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mRingPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        initAttrs(context, set)
        initPaint()
    }

    private fun initAttrs(context: Context, set: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(set, R.styleable.LiveRoomTransitionView)
        mRingHorizontalBias = typedArray.getFloat(R.styleable.LiveRoomTransitionView_ringHorizontalBias, 0.5f)
        mRingVerticalBias = typedArray.getFloat(R.styleable.LiveRoomTransitionView_ringVerticalBias, 0.5f)
        mRingRadius = typedArray.getDimension(R.styleable.LiveRoomTransitionView_ringRadius, 100f)
        mRingStrokeWidth = typedArray.getDimension(R.styleable.LiveRoomTransitionView_ringStrokeWidth, 10f)
        mRingColor = typedArray.getColor(R.styleable.LiveRoomTransitionView_ringColor, Color.WHITE)
        mMaskColor = typedArray.getColor(R.styleable.LiveRoomTransitionView_maskColor, Color.BLACK)
        typedArray.recycle()
    }

    private fun initPaint() {
        mRingPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = mRingStrokeWidth
            color = mRingColor
        }
        mMaskPaint.color = mMaskColor
    }

    private fun drawViewfinder(canvas: Canvas) {
        // The offscreen layer keeps the XOR inside the mask, so the hole reveals whatever lies
        // under this view instead of clearing it.
        val saveCount = canvas.saveLayer(0f, 0f, mWidth.toFloat(), mHeight.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        // 1.绘制自定义View的矩形区域（蒙层）
        canvas.drawRect(Rect(0, 0, mWidth, mHeight), mMaskPaint)
        // 2.绘制圆环（蒙层上被挖出来的正好放下圆环的圆形区域）
        if (mRingRadius > 0) {
            // XOR of two opaque pixels is transparent, which punches the circle out of the mask.
            mMaskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
            canvas.drawCircle(mCenterOfRingPoint.x.toFloat(), mCenterOfRingPoint.y.toFloat(), mRingRadius, mMaskPaint)
        }
        canvas.restoreToCount(saveCount)
    }

    private fun drawRing(canvas: Canvas) {
        // Adding half the stroke width puts the stroke's inner edge exactly on the hole's edge.
        canvas.drawCircle(mCenterOfRingPoint.x.toFloat(), mCenterOfRingPoint.y.toFloat(), mRingRadius + mRingStrokeWidth / 2, mRingPaint)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            drawViewfinder(it)
            // At radius 0 the hole and the ring are skipped, and only the full mask is drawn.
            if (mRingRadius > 0) drawRing(it)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w
        mHeight = h
        // 圆环X轴位置范围[mRingRadius, w - mRingRadius]
        val x = mRingRadius + (w - 2 * mRingRadius) * mRingHorizontalBias
        // 圆环Y轴位置范围[mRingRadius, h - mRingRadius]
        val y = mRingRadius + (h - 2 * mRingRadius) * mRingVerticalBias
        // With w 1080, bias 0.5 and radius 100, x = 100 + 880 × 0.5 = 540; the current mRingRadius
        // is used, which after the first size change is already the maximum radius.
        mCenterOfRingPoint.x = x.toInt()
        mCenterOfRingPoint.y = y.toInt()
        // The distance from the ring centre to the farthest corner is the radius needed to cover
        // the whole view. For example, a centred ring in 1080x1920 gives about 1101.
        val dx = maxOf(x, w - x)
        val dy = maxOf(y, h - y)
        mMaxRingRadius = sqrt(dx.toDouble().pow(2.0) + dy.toDouble().pow(2.0)).toFloat()
        // The view starts fully open, so the mask hides nothing until an animation shrinks the
        // hole.
        mRingRadius = mMaxRingRadius
    }

    private fun startAnimation(enter: Boolean, listener: Animator.AnimatorListener?) {
        // Opening runs from 1 to the maximum radius and closing from the maximum radius to 0, each
        // over 500 ms.
        val anim = if (enter) ValueAnimator.ofFloat(1f, mMaxRingRadius)
        else ValueAnimator.ofFloat(mMaxRingRadius, 0f)
        anim.duration = 500
        anim.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            mRingRadius = animation.animatedValue as Float
            invalidate()
        })
        listener?.let {
            anim.addListener(it)
        }
        anim.start()
    }

    public fun startEnterAnimation(listener: Animator.AnimatorListener? = null) {
        // Runs the shrinking animation, which ends with the mask covering the whole view.
        startAnimation(false, listener)
    }

    public fun startExitAnimation(listener: Animator.AnimatorListener? = null) {
        // Runs the growing animation, which ends with the hole reaching the farthest corner.
        startAnimation(true, listener)
    }
}
