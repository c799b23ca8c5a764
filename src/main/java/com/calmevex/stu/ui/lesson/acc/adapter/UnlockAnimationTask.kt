/*
 * Plays one unlock animation over a lesson row: when run it adds a centred SVGAImageView to the
 * given FrameLayout, decodes an SVGA asset chosen from the bean, plays it once, then removes the
 * view and calls onFinish.
 */
package com.calmevex.stu.ui.lesson.acc.adapter

import android.view.Gravity
import android.widget.FrameLayout
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.calmevex.stu.bean.AccLessonItemBean
import com.calmevex.stu.bean.AccLessonItemTypeEnum

internal class UnlockAnimationTask(
    private val adapter: AccLessonAdapter2,
    private val rootView: FrameLayout?,
    private val customWidth: Int,
    private val customHeight: Int,
    private val bean: AccLessonItemBean,
    private val onFinish: (() -> Unit)?
) : Runnable {

    override fun run() {
        rootView ?: return

        // -1 means use the container's current size, read when the task runs, not when it was
        // posted.
        val animWidth = if (customWidth == -1) rootView.width else customWidth
        val animHeight = if (customHeight == -1) rootView.height else customHeight

        val svgaImageView = SVGAImageView(adapter.context).apply {
            layoutParams = FrameLayout.LayoutParams(
                animWidth,
                animHeight
            ).also { it.gravity = Gravity.CENTER }
        }

        rootView.addView(svgaImageView)
        // One loop makes onFinished fire after a single pass, which is what removes the view.
        svgaImageView.loops = 1

        val svgaParser = SVGAParser(adapter.context)
        svgaParser.decodeFromAssets(
            when {
                // The triangle localType is checked first; otherwise type 2 or 3 use the polygon
                // asset and every other type the circle.
                bean.localType == AccLessonItemTypeEnum.TYPE_ITEM_TRIANGLE.type ->
                    "anim_acc_lesson_next_unit_phone.svga"

                bean.type == 3 || bean.type == 2 ->
                    "anim_acc_lesson_polygon_unlock.svga"

                else -> "anim_acc_lesson_circle_unlock.svga"
            },
            SvgaLoadCallback(svgaImageView))
    }

    inner class SvgaLoadCallback(
        private val view: SVGAImageView
    ) : SVGAParser.ParseCallback {

        override fun onComplete(videoItem: SVGAVideoEntity) {
            val drawable = SVGADrawable(videoItem, SVGADynamicEntity())
            view.setImageDrawable(drawable)
            view.setCallback(SvgaPlayCallback())
            view.startAnimation()
        }

        override fun onError() {}

        inner class SvgaPlayCallback : SVGACallback {
            // 播放结束后移除动画视图并回调
            override fun onFinished() {
                // The overlay is removed before onFinish, so the adapter's callback runs with it
                // gone.
                rootView?.removeView(view)
                onFinish?.invoke()
            }

            override fun onStep(i: Int, d: Double) {}
            override fun onRepeat() {}
            override fun onPause() {}
        }
    }
}
