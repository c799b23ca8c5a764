/*
 * Binds a scheduled-lesson card on the pad layout. It sets the action button background, loads the
 * teacher avatar through Glide, and fills a horizontal strip of team-member avatars with an
 * optional "more" hint. The init block builds the strip once: a non-scrolling layout manager, the
 * member adapter, and a spacing decoration sized from dp values. bindLesson then toggles
 * visibility and feeds the adapter for each lesson. onStatusChanged starts or stops the action
 * button bounce. A tap on the team area passes the lesson stored in that view's tag to
 * onInviteClick.
 */
package com.calmevex.stu.ui.main.stulessonlist.pad

import android.content.ContentResolver
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lesson.status.LessonStatus2
import app.lesson.status.LessonStatusResolver
import app.lesson.viewholder.LessonItemDecoration
import app.lesson.viewholder.LessonViewHolder
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.data.models.StuLessonAbstract
import com.calmevex.stu.data.models.basicdatamapper.ClassSchStatus
import com.calmevex.stu.util.RoundedCornersTransform
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.ScaleBounceTextView
import org.threeten.bp.LocalDateTime

class StuNoStickLessonCardViewHolderPad(view: View) : LessonViewHolder(view) {

    private val avatarView: ImageView = view.findViewById(R.id.iv_teacher_avatar)
    private val teamMembersView: RecyclerView = view.findViewById(R.id.rv_team_members)
    private val moreView: ImageView = view.findViewById(R.id.iv_team_more)
    private val teamInfoClickView: View = view.findViewById(R.id.view_team_info_click_response)
    private var teamMembersAdapter: TeamMemberAdapter? = null
    private var itemDecoration: LessonItemDecoration? = null

    override fun onStatusChanged(status: LessonStatus2) {
        super.onStatusChanged(status)
        val actionView = this.actionView
        // Only a ScaleBounceTextView action view is animated. Other view types are left alone.
        if (actionView is ScaleBounceTextView) {
            if (status == LessonStatus2.COUNT_DOWN || status == LessonStatus2.IN_CLASS) {
                actionView.startBounce()
            } else {
                actionView.stopBounce()
            }
        }
    }

    override fun bindLesson(lesson: StuLessonAbstract) {
        super.bindLesson(lesson)

        // Lessons that are not SchLesson get only the base binding.
        if (lesson !is StuLessonAbstract.SchLesson) return

        if (lesson.status == ClassSchStatus.FINISHED.status) {
            actionView.setBackgroundResource(R.drawable.tablet_btn_yellow_gray)
        } else {
            actionView.setBackgroundResource(R.drawable.tablet_btn_blue_gray)
        }

        val context = itemView.context
        val data = lesson
        // When the portrait is null or empty, an android.resource URI is built for the placeholder
        // drawable. Glide then loads that drawable through the same call path.
        val url: Uri = if (data.tchPortrait.isNullOrEmpty()) {
            Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + context.packageName +
                    "/" + R.drawable.ic_image_place_holder_hori_tablet
            )
        } else {
            Uri.parse(data.tchPortrait)
        }
        Glide.with(context)
            .load(url)
            .placeholder(R.drawable.ic_image_place_holder_hori_tablet)
            .transform(RoundedCornersTransform())
            .centerCrop()
            .into(avatarView)

        // Status is resolved against the current time at bind time. An ENDED lesson hides the
        // strip, the tap area and the more hint, and returns before the tag is updated.
        val resolvedStatus = LessonStatusResolver.resolveByStatus(
            lesson.classStartTime,
            LocalDateTime.now(),
            lesson.status
        )
        if (resolvedStatus == LessonStatus2.ENDED) {
            teamMembersView.visibility = View.GONE
            teamInfoClickView.visibility = View.GONE
            moreView.visibility = View.GONE
            return
        }

        // A single flag drives three things: extra end padding in the decoration, placeholder mode
        // in the adapter, and the more icon.
        val showMoreHint = canInvite(lesson)
        // A null member list is treated like an empty one.
        val members = lesson.teamMembers.orEmpty()
        if (members.isEmpty()) {
            teamMembersView.visibility = View.GONE
            teamInfoClickView.visibility = View.GONE
        } else {
            teamMembersView.visibility = View.VISIBLE
            teamInfoClickView.visibility = View.VISIBLE
            itemDecoration?.lastPaddingEnabled = showMoreHint
            teamMembersAdapter?.setPlaceholderMode(showMoreHint)
            teamMembersAdapter?.setItems(members)
        }
        // The more hint follows canInvite even when there are no members to show.
        moreView.visibility = if (showMoreHint) View.VISIBLE else View.GONE
        // The click listener set in init reads this tag.
        teamInfoClickView.tag = lesson
    }

    init {
        teamMembersView.layoutManager =
            object : LinearLayoutManager(
                view.context,
                LinearLayoutManager.HORIZONTAL,
                false
            ) {
                // Both scroll directions are disabled, so the strip stays fixed inside the card.
                override fun canScrollHorizontally(): Boolean = false

                override fun canScrollVertically(): Boolean = false
            }
        teamMembersAdapter = TeamMemberAdapter()
        teamMembersView.adapter = teamMembersAdapter
        val context = itemView.context
        val density = context.resources.displayMetrics.density
        // Spacing is given in dp and truncated to whole pixels. For example, density 2.0 gives 36,
        // 36, 56 and 6 px, and density 1.5 turns 3 dp into 4 px.
        val firstPadding = (18f * density).toInt()
        val overlapPx = (18f * density).toInt()
        val lastExtraPadding = (28f * density).toInt()
        val lastPadding = (3f * density).toInt()
        itemDecoration = LessonItemDecoration(firstPadding, overlapPx, lastExtraPadding, lastPadding)
        // The non-null assertion holds because itemDecoration was assigned on the line above.
        teamMembersView.addItemDecoration(itemDecoration!!)

        teamInfoClickView.setDebouncedClick {
            onInviteClick(it.tag as StuLessonAbstract)
        }
    }
}
