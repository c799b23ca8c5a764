/*
 * Shows a list of complaint options as four kinds of rows: section titles, a tip line, student
 * options and complaint-type options. getItemViewType reads each item's itemType,
 * onCreateViewHolder maps it to a layout and holder, and onBindViewHolder fills text and selected
 * state from the title or from the nested student or type data. The whole list is swapped through
 * setNewData, which redraws every row. Row clicks go to the single listener from
 * setOnItemClickListener, which has to be set before rows are bound for them to respond.
 */
package com.calmevex.stu.ui.complain

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R
import com.calmevex.stu.ui.complain.complaint.ComplainOptionData
import com.calmevex.stu.util.inflate as inflateView

class ComplainAdapter (data: List<ComplainOptionData> = emptyList()): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the same list reference the caller passed in; setNewData replaces the reference rather
     * than copying the elements.
     */
    private var items : List<ComplainOptionData> = data

    private var itemClickListener: OnItemClickListener? = null


    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.itemClickListener = onItemClickListener
    }

    override fun getItemCount(): Int {
        return items.size
    }




    /**
     * The itemType chosen here picks the holder in onCreateViewHolder; values outside 0 to 3 fall
     * back to a title row there.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].itemType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The click handler is attached only when a listener exists at bind time, so rows bound
        // earlier stay unclickable until they are bound again. The handler looks up getData() at
        // click time, using the position captured at this bind.
        itemClickListener?.let { listener ->
            holder.itemView.setOnClickListener {
                listener.onItemClick(getData()[position], holder, position)
            }
        }
        val optionData = items[position]
        // The holder class decides the source of the text: title and tip rows use title, student
        // rows use complainStudentData, and type rows use complainTypeData. When the nested data
        // is null, the row binds empty text and an unselected state.
        if (holder is TitleViewHolder) {
            holder.titleView.text = optionData.title
        } else if (holder is TipViewHolder) {
            holder.tipView.text = optionData.title
        } else if (holder is StudentViewHolder) {
            holder.optionView.apply {
                this.text = optionData.complainStudentData?.enName?: ""
                this.isSelected = optionData.complainStudentData?.isSelect?: false
            }
        } else if (holder is TypeViewHolder) {
            holder.typeView.apply {
                this.text = optionData.complainTypeData?.complainTypeName?: ""
                this.isSelected = optionData.complainTypeData?.isSelect?: false
            }
        }
    }

    /**
     * For example, itemType 2 inflates the student layout, and an unknown itemType such as 7
     * inflates the title layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            0 -> {
                TitleViewHolder(
                    parent.inflateView(
                    R.layout.item_complain_title, false
                )
                )
            }
            1 -> {
                TipViewHolder(
                    parent.inflateView(
                    R.layout.item_complain_no_option, false
                )
                )
            }
            2 -> {
                StudentViewHolder(
                    parent.inflateView(
                    R.layout.item_complain_complain_student, false)
                )
            }
            3 -> {
                TypeViewHolder(
                    parent.inflateView(
                    R.layout.item_complain_complain_type, false)
                )
            }
            else -> {
                TitleViewHolder(
                    parent.inflateView(
                    R.layout.item_complain_title, false
                ))
            }
        }
    }


    private class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
    }

    private class TipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tipView: TextView = itemView.findViewById(R.id.tv_no_option_tip)
    }

    /**
     * Student and type rows both read R.id.tv_option, each from its own layout.
     */
    private class StudentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val optionView: TextView = itemView.findViewById(R.id.tv_option)
    }

    private class TypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val typeView: TextView = itemView.findViewById(R.id.tv_option)
    }

    /**
     * No diffing is done, so every visible row is rebound, including its click handler.
     */
    fun setNewData(data: List<ComplainOptionData>) {
        items = data
        notifyDataSetChanged()
    }

    /**
     * Returns the live list used for binding, which the click handler also reads from.
     */
    fun getData(): List<ComplainOptionData> {
        return items
    }


    /**
     * Receives the clicked item together with its holder and adapter position, so the caller can
     * change the selection and redraw.
     */
    interface OnItemClickListener{
        fun onItemClick(data: ComplainOptionData, viewHolder: RecyclerView.ViewHolder, position: Int)
    }

}
