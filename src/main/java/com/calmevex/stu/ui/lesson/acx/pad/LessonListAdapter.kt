/*
 * Renders a tablet lesson map as a RecyclerView, one row per unit in the supplied list, with each
 * unit's localType choosing one of eight row layouts. getItemViewType reads localType,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder sends each row to a
 * type-specific bind method. Each bind method looks up the row's child views and passes them, with
 * the whole unit list and the row index, to AccLessonCardHelper, which fills in the cards and
 * handles clicks. The only state shared across rows is currentUnit, written on every lesson-card
 * click, and clickListener, which is handed to the helper when a lesson or level-test card is
 * clicked.
 */
package com.calmevex.stu.ui.lesson.acx.pad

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
import com.calmevex.stu.bean.ACCLessonBean
import com.calmevex.stu.ui.lesson.lessonitem.AccLessonCardHelper
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.BreatheView
import com.calmevex.stu.widget.CircleImageView
import com.calmevex.stu.widget.MyProgressBar

/**
 * The unit list is held by reference and may be null, which yields zero rows. Rows read
 * data[position].list[0], and two-lesson rows also read list[1], so every bound unit needs at
 * least that many courses.
 */
class LessonListAdapter(
    private val context: Context,
    private val units: MutableList<ACCLessonBean.ACCUnitBean>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Unit of the lesson that was clicked last
    private var currentUnit: Int = -1
    /**
     * Read when a click happens rather than when a row is bound, so a listener assigned after
     * binding still reaches AccLessonCardHelper on the next lesson or level-test click.
     */
    var clickListener: ((Int) -> Unit)? = null

    /**
     * A null list reports zero rows, so RecyclerView never calls getItemViewType or
     * onBindViewHolder for it.
     */
    override fun getItemCount(): Int = units?.size ?: 0

    /**
     * The view type is the unit's localType as stored. A null list returns -1, which
     * onCreateViewHolder sends to its else branch.
     */
    override fun getItemViewType(position: Int): Int {
        val list = units ?: return -1
        return list[position].localType
    }

    /**
     * Types 0 to 7 each inflate their own layout. Any other value, such as -1 or 9, falls back to
     * the middle layout and holder, but onBindViewHolder has no branch for it, so such a row is
     * inflated and never filled.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            0 -> LeftViewHolder(LayoutInflater.from(context).inflate(R.layout.acx_lesson_list_item_tablet_left, parent, false))
            1 -> MiddleViewHolder(LayoutInflater.from(context).inflate(R.layout.acx_lesson_list_item_tablet_middle, parent, false))
            2 -> RightViewHolder(LayoutInflater.from(context).inflate(R.layout.acx_lesson_list_item_tablet_right, parent, false))
            3 -> LevelTestViewHolder(LayoutInflater.from(context).inflate(R.layout.acx_lesson_list_item_level_test_tablet, parent, false))
            4 -> TriangleViewHolder(LayoutInflater.from(context).inflate(R.layout.acx_lesson_list_item_triangle_tablet, parent, false))
            5 -> OneLessonViewHolder(LayoutInflater.from(context).inflate(R.layout.acx_lesson_list_item_tablet_one_lesson, parent, false))
            6 -> TwoLessonViewHolder(LayoutInflater.from(context).inflate(R.layout.acx_lesson_list_item_tablet_two_lesson, parent, false))
            7 -> EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.acx_lesson_list_item_tablet_empty, parent, false))
            else -> MiddleViewHolder(LayoutInflater.from(context).inflate(R.layout.acx_lesson_list_item_tablet_middle, parent, false))
        }

    /**
     * Dispatches on the row's type. Type 7 (empty) and any unknown type match no branch and get no
     * binding. The level-test branch passes no position because bindLevelTestHolder reads the
     * holder's adapterPosition itself.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val list = units ?: return
        when {
            getItemViewType(position) == 4 -> bindTriangleHolder(holder, position, list)
            getItemViewType(position) == 0 -> bindLeftHolder(holder, list, position)
            getItemViewType(position) == 2 -> bindRightHolder(holder, list, position)
            getItemViewType(position) == 1 -> bindMiddleHolder(holder, list, position)
            getItemViewType(position) == 5 -> bindOneLessonHolder(holder, list, position)
            getItemViewType(position) == 6 -> bindTwoLessonHolder(holder, list, position)
            getItemViewType(position) == 3 -> bindLevelTestHolder(holder, list)
        }
    }

    /**
     * Returns -1 until some lesson card has been clicked. After that it holds the unit number of
     * the row last clicked through onCourseClick. Level-test clicks do not change it.
     */
    fun getCurrentUnit(): Int = currentUnit

    /**
     * Binds a row showing a unit title and two course cards, for list[0] and list[1]. The click
     * lambdas capture the bound position and index data with it when the click arrives.
     */
    private fun bindLeftHolder(holder: RecyclerView.ViewHolder, data: MutableList<ACCLessonBean.ACCUnitBean>, position: Int) {
        (holder as? LeftViewHolder)?.apply {
            // Card views are looked up on each bind. The holder caches only the title, the
            // description and the two slot containers.
            val ivFirstImg = holder.itemView.findViewById<CircleImageView>(R.id.civFirstImg)
            val ivFirstImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivFirstImgStatus)
            val brvFirst = holder.itemView.findViewById<BreatheView>(R.id.brvFirst)
            val tvFirstLessonName = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonName)
            val tvFirstLessonStartTime = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonStartTime)
            val viewShadowFirst = holder.itemView.findViewById<View>(R.id.viewShadowFirst)
            val progressFirst = holder.itemView.findViewById<MyProgressBar>(R.id.pbFirst)
            val tvFirstSingleClass = holder.itemView.findViewById<TextView>(R.id.tvFirstSingleClass)

            val ivSecondImg = holder.itemView.findViewById<CircleImageView>(R.id.civSecondImg)
            val ivSecondImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivSecondImgStatus)
            val brvSecond = holder.itemView.findViewById<BreatheView>(R.id.brvSecond)
            val tvSecondLessonName = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonName)
            val tvSecondLessonStartTime = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonStartTime)
            val viewShadowSecond = holder.itemView.findViewById<View>(R.id.viewShadowSecond)
            val progressSecond = holder.itemView.findViewById<MyProgressBar>(R.id.pbSecond)
            val tvSecondSingleClass = holder.itemView.findViewById<TextView>(R.id.tvSecondSingleClass)

            // The unit's cnTitle becomes the title line and its enTitle the description line.
            unitTitle.text = data[position].cnTitle
            unitDesc.text = data[position].enTitle

            // The first slot opens course list[0] and the second slot opens list[1], both through
            // onCourseClick so that currentUnit is updated.
            firstLayout.setDebouncedClick { onCourseClick(context, data, data[position].list[0], data[position], position) }
            secondLayout.setDebouncedClick { onCourseClick(context, data, data[position].list[1], data[position], position) }

            // The helper gets the whole list and the row index along with this course's views, so
            // it can style the card using neighbouring units as well as this one.
            AccLessonCardHelper.bindTabletLessonItem(context, data, position, data[position].list[0],
                tvFirstLessonName, ivFirstImg, ivFirstImgStatus, viewShadowFirst, brvFirst, tvFirstLessonStartTime, progressFirst, tvFirstSingleClass, firstLayout)

            AccLessonCardHelper.bindTabletLessonItem(context, data, position, data[position].list[1],
                tvSecondLessonName, ivSecondImg, ivSecondImgStatus, viewShadowSecond, brvSecond, tvSecondLessonStartTime, progressSecond, tvSecondSingleClass, secondLayout)
        }
    }

    /**
     * Shows a single course card in one of the row's two slots and hides the other slot.
     */
    private fun bindMiddleHolder(holder: RecyclerView.ViewHolder, data: MutableList<ACCLessonBean.ACCUnitBean>, position: Int) {
        (holder as? MiddleViewHolder)?.apply {
            // Declared without values because each branch of the if assigns them from a different
            // slot. This lets one helper call after the if cover both cases.
            var tvLessonName: TextView
            var tvLessonTime: TextView
            var viewShadow: View
            var ivImg: CircleImageView
            var ivImgStatus: ImageView
            var brv: BreatheView
            var pb: MyProgressBar
            var tvSingleClass: TextView
            var layout: FrameLayout

            // courseBeLeft equal to 1 uses the first slot (flFirst). Any other value, for example
            // 0 or 2, uses the second slot (flSecond).
            if (data[position].courseBeLeft == 1) {
                firstLayout.visibility = View.VISIBLE
                secondLayout.visibility = View.GONE
                firstName.visibility = View.VISIBLE
                secondName.visibility = View.GONE
                secondStartTime.visibility = View.GONE

                tvLessonName = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonName)
                tvLessonTime = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonStartTime)
                viewShadow = holder.itemView.findViewById<View>(R.id.viewShadowFirst)
                ivImg = holder.itemView.findViewById<CircleImageView>(R.id.civFirstImg)
                ivImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivFirstImgStatus)
                brv = holder.itemView.findViewById<BreatheView>(R.id.brvFirst)
                pb = holder.itemView.findViewById<MyProgressBar>(R.id.pbFirst)
                tvSingleClass = holder.itemView.findViewById<TextView>(R.id.tvFirstSingleClass)
                layout = firstLayout
                firstLayout.setDebouncedClick { onCourseClick(context, data, data[position].list[0], data[position], position) }
            } else {
                firstLayout.visibility = View.GONE
                secondLayout.visibility = View.VISIBLE
                firstName.visibility = View.GONE
                firstStartTime.visibility = View.GONE
                secondName.visibility = View.VISIBLE

                tvLessonName = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonName)
                tvLessonTime = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonStartTime)
                viewShadow = holder.itemView.findViewById<View>(R.id.viewShadowSecond)
                ivImg = holder.itemView.findViewById<CircleImageView>(R.id.civSecondImg)
                ivImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivSecondImgStatus)
                brv = holder.itemView.findViewById<BreatheView>(R.id.brvSecond)
                pb = holder.itemView.findViewById<MyProgressBar>(R.id.pbSecond)
                tvSingleClass = holder.itemView.findViewById<TextView>(R.id.tvSecondSingleClass)
                layout = secondLayout
                // Even in the second slot the card opens list[0], because this row type shows only
                // the unit's first course.
                secondLayout.setDebouncedClick { onCourseClick(context, data, data[position].list[0], data[position], position) }
            }

            // The views chosen above are bound to list[0] with the same helper that the two-card
            // rows use.
            AccLessonCardHelper.bindTabletLessonItem(context, data, position, data[position].list[0],
                tvLessonName, ivImg, ivImgStatus, viewShadow, brv, tvLessonTime, pb, tvSingleClass, layout)
        }
    }

    /**
     * Same slot choice as bindMiddleHolder, driven by courseBeLeft and always showing list[0]. The
     * difference is that this holder comes from the right-hand layout.
     */
    private fun bindRightHolder(holder: RecyclerView.ViewHolder, data: MutableList<ACCLessonBean.ACCUnitBean>, position: Int) {
        (holder as? RightViewHolder)?.apply {
            var tvLessonName: TextView
            var tvLessonTime: TextView
            var viewShadow: View
            var ivImg: CircleImageView
            var ivImgStatus: ImageView
            var brv: BreatheView
            var pb: MyProgressBar
            var tvSingleClass: TextView
            var layout: FrameLayout

            // As in the middle row, only courseBeLeft == 1 selects the first slot, and every other
            // value falls to the else branch.
            if (data[position].courseBeLeft == 1) {
                firstLayout.visibility = View.VISIBLE
                secondLayout.visibility = View.GONE
                firstName.visibility = View.VISIBLE
                secondName.visibility = View.GONE
                secondStartTime.visibility = View.GONE

                tvLessonName = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonName)
                tvLessonTime = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonStartTime)
                viewShadow = holder.itemView.findViewById<View>(R.id.viewShadowFirst)
                ivImg = holder.itemView.findViewById<CircleImageView>(R.id.civFirstImg)
                ivImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivFirstImgStatus)
                brv = holder.itemView.findViewById<BreatheView>(R.id.brvFirst)
                pb = holder.itemView.findViewById<MyProgressBar>(R.id.pbFirst)
                tvSingleClass = holder.itemView.findViewById<TextView>(R.id.tvFirstSingleClass)
                layout = firstLayout
                firstLayout.setDebouncedClick { onCourseClick(context, data, data[position].list[0], data[position], position) }
            } else {
                firstLayout.visibility = View.GONE
                secondLayout.visibility = View.VISIBLE
                firstName.visibility = View.GONE
                firstStartTime.visibility = View.GONE
                secondName.visibility = View.VISIBLE

                tvLessonName = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonName)
                tvLessonTime = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonStartTime)
                viewShadow = holder.itemView.findViewById<View>(R.id.viewShadowSecond)
                ivImg = holder.itemView.findViewById<CircleImageView>(R.id.civSecondImg)
                ivImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivSecondImgStatus)
                brv = holder.itemView.findViewById<BreatheView>(R.id.brvSecond)
                pb = holder.itemView.findViewById<MyProgressBar>(R.id.pbSecond)
                tvSingleClass = holder.itemView.findViewById<TextView>(R.id.tvSecondSingleClass)
                layout = secondLayout
                secondLayout.setDebouncedClick { onCourseClick(context, data, data[position].list[0], data[position], position) }
            }

            AccLessonCardHelper.bindTabletLessonItem(context, data, position, data[position].list[0],
                tvLessonName, ivImg, ivImgStatus, viewShadow, brv, tvLessonTime, pb, tvSingleClass, layout)
        }
    }

    /**
     * Binds the connector row between units by looking only at the next row's first course. It
     * needs that row's list to be non-empty whenever a next row exists.
     */
    private fun bindTriangleHolder(holder: RecyclerView.ViewHolder, position: Int, data: MutableList<ACCLessonBean.ACCUnitBean>) {
        (holder as? TriangleViewHolder)?.apply {
            // Animate the unlock of the next unit once, when it is the one currently in progress
            if (position != itemCount - 1) {
                // Reached only when a next row exists. The next unit must be both at lockStatus 1
                // and marked isNowProgress for the animation to be considered.
                if (data[position + 1].list[0].lockStatus == 1 && data[position + 1].list[0].isNowProgress) {
                    // The animation is skipped only when lockAnimationStatus is exactly 1. Any
                    // other value lets it play on this bind.
                    if (1 != data[position + 1].list[0].lockAnimationStatus) {
                        AccLessonCardHelper.showNextUnitAnim(context, triangleLayout)
                    }
                }
            }
            // Example with itemCount 10: at position 9 the bounds check fails and the default icon
            // is used. At position 4, if row 5's first course has lockStatus 1, the light icon is
            // shown instead.
            if (position + 1 < itemCount && data[position + 1].list[0].lockStatus == 1) {
                nextIcon.setImageResource(R.drawable.acc_icon_next_unit_tablet_light)
            } else {
                nextIcon.setImageResource(R.drawable.acc_icon_next_unit_tablet)
            }
        }
    }

    /**
     * Binds the level-test card from the holder's adapterPosition rather than a passed position,
     * and it always uses that unit's list[0].
     */
    private fun bindLevelTestHolder(holder: RecyclerView.ViewHolder, data: MutableList<ACCLessonBean.ACCUnitBean>) {
        (holder as? LevelTestViewHolder)?.apply {
            val pos = adapterPosition
            val item = data[pos].list[0]
            val tvName = holder.itemView.findViewById<TextView>(R.id.tvLevelTestName)
            val tvStart = holder.itemView.findViewById<TextView>(R.id.tvLevelTestStartTime)
            val civImg = holder.itemView.findViewById<CircleImageView>(R.id.civLevelTestBottom)
            val ivStatus = holder.itemView.findViewById<ImageView>(R.id.ivLevelTestStatus)
            val viewShadow = holder.itemView.findViewById<View>(R.id.viewShadowLevelTest)
            val brv = holder.itemView.findViewById<BreatheView>(R.id.brvLevelTest)

            tvName.text = item.enName
            // The start time and breathe view are hidden before the helper runs, so a recycled
            // holder starts from a known state whatever it showed before.
            tvStart.visibility = View.GONE
            brv.visibility = View.GONE

            AccLessonCardHelper.bindLevelTest(context, data, pos, item, civImg, ivStatus, viewShadow, brv, tvStart, levelTestLayout)
            // At click time the lambda re-reads the holder's current position and forwards only if
            // the row still exists (not NO_POSITION) and is still type 3. The course passed on is
            // the item captured when the row was bound.
            levelTestLayout.setDebouncedClick {
                val clickPos = holder.adapterPosition
                if (clickPos != RecyclerView.NO_POSITION && 3 == data[clickPos].localType) {
                    AccLessonCardHelper.onLevelTestClicked(context, item, data, clickPos, clickListener)
                }
            }
        }
    }

    /**
     * Caches the title, the description and both slot containers of the two-course left-hand
     * layout. Card internals are looked up in bindLeftHolder.
     */
    class LeftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val spaceLeft: Space = itemView.findViewById(R.id.spaceLeft)
        val unitTitle: TextView = itemView.findViewById(R.id.tvUnitTitle)
        val unitDesc: TextView = itemView.findViewById(R.id.tvUnitDesc)
        val firstLayout: FrameLayout = itemView.findViewById(R.id.flFirst)
        val secondLayout: FrameLayout = itemView.findViewById(R.id.flSecond)
    }

    /**
     * Caches both slot containers, both lesson names and both start-time views, so that
     * bindMiddleHolder can switch which slot is visible.
     */
    class MiddleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val firstLayout: FrameLayout = itemView.findViewById(R.id.flFirst)
        val secondLayout: FrameLayout = itemView.findViewById(R.id.flSecond)
        val firstName: TextView = itemView.findViewById(R.id.tvFirstLessonName)
        val secondName: TextView = itemView.findViewById(R.id.tvSecondLessonName)
        val firstStartTime: TextView = itemView.findViewById(R.id.tvFirstLessonStartTime)
        val secondStartTime: TextView = itemView.findViewById(R.id.tvSecondLessonStartTime)
    }

    /**
     * Caches the same views as MiddleViewHolder, read from the right-hand layout ids.
     */
    class RightViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val firstLayout: FrameLayout = itemView.findViewById(R.id.flFirst)
        val secondLayout: FrameLayout = itemView.findViewById(R.id.flSecond)
        val firstName: TextView = itemView.findViewById(R.id.tvFirstLessonName)
        val secondName: TextView = itemView.findViewById(R.id.tvSecondLessonName)
        val firstStartTime: TextView = itemView.findViewById(R.id.tvFirstLessonStartTime)
        val secondStartTime: TextView = itemView.findViewById(R.id.tvSecondLessonStartTime)
    }

    /**
     * Holds the container that the unlock animation runs on and the icon that switches between its
     * light and default images.
     */
    class TriangleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val triangleLayout: FrameLayout = itemView.findViewById(R.id.flTriangle)
        val nextIcon: ImageView = itemView.findViewById(R.id.ivNext)
    }

    /**
     * Looks up no views, and onBindViewHolder never binds type 7 rows.
     */
    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Caches only the clickable container. The level-test card views are looked up in
     * bindLevelTestHolder.
     */
    class LevelTestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val levelTestLayout: FrameLayout = itemView.findViewById(R.id.flLevelTest)
    }

    /**
     * Caches the title, the description and the single slot container of the one-course layout.
     */
    class OneLessonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val spaceLeft: Space = itemView.findViewById(R.id.spaceLeft)
        val unitTitle: TextView = itemView.findViewById(R.id.tvUnitTitle)
        val unitDesc: TextView = itemView.findViewById(R.id.tvUnitDesc)
        val firstLayout: FrameLayout = itemView.findViewById(R.id.flFirst)
    }

    /**
     * Besides the two slots, caches progressBar, a unit-level bar that is separate from the
     * per-card pbFirst and pbSecond.
     */
    class TwoLessonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val spaceLeft: Space = itemView.findViewById(R.id.spaceLeft)
        val unitTitle: TextView = itemView.findViewById(R.id.tvUnitTitle)
        val unitDesc: TextView = itemView.findViewById(R.id.tvUnitDesc)
        val firstLayout: FrameLayout = itemView.findViewById(R.id.flFirst)
        val secondLayout: FrameLayout = itemView.findViewById(R.id.flSecond)
        /**
         * Filled by AccLessonCardHelper.initProgressBar from the whole list and the row index.
         */
        val progressBar: MyProgressBar = itemView.findViewById(R.id.prb)
    }

    /**
     * Binds a titled row with one course card for list[0]. Its click goes through onCourseClick
     * like the other lesson cards.
     */
    private fun bindOneLessonHolder(holder: RecyclerView.ViewHolder, data: MutableList<ACCLessonBean.ACCUnitBean>, position: Int) {
        (holder as? OneLessonViewHolder)?.apply {
            val tvFirstLessonName = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonName)
            val tvFirstLessonStartTime = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonStartTime)
            val viewShadowFirst = holder.itemView.findViewById<View>(R.id.viewShadowFirst)
            val ivFirstImg = holder.itemView.findViewById<CircleImageView>(R.id.civFirstImg)
            val ivFirstImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivFirstImgStatus)
            val brvFirst = holder.itemView.findViewById<BreatheView>(R.id.brvFirst)
            val progressFirst = holder.itemView.findViewById<MyProgressBar>(R.id.pbFirst)
            val tvFirstSingleClass = holder.itemView.findViewById<TextView>(R.id.tvFirstSingleClass)

            unitTitle.text = data[position].cnTitle
            unitDesc.text = data[position].enTitle

            firstLayout.setDebouncedClick { onCourseClick(context, data, data[position].list[0], data[position], position) }
            AccLessonCardHelper.bindTabletLessonItem(context, data, position, data[position].list[0],
                tvFirstLessonName, ivFirstImg, ivFirstImgStatus, viewShadowFirst, brvFirst, tvFirstLessonStartTime, progressFirst, tvFirstSingleClass, firstLayout)
        }
    }

    /**
     * Binds a titled row with two course cards and the unit progress bar. It reads list[0] and
     * list[1], so the unit needs at least two courses.
     */
    private fun bindTwoLessonHolder(holder: RecyclerView.ViewHolder, data: MutableList<ACCLessonBean.ACCUnitBean>, position: Int) {
        (holder as? TwoLessonViewHolder)?.apply {
            val ivFirstImgView = holder.itemView.findViewById<CircleImageView>(R.id.civFirstImg)
            val ivFirstImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivFirstImgStatus)
            val brvFirst = holder.itemView.findViewById<BreatheView>(R.id.brvFirst)
            val tvFirstLessonName = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonName)
            val tvFirstLessonStartTime = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonStartTime)
            val viewShadowFirst = holder.itemView.findViewById<View>(R.id.viewShadowFirst)
            val progressFirst = holder.itemView.findViewById<MyProgressBar>(R.id.pbFirst)
            val tvFirstSingleClass = holder.itemView.findViewById<TextView>(R.id.tvFirstSingleClass)

            val ivSecondImgView = holder.itemView.findViewById<CircleImageView>(R.id.civSecondImg)
            val ivSecondImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivSecondImgStatus)
            val brvSecond = holder.itemView.findViewById<BreatheView>(R.id.brvSecond)
            val tvSecondLessonName = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonName)
            val tvSecondLessonStartTime = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonStartTime)
            val viewShadowSecond = holder.itemView.findViewById<View>(R.id.viewShadowSecond)
            val progressSecond = holder.itemView.findViewById<MyProgressBar>(R.id.pbSecond)
            val tvSecondSingleClass = holder.itemView.findViewById<TextView>(R.id.tvSecondSingleClass)

            unitTitle.text = data[position].cnTitle
            unitDesc.text = data[position].enTitle

            firstLayout.setDebouncedClick { onCourseClick(context, data, data[position].list[0], data[position], position) }
            secondLayout.setDebouncedClick { onCourseClick(context, data, data[position].list[1], data[position], position) }
            // The unit progress bar is initialised before the two cards are bound.
            AccLessonCardHelper.initProgressBar(data, progressBar, position)

            AccLessonCardHelper.bindTabletLessonItem(context, data, position, data[position].list[0],
                tvFirstLessonName, ivFirstImgView, ivFirstImgStatus, viewShadowFirst, brvFirst, tvFirstLessonStartTime, progressFirst, tvFirstSingleClass, firstLayout)

            AccLessonCardHelper.bindTabletLessonItem(context, data, position, data[position].list[1],
                tvSecondLessonName, ivSecondImgView, ivSecondImgStatus, viewShadowSecond, brvSecond, tvSecondLessonStartTime, progressSecond, tvSecondSingleClass, secondLayout)
        }
    }

    /**
     * The unit argument is always data[position] and the course is one entry of its list.
     * currentUnit is written before the helper runs, so anything the helper triggers sees the new
     * value through getCurrentUnit.
     */
    private fun onCourseClick(context: Context, data: MutableList<ACCLessonBean.ACCUnitBean>, course: ACCLessonBean.ACCCourseBean, unit: ACCLessonBean.ACCUnitBean, position: Int) {
        currentUnit = data[position].unit
        AccLessonCardHelper.onLessonClicked(context, data, course, unit, position, clickListener)
    }
}
