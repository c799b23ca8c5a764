/*
 * Lists lessons that have no order, one card per NoOrderLessonInfo, and opens a card's drainage
 * target when it is tapped. setItems replaces all rows at once. Binding stores the row's position
 * in the item view's tag, and the single click listener created for each holder reads that tag to
 * find the item.
 */
package com.calmevex.stu.ui.main.phone.coursetab

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.net.toUri
import androidx.recyclerview.widget.RecyclerView
import app.share.wechat.NavigationHelper
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.data.models.NoOrderLessonInfo
import com.calmevex.stu.util.setDebouncedClick

class NoOrderLessonAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items = mutableListOf<NoOrderLessonInfo>()

    fun getItems(): List<NoOrderLessonInfo> = items

    override fun getItemCount(): Int = items.size
    /**
     * Every row uses this one layout, and its id also serves as the view type that
     * onCreateViewHolder inflates.
     */
    override fun getItemViewType(position: Int): Int = R.layout.no_order_lesson_list_item_phone

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NoOrderLessonViewHolder) {
            val item = items[position]
            Glide.with(holder.itemView.context)
                .load(item.courseDetailCoverHPhoto?.takeIf { it.isNotEmpty() }?.toUri()
                    ?: "android.resource://${holder.itemView.context.packageName}/${R.drawable.bg_default_cover}".toUri())
                .into(holder.coverView)
            // For shortName "A" and level 2, this shows "A-L2".
            holder.titleView.text = "${item.shortName}-L${item.courseDetailLevel}"
            holder.enNameView.text = item.courseDetailEnName
            holder.cnNameView.text = item.courseDetailCnName

            holder.itemView.tag = position
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return NoOrderLessonViewHolder(view).apply {
            // 设置点击事件，从item的tag获取点击的position
            itemView.setDebouncedClick {
                // A holder that has never been bound has no Int tag, so its click is ignored.
                val position = it.tag as? Int ?: return@setDebouncedClick
                val item = items[position]
                // Tapping an item that has no drainageConfig does nothing.
                item.drainageConfig?.let { config ->
                    NavigationHelper.handleDrainageClick(it.context, config, position)
                }
            }
        }
    }

    fun setItems(value: List<NoOrderLessonInfo>) {
        items.clear()
        items.addAll(value)
        notifyDataSetChanged()
    }
}
