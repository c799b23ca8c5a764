/*
 * Shows one share page per background image URL in a ViewPager2 and lays the student's course
 * title, avatar, name and study totals over each image. setShareData must be called first: it
 * rebuilds the URL list from the merged data and refreshes, and the item count follows that list.
 * Subclasses supply only the baseline shift used for the highlighted numbers.
 */
package com.calmevex.stu.ui.afterclassshare.common

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.ui.afterclassshare.MergedShareData
import com.calmevex.stu.ui.afterclassshare.ShareContentGenerator
import com.calmevex.stu.util.DeviceUtils

abstract class ShareLessonViewAdapter constructor(
    viewPager2: ViewPager2,
    private val showMvp: Boolean
) : RecyclerView.Adapter<ShareLessonViewHolder>() {

    private var shareData: MergedShareData? = null

    /**
     * Holds the last holder bound at each position, replaced on every bind.
     */
    private val holders: SparseArray<ShareLessonViewHolder> = SparseArray()
    private val imageUrls: MutableList<String> = ArrayList()

    init {
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {

            }

        })
    }

    /**
     * Passing null clears the pages, since the URL list is emptied and the count drops to zero.
     */
    fun setShareData(shareData: MergedShareData?) {
        this.shareData = shareData
        imageUrls.clear()
        val data = this.shareData
        if (data != null) {
            val urls = ShareContentGenerator.buildImageList(data.shareData)
            imageUrls.addAll(urls)
        }
        notifyDataSetChanged()
    }

    /**
     * Offset in dp; the spans multiply it by screen density to get pixels.
     */
    abstract fun getBaselineOffset(): Int

    override fun getItemCount(): Int {
        return imageUrls.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareLessonViewHolder {
        val resId: Int = if (DeviceUtils.isPhone()) {
            R.layout.share_lesson_view_rv_item_phone
        } else {
            R.layout.share_lesson_view_rv_item_pad
        }
        val view: View = LayoutInflater.from(parent.context).inflate(resId, parent, false)
        return ShareLessonViewHolder(view)
    }

    override fun onBindViewHolder(holder: ShareLessonViewHolder, position: Int) {
        holders.put(position, holder)
        // Binding happens only when the URL list is non-empty, and setShareData fills that list
        // only for non-null data, so shareData is set here.
        val shareContent = shareData!!.shareContent
        val itemView = holder.itemView
        val dm = itemView.context.resources.displayMetrics
        val density = dm.density
        Glide.with(itemView.context).asBitmap().load(imageUrls[position]).into(holder.backgroundView)
        holder.titleView.text = shareContent.courseDetailEnName
        Glide.with(itemView.context).load(shareContent.stuPortrait).into(holder.avatarView)
        holder.userNameView.text = shareContent.stuEnName
        val studyText: String = "累次学习 ${shareContent.studyDays} 天& ${shareContent.totalWordsCnt} 单词"

        val spannableString = SpannableString(studyText)
        // With studyDays 12 and totalWordsCnt 300 the text is 累次学习 12 天& 300 单词. The first span
        // runs from index 5 to the 天 at index 8, covering 12 and a space. The second span runs
        // from dayIndex + 2 = 10 to length 17 minus 3 = 14, covering a space and 300.
        val dayIndex =
            spannableString.indexOf("天", 0, false)
        spannableString.setSpan(object :
            ForegroundColorSpan(Color.parseColor("#00A0FF")) {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // 15 times density gives 15 dp in pixels.
                ds.textSize = 15 * density
                ds.baselineShift = (getBaselineOffset() * density).toInt()
                ds.isFakeBoldText = true
            }
        }, 5, dayIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object :
            ForegroundColorSpan(Color.parseColor("#00A0FF")) {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.textSize = 15 * density
                ds.baselineShift = (getBaselineOffset() * density).toInt()
                ds.isFakeBoldText = true
            }
        }, dayIndex + 2, spannableString.length - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.studyInfoView.text = spannableString
        holder.mvpView.visibility = if (showMvp) View.VISIBLE else View.GONE
    }
}
