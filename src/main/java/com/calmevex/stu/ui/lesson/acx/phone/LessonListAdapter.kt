/*
 * Renders a vertical lesson path in which each unit's localType picks one of eight row layouts.
 * getItemViewType reads localType, onCreateViewHolder maps it to a layout and holder (any
 * unmatched value gets the middle layout), and onBindViewHolder then adjusts rows by type. It sets
 * spacer heights for types 0, 5 and 6 depending on whether the row is first, sets rotation, type
 * and fill of the progress bars for types 0 and 1, and hides the triangle for type 4. Types 2, 3
 * and 7 get no binding work. Bars are either 100 or 0, decided by the next lesson's lockStatus and
 * the current lesson's isNowProgress.
 */
package com.calmevex.stu.ui.lesson.acx.phone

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
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.widget.MyProgressBar

class LessonListAdapter(private val mContext: Context, private val units: List<ACCLessonBean.ACCUnitBean>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return units?.size ?: 0
    }

    /**
     * The -1 branch is unreachable through RecyclerView, because getItemCount reports 0 rows when
     * units is null.
     */
    override fun getItemViewType(position: Int): Int {
        if (units == null) {
            return -1
        }
        return units[position].localType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (units == null) {
            return
        }

        // Each branch re-reads localType through getItemViewType and then checks the holder class.
        // A mismatch leaves the row unbound instead of throwing.
        if (getItemViewType(position) == 4) {
            if (holder !is TriangleViewHolder) {
                return
            }
            // INVISIBLE hides the triangle but keeps its space in the layout, unlike GONE.
            holder.triangleLayout.visibility = View.INVISIBLE

        } else if (getItemViewType(position) == 0) {
            if (holder !is LeftProgressViewHolder) {
                return
            }
            // 基准线偏移
            if (position == 0) {
                // Both branches set the height because holders are recycled, so a row reused at
                // another position would otherwise keep the old spacer height. Assigning
                // layoutParams back requests a new layout with the changed height.
                val firstLeftLayoutParams = holder.leftSpace.layoutParams
                firstLeftLayoutParams.height = AppUtils.dpToPx(mContext, 125.0)
                holder.leftSpace.layoutParams = firstLeftLayoutParams
            } else {
                val leftLayoutParams = holder.leftSpace.layoutParams
                leftLayoutParams.height = AppUtils.dpToPx(mContext, 45.0)
                holder.leftSpace.layoutParams = leftLayoutParams
            }

            // Both bars share a 47-degree rotation and differ only in the type passed to setType.
            holder.firstProgressBar.setRotateDegree(47.0)
            holder.secondProgressBar.setRotateDegree(47.0)

            holder.firstProgressBar.setType(0)
            holder.secondProgressBar.setType(1)

            // Reading list[1] requires each type-0 unit to hold at least two lessons.
            val courseFinishStatus =
                units[position].list[1].lockStatus

            // 第一个进度条
            if (courseFinishStatus == 1 && !units[position].list[0].isNowProgress) {
                // 已经完结了
                holder.firstProgressBar.setCurrentProgress(100f)
            } else {
                // 没有完结的
                holder.firstProgressBar.setCurrentProgress(0f)
            }

            // 第二个进度条
            if (units[position + 1].list[0].lockStatus == 1 && !units[position].list[1].isNowProgress) {
                // The second bar fills only when the next unit's first lesson has lockStatus 1 and
                // this unit's second lesson is not isNowProgress. Because it reads units[position
                // + 1], a type-0 row needs a following unit. For example, a next lockStatus of 0
                // leaves the bar at 0.
                holder.secondProgressBar.setCurrentProgress(100f)
            } else {
                holder.secondProgressBar.setCurrentProgress(0f)
            }

        } else if (getItemViewType(position) == 2) {
            // Right rows have nothing to bind; the holder check is the only step.
            if (holder !is RightProgressViewHolder) {
                return
            }

        } else if (getItemViewType(position) == 1) {
            //中间那个条
            if (holder !is MiddleProgressViewHolder) {
                return
            }
            holder.progressBar.setRotateDegree(47.0)

            // courseBeLeft equal to 1 selects bar type 0, and any other value selects type 1.
            val beLeft = units[position].courseBeLeft

            if (beLeft == 1) {
                holder.progressBar.setType(0)
            } else {
                holder.progressBar.setType(1)
            }

            // 第一个进度条
            if (units[position + 1].list[0].lockStatus == 1 && !units[position].list[0].isNowProgress) {
                // Same fill rule as the left row's second bar: the next unit's first lesson must
                // have lockStatus 1, and this unit's first lesson must not be isNowProgress. It
                // also needs a unit at position + 1.
                holder.progressBar.setCurrentProgress(100f)
            } else {
                holder.progressBar.setCurrentProgress(0f)
            }

        } else if (getItemViewType(position) == 5) {
            // 空白item
            if (holder !is BlankOneLessonViewHolder) {
                return
            }

            // 基准线偏移
            if (position == 0) {
                // In all three spacer cases the first row is 80dp taller than later rows: 125 vs
                // 45, 471 vs 391, and 625 vs 545.
                val leftLayoutParams = holder.leftSpace.layoutParams
                leftLayoutParams.height = AppUtils.dpToPx(mContext, 471.0)
                holder.leftSpace.layoutParams = leftLayoutParams
            } else {
                val leftLayoutParams = holder.leftSpace.layoutParams
                leftLayoutParams.height = AppUtils.dpToPx(mContext, 391.0)
                holder.leftSpace.layoutParams = leftLayoutParams
            }

        } else if (getItemViewType(position) == 6) {
            // 空白item
            if (holder !is BlankTwoLessonViewHolder) {
                return
            }

            // 基准线偏移
            if (position == 0) {
                val leftLayoutParams = holder.leftSpace.layoutParams
                leftLayoutParams.height = AppUtils.dpToPx(mContext, 625.0)
                holder.leftSpace.layoutParams = leftLayoutParams
            } else {
                val leftLayoutParams = holder.leftSpace.layoutParams
                leftLayoutParams.height = AppUtils.dpToPx(mContext, 545.0)
                holder.leftSpace.layoutParams = leftLayoutParams
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Types 1, -1 and any value not listed fall to the else branch and get the middle progress
        // layout.
        return when (viewType) {
            0 -> {
                val view: View = LayoutInflater.from(mContext)
                    .inflate(R.layout.acx_lesson_list_item_progress_phone_left, parent, false)
                LeftProgressViewHolder(view)
            }
            2 -> {

                val view: View = LayoutInflater.from(mContext)
                    .inflate(R.layout.acx_lesson_list_item_progress_phone_right, parent, false)
                RightProgressViewHolder(view)

            }
            3 -> {
                val view: View = LayoutInflater.from(mContext)
                    .inflate(R.layout.acx_lesson_list_item_progress_level_test_phone, parent, false)
                LevelTestViewHolder(view)
            }
            4 -> {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.acx_lesson_list_item_triangle_phone, parent, false)
                TriangleViewHolder(view)
            }
            5 -> {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.acx_lesson_list_item_phone_blank_one_lesson, parent, false)
                // This return leaves the function directly, with the same effect as the expression
                // result of the other branches.
                return BlankOneLessonViewHolder(view)
            }

            6 -> {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.acx_lesson_list_item_phone_blank_two_lesson, parent, false)
                return BlankTwoLessonViewHolder(view)
            }
            7 -> {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.acx_lesson_list_item_phone_empty, parent, false)
                return EmptyViewHolder(view)
            }
            else -> {

                val view: View = LayoutInflater.from(mContext)
                    .inflate(R.layout.acx_lesson_list_item_progress_phone_middle, parent, false)
                return MiddleProgressViewHolder(view)
            }
        }
    }

    class TriangleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val triangleLayout: FrameLayout = view.findViewById(R.id.flTriangle)
    }

    /**
     * Views are looked up but not kept, and no bind branch handles type 3.
     */
    class LevelTestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            val item: FrameLayout = view.findViewById(R.id.flLevelTest)
            val levelTestStartTime: TextView = view.findViewById(R.id.tvLevelTestStartTime)
        }
    }

    class MiddleProgressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val progressBar: MyProgressBar = view.findViewById(R.id.prbMiddle)
    }

    class LeftProgressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val firstProgressBar: MyProgressBar = view.findViewById(R.id.prbFirst)
        val secondProgressBar: MyProgressBar = view.findViewById(R.id.prbSecond)
        val leftSpace: Space = view.findViewById(R.id.spaceLeft)
    }

    /**
     * Holds no view references, because type-2 rows need no per-position changes.
     */
    class RightProgressViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    class BlankOneLessonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val leftSpace: Space = view.findViewById(R.id.spaceLeft)

    }

    class BlankTwoLessonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val leftSpace: Space = view.findViewById(R.id.spaceLeft)

    }

    /**
     * Used for type 7, which onBindViewHolder leaves untouched.
     */
    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
}
