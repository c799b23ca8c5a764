/*
 * Base activity for the lesson unit list screens. It reads the course id and level from the
 * launching intent and asks the view model for unit size info or bought-course info. When the
 * level list arrives with two or more entries, it opens a level-selection screen. Subclasses pass
 * their unit list, RecyclerViews and a one-element position array to helpers that decide whether
 * the back-to-current button shows, set the offset on the custom layout manager, and scroll the
 * list, progress strip and background so the current unit sits mid-screen. On phones these helpers
 * use y coordinates and screen height; otherwise they use x and width.
 */
package com.calmevex.stu.ui.lesson.lessonitem

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCLessonBean
import com.calmevex.stu.bean.ACCUnitSizeInfoBean
import com.calmevex.stu.bean.StudentLessonBean
import com.calmevex.stu.ui.acxlevelselection.pad.ACXLevelSelectionActivityPad
import com.calmevex.stu.ui.acxlevelselection.phone.ACXLevelSelectionActivityPhone
import com.calmevex.stu.ui.lesson.acc.LessonListIconHelper
import com.calmevex.stu.ui.lesson.acc.ShareUtils
import com.calmevex.stu.ui.lesson.acx.phone.LessonListAdapter2
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.widget.MyLinearLayoutManager
import app.inject.viewmodel.ViewModelFactory
import app.ui.dialog.ConfirmDialog

open class BaseAcxActivity :BaseDaggerActivity(){

    /**
     * Stays 0 when the launching intent carries no courseId extra, and that 0 is then sent in
     * every load request.
     */
    protected var courseId = 0L
    protected var level = 0
    protected var studentLessonInfo: StudentLessonBean? = null
    protected var unitSizeInfo: ACCUnitSizeInfoBean? = null
    /**
     * Set to false only when the level-selection screen is opened; nothing in this class sets it
     * back to true.
     */
    protected var scrollEnabled = true

    /**
     * Runs the delayed callback from scrollToCurrentUnit; onDestroy clears it so that callback
     * cannot fire after the activity is gone.
     */
    protected val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Must be assigned before observeViewModel or any load method runs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var  viewModelFactory: ViewModelFactory
    lateinit var  viewModel: AcxLessonViewModel

    /**
     * The extras are read after the base setup, so subclasses that call super.initUI first can
     * already use courseId and level.
     */
    override fun initUI() {
        super.initUI()
        loadIntentExtras()
    }

    private fun loadIntentExtras() {
        courseId = intent.getLongExtra("courseId", 0L)
        level = intent.getIntExtra("level", 0)
    }

    /**
     * The wait dialog is hidden both when levels arrive and when a toast message is posted, so a
     * failed load does not leave it spinning.
     */
    open fun observeViewModel() {
        viewModel.levelList.observe(this, Observer {
            hideWaitDialog()
            // With zero or one level, nothing is launched; the screen stays on the current course
            // level.
            if (it.size >= 2) {
                scrollEnabled = false

                val intent = if (DeviceUtils.isTablet()) Intent(this, ACXLevelSelectionActivityPad::class.java)
                else Intent(this, ACXLevelSelectionActivityPhone::class.java)
                intent.putExtra("courseId", courseId)

                // The request code 3118 is what identifies this screen's result when the
                // level-selection activity returns.
                startActivityForResult(intent, 3118)
            }
        })
        viewModel.toastMessage.observe(this, Observer {
            hideWaitDialog()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // These are shared static references, so clearing them stops them pointing at this
        // destroyed activity.
        LessonListIconHelper.appContext = null
        ShareUtils.currentActivity = null

        // A null token removes every pending callback and message, including the 1500 ms callback
        // posted by scrollToCurrentUnit.
        mainHandler.removeCallbacksAndMessages(null)
    }
    /**
     * Same request as loadLessonFirstTime except that firstTime is 0 instead of 1.
     */
    fun loadLesson(){
        val mParams = HashMap<String, Any?>()
        mParams["courseId"] = courseId
        mParams["level"] = level
        mParams["firstTime"] = 0
        viewModel.loadAcxUnitSizeInfo(mParams)
    }

    fun loadLessonFirstTime() {
        val mParams = HashMap<String, Any?>()
        mParams["courseId"] = courseId
        mParams["level"] = level
        mParams["firstTime"] = 1
        viewModel.loadAcxUnitSizeInfo(mParams)
    }

    fun reloadCourse(){
        viewModel.loadStuBoughtCourseInfo(courseId)
    }

    /**
     * Only acts on localType 0 units, and reads list[0] and list[1], so such units must hold at
     * least two lessons. It finds which of the two lessons is current and measures that lesson's
     * frame on screen. On phones the button shows when the frame's top is above -140dp+10 or below
     * the display height minus 10. For example, at density 3 that is y < -410 px. Elsewhere the
     * same check uses x, 163dp and the display width.
     */
    private fun updateBackToCurrentVisibility(ivBackToCurrent: ImageView,rvUnitList: RecyclerView,
                                              curVisiblePositionArray: Array<Int>, unitList: ArrayList<ACCLessonBean.ACCUnitBean>){
        // An index past the end of the list leaves the button's visibility as it was.
        if (curVisiblePositionArray[0] < unitList.size) {
            if (unitList[curVisiblePositionArray[0]].localType == 0) {
                val holder = rvUnitList.findViewHolderForLayoutPosition(curVisiblePositionArray[0])
                if (unitList[curVisiblePositionArray[0]].list[0].isNowProgress){
                    if (DeviceUtils.isPhone()) {
                        // If the row is not laid out (null holder) or is another holder type,
                        // visibility is left unchanged.
                        if (holder is LessonListAdapter2.LeftViewHolder) {
                            val location = IntArray(2)
                            holder.flFirst.getLocationOnScreen(location)
                            if (location[1] < -AppUtils.dpToPx(LawApplication.instance, 140.0) + 10
                                    || location[1] > AppUtils.getDisplayHeight(LawApplication.instance) - 10) {
                                ivBackToCurrent.visibility = View.VISIBLE
                            } else ivBackToCurrent.visibility = View.GONE
                        }
                    } else {
                        if (holder is LessonListAdapter2.LeftViewHolder) {
                            val location = IntArray(2)
                            holder.flFirst.getLocationOnScreen(location)
                            if (location[0] < -AppUtils.dpToPx(LawApplication.instance, 163.0) + 10
                                    || location[0] > AppUtils.getDisplayWidth(LawApplication.instance) - 10) {
                                ivBackToCurrent.visibility = View.VISIBLE
                            } else ivBackToCurrent.visibility = View.GONE
                        }
                    }
                } else if( unitList[curVisiblePositionArray[0]].list[1].isNowProgress){
                    val holder1 = rvUnitList.findViewHolderForLayoutPosition(curVisiblePositionArray[0])
                    if (DeviceUtils.isPhone()) {
                        if (holder1 is LessonListAdapter2.LeftViewHolder) {
                            val location = IntArray(2)
                            holder1.flSecond.getLocationOnScreen(location)
                            if (location[1] < -AppUtils.dpToPx(LawApplication.instance, 140.0) + 10
                                    || location[1] > AppUtils.getDisplayHeight(LawApplication.instance) - 10) {
                                ivBackToCurrent.visibility = View.VISIBLE
                            } else ivBackToCurrent.visibility = View.GONE
                        }
                    } else {
                        if (holder1 is LessonListAdapter2.LeftViewHolder) {
                            val location = IntArray(2)
                            holder1.flSecond.getLocationOnScreen(location)
                            if (location[0] < -AppUtils.dpToPx(LawApplication.instance, 163.0) + 10
                                    || location[0] > AppUtils.getDisplayWidth(LawApplication.instance) - 10) {
                                ivBackToCurrent.visibility = View.VISIBLE
                            } else ivBackToCurrent.visibility = View.GONE
                        }
                    }
                }

            }
        }
    }

    /**
     * The calls run in order: a visible-range check first, then updateBackToCurrentVisibility,
     * which can override the result for localType 0 rows, then adjustUnitOffset, which can replace
     * the 0 offset set here. The RecyclerView's layout manager must be a MyLinearLayoutManager, or
     * the casts throw ClassCastException.
     */
    fun updateBackToCurrent(ivBackToCurrent: ImageView,rvUnitList: RecyclerView, mUnitLayoutManager: LinearLayoutManager,
                             curVisiblePositionArray: Array<Int>, unitList: ArrayList<ACCLessonBean.ACCUnitBean>) {
        val firstVisible = mUnitLayoutManager.findFirstVisibleItemPosition()
        val lastVisible = mUnitLayoutManager.findLastVisibleItemPosition()
        // On an empty list both visible positions are RecyclerView.NO_POSITION (-1), so any real
        // index falls outside the range and the button shows.
        if (curVisiblePositionArray[0] in firstVisible..lastVisible) ivBackToCurrent.visibility = View.GONE
        else {
            ivBackToCurrent.visibility = View.VISIBLE
            (rvUnitList.layoutManager as MyLinearLayoutManager).setOffset(0)
        }
        updateBackToCurrentVisibility(ivBackToCurrent,rvUnitList, curVisiblePositionArray, unitList)

        adjustUnitOffset(curVisiblePositionArray, unitList,rvUnitList)
    }
    /**
     * For localType 0 units, when the first lesson is current the offset is 0 on both device
     * kinds. When the second lesson is current it is +140dp on phones and -163dp otherwise. Other
     * unit types keep whatever offset was set before.
     */
    fun adjustUnitOffset(curVisiblePositionArray: Array<Int>,  unitList: ArrayList<ACCLessonBean.ACCUnitBean>,rvUnitList: RecyclerView) {
        if (curVisiblePositionArray[0] < unitList.size) {
            if (unitList[curVisiblePositionArray[0]].localType == 0) {
                if (unitList[curVisiblePositionArray[0]].list[0].isNowProgress) {
                    if (DeviceUtils.isPhone()) (rvUnitList.layoutManager as MyLinearLayoutManager).setOffset(0)
                    else (rvUnitList.layoutManager as MyLinearLayoutManager).setOffset(0)
                } else if (unitList[curVisiblePositionArray[0]].list[1].isNowProgress) {
                    if (DeviceUtils.isPhone()) {
                        (rvUnitList.layoutManager as MyLinearLayoutManager).setOffset(AppUtils.dpToPx(LawApplication.instance, 140.0))
                    } else {
                        (rvUnitList.layoutManager as MyLinearLayoutManager).setOffset(-AppUtils.dpToPx(LawApplication.instance, 163.0))
                    }
                }
            }
        }
    }

    /**
     * Sums fixed per-type sizes of the units before the current one into oldOffset. It then
     * anchors the current unit at half the screen minus a per-type distance, which gives
     * scrollOffset. The list, the progress strip and (at half the distance) the background are
     * moved to match. The callback runs 1500 ms later. Example on a phone at density 2 with 2000
     * px height: units of type 0 and 1 before a type 2 unit give oldOffset ≈ 1091+280 = 1371 and
     * scrollOffset ≈ 1000-200 = 800, so progress moves -571 and background -285.
     */
    fun scrollToCurrentUnit(curVisiblePositionArray: Array<Int>, unitList: ArrayList<ACCLessonBean.ACCUnitBean>, mUnitLayoutManager: LinearLayoutManager,
                            rvProgressList: RecyclerView,rvBackground: RecyclerView, callback: () -> Unit) {
        // An out-of-range index does nothing at all, and the callback is never invoked.
        if (curVisiblePositionArray[0] < unitList.size) {
            val targetOffset: Int

            // Total size of all units before the current one
            var oldOffset = 0
            for (i in 0 until curVisiblePositionArray[0]) {
                oldOffset += when (unitList[i].localType) {
                    0 ->
                        if (i == 0)
                            if (DeviceUtils.isPhone())
                                AppUtils.dpToPx(LawApplication.instance, 545.5)
                            else AppUtils.dpToPx(LawApplication.instance, 427.0)
                        else
                            if (DeviceUtils.isPhone())
                                AppUtils.dpToPx(LawApplication.instance, 465.5)
                            else AppUtils.dpToPx(LawApplication.instance, 427.0)

                    1 ->
                        if (DeviceUtils.isPhone())
                            AppUtils.dpToPx(LawApplication.instance, 140.0)
                        else
                            AppUtils.dpToPx(LawApplication.instance, 163.0)

                    2 ->
                        if (DeviceUtils.isPhone())
                            AppUtils.dpToPx(LawApplication.instance, 200.0)
                        else AppUtils.dpToPx(LawApplication.instance, 294.0)

                    4 ->
                        if (DeviceUtils.isPhone())
                            AppUtils.dpToPx(LawApplication.instance, 90.0)
                        else AppUtils.dpToPx(LawApplication.instance, 94.0)

                    5 ->
                        if (DeviceUtils.isPhone())
                            AppUtils.dpToPx(LawApplication.instance, 561.0)
                        else AppUtils.dpToPx(LawApplication.instance, 529.0)

                    6 ->
                        if (DeviceUtils.isPhone())
                            AppUtils.dpToPx(LawApplication.instance, 715.0)
                        else AppUtils.dpToPx(LawApplication.instance, 611.0)
                    else -> 0
                }
            }
            // Offset that centers the current unit on screen
            val scrollOffset = if (DeviceUtils.isPhone()) {
                if (unitList[curVisiblePositionArray[0]].localType == 0) {
                    // Only the phone branch gives the first unit its own anchor; the other branch
                    // picks the anchor only from which lesson is current.
                    targetOffset = if (curVisiblePositionArray[0] == 0)
                        AppUtils.dpToPx(LawApplication.instance, 272.75)
                    else if (unitList[curVisiblePositionArray[0]].list[0].isNowProgress)
                        AppUtils.dpToPx(LawApplication.instance, 232.75)
                    else AppUtils.dpToPx(LawApplication.instance, 372.75)
                    (AppUtils.getDisplayHeight(LawApplication.instance) / 2).toInt() - targetOffset
                } else if (unitList[curVisiblePositionArray[0]].localType == 2) {
                    targetOffset = AppUtils.dpToPx(LawApplication.instance, 100.25)
                    (AppUtils.getDisplayHeight(LawApplication.instance) / 2).toInt() - targetOffset
                } else {
                    targetOffset = AppUtils.dpToPx(LawApplication.instance, 70.0)
                    (AppUtils.getDisplayHeight(LawApplication.instance) / 2).toInt() - targetOffset
                }
            } else {
                if (unitList[curVisiblePositionArray[0]].localType == 0) {
                    targetOffset = if (unitList[curVisiblePositionArray[0]].list[0].isNowProgress)
                        AppUtils.dpToPx(LawApplication.instance, 213.5)
                    else AppUtils.dpToPx(LawApplication.instance, 376.5)
                    ((AppUtils.getDisplayWidth(LawApplication.instance) / 2).toInt() - targetOffset)
                } else if (unitList[curVisiblePositionArray[0]].localType == 2) {
                    targetOffset = AppUtils.dpToPx(LawApplication.instance, 147.0)
                    (AppUtils.getDisplayWidth(LawApplication.instance) / 2).toInt() - targetOffset
                } else {
                    targetOffset = AppUtils.dpToPx(LawApplication.instance, 81.5)
                    (AppUtils.getDisplayWidth(LawApplication.instance) / 2).toInt() - targetOffset
                }
            }
            // Puts the current item's leading edge scrollOffset pixels from the list's start edge.
            mUnitLayoutManager.scrollToPositionWithOffset(curVisiblePositionArray[0], scrollOffset)

            // 滚动背景
            if (DeviceUtils.isPhone()) {
                // The difference is negated on phones but used as is for horizontal scrolling;
                // integer division truncates toward zero, so -571/2 gives -285.
                rvProgressList.scrollBy(0, -(oldOffset - scrollOffset))
                rvBackground.scrollBy(0, -(oldOffset - scrollOffset) / 2)
            } else {
                rvProgressList.scrollBy(oldOffset - scrollOffset, 0)
                rvBackground.scrollBy((oldOffset - scrollOffset) / 2, 0)
            }
            // Posted on the main looper; onDestroy removes it if the activity goes away first.
            mainHandler.postDelayed(
                    { callback() },
                    1500)
        }

    }

    /**
     * The expired text wins even when the course is marked permanent; isPermanent is only checked
     * when isExpired is false, and any value other than 1 shows the expiry date.
     */
    fun showExpireDialog(context: Context, isExpired: Boolean, stuCourseInfo: StudentLessonBean) {
        // Declared as a nullable var before construction so the anonymous listener can capture it
        // and dismiss it from either button.
        var dialog: ConfirmDialog? = null
        val text = when {
            isExpired -> {
                "课程已于" + stuCourseInfo.data.expireDate + "过期"
            }
            stuCourseInfo.data.isPermanent == 1 -> {
                "课程有效期：永久有效"
            }
            else -> {
                "课程有效期：" + stuCourseInfo.data.expireDate
            }
        }

        dialog = ConfirmDialog(context, text, object : ConfirmDialog.ConfirmListener {
            override fun onConfirm() {
                dialog?.dismiss()
            }

            override fun onCancel() {
                dialog?.dismiss()
            }
        })
        // Only the confirm button is shown, so onCancel is left to whatever other dismissal path
        // ConfirmDialog provides.
        dialog.setShowCancel(false)

        dialog.setConfirmText("我知道了")

        dialog.show()
    }

}
