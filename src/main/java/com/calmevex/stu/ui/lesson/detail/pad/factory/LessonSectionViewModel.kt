/*
 * Builds the rows of a lesson's section list from section statuses and the loaded lesson detail,
 * and tracks which row is selected. lessonItems is rebuilt from sectionItems, while lessonDetail's
 * value is only read at that moment. An observer set up in init picks the first selection. The
 * selected index then drives the award count and clickability LiveData. Platform and system
 * lessons are laid out in different row orders.
 */
package com.calmevex.stu.ui.lesson.detail.pad.factory

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.calmevex.stu.data.models.LessonDetailPlatform
import com.calmevex.stu.data.models.LessonDetailSystem
import com.calmevex.stu.data.models.basicdatamapper.LessonStatus
import com.calmevex.stu.ui.lesson.detail.load.ScheduleRequester
import com.calmevex.stu.ui.lesson.detail.load.SectionType
import com.calmevex.stu.ui.lesson.detail.model.LessonTimeStatus
import com.calmevex.stu.ui.lesson.detail.model.SectionStatus
import com.calmevex.stu.ui.lesson.detail.presenter.LessonDetailRequest
import com.calmevex.stu.ui.lesson.detail.viewmodel.LessonAppointViewModel
import com.calmevex.stu.ui.lesson.detail.widget.LessonSchStatusView
import com.calmevex.stu.util.formatRelativeDateTime
import com.calmevex.stu.util.map as mapLiveData
import app.lesson.status.LessonStatus2
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

class LessonSectionViewModel(
    appointmentCase: ScheduleRequester,
    detailRequest: LessonDetailRequest,
    app: Application
) : LessonAppointViewModel(appointmentCase, detailRequest, app) {
    /**
     * lessonDetail is read with .value, so only its value at the moment sections emit is used. A
     * null detail, or one that is neither platform nor system, gives an empty list.
     */
    private val lessonItems: LiveData<List<LessonItem>> = sectionItems.mapLiveData { sections ->
        val result = ArrayList<LessonItem>()
        val detail = lessonDetail.value
        when (detail) {
            is LessonDetailPlatform -> result.addAll(collectPlatformItems(sections, detail))
        }
        when (detail) {
            is LessonDetailSystem -> result.addAll(collectSystemItems(sections, detail))
        }
        result
    }
    private val currentIndex = MutableLiveData<Int>()
    /**
     * True only when awardInfo has a value with isMVP set and the selected row is the
     * LESSON_CONTENT row. A missing list, an out-of-range index or no awardInfo gives false.
     * awardInfo is read by value when currentIndex emits.
     */
    private val lessonClickable: LiveData<Boolean> = currentIndex.mapLiveData { index ->
        val list = getLessonSectionList().value
        val studyInfo = awardInfo.value
        val item = if (list == null || index < 0 || list.size <= index) {
            null
        } else {
            list[index]
        }
        studyInfo != null && item != null && item.itemType == ItemType.LESSON_CONTENT && studyInfo.isMVP
    }
    /**
     * Award count of the selected row, or 0 when the list is missing or the index is outside it.
     */
    private val currentAwardCnt : LiveData<Int> = currentIndex.mapLiveData { index ->
        val list = getLessonSectionList().value
        val item = if (list == null || index < 0 || list.size <= index) {
            null
        } else {
            list[index]
        }
        item?.awardCnt ?: 0
    }
    private val classTimeInfo: LiveData<LessonTimeStatus> = lessonDetail.mapLiveData(ClassTimeFormatter)
    private val statusFormatter = object : LessonSchStatusView.StatusFormatter {
        // The when has no else, so as an expression it must cover every LessonStatus2 value.
        // WAITING and ENDED show the relative start time, or the prompt string when start is null.
        // COUNT_DOWN formats the remaining duration, and IN_CLASS shows a fixed label.
        override fun formatStatus(start: LocalDateTime?, status: LessonStatus2, duration: Duration) : String {
            return when (status) {
                LessonStatus2.WAITING,
                LessonStatus2.ENDED -> if(start != null) "上课时间：${formatRelativeDateTime(start)}"
                                        else "请先预约开课时间"
                LessonStatus2.COUNT_DOWN -> formatCountdown(duration)
                LessonStatus2.IN_CLASS -> "上课中"
            }
        }
    }

    init {
        // Pick the first unfinished item (or the last one) when nothing is selected yet,
        // otherwise re-emit the current selection
        lessonItems.observeForever { list ->
            if (currentIndex.value == null) {
                // The last-index check runs before the completed check, so the last row is chosen
                // even if it is finished. For example, flags [true, false, true] select 1 and
                // [true, true] select 1. An empty list selects nothing and leaves currentIndex
                // null until the next emission.
                list.forEachIndexed { index, item ->
                    if (index == list.size - 1) {
                        currentIndex.value = index
                        return@observeForever
                    }
                    if (!item.completed) {
                        currentIndex.value = index
                        return@observeForever
                    }
                }
            } else {
                // Setting the same value again makes currentIndex emit, so clickability and award
                // count are recomputed against the new list.
                currentIndex.value = currentIndex.value
            }
        }
    }

    fun getLessonSectionList(): LiveData<List<LessonItem>> = lessonItems

    fun getClassTimeInfo(): LiveData<LessonTimeStatus> = classTimeInfo

    fun getStatusFormatter(): LessonSchStatusView.StatusFormatter = statusFormatter

    fun getCurrentAwardCnt(): LiveData<Int> = currentAwardCnt

    fun getCurrentIndex(): LiveData<Int> = currentIndex

    fun getLessonClickable(): LiveData<Boolean> = lessonClickable

    /**
     * Indices outside the current list, or any index before rows exist, are ignored, so
     * currentIndex stays a valid position.
     */
    fun selectIndex(index: Int) {
        val items = lessonItems.value
        if (null != items && index >= 0 && items.size > index) {
            currentIndex.value = index
        }
    }

    /**
     * Platform order is one MULTI row for all Word, Video and PicBook sections (only if there are
     * any), then the LESSON_CONTENT row, then SINGLE rows for the other classType 1 sections
     * except Report. The MULTI row is completed only when every grouped section is finished, and
     * its award count is their sum, e.g. 2, 3 and 5 give 10. A courseType of 1 switches both
     * labels.
     */
    private fun collectPlatformItems(
        sections: List<SectionStatus>,
        lessonDetail: LessonDetailPlatform
    ): List<LessonItem> {
        val result = ArrayList<LessonItem>()
        val videoSections =
            listOf(SectionType.Word.code, SectionType.Video.code, SectionType.PicBook.code)
        // multi
        val multiSections = sections.filter { it.section.type in videoSections }
        if (multiSections.isNotEmpty()) {
            result.add(
                MultiSectionItem(
                    ItemType.MULTI,
                    if (lessonDetail.courseType == 1) "动手课" else "课前预习",
                    multiSections.all { it.isFinished },
                    multiSections.sumOf { it.section.awardCnt },
                    0,
                    courseType = lessonDetail.courseType,
                    courseTagType = lessonDetail.courseTagType,
                    sections = multiSections
                )
            )
        }
        // content
        result.add(
            LessonItem(
                ItemType.LESSON_CONTENT,
                if(lessonDetail.courseType == 1) "思维课" else "在线课堂",
                lessonDetail.lessonStudyStatus == 1,
                lessonDetail.lessonAwardCnt,
                0,
                courseType = lessonDetail.courseType,
                courseTagType = lessonDetail.courseTagType
            )
        )
        // single section
        result.addAll(sections
            .filter { it.section.type != SectionType.Report.code } // 不显示报告
            .filter { it !in multiSections && it.section.classType == 1 }
            .map {
                SingleSectionItem(
                    ItemType.SINGLE,
                    it.section.title,
                    it.isFinished,
                    it.section.awardCnt,
                    it.section.score,
                    courseType = lessonDetail.courseType,
                    courseTagType = lessonDetail.courseTagType,
                    section = it
                )
            }
        )
        return result
    }

    /**
     * System order is SINGLE rows for classType 0 sections, then the LESSON_CONTENT row, then
     * SINGLE rows for classType 1 sections; other classType values are dropped. The first group
     * counts as completed by section.status == 2 rather than isFinished. The class row is
     * completed for any lessonStatus except MISSED_CLASS.
     */
    private fun collectSystemItems(
        sections: List<SectionStatus>,
        lessonDetail: LessonDetailSystem
    ): List<LessonItem> {
        val result = ArrayList<LessonItem>()
        result.addAll(sections
            .filter { it.section.classType == 0 }
            .map {
                SingleSectionItem(
                    ItemType.SINGLE,
                    it.section.title,
                    it.section.status == 2,
                    it.section.awardCnt,
                    it.section.score,
                    courseType = lessonDetail.courseType,
                    courseTagType = lessonDetail.courseTagType,
                    section = it
                )
            }
        )
        result.add(LessonItem(
                ItemType.LESSON_CONTENT, "Class",
                lessonDetail.lessonStatus != LessonStatus.MISSED_CLASS.status,
                lessonDetail.lessonAwardCnt,
                0,
                courseType = lessonDetail.courseType,
                courseTagType = lessonDetail.courseTagType
            )
        )
        result.addAll(sections
            .filter { it.section.classType == 1 }
            .map {
                SingleSectionItem(
                    ItemType.SINGLE,
                    it.section.title,
                    it.isFinished,
                    it.section.awardCnt,
                    it.section.score,
                    courseType = lessonDetail.courseType,
                    courseTagType = lessonDetail.courseTagType,
                    section = it
                )
            }
        )
        return result
    }
}
