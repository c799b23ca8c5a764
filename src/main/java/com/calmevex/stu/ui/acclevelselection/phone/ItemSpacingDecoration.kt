/*
 * Adds a vertical top offset between level rows in the list.
 */
package com.calmevex.stu.ui.acclevelselection.phone

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        parent.adapter?.let {
            // Rows at position 0 (the title) and position 1 (the first level) get no offset; later
            // rows get `spacing`, which the activity passes as a negative value so they overlap
            // the row above.
            outRect.set(0, if (parent.getChildAdapterPosition(view) > 1) spacing else 0, 0, 0)
        }
    }
}
