/*
 * Derives the lesson detail screen's display state from the inherited lessonDetail and
 * sectionItems LiveData: a timing/status model, class-time text, a section list grouped under
 * header rows, an optional report entry and share data. Platform and system lesson details take
 * separate branches throughout. Share data is reloaded asynchronously each time lessonDetail
 * emits. shareCourse reads the latest shareData and lessonDetail snapshots, so it posts a one-shot
 * Event only after both have arrived. statusFormatter turns a LessonStatus2 and a remaining
 * duration into the status view's label.
 */
package com.calmevex.stu.ui.lesson.detail.phone.factory

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.share.data.ShareDataLoader
import app.share.data.ShareDataType
import app.lesson.status.LessonStatus2
import com.calmevex.stu.data.models.AppShareData
import com.calmevex.stu.data.models.LessonDetailPlatform
import com.calmevex.stu.data.models.LessonDetailSystem
import com.calmevex.stu.result.Event
import com.calmevex.stu.ui.lesson.detail.load.ScheduleRequester
import com.calmevex.stu.ui.lesson.detail.load.SectionType
import com.calmevex.stu.ui.lesson.detail.model.LessonIndexedTime
import com.calmevex.stu.ui.lesson.detail.model.LessonTimeRange
import com.calmevex.stu.ui.lesson.detail.model.LessonTimeStatus
import com.calmevex.stu.ui.lesson.detail.model.SectionStatus
import com.calmevex.stu.ui.lesson.detail.presenter.LessonDetailRequest
import com.calmevex.stu.ui.lesson.detail.viewmodel.LessonAppointViewModel
import com.calmevex.stu.ui.lesson.detail.viewmodel.LessonTypes
import com.calmevex.stu.ui.lesson.detail.widget.LessonSchStatusView
import com.calmevex.stu.util.formatRelativeDateTime
import com.calmevex.stu.util.map as mapLiveData
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

class LessonDetailViewModel(
    appointmentCase: ScheduleRequester,
    detailRequest: LessonDetailRequest,
    app: Application
) : LessonAppointViewModel(appointmentCase, detailRequest, app) {

    /**
     * 课时状态信息：计时信息、时间和状态信息
     */
    val statusInfo: LiveData<LessonTimeStatus> = lessonDetail.mapLiveData { detail ->
        val classTime = detail.classSchList?.takeIf { it.isNotEmpty() }?.get(0)
        // Branch order matters: a scheduled session wins over every other case, and only the first
        // session in classSchList is used, since takeIf turns an empty list into null.
        when {
            // Platform details show the start time with classSchStatus, and system details show a
            // start–end range. Any other detail subtype falls to LocalDateTime.MAX labelled "no
            // session", with MAX acting as a far-future placeholder meaning no real time.
            classTime != null -> when (detail) {
                is LessonDetailPlatform -> LessonIndexedTime(classTime.classStartTime, detail.classSchStatus, "")

                is LessonDetailSystem -> LessonTimeRange(classTime.classStartTime, classTime.classEndTime, "")
                else -> LessonTimeStatus(LocalDateTime.MAX, "没有课次")
            }
            // With no session, a platform detail whose courseType is in courseTypes and which
            // still has classSchStartTime is reported as "class ended".
            LessonTypes.courseTypes().contains(detail.courseType)
                    && detail is LessonDetailPlatform
                    && detail.classSchStartTime != null -> {
                LessonTimeStatus(LocalDateTime.MAX, "已下课")
            }
            else -> {
                // Remaining platform details read "not yet booked", while other details get an
                // empty label.
                val msg = if (detail is LessonDetailPlatform) "尚未预约" else ""
                LessonTimeStatus(LocalDateTime.MAX, msg)
            }
        }
    }

    /**
     * 上课时间文本
     */
    val classTimeText: LiveData<String> = lessonDetail.mapLiveData { detail ->
        when {
            // Same precedence as statusInfo. For example, an empty classSchList on a platform
            // detail whose courseType is in courseTypes and which has classSchStartTime set falls
            // through to the next branch and formats classSchStartTime.
            detail.classSchList?.isNotEmpty() == true
            -> {
                "上课时间：${formatRelativeDateTime(detail.classSchList[0].classStartTime)}"
            }
            LessonTypes.courseTypes().contains(detail.courseType)
                    && detail is LessonDetailPlatform
                    && detail.classSchStartTime != null
            -> {
                "上课时间：${formatRelativeDateTime(detail.classSchStartTime)}"
            }
            // Platform details with no time at all prompt the user to book a start time first, and
            // system details show nothing.
            detail is LessonDetailPlatform -> "请先预约开课时间"
            else -> ""
        }
    }

    /**
     * Recomputed only when sectionItems changes. lessonDetail is read as a snapshot, so a later
     * detail change alone does not rebuild this list. A null detail yields an empty list.
     */
    val sections: LiveData<List<WrappedSection>> = sectionItems.mapLiveData { sections ->
        val wrapped = arrayListOf<WrappedSection>()
        val detail = lessonDetail.value
        // The two type checks are independent, so a detail of neither type also produces an empty
        // list.
        if (detail is LessonDetailPlatform) {
            wrapped += buildPlatformSections(detail, sections)
        }
        if (detail is LessonDetailSystem) {
            wrapped += buildSystemSections(detail, sections)
        }
        wrapped
    }

    /**
     * 装饰测评报告
     */
    val reportSection: LiveData<WrappedReportSection?> = sectionItems.mapLiveData { sections ->
        val reportSection = sections.find {
            // find returns the first section of either report type, and that section backs the
            // report entry.
            it.section.type == SectionType.Report.code || it.section.type == SectionType.SystemReport.code
        }
        if (reportSection != null) {
            // Title "learning report" and label "share your learning report".
            WrappedReportSection("学习报告", "分享你的学习报告", reportSection)
        } else {
            // null tells observers there is no report entry to show.
            null
        }
    }

    /**
     * Exposed as read-only LiveData but created as a MediatorLiveData, so the init block below can
     * attach lessonDetail as its source.
     */
    val shareData: LiveData<AppShareData> = MediatorLiveData<AppShareData>()

    /**
     * Must stay below the shareData declaration: initializers and init blocks run in textual
     * order, so moving this block up would cast a shareData that is still null.
     */
    init {
        (shareData as MediatorLiveData<AppShareData?>).addSource(lessonDetail) {
            // A new loader is created for every lessonDetail emission, keyed by that emission's
            // courseId, and its callback overwrites shareData.
            val covertShareData = ShareDataLoader.create(ShareDataType.COURSE_INTRODUCTION)
            covertShareData.resolveKey(it.courseId)
            covertShareData.loadShareData { data ->
                (shareData as MediatorLiveData<AppShareData?>).value = data
            }
        }
    }

    val shareParam: LiveData<Event<ShareCourseLessonParam>> = MutableLiveData()

    fun shareCourse() {
        val data = shareData.value
        val course = lessonDetail.value
        if (data != null && course != null) {
            // Uses the first session's id, or 0L when there are no sessions.
            val schId = if (!course.classSchList.isNullOrEmpty()) course.classSchList[0].classSchId else 0L
            ShareCourseLessonParam(
                data,
                course.courseType,
                course.courseId,
                schId,
                course.courseDetailId,
                course.courseDetailCoverHPhoto,
                course.courseDetailEnName
            ).let { param ->
                (shareParam as MutableLiveData<Event<ShareCourseLessonParam>>).postValue(Event(param))
            }
        } else {
            // Posted when share data has not loaded yet or lessonDetail is null ("failed to query
            // share content").
            postMessage("分享内容查询失败")
        }
    }

    /**
     * 构造系统课程Sections
     */
    private fun buildSystemSections(system: LessonDetailSystem, sections: List<SectionStatus>): List<WrappedSection> {
        fun toSection(section: SectionStatus) =
            WrappedSection(section, null, system.courseType, system.courseTagType)

        return arrayListOf<WrappedSection>().also { re ->
            val learningSections = sections.filterNot { it.section.type == SectionType.SystemReport.code }
            if (learningSections.isNotEmpty()) {
                // Header rows carry only a title, with a null section and null types, and are
                // added only when at least one learning section exists.
                re += WrappedSection(null, "学习环节", null, null)
                re += learningSections.map { toSection(it) }
            }
        }
    }

    /**
     * 构造平台课程Sections
     *
     * @param platform 平台课详情
     * @param sections 环节数据
     */
    private fun buildPlatformSections(platform: LessonDetailPlatform, sections: List<SectionStatus>): List<WrappedSection> {
        //过滤测评环节
        val filtered = sections.filterNot { it.section.type == SectionType.Report.code }

        fun toSection(section: SectionStatus) =
            WrappedSection(section, null, platform.courseType, platform.courseTagType)

        //课前预习和动手课
        val firstSection = arrayListOf<WrappedSection>().also { re ->
            val classMainSection = filtered.filter {
                // A Word, Video or PicBook section that also has classType 1 appears in both
                // groups.
                it.section.type in arrayListOf(SectionType.Word.code, SectionType.Video.code, SectionType.PicBook.code)
            }
            val classMainWidget = classMainSection.map { toSection(it) }
            if (classMainWidget.isNotEmpty()) {
                // Course type 1 is titled "hands-on class", and every other type is titled
                // "pre-class preview".
                re += WrappedSection(null, if (platform.courseType == 1) "动手课" else "课前预习", null, null)
                re += classMainWidget
            }
        }

        //课后作业
        val secondSection = arrayListOf<WrappedSection>().also { re ->
            val statusItem = filtered.filter { it.section.classType == 1 }.map { toSection(it) }
            if (statusItem.isNotEmpty()) {
                // The "homework" header is added only when some filtered section has classType 1.
                re += WrappedSection(null, "课后作业", null, null)
                re += statusItem
            }
        }

        // The main group comes first and homework follows, and either group is absent when it is
        // empty.
        return firstSection + secondSection
    }


    /**
     * 课程状态格式化器
     *
     */
    val statusFormatter = object : LessonSchStatusView.StatusFormatter {
        // The when has no else branch, so every LessonStatus2 value must be covered here or this
        // stops compiling.
        override fun formatStatus(dateTime: LocalDateTime?, status: LessonStatus2, duration: Duration): String {
            return when (status) {
                LessonStatus2.WAITING -> when {
                    // A null dateTime, or one on a different calendar day from now, reads
                    // "starting soon". The same day reads "waiting for class to start".
                    dateTime != null && dateTime.toLocalDate() == LocalDateTime.now().toLocalDate() -> "等待开课"
                    else -> "近期开课"
                }
                LessonStatus2.IN_CLASS -> "上课中"
                LessonStatus2.ENDED -> "已下课"
                // Countdown text comes from formatCountdown, using the remaining duration.
                LessonStatus2.COUNT_DOWN -> formatCountdown(duration)
            }
        }

    }
}
