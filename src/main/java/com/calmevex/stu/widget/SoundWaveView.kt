/*
 * Draws a horizontal row of capsule-shaped bars whose heights rise and fall over a set number of
 * cycles, and tints the bars under a centered foreground rectangle in a second color. Attributes
 * are read once at construction and turned into a bar count and a per-step height change, which
 * then drive both measuring and drawing. setProgress snaps a 0–1 value to a bar edge and hands it
 * to a short ValueAnimator. The animator's updates rewrite the foreground rectangle and request
 * redraws. onDraw paints the bars into an offscreen layer, then composites the rectangle with
 * SRC_IN so only bar pixels change color.
 */
package com.calmevex.stu.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.resources.ids.WidgetStyleables
import kotlin.math.pow

class SoundWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * 单个子条目宽度
     */
    private var mItemWidth = 0

    /**
     * 子条目之间的间隔
     */
    private var mItemInterval = 20

    /**
     * 子条目的最大高度
     */
    private var mItemMaxHeight = 0

    /**
     * 子条目的最小高度
     */
    private var mItemMinHeight = 0

    /**
     * 子条目高度变化方式，默认为等差变化
     */
    private var mItemHeightDiffType = 0

    /**
     * 等差变化高度差
     */
    private var mItemHeightDistance = 0

    /**
     * 等比变化比例值
     */
    private var mRatioOfEqualityValue = 0.0

    /**
     * 每组每隔个数，一组完整的是
     * 从小到大再到小
     */
    private var mOneCycleItemCount = 7

    /**
     * 组数，必须为奇数，默认为3
     */
    private var mCycleCount = 3

    /**
     * 两个峰值中心之间子条目的个数差值，必须为偶数
     */
    private var mCenterOfCycleItemCountDiff = 0

    /**
     * 子条目总数
     */
    private var mItemCount = 0

    /**
     * 背景色
     */
    private var mBackgroundColor = Color.WHITE

    /**
     * 前景色
     */
    private var mForegroundColor = Color.BLUE


    /**
     * 背景画笔 & 模式
     */
    private var mBackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * SRC_IN keeps the foreground only where the layer already holds bar pixels, which is what
     * limits the tint to the bars.
     */
    private var mMode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)


    /**
     * 进度
     */
    private var mProgress = 0.3f

    /**
     * 测量出的绘制尺寸
     */
    private var mWidth = 0
    /**
     * Filled by onSizeChanged; setProgress and the animator both read these, so both are zero
     * until the first layout.
     */
    private var mHeight = 0


    /**
     * 子条目矩形
     */
    private var mItemRectF: RectF = RectF()
    /**
     * Written only by the animator's update listener and read by onDraw in its flipped,
     * center-origin coordinates; it stays empty until the first animation frame, so nothing is
     * tinted before then.
     */
    private var mForegroundRectF = RectF()
    /**
     * Kept so a later setProgress can read the running animator's current value and cancel it.
     */
    private var mAnimator: ValueAnimator? = null

    /**
     * Order matters: initValues derives counts and step sizes from the parsed attributes, and
     * initPaint reads the parsed background color.
     */
    init {
        parseAttrs(context, attrs)
        initValues()
        initPaint()
    }

    private fun initPaint() {
        mBackPaint.color = mBackgroundColor
        mBackPaint.style = Paint.Style.FILL
    }

    private fun initValues() {
        // Adjacent cycles share their end bar, so each cycle adds one fewer bar than its length,
        // plus one closing bar and the center cycle's extra bars; 7 per cycle, 3 cycles and diff 0
        // give 6*3+1 = 19 bars.
        mItemCount = (mOneCycleItemCount - 1) * mCycleCount + 1 + mCenterOfCycleItemCountDiff
        // Integer step sized so that rising from min to the center peak takes (cycle length / 2 +
        // diff / 2) steps; min 20, max 100, 7 per cycle and diff 0 give 80 / 3 = 26.
        mItemHeightDistance =
            (mItemMaxHeight - mItemMinHeight) / (mOneCycleItemCount / 2 + mCenterOfCycleItemCountDiff / 2)
        // Ratio r such that min * r^k reaches max after k = (cycle length + diff - 1) / 2 steps;
        // with 100, 20, 7 and 0 this is 5^(1/3).
        mRatioOfEqualityValue =
            Math.pow(mItemMaxHeight.toDouble() / mItemMinHeight.toDouble(), 1.0 / ((mOneCycleItemCount + mCenterOfCycleItemCountDiff - 1) / 2).toDouble())
    }

    private fun parseAttrs(context: Context, attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(
            attrs,
            WidgetStyleables.SoundWaveView
        )


        // The numeric indices address entries of WidgetStyleables.SoundWaveView by position, so
        // they must match that array's order.
        mItemHeightDiffType = ta.getInt(4, EQUAL_DIFFERENCE)
        mItemWidth = ta.getDimensionPixelSize(8, 20)
        mItemMaxHeight = ta.getDimensionPixelSize(6, 100)
        mItemMinHeight = ta.getDimensionPixelSize(7, 20)
        mItemInterval = ta.getDimensionPixelSize(5, 20)
        mCycleCount = ta.getInteger(1, 3)
        // Checked during construction, so an even value makes the constructor throw.
        if (mCycleCount % 2 != 1) {
            throw IllegalArgumentException("cycle_count must be odd number")
        }
        mOneCycleItemCount = ta.getInteger(9, 7)
        // Must be even because half of it is added to each side of the center cycle; 0 makes all
        // cycles the same.
        mCenterOfCycleItemCountDiff = ta.getInteger(0, 0)
        if (mCenterOfCycleItemCountDiff % 2 != 0) {
            throw IllegalArgumentException("center_of_cycle_item_count_diff must be even number")
        }
        mBackgroundColor = ta.getColor(2, Color.WHITE)
        mForegroundColor = ta.getColor(3, Color.BLUE)

        //回收TypedArray，以便后面重用。在调用这个函数后，你就不能再使用这个TypedArray。
        ta.recycle()
    }


    companion object {
        const val EQUAL_DIFFERENCE = 0
        const val RATIO_OF_EQUALITY = 1
    }


    /**
     * 根据当前的进度绘制水波纹
     */
    private fun startAnimation(start: Float, end: Float) {

        // When a previous animation is still running, the new one starts from its current value
        // rather than from start, so rapid setProgress calls continue without a jump.
        val running = mAnimator?.takeIf { it.isRunning }
        val from = (running?.animatedValue as? Float) ?: start
        // ValueAnimator.cancel also delivers onAnimationEnd to the old listener, which sets
        // mProgress to that animator's target.
        running?.cancel()
        val animator = ValueAnimator.ofFloat(from, end)
        mAnimator = animator
        animator.duration = 100

        animator.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as Float
            // The rectangle is centered horizontally with width value * mWidth; at 0.5 on a 740 px
            // view it spans 185 to 555.
            mForegroundRectF.left = (mWidth - mWidth * animatedValue) / 2.0f
            mForegroundRectF.top = mHeight / 2.0f
            mForegroundRectF.right = mForegroundRectF.left + mWidth * animatedValue
            // With the y axis flipped and the origin at mid-height, top = mHeight/2 and bottom =
            // -mHeight/2 cover the full height.
            mForegroundRectF.bottom = -mForegroundRectF.top
            postInvalidate()
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {

                // mProgress becomes the start value of the next setProgress call; it does not
                // change while the animation runs.
                this@SoundWaveView.mProgress = end
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animator.start()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.let {
            // Drawing into an offscreen layer makes SRC_IN compare against the bars only, not
            // against whatever lies behind the view; restoreToCount composites the layer back.
            val layerCount = it.saveLayer(
                0f,
                0f,
                measuredWidth.toFloat(),
                measuredHeight.toFloat(),
                null,
                Canvas.MATRIX_SAVE_FLAG or Canvas.CLIP_SAVE_FLAG or Canvas.HAS_ALPHA_LAYER_SAVE_FLAG or
                            Canvas.FULL_COLOR_LAYER_SAVE_FLAG or Canvas.CLIP_TO_LAYER_SAVE_FLAG
            )

            // Moves the origin to mid-height (onMeasure sets the height to mItemMaxHeight) and
            // flips y so positive values go up, letting each bar span +h/2 to -h/2.
            it.translate(0f, mItemMaxHeight / 2.0f)
            it.scale(1f, -1f)//将Y轴进行反转

            // Cleared because the same paint still carries SRC_IN from the previous frame's
            // foreground pass.
            mBackPaint.xfermode = null
            //绘制背景
            mBackPaint.color = mBackgroundColor
            for (i in 0 until mItemCount) {

                val h = if (mItemHeightDiffType == EQUAL_DIFFERENCE) {
                    getItemHeightByEqualDifference(i)
                } else {
                    getItemHeightByRatioOfEquality(i)
                }

                // Bars start at x = 0 with a pitch of width plus interval, so with 20 and 20 bar i
                // starts at 40 * i; the corner radius of half the width rounds both ends fully.
                val left = i * (mItemWidth + mItemInterval)
                val top = h / 2.0f
                val right = left + mItemWidth
                val bottom = -top

                mItemRectF.left = left.toFloat()
                mItemRectF.top = top
                mItemRectF.right = right.toFloat()
                mItemRectF.bottom = bottom

                //绘制圆角矩形
                it.drawRoundRect(mItemRectF, mItemWidth / 2.0f, mItemWidth / 2.0f, mBackPaint)
            }

            //画前景矩形
            mBackPaint.xfermode = mMode
            // Same paint with SRC_IN: the rectangle's pixels survive only where a bar was drawn,
            // recoloring the bars it covers.
            mBackPaint.color = mForegroundColor
            it.drawRect(mForegroundRectF, mBackPaint)


            it.restoreToCount(layerCount)
        }
    }

    /**
     * Each cycle restarts its position with index % (cycle length - 1); with diff 0, 7 per cycle,
     * min 20 and step 26, indices 0..6 give 20, 46, 72, 98, 74, 48, 20, rising by steps from min
     * and falling by steps from max.
     */
    private fun getItemHeightByEqualDifference(index: Int): Int {


        return if (mCenterOfCycleItemCountDiff == 0) {

            val centerItemIndex = (mOneCycleItemCount - 1) / 2
            val modIndex = index % (mOneCycleItemCount - 1)
            if (modIndex <= centerItemIndex) {
                mItemMinHeight + mItemHeightDistance * modIndex
            } else {
                // For modIndex above the center, modIndex % centerItemIndex equals modIndex -
                // centerItemIndex, the number of steps past the peak.
                mItemMaxHeight - (modIndex % centerItemIndex) * mItemHeightDistance
            }

        } else {
            // Worked case of 7 per cycle, 3 cycles and diff 2 (21 bars, step 20): center2First = 6
            // and center2Second = 14, so bars 6..13 form the wider center cycle.
            val center1First = mOneCycleItemCount + mCenterOfCycleItemCountDiff
            val center1Second = center1First + (mItemCount - center1First) / 2 - 1
            val center2First = (mItemCount - center1First) / 2
            val center2Second = center2First + center1First - 1

            // The center cycle of length 8 peaks at its fifth bar, giving heights 20, 40, 60, 80,
            // 100, 80, 60, 40 for bars 6..13.
            if ((index >= center2First) && (index < center2Second)) {
                val centerItemIndex = (mOneCycleItemCount + mCenterOfCycleItemCountDiff - 1) / 2
                val modIndex = (index - center2First) % (mOneCycleItemCount + mCenterOfCycleItemCountDiff - 1)
                if (modIndex <= centerItemIndex) {
                    mItemMinHeight + mItemHeightDistance * modIndex
                } else {
                    mItemMaxHeight - (modIndex % centerItemIndex) * mItemHeightDistance
                }
            } else {
                // Bars from center1Second on are shifted back by diff so the last outer cycle
                // lines up as if the center cycle were normal length.
                val centerItemIndex = (mOneCycleItemCount - 1) / 2
                val modIndex = if (index >= center1Second) {
                    (index - mCenterOfCycleItemCountDiff) % (mOneCycleItemCount - 1)
                } else {
                    index % (mOneCycleItemCount - 1)
                }

                if (modIndex <= centerItemIndex) {
                    mItemMinHeight + mItemHeightDistance * modIndex
                } else {
                    // Outer cycles rise only to min + 3 steps, so the falling side also removes
                    // diff/2 steps from max to meet that lower peak: 20, 40, 60, 80, 60, 40 before
                    // the center and 20, 40, 60, 80, 60, 40, 20 after it.
                    mItemMaxHeight - mCenterOfCycleItemCountDiff / 2 * mItemHeightDistance -
                            (modIndex % centerItemIndex) * mItemHeightDistance
                }
            }
        }

    }

    /**
     * Same cycle layout as the equal-step version, but heights grow by a factor of
     * mRatioOfEqualityValue per step and are truncated to Int at the end; with diff 0 the falling
     * side divides max by r once per step past the peak.
     */
    private fun getItemHeightByRatioOfEquality(index: Int): Int {

        return if (mCenterOfCycleItemCountDiff == 0) {
            val centerItemIndex = (mOneCycleItemCount - 1) / 2
            val modIndex = index % (mOneCycleItemCount - 1)
            if (modIndex <= centerItemIndex) {
                mItemMinHeight * mRatioOfEqualityValue.pow(modIndex.toDouble())
            } else {
                mItemMaxHeight / mRatioOfEqualityValue.pow((modIndex % centerItemIndex).toDouble())
            }
        } else {
            val center1First = mOneCycleItemCount + mCenterOfCycleItemCountDiff
            val center1Second = (mItemCount - center1First) / 2 + center1First - 1
            val center2First = (mItemCount - center1First) / 2
            val center2Second = center2First + center1First - 1

            if (index in center2First until center2Second) {
                val centerItemIndex = (mOneCycleItemCount + mCenterOfCycleItemCountDiff - 1) / 2
                val modIndex = (index - center2First) % (mOneCycleItemCount + mCenterOfCycleItemCountDiff - 1)
                if (modIndex <= centerItemIndex) {
                    mItemMinHeight * mRatioOfEqualityValue.pow(modIndex.toDouble())
                } else {
                    mItemMaxHeight / mRatioOfEqualityValue.pow((modIndex % centerItemIndex).toDouble())
                }
            } else {
                val centerItemIndex = (mOneCycleItemCount - 1) / 2
                val modIndex: Int = if (index >= center1Second) {
                    (index - mCenterOfCycleItemCountDiff) % (mOneCycleItemCount - 1)
                } else {
                    index % (mOneCycleItemCount - 1)
                }

                if (modIndex <= centerItemIndex) {
                    mItemMinHeight * mRatioOfEqualityValue.pow(modIndex.toDouble())
                } else {
                    // Outer cycles mirror their rising side, min * r^(center - steps past peak),
                    // so with 7 per cycle and diff 2 their peak is 20 * r^3 with r = 5^(1/4),
                    // below max.
                    mItemMinHeight * mRatioOfEqualityValue.pow(((centerItemIndex) - (modIndex % centerItemIndex)).toDouble())
                }
            }
        }.toInt()
    }

    /**
     * The measure specs are not used for the size: the width is the bars plus the gaps between
     * them and the height is the tallest bar, so 19 bars of 20 with gaps of 20 give 20*19 + 18*20
     * = 740 by 100.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            mItemWidth * mItemCount + (mItemCount - 1) * mItemInterval,
            mItemMaxHeight
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Stored for setProgress and the animator, which scale by the laid-out width and height.
        mWidth = w
        mHeight = h
    }

    /**
     * 更新进度,需要将进度转为子条目的宽度占比（0-1）
     */
    fun setProgress(progress: Float) {
        // Before the first layout mWidth is 0 and the call is dropped, leaving the drawing
        // unchanged.
        if (mWidth <= 0) return
        //通过progress和mWidth计算出当前的缩放区域
        var realCurrent = progress * mWidth
        // Snaps to the right edge of a bar; any value within the first bar becomes that bar's
        // width.
        realCurrent = if (!((realCurrent >= 0) && (realCurrent <= mItemWidth))) {

            // Adding 0.5 before toInt rounds to the nearest bar for non-negative values; on a 740
            // px view with bars and gaps of 20, progress 0.5 gives 370, then 350/40 + 0.5 = 9.25,
            // so bar 9 and an edge at 9*40+20 = 380.
            val currentItemCount = (((realCurrent - mItemWidth) / (mItemWidth + mItemInterval)).toDouble() + 0.5)
                .toInt()
            (currentItemCount * (mItemWidth + mItemInterval) + mItemWidth).toFloat()
        } else {
            mItemWidth.toFloat()
        }

        // Converted back to a fraction of the width, 380 / 740 ≈ 0.514, which the animator
        // multiplies by mWidth again.
        val currentProgress = realCurrent / mWidth
        startAnimation(mProgress, currentProgress)
    }


}
