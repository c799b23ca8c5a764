/*
 * Gives list items left and right insets only: position 0 gets startPadding on the left, the last
 * position gets lastStartPadding plus a right inset chosen by lastPaddingEnabled, and every other
 * item gets lastStartPadding on the left.
 */
package app.lesson.viewholder

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LessonItemDecoration(
  private val startPadding: Int,
  private val endPadding: Int,
  private val lastEndPadding: Int,
  private val lastStartPadding: Int
) : RecyclerView.ItemDecoration() {

  var lastPaddingEnabled = false

  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    val adapter = parent.adapter ?: return
    val position = parent.getChildAdapterPosition(view)
    // With a single item, position 0 matches first, so that item gets no right inset at all.
    if (position == 0) {
      outRect.set(startPadding, 0, 0, 0)
    } else if (position == adapter.itemCount - 1) {
      outRect.set(lastStartPadding, 0, if (lastPaddingEnabled) {
        lastEndPadding
      } else {
        endPadding
      }, 0)
    } else {
      outRect.set(lastStartPadding, 0, 0, 0)
    }
  }
}
