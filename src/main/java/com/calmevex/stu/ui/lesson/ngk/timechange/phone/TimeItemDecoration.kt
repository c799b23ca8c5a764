/*
 * Pulls each span row after the first upward with a negative top offset, so neighbouring rows
 * overlap; the title and the first span row are not moved.
 */
package com.calmevex.stu.ui.lesson.ngk.timechange.phone

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TimeItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * This is minus 15 dp in pixels, for example -45 at density 3.
     */
    private val offsetPx = (context.resources.displayMetrics.density * -15).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.adapter == null) {
            return
        }

        // Only positions above 1 get the offset; the title (0), the first span (1) and a view with
        // no position (-1) get 0.
        outRect.set(
            0,
            if (parent.getChildAdapterPosition(view) > 1) offsetPx else 0,
            0,
            0
        )
    }
}
