/*
 * Draws a horizontal row of numbered key-point markers over a rounded progress track. Setting
 * dataList allocates one bounds rectangle per item, and each onDraw paints the track first and
 * then the markers on top, reusing those rectangles. Each marker's bitmap is chosen first by
 * curSelectedIndex and then by the item's status, and its 1-based number is centred on the marker.
 * Sizes differ between tablet and phone and are fixed when the view is constructed.
 */
package com.calmevex.stu.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.calmevex.stu.R
import com.calmevex.stu.data.models.KeyPoint
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DeviceUtils

class KeyPointCardProgress @JvmOverloads constructor(context: Context, set: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, set, defStyleAttr) {
    private val mProgressRectF = RectF()
    var dataList: List<KeyPoint> = emptyList()
        set(value) {
            field = value
            // Keeps bitmapRectFList the same length as the list, because drawBmpAndText reads both
            // lists by the same index; postInvalidate lets the list be set from a non-UI thread.
            bitmapRectFList.clear()
            for (i in value.indices) {
                bitmapRectFList.add(RectF())
            }
            postInvalidate()
        }
    /**
     * The value -1 matches no index, so every item is then drawn from its status alone.
     */
    var curSelectedIndex: Int = -1
    private val bitmapRectFList = mutableListOf<RectF>()
    private var progressMarginTop: Float = (if (DeviceUtils.isTablet()) AppUtils.dipToPx(5).toFloat() else AppUtils.dipToPx(6).toFloat())
    private var progressWidth: Float = (if (DeviceUtils.isTablet()) AppUtils.dipToPx(9).toFloat() else AppUtils.dipToPx(8).toFloat())
    var firstBitmapMarginStart: Float = (if (DeviceUtils.isTablet()) AppUtils.dipToPx(9).toFloat() else AppUtils.dipToPx(6).toFloat())
    var itemBmpWidth: Float = (if (DeviceUtils.isTablet()) AppUtils.dipToPx(22).toFloat() else AppUtils.dipToPx(20).toFloat())
    private var itemBmpHeight: Float = (if (DeviceUtils.isTablet()) AppUtils.dipToPx(25).toFloat() else AppUtils.dipToPx(20).toFloat())
    private var selectedItemBmpHeight: Float =  (if (DeviceUtils.isTablet()) AppUtils.dipToPx(39).toFloat() else AppUtils.dipToPx(34).toFloat())
    /**
     * Horizontal gap between neighbouring markers; added to itemBmpWidth, it gives the step from
     * one item to the next.
     */
    var bmpPerDistance = if (DeviceUtils.isPhone()) {
        AppUtils.dipToPx(21)
    } else {
        AppUtils.dipToPx(27)
    }
    private lateinit var mProgressBgPaint: Paint
    private lateinit var textPaint: Paint
    private lateinit var bitmapPaint: Paint
    private lateinit var notFinishedBmp: Bitmap
    private lateinit var finishedBmp: Bitmap
    private lateinit var selectedBmp: Bitmap

    init {
        setWillNotDraw(false)
        mProgressBgPaint = getPaint(1, Color.parseColor("#80BAE5FF"), Paint.Style.FILL_AND_STROKE)
        bitmapPaint = getPaint(1, Color.WHITE, Paint.Style.FILL_AND_STROKE)
        textPaint = getPaint(1, Color.WHITE, Paint.Style.FILL_AND_STROKE)
        textPaint.textSize = if (DeviceUtils.isTablet()) {
            dp2px(12f).toFloat()
        } else {
            dp2px(11f).toFloat()
        }
        textPaint.textAlign = Paint.Align.CENTER
        // All three bitmaps are decoded once here and reused on every draw.
        notFinishedBmp = BitmapFactory.decodeResource(context.resources, R.drawable.icon_key_point_card_progress_not_finished)
        finishedBmp = BitmapFactory.decodeResource(context.resources, R.drawable.icon_key_point_card_progress_finished)
        selectedBmp = BitmapFactory.decodeResource(context.resources, R.drawable.icon_key_point_card_progress_selected)
    }

    private fun dp2px(dp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
    }

    private fun drawProgress(canvas: Canvas?) {
        mProgressBgPaint.color = Color.parseColor("#80BAE5FF")
        // The track spans the full measured width as a band progressWidth tall, starting
        // progressMarginTop from the top; a corner radius of 100 rounds the ends fully for any
        // band thinner than 200.
        mProgressRectF.set(0f, progressMarginTop, this.measuredWidth.toFloat(), progressMarginTop + progressWidth)
        canvas?.drawRoundRect(mProgressRectF, 100f, 100f, mProgressBgPaint)
    }

    private fun getPaint(strokeWidth: Int, color: Int, style: Paint.Style): Paint {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeWidth = strokeWidth.toFloat()
        paint.color = color
        paint.isAntiAlias = true
        paint.style = style
        paint.strokeCap = Paint.Cap.ROUND
        return paint
    }

    private fun getSize(measureSpec: Int, isWidth: Boolean): Int {
        // isWidth is not read. EXACTLY and UNSPECIFIED return the spec size, and AT_MOST or any
        // other mode returns 1000.
        var result = 1000
        val size = MeasureSpec.getSize(measureSpec)
        val mode = MeasureSpec.getMode(measureSpec)
        if (mode == MeasureSpec.EXACTLY) {
            result = size
        } else if (mode == MeasureSpec.AT_MOST) {
            result = 1000
        } else if (mode == MeasureSpec.UNSPECIFIED) {
            result = size
        }
        return result
    }

    private fun drawBmpAndText(canvas: Canvas?) {
        for (i in dataList.indices) {
            val keyPoint = dataList[i]
            val rect = bitmapRectFList[i]
            // With a margin of 6, a gap of 21 and a width of 20 units, index 2 starts at 6 + (21 +
            // 20) × 2 = 88.
            val left = firstBitmapMarginStart + (bmpPerDistance + itemBmpWidth) * i
            val top = progressMarginTop + progressWidth
            if (i == curSelectedIndex) {
                // The selected bitmap is taller and starts at the top, so it covers the track;
                // rect is then reset to the normal slot so the number is placed where an
                // unselected number would be.
                rect.set(left, 0f, left + itemBmpWidth, selectedItemBmpHeight)
                canvas?.drawBitmap(selectedBmp, null, rect, bitmapPaint)
                rect.set(left, top, left + itemBmpWidth, top + itemBmpHeight)

            } else {
                // Status 0 means not finished; any other value uses the finished bitmap.
                if (keyPoint.status == 0) {
                    rect.set(left, top, left + itemBmpWidth, top + itemBmpHeight)
                    canvas?.drawBitmap(notFinishedBmp, null, rect, bitmapPaint)
                } else {
                    rect.set(left, top, left + itemBmpWidth, top + itemBmpHeight)
                    canvas?.drawBitmap(finishedBmp, null, rect, bitmapPaint)
                }
            }
            // Shifting by half of (descent + ascent) centres the glyphs vertically; for example,
            // ascent -11 and descent 3 move the baseline 4 below the centre.
            canvas?.drawText("${i + 1}", rect.centerX(), rect.centerY() - (textPaint.fontMetrics.descent + textPaint.fontMetrics.ascent) / 2, textPaint)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The track is drawn first so the markers paint over it.
        drawProgress(canvas)
        drawBmpAndText(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Padding is added only when the mode is not EXACTLY, so an exact size is kept as given.
        setMeasuredDimension(
                getSize(widthMeasureSpec, true) + (if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) 0 else paddingLeft + paddingRight),
                getSize(heightMeasureSpec, false) + (if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) 0 else paddingTop + paddingBottom)
        )
    }
}
