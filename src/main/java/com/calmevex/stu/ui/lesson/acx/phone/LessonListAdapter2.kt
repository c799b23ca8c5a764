/*
 * Renders a phone list of lesson units. Each entry of the unit list picks its row layout through
 * its localType, and AccLessonCardHelper draws every row. RecyclerView asks getItemViewType first,
 * then onCreateViewHolder inflates the matching layout, and onBindViewHolder sends the holder to
 * the bind function for that type. Lesson cards get debounced click listeners that go through
 * onLessonClick, which records currentUnit and then hands the tap, together with onItemClick, to
 * AccLessonCardHelper.onLessonClicked. Level-test rows go to onLevelTestClicked instead. The
 * constructor keeps a reference to the caller's list and does not copy it.
 */
package com.calmevex.stu.ui.lesson.acx.phone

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
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.setDebouncedClick as setDebouncedOnClickListener
import com.calmevex.stu.widget.BreatheView
import com.calmevex.stu.widget.CircleImageView
import com.calmevex.stu.widget.MyProgressBar

/**
 * Holds the context used for inflating and for dp sizing, plus a nullable unit list. When the list
 * is null the adapter reports zero rows and binds nothing.
 */
class LessonListAdapter2(
    private val mContext: Context,
    private val data: MutableList<ACCLessonBean.ACCUnitBean>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passed unchanged to AccLessonCardHelper on every lesson and level-test tap. The adapter
     * never calls it directly, and it may stay null.
     */
    var onItemClick: ((Int) -> Unit)? = null

    // unit of the last clicked lesson
    var currentUnit = -1
        /**
         * Only onLessonClick writes this, so it stays -1 until a lesson card is tapped. Level-test
         * taps leave it unchanged.
         */
        private set

    /**
     * The row layout depends only on the bean's localType, so these values must match the cases in
     * onCreateViewHolder and onBindViewHolder. Returning -1 for a null list is only a guard,
     * because getItemCount then returns 0 and no position is requested.
     */
    override fun getItemViewType(position: Int): Int {
        val list = data ?: return -1
        return list[position].localType
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    // view types: 0 left, 1 middle, 2 right, 3 level test, 4 triangle, 5 one lesson, 6 two lessons, 7 empty
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null list means there is nothing to bind. Type 7 and any unknown type fall to the
        // empty branch, so their rows stay exactly as inflated.
        val list = data ?: return
        when (getItemViewType(position)) {
            4 -> bindTriangle(holder, position, list)
            0 -> bindLeft(holder, list, position)
            2 -> bindRight(holder, list, position)
            1 -> bindMiddle(holder, list, position)
            5 -> bindOneLesson(holder, list, position)
            6 -> bindTwoLesson(holder, list, position)
            // The level-test binder takes no position and reads holder.adapterPosition itself.
            3 -> bindLevelTest(holder, list)
            else -> {}
        }
    }

    /**
     * Each localType maps to its own layout. An unknown type falls back to the middle layout, but
     * onBindViewHolder leaves it unbound because only type 1 reaches bindMiddle.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> LeftViewHolder(LayoutInflater.from(mContext).inflate(R.layout.acx_lesson_list_item_phone_left, parent, false))
            2 -> RightViewHolder(LayoutInflater.from(mContext).inflate(R.layout.acx_lesson_list_item_phone_right, parent, false))
            1 -> MiddleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.acx_lesson_list_item_phone_middle, parent, false))
            3 -> LevelTestViewHolder(LayoutInflater.from(mContext).inflate(R.layout.acx_lesson_list_item_level_test_phone, parent, false))
            4 -> TriangleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.acx_lesson_list_item_triangle_phone, parent, false))
            5 -> OneLessonViewHolder(LayoutInflater.from(mContext).inflate(R.layout.acx_lesson_list_item_phone_one_lesson, parent, false))
            6 -> TwoLessonViewHolder(LayoutInflater.from(mContext).inflate(R.layout.acx_lesson_list_item_phone_two_lesson, parent, false))
            7 -> EmptyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.acx_lesson_list_item_phone_empty, parent, false))
            else -> MiddleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.acx_lesson_list_item_phone_middle, parent, false))
        }
    }

    /**
     * Caches only the frames, spacer and unit titles. The card views for each lesson are looked up
     * in bindLeft on every bind.
     */
    class LeftViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val flFirst: FrameLayout = itemView.findViewById(R.id.flFirst)
        val flSecond: FrameLayout = itemView.findViewById(R.id.flSecond)
        val spaceLeft: Space = itemView.findViewById(R.id.spaceLeft)
        val tvUnitTitle: TextView = itemView.findViewById(R.id.tvUnitTitle)
        val tvUnitDesc: TextView = itemView.findViewById(R.id.tvUnitDesc)
    }

    /**
     * Binds a row that shows two courses of one unit, so data[position].list needs at least two
     * entries. The unit titles fill the header and the top spacer is sized by position. Each card
     * then gets a tap listener and is drawn by AccLessonCardHelper.bindPhoneLessonItem.
     */
    private fun bindLeft(holder: RecyclerView.ViewHolder?, data: MutableList<ACCLessonBean.ACCUnitBean>, position: Int) {
        // A holder of any other type is ignored and nothing is bound.
        if (holder !is LeftViewHolder) return

        val civFirstImg = holder.itemView.findViewById<CircleImageView>(R.id.civFirstImg)
        val ivFirstImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivFirstImgStatus)
        val brvFirst = holder.itemView.findViewById<BreatheView>(R.id.brvFirst)
        val tvFirstLessonName = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonName)
        val tvFirstLessonStartTime = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonStartTime)
        val viewShadowFirst = holder.itemView.findViewById<View>(R.id.viewShadowFirst)

        val civSecondImg = holder.itemView.findViewById<CircleImageView>(R.id.civSecondImg)
        val ivSecondImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivSecondImgStatus)
        val brvSecond = holder.itemView.findViewById<BreatheView>(R.id.brvSecond)
        val tvSecondLessonName = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonName)
        val tvSecondLessonStartTime = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonStartTime)
        val viewShadowSecond = holder.itemView.findViewById<View>(R.id.viewShadowSecond)

        val pbSecond = holder.itemView.findViewById<MyProgressBar>(R.id.pbSecond)
        val tvSecondSingleClass = holder.itemView.findViewById<TextView>(R.id.tvSecondSingleClass)
        val pbFirst = holder.itemView.findViewById<MyProgressBar>(R.id.pbFirst)
        val tvFirstSingleClass = holder.itemView.findViewById<TextView>(R.id.tvFirstSingleClass)

        holder.tvUnitTitle.text = data[position].cnTitle
        holder.tvUnitDesc.text = data[position].enTitle

        // The first row gets 125 dp of top space and every later row gets 45 dp. Both branches
        // reassign layoutParams, so a recycled holder never keeps the height of the row it showed
        // before.
        if (position == 0) {
            val params = holder.spaceLeft.layoutParams
            params.height = AppUtils.dpToPx(mContext, 125.0)
            holder.spaceLeft.layoutParams = params
        } else {
            val params = holder.spaceLeft.layoutParams
            params.height = AppUtils.dpToPx(mContext, 45.0)
            holder.spaceLeft.layoutParams = params
        }

        // The closure captures the bind-time position and indexes the list only when tapped. The
        // row must therefore be rebound whenever items shift, or the tap reaches the wrong unit.
        holder.flFirst.setDebouncedOnClickListener {
            onLessonClick(mContext, data, data[position].list[0], data[position], position)
        }

        // The helper receives the whole list and the position along with the course, its card
        // views, and the frame it draws into.
        AccLessonCardHelper.bindPhoneLessonItem(
            mContext, data, position, data[position].list[0],
            tvFirstLessonName, civFirstImg, ivFirstImgStatus,
            viewShadowFirst, brvFirst, tvFirstLessonStartTime, pbFirst, tvFirstSingleClass,
            holder.flFirst
        )

        // The second card always uses the unit's second course, list[1].
        holder.flSecond.setDebouncedOnClickListener {
            onLessonClick(mContext, data, data[position].list[1], data[position], position)
        }
        AccLessonCardHelper.bindPhoneLessonItem(
            mContext, data, position, data[position].list[1],
            tvSecondLessonName, civSecondImg, ivSecondImgStatus,
            viewShadowSecond, brvSecond, tvSecondLessonStartTime, pbSecond, tvSecondSingleClass,
            holder.flSecond
        )
    }

    /**
     * A middle row shows one lesson on either side. The holder keeps both frames and both name and
     * time labels so that binding can switch which half is visible.
     */
    class MiddleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val flFirst: FrameLayout = itemView.findViewById(R.id.flFirst)
        val flSecond: FrameLayout = itemView.findViewById(R.id.flSecond)
        val tvFirstLessonName: TextView = itemView.findViewById(R.id.tvFirstLessonName)
        val tvSecondLessonName: TextView = itemView.findViewById(R.id.tvSecondLessonName)
        val tvFirstLessonStartTime: TextView = itemView.findViewById(R.id.tvFirstLessonStartTime)
        val tvSecondLessonStartTime: TextView = itemView.findViewById(R.id.tvSecondLessonStartTime)
    }

    /**
     * Binds a row that carries only the unit's first course. The course goes in the first frame
     * when courseBeLeft is 1 and in the second frame otherwise. The branch hides the other half,
     * picks the matching set of card views and attaches the tap listener. One shared
     * bindPhoneLessonItem call then draws the chosen side. No unit title is set for this row type.
     */
    private fun bindMiddle(holder: RecyclerView.ViewHolder?, data: MutableList<ACCLessonBean.ACCUnitBean>, position: Int) {
        if (holder !is MiddleViewHolder) return

        // These are declared without values, so each branch of the if must assign every one of
        // them before the shared bind call. The compiler rejects a branch that misses one.
        val civFirstOrSecondImg: CircleImageView
        val ivStatus: ImageView
        val brvFirstOrSecond: BreatheView
        val tvFirstOrSecondName: TextView
        val tvFirstOrSecondStartTime: TextView
        val viewFirstOrSecondShadow: View
        val progressBar: MyProgressBar
        val singleClassTextView: TextView
        val flFirst: FrameLayout

        // For example, courseBeLeft 1 shows flFirst and the First views, while 0 or any other
        // value shows flSecond and the Second views. Each branch hides the opposite frame and name
        // label.
        if (data[position].courseBeLeft == 1) {
            holder.flFirst.visibility = View.VISIBLE
            holder.flSecond.visibility = View.GONE
            holder.tvFirstLessonName.visibility = View.VISIBLE
            holder.tvSecondLessonName.visibility = View.GONE
            holder.tvSecondLessonStartTime.visibility = View.GONE

            tvFirstOrSecondName = holder.itemView.findViewById(R.id.tvFirstLessonName)
            tvFirstOrSecondStartTime = holder.itemView.findViewById(R.id.tvFirstLessonStartTime)
            viewFirstOrSecondShadow = holder.itemView.findViewById(R.id.viewShadowFirst)
            civFirstOrSecondImg = holder.itemView.findViewById(R.id.civFirstImg)
            ivStatus = holder.itemView.findViewById(R.id.ivFirstImgStatus)
            brvFirstOrSecond = holder.itemView.findViewById(R.id.brvFirst)
            progressBar = holder.itemView.findViewById(R.id.pbFirst)
            singleClassTextView = holder.itemView.findViewById(R.id.tvFirstSingleClass)
            // Despite its name, flFirst holds whichever frame is visible, and that frame is what
            // the helper receives.
            flFirst = holder.flFirst

            flFirst.setDebouncedOnClickListener {
                onLessonClick(mContext, data, data[position].list[0], data[position], position)
            }
        } else {
            holder.flFirst.visibility = View.GONE
            holder.flSecond.visibility = View.VISIBLE
            holder.tvFirstLessonName.visibility = View.GONE
            holder.tvSecondLessonName.visibility = View.VISIBLE
            holder.tvFirstLessonStartTime.visibility = View.GONE

            tvFirstOrSecondName = holder.itemView.findViewById(R.id.tvSecondLessonName)
            tvFirstOrSecondStartTime = holder.itemView.findViewById(R.id.tvSecondLessonStartTime)
            viewFirstOrSecondShadow = holder.itemView.findViewById(R.id.viewShadowSecond)
            civFirstOrSecondImg = holder.itemView.findViewById(R.id.civSecondImg)
            ivStatus = holder.itemView.findViewById(R.id.ivSecondImgStatus)
            brvFirstOrSecond = holder.itemView.findViewById(R.id.brvSecond)
            progressBar = holder.itemView.findViewById(R.id.pbSecond)
            singleClassTextView = holder.itemView.findViewById(R.id.tvSecondSingleClass)
            flFirst = holder.flSecond

            flFirst.setDebouncedOnClickListener {
                // The second frame still opens list[0], the same course the helper draws below.
                onLessonClick(mContext, data, data[position].list[0], data[position], position)
            }
        }
        AccLessonCardHelper.bindPhoneLessonItem(
            mContext,
            data,
            position,
            data[position].list[0],
            tvFirstOrSecondName,
            civFirstOrSecondImg,
            ivStatus,
            viewFirstOrSecondShadow,
            brvFirstOrSecond,
            tvFirstOrSecondStartTime,
            progressBar,
            singleClassTextView,
            flFirst
        )
    }

    /**
     * Has the same fields as MiddleViewHolder and is bound by bindRight with the same
     * side-switching logic.
     */
    class RightViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val flFirst: FrameLayout = itemView.findViewById(R.id.flFirst)
        val flSecond: FrameLayout = itemView.findViewById(R.id.flSecond)
        val tvFirstLessonName: TextView = itemView.findViewById(R.id.tvFirstLessonName)
        val tvSecondLessonName: TextView = itemView.findViewById(R.id.tvSecondLessonName)
        val tvFirstLessonStartTime: TextView = itemView.findViewById(R.id.tvFirstLessonStartTime)
        val tvSecondLessonStartTime: TextView = itemView.findViewById(R.id.tvSecondLessonStartTime)
    }

    /**
     * Binds a right row the same way bindMiddle binds a middle row: courseBeLeft chooses the
     * visible frame, and the first course is drawn there and opened on tap. The two types differ
     * only in the layout inflated for them.
     */
    private fun bindRight(holder: RecyclerView.ViewHolder?, data: MutableList<ACCLessonBean.ACCUnitBean>, position: Int) {
        if (holder !is RightViewHolder) return

        val civFirstOrSecondImg: CircleImageView
        val ivStatus: ImageView
        val brvFirstOrSecond: BreatheView
        val tvFirstOrSecondName: TextView
        val tvFirstOrSecondStartTime: TextView
        val viewFirstOrSecondShadow: View
        val progressBar: MyProgressBar
        val singleClassTextView: TextView
        val flFirst: FrameLayout
        // A courseBeLeft of 1 selects the first frame, and every other value selects the second.
        if (data[position].courseBeLeft == 1) {
            holder.flFirst.visibility = View.VISIBLE
            holder.flSecond.visibility = View.GONE
            holder.tvFirstLessonName.visibility = View.VISIBLE
            holder.tvSecondLessonName.visibility = View.GONE
            holder.tvSecondLessonStartTime.visibility = View.GONE

            tvFirstOrSecondName = holder.itemView.findViewById(R.id.tvFirstLessonName)
            tvFirstOrSecondStartTime = holder.itemView.findViewById(R.id.tvFirstLessonStartTime)
            viewFirstOrSecondShadow = holder.itemView.findViewById(R.id.viewShadowFirst)
            civFirstOrSecondImg = holder.itemView.findViewById(R.id.civFirstImg)
            ivStatus = holder.itemView.findViewById(R.id.ivFirstImgStatus)
            brvFirstOrSecond = holder.itemView.findViewById(R.id.brvFirst)
            progressBar = holder.itemView.findViewById(R.id.pbFirst)
            singleClassTextView = holder.itemView.findViewById(R.id.tvFirstSingleClass)
            flFirst = holder.flFirst

            flFirst.setDebouncedOnClickListener {
                onLessonClick(mContext, data, data[position].list[0], data[position], position)
            }
        } else {
            holder.flFirst.visibility = View.GONE
            holder.flSecond.visibility = View.VISIBLE
            holder.tvFirstLessonName.visibility = View.GONE
            holder.tvSecondLessonName.visibility = View.VISIBLE
            holder.tvFirstLessonStartTime.visibility = View.GONE

            tvFirstOrSecondName = holder.itemView.findViewById(R.id.tvSecondLessonName)
            tvFirstOrSecondStartTime = holder.itemView.findViewById(R.id.tvSecondLessonStartTime)
            viewFirstOrSecondShadow = holder.itemView.findViewById(R.id.viewShadowSecond)
            civFirstOrSecondImg = holder.itemView.findViewById(R.id.civSecondImg)
            ivStatus = holder.itemView.findViewById(R.id.ivSecondImgStatus)
            brvFirstOrSecond = holder.itemView.findViewById(R.id.brvSecond)
            progressBar = holder.itemView.findViewById(R.id.pbSecond)
            singleClassTextView = holder.itemView.findViewById(R.id.tvSecondSingleClass)
            flFirst = holder.flSecond

            flFirst.setDebouncedOnClickListener {
                onLessonClick(mContext, data, data[position].list[0], data[position], position)
            }
        }
        AccLessonCardHelper.bindPhoneLessonItem(
            mContext,
            data,
            position,
            data[position].list[0],
            tvFirstOrSecondName,
            civFirstOrSecondImg,
            ivStatus,
            viewFirstOrSecondShadow,
            brvFirstOrSecond,
            tvFirstOrSecondStartTime,
            progressBar,
            singleClassTextView,
            flFirst
        )
    }

    /**
     * Header row for a unit with one course. Like a left row it carries the unit titles and the
     * spacer, but it has only one card frame.
     */
    class OneLessonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvUnitTitle: TextView = itemView.findViewById(R.id.tvUnitTitle)
        val tvUnitDesc: TextView = itemView.findViewById(R.id.tvUnitDesc)
        val flFirst: FrameLayout = itemView.findViewById(R.id.flFirst)
        val spaceLeft: Space = itemView.findViewById(R.id.spaceLeft)
    }

    /**
     * Binds the unit titles, the top spacer and a single card drawn from list[0]. The card views
     * are looked up on every bind instead of being cached in the holder.
     */
    private fun bindOneLesson(holder: RecyclerView.ViewHolder?, data: MutableList<ACCLessonBean.ACCUnitBean>, position: Int) {
        if (holder !is OneLessonViewHolder) return

        val civFirstImg = holder.itemView.findViewById<CircleImageView>(R.id.civFirstImg)
        val ivFirstImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivFirstImgStatus)
        val brvFirst = holder.itemView.findViewById<BreatheView>(R.id.brvFirst)
        val tvFirstLessonName = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonName)
        val tvFirstLessonStartTime = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonStartTime)
        val viewShadowFirst = holder.itemView.findViewById<View>(R.id.viewShadowFirst)
        val pbFirst = holder.itemView.findViewById<MyProgressBar>(R.id.pbFirst)
        val tvFirstSingleClass = holder.itemView.findViewById<TextView>(R.id.tvFirstSingleClass)

        holder.tvUnitTitle.text = data[position].cnTitle
        holder.tvUnitDesc.text = data[position].enTitle

        // Uses the same spacing as bindLeft: 125 dp for the first row and 45 dp for later rows,
        // reassigned each time so recycled holders are reset.
        if (position == 0) {
            val params = holder.spaceLeft.layoutParams
            params.height = AppUtils.dpToPx(mContext, 125.0)
            holder.spaceLeft.layoutParams = params
        } else {
            val params = holder.spaceLeft.layoutParams
            params.height = AppUtils.dpToPx(mContext, 45.0)
            holder.spaceLeft.layoutParams = params
        }

        holder.flFirst.setDebouncedOnClickListener {
            onLessonClick(mContext, data, data[position].list[0], data[position], position)
        }

        AccLessonCardHelper.bindPhoneLessonItem(
            mContext, data, position, data[position].list[0],
            tvFirstLessonName, civFirstImg, ivFirstImgStatus,
            viewShadowFirst, brvFirst, tvFirstLessonStartTime, pbFirst, tvFirstSingleClass,
            holder.flFirst
        )
    }

    /**
     * Two-course header row. Besides the two card frames it holds a row-level progress bar with id
     * prb, separate from the per-card pbFirst and pbSecond.
     */
    class TwoLessonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val progressBar: MyProgressBar = itemView.findViewById(R.id.prb)
        val flFirst: FrameLayout = itemView.findViewById(R.id.flFirst)
        val flSecond: FrameLayout = itemView.findViewById(R.id.flSecond)
        val spaceLeft: Space = itemView.findViewById(R.id.spaceLeft)
        val tvUnitTitle: TextView = itemView.findViewById(R.id.tvUnitTitle)
        val tvUnitDesc: TextView = itemView.findViewById(R.id.tvUnitDesc)
    }

    /**
     * Works like bindLeft, but also has AccLessonCardHelper.initProgressBar fill the row-level bar
     * from the list and position before the cards from list[0] and list[1] are drawn.
     */
    private fun bindTwoLesson(holder: RecyclerView.ViewHolder?, data: MutableList<ACCLessonBean.ACCUnitBean>, position: Int) {
        if (holder !is TwoLessonViewHolder) return

        val civFirstImg = holder.itemView.findViewById<CircleImageView>(R.id.civFirstImg)
        val ivFirstImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivFirstImgStatus)
        val brvFirst = holder.itemView.findViewById<BreatheView>(R.id.brvFirst)
        val tvFirstLessonName = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonName)
        val tvFirstLessonStartTime = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonStartTime)
        val viewShadowFirst = holder.itemView.findViewById<View>(R.id.viewShadowFirst)
        val pbFirst = holder.itemView.findViewById<MyProgressBar>(R.id.pbFirst)
        val tvFirstSingleClass = holder.itemView.findViewById<TextView>(R.id.tvFirstSingleClass)

        val civSecondImg = holder.itemView.findViewById<CircleImageView>(R.id.civSecondImg)
        val ivSecondImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivSecondImgStatus)
        val brvSecond = holder.itemView.findViewById<BreatheView>(R.id.brvSecond)
        val tvSecondLessonName = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonName)
        val tvSecondLessonStartTime = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonStartTime)
        val viewShadowSecond = holder.itemView.findViewById<View>(R.id.viewShadowSecond)
        val pbSecond = holder.itemView.findViewById<MyProgressBar>(R.id.pbSecond)
        val tvSecondSingleClass = holder.itemView.findViewById<TextView>(R.id.tvSecondSingleClass)

        holder.tvUnitTitle.text = data[position].cnTitle
        holder.tvUnitDesc.text = data[position].enTitle

        // Uses the same 125 dp and 45 dp spacer rule as the other header rows.
        if (position == 0) {
            val params = holder.spaceLeft.layoutParams
            params.height = AppUtils.dpToPx(mContext, 125.0)
            holder.spaceLeft.layoutParams = params
        } else {
            val params = holder.spaceLeft.layoutParams
            params.height = AppUtils.dpToPx(mContext, 45.0)
            holder.spaceLeft.layoutParams = params
        }

        holder.flFirst.setDebouncedOnClickListener {
            onLessonClick(mContext, data, data[position].list[0], data[position], position)
        }

        holder.flSecond.setDebouncedOnClickListener {
            onLessonClick(mContext, data, data[position].list[1], data[position], position)
        }

        // The row-level bar is set up before either card is drawn.
        AccLessonCardHelper.initProgressBar(data, holder.progressBar, position)
        AccLessonCardHelper.bindPhoneLessonItem(
            mContext, data, position, data[position].list[0],
            tvFirstLessonName, civFirstImg, ivFirstImgStatus,
            viewShadowFirst, brvFirst, tvFirstLessonStartTime, pbFirst, tvFirstSingleClass,
            holder.flFirst
        )

        AccLessonCardHelper.bindPhoneLessonItem(
            mContext, data, position, data[position].list[1],
            tvSecondLessonName, civSecondImg, ivSecondImgStatus,
            viewShadowSecond, brvSecond, tvSecondLessonStartTime, pbSecond, tvSecondSingleClass,
            holder.flSecond
        )
    }

    /**
     * Caches only the clickable frame. The other level-test views are looked up in bindLevelTest.
     */
    class LevelTestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val flLevelTest: FrameLayout = itemView.findViewById(R.id.flLevelTest)
    }

    /**
     * Binds a level test from the unit's first course, using holder.adapterPosition rather than a
     * position argument. The name comes from enName. The start-time label and the breathing view
     * are hidden first, and both are then passed to the helper.
     */
    private fun bindLevelTest(holder: RecyclerView.ViewHolder, data: MutableList<ACCLessonBean.ACCUnitBean>) {
        if (holder !is LevelTestViewHolder) return

        // This course object is also the one the tap listener below captures.
        val courseBean = data[holder.adapterPosition].list[0]
        val tvLevelTestName = holder.itemView.findViewById<TextView>(R.id.tvLevelTestName)
        val tvLevelTestStartTime = holder.itemView.findViewById<TextView>(R.id.tvLevelTestStartTime)
        val civLevelTestBottom = holder.itemView.findViewById<CircleImageView>(R.id.civLevelTestBottom)
        val ivLevelTestStatus = holder.itemView.findViewById<ImageView>(R.id.ivLevelTestStatus)
        val viewShadowLevelTest = holder.itemView.findViewById<View>(R.id.viewShadowLevelTest)
        val brvLevelTest = holder.itemView.findViewById<BreatheView>(R.id.brvLevelTest)

        tvLevelTestName.text = courseBean.enName
        // Both views are hidden on every bind, so a recycled holder starts in the same state
        // before the helper draws the card.
        tvLevelTestStartTime.visibility = View.GONE
        brvLevelTest.visibility = View.GONE
        AccLessonCardHelper.bindLevelTest(
            mContext,
            data,
            holder.adapterPosition,
            courseBean,
            civLevelTestBottom,
            ivLevelTestStatus,
            viewShadowLevelTest,
            brvLevelTest,
            tvLevelTestStartTime,
            holder.flLevelTest
        )
        // The position is read again at tap time. The tap is dropped when the holder has no
        // position (NO_POSITION) or when the row there is no longer type 3.
        holder.flLevelTest.setDebouncedOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION && 3 == data[pos].localType) {
                // courseBean is the one captured at bind time, while data and pos reflect the list
                // at tap time.
                AccLessonCardHelper.onLevelTestClicked(mContext, courseBean, data, pos, onItemClick)
            }
        }
    }

    /**
     * Connector row between units. It holds the frame used for the next-unit animation and the
     * arrow image.
     */
    class TriangleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val flTriangle: FrameLayout = itemView.findViewById(R.id.flTriangle)
        val ivNext: ImageView = itemView.findViewById(R.id.ivNext)
    }

    /**
     * Styles the connector from the first course of the next row. When that course has lockStatus
     * 1 the arrow is the light image. The next-unit animation plays when that course is also in
     * progress and its lockAnimationStatus is not 1. A triangle in the last position gets the
     * regular arrow and no animation.
     */
    private fun bindTriangle(holder: RecyclerView.ViewHolder?, position: Int, data: MutableList<ACCLessonBean.ACCUnitBean>) {
        if (holder !is TriangleViewHolder) return
        // Both checks guard data[position + 1]. Here itemCount equals data.size, because binding
        // only happens with a non-null list.
        if (position != itemCount - 1) {
            if (data[position + 1].list[0].lockStatus == 1) {
                if (data[position + 1].list[0].isNowProgress) {
                    // For example, a next course with lockStatus 1, isNowProgress true and
                    // lockAnimationStatus 0 plays showNextUnitAnim on flTriangle. A
                    // lockAnimationStatus of 1 skips it.
                    if (1 != data[position + 1].list[0].lockAnimationStatus) {
                        AccLessonCardHelper.showNextUnitAnim(mContext, holder.flTriangle)
                    }
                }
            }
        }
        // This is the same bound written as position + 1 < itemCount. The image is set in every
        // branch, so a recycled holder never keeps the previous arrow.
        if (position + 1 < itemCount) {
            if (data[position + 1].list[0].lockStatus == 1) {
                holder.ivNext.setImageResource(R.drawable.acc_icon_next_unit_phone_light)
            } else {
                holder.ivNext.setImageResource(R.drawable.acc_icon_next_unit_phone)
            }
        } else {
            holder.ivNext.setImageResource(R.drawable.acc_icon_next_unit_phone)
        }
    }

    /**
     * Shared tap path for lesson cards. It stores the tapped row's unit in currentUnit before
     * delegating to AccLessonCardHelper.onLessonClicked with onItemClick, so currentUnit is
     * already updated when the helper runs.
     */
    private fun onLessonClick(context: Context, data: MutableList<ACCLessonBean.ACCUnitBean>?, courseBean: ACCLessonBean.ACCCourseBean, unitBean: ACCLessonBean.ACCUnitBean, adapterPosition: Int) {
        // Every caller passes unitBean as data[adapterPosition], so reading the unit from the list
        // gives the same row's value.
        currentUnit = data?.get(adapterPosition)!!.unit

        AccLessonCardHelper.onLessonClicked(context, data, courseBean, unitBean, adapterPosition, onItemClick)
    }

    /**
     * Type 7 rows inflate their layout, but nothing is ever bound to them.
     */
    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
