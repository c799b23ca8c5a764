/*
 * Shows each drainage item as a cover image in a RecyclerView and opens that item's target through
 * NavigationHelper when the cover is tapped. Callers replace the whole list with setItems, which
 * redraws every row. onBindViewHolder then loads the picture with Glide and attaches a debounced
 * click.
 */
package com.calmevex.stu.ui.main.phone.hometab.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.share.wechat.NavigationHelper
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.bean.DrainageInfoBean
import com.calmevex.stu.util.setDebouncedClick

class RecommendCourseAdapter : RecyclerView.Adapter<RecommendCourseAdapter.ViewHolder>() {

    private var items: List<DrainageInfoBean> = mutableListOf()

    /**
     * Copies the given list so later changes to the caller's list do not alter what the adapter
     * shows, then rebinds all rows.
     */
    fun setItems(data: List<DrainageInfoBean>) {
        this.items = data.toMutableList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home_recommend_course, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(holder.cover).load(items[position].picUrl).into(holder.cover)
        holder.cover.setDebouncedClick {
            NavigationHelper.handleDrainageClick(it.context, items[position], position)
        }
    }

    override fun getItemCount() = items.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: ImageView = itemView.findViewById(R.id.ivCover)
    }
}
