/*
 * Lists the course levels as selectable items inside the level dialog, using a different item
 * layout on phones and tablets. Each bind shows the level's cnTitle and shows the recommend icon
 * only on the item whose level equals selectedLevel. setSelectedLevel rebinds every row, and a tap
 * passes the tapped position to the listener set by setClickListener.
 */
package com.calmevex.stu.ui.lesson.acc.unlock

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R
import com.calmevex.stu.data.models.AccLevel
import com.calmevex.stu.util.DeviceUtils

class LevelAdapter(private val context: Context, var levels: List<AccLevel>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Stays null until setClickListener runs; taps before that do nothing.
     */
    private var clickListener: ((View, Int) -> Unit)? = null
    /**
     * -1 means no item shows the recommend icon until setSelectedLevel is called.
     */
    private var selectedLevel = -1


    override fun getItemCount(): Int {
        return levels?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val accLevel = levels?.get(position)
        val viewHolder = holder as LevelViewHolder
        val levelName = levels?.get(position)?.cnTitle
        viewHolder.titleView.text = levelName
        // Compares the AccLevel.level value, not the position, so the icon follows the level
        // number whatever the list order is.
        viewHolder.iconView.visibility = if (accLevel?.level == selectedLevel) View.VISIBLE else View.GONE
        viewHolder.titleView.setBackgroundResource(R.drawable.shape_corner_00a0ff_21)

        // The position is captured when the row is bound, so the listener gets the index as it was
        // at bind time.
        holder.itemView.setOnClickListener {
            clickListener?.invoke(it, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // 手机和平板加载不同的布局
        if (DeviceUtils.isPhone()) {
            val otherView = LayoutInflater.from(context).inflate(R.layout.item_phone_level_name, parent, false)
            return LevelViewHolder(otherView)
        } else {
            val tabletView = LayoutInflater.from(context).inflate(R.layout.item_tablet_level_name, parent, false)
            return LevelViewHolder(tabletView)
        }
    }


    /**
     * 设置当前已经选中的项目的内容
     */
    fun setSelectedLevel(level: Int) {
        // Rebinds all rows because the icon may have to move from any row to any other.
        selectedLevel = level
        notifyDataSetChanged()
    }

    /**
     * 设置当前的事件的一个监听
     */
    fun setClickListener(listener: (View, Int) -> Unit) {
        this@LevelAdapter.clickListener = listener
    }


    class LevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tvLevelName)
        val iconView: ImageView = itemView.findViewById(R.id.iv_recommend)
    }

}
