/*
 * Renders a list of ACCNewLessonBean units as a tablet lesson map in a RecyclerView, where each
 * bean's localType picks one of the row types declared in the companion object. getItemViewType
 * reads localType, onCreateViewHolder inflates the matching layout, and onBindViewHolder sends the
 * row to one bind method per type. The lesson bind methods look up each slot's widgets by ID and
 * pass them, together with the whole list, the position and the chosen lesson, to
 * AccLessonHelper.bindLessonItem. They also attach debounced clicks that call
 * AccLessonHelper.onLessonClick with those same values. Triangle rows read the row after them to
 * choose their icon and whether to play an animation.
 */
package com.calmevex.stu.ui.lesson.sac.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R
import com.calmevex.stu.bean.ACCNewLessonBean
import com.calmevex.stu.ui.lesson.sac.AccLessonHelper
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.widget.BreatheView
import com.calmevex.stu.widget.CircleImageView
import com.calmevex.stu.widget.MyProgressBar

/**
 * The adapter keeps no state of its own beyond the context and the list; a null list behaves as an
 * empty one, and the same list object is passed to every AccLessonHelper call.
 */
class LessonListAdapter2(
    private val mContext: Context,
    private val lessons: MutableList<ACCNewLessonBean>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These values are compared against each bean's localType; a localType that matches none of
     * them still gets a row, but with the fallback layout described in onCreateViewHolder.
     */
    companion object {
        // 列表item类型
        const val TYPE_LEFT_TABLET = 0      // 左边课程单元
        /**
         * Rows of this type, and rows of TYPE_RIGHT_TABLET, show a single lesson in either the
         * left or the right slot.
         */
        const val TYPE_UNIT_DETAIL = 1      // 课程单元详情
        const val TYPE_RIGHT_TABLET = 2     // 右边课程明细
        /**
         * A triangle row looks at the next row's first lesson, so it should not be the only row
         * standing for a unit.
         */
        const val TYPE_TRIANGLE = 4         // 三角
        const val TYPE_ONE_LESSON = 5       // 本单元一节课
        const val TYPE_TWO_LESSON = 6       // 本单元两节课
        /**
         * TYPE_EMPTY rows are inflated but never bound, so they show the empty layout exactly as
         * it was inflated.
         */
        const val TYPE_EMPTY = 7            // 空白View
    }

    /**
     * 课程单元左侧，一般是左两课
     */
    class LeftUnitViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Holds only the unit header and the two slot containers; the avatar, status, timing and
         * progress widgets inside each slot are looked up by ID in bindLeftUnit on every bind.
         */
        val unitTitle: TextView = view.findViewById(R.id.tvUnitTitle)
        val unitDesc: TextView = view.findViewById(R.id.tvUnitDesc)
        val firstLayout: FrameLayout = view.findViewById(R.id.flFirst)
        private val left: Space = view.findViewById(R.id.spaceLeft)
        val secondLayout: FrameLayout = view.findViewById(R.id.flSecond)
    }

    /**
     * 课程单元右侧，显示课程明细
     */
    class RightLessonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The name and time views kept here are used only to switch visibility; bindRightLesson
         * looks the same IDs up again to pass them to the helper.
         */
        val firstLayout: FrameLayout = view.findViewById(R.id.flFirst)
        val secondLayout: FrameLayout = view.findViewById(R.id.flSecond)
        val firstName: TextView = view.findViewById(R.id.tvFirstLessonName)
        val secondName: TextView = view.findViewById(R.id.tvSecondLessonName)
        val firstTime: TextView = view.findViewById(R.id.tvFirstLessonStartTime)
        val secondTime: TextView = view.findViewById(R.id.tvSecondLessonStartTime)
    }

    /**
     * 课程单元详情，显示课程名称和开始时间
     */
    class UnitDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Same set of IDs as RightLessonViewHolder, but inflated from item_acc_unit_detail_tablet,
         * which is also the fallback layout for unknown types.
         */
        val firstLayout: FrameLayout = view.findViewById(R.id.flFirst)
        val secondLayout: FrameLayout = view.findViewById(R.id.flSecond)
        val firstName: TextView = view.findViewById(R.id.tvFirstLessonName)
        val secondName: TextView = view.findViewById(R.id.tvSecondLessonName)
        val firstTime: TextView = view.findViewById(R.id.tvFirstLessonStartTime)
        val secondTime: TextView = view.findViewById(R.id.tvSecondLessonStartTime)
    }

    /**
     * 三角View，带一个下一单元的图标
     */
    class TriangleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * triangleLayout is the view that receives the next-unit animation, and nextIcon gets a
         * new image on every bind.
         */
        val triangleLayout: FrameLayout = view.findViewById(R.id.flTriangle)
        val nextIcon: ImageView = view.findViewById(R.id.ivNext)
    }

    /**
     * 本单元两节课，显示单元名称和进度
     */
    class TwoLessonUnitViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This bar shows progress for the whole unit and is separate from the per-lesson bars
         * pbFirst and pbSecond that bindTwoLessonUnit looks up.
         */
        val progressBar: MyProgressBar = view.findViewById(R.id.prb)
        val unitTitle: TextView = view.findViewById(R.id.tvUnitTitle)
        val unitDesc: TextView = view.findViewById(R.id.tvUnitDesc)
        val firstLayout: FrameLayout = view.findViewById(R.id.flFirst)
        private val left: Space = view.findViewById(R.id.spaceLeft)
        val secondLayout: FrameLayout = view.findViewById(R.id.flSecond)
    }

    /**
     * 只显示一节课的Holder
     */
    class OneLessonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Only a first slot is held, because this layout shows one lesson from the unit.
         */
        val unitTitle: TextView = view.findViewById(R.id.tvUnitTitle)
        val unitDesc: TextView = view.findViewById(R.id.tvUnitDesc)
        val firstLayout: FrameLayout = view.findViewById(R.id.flFirst)
        private val left: Space = view.findViewById(R.id.spaceLeft)

    }

    /**
     * 空白View
     */
    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)


    /**
     * A null list reports zero rows, so RecyclerView never asks for a type or a bind in that case.
     */
    override fun getItemCount(): Int {
        return lessons?.size ?: 0
    }


    /**
     * Returns the bean's localType unchanged. The -1 branch is reached only for a null list, which
     * already reports zero rows.
     */
    override fun getItemViewType(position: Int): Int {
        lessons?.let {
            return it[position].localType
        } ?: return -1
    }

    /**
     * Each branch re-reads localType through getItemViewType. TYPE_EMPTY and any unknown type fall
     * through every branch, so those rows are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Besides skipping work, this guard lets the compiler treat the constructor property as
        // non-null in the bind calls below.
        if (lessons == null)
            return

        if (getItemViewType(position) == TYPE_TRIANGLE) {
            // bindTriangle takes the position before the list, unlike the other bind methods.
            bindTriangle(holder, position, lessons)
        } else if (getItemViewType(position) == TYPE_LEFT_TABLET) {
            bindLeftUnit(holder, lessons, position)
        } else if (getItemViewType(position) == TYPE_RIGHT_TABLET) {
            bindRightLesson(holder, lessons, position)
        } else if (getItemViewType(position) == TYPE_UNIT_DETAIL) {
            bindUnitDetail(holder, lessons, position)
        } else if (getItemViewType(position) == TYPE_ONE_LESSON) {
            bindOneLesson(holder, lessons, position)
        } else if (getItemViewType(position) == TYPE_TWO_LESSON) {
            bindTwoLessonUnit(holder, lessons, position)
        }

    }

    /**
     * Each branch inflates its layout with attachToRoot set to false, because RecyclerView
     * attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_RIGHT_TABLET -> {
                val view = LayoutInflater.from(mContext).inflate(
                    R.layout.acc_lesson_list_item_tablet_right, parent, false
                )
                holder = RightLessonViewHolder(view)
            }
            TYPE_UNIT_DETAIL -> {
                val view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_acc_unit_detail_tablet, parent, false
                )
                holder = UnitDetailViewHolder(view)
            }
            TYPE_LEFT_TABLET -> {
                val view = LayoutInflater.from(mContext).inflate(
                    R.layout.acc_lesson_list_item_tablet_left, parent, false
                )
                holder = LeftUnitViewHolder(view)
            }
            TYPE_TRIANGLE -> {
                val view = LayoutInflater.from(mContext).inflate(
                    R.layout.acc_lesson_list_item_triangle_tablet, parent, false
                )
                holder = TriangleViewHolder(view)
            }
            TYPE_ONE_LESSON -> {
                val view = LayoutInflater.from(mContext).inflate(
                    R.layout.sac_lesson_list_item_tablet_one_lesson, parent, false
                )
                holder = OneLessonViewHolder(view)
            }
            TYPE_TWO_LESSON -> {
                val view = LayoutInflater.from(mContext).inflate(
                    R.layout.sac_lesson_list_item_tablet_two_lesson, parent, false
                )
                holder = TwoLessonUnitViewHolder(view)
            }
            TYPE_EMPTY -> {
                val view = LayoutInflater.from(mContext).inflate(
                    R.layout.sac_lesson_list_item_tablet_empty, parent, false
                )
                holder = EmptyViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_acc_unit_detail_tablet, parent, false
                )
                holder = UnitDetailViewHolder(view)
            }

        }
        return holder
    }

    /**
     * Expects the unit's list to hold at least one lesson; an empty list makes list[0] throw while
     * binding.
     */
    private fun bindOneLesson(
        holder: RecyclerView.ViewHolder,
        lessons: MutableList<ACCNewLessonBean>,
        position: Int
    ) {
        // A holder of another type is skipped without an error, which can happen only if localType
        // and the inflated layout disagree.
        if (holder !is OneLessonViewHolder)
            return

        // These lookups run on every bind rather than being cached in the holder, so recycled rows
        // always use the widgets of their own item view.
        val avatarImg: CircleImageView = holder.itemView.findViewById(R.id.civFirstImg)
        val status: ImageView = holder.itemView.findViewById(R.id.ivFirstImgStatus)
        val brv: BreatheView = holder.itemView.findViewById(R.id.brvFirst)
        val tvLesson: TextView = holder.itemView.findViewById(R.id.tvFirstLessonName)
        val tvTime: TextView = holder.itemView.findViewById(R.id.tvFirstLessonStartTime)
        val shadow: View = holder.itemView.findViewById(R.id.viewShadowFirst)
        val pb: MyProgressBar = holder.itemView.findViewById(R.id.pbFirst)
        val tvCourseName: TextView = holder.itemView.findViewById(R.id.tvFirstSingleClass)

        // cnTitle goes in the title line and enTitle in the description line; the two-slot unit
        // rows use the same pattern.
        holder.unitTitle.text = lessons[position].cnTitle
        holder.unitDesc.text = lessons[position].enTitle

        // The lambda captures the list and the position, and reads lessons[position] only when
        // tapped, so it uses whatever bean sits at that index at click time.
        ViewClickUtils.setDebouncedClick(holder.firstLayout) {
            AccLessonHelper.onLessonClick(
                mContext,
                lessons,
                lessons[position].list[0],   // 取课程集合中的第一节课
                lessons[position],
                position
            )
        }

        // The helper receives the whole list and the position as well as the lesson and its
        // widgets, and the slot container is passed last.
        AccLessonHelper.bindLessonItem(
            mContext, lessons, position, lessons[position].list[0],
            tvLesson, avatarImg, status, shadow, brv,
            tvTime, pb, tvCourseName, holder.firstLayout
        )

    }

    /**
     * Shows the unit's first two lessons, so list must hold at least two entries or list[1] throws
     * during binding.
     */
    private fun bindLeftUnit(
        holder: RecyclerView.ViewHolder,
        lessons: MutableList<ACCNewLessonBean>,
        position: Int
    ) {
        if (holder !is LeftUnitViewHolder)
            return

        val avatarImg: CircleImageView = holder.itemView.findViewById(R.id.civFirstImg)
        val status: ImageView = holder.itemView.findViewById(R.id.ivFirstImgStatus)
        val brv: BreatheView = holder.itemView.findViewById(R.id.brvFirst)
        val tvLesson: TextView = holder.itemView.findViewById(R.id.tvFirstLessonName)
        val tvTime: TextView = holder.itemView.findViewById(R.id.tvFirstLessonStartTime)
        val shadow: View = holder.itemView.findViewById(R.id.viewShadowFirst)
        val pb: MyProgressBar = holder.itemView.findViewById(R.id.pbFirst)
        val tvCourseName: TextView = holder.itemView.findViewById(R.id.tvFirstSingleClass)

        // The second slot uses the same kinds of widgets under the Second IDs, kept apart from the
        // first slot's variables by the suffix 1.
        val avatarImg1: CircleImageView = holder.itemView.findViewById(R.id.civSecondImg)
        val status1: ImageView = holder.itemView.findViewById(R.id.ivSecondImgStatus)
        val brv1: BreatheView = holder.itemView.findViewById(R.id.brvSecond)
        val tvLesson1: TextView = holder.itemView.findViewById(R.id.tvSecondLessonName)
        val tvTime1: TextView = holder.itemView.findViewById(R.id.tvSecondLessonStartTime)
        val shadow1: View = holder.itemView.findViewById(R.id.viewShadowSecond)
        val progressBar1: MyProgressBar = holder.itemView.findViewById(R.id.pbSecond)
        val tvCourseName1: TextView = holder.itemView.findViewById(R.id.tvSecondSingleClass)

        holder.unitTitle.text = lessons[position].cnTitle
        holder.unitDesc.text = lessons[position].enTitle

        ViewClickUtils.setDebouncedClick(holder.firstLayout) {
            AccLessonHelper.onLessonClick(
                mContext,
                lessons,
                lessons[position].list[0],   // 取课程集合中的第一节课
                lessons[position],
                position
            )
        }

        // The second container opens list[1]; the unit bean and the position passed along stay the
        // same as for the first slot.
        ViewClickUtils.setDebouncedClick(holder.secondLayout) {
            AccLessonHelper.onLessonClick(
                mContext,
                lessons,
                lessons[position].list[1],    // 取课程集合中的第二节课
                lessons[position],
                position
            )
        }

        // Binds the first slot with list[0] against the first-slot widgets and flFirst.
        AccLessonHelper.bindLessonItem(
            mContext, lessons, position, lessons[position].list[0],
            tvLesson, avatarImg, status, shadow, brv,
            tvTime, pb, tvCourseName, holder.firstLayout
        )

        // Binds the second slot with list[1]; swapping any argument with the first-slot set would
        // draw one lesson in the other lesson's slot.
        AccLessonHelper.bindLessonItem(
            mContext, lessons, position, lessons[position].list[1],
            tvLesson1, avatarImg1, status1, shadow1, brv1,
            tvTime1, progressBar1, tvCourseName1, holder.secondLayout
        )

    }

    /**
     * Shows one lesson, list[0], in either the first or the second slot. For example, courseBeLeft
     * 1 shows flFirst; 0, 2 or any other value shows flSecond.
     */
    private fun bindRightLesson(
        holder: RecyclerView.ViewHolder,
        lessons: MutableList<ACCNewLessonBean>,
        position: Int
    ) {
        if (holder !is RightLessonViewHolder)
            return

        val avatarImg: CircleImageView
        val status: ImageView
        val brv: BreatheView
        val tvLesson: TextView
        val tvTime: TextView
        val shadow: View
        val pb: MyProgressBar
        val tvCourseName: TextView
        // The widgets are declared first and then assigned in exactly one branch, so the helper
        // call after the if gets the set that belongs to the visible slot.
        val layout: FrameLayout
        // Both branches set the visibility of both containers, so a recycled holder that last
        // showed the other side is switched over.
        if (lessons[position].courseBeLeft == 1) {
            // 课程位于左侧，显示第一个位置
            holder.firstLayout.visibility = View.VISIBLE
            holder.secondLayout.visibility = View.GONE
            holder.firstName.visibility = View.VISIBLE
            holder.secondName.visibility = View.GONE
            holder.secondTime.visibility = View.GONE
            avatarImg = holder.itemView.findViewById(R.id.civFirstImg)
            status = holder.itemView.findViewById(R.id.ivFirstImgStatus)
            brv = holder.itemView.findViewById(R.id.brvFirst)
            tvLesson = holder.itemView.findViewById(R.id.tvFirstLessonName)
            tvTime = holder.itemView.findViewById(R.id.tvFirstLessonStartTime)
            shadow = holder.itemView.findViewById(R.id.viewShadowFirst)
            pb = holder.itemView.findViewById(R.id.pbFirst)
            tvCourseName = holder.itemView.findViewById(R.id.tvFirstSingleClass)
            layout = holder.firstLayout
            // The click is set only on the container that is visible in this branch.
            ViewClickUtils.setDebouncedClick(holder.firstLayout) {
                AccLessonHelper.onLessonClick(
                    mContext,
                    lessons,
                    lessons[position].list[0],       // 课程集合中的第一节课
                    lessons[position],
                    position
                )
            }

        } else {
            // 否则显示第二个位置
            holder.firstLayout.visibility = View.GONE
            holder.secondLayout.visibility = View.VISIBLE
            holder.firstName.visibility = View.GONE
            holder.firstTime.visibility = View.GONE
            holder.secondName.visibility = View.VISIBLE

            avatarImg = holder.itemView.findViewById(R.id.civSecondImg)
            status = holder.itemView.findViewById(R.id.ivSecondImgStatus)
            brv = holder.itemView.findViewById(R.id.brvSecond)
            tvLesson = holder.itemView.findViewById(R.id.tvSecondLessonName)
            tvTime = holder.itemView.findViewById(R.id.tvSecondLessonStartTime)
            shadow = holder.itemView.findViewById(R.id.viewShadowSecond)
            pb = holder.itemView.findViewById(R.id.pbSecond)
            tvCourseName = holder.itemView.findViewById(R.id.tvSecondSingleClass)
            layout = holder.secondLayout
            // The second slot still opens list[0], because a row of this type carries only one
            // lesson.
            ViewClickUtils.setDebouncedClick(holder.secondLayout) {
                AccLessonHelper.onLessonClick(
                    mContext,
                    lessons,
                    lessons[position].list[0],       // 课程集合中的第一节课
                    lessons[position],
                    position
                )
            }
        }
        // layout is whichever container the branch made visible, so the helper works on the slot
        // that is shown.
        AccLessonHelper.bindLessonItem(
            mContext, lessons, position, lessons[position].list[0],
            tvLesson, avatarImg, status, shadow, brv,
            tvTime, pb, tvCourseName, layout
        )

    }

    /**
     * Same logic as bindRightLesson, applied to UnitDetailViewHolder: list[0] is drawn in the
     * first slot when courseBeLeft is 1, and in the second slot otherwise.
     */
    private fun bindUnitDetail(
        holder: RecyclerView.ViewHolder,
        lessons: MutableList<ACCNewLessonBean>,
        position: Int
    ) {
        if (holder !is UnitDetailViewHolder)
            return

        val avatarImg: CircleImageView
        val status: ImageView
        val brv: BreatheView
        val tvLesson: TextView
        val tvTime: TextView
        val shadow: View
        val pb: MyProgressBar
        val tvCourseName: TextView
        val layout: FrameLayout
        // Only the value 1 selects the first slot, and any other value selects the second.
        if (lessons[position].courseBeLeft == 1) {
            // 课程位于左侧，显示第一个位置
            holder.firstLayout.visibility = View.VISIBLE
            holder.secondLayout.visibility = View.GONE
            holder.firstName.visibility = View.VISIBLE
            holder.secondName.visibility = View.GONE
            holder.secondTime.visibility = View.GONE
            tvLesson = holder.itemView.findViewById(R.id.tvFirstLessonName)
            tvTime = holder.itemView.findViewById(R.id.tvFirstLessonStartTime)
            shadow = holder.itemView.findViewById(R.id.viewShadowFirst)
            avatarImg = holder.itemView.findViewById(R.id.civFirstImg)
            status = holder.itemView.findViewById(R.id.ivFirstImgStatus)
            brv = holder.itemView.findViewById(R.id.brvFirst)
            pb = holder.itemView.findViewById(R.id.pbFirst)
            tvCourseName = holder.itemView.findViewById(R.id.tvFirstSingleClass)
            layout = holder.firstLayout
            ViewClickUtils.setDebouncedClick(holder.firstLayout) {
                AccLessonHelper.onLessonClick(
                    mContext,
                    lessons,
                    lessons[position].list[0],       // 课程集合中的第一节课
                    lessons[position],
                    position
                )
            }

        } else {
            // 否则显示第二个位置
            holder.firstLayout.visibility = View.GONE
            holder.secondLayout.visibility = View.VISIBLE
            holder.firstName.visibility = View.GONE
            holder.firstTime.visibility = View.GONE
            holder.secondName.visibility = View.VISIBLE

            tvLesson = holder.itemView.findViewById(R.id.tvSecondLessonName)
            tvTime = holder.itemView.findViewById(R.id.tvSecondLessonStartTime)
            shadow = holder.itemView.findViewById(R.id.viewShadowSecond)
            avatarImg = holder.itemView.findViewById(R.id.civSecondImg)
            status = holder.itemView.findViewById(R.id.ivSecondImgStatus)
            brv = holder.itemView.findViewById(R.id.brvSecond)
            pb = holder.itemView.findViewById(R.id.pbSecond)
            tvCourseName = holder.itemView.findViewById(R.id.tvSecondSingleClass)
            layout = holder.secondLayout
            // As in bindRightLesson, the visible second slot opens list[0], the row's only lesson.
            ViewClickUtils.setDebouncedClick(holder.secondLayout) {
                AccLessonHelper.onLessonClick(
                    mContext,
                    lessons,
                    lessons[position].list[0],       // 课程集合中的第一节课
                    lessons[position],
                    position
                )
            }
        }
        // The widget set and container were chosen in the branch above, so this one call serves
        // both sides.
        AccLessonHelper.bindLessonItem(
            mContext, lessons, position, lessons[position].list[0],
            tvLesson, avatarImg, status, shadow, brv,
            tvTime, pb, tvCourseName, layout
        )

    }

    /**
     * Works like bindLeftUnit with two lessons, list[0] and list[1], and also styles the unit
     * progress bar through AccLessonHelper.setProgressBarStyle using the whole list and the
     * position.
     */
    private fun bindTwoLessonUnit(
        holder: RecyclerView.ViewHolder,
        lessons: MutableList<ACCNewLessonBean>,
        position: Int
    ) {
        // Rows whose holder came from a different layout are left untouched.
        if (holder !is TwoLessonUnitViewHolder)
            return

        val avatarImg: CircleImageView = holder.itemView.findViewById(R.id.civFirstImg)
        val status: ImageView = holder.itemView.findViewById(R.id.ivFirstImgStatus)
        val brv: BreatheView = holder.itemView.findViewById(R.id.brvFirst)
        val tvLesson: TextView = holder.itemView.findViewById(R.id.tvFirstLessonName)
        val tvTime: TextView = holder.itemView.findViewById(R.id.tvFirstLessonStartTime)
        val shadow: View = holder.itemView.findViewById(R.id.viewShadowFirst)
        val pb: MyProgressBar = holder.itemView.findViewById(R.id.pbFirst)
        val tvCourseName: TextView = holder.itemView.findViewById(R.id.tvFirstSingleClass)

        val avatarImg1: CircleImageView = holder.itemView.findViewById(R.id.civSecondImg)
        val status1: ImageView = holder.itemView.findViewById(R.id.ivSecondImgStatus)
        val brv1: BreatheView = holder.itemView.findViewById(R.id.brvSecond)
        val tvLesson1: TextView = holder.itemView.findViewById(R.id.tvSecondLessonName)
        val tvTime1: TextView = holder.itemView.findViewById(R.id.tvSecondLessonStartTime)
        val shadow1: View = holder.itemView.findViewById(R.id.viewShadowSecond)
        val progressBar1: MyProgressBar = holder.itemView.findViewById(R.id.pbSecond)
        val tvCourseName1: TextView = holder.itemView.findViewById(R.id.tvSecondSingleClass)

        holder.unitTitle.text = lessons[position].cnTitle
        holder.unitDesc.text = lessons[position].enTitle

        ViewClickUtils.setDebouncedClick(holder.firstLayout) {
            AccLessonHelper.onLessonClick(
                mContext,
                lessons,
                lessons[position].list[0],   // 取课程集合中的第一节课
                lessons[position],
                position
            )
        }

        ViewClickUtils.setDebouncedClick(holder.secondLayout) {
            AccLessonHelper.onLessonClick(
                mContext,
                lessons,
                lessons[position].list[1],    // 取课程集合中的第二节课
                lessons[position],
                position
            )
        }

        // 单元进度
        AccLessonHelper.setProgressBarStyle(lessons, holder.progressBar, position)

        // The first slot is bound before the second, after the progress bar style has been
        // applied.
        AccLessonHelper.bindLessonItem(
            mContext, lessons, position, lessons[position].list[0],
            tvLesson, avatarImg, status, shadow, brv,
            tvTime, pb, tvCourseName, holder.firstLayout
        )

        // list[1] must exist here, as it does for the second click handler above.
        AccLessonHelper.bindLessonItem(
            mContext, lessons, position, lessons[position].list[1],
            tvLesson1, avatarImg1, status1, shadow1, brv1,
            tvTime1, progressBar1, tvCourseName1, holder.secondLayout
        )

    }

    fun notifyUnitChanged(position: Int) {
    }

    /**
     * Uses the following row's first lesson to decide both the animation and the icon, so it needs
     * lessons[position + 1] to have a non-empty list.
     */
    private fun bindTriangle(
        holder: RecyclerView.ViewHolder,
        position: Int,
        lessons: MutableList<ACCNewLessonBean>
    ) {
        if (holder !is TriangleViewHolder)
            return

        // All four conditions must hold. For example, at position 4 of 10 rows, lessons[5].list[0]
        // with lockStatus 1, isNowProgress true and lockAnimationStatus 0 triggers the animation,
        // while lockAnimationStatus 1 prevents it. The first check short-circuits on the last row,
        // so position + 1 is never read out of range.
        if (position != itemCount - 1 && lessons[position + 1].list[0].lockStatus == 1 && lessons[position + 1].list[0].isNowProgress
            && 1 != lessons[position + 1].list[0].lockAnimationStatus
        ) {
            // The animation is handed the triangle container and the context; it runs again every
            // time this row is bound while the conditions still hold.
            AccLessonHelper.showNextUnitAnimation(mContext, holder.triangleLayout)
        }
        // A following row whose first lesson has lockStatus 1 gets the light icon. The last row,
        // or any other lockStatus, gets the regular one.
        if (position + 1 < itemCount && lessons[position + 1].list[0].lockStatus == 1) {
            // Both branches set an image, so a recycled triangle holder never keeps the icon from
            // its previous row.
            holder.nextIcon.setImageResource(R.drawable.acc_icon_next_unit_tablet_light)
        } else {
            holder.nextIcon.setImageResource(R.drawable.acc_icon_next_unit_tablet)
        }
    }


}
