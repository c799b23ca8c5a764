/*
 * Renders a lesson path as a RecyclerView list. Each AccLessonItemBean's localType picks the row
 * layout and holder, while its type picks which content binder fills the card. onBindViewHolder
 * first runs a layout-specific step (unit heading, row height, connector bars, arrow, certificate)
 * and then bindByType. The card binders share one sequence: hide every optional view, pick an icon
 * by completeStatus, then let lockStatus choose between a locked icon and updateProgressViews. The
 * current unfinished, unlocked item plays a one-off unlock animation through playUnlockAnimation,
 * which sets the bean's lockAnimationStatus to 1 at once and posts an UnlockAnimationTask whose
 * finish callback tells the view model and fills the progress views; each bind also stores the row
 * position in itemView.tag, which the click handlers read back to pass the tapped bean and an
 * earlier bean to the view model.
 */
package com.calmevex.stu.ui.lesson.acc.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
 * dataList is read by position both for the row being bound and for its neighbours, so connector
 * bars and arrows depend on the items directly before and after a row; beans in it are also
 * changed in place when an animation starts. context inflates rows and is handed to the icon
 * helper and the animation task, and viewModel receives item selections and finished animations.
 */
class AccLessonAdapter2(
    var dataList: ArrayList<AccLessonItemBean>,
    val context: Context,
    val viewModel: AccCourseDetailViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // 扩散核心圆半径
    private val coreRadius = AppUtils.dpToPx(LawApplication.instance, 39.0)

    // 扩散最大宽度
    private val diffuseMaxWidth = AppUtils.dpToPx(LawApplication.instance, 10.0)

    // 通用的课程卡片绑定方法
    private fun bindCourseCard(bean: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        // The locals are filled from whichever holder type arrives; courseSingle and
        // courseProgress are declared nullable, so the shared steps below reach them only through
        // ?. calls.
        val courseName: TextView
        val courseStartTime: TextView
        var courseSingle: TextView? = null
        var courseProgress: MyProgressBar? = null
        val courseIcon: ImageView
        val shadow: View
        val statusIcon: ImageView
        val breatheView: BreatheView
        val container: FrameLayout
        // Only title, left and right holders carry a course card here; any other holder returns
        // without touching its views, so a type 1 bean in such a row shows nothing from this
        // method.
        when (holder) {
            is TitleViewHolder -> {
                courseName = holder.courseName
                courseStartTime = holder.courseStartTime
                courseSingle = holder.courseSingle
                courseProgress = holder.courseProgress
                courseIcon = holder.courseIcon
                shadow = holder.shadow
                statusIcon = holder.statusIcon
                breatheView = holder.breatheView
                container = holder.container
            }
            is LeftViewHolder -> {
                courseName = holder.courseName
                courseStartTime = holder.courseStartTime
                courseSingle = holder.courseSingle
                courseProgress = holder.courseProgress
                courseIcon = holder.courseIcon
                shadow = holder.shadow
                statusIcon = holder.statusIcon
                breatheView = holder.breatheView
                container = holder.container
            }
            is RightViewHolder -> {
                courseName = holder.courseName
                courseStartTime = holder.courseStartTime
                courseSingle = holder.courseSingle
                courseProgress = holder.courseProgress
                courseIcon = holder.courseIcon
                shadow = holder.shadow
                statusIcon = holder.statusIcon
                breatheView = holder.breatheView
                container = holder.container
            }
            else -> return
        }

        // Holders are recycled, so every optional view is hidden first; the branches below turn
        // back on only what fits this bean, and nothing left from the row's previous bean stays
        // visible.
        courseName.text = bean.enName
        courseStartTime.visibility = View.GONE
        courseProgress?.visibility = View.GONE
        courseSingle?.visibility = View.GONE
        breatheView.visibility = View.GONE
        statusIcon.visibility = View.GONE

        // 统一的图标绑定逻辑
        when (bean.completeStatus) {
            // completeStatus 0 shows thumbnailsPhoto and 1 shows completeThumbnailsPhoto, each
            // with its own final argument; any other value leaves the icon as the previous bind
            // set it.
            0 -> LessonListIconHelper.bindPhoneLessonItem(
                context,
                courseIcon,
                bean.thumbnailsPhoto,
                statusIcon,
                "",
                shadow,
                1,
                1
            )

            1 -> LessonListIconHelper.bindPhoneLessonItem(
                context,
                courseIcon,
                bean.completeThumbnailsPhoto,
                statusIcon,
                "",
                shadow,
                1,
                2
            )
        }

        // 锁定状态处理
        when (bean.lockStatus) {
            // A locked item rebinds the icon from thumbnailsPhoto, replacing the completion icon
            // set just above, and only the status icon is shown. Any lockStatus other than 0 or 1
            // reaches the throw at the end of this when and fails the whole bind.
            0 -> {
                LessonListIconHelper.bindPhoneLessonItem(
                    context,
                    courseIcon,
                    bean.thumbnailsPhoto,
                    statusIcon,
                    "",
                    shadow,
                    1,
                    0
                )
                courseProgress?.visibility = View.GONE
                courseStartTime.visibility = View.GONE
                courseSingle?.visibility = View.GONE
                statusIcon.visibility = View.VISIBLE
            }
            1 -> {
                // An unlocked item ends in one of three ways: the current unfinished item whose
                // animation flag is already 1 fills its views at once, the same item with the flag
                // not yet 1 animates first, and every other unlocked item fills its views at once.
                if (bean.isNowProgress && bean.completeStatus == 0) {
                    if (bean.lockAnimationStatus == 1) {
                        //动画已播放完毕，不播放动画
                        updateProgressViews(
                            breatheView,
                            bean,
                            courseStartTime,
                            courseSingle,
                            courseProgress, statusIcon
                        )
                    } else {
                        // Only the current, unfinished item animates. The item is reported to the
                        // view model as animated, and its progress views are filled in, only after
                        // the animation ends. Until then the views stay as reset above.
                        playUnlockAnimation(bean, container) {
                            viewModel.markUnlockAnimationPlayed(bean)
                            updateProgressViews(
                                breatheView,
                                bean,
                                courseStartTime,
                                courseSingle,
                                courseProgress, statusIcon
                            )
                        }
                    }
                } else {
                    updateProgressViews(
                        breatheView,
                        bean,
                        courseStartTime,
                        courseSingle,
                        courseProgress, statusIcon
                    )
                }
            }
            else -> throw IllegalArgumentException("ACC ITEM错误的解锁类型")
        }
    }

    /**
     * Binds type 3 content by looking views up by id on itemView at every bind rather than through
     * holder fields, so it works with any holder whose layout has all nine ids; a layout without
     * one of them fails at the first use of that view.
     */
    private fun bindCourseSingleItem(bean: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        val tvCourseName = holder.itemView.findViewById<TextView>(R.id.tvCourseName)
        val tvCourseStartTime = holder.itemView.findViewById<TextView>(R.id.tvCourseStartTime)
        val courseSingle = holder.itemView.findViewById<TextView>(R.id.tvCourseSingle)
        val courseProgress = holder.itemView.findViewById<MyProgressBar>(R.id.courseProgress)
        val courseIcon = holder.itemView.findViewById<ImageView>(R.id.civCourseIcon)
        val shadow = holder.itemView.findViewById<View>(R.id.viewCourseShadow)
        val courseIconStatus = holder.itemView.findViewById<ImageView>(R.id.ivCourseStatus)
        val breatheView = holder.itemView.findViewById<BreatheView>(R.id.breatheView)
        val container = holder.itemView.findViewById<FrameLayout>(R.id.flContainer)

        // Same reset as the card binders; here the start-time view also carries the score, so it
        // has to be hidden for rows that have none.
        tvCourseName.text = bean.enName
        tvCourseStartTime.visibility = View.GONE
        courseSingle.visibility = View.GONE
        courseProgress.visibility = View.GONE
        breatheView.visibility = View.GONE
        courseIconStatus.visibility = View.GONE

        // 统一的图标绑定逻辑
        when (bean.completeStatus) {
            0 -> LessonListIconHelper.bindPhoneLessonItem(
                context,
                courseIcon,
                bean.thumbnailsPhoto,
                courseIconStatus,
                "",
                shadow,
                8,
                1
            )

            // A completed item also shows its test score in the start-time view, for example 92.0
            // becomes "92分" and 92.5 stays "92.5分".
            1 -> {
                LessonListIconHelper.bindPhoneLessonItem(
                    context,
                    courseIcon,
                    bean.completeThumbnailsPhoto,
                    courseIconStatus,
                    "",
                    shadow,
                    8,
                    2
                )
                tvCourseStartTime.text = formatScore(bean.testScore).toString() + "分"
                tvCourseStartTime.visibility = View.VISIBLE
            }
        }

        // 锁定状态处理
        when (bean.lockStatus) {
            // The locked branch hides the start-time view again, so a score set above is only seen
            // on unlocked rows.
            0 -> {
                LessonListIconHelper.bindPhoneLessonItem(
                    context,
                    courseIcon,
                    bean.thumbnailsPhoto,
                    courseIconStatus,
                    "",
                    shadow,
                    7,
                    0
                )
                courseProgress.visibility = View.GONE
                tvCourseStartTime.visibility = View.GONE
                courseSingle.visibility = View.GONE
                courseIconStatus.visibility = View.VISIBLE
            }
            1 -> {
                if (bean.isNowProgress && bean.completeStatus == 0) {
                    if (bean.lockAnimationStatus == 1) {
                        // Passing null for the start-time view in all three calls keeps
                        // updateProgressViews from rewriting or hiding the score shown for
                        // completed rows.
                        updateProgressViews(
                            breatheView,
                            bean,
                            null,
                            courseSingle,
                            courseProgress, courseIconStatus
                        )
                    } else {
                        playUnlockAnimation(bean, container) {
                            viewModel.markUnlockAnimationPlayed(bean)
                            updateProgressViews(
                                breatheView,
                                bean,
                                null,
                                courseSingle,
                                courseProgress, courseIconStatus
                            )
                        }
                    }
                } else {
                    updateProgressViews(
                        breatheView,
                        bean,
                        null,
                        courseSingle,
                        courseProgress, courseIconStatus
                    )
                }
            }
            else -> throw IllegalArgumentException("ACC ITEM错误的解锁类型")
        }
    }

    // 进度条绑定逻辑
    private fun bindTitleProgress(bean: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        // Title rows have only a top connector, decided by the next item in dataList. When this
        // bean and the next are both unlocked the bar goes to 100, animated if the next bean's
        // lockAnimationStatus is not yet 1 and set directly otherwise; in every other case it is
        // reset to 0, including the last row, which has no next item.
        if (holder !is TitleViewHolder) return

        val itemCount = itemCount
        // The range check turns an out-of-list neighbour into null instead of an index error.
        val topNext =
            if (holder.adapterPosition + 1 in 0 until itemCount) dataList[holder.adapterPosition + 1] else null

        // 上半部分进度
        if (topNext != null && 1 == topNext.lockStatus && 1 == bean.lockStatus) {
            if (topNext.lockAnimationStatus == 1) {
                holder.topProgress.setCurrentProgress(100f)
            } else {
                holder.topProgress.setProgressWithAnimation(100f)
            }

        } else {
            holder.topProgress.setCurrentProgress(0f)
        }
    }

    // 进度条绑定逻辑
    private fun bindLeftProgress(bean: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        // Left rows have two connectors: the top bar links this bean to the next item and the
        // bottom bar links it to the previous one, each filled only when both beans are unlocked.
        // The top bar's animation follows the next bean's flag, the bottom bar's follows this
        // bean's own flag.
        if (holder !is LeftViewHolder) return

        //是单元的最后一节课时顶部进度条隐藏
        if (bean.isLastItemOfUnit) {
            // Visibility is set in both cases because holders are recycled; the bar's progress is
            // still computed below even while it is hidden.
            holder.topProgress.visibility = View.GONE
        } else {
            holder.topProgress.visibility = View.VISIBLE
        }

        val itemCount = itemCount
        val topNext =
            if (holder.adapterPosition + 1 in 0 until itemCount) dataList[holder.adapterPosition + 1] else null
        val topPrev =
            if (holder.adapterPosition - 1 in 0 until itemCount) dataList[holder.adapterPosition - 1] else null

        // 底部进度 相连的锁定才显示
        holder.topProgress.setRotateDegree(45.0)
        // Left rows draw the top bar with type 0 and the bottom bar with type 1; right rows swap
        // the two, and both use a 45-degree rotation.
        holder.topProgress.setType(0)
        holder.bottomProgress.setRotateDegree(45.0)
        holder.bottomProgress.setType(1)

        // 上半部分进度
        if (topNext != null && 1 == topNext.lockStatus && 1 == bean.lockStatus) {
            if (topNext.lockAnimationStatus == 1) {
                holder.topProgress.setCurrentProgress(100f)
            } else {
                holder.topProgress.setProgressWithAnimation(100f)
            }

        } else {
            holder.topProgress.setCurrentProgress(0f)
        }

        //下半部分进度
        if (1 == bean.lockStatus && null != topPrev && 1 == topPrev.lockStatus) {
            // onBindViewHolder runs this before bindByType, so on the first bind of the current
            // item its flag is still 0 here and the bar animates; playUnlockAnimation then sets
            // the flag to 1, and later binds fill the bar at once. Example: items 6 and 7
            // unlocked, item 7 current with flag 0, so the bottom bar of item 7 animates on its
            // first bind only.
            if (bean.lockAnimationStatus == 1) {
                holder.bottomProgress.setCurrentProgress(100f)
            } else {
                holder.bottomProgress.setProgressWithAnimation(100f)
            }
        } else {
            holder.bottomProgress.setCurrentProgress(0f)
        }
    }

    // 进度条绑定逻辑
    private fun bindRightProgress(bean: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        // Mirrors bindLeftProgress with the bar types swapped, so top and bottom bars again follow
        // the next and previous items.
        if (holder !is RightViewHolder) return

        val itemCount = itemCount
        val topNext =
            if (holder.adapterPosition + 1 in 0 until itemCount) dataList[holder.adapterPosition + 1] else null
        val topPrev =
            if (holder.adapterPosition - 1 in 0 until itemCount) dataList[holder.adapterPosition - 1] else null

        //是单元的最后一节课时顶部进度条隐藏
        if (bean.isLastItemOfUnit) {
            holder.topProgress.visibility = View.GONE
        } else {
            holder.topProgress.visibility = View.VISIBLE
        }

        // 底部进度 相连的锁定才显示
        holder.topProgress.setRotateDegree(45.0)
        holder.topProgress.setType(1)
        holder.bottomProgress.setRotateDegree(45.0)
        holder.bottomProgress.setType(0)

        // 上半部分进度
        if (topNext != null && 1 == topNext.lockStatus
            && 1 == bean.lockStatus
        ) {
            if (topNext.lockAnimationStatus == 1) {
                holder.topProgress.setCurrentProgress(100f)
            } else {
                holder.topProgress.setProgressWithAnimation(100f)
            }
        } else {
            holder.topProgress.setCurrentProgress(0f)
        }

        //下半部分进度
        if (1 == bean.lockStatus && null != topPrev && 1 == topPrev.lockStatus) {
            if (bean.lockAnimationStatus == 1) {
                holder.bottomProgress.setCurrentProgress(100f)
            } else {
                holder.bottomProgress.setProgressWithAnimation(100f)
            }
        } else {
            holder.bottomProgress.setCurrentProgress(0f)
        }
    }

    /**
     * The bean's type chooses the content binder independently of the holder type, and each binder
     * checks the holder itself: bindCourseCard accepts title, left and right holders,
     * bindUnitVideo accepts title and LevelTestViewHolder holders, and types 2 and 3 look views up
     * by id. Any other type leaves the content unbound.
     */
    private fun bindByType(bean: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        when (bean.type) {
            1 -> bindCourseCard(bean, holder)  // 课程项
            0 -> bindUnitVideo(bean, holder)  //单元视频
            2 -> bindSingleCourse(bean, holder)  // 单节课程项
            3 -> bindCourseSingleItem(bean, holder)
            else -> { /* 其他类型不需要绑定 */
            }
        }
    }

    // 绑定单节课程
    private fun bindSingleCourse(bean: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        // Binds type 2 content with the same id lookups and reset as bindCourseSingleItem, passing
        // 7 to the icon helper in every call.
        val tvCourseName = holder.itemView.findViewById<TextView>(R.id.tvCourseName)
        val tvCourseStartTime = holder.itemView.findViewById<TextView>(R.id.tvCourseStartTime)
        val tvCourseSingle = holder.itemView.findViewById<TextView>(R.id.tvCourseSingle)
        val coursePrbA = holder.itemView.findViewById<MyProgressBar>(R.id.courseProgress)
        val civCourseIcon = holder.itemView.findViewById<ImageView>(R.id.civCourseIcon)
        val shadow = holder.itemView.findViewById<View>(R.id.viewCourseShadow)
        val ivCourseStatus = holder.itemView.findViewById<ImageView>(R.id.ivCourseStatus)
        val breatheView = holder.itemView.findViewById<BreatheView>(R.id.breatheView)
        val container = holder.itemView.findViewById<FrameLayout>(R.id.flContainer)

        tvCourseName.text = bean.enName
        tvCourseStartTime.visibility = View.GONE
        tvCourseSingle.visibility = View.GONE
        coursePrbA.visibility = View.GONE
        breatheView.visibility = View.GONE
        ivCourseStatus.visibility = View.GONE

        // 统一的图标绑定逻辑
        when (bean.completeStatus) {
            0 -> LessonListIconHelper.bindPhoneLessonItem(
                context,
                civCourseIcon,
                bean.thumbnailsPhoto,
                ivCourseStatus,
                "",
                shadow,
                7,
                1
            )

            1 -> {
                LessonListIconHelper.bindPhoneLessonItem(
                    context,
                    civCourseIcon,
                    bean.completeThumbnailsPhoto,
                    ivCourseStatus,
                    "",
                    shadow,
                    7,
                    2
                )
                tvCourseStartTime.text = formatScore(bean.testScore).toString() + "分"
                tvCourseStartTime.visibility = View.VISIBLE
            }
        }

        // 锁定状态处理
        when (bean.lockStatus) {
            0 -> {
                LessonListIconHelper.bindPhoneLessonItem(
                    context,
                    civCourseIcon,
                    bean.thumbnailsPhoto,
                    ivCourseStatus,
                    "",
                    shadow,
                    7,
                    0
                )
                coursePrbA.visibility = View.GONE
                tvCourseStartTime.visibility = View.GONE
                tvCourseSingle.visibility = View.GONE
                ivCourseStatus.visibility = View.VISIBLE
            }
            1 -> {
                // 未完成状态且第一个未完成"播放动画"
                if (bean.isNowProgress && bean.completeStatus == 0) {
                    // The current item passes the start-time view, but updateProgressViews writes
                    // a start time only for type 1 beans, so for this type 2 content it is hidden.
                    if (bean.lockAnimationStatus == 1) {
                        //动画已播放完毕，不播放动画
                        updateProgressViews(
                            breatheView,
                            bean,
                            tvCourseStartTime,
                            tvCourseSingle,
                            coursePrbA, ivCourseStatus
                        )
                    } else {
                        playUnlockAnimation(bean, container) {
                            viewModel.markUnlockAnimationPlayed(bean)
                            updateProgressViews(
                                breatheView,
                                bean,
                                tvCourseStartTime,
                                tvCourseSingle,
                                coursePrbA, ivCourseStatus
                            )
                        }
                    }
                } else {
                    // Other unlocked items pass null instead, so a score set for a completed item
                    // survives.
                    updateProgressViews(
                        breatheView,
                        bean,
                        null,
                        tvCourseSingle,
                        coursePrbA, ivCourseStatus
                    )
                }
            }
            else -> throw IllegalArgumentException("ACC ITEM错误的解锁类型")
        }
    }

    // 绑定单元标题
    private fun bindUnitTitle(bean: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        // The heading takes cnTitle in the title view and enTitle in the description view.
        if (holder !is TitleViewHolder) return
        holder.unitTitle.text = bean.cnTitle
        holder.unitDesc.text = bean.enTitle
    }

    // 绑定单元视频
    private fun bindUnitVideo(bean: AccLessonItemBean, holder: RecyclerView.ViewHolder) {
        // Binds type 0 content step by step like bindCourseCard, but accepts title and
        // LevelTestViewHolder rows instead of left and right ones, and always shows a fixed name
        // instead of enName.
        val courseName: TextView
        val courseStartTime: TextView
        var courseSingle: TextView? = null
        var courseProgress: MyProgressBar? = null
        val courseIcon: ImageView
        val shadow: View
        val statusIcon: ImageView
        val breatheView: BreatheView
        val container: FrameLayout
        when (holder) {
            is TitleViewHolder -> {
                courseName = holder.courseName
                courseStartTime = holder.courseStartTime
                courseSingle = holder.courseSingle
                courseProgress = holder.courseProgress
                courseIcon = holder.courseIcon
                shadow = holder.shadow
                statusIcon = holder.statusIcon
                breatheView = holder.breatheView
                container = holder.container
            }
            is LevelTestViewHolder -> {
                courseName = holder.courseName
                courseStartTime = holder.courseStartTime
                courseSingle = holder.courseSingle
                courseProgress = holder.courseProgress
                courseIcon = holder.courseIcon
                shadow = holder.shadow
                statusIcon = holder.statusIcon
                breatheView = holder.breatheView
                container = holder.container
            }
            else -> return
        }
        courseName.text = "Unit Video"  // 单元视频固定名称
        courseStartTime.visibility = View.GONE
        courseSingle?.visibility = View.GONE
        courseProgress?.visibility = View.GONE
        breatheView.visibility = View.GONE
        statusIcon.visibility = View.GONE

        // 统一的图标绑定逻辑
        when (bean.completeStatus) {
            0 -> LessonListIconHelper.bindPhoneLessonItem(
                context,
                courseIcon,
                bean.thumbnailsPhoto,
                statusIcon,
                "",
                shadow,
                0,
                1
            )

            1 -> LessonListIconHelper.bindPhoneLessonItem(
                context,
                courseIcon,
                bean.completeThumbnailsPhoto,
                statusIcon,
                "",
                shadow,
                0,
                2
            )
        }

        // 锁定状态处理
        when (bean.lockStatus) {
            0 -> {
                LessonListIconHelper.bindPhoneLessonItem(
                    context,
                    courseIcon,
                    bean.thumbnailsPhoto,
                    statusIcon,
                    "",
                    shadow,
                    0,
                    0
                )
                courseProgress?.visibility = View.GONE
                courseStartTime.visibility = View.GONE
                courseSingle?.visibility = View.GONE
                statusIcon.visibility = View.VISIBLE
            }
            1 -> {
                if (bean.isNowProgress && bean.completeStatus == 0) {
                    if (bean.lockAnimationStatus == 1) {
                        //动画已播放完毕，不播放动画
                        updateProgressViews(
                            breatheView,
                            bean,
                            courseStartTime,
                            courseSingle,
                            courseProgress, statusIcon
                        )
                    } else {
                        playUnlockAnimation(bean, container) {
                            viewModel.markUnlockAnimationPlayed(bean)
                            updateProgressViews(
                                breatheView,
                                bean,
                                courseStartTime,
                                courseSingle,
                                courseProgress, statusIcon
                            )
                        }
                    }
                } else {
                    updateProgressViews(
                        breatheView,
                        bean,
                        courseStartTime,
                        courseSingle,
                        courseProgress, statusIcon
                    )
                }
            }
            else -> throw IllegalArgumentException("ACC ITEM错误的解锁类型")
        }
    }

    private fun setItemHeight(
        bean: AccLessonItemBean,
        holder: RecyclerView.ViewHolder
    ) {
        // Row height and background are both set on every bind because holders are recycled: 200
        // dp with the top background for the last item of a unit, 135 dp with the middle
        // background otherwise.
        if (bean.isLastItemOfUnit) {
            val layoutParams = holder.itemView.layoutParams
            layoutParams.height = AppUtils.dipToPx(200)
            holder.itemView.layoutParams = layoutParams
            holder.itemView.setBackgroundResource(R.drawable.acc_lesson_item_bg_phone_top)
        } else {
            val layoutParams = holder.itemView.layoutParams
            layoutParams.height = AppUtils.dipToPx(135)
            holder.itemView.layoutParams = layoutParams
            holder.itemView.setBackgroundResource(R.drawable.acc_lesson_item_bg_phone_middle)
        }
    }

    override fun getItemCount() = dataList.size

    /**
     * The layout comes from localType, not type, so layout and content are chosen by two different
     * fields.
     */
    override fun getItemViewType(position: Int) = dataList[position].localType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The bean and the stored tag both use adapterPosition rather than the position argument;
        // the tag is what handleItemClick later resolves back into dataList.
        val bean = dataList[holder.adapterPosition]
        holder.itemView.tag = holder.adapterPosition

        // Layout-specific steps run before content, which is why connector bars read animation
        // flags before bindByType can change them. NEXT_LEVEL rows have no branch, so they show
        // only their inflated layout.
        when (holder.itemViewType) {
            AccLessonItemTypeEnum.TYPE_ITEM_TITLE.type -> {
                bindUnitTitle(bean, holder)
                bindTitleProgress(bean, holder)
                bindByType(bean, holder)
            }

            AccLessonItemTypeEnum.TYPE_ITEM_LEFT.type -> {
                setItemHeight(bean, holder)
                bindLeftProgress(bean, holder)
                bindByType(bean, holder)
            }

            AccLessonItemTypeEnum.TYPE_ITEM_RIGHT.type -> {
                setItemHeight(bean, holder)
                bindRightProgress(bean, holder)
                bindByType(bean, holder)
            }

            AccLessonItemTypeEnum.TYPE_ITEM_TRIANGLE.type -> bindTriangle(
                bean,
                holder
            )

            // One-item-of-unit rows set their heading by id, then bind content by type.
            AccLessonItemTypeEnum.TYPE_ITEM_ONE_ITEM_OF_UNIT.type -> {
                bindUnitOneItem(bean, holder)
                bindByType(bean, holder)
            }

            AccLessonItemTypeEnum.TYPE_ITEM_CERTIFICATE.type -> bindCertificate(
                bean,
                holder
            )
        }
    }

    /**
     * Each clickable row gets a debounced listener on one view of its layout, but the listener
     * passes the row's itemView, whose tag holds the position from the last bind. Triangle rows
     * get no listener, and any view type not listed here throws.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = when (viewType) {
        AccLessonItemTypeEnum.TYPE_ITEM_TITLE.type ->
            TitleViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.new_phone_acc_list_item_title, parent, false)
            ).apply {
                itemView.findViewById<View>(R.id.flContainer)
                    .setDebouncedClick { handleItemClick(itemView) }
            }

        AccLessonItemTypeEnum.TYPE_ITEM_LEFT.type ->
            LeftViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.new_phone_acc_list_item_left, parent, false)
            ).apply {
                itemView.findViewById<View>(R.id.flContainer)
                    .setDebouncedClick { handleItemClick(itemView) }
            }

        AccLessonItemTypeEnum.TYPE_ITEM_RIGHT.type ->
            RightViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.new_phone_acc_list_item_right, parent, false)
            ).apply {
                itemView.findViewById<View>(R.id.flContainer)
                    .setDebouncedClick { handleItemClick(itemView) }
            }

        AccLessonItemTypeEnum.TYPE_ITEM_TRIANGLE.type ->
            TriangleViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.new_phone_acc_list_item_triangle, parent, false)
            )

        AccLessonItemTypeEnum.TYPE_ITEM_ONE_ITEM_OF_UNIT.type ->
            LevelTestViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.new_phone_acc_list_item_level_test, parent, false)
            ).apply {
                itemView.findViewById<View>(R.id.flContainer)
                    .setDebouncedClick { handleItemClick(itemView) }
            }

        AccLessonItemTypeEnum.TYPE_ITEM_CERTIFICATE.type ->
            CertificateViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.new_phone_acc_list_item_certificate, parent, false)
            ).apply {
                itemView.findViewById<View>(R.id.flCertificate)
                    .setDebouncedClick { handleItemClick(itemView) }
            }

        AccLessonItemTypeEnum.TYPE_ITEM_NEXT_LEVEL.type ->
            NextLevelViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.new_phone_acc_list_item_next_level, parent, false)
            ).apply {
                itemView.findViewById<View>(R.id.ivNextLevel)
                    .setDebouncedClick { handleItemClick(itemView) }
            }

        else -> throw IllegalArgumentException("adapter item 类型错误")
    }

    private fun bindUnitOneItem(
        bean: AccLessonItemBean,
        holder: RecyclerView.ViewHolder
    ) {
        val tvUnitTitle = holder.itemView.findViewById<TextView>(R.id.tvUnitTitle)
        val tvUnitDesc = holder.itemView.findViewById<TextView>(R.id.tvUnitDesc)
        tvUnitTitle.text = bean.cnTitle
        tvUnitDesc.text = bean.enTitle
    }

    private fun handleItemClick(view: View) {
        // A missing or non-Int tag becomes -1, which the range check below rejects, so such a
        // click does nothing.
        val index = try {
            view.tag?.let { it as? Int } ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }

        val itemCount = itemCount
        if (index >= 0 && index < itemCount) {
            val bean = dataList[index] // 获取当前点击的bean
            var lastBean: AccLessonItemBean? = null // 声明为可空类型并初始化为null

            // lastBean stays null for the first row. One-item-of-unit rows, and beans whose type
            // equals the title type's value, use the item two places earlier when the list has
            // more than three items and index is at least 2; other rows use the item just before
            // when the list has more than two. Example: index 5 in ten items gives dataList[3] for
            // a one-item-of-unit row and dataList[4] otherwise; index 1 in a two-item list gives
            // null.
            if (index != 0) {
                if (bean.localType == AccLessonItemTypeEnum.TYPE_ITEM_ONE_ITEM_OF_UNIT.type || bean.type == AccLessonItemTypeEnum.TYPE_ITEM_TITLE.type) {
                    if (dataList.size > 3 && index >= 2) {
                        // 跳过一项，取再前一个Item
                        lastBean = dataList[index - 2]
                    }
                } else {
                    if (dataList.size > 2) {
                        // 通过列表获取上一个Item
                        lastBean = dataList[index - 1]
                    }
                }
            }

            viewModel.onLessonItemSelected(bean, lastBean)
        }
    }

    private fun bindTriangle(
        bean: AccLessonItemBean, holder: RecyclerView.ViewHolder
    ) {
        // Arrow rows need both neighbours; at either end of the list the method returns before
        // setting any image, leaving the arrow as the view last had it.
        if (holder !is TriangleViewHolder) return

        // 获取下一个和上一个项目
        val nextBean =
            if (holder.adapterPosition + 1 in 0 until itemCount) dataList[holder.adapterPosition + 1] else null
        val prevBean =
            if (holder.adapterPosition - 1 in 0 until itemCount) dataList[holder.adapterPosition - 1] else null

        // 检查 nextBean 和 prevBean 是否为空，如果为空则直接返回
        if (nextBean == null || prevBean == null) {
            return
        }
        // 根据条件设置箭头图标和动画
        if (nextBean.lockStatus == 0 || prevBean.lockStatus == 0) {
            // If either neighbouring item is locked the plain arrow is shown. Otherwise the light
            // arrow is shown, and a 47 dp unlock animation plays first only when this bean and the
            // next both have flag 0 and the next bean is the current item.
            holder.arrowIcon.setImageResource(R.drawable.acc_icon_next_unit_phone)
        } else {
            if (bean.lockAnimationStatus == 0 && nextBean.lockAnimationStatus == 0 && nextBean.isNowProgress) {//没有正在播放动画的状态处理
                // The arrow layout's root has to be a FrameLayout, since the animation view is
                // added to it.
                val rootView = holder.itemView as FrameLayout
                // onFinish is empty here, so unlike the card binders the view model is not told;
                // the flag set on the bean by playUnlockAnimation is the only record.
                playUnlockAnimation(
                    bean,
                    rootView,
                    AppUtils.dipToPx(47),
                    AppUtils.dipToPx(47)
                ) {}
            }
            holder.arrowIcon.setImageResource(R.drawable.acc_icon_next_unit_phone_light)
        }
    }

    private fun playUnlockAnimation(
        bean: AccLessonItemBean,
        rootView: FrameLayout,
        customWidth: Int = -1,
        customHeight: Int = -1,
        onFinish: () -> Unit
    ) {
        // The flag is set before posting, so a rebind of this row before the animation runs or
        // ends takes the no-animation path instead of starting a second one. The task runs later,
        // not inside this bind, and with the default size of -1 it reads the container's width and
        // height at that point.
        bean.lockAnimationStatus = 1
        rootView.post(
            UnlockAnimationTask(
                this,
                rootView,
                customWidth,
                customHeight,
                bean,
                onFinish
            )
        )
    }

    /**
     * Certificate rows bind only an icon, a status icon and a breathe view. Unlike the card
     * binders, an unlocked certificate animates whenever its flag is not 1, without checking
     * isNowProgress or completeStatus, and null is passed for the text and progress views.
     */
    private fun bindCertificate(
        bean: AccLessonItemBean,
        holder: RecyclerView.ViewHolder
    ) {
        if (holder !is CertificateViewHolder) return

        val certificateIcon = holder.certificateIcon
        val statusIcon = holder.statusIcon
        val shadow = holder.shadow
        val breatheView = holder.breatheView
        val container = holder.container

        when (bean.completeStatus) {
            0 -> LessonListIconHelper.bindPhoneLessonItem(
                context,
                certificateIcon,
                bean.thumbnailsPhoto,
                statusIcon,
                "",
                shadow,
                7,
                1
            )

            1 -> LessonListIconHelper.bindPhoneLessonItem(
                context,
                certificateIcon,
                bean.completeThumbnailsPhoto,
                statusIcon,
                "",
                shadow,
                7,
                2
            )
        }

        when (bean.lockStatus) {
            0 -> {
                LessonListIconHelper.bindPhoneLessonItem(
                    context,
                    certificateIcon,
                    bean.thumbnailsPhoto,
                    statusIcon,
                    "",
                    shadow,
                    7,
                    0
                )
                statusIcon.visibility = View.VISIBLE
            }

            1 -> {
                if (bean.lockAnimationStatus == 1) {
                    //动画已播放完毕，不播放动画
                    updateProgressViews(
                        breatheView,
                        bean,
                        null,
                        null,
                        null, statusIcon
                    )
                } else {
                    playUnlockAnimation(bean, container) {
                        viewModel.markUnlockAnimationPlayed(bean)
                        updateProgressViews(
                            breatheView,
                            bean,
                            null,
                            null,
                            null, statusIcon
                        )
                    }
                }
            }

            else -> throw IllegalArgumentException("ACC ITEM错误的解锁类型")
        }
    }

    // 进度条更新方法
    private fun updateProgressViews(
        breatheView: BreatheView?,
        bean: AccLessonItemBean,
        courseStartTime: TextView?,
        courseSingle: TextView?,
        courseProgress: MyProgressBar?,
        statusIcon: ImageView
    ) {
        // 更新呼吸效果状态
        if (bean.isNowProgress && bean.lockStatus == 1 && bean.completeStatus == 0) {
            // Breathing is shown only for the current, unlocked, unfinished bean. If the view
            // reports it is already diffusing it is only made visible, so a rebind does not
            // restart it; otherwise it is set up with the adapter's radius and width, 1500 ms for
            // both duration and interval, and started.
            if (breatheView != null && true == breatheView.ismIsDiffuse()) {
                breatheView.visibility = View.VISIBLE
            } else {
                breatheView?.setCoreRadius(coreRadius)
                    ?.setAnimDuration(1500)?.setInterval(1500)
                    ?.setDiffusMaxWidth(diffuseMaxWidth)?.onStart()
                breatheView?.visibility = View.VISIBLE
            }
            // 仅在当前课程显示课程开始时间
            val startTime = bean.classSchStartTime
            // A start time is written only for type 1 beans with a non-negative classSchStartTime,
            // as the relative date, a space, the formatted date and "开课"; callers that pass null
            // skip this.
            if (0 <= startTime && bean.type == 1) {
                courseStartTime?.text =
                    AppUtils.formatRelativeDate(startTime) + " " + AppUtils.formatDate(startTime) + "开课"
                courseStartTime?.visibility = View.VISIBLE
            } else {
                //非普通课程隐藏开课时间
                courseStartTime?.visibility = View.GONE
            }
        } else {
            breatheView?.visibility = View.GONE
            courseStartTime?.visibility = View.GONE
        }

        // 更新回看标签
        if (bean.isHasReplay == 1 && bean.lockStatus == 1) {
            // The replay label needs both isHasReplay equal to 1 and an unlocked bean.
            courseSingle?.visibility = View.VISIBLE
        } else {
            courseSingle?.visibility = View.GONE
        }

        // 未解锁不显示进度条
        if (bean.lockStatus == 1 && bean.completeStatus == 0) {
            // Progress appears only for unlocked, unfinished beans. The percentage is
            // finishSectionCnt times 100 divided by totalSectionCnt, 0 when either count is not
            // positive, then clamped to 0..100: 3 of 8 gives 37.5, and 10 of 8 gives 125, clamped
            // to 100.
            courseProgress?.setType(3)
            // 进度计算
            val total = bean.totalSectionCnt
            val finished = bean.finishSectionCnt
            val progress = (if (total > 0 && finished > 0) {
                (finished.toFloat() * 100.0 / total.toFloat()).toFloat()
            } else {
                0f
            }).coerceIn(0f, 100f)
            courseProgress?.setCurrentProgress(progress)
            courseProgress?.visibility = View.VISIBLE
        } else {
            courseProgress?.visibility = View.GONE
        }

        // Every caller ends with the status icon visible, whichever branches ran above.
        statusIcon.visibility = View.VISIBLE

    }

    /**
     * 比如 87 -> 87 | 87.5 -> 87.5
     * @param score 分数
     * @return 返回一个String类型
     */
    private fun formatScore(score: Double) = if (score % 1.0 == 0.0) {
        // A whole Double would print with a trailing ".0", so whole scores go through toInt;
        // scores with a fraction keep Double.toString.
        score.toInt().toString()
    } else {
        score.toString()
    }

    // 核心ViewHolder类
    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var rootView: View = view

        /**
         * Fields are looked up once when the holder is made. Title, left and right layouts use the
         * same ids for the card views, which is what lets bindCourseCard read all three holder
         * types alike.
         */
        val unitTitle = view.findViewById<TextView>(R.id.tvUnitTitle)
        val unitDesc = view.findViewById<TextView>(R.id.tvUnitDesc)

        val topProgress: MyProgressBar = view.findViewById(R.id.coursePrbTop)
        val courseName = view.findViewById<TextView>(R.id.tvCourseName)
        val courseStartTime = view.findViewById<TextView>(R.id.tvCourseStartTime)
        val courseSingle = view.findViewById<TextView>(R.id.tvCourseSingle)
        val courseProgress = view.findViewById<MyProgressBar>(R.id.courseProgress)
        val courseIcon = view.findViewById<ImageView>(R.id.civCourseIcon)
        val shadow = view.findViewById<View>(R.id.viewCourseShadow)
        val statusIcon = view.findViewById<ImageView>(R.id.ivCourseStatus)
        val breatheView = view.findViewById<BreatheView>(R.id.breatheView)
        val container = view.findViewById<FrameLayout>(R.id.flContainer)
    }

    class LeftViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var rootView: View = view

        /**
         * Left rows add a bottom connector bar next to the top one, both driven by
         * bindLeftProgress.
         */
        val bottomProgress: MyProgressBar = view.findViewById(R.id.coursePrbBottom)
        val topProgress: MyProgressBar = view.findViewById(R.id.coursePrbTop)
        val courseName = view.findViewById<TextView>(R.id.tvCourseName)
        val courseStartTime = view.findViewById<TextView>(R.id.tvCourseStartTime)
        val courseSingle = view.findViewById<TextView>(R.id.tvCourseSingle)
        val courseProgress = view.findViewById<MyProgressBar>(R.id.courseProgress)
        val courseIcon = view.findViewById<ImageView>(R.id.civCourseIcon)
        val shadow = view.findViewById<View>(R.id.viewCourseShadow)
        val statusIcon = view.findViewById<ImageView>(R.id.ivCourseStatus)
        val breatheView = view.findViewById<BreatheView>(R.id.breatheView)
        val container = view.findViewById<FrameLayout>(R.id.flContainer)
    }

    class RightViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var rootView: View = view

        val bottomProgress: MyProgressBar = view.findViewById(R.id.coursePrbBottom)
        val topProgress: MyProgressBar = view.findViewById(R.id.coursePrbTop)
        val courseName = view.findViewById<TextView>(R.id.tvCourseName)
        val courseStartTime = view.findViewById<TextView>(R.id.tvCourseStartTime)
        val courseSingle = view.findViewById<TextView>(R.id.tvCourseSingle)

        val courseProgress = view.findViewById<MyProgressBar>(R.id.courseProgress)
        val courseIcon = view.findViewById<ImageView>(R.id.civCourseIcon)
        val shadow = view.findViewById<View>(R.id.viewCourseShadow)
        val statusIcon = view.findViewById<ImageView>(R.id.ivCourseStatus)
        val breatheView = view.findViewById<BreatheView>(R.id.breatheView)
        val container = view.findViewById<FrameLayout>(R.id.flContainer)
    }

    /**
     * Holds card views but no connector bars; among the holder-based binders only bindUnitVideo
     * accepts it.
     */
    class LevelTestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var rootView: View = view

        val courseName = view.findViewById<TextView>(R.id.tvCourseName)
        val courseStartTime = view.findViewById<TextView>(R.id.tvCourseStartTime)
        val courseSingle = view.findViewById<TextView>(R.id.tvCourseSingle)
        val courseProgress = view.findViewById<MyProgressBar>(R.id.courseProgress)
        val courseIcon = view.findViewById<ImageView>(R.id.civCourseIcon)
        val shadow = view.findViewById<View>(R.id.viewCourseShadow)
        val statusIcon = view.findViewById<ImageView>(R.id.ivCourseStatus)
        val breatheView = view.findViewById<BreatheView>(R.id.breatheView)
        val container = view.findViewById<FrameLayout>(R.id.flContainer)
    }

    /**
     * Uses its own ids; container is flCertificate, the same view that gets the click listener and
     * hosts the unlock animation.
     */
    class CertificateViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private var rootView: View = view
        val breatheView: BreatheView = view.findViewById(R.id.breatheView)
        val container: FrameLayout = view.findViewById(R.id.flCertificate)
        val certificateIcon: ImageView = view.findViewById(R.id.civCertificate)
        val shadow: View = view.findViewById(R.id.viewShadowCertificate)
        val statusIcon: ImageView = view.findViewById(R.id.ivCertificateStatus)
    }

    /**
     * Only the arrow image is looked up; bindTriangle uses the whole itemView as the animation
     * container.
     */
    class TriangleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var rootView: View = view
        val arrowIcon = view.findViewById<ImageView>(R.id.ivTriangle)
    }

    /**
     * Has no fields; its only behaviour is the click listener set on ivNextLevel in
     * onCreateViewHolder.
     */
    class NextLevelViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
