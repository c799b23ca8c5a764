/*
 * Supplies a RecyclerView with background tiles, one per entry in an Int list, though only the
 * list's size is used and the values are never read. onCreateViewHolder inflates one row layout
 * and keeps its ImageView. onBindViewHolder hands that ImageView to a Glide request whose
 * placeholder cycles through four drawables by position. setNewData swaps the list contents in
 * place and leaves notifying the RecyclerView to the caller.
 */
package com.calmevex.stu.ui.lesson.acx.phone

import android.app.Activity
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

class LessonBackgroundAdapter(private val mContext: Context, private val items: MutableList<Int>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // A null list yields zero rows, so binding is never requested.
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder !is BackgroundViewHolder) {
            return
        }

        // Glide refuses to start a load for an Activity that is already destroyed, so binding
        // stops early once the host Activity is finishing or gone.
        if (mContext is Activity && (mContext.isFinishing || mContext.isDestroyed)) {// 生命周期检查
            return
        }


        // The placeholder repeats every four rows. For example, position 6 gives 6 % 4 = 2 and
        // picks the third drawable.
        when (position % 4) {
            0 -> {
                // Every branch builds the same request apart from the placeholder: RGB_565
                // decoding, a fixed override size, no memory cache, and disk caching of all
                // variants.
                Glide.with(mContext).load("").placeholder(R.drawable.acc_lesson_list_bg_phone_one).format(DecodeFormat.PREFER_RGB_565).override(1125, 1218).skipMemoryCache(true).diskCacheStrategy(
                    DiskCacheStrategy.ALL).into(holder.bgImage)
            }
            1 -> {
                Glide.with(mContext).load("").placeholder(R.drawable.acc_lesson_list_bg_phone_two).format(DecodeFormat.PREFER_RGB_565).override(1125, 1218).skipMemoryCache(true).diskCacheStrategy(
                    DiskCacheStrategy.ALL).into(holder.bgImage)
            }
            2 -> {
                Glide.with(mContext).load("").placeholder(R.drawable.acc_lesson_list_bg_phone_three).format(DecodeFormat.PREFER_RGB_565).override(1125, 1218).skipMemoryCache(true).diskCacheStrategy(
                    DiskCacheStrategy.ALL).into(holder.bgImage)
            }
            3 -> {
                Glide.with(mContext).load("").placeholder(R.drawable.acc_lesson_list_bg_phone_four).format(DecodeFormat.PREFER_RGB_565).override(1125, 1218).skipMemoryCache(true).diskCacheStrategy(
                    DiskCacheStrategy.ALL).into(holder.bgImage)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item: View = LayoutInflater.from(mContext).inflate(R.layout.item_acc_list_phone_bg, parent, false)
        return BackgroundViewHolder(item)
    }

    class BackgroundViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val bgImage = view.findViewById<ImageView>(R.id.ivAccListBg)
    }

    /**
     * Does nothing when the list is null. Otherwise it clears and refills the same list passed to
     * the constructor, so the caller's list changes too, and no notify call is made here.
     */
    fun setNewData(newData: List<Int>) {
        items?.clear()
        items?.addAll(newData)
    }

}
