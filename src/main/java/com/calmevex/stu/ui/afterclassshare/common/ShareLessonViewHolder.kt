/*
 * Looks up the six views of one share page item once, when the holder is built, so binding only
 * sets their content. Both the phone and pad item layouts must contain every one of these ids, or
 * construction throws.
 */
package com.calmevex.stu.ui.afterclassshare.common

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R

class ShareLessonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val backgroundView: ImageView = itemView.findViewById(R.id.iv_share_background)
    val titleView: TextView = itemView.findViewById(R.id.tv_share_title)
    val avatarView: ImageView = itemView.findViewById(R.id.iv_user_avatar)
    val userNameView: TextView = itemView.findViewById(R.id.tv_user_name)
    val studyInfoView: TextView = itemView.findViewById(R.id.tv_study_info)
    val mvpView: ImageView = itemView.findViewById(R.id.iv_mvp)

}
