/*
 * Shows achievements in a RecyclerView, loading each icon with Glide, or a bundled placeholder
 * drawable when the icon string is null or empty. Each bind stores the row's adapter position in
 * the item view's tag, and the debounced click set once per holder reads that tag for
 * GrowthViewModel.onAchieveClick. setAchievements replaces the whole list and redraws every row.
 * playAwardAnimation relies on the RecyclerView saved in onAttachedToRecyclerView and touches only
 * rows that are currently laid out.
 */
package com.calmevex.stu.ui.main.phone.growthtab

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.data.models.Achievement
import com.calmevex.stu.ui.main.phone.growthtab.viewmodel.GrowthViewModel
import com.calmevex.stu.util.AwardAnimator
import com.calmevex.stu.util.ViewClickUtils

/**
 * 成就显示适配器，负责数据的显示初始化。
 */
class AchievementAdapter(val viewModel: GrowthViewModel) : RecyclerView.Adapter<GrowthViewHolder>() {
    /**
     * The adapter's own copy: setAchievements clears and refills it, so later changes to the
     * caller's list don't show here.
     */
    private var achievements: MutableList<Achievement> = mutableListOf()

    //如果当前界面未显示，以下方法将空转
    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun getItemCount(): Int = achievements.size

    fun setAchievements(data: List<Achievement>) {
        achievements.clear()
        achievements.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GrowthViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.growth_my_achieve_rv_item_phone, parent, false)
        val holder = GrowthViewHolder(itemView)

        //点击事件交由外层处理
        ViewClickUtils.setDebouncedClick(holder.itemView) {
            // The tag is the Int written in onBindViewHolder, so a click reports the position from
            // the row's most recent bind.
            viewModel.onAchieveClick(it.tag as Int)
        }

        return holder
    }

    override fun onBindViewHolder(holder: GrowthViewHolder, position: Int) {
        holder.itemView.tag = position //保存到item视图，点击事件方便获取数据
        val context = holder.itemView.context
        val info = achievements[position]

        //图标为空时使用默认占位图
        val iconUri = info.icon?.takeIf { it.isNotEmpty() }?.let {
            Uri.parse(it)
        } ?: Uri.parse("android.resource://${context.packageName}/${R.drawable.ic_image_place_holder_hori_mobile}")

        Glide.with(context).load(iconUri).into(holder.coverImage)
        holder.nameText.text = info.name
    }

    /**
     * 对id在传入集合中、且当前可见的成就播放获奖动画
     */
    fun playAwardAnimation(obtainedAchievements: List<Long>) {
        recyclerView?.let {
            val count = it.childCount
            if (count > 0) {
                for (i in 0 until count) {
                    val childView = it.getChildAt(i)
                    val index = it.getChildAdapterPosition(childView)
                    // getChildAdapterPosition can return a negative value for a child with no
                    // adapter position, and the range check skips such children.
                    if (index >= 0 && index < achievements.size) {
                        if (obtainedAchievements.contains(achievements[index].id)){
                            //判断在可见子视图的范围内，并且存在数据，担保操作可行性
                            val holder = it.getChildViewHolder(childView) as GrowthViewHolder
                            // 播放获奖动画
                            AwardAnimator.playAward(holder.itemView as FrameLayout, holder.coverImage)
                        }
                    }
                }
            }
        }
    }
}
