/*
 * Shows the schedule time spans as rows, marks the current one, and on a tap asks for confirmation
 * before passing that span's index to the view model's changeSchedSpan. The items setter replaces
 * the whole list and refreshes every row. Each bind stores the span's index in the row's tag, so
 * the click handler, attached once per holder, can find the span the row shows now. Subclasses can
 * add other row types and shift positions before calling this binding.
 */
package com.calmevex.stu.ui.lesson.ngk.timechange.common

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.ConfirmDialog
import com.calmevex.stu.R
import com.calmevex.stu.bean.XKBSchedSpanResultBean
import com.calmevex.stu.ui.lesson.ngk.timechange.viewmodel.TimeChangeViewModel
import com.calmevex.stu.util.ViewClickUtils

open class NGKTimeBaseAdapter(
    private val layoutRes: Int,
    private val viewModel: TimeChangeViewModel
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The backing list is created here as a MutableList, and the setter copies into it, so the
     * list the caller passed is not kept.
     */
    var items: List<XKBSchedSpanResultBean.schedSpan> = mutableListOf()
        set(value) {
            (field as MutableList).apply {
                clear()
                addAll(value)
            }
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TimeSpanViewHolder -> {
                val item = items[position]
                // Only isCurrent == 1 counts as current; any other value leaves the row unselected
                // and hides the marker.
                holder.itemView.isSelected = (item.isCurrent == 1)
                holder.timeView.text = "${item.startTime}~${item.endTime}上课"
                holder.selectedView.visibility = if (item.isCurrent == 1) View.VISIBLE else View.GONE
                // This is the index into items, not the adapter position; the phone subclass
                // passes position - 1, so the tag still points at the right span.
                holder.itemView.tag = position
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TimeSpanViewHolder(
            LayoutInflater.from(parent.context).inflate(
                layoutRes, parent, false
            )
        ).apply {
            ViewClickUtils.setDebouncedClick(itemView) {
                val context = it.context
                // The tag is read at click time, so a recycled holder always uses the span it was
                // last bound to.
                val index = it.tag as Int
                ConfirmDialog(
                    context,
                    context.resources.getString(R.string.text_ngk_time_change_sure) + items[index].value,
                    object : ConfirmDialog.ConfirmDialogListener {
                        override fun onCancel(dialog: ConfirmDialog) {
                            dialog.dismiss()
                        }

                        override fun onConfirm(dialog: ConfirmDialog) {
                            dialog.dismiss()
                            // The view model gets the index only after the user confirms;
                            // cancelling just closes the dialog.
                            viewModel.changeSchedSpan(index)
                        }
                    }
                ).show()
            }
        }
    }
}
