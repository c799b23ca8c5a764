/*
 * Feeds a team strip where position 0 is a title header and the rest are member avatars bound
 * through TeamMemberAvatarBinder. Placeholder mode shows a fixed set of empty avatars instead of
 * the list, and both setters rebind every row.
 */
package com.calmevex.stu.ui.main.stulessonlist.pad

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.lesson.viewholder.BlankViewHolder
import app.lesson.viewholder.TeamAvatarViewHolder
import app.lesson.viewholder.TeamMemberAvatarBinder
import com.calmevex.stu.R
import com.calmevex.stu.data.models.StuLessonAbstract

class TeamMemberAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val itemBinder = TeamMemberAvatarBinder()
    private var items: List<StuLessonAbstract.SchLesson.TeamMember> = emptyList()
    private var showPlaceholder = false

    fun setItems(value: List<StuLessonAbstract.SchLesson.TeamMember>) {
        items = value
        notifyDataSetChanged()
    }

    fun setPlaceholderMode(placeholder: Boolean) {
        showPlaceholder = placeholder
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // The view type is itself the layout id, so it is inflated directly; the title layout gets
        // a BlankViewHolder and any other layout an avatar holder.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.class_team_title_item_pad -> BlankViewHolder(view)
            else -> TeamAvatarViewHolder(view)
        }
    }

    /**
     * Placeholder mode gives 5 rows, the header plus four empty avatars; otherwise 3 members give
     * 4 rows.
     */
    override fun getItemCount(): Int = if (showPlaceholder) 5 else items.size + 1  // +1 头部

    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> R.layout.class_team_title_item_pad
        else -> R.layout.class_team_item_pad
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TeamAvatarViewHolder -> {
                val avatarIndex = position - 1  // 第 0 位是头部
                // Positions past the list, and every position in placeholder mode, bind null to
                // get an empty avatar.
                if (!showPlaceholder && avatarIndex < items.size) {
                    // With 3 members, positions 1 to 3 read indices 0 to 2.
                    itemBinder.bindAvatar(holder, items[avatarIndex])
                } else {
                    itemBinder.bindAvatar(holder, null)
                }
            }
        }
    }
}
