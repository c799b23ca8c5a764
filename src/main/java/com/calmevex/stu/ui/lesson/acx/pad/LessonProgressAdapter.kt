/*
 * Draws the tablet lesson-progress path as a list of rows, one per unit, where each unit's
 * localType picks both the row layout and the binding. onCreateViewHolder maps the type to a
 * layout and holder class, and onBindViewHolder sets only the progress-bar rows (types 0 and 1)
 * and the triangle row (type 4). Whether a bar shows 100 or 0 depends on the lockStatus and
 * isNowProgress flags of this unit's entries and of the next unit's first entry. So a bar row
 * reads both the unit at its position and the one after it.
 */
package com.calmevex.stu.ui.lesson.acx.pad

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Space
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calmevex.stu.R
import com.calmevex.stu.bean.ACCLessonBean
import com.calmevex.stu.widget.MyProgressBar

/**
 *
 * description 课程进度列表的适配器(pad展示方式)
 *
 */
class LessonProgressAdapter (private val context: Context, private val units: List<ACCLessonBean.ACCUnitBean>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null units list gives zero rows, so RecyclerView asks for no holders or bindings.
     */
    override fun getItemCount(): Int {
        return units?.size ?: 0
    }

    /**
     * The type comes from the unit's localType. It is -1 when the list or localType is null, and
     * onCreateViewHolder's else branch then builds a middle row.
     */
    override fun getItemViewType(position: Int): Int {
        return units?.get(position)?.localType ?: -1
    }

    /**
     * The type is checked again against the holder class before any cast-dependent call. A holder
     * that does not match its type is left unbound instead of throwing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        units ?: return
        if (getItemViewType(position) == 4) {  // 三角形的位置
            if (holder !is TriangleViewHolder) {
                return
            }
            // The triangle is kept in layout but hidden, so it still takes its space.
            holder.triangleLayout.visibility = View.INVISIBLE
        } else if (getItemViewType(position) == 0) { // 左边弯曲的连线
            if (holder !is LeftProgressViewHolder) {
                return
            }
            holder.firstProgressBar.setRotateDegree(24.0)
            holder.secondProgressBar.setRotateDegree(24.0)
            holder.firstProgressBar.setType(0)
            holder.secondProgressBar.setType(2)
            // Example: if list[1].lockStatus is 1 and list[0].isNowProgress is false, the first
            // bar is full (100). If either condition fails, it is empty (0). A left row therefore
            // needs at least two entries in its unit.
            if (units[position].list[1].lockStatus == 1 && !units[position].list[0].isNowProgress) {
                holder.firstProgressBar.setCurrentProgress(100f)
            } else {
                holder.firstProgressBar.setCurrentProgress(0f)
            }
            // The second bar looks ahead to the next unit's first entry. It is full only when that
            // entry has lockStatus 1 and this unit's second entry is not the current one.
            if (units[position + 1].list.get(0).lockStatus == 1 && !units[position].list[1].isNowProgress) {
                holder.secondProgressBar.setCurrentProgress(100f)
            } else {
                holder.secondProgressBar.setCurrentProgress(0f)
            }
        } else if (getItemViewType(position) == 2) { // 右边弯曲的连线
            // Right rows are only matched to their holder; nothing is set on them.
            if (holder !is RightProgressViewHolder) {
                return
            }
        } else if (getItemViewType(position) == 1) {
            if (holder !is MiddleProgressViewHolder) {
                return
            }
            holder.progressBar.setRotateDegree(24.0)
            // courseBeLeft == 1 selects bar type 0, and any other value selects type 2.
            if (units[position].courseBeLeft == 1) {
                holder.progressBar.setType(0)
            } else {
                holder.progressBar.setType(2)
            }
            // This uses the same full-or-empty rule as the left row. It checks the next unit's
            // first entry for lockStatus 1 and requires that this unit's first entry is not the
            // current one.
            if (units[position + 1].list[0].lockStatus == 1 && !units[position].list[0].isNowProgress) {
                holder.progressBar.setCurrentProgress(100f)
            } else {
                holder.progressBar.setCurrentProgress(0f)
            }

        }
    }

    /**
     * Each type gets one layout. Type 3 is the level-test row, 5 and 6 are the blank one- and
     * two-lesson rows, and 7 is the empty row. Any other value, including -1, falls back to the
     * middle row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.acx_lesson_list_item_progress_tablet_left, parent, false)
                LeftProgressViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.acx_lesson_list_item_progress_tablet_middle, parent, false)
                MiddleProgressViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.acx_lesson_list_item_progress_tablet_right, parent, false)
                RightProgressViewHolder(view)
            }
            4 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.acx_lesson_list_item_triangle_tablet, parent, false)
                TriangleViewHolder(view)
            }
            5 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.acx_lesson_list_item_tablet_blank_one_lesson, parent, false)
                BlankOneLessonViewHolder(view)
            }
            6 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.acx_lesson_list_item_tablet_blank_two_lesson, parent, false)
                BlankTwoLessonViewHolder(view)
            }
            7 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.acx_lesson_list_item_tablet_empty, parent, false)
                EmptyViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.acx_lesson_list_item_progress_level_test_tablet, parent, false)
                LevelTestViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.acx_lesson_list_item_progress_tablet_middle, parent, false)
                MiddleProgressViewHolder(view)
            }
        }
    }

    /**
     * Holds the two bars of a left curve, for type 0. The first bar is bound with type 0 and the
     * second with type 2.
     */
    class LeftProgressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val firstProgressBar = itemView.findViewById<MyProgressBar>(R.id.prbFirst)
        val secondProgressBar = itemView.findViewById<MyProgressBar>(R.id.prbSecond)
        val leftSpace = itemView.findViewById<Space>(R.id.spaceLeft)
    }

    /**
     * Holds the single bar of a middle row, for type 1 and any unknown type.
     */
    class MiddleProgressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val progressBar = itemView.findViewById<MyProgressBar>(R.id.prbMiddle)
    }

    class RightProgressViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class TriangleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val triangleLayout = itemView.findViewById<FrameLayout>(R.id.flTriangle)
    }
    class BlankOneLessonViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class BlankTwoLessonViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
    /**
     * Holds the level-test views for type 3. onBindViewHolder sets nothing on them.
     */
    class LevelTestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val levelTestLayout = itemView.findViewById<FrameLayout>(R.id.flLevelTest)
        val startTime = itemView.findViewById<TextView>(R.id.tvLevelTestStartTime)
    }
}
