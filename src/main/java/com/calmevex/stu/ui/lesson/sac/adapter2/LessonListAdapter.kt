/*
 * Builds a vertical lesson map in a RecyclerView from ACCNewLessonBean rows, where each row's
 * localType picks both the layout and the bind routine. getItemViewType reads localType,
 * onCreateViewHolder inflates the matching layout into a small holder class, and onBindViewHolder
 * sends each row to one bind method per type. Each bind method fills the unit headings or lesson
 * slots, then hands each lesson slot's views to AccLessonHelper.bindLessonItemGuarded. Taps on a
 * slot go through ViewClickUtils debouncing to AccLessonHelper.onLessonClick. Which index of a
 * row's list a slot reads is fixed per type, so each row's list must hold as many lessons as its
 * type uses.
 */
package com.calmevex.stu.ui.lesson.sac.adapter2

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
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.widget.BreatheView
import com.calmevex.stu.widget.CircleImageView
import com.calmevex.stu.widget.MyProgressBar

// View types: 0 left unit, 1 lesson pair, 2 right lesson, 4 triangle, 5 one lesson, 6 two lessons, 7 empty
class LessonListAdapter(private val context: Context, private val lessons: List<ACCNewLessonBean>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holder for type 0 rows: two lesson slots, a unit heading and a left spacer whose height
     * bindLeftUnit sets from the row position.
     */
    class LeftUnitViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val firstLayout: FrameLayout = view.findViewById(R.id.flFirst)
        val secondLayout: FrameLayout = view.findViewById(R.id.flSecond)
        val leftSpace: Space = view.findViewById(R.id.spaceLeft)
        val titleView: TextView = view.findViewById(R.id.tvUnitTitle)
        val descView: TextView = view.findViewById(R.id.tvUnitDesc)
    }

    /**
     * Holder for type 2 rows; bindRightLesson shows only one of its two slots on each bind, chosen
     * by courseBeLeft.
     */
    class RightLessonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val firstLayout: FrameLayout = view.findViewById(R.id.flFirst)
        val secondLayout: FrameLayout = view.findViewById(R.id.flSecond)
        val firstName: TextView = view.findViewById(R.id.tvFirstLessonName)
        val secondName: TextView = view.findViewById(R.id.tvSecondLessonName)
        val firstStartTime: TextView = view.findViewById(R.id.tvFirstLessonStartTime)
        val secondStartTime: TextView = view.findViewById(R.id.tvSecondLessonStartTime)
    }

    /**
     * Holder for type 1 and for every type onCreateViewHolder does not list, including the -1
     * fallback; it has the same views as RightLessonViewHolder but inflates a different layout.
     */
    class LessonPairViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val firstLayout: FrameLayout = view.findViewById(R.id.flFirst)
        val secondLayout: FrameLayout = view.findViewById(R.id.flSecond)
        val firstName: TextView = view.findViewById(R.id.tvFirstLessonName)
        val secondName: TextView = view.findViewById(R.id.tvSecondLessonName)
        val firstStartTime: TextView = view.findViewById(R.id.tvFirstLessonStartTime)
        val secondStartTime: TextView = view.findViewById(R.id.tvSecondLessonStartTime)
    }
    /**
     * Holder for type 4 connector rows; bindTriangle animates triangleLayout and swaps nextIcon
     * based on the row after it.
     */
    class TriangleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val triangleLayout: FrameLayout = view.findViewById(R.id.flTriangle)
        val nextIcon: ImageView = view.findViewById(R.id.ivNext)
    }

    /**
     * Holder for type 6 rows: unit heading, spacer, two lesson slots and a row-level progress bar
     * that AccLessonHelper.setProgressBarStyle styles.
     */
    class TwoLessonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val progressBar: MyProgressBar = view.findViewById(R.id.prb)
        val firstLayout: FrameLayout = view.findViewById(R.id.flFirst)
        val secondLayout: FrameLayout = view.findViewById(R.id.flSecond)
        val leftSpace: Space = view.findViewById(R.id.spaceLeft)
        val titleView: TextView = view.findViewById(R.id.tvUnitTitle)
        val descView: TextView = view.findViewById(R.id.tvUnitDesc)
    }

    /**
     * Holder for type 5 rows: unit heading, spacer and a single lesson slot.
     */
    class OneLessonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tvUnitTitle)
        val descView: TextView = view.findViewById(R.id.tvUnitDesc)
        val firstLayout: FrameLayout = view.findViewById(R.id.flFirst)
        val leftSpace: Space = view.findViewById(R.id.spaceLeft)
    }

    fun setSelectedPosition(pos: Int) {}

    /**
     * A null list counts as zero rows, so RecyclerView never asks for a type or a bind when no
     * data was given.
     */
    override fun getItemCount(): Int {
        return lessons?.size ?: 0
    }

    /**
     * The type comes straight from the row's localType; -1 is the fallback when the chain yields
     * null, and onCreateViewHolder maps it to LessonPairViewHolder through its else branch.
     */
    override fun getItemViewType(position: Int): Int {
        return lessons?.get(position)?.localType ?: -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Guard for the nullable list, so that each bind method below can take a non-null List.
        if (lessons == null) {
            return
        }
        // Dispatch by view type; type 7 and any value not tested here reach no bind method, so
        // those rows keep their freshly inflated layout. Each test calls getItemViewType again and
        // gets the same localType.
        if (getItemViewType(position) == 4) {
            bindTriangle(holder, position, lessons)
        } else if (getItemViewType(position) == 0) {
            bindLeftUnit(holder, lessons, position)
        } else if (getItemViewType(position) == 2) {
            bindRightLesson(holder, lessons, position)
        } else if (getItemViewType(position) == 1) {
            bindLessonPair(holder, lessons, position)
        } else if (getItemViewType(position) == 5) {
            bindOneLesson(holder, lessons, position)
        } else if (getItemViewType(position) == 6) {
            bindTwoLessons(holder, lessons, position)
        }
    }

    /**
     * Binds a type 6 row: heading texts, spacer height, taps, the row progress bar and two slots
     * filled from list[0] and list[1]. The row's list therefore needs at least two lessons, or the
     * indexing throws.
     */
    private fun bindTwoLessons(holder: RecyclerView.ViewHolder, lessons: List<ACCNewLessonBean>, position: Int) {
        // Skips binding when the holder is not a TwoLessonViewHolder, which also makes the cast
        // below always succeed.
        if (holder !is TwoLessonViewHolder) {
            return
        }
        // The slot views are looked up from itemView on each bind rather than stored in the
        // holder; each group of eight goes to bindLessonItemGuarded as one set.
        val _civTwoLessonFirst = holder.itemView.findViewById<CircleImageView>(R.id.civFirstImg)
        val _ivTwoLessonFirstImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivFirstImgStatus)
        val _brvTwoLessonFirst = holder.itemView.findViewById<BreatheView>(R.id.brvFirst)
        val _tvTwoLessonFirstName = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonName)
        val _tvTwoLessonFirstStartTime = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonStartTime)
        val _viewTwoLessonShadowFirst= holder.itemView.findViewById<View>(R.id.viewShadowFirst)
        val _progressBarTwoLessonFirst= holder.itemView.findViewById<MyProgressBar>(R.id.pbFirst)
        val _tvTwolessonFirstSingleClass= holder.itemView.findViewById<TextView>(R.id.tvFirstSingleClass)

        // The second slot's views match the first group one for one, with Second in place of First
        // in their ids.
        val _civTwoLessonSecond = holder.itemView.findViewById<CircleImageView>(R.id.civSecondImg)
        val _ivTwoLessonSecondImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivSecondImgStatus);
        val _brvTwoLessonSecond = holder.itemView.findViewById<BreatheView>(R.id.brvSecond)
        val _tvTwoLessonSecondName = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonName)
        val _tvTwoLessonSecondStartTime = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonStartTime)
        val _viewTwoLessonShadowSecond= holder.itemView.findViewById<View>(R.id.viewShadowSecond)
        val _progressBarTwoLessonSecond= holder.itemView.findViewById<MyProgressBar>(R.id.pbSecond)
        val _tvTwolessonSecondSingleClass = holder.itemView.findViewById<TextView>(R.id.tvSecondSingleClass);

        val viewHolder = holder as TwoLessonViewHolder
        // cnTitle fills the heading and enTitle the line under it.
        viewHolder.titleView.text = lessons[position].cnTitle
        viewHolder.descView.text = lessons[position].enTitle
        // The row at position 0 gets a 125 dp left spacer and every other row 45 dp. The params
        // are read, changed and set back, so that assigning layoutParams makes the view lay itself
        // out again with the new height.
        if (position == 0) {
            val params = viewHolder.leftSpace.layoutParams
            params.height = AppUtils.dpToPx(context, 125.0)
            viewHolder.leftSpace.layoutParams = params
        } else {
            val params = viewHolder.leftSpace.layoutParams
            params.height = AppUtils.dpToPx(context, 45.0)
            viewHolder.leftSpace.layoutParams = params

        }
        // A tap on a slot passes the whole list, the tapped lesson, its parent row and the row
        // position to onLessonClick. The lambda captures position at bind time and is set again on
        // every bind.
        ViewClickUtils.setDebouncedClick(viewHolder.firstLayout) {
            AccLessonHelper.onLessonClick(context, lessons, lessons[position].list[0], lessons[position], position)
        }
        ViewClickUtils.setDebouncedClick(viewHolder.secondLayout) {
            AccLessonHelper.onLessonClick(context, lessons,  lessons[position].list[1],lessons[position],  position)
        }
        // Only type 6 rows style a row-level progress bar; the helper gets the full list and the
        // position rather than a single row.
        AccLessonHelper.setProgressBarStyle(lessons, viewHolder.progressBar, position)

        // The first slot is bound from list[0], together with the full list, the position, its
        // eight views and its FrameLayout.
        AccLessonHelper.bindLessonItemGuarded(
            context,
            lessons,position,lessons[position].list[0],
            _tvTwoLessonFirstName, _civTwoLessonFirst, _ivTwoLessonFirstImgStatus, _viewTwoLessonShadowFirst, _brvTwoLessonFirst,
            _tvTwoLessonFirstStartTime, _progressBarTwoLessonFirst, _tvTwolessonFirstSingleClass,
            viewHolder.firstLayout
        )
        // Same call for the second slot, using list[1] and the Second views.
        AccLessonHelper.bindLessonItemGuarded(
            context,
            lessons, position,lessons[position].list[1],
            _tvTwoLessonSecondName, _civTwoLessonSecond, _ivTwoLessonSecondImgStatus, _viewTwoLessonShadowSecond, _brvTwoLessonSecond,
            _tvTwoLessonSecondStartTime, _progressBarTwoLessonSecond, _tvTwolessonSecondSingleClass,
            viewHolder.secondLayout
        )
    }

    /**
     * Holder for type 7 rows; it exposes no views because onBindViewHolder never binds this type.
     */
    class EmptyViewHolder(v: View) : RecyclerView.ViewHolder(v)


    /**
     * Maps a view type to a layout and a holder class. Inflating with the parent and attachToRoot
     * false gives the row its layout params from the parent but leaves attaching it to
     * RecyclerView. Type 1, -1 and any other unlisted number fall to the else branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val holder : RecyclerView.ViewHolder
        when (i) {
            4 -> {
                holder =  TriangleViewHolder(LayoutInflater.from(context).inflate(R.layout.acc_lesson_list_item_triangle_phone, parent, false))
            }
            0 -> {
                holder =  LeftUnitViewHolder(LayoutInflater.from(context).inflate(R.layout.acc_lesson_list_item_phone_left, parent, false))
            }
            7 -> {
                holder =  EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.sac_lesson_list_item_phone_empty, parent, false))
            }
            2 -> {
                holder =  RightLessonViewHolder(LayoutInflater.from(context).inflate(R.layout.acc_lesson_list_item_phone_right, parent, false))
            }
            6 -> {
                holder =  TwoLessonViewHolder(LayoutInflater.from(context).inflate(R.layout.sac_lesson_list_item_phone_two_lesson, parent, false))
            }
            5 -> {
                holder =  OneLessonViewHolder(LayoutInflater.from(context).inflate(R.layout.sac_lesson_list_item_phone_one_lesson, parent, false))
            }
            else -> {
                holder =  LessonPairViewHolder(LayoutInflater.from(context).inflate(R.layout.item_acc_unit_detail_phone, parent, false))
            }
        }
        return holder
    }



    /**
     * Binds a type 0 row: heading texts, taps, spacer and two slots from list[0] and list[1], like
     * bindTwoLessons but with no row progress bar. The row's list needs at least two lessons.
     */
    private fun bindLeftUnit(holder: RecyclerView.ViewHolder, lessons: List<ACCNewLessonBean>, position: Int) {
        if (holder !is LeftUnitViewHolder) {
            return
        }
        // First slot's views, fetched from itemView on every bind.
        val _civLeftFirst = holder.itemView.findViewById<CircleImageView>(R.id.civFirstImg)
        val _ivFirstImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivFirstImgStatus)
        val _brvLeftFirst = holder.itemView.findViewById<BreatheView>(R.id.brvFirst)
        val _tvLeftFirstName = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonName)
        val _tvLeftFirstStartTime = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonStartTime)
        val _viewLeftShadowFirst= holder.itemView.findViewById<View>(R.id.viewShadowFirst)
        val _progressBarLeftFirst= holder.itemView.findViewById<MyProgressBar>(R.id.pbFirst)
        val _tvFirstSingleClass = holder.itemView.findViewById<TextView>(R.id.tvFirstSingleClass)

        // Second slot's views, the same eight as above with Second ids.
        val _civLeftSecond = holder.itemView.findViewById<CircleImageView>(R.id.civSecondImg)
        val _ivSecondImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivSecondImgStatus);
        val _brvLeftSecond = holder.itemView.findViewById<BreatheView>(R.id.brvSecond)
        val _tvLeftSecondName = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonName)
        val _tvLeftSecondStartTime = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonStartTime)
        val _viewLeftShadowSecond= holder.itemView.findViewById<View>(R.id.viewShadowSecond)
        val _progressBarLeftSecond= holder.itemView.findViewById<MyProgressBar>(R.id.pbSecond)
        val _tvSecondSingleClass = holder.itemView.findViewById<TextView>(R.id.tvSecondSingleClass);


        val viewHolder = holder as LeftUnitViewHolder
        viewHolder.titleView.text = lessons[position].cnTitle
        viewHolder.descView.text = lessons[position].enTitle

        // A tap on either slot reports that slot's own lesson along with the row and its position.
        ViewClickUtils.setDebouncedClick(viewHolder.firstLayout) {
            AccLessonHelper.onLessonClick(context, lessons, lessons[position].list[0], lessons[position], position)
        }
        ViewClickUtils.setDebouncedClick(viewHolder.secondLayout) {
            AccLessonHelper.onLessonClick(context, lessons, lessons[position].list[1], lessons[position], position)
        }
        // Same spacer rule as types 5 and 6: 125 dp at position 0, 45 dp elsewhere.
        if (position == 0) {
            val params = viewHolder.leftSpace.layoutParams
            params.height = AppUtils.dpToPx(context, 125.0)
            viewHolder.leftSpace.layoutParams = params

        } else {
            val params = viewHolder.leftSpace.layoutParams
            params.height = AppUtils.dpToPx(context, 45.0)
            viewHolder.leftSpace.layoutParams = params
        }

        // Fills the first slot from list[0].
        AccLessonHelper.bindLessonItemGuarded(
            context,
            lessons,position, lessons[position].list[0],
            _tvLeftFirstName, _civLeftFirst, _ivFirstImgStatus, _viewLeftShadowFirst, _brvLeftFirst,
            _tvLeftFirstStartTime, _progressBarLeftFirst, _tvFirstSingleClass, viewHolder.firstLayout
        )
        // Fills the second slot from list[1].
        AccLessonHelper.bindLessonItemGuarded(
            context,
            lessons,position, lessons[position].list[1],
            _tvLeftSecondName, _civLeftSecond, _ivSecondImgStatus, _viewLeftShadowSecond, _brvLeftSecond,
            _tvLeftSecondStartTime, _progressBarLeftSecond, _tvSecondSingleClass, viewHolder.secondLayout
        )
    }



    /**
     * Binds a type 4 connector row by reading only the first lesson of the next row. A lockStatus
     * of 1 there chooses the light icon, and it can also start the unit animation.
     */
    private fun bindTriangle(holder: RecyclerView.ViewHolder, position: Int, lessons: List<ACCNewLessonBean>) {
        if (holder !is TriangleViewHolder) {
            return
        }
        // Animate when the next unit's first lesson is locked but currently in progress
        if (position != itemCount - 1 &&
            lessons[position + 1].list[0].lockStatus == 1
            && lessons[position + 1].list[0].isNowProgress
            && 1 != lessons[position + 1].list[0]?.lockAnimationStatus) {
            // Example: if the next row's first lesson has lockStatus 1, isNowProgress true and
            // lockAnimationStatus 0, the animation runs on triangleLayout; with
            // lockAnimationStatus 1 it is skipped. The position test comes first so that
            // lessons[position + 1] is only read when a next row exists.
            AccLessonHelper.showNextUnitAnimation(context, holder.triangleLayout)
        }
        // This is the same bound as the test above, so a triangle in the last row always gets the
        // plain icon. Both branches set an image, so a recycled holder never keeps the icon of the
        // row it showed before.
        if (position+1 < itemCount && lessons[position + 1].list[0].lockStatus == 1) {
            holder.nextIcon.setImageResource(R.drawable.acc_icon_next_unit_phone_light)
        } else {
            holder.nextIcon.setImageResource(R.drawable.acc_icon_next_unit_phone)
        }
    }


    /**
     * Binds a type 2 row that shows one lesson, list[0], in either the first or the second slot.
     * The branch picks the eight slot views and the FrameLayout, and one bindLessonItemGuarded
     * call then fills them.
     */
    private fun bindRightLesson(holder: RecyclerView.ViewHolder, lessons: List<ACCNewLessonBean>, position: Int) {
        if (holder !is RightLessonViewHolder) {
            return
        }
        // These locals are declared without values; each branch of the if below assigns all nine,
        // which Kotlin requires before the shared call can read them.
        var _civLeftFirst : CircleImageView
        var _ivFirstImgStatus : ImageView
        var _brvLeftFirst : BreatheView
        var _tvLeftFirstName : TextView
        var _tvLeftFirstStartTime : TextView
        var _viewLeftShadowFirst : View
        var _progressBarLeftFirst : MyProgressBar
        var _tvFirstSingleClass : TextView
        var _flFirst : FrameLayout
        // courseBeLeft 1 shows the first slot and hides the second. Any other value, 0 for
        // example, shows the second slot instead, which is still filled from list[0].
        if (lessons[position].courseBeLeft == 1) {
            val viewHolder = holder as RightLessonViewHolder
            viewHolder.firstLayout.visibility = View.VISIBLE
            viewHolder.secondLayout.visibility = View.GONE
            viewHolder.firstName.visibility = View.VISIBLE
            viewHolder.secondName.visibility = View.GONE
            viewHolder.secondStartTime.visibility = View.GONE
            _civLeftFirst = holder.itemView.findViewById<CircleImageView>(R.id.civFirstImg)
            _ivFirstImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivFirstImgStatus)
            _brvLeftFirst = holder.itemView.findViewById<BreatheView>(R.id.brvFirst)
            _tvLeftFirstName = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonName)
            _tvLeftFirstStartTime = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonStartTime)
            _viewLeftShadowFirst= holder.itemView.findViewById<View>(R.id.viewShadowFirst)
            _progressBarLeftFirst= holder.itemView.findViewById<MyProgressBar>(R.id.pbFirst)
            _tvFirstSingleClass= holder.itemView.findViewById<TextView>(R.id.tvFirstSingleClass)
            _flFirst = viewHolder.firstLayout
            // The tap target is the slot that was just made visible.
            ViewClickUtils.setDebouncedClick(viewHolder.firstLayout) {
                AccLessonHelper.onLessonClick(context, lessons, lessons[position].list[0], lessons[position], position)
            }
        } else {
            val viewHolder = holder as RightLessonViewHolder
            viewHolder.firstLayout.visibility = View.GONE
            viewHolder.secondLayout.visibility = View.VISIBLE
            viewHolder.firstName.visibility = View.GONE
            viewHolder.firstStartTime.visibility = View.GONE
            viewHolder.secondName.visibility = View.VISIBLE
            // The second slot's views go into the same locals, so the shared call below writes to
            // whichever slot is visible.
            _civLeftFirst = holder.itemView.findViewById<CircleImageView>(R.id.civSecondImg)
            _ivFirstImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivSecondImgStatus)
            _brvLeftFirst = holder.itemView.findViewById<BreatheView>(R.id.brvSecond)
            _tvLeftFirstName = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonName)
            _tvLeftFirstStartTime = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonStartTime)
            _viewLeftShadowFirst= holder.itemView.findViewById<View>(R.id.viewShadowSecond)
            _progressBarLeftFirst= holder.itemView.findViewById<MyProgressBar>(R.id.pbSecond)
            _tvFirstSingleClass= holder.itemView.findViewById<TextView>(R.id.tvSecondSingleClass)
            _flFirst = viewHolder.secondLayout
            ViewClickUtils.setDebouncedClick(viewHolder.secondLayout) {
                AccLessonHelper.onLessonClick(context, lessons, lessons[position].list[0], lessons[position], position)
            }
        }

        // Binds the row's only lesson, list[0], into the slot chosen above; the list must not be
        // empty.
        AccLessonHelper.bindLessonItemGuarded(
            context,
            lessons,position,lessons[position].list[0],
            _tvLeftFirstName, _civLeftFirst, _ivFirstImgStatus, _viewLeftShadowFirst, _brvLeftFirst,
            _tvLeftFirstStartTime, _progressBarLeftFirst, _tvFirstSingleClass, _flFirst
        )
    }


    /**
     * Binds type 1 rows the same way bindRightLesson binds type 2, but on the
     * item_acc_unit_detail_phone layout; onBindViewHolder calls it only for type 1.
     */
    private fun bindLessonPair(holder: RecyclerView.ViewHolder, lessons: List<ACCNewLessonBean>, position: Int) {
        if (holder !is LessonPairViewHolder) {
            return
        }
        var _civLeftFirst : CircleImageView
        var _ivFirstImgStatus : ImageView
        var _brvLeftFirst : BreatheView
        var _tvLeftFirstName : TextView
        var _tvLeftFirstStartTime : TextView
        var _viewLeftShadowFirst : View
        var _progressBarLeftFirst : MyProgressBar
        var _tvFirstSingleClass : TextView
        var _flFirst : FrameLayout
        // Same slot choice as bindRightLesson: courseBeLeft 1 picks the first slot and any other
        // value the second.
        if (lessons[position].courseBeLeft == 1) {
            val viewHolder = holder as LessonPairViewHolder
            viewHolder.firstLayout.visibility = View.VISIBLE
            viewHolder.secondLayout.visibility = View.GONE
            viewHolder.firstName.visibility = View.VISIBLE
            viewHolder.secondName.visibility = View.GONE
            viewHolder.secondStartTime.visibility = View.GONE

            _civLeftFirst = holder.itemView.findViewById<CircleImageView>(R.id.civFirstImg)
            _ivFirstImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivFirstImgStatus)
            _brvLeftFirst = holder.itemView.findViewById<BreatheView>(R.id.brvFirst)
            _tvLeftFirstName = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonName)
            _tvLeftFirstStartTime = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonStartTime)
            _viewLeftShadowFirst= holder.itemView.findViewById<View>(R.id.viewShadowFirst)
            _progressBarLeftFirst= holder.itemView.findViewById<MyProgressBar>(R.id.pbFirst)
            _tvFirstSingleClass= holder.itemView.findViewById<TextView>(R.id.tvFirstSingleClass)
            _flFirst = viewHolder.firstLayout
            ViewClickUtils.setDebouncedClick(viewHolder.firstLayout) {
                AccLessonHelper.onLessonClick(context, lessons, lessons[position].list[0], lessons[position], position)
            }
        } else {
            val viewHolder = holder as LessonPairViewHolder
            viewHolder.firstLayout.visibility = View.GONE
            viewHolder.secondLayout.visibility = View.VISIBLE
            viewHolder.firstName.visibility = View.GONE
            viewHolder.firstStartTime.visibility = View.GONE
            viewHolder.secondName.visibility = View.VISIBLE

            // The second slot's views reuse the first-slot locals, so the single binding call
            // below works for either side.
            _civLeftFirst = holder.itemView.findViewById<CircleImageView>(R.id.civSecondImg)
            _ivFirstImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivSecondImgStatus)
            _brvLeftFirst = holder.itemView.findViewById<BreatheView>(R.id.brvSecond)
            _tvLeftFirstName = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonName)
            _tvLeftFirstStartTime = holder.itemView.findViewById<TextView>(R.id.tvSecondLessonStartTime)
            _viewLeftShadowFirst= holder.itemView.findViewById<View>(R.id.viewShadowSecond)
            _progressBarLeftFirst= holder.itemView.findViewById<MyProgressBar>(R.id.pbSecond)
            _tvFirstSingleClass= holder.itemView.findViewById<TextView>(R.id.tvSecondSingleClass)
            _flFirst = viewHolder.secondLayout
            // The visible second slot opens list[0], the row's only lesson.
            ViewClickUtils.setDebouncedClick(viewHolder.secondLayout) {
                AccLessonHelper.onLessonClick(context, lessons, lessons[position].list[0], lessons[position], position)
            }
        }

        // Fills whichever slot was chosen above from list[0].
        AccLessonHelper.bindLessonItemGuarded(
            context,
            lessons,position,lessons[position].list[0],
            _tvLeftFirstName, _civLeftFirst, _ivFirstImgStatus, _viewLeftShadowFirst, _brvLeftFirst,
            _tvLeftFirstStartTime, _progressBarLeftFirst, _tvFirstSingleClass, _flFirst
        )
    }


    /**
     * Binds a type 5 row: heading, spacer and one slot filled from list[0], so the row's list must
     * not be empty.
     */
    private fun bindOneLesson(holder: RecyclerView.ViewHolder, lessons: List<ACCNewLessonBean>, position: Int) {
        if (holder !is OneLessonViewHolder) {
            return
        }
        // The is-check above smart-casts holder, so viewHolder needs no cast.
        val viewHolder = holder
        val _civFirst = holder.itemView.findViewById<CircleImageView>(R.id.civFirstImg)
        val _ivFirstImgStatus = holder.itemView.findViewById<ImageView>(R.id.ivFirstImgStatus)
        val _brvFirst = holder.itemView.findViewById<BreatheView>(R.id.brvFirst)
        val _tvFirstName = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonName)
        val _tvFirstStartTime = holder.itemView.findViewById<TextView>(R.id.tvFirstLessonStartTime)
        val _viewShadowFirst = holder.itemView.findViewById<View>(R.id.viewShadowFirst)
        val _tvFirstSingleClass= holder.itemView.findViewById<TextView>(R.id.tvFirstSingleClass)
        val _progressBarFirst = holder.itemView.findViewById<MyProgressBar>(R.id.pbFirst)

        // The headings come from the row's cnTitle and enTitle, as in the two-slot unit rows.
        viewHolder.titleView.text = lessons[position].cnTitle
        viewHolder.descView.text = lessons[position].enTitle
        // Spacer rule shared with types 0 and 6: 125 dp for position 0, 45 dp otherwise.
        if (position == 0) {
            val params = viewHolder.leftSpace.layoutParams
            params.height = AppUtils.dpToPx(context, 125.0)
            viewHolder.leftSpace.layoutParams = params
        } else {
            val params = viewHolder.leftSpace.layoutParams
            params.height = AppUtils.dpToPx(context, 45.0)
            viewHolder.leftSpace.layoutParams = params
        }
        // A tap on the single slot opens list[0] with its row and position.
        ViewClickUtils.setDebouncedClick(viewHolder.firstLayout) {
            AccLessonHelper.onLessonClick(context, lessons, lessons[position].list[0], lessons[position], position)
        }
        // The slot's eight views and its FrameLayout go to the helper together with the whole list
        // and this position.
        AccLessonHelper.bindLessonItemGuarded(
            context,
            lessons,position,lessons[position].list[0],
            _tvFirstName, _civFirst, _ivFirstImgStatus, _viewShadowFirst, _brvFirst,
            _tvFirstStartTime, _progressBarFirst, _tvFirstSingleClass, viewHolder.firstLayout
        )
    }

}
