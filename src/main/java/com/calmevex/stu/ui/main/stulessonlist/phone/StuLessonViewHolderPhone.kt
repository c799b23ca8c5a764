/*
 * Binds one StuLessonAbstract into a phone lesson row on top of LessonViewHolder2: cover, course
 * name with level, teacher avatar, names, status text and a fixed strip of team members. bind lets
 * the base class run first, then sets every view, hiding or overwriting each one so a recycled row
 * keeps nothing from its previous lesson. pickByType turns a StickLesson type into one of four
 * values, used for the cover, the English name and the status text.
 */
package com.calmevex.stu.ui.main.stulessonlist.phone

import android.annotation.SuppressLint
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.calmevex.stu.R
import com.calmevex.stu.data.models.StuLessonAbstract
import com.calmevex.stu.widget.MultiShapeView
import com.calmevex.stu.widget.drawable.CircleDashDivider
import com.calmevex.stu.util.resourceToUriCopy
import app.config.AppSettings
import app.lesson.status.LessonStatus2 as LessonStatus
import app.lesson.viewholder.LessonViewHolder2 as LessonViewHolder

/**
 * 课节列表子项
 */
class StuLessonViewHolderPhone(view: View) :
    LessonViewHolder(view) {


    private val teacherAvatar = view.findViewById<ImageView>(R.id.iv_teacher_avatar)

    private val courseName = view.findViewById<TextView>(R.id.tv_lesson_course_name)

    private val enName = view.findViewById<TextView>(R.id.tv_lesson_en_name)
    private val cnName = view.findViewById<TextView>(R.id.tv_lesson_cn_name)

    val coverView: MultiShapeView = view.findViewById(R.id.iv_lesson_cover)


    val teamMembers = view.findViewById<RecyclerView>(R.id.rv_team_members)
    /**
     * The click callback reads the lesson from teamMembers.tag, which bind sets only when the
     * strip is shown.
     */
    private val teamAdapter = TeamMemberAdapter() {
        joinClass(teamMembers.tag as StuLessonAbstract)
    }

    init {
        view.findViewById<View>(R.id.view_dash_divider)
            .background = CircleDashDivider(itemView.context)
        val layoutManager = object : LinearLayoutManager(
            itemView.context,
            LinearLayoutManager.HORIZONTAL, false
        ) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }

            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        teamMembers.layoutManager = layoutManager
        teamMembers.adapter = teamAdapter
        teamMembers.addItemDecoration(SpacingItemDecoration(view))
    }


    /**
     * Type 0 picks data0, 1 picks data1, 2 and 3 both pick data2, and any other value picks data3;
     * for example, type 3 returns data2. The caller evaluates all four arguments before the choice
     * is made.
     */
    private fun <T> pickByType(type: Int, data0: T, data1: T, data2: T, data3: T): T {
        return when (type) {
            0 -> data0
            1 -> data1
            2, 3 -> data2
            else -> data3
        }
    }

    override fun onStatusChanged(statusChangedInfo: LessonStatus) {
        super.onStatusChanged(statusChangedInfo)
        // The status view is activated only for COUNT_DOWN and IN_CLASS and deactivated for every
        // other status.
        statusView.setActivated(
            when (statusChangedInfo) {
                LessonStatus.COUNT_DOWN, LessonStatus.IN_CLASS -> {
                    true
                }
                else -> {
                    false
                }
            }
        )
    }


    @SuppressLint("SetTextI18n")
    override fun bind(sla: StuLessonAbstract) {
        super.bind(sla)
        val context = itemView.context

        // teamMembers
        teamMembers.visibility = View.GONE
        // The strip is hidden first and shown again only for a SchLesson with at least one member,
        // so a recycled row never keeps another lesson's members.
        if (sla is StuLessonAbstract.SchLesson) {
            val members: List<StuLessonAbstract.SchLesson.TeamMember>? = sla.teamMembers
            if (members.isNullOrEmpty()) {
            } else {
                teamMembers.visibility = View.VISIBLE
                teamAdapter.setShowHeader(canInvite(sla))
                teamAdapter.setMembers(members)
                teamMembers.tag = sla
            }
        }

        //coverView
        coverView.setShape(
            if (sla is StuLessonAbstract.StickLesson && sla.type != 1) {
                // Shape 2 is used for a StickLesson whose type is not 1; every other lesson gets
                // shape 1.
                2
            } else {
                1
            }
        )
        // A SchLesson uses its cover photo URL, or the bundled pad_stu_lesson_bg drawable when
        // that URL is null or empty. A StickLesson goes through pickByType: type 0 gets a copied
        // drawable URI, 1 the cover photo, 2 and 3 incompletePcIcon, each with the same fallback,
        // and other types get Uri.EMPTY. resourceToUriCopy runs for every StickLesson, because all
        // four arguments are built first.
        val coverUri: Uri = when (sla) {
            is StuLessonAbstract.SchLesson -> {
                sla.courseDetailCoverHPhoto.let {
                    if (it.isNullOrEmpty()) {
                        Uri.parse("android.resource://" + context.packageName + "/${R.drawable.pad_stu_lesson_bg}")
                    } else {
                        Uri.parse(it)
                    }
                }
            }
            is StuLessonAbstract.StickLesson -> {
                pickByType(
                    sla.type,
                    R.drawable.acc_lesson_list_icon_tablet_before_unit_video.resourceToUriCopy(context),
                    sla.courseDetailCoverHPhoto.let {
                        if (it.isNullOrEmpty()) {
                            Uri.parse("android.resource://" + context.packageName + "/${R.drawable.pad_stu_lesson_bg}")
                        } else {
                            Uri.parse(it)
                        }
                    },
                    sla.incompletePcIcon.let {
                        if (it.isNullOrEmpty()) {
                            Uri.parse("android.resource://" + context.packageName + "/${R.drawable.pad_stu_lesson_bg}")
                        } else {
                            Uri.parse(it)
                        }
                    },
                    Uri.EMPTY
                )
            }
            else -> {
                Uri.EMPTY
            }
        }

        Glide.with(context).load(coverUri)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(coverView)
        //课程名
        val courseType = sla.courseType
        fun makeLevel(): String {
            // Example: isHasLevel 1 with courseDetailLevel 3 gives "L3"; any other isHasLevel
            // gives an empty string.
            return if (sla.isHasLevel == 1) "L${sla.courseDetailLevel}" else ""
        }

        // Types 0, 2, 4 and 7 use the numeric level. Types 5 and 6 use levelCnTitle, but only when
        // the lesson is a StickLesson. All other types show no level.
        val courseLevel = when (courseType) {
            0, 2, 4 -> {
                makeLevel()
            }
            5, 6 -> {
                val stickLesson: StuLessonAbstract.StickLesson? = sla as? StuLessonAbstract.StickLesson
                stickLesson?.levelCnTitle ?: ""
            }
            7 -> {
                makeLevel()
            }
            else -> {
                ""
            }
        }
        // The dash appears only with a level: shortName "Math" with "L3" shows "Math-L3", and
        // without a level just "Math".
        courseName.text = "${sla.shortName}${if (courseLevel.isNotEmpty()) "-" else ""}$courseLevel"

        //老师头像
        if (sla is StuLessonAbstract.SchLesson) {
            // Only a SchLesson shows a teacher avatar. It falls back to the
            // stu_course_list_teacher_nopho drawable when tchPortrait is null or empty.
            teacherAvatar.visibility = View.VISIBLE
            Glide.with(context).load(
                sla.tchPortrait.let {
                    if (it.isNullOrEmpty()) {
                        Uri.parse("android.resource://" + context.packageName + "/${R.drawable.stu_course_list_teacher_nopho}")
                    } else {
                        Uri.parse(it)
                    }
                }
            ).into(teacherAvatar)
        } else {
            teacherAvatar.visibility = View.GONE
        }

        //english name
        val sEn = when (sla) {
            is StuLessonAbstract.SchLesson -> {
                sla.courseDetailEnName
            }
            is StuLessonAbstract.StickLesson -> {
                // Type 0 shows the fixed text Unit Video, type 1 the unit title and the course
                // Chinese name joined by a space, types 2 and 3 the title, and other types
                // nothing.
                pickByType(
                    sla.type, "Unit Video",
                    "${sla.courseUnitCnTitle} ${sla.courseDetailCnName}",
                    sla.title, ""
                )
            }
            else -> ""
        }
        enName.text = sEn

        //cn name
        val sCn = when (sla) {
            is StuLessonAbstract.SchLesson -> {
                sla.courseDetailCnName
            }
            is StuLessonAbstract.StickLesson -> {
                ""
            }
            else -> ""
        }
        cnName.text = sCn

        when (sla) {
            is StuLessonAbstract.StickLesson -> {
                // For types other than 1, the status view is reset and given a fixed text. Type 0
                // gets a Unit Video text, types 2 and 3 get the title plus the same suffix, and
                // other types get an empty string.
                if (sla.type != 1) {
                    statusView.reset()
                    statusView.setText(
                        pickByType(
                            sla.type, "Unit Video已解锁", "", "${sla.title}已解锁", ""
                        )
                    )
                }
                // Type 1 keeps the status the base bind set, except that with courseType 6 and
                // isHasReplay 1 a fixed label replaces it.
                if (sla.type == 1 && sla.courseType == 6) {
                    if (sla.isHasReplay == 1) {//有回放视频
                        statusView.setText("单人AI课堂")
                    }
                }
            }
            else -> {
            }
        }


        //debug mod,show id
        if (AppSettings.getInstance().isDebugEnabled) {
            // Runs after enName is set, so a SchLesson's id is put in front of whichever English
            // name was chosen, separated by a space.
            if (sla is StuLessonAbstract.SchLesson) {
                enName.text = "${sla.id} ${enName.text}"
            }
        }

    }


    /**
     * Both offsets are 4dp converted to pixels and truncated to Int, for example -8 and 8 at
     * density 2.0. getItemOffsets writes them into the left inset only, leaving top, right and
     * bottom at 0.
     */
    class SpacingItemDecoration(view: View) : RecyclerView.ItemDecoration() {
        private val topOffset: Int = -(view.context.resources.displayMetrics.density * 4).toInt()
        private val bottomOffset: Int = (view.context.resources.displayMetrics.density * 4).toInt()

        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            // Only adapter position 0 gets the negative inset, which pulls the first member 4dp to
            // the left. Every other child, including one at NO_POSITION, gets a 4dp gap.
            outRect.set(if (position == 0) topOffset else bottomOffset, 0, 0, 0)
        }
    }
}
