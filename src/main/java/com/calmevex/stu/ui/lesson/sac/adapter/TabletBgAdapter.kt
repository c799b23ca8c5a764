/*
 * Supplies the background images for the tablet lesson list. The item count follows the size of
 * the given list. Each position shows one of four drawables, chosen by position modulo 4, through
 * a Glide request into the item's single ImageView. Every request uses the same fixed size, decode
 * format and cache settings.
 */
package com.calmevex.stu.ui.lesson.sac.adapter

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
 * A null list gives zero items.
 */
class TabletBgAdapter(private val mContext : Context, private val bgResIds: List<Int>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    override fun getItemCount(): Int {
        return bgResIds?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is BgViewHolder) return
        // The four tablet backgrounds repeat in a cycle
        when(position%4){
            0 ->{
                // PREFER_RGB_565 asks for 16-bit pixels, about half the memory of ARGB_8888. The
                // override fixes the target at 1536×2304 pixels whatever the view size.
                // skipMemoryCache keeps the result out of Glide's memory cache, and
                // DiskCacheStrategy.ALL stores both source and transformed data on disk.
                Glide.with(mContext).load("").placeholder(R.drawable.acc_lesson_list_bg_tablet_one)
                    .format(DecodeFormat.PREFER_RGB_565).override(1536, 2304).skipMemoryCache(true).diskCacheStrategy(
                        DiskCacheStrategy.ALL
                    ).into(holder.bgImage)
            }
            1 ->{
                Glide.with(mContext).load("").placeholder(R.drawable.acc_lesson_list_bg_tablet_two)
                    .format(DecodeFormat.PREFER_RGB_565).override(1536, 2304).skipMemoryCache(true).diskCacheStrategy(
                        DiskCacheStrategy.ALL
                    ).into(holder.bgImage)
            }
            2 ->{
                Glide.with(mContext).load("").placeholder(R.drawable.acc_lesson_list_bg_tablet_three)
                    .format(DecodeFormat.PREFER_RGB_565).override(1536, 2304).skipMemoryCache(true).diskCacheStrategy(
                        DiskCacheStrategy.ALL
                    ).into(holder.bgImage)
            }
            3 ->{
                Glide.with(mContext).load("").placeholder(R.drawable.acc_lesson_list_bg_tablet_four)
                    .format(DecodeFormat.PREFER_RGB_565).override(1536, 2304).skipMemoryCache(true).diskCacheStrategy(
                        DiskCacheStrategy.ALL
                    ).into(holder.bgImage)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the item view itself. Passing parent
        // still gives the layout the right layout params.
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_acc_list_tablet_bg, parent, false)
        return BgViewHolder(view)
    }
    class BgViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val bgImage = view.findViewById<ImageView>(R.id.ivAccListBg)
    }
}
