/*
 * Shows each FloatAD icon in a list and reports taps to FloatAdViewModel by position. Binding
 * stores each cell's position as a tag under R.id.iv_float_ad. The click listener, set once when
 * the holder is created, reads that tag back, so the reported index follows whichever item the
 * recycled view currently shows.
 */
package com.calmevex.stu.ui.main.tablet

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R
import com.calmevex.stu.data.models.FloatAD
import com.calmevex.stu.util.ViewClickUtils

class FloatAdAdapter(
    val viewModel: FloatAdViewModel
) : RecyclerView.Adapter<FloatAdViewHolder>() {

    /**
     * setItems copies into this list, so later changes to the caller's list don't change the rows.
     */
    private val items = mutableListOf<FloatAD>()

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(value: List<FloatAD>) {
        items.run {
            clear()
            addAll(value)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FloatAdViewHolder {
        val viewHolder = FloatAdViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.float_ad_rv_item_pad,
                parent,
                false
            )
        )

        ViewClickUtils.setDebouncedClick(viewHolder.imageView) {
            val position = it.getTag(R.id.iv_float_ad) as Int
            viewModel.onFloatAdClicked(position)
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: FloatAdViewHolder, position: Int) {
        holder.imageView.setImageDrawable(items[position].iconDrawable)
        holder.imageView.setTag(R.id.iv_float_ad, position)
    }
}
