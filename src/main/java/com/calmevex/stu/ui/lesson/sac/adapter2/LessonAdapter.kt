/*
 * Builds a lesson path as a RecyclerView of segments, where each segment's kind is the localType
 * of its ACCNewLessonBean. getItemViewType returns that localType, and onCreateViewHolder maps it
 * to a layout. onBindViewHolder then adjusts the matching holder: spacer heights for blank and
 * left rows, and the rotation, type and fill of the MyProgressBar connectors. Connector fill
 * depends on the lockStatus of lessons in the current bean and in the bean after it, so binding
 * reads neighbouring items of mList.
 */
package com.calmevex.stu.ui.lesson.sac.adapter2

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
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.widget.MyProgressBar

class LessonAdapter(
        private val mContext: Context,
        private val mList: List<ACCNewLessonBean>?
) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = mList?.size ?: 0

    /**
     * The view type is the bean's localType unchanged. Values 0 to 7 pick specific layouts in
     * onCreateViewHolder, and any other value falls back to the middle layout.
     */
    override fun getItemViewType(position: Int): Int = if (mList == null) -1 else mList[position].localType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Returns before any index of mList is read below.
        mList ?: return
        // Each branch first checks that the holder class matches the view type and skips binding
        // if it does not.
        if (getItemViewType(position) == 4) {
            if (holder !is TriangleViewHolder) {
                return
            }
            // INVISIBLE hides the triangle but keeps its space in the layout, unlike GONE.
            holder.getTriangleLayout().visibility = View.INVISIBLE
        } else if (getItemViewType(position) == 0) {
            if (holder !is LeftViewHolder) {
                return
            }
            // The first row gets a taller top spacer than later rows, 125 dp against 45 dp,
            // converted to pixels by AppUtils.dpToPx. Both cases must be set because holders are
            // recycled, and a reused row would otherwise keep the height from its previous
            // position.
            if (position == 0) {
                holder.getLeftSpace().also {
                    val params = it.layoutParams
                    params.height = AppUtils.dpToPx(mContext, 125.0)
                    it.layoutParams = params
                }
            } else {
                holder.getLeftSpace().also {
                    val params = it.layoutParams
                    params.height = AppUtils.dpToPx(mContext, 45.0)
                    it.layoutParams = params
                }
            }
            // Both connectors use the same 47 degree rotation but different types, 0 and 1.
            holder.getFirstProgressBar().setRotateDegree(47.0)
            holder.getSecondProgressBar().setRotateDegree(47.0)
            holder.getFirstProgressBar().setType(0)
            holder.getSecondProgressBar().setType(1)
            // 第一个进度条：当前项第二节课 lockStatus 为 1 时百分百
            if (mList[position].list[1].lockStatus == 1) {
                holder.getFirstProgressBar().setCurrentProgress(100f)
            } else {
                holder.getFirstProgressBar().setCurrentProgress(0f)
            }
            // 第二个进度条：下一项第一节课 lockStatus 为 1 时百分百
            if (mList[position + 1].list[0].lockStatus == 1) {
                holder.getSecondProgressBar().setCurrentProgress(100f)
            } else {
                holder.getSecondProgressBar().setCurrentProgress(0f)
            }
        } else if (getItemViewType(position) == 2) {
            if (holder !is RightViewHolder) {
                return
            }
        } else if (getItemViewType(position) == 1) {
            if (holder !is MiddleViewHolder) {
                return
            }
            holder.getProgressBar().setRotateDegree(47.0)
            // courseBeLeft equal to 1 selects connector type 0; every other value selects type 1.
            if (mList[position].courseBeLeft == 1) {
                holder.getProgressBar().setType(0)
            } else {
                holder.getProgressBar().setType(1)
            }
            // Uses the same look-ahead as left rows: a middle row must be followed by a bean with
            // at least one lesson. Fill is 100 when that lesson's lockStatus is 1, otherwise 0.
            if (mList[position + 1].list[0].lockStatus == 1) {
                holder.getProgressBar().setCurrentProgress(100f)
            } else {
                holder.getProgressBar().setCurrentProgress(0f)
            }
        } else if (getItemViewType(position) == 5) {
            if (holder !is OneLessonBlankViewHolder) {
                return
            }
            // The one-lesson spacer is 471 dp at position 0 and 391 dp elsewhere, an 80 dp gap.
            // The two-lesson branch below uses 625 and 545 dp, the same gap. Both heights are set
            // each time because recycled holders keep their old height.
            if (position == 0) {
                holder.getSpace().also {
                    val layoutParams = it.layoutParams
                    layoutParams.height = AppUtils.dpToPx(mContext, 471.0)
                    it.layoutParams = layoutParams
                }
            } else {
                holder.getSpace().also {
                    val layoutParams = it.layoutParams
                    layoutParams.height = AppUtils.dpToPx(mContext, 391.0)
                    it.layoutParams = layoutParams
                }
            }
        } else if (getItemViewType(position) == 6) {
            if (holder !is TwoLessonBlankViewHolder) {
                return
            }
            if (position == 0) {
                holder.getSpace().also {
                    val layoutParams = it.layoutParams
                    layoutParams.height = AppUtils.dpToPx(mContext, 625.0)
                    it.layoutParams = layoutParams
                }
            } else {
                holder.getSpace().also {
                    val layoutParams = it.layoutParams
                    layoutParams.height = AppUtils.dpToPx(mContext, 545.0)
                    it.layoutParams = layoutParams
                }
            }
        }
    }

    /**
     * Each known view type has its own layout. onBindViewHolder has no branch for type 3, and type
     * 7 inflates an empty layout with no views to bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(mContext).inflate(
                        R.layout.acc_lesson_list_item_progress_phone_left,
                        parent,
                        false
                )
                return LeftViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(mContext).inflate(
                        R.layout.acc_lesson_list_item_progress_phone_middle,
                        parent,
                        false
                )
                return MiddleViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(mContext).inflate(
                        R.layout.acc_lesson_list_item_progress_phone_right,
                        parent,
                        false
                )
                return RightViewHolder(view)
            }
            // This branch gives the holder as the value of the when expression instead of
            // returning it, with the same result.
            3 -> {
                LevelTestViewHolder(LayoutInflater.from(mContext).inflate(
                       R.layout.item_acc_unit_detail_level_test_phone,
                        parent,
                        false))
            }
            4 -> {
                val view = LayoutInflater.from(mContext).inflate(
                        R.layout.acc_lesson_list_item_triangle_phone,
                        parent,
                        false
                )
                return TriangleViewHolder(view)
            }
            5 -> {
                val view = LayoutInflater.from(mContext).inflate(
                        R.layout.acc_lesson_list_item_phone_blank_one_lesson,
                        parent,
                        false
                )
                return OneLessonBlankViewHolder(view)
            }
            6 -> {
                val view = LayoutInflater.from(mContext).inflate(
                        R.layout.acc_lesson_list_item_phone_blank_two_lesson,
                        parent,
                        false
                )
                return TwoLessonBlankViewHolder(view)
            }
            7 -> {
                val view = LayoutInflater.from(mContext).inflate(
                        R.layout.sac_lesson_list_item_phone_empty,
                        parent,
                        false
                )
                return EmptyViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(mContext).inflate(
                        R.layout.acc_lesson_list_item_progress_phone_middle,
                        parent,
                        false
                )
                return MiddleViewHolder(view)
            }
        }
    }

    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Holders look up their child views once at construction, so bind calls reuse them.
     */
    class TriangleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val flTriangle: FrameLayout = itemView.findViewById(R.id.flTriangle)
        fun getTriangleLayout() = flTriangle
    }

    class LevelTestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            val flLevelTest: FrameLayout = itemView.findViewById(R.id.flLevelTest)
            val tvLevelTestStartTime: TextView = itemView.findViewById(R.id.tvLevelTestStartTime)
        }
    }

    class MiddleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val progressBar: MyProgressBar = itemView.findViewById(R.id.prbMiddle)
        fun getProgressBar() = progressBar
    }

    class LeftViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val firstProgressBar: MyProgressBar = itemView.findViewById(R.id.prbFirst)
        private val secondProgressBar: MyProgressBar = itemView.findViewById(R.id.prbSecond)
        private val spaceLeft: Space = itemView.findViewById(R.id.spaceLeft)
        fun getFirstProgressBar() = firstProgressBar
        fun getSecondProgressBar() = secondProgressBar
        fun getLeftSpace() = spaceLeft
    }

    class RightViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class TwoLessonBlankViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both blank holders look up a Space with the id spaceLeft in their own layouts.
         */
        private val spaceLeft: Space = itemView.findViewById(R.id.spaceLeft)
        fun getSpace() = spaceLeft
    }

    class OneLessonBlankViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val spaceLeft: Space = itemView.findViewById(R.id.spaceLeft)
        fun getSpace() = spaceLeft
    }

}
