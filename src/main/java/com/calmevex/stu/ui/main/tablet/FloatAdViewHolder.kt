/*
 * Holds the ad image view, found once when the holder is created.
 */
package com.calmevex.stu.ui.main.tablet

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R

class FloatAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val imageView: ImageView = view.findViewById(R.id.iv_float_ad)
}
