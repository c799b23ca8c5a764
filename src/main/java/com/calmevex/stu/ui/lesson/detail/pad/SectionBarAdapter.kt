/*
 * Binds the tablet section bar. Each item shows its label, is marked activated when completed, and
 * is marked selected and disabled when it is the chosen one. A click reads the position stored in
 * the item view's tag and passes it to the view model's selectIndex. The activity then calls
 * updateSelection when the current index changes. boundHolders maps positions to the holders bound
 * to them right now, so a selection change can restyle two views without rebinding.
 */
package com.calmevex.stu.ui.lesson.detail.pad

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R
import com.calmevex.stu.ui.lesson.detail.pad.factory.LessonItem
import com.calmevex.stu.ui.lesson.detail.pad.factory.LessonSectionViewModel
import com.calmevex.stu.util.setDebouncedClick

class SectionBarAdapter(
    private val viewModel: LessonSectionViewModel,
    private val courseType: Int,
    private val courseTagType: Int
) : RecyclerView.Adapter<ActionViewHolder>() {

    private var sections: List<LessonItem>? = null

    private var selectedPosition: Int? = null

    /**
     * Uses the same course-type keys as the activity's backgrounds and resolves once to a single
     * drawable, falling back to ngk.
     */
    private val defaultIconRes = if (courseTagType == 0) {
        mapOf(
            0 to R.drawable.ic_course_detail_op_item_btn_tablet_ngk,
            1 to R.drawable.ic_course_detail_op_item_btn_tablet_mit,
            2 to R.drawable.ic_course_detail_op_item_btn_tablet_phc,
            3 to R.drawable.ic_course_detail_op_item_btn_tablet_pu,
            4 to R.drawable.ic_course_detail_op_item_btn_tablet_phc,
            5 to R.drawable.ic_course_detail_op_item_btn_tablet_acc,
            6 to R.drawable.ic_course_detail_op_item_btn_tablet_acc,
            7 to R.drawable.ic_course_detail_op_item_btn_tablet_ngk
        )
    } else {
        mapOf(
            0 to R.drawable.ic_course_detail_op_item_btn_tablet_ngk,
            5 to R.drawable.ic_course_detail_op_item_btn_tablet_acc,
        )
    }.let { it[courseType] ?: R.drawable.ic_course_detail_op_item_btn_tablet_ngk }

    // 跟踪绑定的 ViewHolder，以变更状态
    private val boundHolders = SparseArray<ActionViewHolder>()

    fun getSections() : List<LessonItem>? {
        return sections
    }

    fun getSelectedPosition(): Int? {
        return selectedPosition
    }

    fun getViewModel() = viewModel

    override fun getItemCount(): Int {
        return sections?.size ?: 0
    }

    fun setSections(sections: List<LessonItem>?) {
        // The map is cleared first so that updateSelection(null) restyles no stale holder; after a
        // new list there is no selection.
        boundHolders.clear()
        updateSelection(null)
        this.sections = sections
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.course_action_item_pad, parent, false)
        val holder = ActionViewHolder(itemView, defaultIconRes)
        // Clicks are debounced by 400 ms; the position comes from the tag set in onBindViewHolder.
        holder.itemView.setDebouncedClick(400L) {
            getViewModel().selectIndex(it.tag!! as Int)
        }
        return holder
    }

    fun updateSelection(position: Int?) {
        // The old holder is restored to unselected and enabled before the new one is marked, so at
        // most one bound view looks selected.
        selectedPosition?.let {
            boundHolders.get(it)?.let {  holder ->
                holder.itemView.isSelected = false
                holder.itemView.isEnabled = true
            }
        }
        selectedPosition = position
        selectedPosition?.let {
            boundHolders.get(it)?.let {  holder ->
                holder.itemView.isSelected = true
                holder.itemView.isEnabled = false
            }
        }
    }

    /**
     * When a holder moves from position 2 to 9, the entry for 2 is removed only if it still points
     * to this holder; the holder is then registered under 9.
     */
    override fun onBindViewHolder(viewHolder: ActionViewHolder, position: Int) {
        (viewHolder.itemView.tag as? Int)?.let { oldPosition ->
            if (boundHolders.get(oldPosition) === viewHolder) boundHolders.remove(oldPosition)
        }
        viewHolder.itemView.tag = position

        // With a null list nothing is bound and the holder is not registered.
        sections?.get(position)?.let {
            viewHolder.nameView.text = it.label
            viewHolder.itemView.isActivated = it.completed
            // The selected item is disabled, so tapping it again does nothing.
            val isChecked = selectedPosition == position
            viewHolder.itemView.isSelected = isChecked
            viewHolder.itemView.isEnabled = !isChecked

            boundHolders.put(position, viewHolder)
        }
    }
}
