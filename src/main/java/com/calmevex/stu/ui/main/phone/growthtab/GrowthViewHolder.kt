/*
 * Holds the cover image and name text of one achievement row, looked up by id once when the holder
 * is created.
 */
package com.calmevex.stu.ui.main.phone.growthtab

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R

/**
 * 我的成就中成就的无数据绑定版本
 */
class GrowthViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val coverImage: ImageView = view.findViewById(R.id.iv_achieve_cover)
    val nameText: TextView = view.findViewById(R.id.tv_achieve_name)
}
