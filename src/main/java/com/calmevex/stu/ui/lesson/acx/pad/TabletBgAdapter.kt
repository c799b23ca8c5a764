/*
 * Fills a scrolling background with tall images that repeat in a cycle of four drawables chosen by
 * row position. Every row uses the same layout and BgViewHolder. The row count follows the size of
 * the Int list, but its values are never read when binding. setNewData replaces that list's
 * contents in place.
 */
package com.calmevex.stu.ui.lesson.acx.pad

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

/**
 * The items list is held by reference, not copied. A null list gives zero rows, and setNewData
 * then does nothing.
 */
class TabletBgAdapter(private val context: Context, private val items: MutableList<Int>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is BgViewHolder) {
            return
        }
        // position % 4 picks the placeholder drawable. For example, position 5 gives 1 and uses
        // tablet_two, while position 8 gives 0 and uses tablet_one. Each request decodes at
        // 1536x2304 in RGB_565, skips the memory cache and caches all data on disk.
        when (position % 4) {
            0 -> {
                Glide.with(context)
                    .load("")
                    .placeholder(R.drawable.acc_lesson_list_bg_tablet_one)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(1536, 2304)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.bgImage)
            }
            1 -> {
                Glide.with(context)
                    .load("")
                    .placeholder(R.drawable.acc_lesson_list_bg_tablet_two)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(1536, 2304)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.bgImage)
            }
            2 -> {
                Glide.with(context)
                    .load("")
                    .placeholder(R.drawable.acc_lesson_list_bg_tablet_three)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(1536, 2304)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.bgImage)
            }
            3 -> {
                Glide.with(context)
                    .load("")
                    .placeholder(R.drawable.acc_lesson_list_bg_tablet_four)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(1536, 2304)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.bgImage)
            }
        }
    }


    /**
     * There is a single view type, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_acc_list_tablet_bg, parent, false)
        return BgViewHolder(view)
    }

    class BgViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val bgImage = itemView.findViewById<ImageView>(R.id.ivAccListBg)
    }

    /**
     * This clears and refills the same list given to the constructor, so any other holder of that
     * list sees the new contents too.
     */
    fun setNewData(newData: List<Int>) {
        items?.clear()
        items?.addAll(newData)
    }

}
