/*
 * Shows time-limited activity cards, inflating a phone or pad layout depending on the device. Each
 * cover is loaded through Glide, with a default drawable shown if loading fails. The bound
 * position is stored as a tag on the cover, and the click handler reads it back to report a rank
 * together with the activity id. A click opens a mini program through NavigationHelper when
 * jumpType is 5. Otherwise it starts a web activity with the jump target run through
 * NavigationHelper.addUrlParams. Data arrives through setActivities, which replaces the list and
 * redraws all rows.
 */
package com.calmevex.stu.ui.main.phone.hometab.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.bean.ListActivityBean
import com.calmevex.stu.ui.h5.TabWebActivity
import com.calmevex.stu.ui.h5.WebActivity
import com.calmevex.stu.util.DeviceUtils
import app.analytics.TrackEventBuilder
import app.share.wechat.NavigationHelper

/**
 * 首页限时活动适配器
 * 
 */
class ActivityAdapter(private val context: Context) : RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder>() {
    
    /**
     * Owned by the adapter; setActivities copies entries into it rather than keeping the caller's
     * list.
     */
    private val activities = ArrayList<ListActivityBean>()
    
    override fun getItemCount(): Int = activities.size
    
    fun setActivities(data: List<ListActivityBean>) {
        activities.clear()
        activities.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        val view = if (DeviceUtils.isPhone()) {
            LayoutInflater.from(context).inflate(R.layout.item_time_limited, parent, false)
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_time_limited_pad, parent, false)
        }
        return ActivityViewHolder(view)
    }

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        // The tag is rewritten on every bind, so a recycled cover always carries the position it
        // was last bound to.
        holder.cover.setTag(com.calmevex.stu.R.id.FixedClickedKey, position)
        holder.bind(activities[position])
    }

    inner class ActivityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: ImageView = itemView.findViewById(R.id.ivCover)

        @SuppressLint("CheckResult")
        fun bind(activityBean: ListActivityBean) {
            Glide.with(cover).load(activityBean.picUrl)
                    .error(R.drawable.bg_activity_default)
                    .into(cover)

            cover.setOnClickListener {
                // The stored position is 0-based, so the card at position 0 reports rank 1 and the
                // card at position 2 reports rank 3.
                val rankId = it.getTag(com.calmevex.stu.R.id.FixedClickedKey) as Int

                TrackEventBuilder.obtain().run {
                    setProject("客户端3.12.0")
                    setType(1)
                    setPageName("首页")
                    setClickName("限时活动")
                    setRankId(rankId + 1)
                    setId(activityBean.id)
                    report()
                }

                if (activityBean.jumpType == 5) {
                    // A null jump target or original id is passed on as an empty string.
                    NavigationHelper.openMiniProgram(context, activityBean.jumpTarget
                            ?: "", activityBean.wechatOriginalId ?: "")
                } else {
                    // Devices reported as tablets get TabWebActivity with the isFull extra set;
                    // all others get WebActivity.
                    var intent = if (DeviceUtils.isTablet()) {
                        // Tablet
                        Intent(context, TabWebActivity::class.java).apply {
                            putExtra("isFull", true)
                        }
                    } else {
                        // Phone
                        Intent(context, WebActivity::class.java)
                    }
                    intent.putExtra("url", NavigationHelper.addUrlParams(activityBean.jumpTarget))
                    context.startActivity(intent)
                }
            }
        }
    }
}
