/*
 * Grid adapter showing the chosen photo files followed by one add-photo cell, with at most
 * maxCount cells in total. getCount decides whether the add cell appears. getView inflates a
 * tablet or phone layout on each call and uses Glide to load either a photo or the add icon.
 * addPhoto and replacePhoto change the photos list the caller shares and then redraw the grid.
 */
package com.calmevex.stu.ui.complain

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.calmevex.stu.R
import com.calmevex.stu.util.DeviceUtils
import java.io.File

class PhotoGridAdapter(private val context: Context, val photos: ArrayList<File>,
                       private val maxCount: Int) : BaseAdapter() {

    override fun getCount(): Int {
        // With maxCount 3, two photos give 3 cells (two photos plus the add cell), and three
        // photos give 3 cells with no add cell.
        if (photos.size >= maxCount)
            return maxCount
        return photos.size + 1
    }

    /**
     * Returns the position, not the photo File.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        // A new view is inflated on every call, and convertView is never reused.
        var itemView: View? = null
        if (DeviceUtils.isTablet()) {
            itemView = View.inflate(context, R.layout.item_complain_photo_pad, null)
        } else {
            itemView = View.inflate(context, R.layout.item_complain_photo_phone, null)
        }
        val viewHolder = PhotoViewHolder(itemView!!)
        itemView.tag = viewHolder
        // The cell right after the last photo is the add button; it shows the add icon only while
        // under the cap.
        if (position == photos.size) {
            if (position >= maxCount) {
                viewHolder.getImage().visibility = View.GONE
            } else {
                viewHolder.getImage().visibility = View.VISIBLE
                if (DeviceUtils.isTablet()) {
                    Glide.with(context)
                            .load(R.drawable.ic_complain_add_photo)
                            .into(viewHolder.getImage())
                } else {
                    Glide.with(context)
                            .load(R.drawable.ic_complain_add_photo)
                            .into(viewHolder.getImage())
                }
            }
        } else {
            if (position < maxCount) {
                viewHolder.getImage().visibility = View.VISIBLE
                // RGB_565 uses two bytes per pixel instead of four, and centerCrop fills the cell
                // without distortion.
                Glide.with(context)
                        .asBitmap() // 强制Glide返回一个Bitmap对象
                        .load(photos[position])
                        .format(DecodeFormat.PREFER_RGB_565)
                        .centerCrop() // 裁剪
                        .into(viewHolder.getImage())
            } else {
                viewHolder.getImage().visibility = View.GONE
            }
        }

        return itemView
    }


    private inner class PhotoViewHolder(itemView: View) {

        private val image: ImageView

        init {
            image = itemView.findViewById<View>(R.id.iv_complain) as ImageView
        }

        fun getImage(): ImageView {
            return image
        }
    }

    /**
     * photos is the caller's own ArrayList, so the caller's list grows as well. Extra files beyond
     * maxCount stay in the list, but getCount gives them no cell.
     */
    fun addPhoto(file: File) {
        photos.add(file)
        notifyDataSetChanged()
    }

    /**
     * index has to be an existing photo index; the list size does not change.
     */
    fun replacePhoto(file: File, index: Int) {
        photos[index] = file
        notifyDataSetChanged()
    }
}
