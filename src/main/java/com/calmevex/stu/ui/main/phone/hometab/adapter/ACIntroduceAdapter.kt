/*
 * Shows a list of introduction-video cards, each with a background image loaded through Glide from
 * the item's picture URL. Tapping a card first reports a click event. That event carries the item
 * id and a status of 1 or 0, taken from the adapter's isFeatured flag. The tap then opens
 * PreviewActivity in video-only mode with the item's video URL. Callers pass data in through
 * setItems, which replaces the whole list and redraws every row.
 */
package com.calmevex.stu.ui.main.phone.hometab.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.bean.ACIntroduceBean
import com.calmevex.stu.ui.lesson.preview.PreviewActivity
import com.calmevex.stu.util.ViewClickUtils
import app.analytics.TrackEventBuilder

/**
 * 首页爱课介绍列表Adapter
 *
 */
class ACIntroduceAdapter(private val isFeatured: Boolean) :
    RecyclerView.Adapter<ACIntroduceAdapter.ACIntroduceViewHolder>() {

    private var items: List<ACIntroduceBean> = ArrayList()

    fun setItems(data: List<ACIntroduceBean>) {
        // Copies the input into a new list, so later changes to the caller's list do not reach the
        // adapter until setItems is called again.
        items = data.toMutableList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ACIntroduceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home_ac_introduce, parent, false)
        return ACIntroduceViewHolder(view)
    }

    override fun onBindViewHolder(holder: ACIntroduceViewHolder, position: Int) {
        holder.bind(items[position], isFeatured)
    }

    inner class ACIntroduceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val bgImage: ImageView = itemView.findViewById(R.id.iv_bg)

        fun bind(bean: ACIntroduceBean?, isFeatured: Boolean) {
            // A null bean leaves the row untouched: no image request is made and no click handler
            // is attached.
            bean?.also { introduceBean ->
                //防抖动
                ViewClickUtils.setDebouncedClick(itemView) {
                    TrackEventBuilder.obtain().run {
                        setProject("客户端3.13.0")
                        setType(1)
                        setPageName("端首页")
                        setClickName("爱课介绍")
                        setId(introduceBean.id)
                        setStatus(if (isFeatured) 1 else 0)
                        report()
                    }
                    val context = itemView.context
                    val intent = Intent(context, PreviewActivity::class.java)
                    // Any non-zero portrait value adds the portrait flag; zero leaves that extra
                    // out of the intent.
                    if (introduceBean.portrait != 0) {
                        intent.putExtra("video_portrait", true)
                    }
                    intent.putExtra("onlyPlayVideo", true)
                    intent.putExtra("url", introduceBean.videoUrl)
                    itemView.context.startActivity(intent)
                }
                Glide.with(bgImage).load(introduceBean.picUrl)
                    .into(bgImage)
            }
        }
    }
}
