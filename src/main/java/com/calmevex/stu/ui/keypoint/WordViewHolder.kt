/*
 * Caches a row's cover image and two name views. The adapter loads the image with Glide, puts word
 * into englishName and description into chineseName.
 */
package com.calmevex.stu.ui.keypoint

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R

class WordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val coverImage: ImageView = view.findViewById(R.id.iv_word_cover)
    val englishName: TextView = view.findViewById(R.id.tv_word_en_name)
    val chineseName: TextView = view.findViewById(R.id.tv_word_cn_name)
}
