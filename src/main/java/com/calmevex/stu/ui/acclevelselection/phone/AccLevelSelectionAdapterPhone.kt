/*
 * Lists trial levels under a single title row in a RecyclerView. Position 0 is always the title,
 * and position n maps to items[n - 1]. Each level row shows a cover image, a video badge and a
 * current-level icon. The activity pushes data in through setItems and setSelectedLevel, and each
 * call redraws the whole list. Row and badge clicks read the item index from the view tag set in
 * onBindViewHolder and pass it to the view model with the `initial` flag.
 */
package com.calmevex.stu.ui.acclevelselection.phone

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.levels.viewmodel.AccLevelViewModel
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.data.models.AccLevel
import com.calmevex.stu.util.setDebouncedClick

/**
 * phone版试听阶段选择列表
 * 除了最上方的标题布局[TitleViewHolder],剩下的都是[LevelViewHolder]
 * initial 是否选择阶段进入试听的
 */
class AccLevelSelectionAdapterPhone(val viewModel: AccLevelViewModel, private val initial: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until the first setItems call; while it is null only the title row is shown.
     */
    private var items: List<AccLevel>? = null

    /**
     * 当前正在试听的阶段
     */
    private var selectedLevel = -1

    override fun getItemCount(): Int {
        // One extra row for the title; for example, 3 levels give 4 rows, and a null list gives 1.
        return (items?.size ?: 0) + 1
    }

    override fun getItemViewType(position: Int): Int {
        // The title uses type -1; every other row gets the default type from the superclass, which
        // becomes a LevelViewHolder.
        return if (position == 0) -1 else super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TitleViewHolder) {
            holder.titleText.text = generateSpanText(
                holder.itemView.context,
                if (initial) {
                    "请选择一个阶段开始试听"
                } else {
                    "请选择阶段"
                }, if (initial) {
                    "选择后可以切换阶段试听"
                } else {
                    ""
                }
            )
        } else if (holder is LevelViewHolder) {
            items?.let {
                // Subtracts 1 to skip the title row, so position 1 shows items[0].
                val data = it[position - 1]
                Glide.with(holder.itemView.context)
                    .load(data.coverPhoto)
                    .placeholder(R.drawable.ic_acc_level_place_holder_phone)
                    .into(holder.coverImage)
                // The video badge shows only when the level has a non-empty video URL.
                holder.videoLabel.visibility = if (TextUtils.isEmpty(data.videoUrl)) View.GONE else View.VISIBLE
                // Only rows whose level equals selectedLevel show the icon; the initial -1 marks
                // none.
                holder.currentIcon.visibility = if (data.level == selectedLevel) View.VISIBLE else View.GONE
                // Stores the list index rather than the adapter position; the click handlers read
                // these tags when clicked, so a recycled holder always acts on the item it is
                // bound to now.
                holder.itemView.tag = position - 1
                holder.videoLabel.tag = position - 1
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == -1) {
            TitleViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.acc_level_selection_title_phone, parent, false)
            )
        } else {
            val holder = LevelViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.acc_level_selection_item_phone, parent, false)
            )
            // Registered once per holder when it is created, not on every bind; the index comes
            // from the tag at click time.
            holder.itemView.setDebouncedClick { view ->
                viewModel.selectLevel(view.tag as Int, initial)
            }
            holder.videoLabel.setDebouncedClick {
                viewModel.playLevel(it.tag as Int, initial)
            }
            //用于根据封面尺寸调整当前阶段标识的位置和大小
            val listener = CoverSizeListener (holder.coverImage, holder)
            holder.coverImage.viewTreeObserver?.let {
                it.addOnPreDrawListener(listener)
            }
            holder.coverImage.setTag(R.id.GlobalLayoutListenerKey, listener)
            holder
        }
    }


    fun setItems(items: List<AccLevel>?) {
        this.items = items
        // Redraws every row, including the title.
        notifyDataSetChanged()
    }

    fun setSelectedLevel(level: Int) {
        this.selectedLevel = level
        notifyDataSetChanged()
    }

    class LevelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * 阶段标识图
         */
        val coverImage: ImageView = view.findViewById(R.id.iv_acc_level_img)
        /**
         * 视频标识
         */
        val videoLabel: ImageView = view.findViewById(R.id.iv_video_label)
        /**
         * 当前试听阶段
         */
        val currentIcon: ImageView = view.findViewById(R.id.iv_current)
    }

    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleText: TextView = view.findViewById(R.id.tv_selection_title)
    }

    /**
     * 生成标题文本
     */
    private fun generateSpanText(
        context: Context,
        title: String,
        tips: String
    ): SpannableString {
        // The tips line goes after a newline only when it is non-empty; when initial is false the
        // text is the title alone.
        val fullText = if (!TextUtils.isEmpty(tips)) "$title\n$tips" else title
        // The size is in pixels, because TextPaint.textSize takes pixels; with a density of 2 this
        // gives 34 px.
        val titleSize: Float = 17 * context.resources.displayMetrics.density
        val spanText = SpannableString(fullText)
        // An anonymous subclass, so that one span sets the colour, the size and the bold style
        // together.
        val titleSpan = object :
            ForegroundColorSpan(context.resources.getColor(R.color.color_333333)) {
            override fun updateDrawState(tp: TextPaint) {
                super.updateDrawState(tp)
                tp.textSize = titleSize
                tp.isFakeBoldText = true
            }
        }
        // Covers exactly the title characters, 0 up to title.length.
        spanText.setSpan(
            titleSpan, 0,
            title.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        if (!TextUtils.isEmpty(tips)) {
            // Has the same pixel conversion as the title, giving 24 px at a density of 2.
            val tipsSize: Float = 12 * context.resources.displayMetrics.density
            val tipsSpan = object :
                ForegroundColorSpan(context.resources.getColor(R.color.color_8C8C8C)) {
                override fun updateDrawState(tp: TextPaint) {
                    super.updateDrawState(tp)
                    tp.textSize = tipsSize
                }
            }
            // The span starts at title.length + 1 to skip the newline between the title and the
            // tips.
            spanText.setSpan(
                tipsSpan, title.length + 1, spanText.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        return spanText
    }
}
