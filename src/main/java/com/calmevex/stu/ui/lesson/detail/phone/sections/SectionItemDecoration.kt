/*
 * Draws a vertical timeline beside the section list: a circle centred in each content row's left
 * gutter, dotted links between consecutive content rows, and a check bitmap over finished
 * sections. getItemOffsets reserves that gutter and the spacing around rows. onDraw then measures
 * the laid-out children to place the shapes.
 */
package com.calmevex.stu.ui.lesson.detail.phone.sections

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R

internal class SectionItemDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

    private val paint = Paint()
    private val circleRadius: Float
    private val dotRadius: Float
    /**
     * Computed once from the first adjacent pair of content rows and reused for all later pairs;
     * -1 means it has not been computed yet.
     */
    private var dotGap = -1f
    private val checkedIcon: Bitmap
    private val sectionSpacing: Int
    private val contentLeftOffset: Int
    private val contentTopOffset: Int
    private val centerXs = ArrayList<Float>()
    private val centerYs = ArrayList<Float>()

    private var iconHeight = -1f

    init {
        val density = context.resources.displayMetrics.density

        paint.isAntiAlias = true
        paint.color = context.resources.getColor(R.color.color_EFEFEF)
        circleRadius = 3f * density
        dotRadius = 1.5f * density

        checkedIcon =
            BitmapFactory.decodeResource(
                context.resources,
                R.drawable.ic_course_detail_prepare_item_checked
            )
        // Pixel sizes are dp values multiplied by density; for example, 24dp at density 2 is 48px.
        sectionSpacing = (24f * density).toInt()
        contentLeftOffset = (32f * density).toInt()
        contentTopOffset = (10f * density).toInt()
    }

    private fun cacheCenters(parent: RecyclerView) {
        if (centerXs.isNotEmpty()) return
        var count = parent.childCount
        for (i in 0 until count) {
            val child = parent.getChildAt(i)
            centerXs.add(child.left / 2f)
            centerYs.add((child.top + child.bottom) / 2f)
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val adapter = parent.adapter ?: return

        val child = view
        val vh = parent.getChildViewHolder(child)
        if (vh is ContentViewHolder) {
            // Content rows are pushed 32dp right, which forms the gutter the circles are drawn in,
            // and 10dp down.
            outRect.set(
                contentLeftOffset, contentTopOffset, 0, 0
            )
        }
        if (vh is TitleViewHolder) {
            outRect.set(0, sectionSpacing, 0, 0)
        }
        val position = parent.getChildAdapterPosition(child)
        // The last item keeps its left and top offsets and also gets sectionSpacing below it.
        if (position == adapter.itemCount - 1) {
            outRect.set(outRect.left, outRect.top, outRect.right, sectionSpacing)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)

        parent.adapter ?: return

        cacheCenters(parent)

        var count = parent.childCount

        for (i in 0 until count) {
            val child = parent.getChildAt(i)
            val viewHolder = parent.getChildViewHolder(child)

            if (viewHolder is ContentViewHolder) {
                // Halfway into the gutter: a child whose left is 64px gets its circle at x 32.
                val cx = child.left / 2f
                val cy = (child.top + child.bottom) / 2f
                canvas.drawCircle(cx, cy, circleRadius, paint)

                val nextIdx = i + 1
                if (nextIdx < parent.childCount) {
                    val nextChild = parent.getChildAt(nextIdx)
                    val vh = parent.getChildViewHolder(nextChild)
                    if (vh is ContentViewHolder) {
                        val nextCy = (nextChild.top + nextChild.bottom) / 2f
                        if (dotGap == -1f) {
                            val distance = nextCy - cy - circleRadius * 2f
                            dotGap = computeDotSpacing(distance, dotRadius)
                        }
                        // The first dot starts one gap below the circle's edge, and each step
                        // advances a gap plus a dot diameter until it reaches the next row's
                        // centre.
                        var startY = dotGap + cy + circleRadius + dotRadius
                        while (startY < nextCy) {
                            canvas.drawCircle(cx, startY, dotRadius, paint)
                            startY += dotGap + dotRadius * 2
                        }
                    }
                }

                val currentSection = viewHolder.currentSection
                if (currentSection?.isFinished == true) {
                    loadIconHeight()
                    // The height is used for both offsets, so the bitmap is centred on the circle
                    // as a square.
                    val offset = iconHeight / 2f
                    canvas.drawBitmap(checkedIcon, cx - offset, cy - offset, paint)
                }
            }
        }
    }

    private fun loadIconHeight() {
        if (iconHeight == -1f) {
            iconHeight = checkedIcon.height.toFloat()
        }
    }

    // Gap between the dots drawn along the given distance.
    private fun computeDotSpacing(distance: Float, radius: Float): Float {
        val diameter = radius * 2
        // The result equals the diameter plus the distance remainder spread over the intervals;
        // with diameter 6 and distance 64, intervalCount is about 4.56, 64 % 6 is 4, and the gap
        // is (4 + 27.33) / 4.56, about 6.88.
        val intervalCount = distance / diameter / 3 + 1
        return (distance % diameter + diameter * intervalCount) / intervalCount
    }


}
