/*
 * Feeds a carousel of banner images, each one a full-size ImageView built in code rather than
 * inflated from a layout. Each image is loaded through Glide with rounded corners of 15 dp,
 * transitions turned off, and the animation library's GIF decoder option disabled. Taps go to the
 * single listener set through setListener, which receives the position and the banner. Until a
 * listener is set, taps do nothing.
 */
package com.calmevex.stu.ui.main.phone.hometab.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.github.penfeizhou.animation.glide.AnimationDecoderOption
import com.calmevex.stu.bean.BannerBean
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.RoundedCornersTransform

/**
 * 首页Banner适配器
 *
 */
class BannerAdapter : RecyclerView.Adapter<BannerAdapter.BannerViewHolder>() {
    
    private val banners = ArrayList<BannerBean>()
    
    private var listener: OnBannerClickListener? = null
    
    override fun getItemCount(): Int = banners.size
    
    fun setBanners(data: List<BannerBean>) {
        banners.clear()
        banners.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        // Using match-parent size with center-crop scaling fills the whole slot. BannerViewHolder
        // casts the item view straight to ImageView, so it depends on this method building the
        // view this way.
        val view = ImageView(parent.context)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerViewHolder(view)
    }

    fun setListener(clickListener: OnBannerClickListener) {
        listener = clickListener
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        Glide.with(holder.image).load(banners[position].picUrl)
            .dontAnimate()
            .transform(RoundedCornersTransform(AppUtils.dipToPx(15)))
            .set(AnimationDecoderOption.DISABLE_ANIMATION_GIF_DECODER, true)
            .into(holder.image)
        
        // The listener field is read at tap time, so a listener set after binding still receives
        // clicks.
        holder.image.setOnClickListener {
            listener?.onBannerClick(position, banners[position])
        }
    }

    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView
        
        init {
            image = itemView as ImageView
        }
    }

    /**
     * Banner点击监听器
     */
    interface OnBannerClickListener {
        fun onBannerClick(position: Int, banner: BannerBean)
    }
}
