/*
 * Draws the tablet lesson path as a RecyclerView. Each entry's localType picks one of eight
 * layouts, numbered 0 to 7, and any other type falls back to the middle layout. Binding only fills
 * in the progress connectors. Left and middle items set the rotation, type and fill of
 * MyProgressBar views from lockStatus values, the triangle item is hidden, and the remaining types
 * show their layouts unchanged. A connector's fill depends on the next entry's first lesson, so
 * changing one entry's lock status also changes how the entry before it is drawn.
 */
package com.calmevex.stu.ui.lesson.sac.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R
import com.calmevex.stu.bean.ACCNewLessonBean
import com.calmevex.stu.widget.MyProgressBar

/**
 * A null lessons list is allowed and produces an empty list with zero items.
 */
class LessonListAdapter(private val mContext: Context, private val lessons: List<ACCNewLessonBean>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    override fun getItemCount(): Int {
        return lessons?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // With a null list the count is 0, so RecyclerView asks for no types. If -1 were ever
        // returned, it would land in the else branch of onCreateViewHolder.
        if (lessons == null) return -1
        return lessons[position].localType
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (lessons == null) return
        // Types 3, 5, 6 and 7 have no branch, so their static layouts are shown without binding.
        when {
            getItemViewType(position) == 4 -> {
                // A holder of an unexpected class is left as it is rather than cast.
                if (holder !is TriangleViewHolder) return
                // INVISIBLE hides the triangle but keeps its space in the layout, so the
                // neighbouring items do not shift.
                holder.triangleLayout.visibility = View.INVISIBLE
            }
            getItemViewType(position) == 0 -> {
                if (holder !is LeftProgressViewHolder) return
                holder.firstProgressBar.setRotateDegree(24.0)
                holder.secondProgressBar.setRotateDegree(24.0)
                holder.firstProgressBar.setType(0)
                holder.secondProgressBar.setType(2)
                // Only a lockStatus of exactly 1 on this entry's second lesson fills the first
                // bar. For example, list[1].lockStatus = 1 gives 100f, while 0 or any other value
                // gives 0f.
                if (lessons[position].list[1].lockStatus == 1) {
                    holder.firstProgressBar.currentProgress = 100f
                }else{
                    holder.firstProgressBar.currentProgress = 0f
                }

                // The second bar fills once the next item's first lesson is unlocked
                if (lessons[position + 1].list[0].lockStatus == 1){
                    holder.secondProgressBar.currentProgress = 100f
                }else{
                    holder.secondProgressBar.currentProgress = 0f
                }
            }
            getItemViewType(position) == 2 -> {
                // Right items have no progress views to set, so binding only checks the holder
                // type.
                if (holder !is RightProgressViewHolder) return
            }
            getItemViewType(position) == 1 -> {
                if (holder !is MiddleProgressViewHolder) return
                holder.progressBar.setRotateDegree(24.0)
                // A courseBeLeft of 1 selects bar type 0, and any other value selects type 2.
                if (lessons[position].courseBeLeft == 1) {
                    holder.progressBar.setType(0)
                }else {
                    holder.progressBar.setType(2)
                }
                // Uses the same rule as the left item's second bar: the fill follows whether the
                // first lesson of the following entry has lockStatus 1.
                if (lessons[position+1].list[0].lockStatus == 1){
                    holder.progressBar.currentProgress = 100f
                }else{
                    holder.progressBar.currentProgress = 0f
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The viewType values here are the localType numbers returned by getItemViewType.
        return when(viewType){
            0->{
                LeftProgressViewHolder(
                    LayoutInflater.from(mContext).inflate(
                        R.layout.acc_lesson_list_item_progress_tablet_left, parent, false
                    )
                )
            }
            1 ->{
                MiddleProgressViewHolder(
                    LayoutInflater.from(mContext).inflate(
                        R.layout.acc_lesson_list_item_progress_tablet_middle, parent, false
                    )
                )
            }
            2 ->{
                RightProgressViewHolder(
                    LayoutInflater.from(mContext).inflate(
                        R.layout.acc_lesson_list_item_progress_tablet_right, parent, false
                    )
                )
            }
            3 -> {
                LevelTestViewHolder(
                    LayoutInflater.from(mContext).inflate(
                        R.layout.item_acc_unit_detail_level_test_tablet, parent, false
                    )
                )
            }
            4 -> {
                TriangleViewHolder(
                    LayoutInflater.from(mContext).inflate(
                        R.layout.acc_lesson_list_item_triangle_tablet, parent, false
                    )
                )
            }
            5 ->{
                BlankOneViewHolder(
                    LayoutInflater.from(mContext).inflate(
                        R.layout.acc_lesson_list_item_tablet_blank_one_lesson, parent, false
                    )
                )
            }
            6 ->{
                BlankTwoViewHolder(
                    LayoutInflater.from(mContext).inflate(
                        R.layout.acc_lesson_list_item_tablet_blank_two_lesson, parent, false
                    )
                )
            }
            7 ->{
                EmptyViewHolder(
                    LayoutInflater.from(mContext).inflate(
                        R.layout.sac_lesson_list_item_tablet_empty, parent, false
                    )
                )
            }
            else -> {
                // Unknown types reuse the middle layout. onBindViewHolder only sets that bar when
                // the type is 1, so such items keep the layout's default progress.
                MiddleProgressViewHolder(
                    LayoutInflater.from(mContext).inflate(
                        R.layout.acc_lesson_list_item_progress_tablet_middle, parent, false
                    )
                )
            }
        }
    }

    /**
     * Each holder looks up its views once when the layout is inflated, so binding can reach them
     * without searching again.
     */
    class TriangleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val triangleLayout: FrameLayout = view.findViewById(R.id.flTriangle)
    }

    class LevelTestViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val levelTestCl: FrameLayout = view.findViewById(R.id.flLevelTest)
        val levelTestStartTime: TextView = view.findViewById(R.id.tvLevelTestStartTime)
    }
    class MiddleProgressViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val progressBar: MyProgressBar = view.findViewById(R.id.prbMiddle)
    }
    class LeftProgressViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val firstProgressBar: MyProgressBar = view.findViewById(R.id.prbFirst)
        val secondProgressBar: MyProgressBar = view.findViewById(R.id.prbSecond)
        val leftSpace: Space = view.findViewById(R.id.spaceLeft)

    }
    /**
     * These holders carry static layouts. Their only job is to give each view type its own class.
     */
    class RightProgressViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class BlankTwoViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class BlankOneViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)


}
