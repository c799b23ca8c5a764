/*
 * Shows one background image row for each entry of mList; the list's values are never read, and
 * only its size sets the row count. onCreateViewHolder inflates item_acc_list_phone_bg, and
 * BackgroundViewHolder keeps its ImageView. onBindViewHolder then chooses one of four placeholder
 * drawables by position and passes the request to Glide.
 */
package com.calmevex.stu.ui.lesson.sac.adapter2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.calmevex.stu.R

class BackgroundAdapter(
    private val mContext: Context,
    private val mList: List<Int>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null list gives zero rows, so RecyclerView has nothing to bind.
     */
    override fun getItemCount(): Int = mList?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only holders created by onCreateViewHolder are bound; any other holder is left
        // unchanged.
        if (holder !is BackgroundViewHolder) {
            return
        }
        // 背景图按位置循环使用四张
        when (position % 4) {
            // Positions 0, 4 and 8 get the first drawable, and position 5 gets the second (5 % 4 =
            // 1). All four branches use the same options: RGB_565 decoding, a fixed 1125×1218
            // target size, no memory cache and disk caching of all variants. Only the placeholder
            // differs.
            0 -> Glide.with(mContext).load("")
                    .placeholder(R.drawable.acc_lesson_list_bg_phone_one)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(1125, 1218)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.getImageView())
            1 -> Glide.with(mContext).load("")
                    .placeholder(R.drawable.acc_lesson_list_bg_phone_two)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(1125, 1218)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.getImageView())
            2 -> Glide.with(mContext).load("")
                    .placeholder(R.drawable.acc_lesson_list_bg_phone_three)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(1125, 1218)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.getImageView())
            3 -> Glide.with(mContext).load("")
                    .placeholder(R.drawable.acc_lesson_list_bg_phone_four)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(1125, 1218)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.getImageView())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(
                R.layout.item_acc_list_phone_bg,
                parent,
                false)
        return BackgroundViewHolder(itemView)
    }

    class BackgroundViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per holder, so each rebind reuses it instead of calling findViewById
         * again.
         */
        private val ivAccListBg = itemView.findViewById<ImageView>(R.id.ivAccListBg)
        fun getImageView() = ivAccListBg
    }

}
