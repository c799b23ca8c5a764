/*
 * Draws one line of lyric text in a normal colour and lays a highlight colour over it that sweeps
 * left to right over a set time, scrolling the text when it is wider than the view. start() builds
 * a ValueAnimator running from 0 to 1 over mTotalTime. One of two helper methods attaches an
 * update listener that turns each value into a highlight clip width and text offsets, and onDraw
 * paints the text twice from those fields. pause(), resume() and stop() drive the same animator;
 * mEvent decides whether a helper resumes or starts it and which state onAnimationEnd reports.
 */
package com.calmevex.stu.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat

import com.calmevex.stu.util.FontUtil

import app.resources.ids.WidgetStyleables

class LrcContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * These values match the integer read from style attribute index 5; initPaint treats any other
     * value as normal.
     */
    companion object {
        private const val TEXT_STYLE_NORMAL = 1
        private const val TEXT_STYLE_BOLD = 2
    }

    var curIndex: Int = 0
    private var mBaseLine = 0f
    /**
     * Elapsed animation time in milliseconds, mTotalTime times the animated fraction; it goes out
     * with each state callback and is cleared by reset().
     */
    private var mDuration = 0L
    /**
     * Last control call; the helpers read it to choose resume() or start(), and onAnimationEnd
     * reads it to choose PAUSE or STOP.
     */
    private var mEvent: Event? = null
    /**
     * Offsets of the two text draws relative to paddingLeft; they go negative while long text
     * scrolls left and are always set together.
     */
    private var mHighlightTextDrawStartX = 0f
    private var mNormalTextDrawStartX = 0f
    private var mOnStateChange: ((State, Long) -> Unit)? = null
    private var mTextAnimator: ValueAnimator? = null
    private var mTextHeight = 0f
    /**
     * Width in pixels of the highlight clip, measured from paddingLeft; 0 shows no highlight.
     */
    private var mTextTranslateX = 0f
    private var mTextViewHeight = 0
    private var mTextViewWidth = 0
    private var mTextWidth = 0f
    /**
     * Used as the animator duration in milliseconds; while it is 0, start() does nothing.
     */
    private var mTotalTime = 0L
    private var mHighlightTextColor = -65536
    private var mNormalTextColor = -16777216
    private var mTextSize = 12f
    private var mTextStyle = TEXT_STYLE_NORMAL
    private var mText = ""
    /**
     * Share of the visible text width that is highlighted before long text starts scrolling; the
     * highlight holds at that width during the scroll.
     */
    private var mChangeColorDistanceRatioBeforeScroll = 0.33333334f
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mState = State.INITIALIZATION

    init {
        // initAttrs must run before initPaint and the width measure, because both use the size,
        // style and text that it reads.
        initAttrs(context, attrs)
        initPaint()
        mTextWidth = getTextWidth(mText)
        mState = State.INITIALIZATION
        mOnStateChange?.invoke(mState, mDuration)
    }

    private fun dp2px(value: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
    }

    private fun sp2px(value: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics).toInt()
    }

    /**
     * AT_MOST 时使用默认尺寸：宽度 100dp，高度为文字高度，各加内边距
     */
    private fun getSize(measureSpec: Int, isWidth: Boolean): Int {
        val defaultSize = if (isWidth) dp2px(100f) + paddingLeft + paddingRight
                else getTextHeight().toInt() + paddingTop + paddingBottom
        val size = MeasureSpec.getSize(measureSpec)
        val mode = MeasureSpec.getMode(measureSpec)
        // AT_MOST returns the default even when the parent's limit is smaller, while UNSPECIFIED
        // and EXACTLY take the spec's size unchanged.
        return when (mode) {
            MeasureSpec.AT_MOST -> defaultSize
            MeasureSpec.UNSPECIFIED, MeasureSpec.EXACTLY -> size
            else -> defaultSize
        }
    }

    private fun getTextHeight(): Float {
        val fontMetrics = mTextPaint.fontMetrics
        // Ascent is negative in font metrics, so the two absolute values add up to the full glyph
        // height.
        return Math.abs(fontMetrics.descent) + Math.abs(fontMetrics.ascent)
    }

    private fun getTextWidth(text: String): Float {
        return mTextPaint.measureText(text)
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, WidgetStyleables.LrcContainer)
        mHighlightTextColor = array.getColor(1, -65536)
        mNormalTextColor = array.getColor(2, -16777216)
        mTextSize = array.getDimension(4, sp2px(16f).toFloat())
        mText = array.getString(3) ?: ""
        mTextStyle = array.getInt(5, TEXT_STYLE_NORMAL)
        mTotalTime = array.getInt(6, 0).toLong()
        mChangeColorDistanceRatioBeforeScroll = array.getFloat(0, 0.33333334f)
        array.recycle()
    }

    private fun initPaint() {
        mTextPaint.isDither = true
        mTextPaint.textSize = mTextSize
        mTextPaint.textAlign = Paint.Align.LEFT
        when (mTextStyle) {
            TEXT_STYLE_NORMAL -> mTextPaint.typeface = FontUtil.getTypeface("jianti.TTF", context)
            TEXT_STYLE_BOLD -> mTextPaint.typeface = FontUtil.getTypeface("cuti.TTF", context)
            else -> mTextPaint.typeface = FontUtil.getTypeface("jianti.TTF", context)
        }
    }

    private fun isNeedScroll(): Boolean {
        // mTextWidth is measured in setText and for the layout's text at construction, and it is
        // compared here with the full view width, padding included.
        return mTextWidth > mTextViewWidth
    }

    /**
     * Drops the animator reference without cancelling it, so callers cancel first, as stop() and
     * setText() do; afterwards resume() finds no animator and does nothing until start().
     */
    private fun reset() {
        mTextTranslateX = 0f
        mNormalTextDrawStartX = 0f
        mHighlightTextDrawStartX = 0f
        mTextAnimator = null
        mDuration = 0L
    }

    /**
     * 文字超出显示区域：先变色一段距离，再滚动文字，最后变色剩余部分
     */
    private fun startTextNeedScrollAnimator() {
        // Example with a 200px text area, 500px of text and a ratio of 0.5: scroll distance 300,
        // total 500 (always equal to mTextWidth), point1 0.2, point2 0.8.
        val textRectWidth = mTextViewWidth - paddingLeft - paddingRight
        val textScrollDistance = mTextWidth - textRectWidth
        val totalDistance = textRectWidth + textScrollDistance
        val progressPoint1 = textRectWidth * mChangeColorDistanceRatioBeforeScroll / totalDistance
        val progressPoint2 = (textRectWidth * mChangeColorDistanceRatioBeforeScroll + textScrollDistance) / totalDistance
        val progressPoint3 = (totalDistance - progressPoint2) / totalDistance
        mTextAnimator?.apply {
            duration = mTotalTime
            interpolator = LinearInterpolator()
            // resume() comes here again with the same animator, so the last pass's listeners go.
            removeAllUpdateListeners()
            removeAllListeners()
            addUpdateListener {
                val value = it.animatedValue as Float
                mDuration = (mTotalTime * value).toLong()
                // Phase one: the text stays still while the highlight grows from 0 to the ratio's
                // share of the area, reaching 100px at 0.2 in the example.
                if (value <= progressPoint1) {
                    mTextTranslateX = textRectWidth * mChangeColorDistanceRatioBeforeScroll / progressPoint1 * value
                } else if (value > progressPoint1 && value <= progressPoint2 + 0.005f) {
                    mNormalTextDrawStartX =
                        -(textScrollDistance / (progressPoint2 - progressPoint1) * (value - progressPoint1))
                    mHighlightTextDrawStartX = mNormalTextDrawStartX
                } else {
                    mTextTranslateX = textRectWidth * (1 - mChangeColorDistanceRatioBeforeScroll) /
                            (progressPoint3 - progressPoint2) * (value - progressPoint2) +
                            textRectWidth * mChangeColorDistanceRatioBeforeScroll
                }
                // Every frame reports SCROLLING with the elapsed time and then redraws; for
                // example, 4000ms total at a value of 0.25 reports 1000.
                mState = State.SCROLLING
                mOnStateChange?.invoke(mState, mDuration)
                postInvalidate()
            }
            addListener(object : Animator.AnimatorListener {
                // Also runs when stop() or setText() cancels the animator; stop() sets mEvent to
                // STOP first, so STOP is reported, while a cancel after pause() reports PAUSE.
                override fun onAnimationEnd(animator: Animator) {
                    mState = if (mEvent == Event.PAUSE) State.PAUSE else State.STOP
                    mOnStateChange?.invoke(mState, mDuration)
                }

                override fun onAnimationStart(animator: Animator) {
                    mOnStateChange?.invoke(mState, mDuration)
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
            // resume() continues a paused animator from its paused fraction instead of restarting
            // at 0.
            if (mEvent == Event.RESUME) {
                resume()
            } else {
                start()
            }
        }
    }

    /**
     * Used when the text fits; the text offsets stay at 0 and only the highlight clip moves.
     */
    private fun startTextNoNeedScrollAnimator() {
        mTextAnimator?.apply {
            duration = mTotalTime
            interpolator = LinearInterpolator()
            // resume() comes here again with the same animator, so the last pass's listeners go.
            removeAllUpdateListeners()
            removeAllListeners()
            addUpdateListener {
                val value = it.animatedValue as Float
                mDuration = (mTotalTime * value).toLong()
                // The clip grows linearly to the text width; for 120px of text, a value of 0.25
                // highlights 30px.
                mTextTranslateX = mTextWidth * value
                mState = State.SCROLLING
                mOnStateChange?.invoke(mState, mDuration)
                postInvalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    mState = if (mEvent == Event.PAUSE) State.PAUSE else State.STOP
                    mOnStateChange?.invoke(mState, mDuration)
                }

                override fun onAnimationStart(animator: Animator) {
                    mOnStateChange?.invoke(mState, mDuration)
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
            if (mEvent == Event.RESUME) {
                resume()
            } else {
                start()
            }
        }
    }

    /**
     * Holds a single callback, and a later call replaces the earlier one.
     */
    fun addAnimationState(onStateChange: (State, Long) -> Unit) {
        mOnStateChange = onStateChange
    }

    fun getTextSize(): Int {
        return mTextPaint.textSize.toInt()
    }

    fun isInAnimation(): Boolean {
        return mTextAnimator?.isRunning == true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas != null) {
            // The normal pass is clipped between the left and right padding so that scrolled text
            // stays out of the padding.
            mTextPaint.color = mNormalTextColor
            canvas.save()
            canvas.clipRect(
                paddingLeft.toFloat(), 0f,
                mTextViewWidth.toFloat() - paddingRight, mTextViewHeight.toFloat()
            )
            canvas.drawText(mText, mNormalTextDrawStartX + paddingLeft, mBaseLine, mTextPaint)
            canvas.restore()
            // The highlight pass must come second so that it covers the normal text, but only up
            // to paddingLeft plus mTextTranslateX.
            canvas.save()
            canvas.clipRect(
                paddingLeft.toFloat(), 0f,
                paddingLeft + mTextTranslateX, mTextViewHeight.toFloat()
            )
            mTextPaint.color = mHighlightTextColor
            canvas.drawText(mText, mHighlightTextDrawStartX + paddingLeft, mBaseLine, mTextPaint)
            canvas.restore()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // This replaces what super measured. Padding is added only to the default size, so an
        // EXACTLY spec keeps the size the parent gave.
        setMeasuredDimension(getSize(widthMeasureSpec, true), getSize(heightMeasureSpec, false))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mTextViewWidth = w
        mTextViewHeight = h
        // Centres the text vertically; for example, a height of 60 with ascent -30 and descent 8
        // gives a baseline of 30 + 11 = 41.
        val fontMetrics = mTextPaint.fontMetrics
        mBaseLine = Rect(0, 0, mTextViewWidth, mTextViewHeight).centerY() -
                (fontMetrics.descent + fontMetrics.ascent) / 2
    }

    /**
     * Pauses the animator in place; the callback is not told about this state.
     */
    fun pause() {
        mEvent = Event.PAUSE
        mState = State.PAUSE
        mTextAnimator?.pause()
    }

    /**
     * Rebuilds the listeners on the existing animator using the sizes measured now, then resumes
     * it; if the animator is null, nothing runs.
     */
    fun resume() {
        mEvent = Event.RESUME
        mState = State.RESUME
        if (isNeedScroll()) {
            startTextNeedScrollAnimator()
        } else {
            startTextNoNeedScrollAnimator()
        }
    }

    /**
     * The progress points derived from this ratio are computed only when start() or resume()
     * builds the listeners.
     */
    fun setChangeColorDistanceRatioBeforeScroll(ratio: Float) {
        mChangeColorDistanceRatioBeforeScroll = ratio
    }

    /**
     * Takes a colour resource id, not a colour value.
     */
    fun setHighlightTextColor(colorRes: Int) {
        mHighlightTextColor = ContextCompat.getColor(context, colorRes)
        postInvalidate()
    }

    fun setNormalTextColor(colorRes: Int) {
        mNormalTextColor = ContextCompat.getColor(context, colorRes)
        postInvalidate()
    }

    fun setText(text: String) {
        // The width and height are measured here (the width also at construction), using the
        // paint's size and typeface at this moment.
        mText = text
        // Cancelling first lets onAnimationEnd report before reset() drops the animator; the new
        // text then shows without highlight until start().
        mTextAnimator?.cancel()
        reset()
        mTextWidth = getTextWidth(mText)
        mTextHeight = getTextHeight()
        postInvalidate()
    }

    fun setTextSize(textSize: Float, fontSizeUnit: FontSizeUnit) {
        // DP and SP results are cut to whole pixels by dp2px and sp2px.
        mTextSize = when (fontSizeUnit) {
            FontSizeUnit.DP -> dp2px(textSize).toFloat()
            FontSizeUnit.SP -> sp2px(textSize).toFloat()
            FontSizeUnit.PX -> textSize
        }
        mTextPaint.textSize = mTextSize
        requestLayout()
    }

    fun setTotalTime(totalTime: Long) {
        mTotalTime = totalTime
    }

    fun start() {
        if (mTotalTime == 0L) {
            return
        }
        if (mText.isEmpty()) {
            return
        }
        if (mTextAnimator?.isRunning == true) {
            return
        }
        mEvent = Event.START
        mState = State.START
        reset()
        // Each start builds a new animator that runs from 0 to 1, so it plays from the beginning.
        mTextAnimator = ValueAnimator.ofFloat(0f, 1f)
        if (isNeedScroll()) {
            startTextNeedScrollAnimator()
        } else {
            startTextNoNeedScrollAnimator()
        }
    }

    fun stop() {
        mEvent = Event.STOP
        mState = State.STOP
        mTextAnimator?.cancel()
        reset()
    }

    /**
     * Records the last control call, kept apart from State, which also has SCROLLING and
     * INITIALIZATION.
     */
    private enum class Event {
        START,
        RESUME,
        PAUSE,
        STOP
    }

    enum class State {
        INITIALIZATION,
        START,
        RESUME,
        SCROLLING,
        PAUSE,
        STOP
    }

    enum class FontSizeUnit {
        DP,
        SP,
        PX
    }
}
