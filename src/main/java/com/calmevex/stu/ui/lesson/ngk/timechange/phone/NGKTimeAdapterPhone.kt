/*
 * Extends the base adapter with a title row at position 0 and an explanation row at the end, with
 * the spans in between. View types are layout ids, so onCreateViewHolder can inflate straight from
 * them. Span positions are shifted down by one before the base binding runs. timeLabel is inserted
 * into the explanation text.
 */
package com.calmevex.stu.ui.lesson.ngk.timechange.phone

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R
import com.calmevex.stu.ui.lesson.ngk.timechange.common.NGKTimeBaseAdapter
import com.calmevex.stu.ui.lesson.ngk.timechange.common.TimeSpanViewHolder
import com.calmevex.stu.ui.lesson.ngk.timechange.viewmodel.TimeChangeViewModel

class NGKTimeAdapterPhone(layoutRes: Int, viewModel: TimeChangeViewModel) :
    NGKTimeBaseAdapter(layoutRes, viewModel) {

    /**
     * Setting this does not refresh any row; the explanation row shows whatever value it has when
     * it is next bound.
     */
    var timeLabel: String = ""

    // One title row before the time spans and one explanation row after them
    override fun getItemCount(): Int = super.getItemCount() + 2

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> R.layout.ngk_time_title_item
            // With no spans itemCount is 2, so position 0 is the title and position 1 is the tail;
            // position 0 is checked first.
            itemCount - 1 -> R.layout.ngk_time_tail_item
            else -> R.layout.ngk_time_change_item_phone
        }
    }

    /**
     * For example, position 1 binds items[0] and position size binds the last span.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TimeSpanViewHolder -> super.onBindViewHolder(holder, position - 1)
            is TimeChangeExplainViewHolder -> holder.explainView.text =
                "操作说明\n1、确定更改后，你的哈佛外教课上课时间将被调整，请谨慎操作。\n2、每天${timeLabel}前切换当天生效，${timeLabel}后次日生效"
        }
    }

    /**
     * Span rows fall through to the base adapter, which inflates its own layoutRes rather than
     * viewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.ngk_time_tail_item -> TimeChangeExplainViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    viewType,
                    parent,
                    false
                )
            )
            R.layout.ngk_time_title_item -> TimeChangeTitleViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    viewType,
                    parent,
                    false
                )
            )
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }
}
