/*
 * Binds a list of levels to horizontal rows that show a cover image, an optional video label and a
 * current-level marker. The activity pushes data in through setLevels and setSelectedLevelId, and
 * each of these redraws every row. Row and label clicks go back to the view model with the row
 * position.
 */
package com.calmevex.stu.ui.acclevelselection.pad

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.levels.viewmodel.AccLevelViewModel
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.data.models.AccLevel
import com.calmevex.stu.util.ViewClickUtils

class LevelAdapter(
    private val viewModel: AccLevelViewModel,
    private val isInitial: Boolean
) : RecyclerView.Adapter<LevelAdapter.LevelViewHolder>() {

    class LevelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val coverImage: ImageView = view.findViewById(R.id.iv_acc_level_img)
        val videoLabel: ImageView = view.findViewById(R.id.iv_video_label)
        val currentIcon: ImageView = view.findViewById(R.id.iv_current)
    }

    private var levels: List<AccLevel>? = null
    /**
     * -1 keeps every marker hidden until a selection arrives; it is compared with each item's
     * level, not with its position.
     */
    private var selectedLevelId: Int = -1

    override fun getItemCount() = levels?.size ?: 0

    fun setLevels(levels: List<AccLevel>?) {
        this.levels = levels
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
        val context = parent.context
        val view = LayoutInflater.from(context)
            .inflate(R.layout.acc_level_selection_item_pad, parent, false)
        // Listeners are set once per holder and read the position from the view's tag at click
        // time, so a recycled holder reports the row it is bound to now; the value passed is that
        // position, not a level.
        return LevelViewHolder(view).apply {
            ViewClickUtils.setDebouncedClick(this.itemView) {
                viewModel.selectLevel(it.tag as Int, isInitial)
            }
            ViewClickUtils.setDebouncedClick(this.videoLabel) {
                viewModel.playLevel(it.tag as Int, isInitial)
            }
        }
    }

    fun setSelectedLevelId(selectedLevelId: Int) {
        this.selectedLevelId = selectedLevelId
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
        levels?.let {
            val item = it[position]
            Glide.with(holder.itemView.context)
                .load(item.coverPhotoSecond)
                .placeholder(R.drawable.ic_acc_level_place_holder_pad)
                .into(holder.coverImage)
            // Rows whose videoUrl is empty hide the label, so playLevel can only be triggered from
            // rows that have a video.
            holder.videoLabel.visibility = if (TextUtils.isEmpty(item.videoUrl)) View.GONE else View.VISIBLE
            holder.currentIcon.visibility = if (item.level == selectedLevelId) View.VISIBLE else View.GONE
            holder.itemView.tag = position
            holder.videoLabel.tag = position
        }
    }

}
