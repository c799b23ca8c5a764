/*
 * FrameLayout that hosts one camera preview child, either a SurfaceView or a TextureView picked by
 * a styled attribute. On every size change it works out a 4:3 or 16:9 size from its own bounds and
 * the display rotation, then measures the child to that exact size. The child is added with
 * MATCH_PARENT and CENTER gravity. The computed size only grows one side to fit the ratio, so it
 * can be larger than the frame.
 */
package com.calmevex.stu.util.camera

import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class CameraPreview @JvmOverloads constructor(
    context: android.content.Context,
    attrs: android.util.AttributeSet? = null,
    defStyleAttr: Int = 0
) : android.widget.FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Defaults to 1 (TYPE_TEXTURE) when the attribute is absent. readAttributes must run before
     * createPreview, which reads this value.
     */
    private var previewType = 1
    private var windowManager: android.view.WindowManager? = null
    private lateinit var mPreview: View
    val preview: View
        get() = mPreview

    /**
     * When null, calculateSize picks the nearer ratio from the view's current size on each call.
     */
    private var aspectRatio: AspectRatio? = null

    init {
        windowManager =
            context.getSystemService(android.content.Context.WINDOW_SERVICE) as android.view.WindowManager
        readAttributes(context, attrs)
        createPreview()
    }

    private fun readAttributes(context: android.content.Context, attrs: android.util.AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, app.resources.ids.WidgetStyleables.CameraPreview)
        previewType = typedArray.getInt(0, 1)
        typedArray.recycle()
    }

    private fun calculateSize(width: Int, height: Int): Size {
        val aspectRatio1 = (aspectRatio ?: chooseAspectRatio(width, height)).ratio
        val rotation = windowManager?.defaultDisplay?.rotation ?: 0
        var calWidth = max(width, height)
        var calHeight = min(width, height)
        // 按宽高比放大短边或长边
        if (calWidth.toFloat() / calHeight.toFloat() > aspectRatio1) {
            calHeight = (calWidth / aspectRatio1).toInt()
        } else {
            calWidth = (calHeight * aspectRatio1).toInt()
        }
        // 竖屏时宽为短边，横屏时宽为长边
        val w = when (rotation) {
            android.view.Surface.ROTATION_0, android.view.Surface.ROTATION_180 -> calHeight
            android.view.Surface.ROTATION_90, android.view.Surface.ROTATION_270 -> calWidth
            else -> 0
        }
        val h = when (rotation) {
            android.view.Surface.ROTATION_0, android.view.Surface.ROTATION_180 -> calWidth
            android.view.Surface.ROTATION_90, android.view.Surface.ROTATION_270 -> calHeight
            else -> 0
        }
        return Size(w, h)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val previewSize = calculateSize(w, h)
        // EXACTLY specs force the child to the computed size rather than the frame's own size.
        val widthMeasureSpec =
            android.view.View.MeasureSpec.makeMeasureSpec(previewSize.width, android.view.View.MeasureSpec.EXACTLY)
        val heightMeasureSpec =
            android.view.View.MeasureSpec.makeMeasureSpec(previewSize.height, android.view.View.MeasureSpec.EXACTLY)
        mPreview.measure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun createPreview() {
        // An unknown type value falls back to SurfaceView.
        mPreview = when (previewType) {
            TYPE_SURFACE -> SurfaceView(context)
            TYPE_TEXTURE -> TextureView(context)
            else -> SurfaceView(context)
        }
        val layoutParams = LayoutParams(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = android.view.Gravity.CENTER
        addView(mPreview, layoutParams)
    }

    private fun chooseAspectRatio(width: Int, height: Int): AspectRatio {
        val w = max(width, height).toDouble()
        val h = min(width, height).toDouble()
        val cameraRatio = w / h
        val rate43 = AspectRatio.RATIO_4_3.ratio.toDouble()
        val rate169 = AspectRatio.RATIO_16_9.ratio.toDouble()
        // The ratio closer to long/short wins, and a tie goes to 4:3, e.g. 1920x1080 (1.778) picks
        // 16:9.
        return if (abs(cameraRatio - rate43) <= abs(cameraRatio - rate169)) AspectRatio.RATIO_4_3 else AspectRatio.RATIO_16_9
    }

    private data class Size(val width: Int, val height: Int)

    companion object {
        const val TYPE_SURFACE = 0
        const val TYPE_TEXTURE = 1
    }
}
