/*
 * Phone variant of the level list. Row 0 is a styled title, and each later row shows the level at
 * its position minus one, with a cover, a video badge and a current mark. Click handlers set up in
 * onCreateViewHolder read the shifted index from view tags written in onBindViewHolder and pass it
 * to LevelSelectViewModel. Each level holder also gets a one-shot pre-draw listener, stored under
 * a view tag key, that scales the current mark to the cover's measured size and then removes
 * itself.
 */
package app.levels.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.bean.ACXLevelBean
import com.calmevex.stu.util.SpanUtils
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.util.AppUtils
import app.acx.levelselect.viewmodel.LevelSelectViewModel

class AccLevelPhoneAdapter(private val viewModel: LevelSelectViewModel) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var levels: List<ACXLevelBean>? = null

    // One extra row for the title at position 0.
    override fun getItemCount(): Int {
        // A null or empty list still gives one row, the title.
        return (levels?.size ?: 0) + 1
    }

    fun setLevels(levels: List<ACXLevelBean>?) {
        this.levels = levels
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Matches the -1 that getItemViewType returns for position 0; every other type builds a
        // level holder.
        return if (viewType == -1) {
            val inflate = LayoutInflater.from(parent.context)
                .inflate(R.layout.acc_level_selection_title_phone, parent, false)
            TitleViewHolder(inflate)
        } else {
            val inflate = LayoutInflater.from(parent.context)
                .inflate(R.layout.acc_level_selection_item_phone, parent, false)
            val holder = PhoneLevelViewHolder(inflate)
            // The tag read here holds the data index, not the adapter position.
            ViewClickUtils.setDebouncedClick(holder.itemView) { itemView ->
                val position = itemView.tag as Int
                viewModel.selectLevel(position)
            }
            ViewClickUtils.setDebouncedClick(holder.videoLabel) { itemView ->
                val position = itemView.tag as Int
                viewModel.playVideo(position)
            }
            // The listener is kept in a tag so it can find and unregister itself in onPreDraw. It
            // is registered only when the holder is created, so the mark is sized once, on the
            // first pre-draw where the cover has a nonzero size.
            val onPreDrawListener = LayoutWidthListener(holder.coverView, holder)
            holder.coverView.viewTreeObserver?.addOnPreDrawListener(onPreDrawListener)
            holder.coverView.setTag(R.id.GlobalLayoutListenerKey, onPreDrawListener)
            holder
        }
    }

    fun getViewModel(): LevelSelectViewModel {
        return viewModel
    }

    // -1 marks the title row.
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            -1
        } else super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TitleViewHolder) {
            // The title span is rebuilt on every bind: 17dp, bold, in the color resource.
            val utils = SpanUtils()
            utils.append("请选择阶段")
            utils.setFontSize(AppUtils.dpToPx(holder.itemView.context, 17.0))
            utils.setForegroundColor(ContextCompat.getColor(holder.itemView.context, R.color.color_333333))
            utils.setBold()
            holder.titleView.text = utils.create()
        } else if (holder is PhoneLevelViewHolder) {
            levels?.let { levels ->
                val index = position - 1
                val bean = levels[index]
                Glide.with(holder.itemView.context)
                    .load(bean.levelInfo.coverPhoto)
                    .placeholder(R.drawable.ic_acc_level_place_holder_phone)
                    .into(holder.coverView)
                holder.currentMark.visibility =
                    if (bean.isStudyIng == 1) View.VISIBLE else View.GONE
                holder.videoLabel.visibility =
                    if (TextUtils.isEmpty(bean.levelInfo.videoUrl)) View.GONE else View.VISIBLE
                // The click handlers send this index straight to the view model, so it must be the
                // list index, not the adapter position.
                holder.itemView.tag = index
                holder.videoLabel.tag = index
            }
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class PhoneLevelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val coverView: ImageView = view.findViewById(R.id.iv_acc_level_img)
        val videoLabel: ImageView = view.findViewById(R.id.iv_video_label)
        val currentMark: ImageView = view.findViewById(R.id.iv_current)
    }

    // Once the cover is measured, sizes and places the current-stage mark in proportion to it, then unregisters itself.
    private class LayoutWidthListener(
        private val view: ImageView,
        private val holder: PhoneLevelViewHolder
    ) :
        ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            // Until the cover has a nonzero width and height, returning true lets drawing go on,
            // and the check repeats on the next pre-draw.
            if (view.width > 0 && view.height > 0) {
                val layoutParams =
                    holder.currentMark.layoutParams as ViewGroup.MarginLayoutParams

                // Margins and size scale with the cover, each truncated by toInt. For example, a
                // 1000 by 1000 cover gives a right margin of 41, a top margin of 23, a width of
                // 191 and a height of 90.
                layoutParams.rightMargin =
                    (view.width.toDouble() * (72.0 / 1728)).toInt()
                layoutParams.topMargin =
                    (view.height.toDouble() * 0.023715415019762844).toInt()
                layoutParams.width =
                    (view.width.toDouble() * 0.19166666666666668).toInt()
                layoutParams.height =
                    (view.height.toDouble() * 0.09090909090909091).toInt()

                holder.currentMark.layoutParams = layoutParams

                val listener = view.getTag(R.id.GlobalLayoutListenerKey) as ViewTreeObserver.OnPreDrawListener
                view.viewTreeObserver?.removeOnPreDrawListener(listener)
                // Returning false cancels this drawing pass, so the next pass uses the new layout
                // params.
                return false
            }
            return true
        }

    }

    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tv_selection_title)
    }
}
