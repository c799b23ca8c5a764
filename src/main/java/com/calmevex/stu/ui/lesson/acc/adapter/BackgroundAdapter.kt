/*
 * Shows a list of background images cut into fixed-size tiles for the lesson list, with separate
 * phone and tablet drawables. The init block works out one bitmap size from the screen: phones go
 * by width, tablets by height. onCreateViewHolder gives each item an ImageView whose layout box is
 * sized from the screen on its own. onBindViewHolder turns the adapter position into one of eight
 * slots and starts a Glide request with that size. The item count comes from resIds, which
 * setNewData rewrites in place.
 */
package com.calmevex.stu.ui.lesson.acc.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.calmevex.stu.R
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DeviceUtils

class BackgroundAdapter constructor(context: Context, resIds: MutableList<Int>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Used to build every item ImageView and as the Glide request owner. When it is an Activity,
     * binding checks its lifecycle first.
     */
    private val context: Context = context
    /**
     * Nullable list whose size alone sets the item count; when null, the adapter shows no items
     * and setNewData does nothing.
     */
    private val resIds = resIds
    // 图片的宽高也需要进行相关的处理
    private val imageWidth: Int
    /**
     * Set once in init together with imageWidth and passed to every Glide override call, so each
     * bitmap is decoded to this size whatever the view size is.
     */
    private val imageHeight: Int

    /**
     * The device type decides which screen axis fixes the size; the other side is derived from it
     * by a constant ratio.
     */
    init {
        if (DeviceUtils.isPhone()) {
            // 根据屏幕的宽度进行宽度的一个计算
            val displayWidth = AppUtils.getDisplayWidth(LawApplication.instance)

            // With a display width of 1080, imageWidth is 1080 and imageHeight is 1080 * 609 /
            // 1125 = 584.64, truncated to 584.
            imageWidth = displayWidth.toInt()
            // height = (609 / 1125) * screenWidth
            imageHeight = (imageWidth * 609.0f / 1125.0f).toInt()
        } else {
            // 根据屏幕的高度进行宽度的一个计算
            val screenHeight = AppUtils.getScreenHeight(LawApplication.instance)
            // With a screen height of 768, imageHeight is 768 and imageWidth is 768 * 1152 / 384 =
            // 2304.
            imageHeight = screenHeight.toInt()
            // width = (1152 / 384) * screenHeight
            imageWidth = (imageHeight * 1152.0f / 384.0f).toInt()

        }
    }

    /**
     * A null list counts as zero items, so RecyclerView never binds anything until a list exists.
     */
    override fun getItemCount(): Int {
        return resIds?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder from onCreateViewHolder is a BackgroundViewHolder, so this guard only
        // matters if another holder type reaches this adapter.
        if (holder !is BackgroundViewHolder) return
        // Positions are never negative, so the slot is always 0 to 7 and the set repeats every
        // eight items: position 10 gives slot 2 and the third drawable.
        val realPosition = position % 8
        // The context is non-null, so let only names it; a return inside the lambda leaves
        // onBindViewHolder.
        context.let {
            // Glide rejects a load for a destroyed Activity, so a finishing or destroyed host
            // skips binding, and the recycled view keeps whatever it showed before.
            if (it is Activity && (it.isFinishing || it.isDestroyed)) {
                return
            }
            // The cast holds because onCreateViewHolder passes the bare ImageView itself as the
            // item view.
            val imageView = holder.itemView as ImageView
            when (realPosition) {
                // Slot n uses the phone or pad drawable numbered n + 1 as placeholder; all sixteen
                // branches pass the same request options.
                0 -> {
                    // The device check runs again on every bind instead of reusing the choice made
                    // in init.
                    if (DeviceUtils.isPhone()) {
                        // RGB_565 stores two bytes per pixel, half of ARGB_8888, and has no alpha
                        // channel. The override size comes from init, and DiskCacheStrategy.ALL
                        // keeps both the source and the resized result on disk.
                        Glide.with(it)
                                .load("")
                                .placeholder(R.drawable.acc_lesson_list_phone_bg_01)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(imageWidth, imageHeight)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView)
                    } else {
                        Glide.with(it)
                                .load("")
                                .placeholder(R.drawable.acc_lesson_list_pad_bg_01)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(imageWidth, imageHeight)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView)
                    }

                }
                1 -> {
                    if (DeviceUtils.isPhone()) {
                        Glide.with(it)
                                .load("")
                                .placeholder(R.drawable.acc_lesson_list_phone_bg_02)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(imageWidth, imageHeight)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView)
                    } else {
                        Glide.with(it)
                                .load("")
                                .placeholder(R.drawable.acc_lesson_list_pad_bg_02)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(imageWidth, imageHeight)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView)
                    }
                }
                2 -> {
                    if (DeviceUtils.isPhone()) {
                        Glide.with(it)
                                .load("")
                                .placeholder(R.drawable.acc_lesson_list_phone_bg_03)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(imageWidth, imageHeight)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView)
                    } else {
                        Glide.with(it)
                                .load("")
                                .placeholder(R.drawable.acc_lesson_list_pad_bg_03)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(imageWidth, imageHeight)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView)
                    }
                }
                3 -> {
                    if (DeviceUtils.isPhone()) {
                        Glide.with(it)
                                .load("")
                                .placeholder(R.drawable.acc_lesson_list_phone_bg_04)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(imageWidth, imageHeight)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView)
                    } else {
                        Glide.with(it)
                                .load("")
                                .placeholder(R.drawable.acc_lesson_list_pad_bg_04)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(imageWidth, imageHeight)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView)
                    }
                }
                4 -> {
                    if (DeviceUtils.isPhone()) {
                        Glide.with(it)
                                .load("")
                                .placeholder(R.drawable.acc_lesson_list_phone_bg_05)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(imageWidth, imageHeight)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView)
                    } else {
                        Glide.with(it)
                                .load("")
                                .placeholder(R.drawable.acc_lesson_list_pad_bg_05)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(imageWidth, imageHeight)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView)
                    }
                }
                5 -> {
                    if (DeviceUtils.isPhone()) {
                        Glide.with(it)
                                .load("")
                                .placeholder(R.drawable.acc_lesson_list_phone_bg_06)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(imageWidth, imageHeight)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView)
                    } else {
                        Glide.with(it)
                                .load("")
                                .placeholder(R.drawable.acc_lesson_list_pad_bg_06)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(imageWidth, imageHeight)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView)
                    }
                }
                6 -> {
                    if (DeviceUtils.isPhone()) {
                        Glide.with(it)
                                .load("")
                                .placeholder(R.drawable.acc_lesson_list_phone_bg_07)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(imageWidth, imageHeight)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView)
                    } else {
                        // Same chain as the other branches, written on two lines.
                        Glide.with(it).load("").placeholder(R.drawable.acc_lesson_list_pad_bg_07)
                                .format(DecodeFormat.PREFER_RGB_565).override(imageWidth, imageHeight).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView)
                    }
                }
                7 -> {
                    if (DeviceUtils.isPhone()) {
                        Glide.with(it)
                                .load("")
                                .placeholder(R.drawable.acc_lesson_list_phone_bg_08)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(imageWidth, imageHeight)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView)
                    } else {
                        Glide.with(it)
                                .load("")
                                .placeholder(R.drawable.acc_lesson_list_pad_bg_08)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(imageWidth, imageHeight)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * viewType is ignored: every item is a plain ImageView built in code, with a layout box that
     * depends on the device type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 需要对图片的宽和高度做一个相关的处理
        if (DeviceUtils.isPhone()) {
            val imageView = ImageView(context)
            // With a screen width of 1080, the box is full parent width and 1080 * 609 / 1125 =
            // 584 pixels high, after truncation.
            imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (AppUtils.getScreenWidth(context) * 609.0f / 1125.0f).toInt())
            // FIT_XY stretches the bitmap to fill the box without keeping its aspect ratio.
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            return BackgroundViewHolder(imageView)
        } else {
            // On tablets the box fills the parent height and is one third of the screen height
            // wide; a 1200-pixel-high screen gives tiles 400 pixels wide.
            val imageView = ImageView(context)
            // 根据屏幕的高度来做一个整体的处理
            val params = ViewGroup.LayoutParams(((1.0f * AppUtils.getScreenHeight(context)) / 3).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.layoutParams = params
            return BackgroundViewHolder(imageView)
        }
    }

    /**
     * Replaces the contents of the list passed to the constructor rather than swapping in a new
     * list. It does not call any notify method itself.
     */
    fun setNewData(newData: List<Int>) {
        // A null list cannot be filled, so the call returns and the new data is dropped.
        if (resIds == null) return
        resIds.clear()
        resIds.addAll(newData)
    }

    /**
     * 背景图的Holder
     */
    class BackgroundViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Keeps the item view given by onCreateViewHolder, which in this adapter is always an
         * ImageView.
         */
        private val imageView: View = view

        init {
            val backgroundView = imageView.findViewById<ImageView>(R.id.ivAccListBg)
        }
    }


}
