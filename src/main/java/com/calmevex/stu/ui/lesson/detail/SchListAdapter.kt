/*
 * Renders each string of schList as a tappable row and calls callback with the tapped row's
 * position.
 */
package com.calmevex.stu.ui.lesson.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R
import com.calmevex.stu.util.setDebouncedClick as setOnClickDebouncedListener

class SchListAdapter(private val schList: List<String>, val callback:(Int)->Unit):RecyclerView.Adapter<SchItemViewHolder>() {
    override fun getItemCount() = schList.size

    override fun onBindViewHolder(
        holder: SchItemViewHolder,
        position: Int
    ) {
        holder.textView.text = schList[position]
        // The position is rewritten into the tag on each bind because holders are reused for
        // different rows.
        holder.textView.tag = position
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SchItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_acc_sch, parent, false)
        val schItemViewHolder = SchItemViewHolder(view)

        // The handler is set once per holder at creation, so it reads the current position from
        // the tag instead of capturing one.
        schItemViewHolder.textView.setOnClickDebouncedListener {
            callback(it.tag as Int)
        }
        return schItemViewHolder
    }
}
