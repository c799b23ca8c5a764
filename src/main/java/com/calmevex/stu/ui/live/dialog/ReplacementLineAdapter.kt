/*
 * Shows replacement lines in a RecyclerView, marks the row whose id equals the current DNS line id
 * from AppSettings, and passes row taps to a registered listener. setData reads the selected id
 * and replaces the whole list, so the highlight changes only when setData is called again. A phone
 * or pad layout is chosen per row.
 */
package com.calmevex.stu.ui.live.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.AppSettings
import com.calmevex.stu.R
import com.calmevex.stu.bean.NewLineConfigBean
import com.calmevex.stu.util.DeviceUtils

class ReplacementLineAdapter(private val context: Context) : RecyclerView.Adapter<ReplacementLineAdapter.ReplacementViewHolder>() {

    private val items = mutableListOf<NewLineConfigBean.replacement>()
    /**
     * Stays 0 until setData runs, so no row is marked before then unless an item has id 0.
     */
    private var selectedId = 0
    private var listener: OnReplacementClickListener? = null

    fun setData(newItems: List<NewLineConfigBean.replacement>) {
        selectedId = AppSettings.getInstance().currentDnsLineId
        items.clear()
        items.addAll(newItems)
        // Rebinds every row, which reapplies the selected state against the newly read id.
        notifyDataSetChanged()
    }

    interface OnReplacementClickListener {
        fun onReplacementClick(item: NewLineConfigBean.replacement)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplacementViewHolder {
        // Both layouts need a TextView with id tvName, because the holder looks it up without a
        // fallback.
        val view: View = if (DeviceUtils.isPhone()) {
            LayoutInflater.from(context).inflate(R.layout.live_item_line, parent, false)
        } else {
            LayoutInflater.from(context).inflate(R.layout.live_item_line_pad, parent, false)
        }
        return ReplacementViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReplacementViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, position)
    }

    override fun getItemCount(): Int = items.size

    inner class ReplacementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView = itemView.findViewById<TextView>(R.id.tvName)
        fun bind(item: NewLineConfigBean.replacement, position: Int) {
            nameView.text = item.name
            // Highlights the row by setting isSelected on the TextView rather than on the whole
            // row.
            nameView.isSelected = item.id == selectedId
            nameView.setOnClickListener {
                // The listener is read when the tap happens, so setListener can come after
                // binding. Taps before any listener is set do nothing.
                listener?.onReplacementClick(item)
            }
        }
    }

    fun setListener(listener: OnReplacementClickListener) {
        this.listener = listener
    }

}
