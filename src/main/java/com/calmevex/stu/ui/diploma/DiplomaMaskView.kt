package com.calmevex.stu.ui.diploma

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * A dark mask over the camera preview with a clear ring where the head goes. The ring's centre is
 * placed by its biases (0 at the left or top edge, 1 at the right or bottom) and its radius is in
 * view pixels, as the photo crop reads them.
 */
class DiplomaMaskView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var ringHorizontalBias = 0.5f
    var ringVerticalBias = 0.4f
    var ringRadius = 0f

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#B3000000") }
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 4 * context.resources.displayMetrics.density
    }
    private val maskPath = Path()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        ringRadius = minOf(w, h) * 0.35f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = ringRadius + (width - 2 * ringRadius) * ringHorizontalBias
        val cy = ringRadius + (height - 2 * ringRadius) * ringVerticalBias
        maskPath.reset()
        maskPath.fillType = Path.FillType.EVEN_ODD
        maskPath.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        maskPath.addCircle(cx, cy, ringRadius, Path.Direction.CW)
        canvas.drawPath(maskPath, maskPaint)
        canvas.drawCircle(cx, cy, ringRadius, ringPaint)
    }
}
