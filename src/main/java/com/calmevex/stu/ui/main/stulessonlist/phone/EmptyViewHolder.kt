package com.calmevex.stu.ui.main.stulessonlist.phone

import android.view.View
import androidx.recyclerview.widget.RecyclerView

// 空视图与尾部
class EmptyViewHolder(view: View) :
    RecyclerView.ViewHolder(view)
