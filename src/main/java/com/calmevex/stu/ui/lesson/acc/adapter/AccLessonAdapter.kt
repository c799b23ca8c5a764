/*
 * Draws a tablet lesson path in a RecyclerView, picking one of seven row layouts from each item's
 * localType and filling it from the item's lock, completion, progress and animation fields.
 * onBindViewHolder sends each row through a chain of bind helpers: connector bars that link a row
 * to its neighbours, lesson content chosen by item.type, and layout rules that change for the last
 * item of a unit. Several helpers read the entries just before and after the bound position in
 * dataList, so the order of that list is part of the contract. For an unlocked item whose
 * lockAnimationStatus is 0, playUnlockAnimation marks it as played and lays a one-shot SVGA
 * animation over the row; for lesson and certificate rows the end of that animation reports to the
 * view model and then binds the row's state. Clicks read the row index from itemView.tag, which is
 * written on every bind, and hand the item and an earlier item to the view model.
 */
package com.calmevex.stu.ui.lesson.acc.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.calmevex.stu.R
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.AccLessonItemBean
import com.calmevex.stu.bean.AccLessonItemTypeEnum
import com.calmevex.stu.ui.lesson.acc.LessonListIconHelper
import com.calmevex.stu.ui.lesson.acc.detail.AccCourseDetailViewModel
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.BreatheView
import com.calmevex.stu.widget.MyProgressBar

/**
 * dataList is kept as the given reference and read directly by every neighbour lookup. If it is
 * replaced or edited, the adapter must be notified, or positions and the previous/next items read
 * during binding go stale. viewModel receives the unlock-animation and selection callbacks.
 */
class AccLessonAdapter(
    var dataList: ArrayList<AccLessonItemBean>,
    val mContext: Context,
    val viewModel: AccCourseDetailViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Pixel sizes worked out once at construction from 43 and 10 through AppUtils.dpToPx. Every
     * BreatheView started in bindCourseState gets them as its core radius and maximum diffuse
     * width.
     */
    private val coreRadius = AppUtils.dpToPx(LawApplication.application, 43.0)
    private val diffuseMaxWidth = AppUtils.dpToPx(LawApplication.application, 10.0)

    /**
     * Views of a row that pairs a unit heading (unitTitle, unitDesc) with a lesson node and a
     * single outgoing connector, progressTop.
     */
    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val unitTitle = itemView.findViewById<TextView>(R.id.tvUnitTitle)
        val unitDesc = itemView.findViewById<TextView>(R.id.tvUnitDesc)
        val progressTop: MyProgressBar = itemView.findViewById(R.id.coursePrbTop)
        val courseName = itemView.findViewById<TextView>(R.id.tvCourseName)
        val courseStartTime = itemView.findViewById<TextView>(R.id.tvCourseStartTime)
        val courseSingle = itemView.findViewById<TextView>(R.id.tvCourseSingle)
        val courseProgress = itemView.findViewById<MyProgressBar>(R.id.courseProgress)
        val courseIcon = itemView.findViewById<ImageView>(R.id.civCourseIcon)
        val courseShadow = itemView.findViewById<View>(R.id.viewCourseShadow)
        val courseStatus = itemView.findViewById<ImageView>(R.id.ivCourseStatus)
        val breatheView = itemView.findViewById<BreatheView>(R.id.breatheView)
        val flContainer = itemView.findViewById<FrameLayout>(R.id.flContainer)
    }

    /**
     * Holds the same view set as RightViewHolder. progressBottom is the connector from the
     * previous row and progressTop the connector to the next one. spaceRight is the anchor that
     * bindRightItemLayout pins progressBottom to.
     */
    class LeftViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val progressBottom: MyProgressBar = itemView.findViewById(R.id.coursePrbBottom)
        val progressTop: MyProgressBar = itemView.findViewById(R.id.coursePrbTop)
        val courseName = itemView.findViewById<TextView>(R.id.tvCourseName)
        val courseStartTime = itemView.findViewById<TextView>(R.id.tvCourseStartTime)
        val courseSingle = itemView.findViewById<TextView>(R.id.tvCourseSingle)
        val courseProgress = itemView.findViewById<MyProgressBar>(R.id.courseProgress)
        val courseIcon = itemView.findViewById<ImageView>(R.id.civCourseIcon)
        val courseShadow = itemView.findViewById<View>(R.id.viewCourseShadow)
        val courseStatus = itemView.findViewById<ImageView>(R.id.ivCourseStatus)
        val breatheView = itemView.findViewById<BreatheView>(R.id.breatheView)
        val flContainer = itemView.findViewById<FrameLayout>(R.id.flContainer)
        val spaceRight = itemView.findViewById<Space>(R.id.spaceRight)
    }

    /**
     * Mirror of LeftViewHolder with its own layout. The two differ in binding only by the
     * connector type codes set in bindRightItemProgress.
     */
    class RightViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val progressBottom: MyProgressBar = itemView.findViewById(R.id.coursePrbBottom)
        val progressTop: MyProgressBar = itemView.findViewById(R.id.coursePrbTop)
        val courseName = itemView.findViewById<TextView>(R.id.tvCourseName)
        val courseStartTime = itemView.findViewById<TextView>(R.id.tvCourseStartTime)
        val courseSingle = itemView.findViewById<TextView>(R.id.tvCourseSingle)
        val courseProgress = itemView.findViewById<MyProgressBar>(R.id.courseProgress)
        val courseIcon = itemView.findViewById<ImageView>(R.id.civCourseIcon)
        val courseShadow = itemView.findViewById<View>(R.id.viewCourseShadow)
        val courseStatus = itemView.findViewById<ImageView>(R.id.ivCourseStatus)
        val breatheView = itemView.findViewById<BreatheView>(R.id.breatheView)
        val flContainer = itemView.findViewById<FrameLayout>(R.id.flContainer)
        val spaceRight = itemView.findViewById<Space>(R.id.spaceRight)
    }

    /**
     * Row for TYPE_ITEM_ONE_ITEM_OF_UNIT. It has lesson views but no connector bars, and its unit
     * heading is bound by id in bindUnitTitleAndDesc because this class keeps no title fields.
     */
    class LevelTestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val courseName = itemView.findViewById<TextView>(R.id.tvCourseName)
        val courseStartTime = itemView.findViewById<TextView>(R.id.tvCourseStartTime)
        val courseSingle = itemView.findViewById<TextView>(R.id.tvCourseSingle)
        val courseProgress = itemView.findViewById<MyProgressBar>(R.id.courseProgress)
        val courseIcon = itemView.findViewById<ImageView>(R.id.civCourseIcon)
        val courseShadow = itemView.findViewById<View>(R.id.viewCourseShadow)
        val courseStatus = itemView.findViewById<ImageView>(R.id.ivCourseStatus)
        val breatheView = itemView.findViewById<BreatheView>(R.id.breatheView)
        val flContainer = itemView.findViewById<FrameLayout>(R.id.flContainer)
    }

    /**
     * A certificate row has no name, start-time, replay or progress views, so bindCourseState is
     * handed nulls for them and only the breathing marker and status icon change.
     */
    class CertificateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val breatheView: BreatheView = itemView.findViewById(R.id.breatheView)
        val certificateLayout: FrameLayout = itemView.findViewById(R.id.flCertificate)
        val certificateIcon: ImageView = itemView.findViewById(R.id.civCertificate)
        val certificateShadow: View = itemView.findViewById(R.id.viewShadowCertificate)
        val certificateStatus: ImageView = itemView.findViewById(R.id.ivCertificateStatus)
    }

    /**
     * The triangle icon starts dim on each bind and is switched to the light version by
     * bindTriangleItem when both neighbours are unlocked.
     */
    class TriangleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val triangleIcon = itemView.findViewById<ImageView>(R.id.ivTriangle)
    }

    /**
     * Has no fields and no branch in onBindViewHolder. Its row is static apart from the click
     * handler set on ivNextLevel at creation.
     */
    class NextLevelViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * localType is passed through unchanged as the view type. It must equal one of the enum types
     * handled in onCreateViewHolder, or creating the holder throws.
     */
    override fun getItemViewType(position: Int): Int {
        return dataList[position].localType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The tag is rewritten on every bind so that a recycled view carries the index of the row
        // it shows now. onItemClicked only receives the view and looks the item up from this tag.
        val pos = holder.adapterPosition
        val item = dataList[pos]
        holder.itemView.tag = holder.adapterPosition
        // Each branch binds connectors first, then the content for item.type, then row-specific
        // layout. TYPE_ITEM_NEXT_LEVEL has no branch because its row shows no item data.
        when (holder.itemViewType) {
            AccLessonItemTypeEnum.TYPE_ITEM_TITLE.type -> {
                bindTitleItemProgress(item, holder)
                bindItemType(item, holder)
                bindUnitTitle(item, holder)
                bindTitleItemLayout(item, holder)
            }
            AccLessonItemTypeEnum.TYPE_ITEM_LEFT.type -> {
                bindLeftItemProgress(item, holder)
                bindItemType(item, holder)
                bindItemBackground(item, holder)
            }
            AccLessonItemTypeEnum.TYPE_ITEM_RIGHT.type -> {
                bindRightItemProgress(item, holder)
                bindItemType(item, holder)
                bindItemBackground(item, holder)
            }
            AccLessonItemTypeEnum.TYPE_ITEM_TRIANGLE.type -> {
                bindTriangleItem(item, holder)
            }
            AccLessonItemTypeEnum.TYPE_ITEM_ONE_ITEM_OF_UNIT.type -> {
                bindUnitTitleAndDesc(item, holder)
                // Here bindItemType reaches bindVideoItem and the id-based primary and secondary
                // binders. bindCourseItem's holder switch has no LevelTestViewHolder case, so for
                // type 1 it returns without binding.
                bindItemType(item,

                        holder)
            }
            AccLessonItemTypeEnum.TYPE_ITEM_CERTIFICATE.type -> {
                bindCertificateItem(item, holder)
            }

        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Each click listener is attached once, when the holder is created. Because it resolves
        // the row from the tag at click time, a recycled holder needs no new listener.
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            AccLessonItemTypeEnum.TYPE_ITEM_TITLE.type -> {
                holder = TitleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.new_pad_acc_list_item_title,
                    parent, false))
                holder.itemView.findViewById<View>(R.id.flContainer).setDebouncedClick {onItemClicked(holder.itemView)  }
            }
            AccLessonItemTypeEnum.TYPE_ITEM_LEFT.type -> {
                holder = LeftViewHolder(LayoutInflater.from(mContext).inflate(R.layout.new_pad_acc_list_item_left,
                    parent, false))
                holder.itemView.findViewById<View>(R.id.flContainer).setDebouncedClick { onItemClicked(holder.itemView) }
            }
            AccLessonItemTypeEnum.TYPE_ITEM_RIGHT.type -> {
                holder = RightViewHolder(LayoutInflater.from(mContext).inflate(R.layout.new_pad_acc_list_item_right,
                    parent, false))
                holder.itemView.findViewById<View>(R.id.flContainer).setDebouncedClick { onItemClicked(holder.itemView) }
            }
            AccLessonItemTypeEnum.TYPE_ITEM_TRIANGLE.type -> {
                holder = TriangleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.new_pad_acc_list_item_triangle,
                    parent, false))
            }
            AccLessonItemTypeEnum.TYPE_ITEM_ONE_ITEM_OF_UNIT.type -> {
                holder = LevelTestViewHolder(LayoutInflater.from(mContext).inflate(R.layout.new_pad_acc_list_item_level_test,
                    parent, false))
                holder.itemView.findViewById<View>(R.id.flContainer).setDebouncedClick { onItemClicked(holder.itemView) }
            }
            AccLessonItemTypeEnum.TYPE_ITEM_CERTIFICATE.type -> {
                holder = CertificateViewHolder(LayoutInflater.from(mContext).inflate(R.layout.new_pad_acc_list_item_certificate,
                    parent, false))
                holder.itemView.findViewById<View>(R.id.flCertificate).setDebouncedClick { onItemClicked(holder.itemView) }
            }
            AccLessonItemTypeEnum.TYPE_ITEM_NEXT_LEVEL.type -> {
                holder = NextLevelViewHolder(LayoutInflater.from(mContext).inflate(R.layout.new_pad_acc_list_item_next_level,
                    parent, false))
                holder.itemView.findViewById<View>(R.id.ivNextLevel).setDebouncedClick { onItemClicked(holder.itemView) }
            }
            else -> {
                // A bean whose localType is not listed above stops the list at holder creation
                // with this exception.
                throw IllegalArgumentException("adapter item 类型错误")
            }
        }

        return holder
    }

    /**
     * The title row's single connector reaches the next row. It is full only when this item and
     * the next are both unlocked (lockStatus 1), and it is set directly, never animated. Example:
     * a title at index 3 of a 4-item list has no next row, because 4 > 4 is false, so the bar is
     * set to 0.
     */
    private fun bindTitleItemProgress(item: AccLessonItemBean, holder: RecyclerView.ViewHolder) {

        if (holder is TitleViewHolder) {
            var nextBean: AccLessonItemBean? = null
            holder.progressTop.setRotateDegree(24.0)
            if (dataList.size > holder.adapterPosition + 1 && holder.adapterPosition + 1 >= 0)
                nextBean = dataList[holder.adapterPosition + 1]
            // A missing next row and a locked row at either end give the same result, an empty
            // bar.
            if (nextBean != null && 1 == nextBean.lockStatus && 1 == item.lockStatus) {
                holder.progressTop.setCurrentProgress(100f)
            } else {
                holder.progressTop.setCurrentProgress(0f)
            }
        }
    }

    /**
     * Two connectors: progressTop runs to the next row and progressBottom to the previous one.
     * Each is full when both of its ends have lockStatus 1. The fill animates only while the
     * relevant item's lockAnimationStatus is not 1: top uses the next item's flag and bottom uses
     * this item's own flag. Once the flag is 1, the fill jumps straight to 100 on every rebind.
     */
    private fun bindLeftItemProgress(item: AccLessonItemBean, holder: RecyclerView.ViewHolder) {

        if (holder is LeftViewHolder) {
            var nextBean: AccLessonItemBean? = null
            // The last item of a unit shows no outgoing connector. Both branches set visibility
            // because a recycled holder may come from either case.
            if (item.isLastItemOfUnit) holder.progressTop.visibility = View.GONE
            else holder.progressTop.visibility = View.VISIBLE
            if (dataList.size > holder.adapterPosition + 1 && holder.adapterPosition + 1 >= 0)
                nextBean = dataList[holder.adapterPosition + 1]
            var preBean: AccLessonItemBean? = null
            // At index 0 the check on index - 1 fails, so preBean stays null and the bottom
            // connector is emptied.
            if (dataList.size > holder.adapterPosition - 1 && holder.adapterPosition - 1 >= 0)
                preBean = dataList[holder.adapterPosition - 1]
            holder.progressTop.setRotateDegree(24.0)
            // Type codes are top 0 and bottom 2 here, and swapped in bindRightItemProgress, so the
            // two row layouts draw mirrored connectors.
            holder.progressTop.setType(0)
            holder.progressBottom.setRotateDegree(24.0)
            holder.progressBottom.setType(2)
            // Example: this item and the next are unlocked, and next.lockAnimationStatus is 0
            // because its unlock animation has not played yet, so the top bar animates to 100.
            // Once playUnlockAnimation flags the next item, later binds of this row fill the bar
            // directly.
            if (nextBean != null && 1 == nextBean.lockStatus && 1 == item.lockStatus) {
                if (nextBean.lockAnimationStatus == 1)
                    holder.progressTop.setCurrentProgress(100f)
                else
                    holder.progressTop.setProgressWithAnimation(100f)
            } else {
                holder.progressTop.setCurrentProgress(0f)
            }
            if (1 == item.lockStatus && preBean != null && 1 == preBean.lockStatus) {
                if (item.lockAnimationStatus == 1)
                    holder.progressBottom.setCurrentProgress(100f)
                else
                    holder.progressBottom.setProgressWithAnimation(100f)
            } else {
                holder.progressBottom.setCurrentProgress(0f)
            }
        }
    }

    /**
     * Same rules as bindLeftItemProgress: full connectors only between two unlocked rows, with
     * animation until the relevant item's lockAnimationStatus is 1. Only the type codes differ:
     * top 2, bottom 0.
     */
    private fun bindRightItemProgress(item: AccLessonItemBean, holder: RecyclerView.ViewHolder) {

        if (holder is RightViewHolder) {
            var nextBean: AccLessonItemBean? = null
            if (dataList.size > holder.adapterPosition + 1 && holder.adapterPosition + 1 >= 0)
                nextBean = dataList[holder.adapterPosition + 1]
            var preBean: AccLessonItemBean? = null
            if (dataList.size > holder.adapterPosition - 1 && holder.adapterPosition - 1 >= 0)
                preBean = dataList[holder.adapterPosition - 1]
            if (item.isLastItemOfUnit) holder.progressTop.visibility = View.GONE
            else holder.progressTop.visibility = View.VISIBLE
            holder.progressTop.setRotateDegree(24.0)
            holder.progressTop.setType(2)
            holder.progressBottom.setRotateDegree(24.0)
            holder.progressBottom.setType(0)
            // The outgoing connector animates from the next item's flag; the incoming one below
            // uses this item's flag.
            if (nextBean != null && 1 == nextBean.lockStatus && 1 == item.lockStatus) {
                if (nextBean.lockAnimationStatus == 1) {
                    holder.progressTop.setCurrentProgress(100f)
                } else {
                    holder.progressTop.setProgressWithAnimation(100f)
                }
            } else {
                holder.progressTop.setCurrentProgress(0f)
            }
            if (1 == item.lockStatus && preBean != null && 1 == preBean.lockStatus) {
                if (item.lockAnimationStatus == 1)
                    holder.progressBottom.setCurrentProgress(100f)
                else
                    holder.progressBottom.setProgressWithAnimation(100f)
            } else {
                holder.progressBottom.setCurrentProgress(0f)
            }
        }

    }

    /**
     * Reads the row after the title without a bounds check, so a title must never be the last
     * entry in dataList. When that next row is the last item of its unit, the container and
     * connector are centred vertically and the bar uses type 5. Otherwise the container sits 125
     * dp above the bottom and the bar 163.5 dp above it with type 0. Each branch sets every
     * constraint it touches so that a recycled holder keeps nothing from the other case.
     */
    private fun bindTitleItemLayout(item: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        if (holder !is TitleViewHolder) return
        val nextBean = dataList[holder.adapterPosition + 1]
        val layout = holder.flContainer.layoutParams as ConstraintLayout.LayoutParams
        val progress = holder.progressTop.layoutParams as ConstraintLayout.LayoutParams
        if (nextBean.isLastItemOfUnit) {
            // Only the vertical margins change; the left and right margins come from the inflated
            // layout.
            layout.setMargins(layout.leftMargin, 0, layout.rightMargin, 0)
            layout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            layout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            holder.flContainer.layoutParams = layout
            progress.setMargins(AppUtils.dipToPx(168), 0, 0, 0)
            progress.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            progress.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            progress.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            progress.endToEnd = ConstraintLayout.LayoutParams.UNSET
            holder.progressTop.layoutParams = progress
            holder.progressTop.setType(5)
        } else {
            layout.setMargins(layout.leftMargin, 0, layout.rightMargin, AppUtils.dipToPx(125))
            layout.topToTop = ConstraintLayout.LayoutParams.UNSET
            layout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            holder.flContainer.layoutParams = layout
            progress.setMargins(AppUtils.dipToPx(168), 0, 0, AppUtils.dpToPx(LawApplication.application, 163.5))
            progress.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            progress.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            progress.topToTop = ConstraintLayout.LayoutParams.UNSET
            progress.endToEnd = ConstraintLayout.LayoutParams.UNSET
            holder.progressTop.layoutParams = progress
            holder.progressTop.setType(0)
        }
    }

    /**
     * Accepts a Left or Right holder and positions its incoming connector, progressBottom. It
     * reads the previous row without a bounds check, so it must not run for index 0. Two cases:
     * the previous row is a title and this item ends its unit, which gives a centred container,
     * zero margins and bar type 5; any other case gives a 103 dp top margin on the container, a
     * bar 166 dp above the bottom and type 0.
     */
    private fun bindRightItemLayout(item: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        val preBean = dataList[holder.adapterPosition - 1]
        val layout = holder.itemView.findViewById<FrameLayout>(R.id.flContainer).layoutParams as ConstraintLayout.LayoutParams

        val progressBar: MyProgressBar
        val space: Space
        when (holder) {
            is LeftViewHolder -> {
                progressBar = holder.progressBottom
                space = holder.spaceRight
            }
            is RightViewHolder -> {
                progressBar = holder.progressBottom
                space = holder.spaceRight
            }
            else -> {
                return
            }
        }
        val progress = progressBar.layoutParams as ConstraintLayout.LayoutParams
        // The case is chosen from the previous row's localType together with this item's
        // isLastItemOfUnit, so a right row that directly follows a title and closes a unit is the
        // only one centred.
        if (preBean.localType == AccLessonItemTypeEnum.TYPE_ITEM_TITLE.type && item.isLastItemOfUnit) {
            layout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            layout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            layout.setMargins(layout.leftMargin, 0, layout.rightMargin, 0)
            holder.itemView.findViewById<FrameLayout>(R.id.flContainer).layoutParams = layout
            progress.setMargins(0, 0, 0, 0)
            progress.startToStart = ConstraintLayout.LayoutParams.UNSET
            progress.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            progress.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            progress.endToEnd = ConstraintLayout.LayoutParams.UNSET
            // In both cases the bar's end is pinned to the start of spaceRight, and startToStart
            // is cleared, so the bar's position comes from the spacer rather than from the parent.
            progress.endToStart = space.id
            progressBar.layoutParams = progress
            progressBar.setType(5)
        } else {
            layout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            layout.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            layout.setMargins(layout.leftMargin, AppUtils.dipToPx(103), layout.rightMargin, 0)
            holder.itemView.findViewById<FrameLayout>(R.id.flContainer).layoutParams = layout
            progress.setMargins(0, 0, 0, AppUtils.dpToPx(LawApplication.application, 166.0))
            progress.startToStart = ConstraintLayout.LayoutParams.UNSET
            progress.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            progress.topToTop = ConstraintLayout.LayoutParams.UNSET
            progress.endToEnd = ConstraintLayout.LayoutParams.UNSET
            progress.endToStart = space.id
            progressBar.layoutParams = progress
            progressBar.setType(0)
        }
    }

    /**
     * Typed version of bindUnitTitleAndDesc for the title holder: cnTitle goes to the title view
     * and enTitle to the description.
     */
    private fun bindUnitTitle(item: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        if (holder !is TitleViewHolder) return
        holder.unitTitle.text = item.cnTitle
        holder.unitDesc.text = item.enTitle
    }

    /**
     * Row width and background depend only on isLastItemOfUnit: 250 dp with the top background for
     * the last item, and 164 dp with the middle background otherwise. They are set on every bind
     * because holders are reused across both cases. Right rows also get their connector layout
     * redone in either case.
     */
    private fun bindItemBackground(item: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        if (item.isLastItemOfUnit) {
            val layoutParams = holder.itemView.layoutParams
            layoutParams.width = AppUtils.dipToPx(250)
            holder.itemView.layoutParams = layoutParams
            holder.itemView.setBackgroundResource(R.drawable.acc_lesson_item_bg_pad_top)
            if (item.localType == AccLessonItemTypeEnum.TYPE_ITEM_RIGHT.type) bindRightItemLayout(item, holder)
        } else {
            val layoutParams = holder.itemView.layoutParams
            layoutParams.width = AppUtils.dipToPx(164)
            holder.itemView.layoutParams = layoutParams
            holder.itemView.setBackgroundResource(R.drawable.acc_lesson_item_bg_pad_middle)
            if (item.localType == AccLessonItemTypeEnum.TYPE_ITEM_RIGHT.type) bindRightItemLayout(item, holder)
        }
    }

    /**
     * The icon is reset to the dim version first, then switched to light only when rows exist on
     * both sides and both have a non-zero lockStatus. The 47 dp unlock animation plays only when
     * the triangle and the next row are both unflagged and the next row is the current lesson.
     * playUnlockAnimation flags the triangle item, so the animation does not repeat on a rebind.
     * Its onEnd does nothing, so the view model is not told.
     */
    private fun bindTriangleItem(item: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        if (holder !is TriangleViewHolder) return
        holder.triangleIcon.setImageResource(R.drawable.acc_icon_next_unit_tablet)
        val next = dataList.getOrNull(holder.adapterPosition + 1)
        if (next != null) {
            val pre = dataList.getOrNull(holder.adapterPosition - 1)
            if (pre != null && next.lockStatus != 0 && pre.lockStatus != 0) {
                if (item.lockAnimationStatus == 0 && next.lockAnimationStatus == 0 && next.isNowProgress) {
                    // The triangle layout's root view must be a FrameLayout for this cast to
                    // succeed.
                    playUnlockAnimation(item,
                        holder.itemView as FrameLayout,
                        width = AppUtils.dipToPx(47),
                        height = AppUtils.dipToPx(47)) { }
                }
                holder.triangleIcon.setImageResource(R.drawable.acc_icon_next_unit_tablet_light)
            }
        }
    }

    /**
     * item.type picks the content binder: 0 video, 1 course, 2 primary, 3 secondary. Any other
     * value binds no content, so a recycled row keeps the text and icons it showed before.
     */
    private fun bindItemType(item: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        when (item.type) {
            0 -> {
                bindVideoItem(item, holder)
            }
            1 -> {
                bindCourseItem(item, holder)
            }
            2 -> {
                bindCourseItemPrimary(item, holder)
            }
            3 -> {
                bindCourseItemSecondary(item, holder)
            }
        }
    }

    /**
     * Gathers the lesson views into an array in a fixed order: 0 name, 1 start time, 2 replay
     * marker, 3 progress, 4 icon, 5 shadow, 6 status, 7 breathing view, 8 container.
     * bindCourseItem uses the same indices, so the order must stay the same in both. Only title
     * and level-test holders are handled; any other holder returns unbound.
     */
    private fun bindVideoItem(item: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        val holders = when (holder) {
            is TitleViewHolder -> {
                arrayOf<Any?>(holder.courseName,
                    holder.courseStartTime,
                    holder.courseSingle,
                    holder.courseProgress,
                    holder.courseIcon,
                    holder.courseShadow,
                    holder.courseStatus,
                    holder.breatheView,
                    holder.flContainer)
            }
            is LevelTestViewHolder -> {
                arrayOf<Any?>(holder.courseName,
                    holder.courseStartTime,
                    holder.courseSingle,
                    holder.courseProgress,
                    holder.courseIcon,
                    holder.courseShadow,
                    holder.courseStatus,
                    holder.breatheView,
                    holder.flContainer)
            }
            else -> return
        }
        (holders[0] as TextView).text = "Unit Video"
        (holders[1] as TextView).visibility = View.GONE
        (holders[2] as TextView?)?.visibility = View.GONE
        (holders[3] as MyProgressBar?)?.visibility = View.GONE
        (holders[7] as BreatheView).visibility = View.GONE
        (holders[6] as ImageView).visibility = View.GONE
        // completeStatus chooses the thumbnail: 0 gives thumbnailsPhoto with state 1, and 1 gives
        // completeThumbnailsPhoto with state 2. The kind code is 0 for video rows; other rows pass
        // 1, 7 or 8. Other completeStatus values bind no icon here.
        when (item.completeStatus) {
            0 -> {
                LessonListIconHelper.bindTabletLessonItem(mContext, holders[4] as ImageView, item.thumbnailsPhoto, holders[6] as ImageView, "", holders[5] as View, 0, 1)
            }
            1 -> {
                LessonListIconHelper.bindTabletLessonItem(mContext, holders[4] as ImageView, item.completeThumbnailsPhoto, holders[6] as ImageView, "", holders[5] as View, 0, 2)
            }
        }
        // lockStatus is checked after completeStatus, so for a locked item the state-0 binding
        // replaces the icon just set and only the status icon stays visible. Any lockStatus other
        // than 0 or 1 throws.
        when (item.lockStatus) {
            0 -> {
                LessonListIconHelper.bindTabletLessonItem(mContext, holders[4] as ImageView, item.thumbnailsPhoto, holders[6] as ImageView, "", holders[5] as View, 0, 0)
                (holders[3] as MyProgressBar?)?.visibility = View.GONE
                (holders[1] as TextView).visibility = View.GONE
                (holders[2] as TextView?)?.visibility = View.GONE
                (holders[6] as ImageView).visibility = View.VISIBLE
            }
            1 -> {
                // When the current, unfinished lesson has not animated yet, the unlock animation
                // plays first. When it ends, the view model is told it has played, and only
                // then are the breathing and progress views bound.
                if (item.isNowProgress && item.completeStatus == 0) {
                    val container = holders[8] as FrameLayout
                    if (item.lockAnimationStatus == 1) {
                        bindCourseState(holders[7] as BreatheView, item, holders[1] as TextView, holders[2] as TextView?, holders[3] as MyProgressBar?, holders[6] as ImageView)
                    } else {
                        // playUnlockAnimation sets lockAnimationStatus to 1 before the animation
                        // starts. A rebind while it is still running therefore takes the branch
                        // above and binds state at once, and onEnd binds the same views again when
                        // it finishes.
                        playUnlockAnimation(item, container, onEnd = {
                            viewModel.markUnlockAnimationPlayed(item)
                            bindCourseState(holders[7] as BreatheView, item, holders[1] as TextView, holders[2] as TextView?, holders[3] as MyProgressBar?, holders[6] as ImageView)
                        })
                    }
                } else {
                    bindCourseState(holders[7] as BreatheView, item, holders[1] as TextView, holders[2] as TextView?, holders[3] as MyProgressBar?, holders[6] as ImageView)
                }
            }
            else -> {
                throw IllegalArgumentException("ACC ITEM错误的解锁类型")
            }
        }
    }

    /**
     * Follows the same pattern as the lesson binders with kind code 7. An unlocked certificate
     * animates whenever its lockAnimationStatus is not 1; isNowProgress is not checked here.
     */
    private fun bindCertificateItem(item: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        if (holder !is CertificateViewHolder) return
        val certificateIcon = holder.certificateIcon
        val certificateStatus = holder.certificateStatus
        val certificateShadow = holder.certificateShadow
        val breatheView = holder.breatheView
        val layout = holder.certificateLayout

        when (item.completeStatus) {
            0 -> LessonListIconHelper.bindTabletLessonItem(mContext, certificateIcon, item.thumbnailsPhoto, certificateStatus, "", certificateShadow, 7, 1)
            1 -> LessonListIconHelper.bindTabletLessonItem(mContext, certificateIcon, item.completeThumbnailsPhoto, certificateStatus, "", certificateShadow, 7, 2)
        }
        when (item.lockStatus) {
            0 -> {
                LessonListIconHelper.bindTabletLessonItem(mContext, certificateIcon, item.thumbnailsPhoto, certificateStatus, "", certificateShadow, 7, 0)
                certificateStatus.visibility = View.VISIBLE
            }
            1 -> {
                if (item.lockAnimationStatus == 1) {
                    // The nulls pass through bindCourseState's safe calls, so here it only updates
                    // the breathing view and shows the status icon.
                    bindCourseState(breatheView, item, null, null, null, certificateStatus)
                } else {
                    playUnlockAnimation(item, layout, onEnd = {
                        viewModel.markUnlockAnimationPlayed(item)
                        bindCourseState(breatheView, item, null, null, null, certificateStatus)
                    })
                }
            }
            else -> {
                throw IllegalArgumentException("ACC ITEM错误的解锁类型")
            }
        }
    }

    /**
     * Looks the views up by id on every bind instead of using holder fields, so it works for any
     * holder whose layout has these ids, the level-test row included. A completed item shows its
     * score in the start-time view, for example a testScore of 95.0 becomes "95分".
     */
    private fun bindCourseItemPrimary(item: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        val courseName: TextView = holder.itemView.findViewById(R.id.tvCourseName)
        val courseStartTime: TextView = holder.itemView.findViewById(R.id.tvCourseStartTime)
        val courseSingle: TextView = holder.itemView.findViewById(R.id.tvCourseSingle)
        val courseProgress: MyProgressBar = holder.itemView.findViewById(R.id.courseProgress)
        val courseIcon: ImageView = holder.itemView.findViewById(R.id.civCourseIcon)
        val courseShadow: View = holder.itemView.findViewById(R.id.viewCourseShadow)
        val courseStatus: ImageView = holder.itemView.findViewById(R.id.ivCourseStatus)
        val breatheView: BreatheView = holder.itemView.findViewById(R.id.breatheView)
        val flContainer: FrameLayout = holder.itemView.findViewById(R.id.flContainer)

        courseName.text = item.enName
        courseStartTime.visibility = View.GONE
        courseSingle.visibility = View.GONE
        courseProgress.visibility = View.GONE
        breatheView.visibility = View.GONE
        courseStatus.visibility = View.GONE

        when (item.completeStatus) {
            0 -> LessonListIconHelper.bindTabletLessonItem(mContext, courseIcon, item.thumbnailsPhoto, courseStatus, "", courseShadow, 7, 1)
            1 -> {
                LessonListIconHelper.bindTabletLessonItem(mContext, courseIcon, item.completeThumbnailsPhoto, courseStatus, "", courseShadow, 7, 2)
                courseStartTime.text = "${formatScore(item.testScore)}分"
                courseStartTime.visibility = View.VISIBLE
            }
        }
        // A locked item hides the score set just above. An unlocked item that is not the current
        // unfinished lesson passes null as the start-time view, so a completed item keeps showing
        // its score.
        when (item.lockStatus) {
            0 -> {
                LessonListIconHelper.bindTabletLessonItem(mContext, courseIcon, item.thumbnailsPhoto, courseStatus, "", courseShadow, 7, 0)
                courseProgress.visibility = View.GONE
                courseStartTime.visibility = View.GONE
                courseSingle.visibility = View.GONE
                courseStatus.visibility = View.VISIBLE
            }
            1 -> {
                if (item.isNowProgress && item.completeStatus == 0) {
                    if (item.lockAnimationStatus == 1) {
                        bindCourseState(breatheView, item, courseStartTime, courseSingle, courseProgress, courseStatus)
                    } else {
                        playUnlockAnimation(item, flContainer, onEnd = {
                            viewModel.markUnlockAnimationPlayed(item)
                            bindCourseState(breatheView, item, courseStartTime, courseSingle, courseProgress, courseStatus)
                        })
                    }
                } else {
                    bindCourseState(breatheView, item, null, courseSingle, courseProgress, courseStatus)
                }
            }
            else -> {
                throw IllegalArgumentException("ACC ITEM错误的解锁类型")
            }
        }
    }

    /**
     * Same flow as bindCourseItemPrimary, but the completeStatus binding uses kind code 8. The
     * locked binding passes 7, as primary rows do.
     */
    private fun bindCourseItemSecondary(item: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        val courseName: TextView = holder.itemView.findViewById(R.id.tvCourseName)
        val courseStartTime: TextView = holder.itemView.findViewById(R.id.tvCourseStartTime)
        val courseSingle: TextView = holder.itemView.findViewById(R.id.tvCourseSingle)
        val courseProgress: MyProgressBar = holder.itemView.findViewById(R.id.courseProgress)
        val courseIcon: ImageView = holder.itemView.findViewById(R.id.civCourseIcon)
        val courseShadow: View = holder.itemView.findViewById(R.id.viewCourseShadow)
        val courseStatus: ImageView = holder.itemView.findViewById(R.id.ivCourseStatus)
        val breatheView: BreatheView = holder.itemView.findViewById(R.id.breatheView)
        val flContainer: FrameLayout = holder.itemView.findViewById(R.id.flContainer)

        courseName.text = item.enName
        courseStartTime.visibility = View.GONE
        courseSingle.visibility = View.GONE
        courseProgress.visibility = View.GONE
        breatheView.visibility = View.GONE
        courseStatus.visibility = View.GONE

        when (item.completeStatus) {
            0 -> LessonListIconHelper.bindTabletLessonItem(mContext, courseIcon, item.thumbnailsPhoto, courseStatus, "", courseShadow, 8, 1)
            1 -> {
                LessonListIconHelper.bindTabletLessonItem(mContext, courseIcon, item.completeThumbnailsPhoto, courseStatus, "", courseShadow, 8, 2)
                courseStartTime.text = "${formatScore(item.testScore)}分"
                courseStartTime.visibility = View.VISIBLE
            }
        }
        when (item.lockStatus) {
            0 -> {
                LessonListIconHelper.bindTabletLessonItem(mContext, courseIcon, item.thumbnailsPhoto, courseStatus, "", courseShadow, 7, 0)
                courseProgress.visibility = View.GONE
                courseStartTime.visibility = View.GONE
                courseSingle.visibility = View.GONE
                courseStatus.visibility = View.VISIBLE
            }
            1 -> {
                // Only the current unfinished lesson can trigger the unlock animation. Any other
                // unlocked item binds state at once, with a null start-time view so that a score
                // shown above stays visible.
                if (item.isNowProgress && item.completeStatus == 0) {
                    if (item.lockAnimationStatus == 1) {
                        bindCourseState(breatheView, item, courseStartTime, courseSingle, courseProgress, courseStatus)
                    } else {
                        playUnlockAnimation(item, flContainer, onEnd = {
                            viewModel.markUnlockAnimationPlayed(item)
                            bindCourseState(breatheView, item, courseStartTime, courseSingle, courseProgress, courseStatus)
                        })
                    }
                } else {
                    bindCourseState(breatheView, item, null, courseSingle, courseProgress, courseStatus)
                }
            }
            else -> {
                throw IllegalArgumentException("ACC ITEM错误的解锁类型")
            }
        }
    }

    /**
     * Course rows (item.type 1) on title, left and right holders. They use the same index array as
     * bindVideoItem, kind code 1, and enName as the label. Any other holder returns unbound.
     */
    private fun bindCourseItem(item: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        val holders = when (holder) {
            is TitleViewHolder -> {
                arrayOf<Any?>(holder.courseName,
                    holder.courseStartTime,
                    holder.courseSingle,
                    holder.courseProgress,
                    holder.courseIcon,
                    holder.courseShadow,
                    holder.courseStatus,
                    holder.breatheView,
                    holder.flContainer)
            }
            is LeftViewHolder -> {
                arrayOf<Any?>(holder.courseName,
                    holder.courseStartTime,
                    holder.courseSingle,
                    holder.courseProgress,
                    holder.courseIcon,
                    holder.courseShadow,
                    holder.courseStatus,
                    holder.breatheView,
                    holder.flContainer)

            }
            is RightViewHolder -> {
                arrayOf<Any?>(holder.courseName,
                    holder.courseStartTime,
                    holder.courseSingle,
                    holder.courseProgress,
                    holder.courseIcon,
                    holder.courseShadow,
                    holder.courseStatus,
                    holder.breatheView,
                    holder.flContainer)
            }
            else -> return
        }

        (holders[0] as TextView).text = item.enName
        (holders[3] as MyProgressBar?)?.visibility = View.GONE
        (holders[1] as TextView).visibility = View.GONE
        (holders[2] as TextView?)?.visibility = View.GONE
        (holders[7] as BreatheView).visibility = View.GONE
        (holders[6] as ImageView).visibility = View.GONE

        when (item.completeStatus) {
            0 -> LessonListIconHelper.bindTabletLessonItem(mContext, holders[4] as ImageView, item.thumbnailsPhoto, holders[6] as ImageView, "", holders[5] as View, 1, 1)
            1 -> LessonListIconHelper.bindTabletLessonItem(mContext, holders[4] as ImageView, item.completeThumbnailsPhoto, holders[6] as ImageView, "", holders[5] as View, 1, 2)
        }
        // Locked wins over the completeStatus icon, as in bindVideoItem; unlocked follows the same
        // animate-then-bind flow.
        when (item.lockStatus) {
            0 -> {
                LessonListIconHelper.bindTabletLessonItem(mContext, holders[4] as ImageView, item.thumbnailsPhoto, holders[6] as ImageView, "", holders[5] as View, 1, 0)
                (holders[3] as MyProgressBar?)?.visibility = View.GONE
                (holders[1] as TextView).visibility = View.GONE
                (holders[2] as TextView?)?.visibility = View.GONE
                (holders[6] as ImageView).visibility = View.VISIBLE
            }
            1 -> {
                if (item.isNowProgress && item.completeStatus == 0) {
                    if (item.lockAnimationStatus == 1) {
                        bindCourseState(holders[7] as BreatheView, item, holders[1] as TextView, holders[2] as TextView?, holders[3] as MyProgressBar?, holders[6] as ImageView)
                    } else {
                        playUnlockAnimation(item, (holders[8] as FrameLayout), onEnd = {
                            viewModel.markUnlockAnimationPlayed(item)
                            bindCourseState(holders[7] as BreatheView, item, holders[1] as TextView, holders[2] as TextView?, holders[3] as MyProgressBar?, holders[6] as ImageView)
                        })
                    }
                } else {
                    bindCourseState(holders[7] as BreatheView, item, holders[1] as TextView, holders[2] as TextView?, holders[3] as MyProgressBar?, holders[6] as ImageView)
                }
            }
            else -> {
                throw IllegalArgumentException("ACC ITEM错误的解锁类型")
            }
        }
    }

    /**
     * Looks the two text views up by id, because LevelTestViewHolder has no typed fields for them.
     * cnTitle fills the title view and enTitle the description.
     */
    private fun bindUnitTitleAndDesc(item: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        val unitTitle: TextView = holder.itemView.findViewById(R.id.tvUnitTitle)
        val unitDesc: TextView = holder.itemView.findViewById(R.id.tvUnitDesc)
        unitTitle.text = item.cnTitle
        unitDesc.text = item.enTitle
    }

    /**
     * Sets three independent parts of a row. The breathing marker and start time show only for the
     * current unlocked, unfinished lesson. The replay marker shows when isHasReplay is 1 and the
     * item is unlocked. The section progress bar shows when the item is unlocked and unfinished.
     * Every view parameter except courseStatus may be null, and a null view is simply skipped.
     */
    private fun bindCourseState(breatheView: BreatheView?, item: AccLessonItemBean, courseStartTime: TextView?, courseSingle: TextView?, courseProgress: MyProgressBar?, courseStatus: ImageView) {
        if (item.isNowProgress && item.lockStatus == 1 && item.completeStatus == 0) {
            // When ismIsDiffuse() returns true the view is only made visible; otherwise it is
            // configured and onStart() is called. Repeated binds therefore call onStart() only
            // while ismIsDiffuse() is false.
            if (true == breatheView?.ismIsDiffuse()) {
                breatheView?.visibility = View.VISIBLE
            } else {
                breatheView?.setCoreRadius(coreRadius)?.setAnimDuration(1500)?.setInterval(1500)?.setDiffusMaxWidth(diffuseMaxWidth)?.onStart()
                breatheView?.visibility = View.VISIBLE
            }
            val startTime = item.classSchStartTime
            // The start time is shown only for course rows (type 1) with a non-negative time. The
            // text is the relative date, then the date, then the suffix 开课.
            if (0L <= startTime && item.type == 1) {
                courseStartTime?.text = "${AppUtils.formatRelativeDate(startTime)} ${AppUtils.formatDate(startTime)}开课"
                courseStartTime?.visibility = View.VISIBLE
            } else {
                courseStartTime?.visibility = View.GONE
            }
        } else {
            breatheView?.visibility = View.GONE
            courseStartTime?.visibility = View.GONE
        }
        if (item.isHasReplay == 1 && item.lockStatus == 1) {
            courseSingle?.visibility = View.VISIBLE
        } else {
            courseSingle?.visibility = View.GONE
        }
        if (item.lockStatus == 1 && item.completeStatus == 0) {
            courseProgress?.setType(3)
            val allSection = item.totalSectionCnt
            val doneSection = item.finishSectionCnt
            // The percentage comes from finished over total sections. Example: 3 of 8 gives 37.5,
            // and 10 of 8 gives 125, which is clamped to 100. A total or finished count of 0 or
            // less gives 0.
            var percentFloat = if (allSection > 0 && doneSection > 0) ((doneSection.toFloat().toDouble() * 100 / allSection.toFloat().toDouble()).toFloat()) else 0f
            if (percentFloat > 100f) percentFloat = 100f
            else if (percentFloat < 0f) percentFloat = 0f
            courseProgress?.setCurrentProgress(percentFloat)
            courseProgress?.visibility = View.VISIBLE
        } else {
            courseProgress?.visibility = View.GONE
        }
        // The status icon is shown unconditionally, whatever the branches above decided.
        courseStatus.visibility = View.VISIBLE

    }

    // A width or height of -1 means the container's own size is used.
    private fun playUnlockAnimation(item: AccLessonItemBean, layout: FrameLayout, width: Int = -1, height: Int = -1, onEnd: () -> Unit) {
        // The flag is set synchronously, before anything is posted, so every bind after this call
        // treats the item as already animated, even while the animation is still loading or
        // playing.
        item.lockAnimationStatus = 1
        // Posting defers the measurement and overlay until the container is laid out, so with -1
        // the overlay takes the container's measured width and height at that moment.
        layout.post {
            val resWidth = if (width == -1) {
                layout.width
            } else {
                width
            }

            val resHeight = if (height == -1) {
                layout.height
            } else {
                height
            }
            // A new SVGAImageView is centred over the row for each call, set to play once, and
            // removed in onFinished.
            val imageView = SVGAImageView(mContext)
            val lp = FrameLayout.LayoutParams(resWidth, resHeight)
            lp.gravity = Gravity.CENTER
            layout.addView(imageView, lp)
            imageView.loops = 1
            val parser = SVGAParser(mContext)
            // Item types 2 and 3 use the polygon asset and the rest use the circle asset. Triangle
            // rows ignore this choice and use the next-unit asset.
            val resName = when (item.type) {
                2, 3 -> {
                    "anim_acc_lesson_polygon_unlock.svga"
                }
                else -> {
                    "anim_acc_lesson_circle_unlock.svga"
                }
            }
            parser.decodeFromAssets(if (item.localType == AccLessonItemTypeEnum.TYPE_ITEM_TRIANGLE.type) "anim_acc_lesson_next_unit_tablet.svga" else resName, object : SVGAParser.ParseCallback {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val dynamicEntity = SVGADynamicEntity()
                    val drawable = SVGADrawable(videoItem, dynamicEntity)
                    imageView.setImageDrawable(drawable)
                    // Only onFinished does anything: it removes the overlay and then runs onEnd.
                    // Step, repeat and pause events are ignored.
                    imageView.callback = object : SVGACallback {
                        override fun onFinished() {
                            layout.removeView(imageView)
                            onEnd.invoke()
                        }

                        override fun onStep(frame: Int, percentage: Double) {
                        }

                        override fun onRepeat() {
                        }

                        override fun onPause() {
                        }
                    }
                    imageView.startAnimation()
                }

                // If decoding fails, onEnd never runs. The item is already flagged, so its next
                // bind shows state without animating.
                override fun onError() {
                }

            })
        }

    }

    /**
     * Whole values lose their decimal part, and others keep Double's own text. Example: 90.0
     * becomes "90" and 87.5 becomes "87.5".
     */
    private fun formatScore(value: Double) =
        if (value % 1.0 == 0.0) {
            value.toInt().toString()
        } else {
            value.toString()
        }

    /**
     * Resolves the clicked row from the view's tag. A missing or non-Int tag becomes -1 and is
     * ignored, as is any index outside dataList. For any row after index 0, the item passed as
     * lastData is looked up as follows: one-item-of-unit rows, and rows whose type equals
     * TYPE_ITEM_TITLE.type, use the entry two places back; all other rows use the one directly
     * before. Example: a level-test row at index 5 passes dataList[3]. Such rows must sit at index
     * 2 or later, or the lookup throws.
     */
    private fun onItemClicked(view: View?) {
        val pos = try {
            if (view?.tag != null && view.tag is Int) view.tag as Int else -1
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
        if (pos < 0 || itemCount <= pos) {
            return
        }
        val data = dataList[pos]
        var lastData: AccLessonItemBean? = null
        if (pos == 0) {
            lastData = null
        } else {
            lastData = when {
                data.localType == AccLessonItemTypeEnum.TYPE_ITEM_ONE_ITEM_OF_UNIT.type -> {
                    dataList[pos - 2]
                }
                data.type == AccLessonItemTypeEnum.TYPE_ITEM_TITLE.type -> {
                    dataList[pos - 2]
                }
                else -> {
                    dataList[pos - 1]
                }
            }
        }
        // The adapter changes nothing itself on a click; any change to the list comes from the
        // view model.
        viewModel.onLessonItemSelected(data, lastData)
    }

}
