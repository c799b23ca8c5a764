/*
 * Shows a team as a row of avatar cells: a label cell at position 0, one cell per member, and a
 * trailing more cell. setMembers and setShowHeader each replace state and redraw every cell.
 * getItemViewType returns a layout resource id that onCreateViewHolder inflates directly.
 */
package com.calmevex.stu.ui.main.stulessonlist.phone

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.lesson.viewholder.TeamAvatarViewHolder
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.data.models.StuLessonAbstract
import com.calmevex.stu.util.ViewClickUtils

class TeamMemberAdapter(val clickEvent: () -> Unit) : RecyclerView.Adapter<TeamAvatarViewHolder>() {

    private var members: List<StuLessonAbstract.SchLesson.TeamMember> = emptyList()
    private var showHeader = false

    override fun getItemCount(): Int {
        // With three members, true gives 5 cells (label, members at 1 to 3, more at 4) and false
        // gives 4, which drops the more cell rather than the label.
        return if (showHeader) {
            members.size + 2
        } else {
            members.size + 1
        }
    }

    fun setMembers(value: List<StuLessonAbstract.SchLesson.TeamMember>) {
        this.members = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamAvatarViewHolder {
        val vh = TeamAvatarViewHolder(
            LayoutInflater.from(parent.context).inflate(
                viewType,
                parent,
                false
            )
        )
        // Every cell, including the label and more cells, fires the same callback and passes no
        // position.
        ViewClickUtils.setDebouncedClick(vh.itemView) {
            clickEvent()
        }
        return vh
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is the label cell whatever showHeader holds.
        if (position == 0) {
            return R.layout.stu_lesson_team_memeber_header
        }
        return R.layout.stu_lesson_team_member_item
    }

    fun setShowHeader(value: Boolean) {
        showHeader = value
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TeamAvatarViewHolder, position: Int) {
        val context = holder.itemView.context
        if (position == 0) {
            holder.avatarView.scaleType = ImageView.ScaleType.FIT_CENTER
            holder.avatarView.setImageResource(R.drawable.ic_team_member_label_phone)
        } else if (position == members.size + 1) {
            holder.avatarView.scaleType = ImageView.ScaleType.CENTER_CROP
            holder.avatarView.setImageResource(R.drawable.ic_class_list_team_more_phone)
        } else {
            holder.avatarView.scaleType = ImageView.ScaleType.CENTER_CROP
            // Members start at position 1, so the list index is one less than the position.
            val member = members[position - 1]
            if (!TextUtils.isEmpty(member.portrait)) {
                Glide.with(context).load(
                    member.portrait
                ).into(holder.avatarView)
            } else {
                // Clearing cancels any pending load on a recycled view, so an earlier member's
                // portrait can't arrive here after the image is emptied.
                Glide.with(context).clear(holder.avatarView)
                holder.avatarView.setImageDrawable(null)
            }
        }
    }

}
