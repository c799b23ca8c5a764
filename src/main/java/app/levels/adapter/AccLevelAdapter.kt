/*
 * Shows a list of levels as cover images, each with a video badge that appears only when the level
 * has a video URL and a current mark that appears only when isStudyIng is 1. Click handlers are
 * attached once per holder in onCreateViewHolder. They read the position from the view tags that
 * onBindViewHolder writes, and pass it to LevelSelectViewModel.selectLevel or playVideo.
 */
package app.levels.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.bean.ACXLevelBean
import com.calmevex.stu.util.ViewClickUtils
import app.acx.levelselect.viewmodel.LevelSelectViewModel

class AccLevelAdapter(private val viewModel: LevelSelectViewModel) :
    RecyclerView.Adapter<AccLevelAdapter.AccLevelViewHolder>() {

    /**
     * Null until setLevels is called, and a null list gives zero rows.
     */
    private var levels: List<ACXLevelBean>? = null

    override fun getItemCount(): Int {
        return levels?.size ?: 0
    }

    fun setLevels(levels: List<ACXLevelBean>?) {
        this.levels = levels
        // Replaces the whole list, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccLevelViewHolder {
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.acc_level_selection_item_pad, parent, false)
        val holder = AccLevelViewHolder(inflate)
        // The handlers are created once per holder, not on each bind. The position is read from
        // itemView.tag at click time, so a recycled holder reports the position it was last bound
        // to.
        ViewClickUtils.setDebouncedClick(holder.itemView) { itemView ->
            val position = itemView.tag as Int
            viewModel.selectLevel(position)
        }
        ViewClickUtils.setDebouncedClick(holder.videoLabel) { itemView ->
            val position = itemView.tag as Int
            viewModel.playVideo(position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: AccLevelViewHolder, position: Int) {
        levels?.let { levels ->
            val bean = levels[position]
            Glide.with(holder.itemView.context)
                .load(bean.levelInfo.coverPhotoSecond)
                .placeholder(R.drawable.ic_acc_level_place_holder_pad)
                .into(holder.coverView)
            holder.videoLabel.visibility =
                if (TextUtils.isEmpty(bean.levelInfo.videoUrl)) View.GONE else View.VISIBLE
            holder.currentMark.visibility =
                if (bean.isStudyIng == 1) View.VISIBLE else View.GONE
            // Both tags must be set on every bind, because the click handlers from
            // onCreateViewHolder cast them to Int.
            holder.itemView.tag = position
            holder.videoLabel.tag = position
        }
    }

    class AccLevelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val coverView: ImageView = view.findViewById(R.id.iv_acc_level_img)
        val videoLabel: ImageView = view.findViewById(R.id.iv_video_label)
        val currentMark: ImageView = view.findViewById(R.id.iv_current)
    }
}
