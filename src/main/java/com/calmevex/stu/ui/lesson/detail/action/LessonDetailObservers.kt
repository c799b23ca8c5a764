/*
 * Turns the lesson detail view model's LiveData events into screen actions: each observer reports
 * analytics, then opens an activity, shows a dialog or starts team-up loading. bindObservers
 * registers every observer with the given activity as lifecycle owner, so calling it twice
 * registers a second set. Most observers take the event content through getContentIfNotHandled and
 * stop when it yields null. The work, section-content and teacher-info observers send their
 * analytics before that check. The replay, homework and section screens start only from
 * requestASPermission callbacks, and the team-up flow leaves a reload in pendingAction for the
 * host to trigger through runPendingAction.
 */
package com.calmevex.stu.ui.lesson.detail.action

import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.base.BaseActivity.PermissionGrantedCallback
import com.calmevex.stu.bean.ClassDetailWrapper
import com.calmevex.stu.data.models.LessonDetail
import com.calmevex.stu.data.models.LessonDetailPlatform
import com.calmevex.stu.data.models.LessonDetailSystem
import com.calmevex.stu.data.models.basicdatamapper.LessonStatus
import com.calmevex.stu.ui.lesson.detail.LessonSchIdListDialog
import com.calmevex.stu.ui.lesson.detail.LessonSchTimeListDialog
import com.calmevex.stu.ui.lesson.detail.SchSelectListener
import com.calmevex.stu.ui.lesson.detail.TeacherInfoDialog
import com.calmevex.stu.ui.lesson.detail.load.SectionType
import com.calmevex.stu.ui.lesson.detail.viewmodel.LessonDetailViewModel
import com.calmevex.stu.ui.lesson.detail.viewmodel.OpenSectionContentParam
import com.calmevex.stu.ui.lesson.lessonsections.SystemSectionActivity
import com.calmevex.stu.ui.lesson.lessonsections.NGKSectionActivity
import com.calmevex.stu.ui.lesson.lessonsections.SectionPage
import com.calmevex.stu.ui.lesson.ngk.NGKCourseActivity
import com.calmevex.stu.ui.lesson.ngk.NGKWorkActivity
import com.calmevex.stu.ui.lesson.ngk.NGKWorkLevel2Activity
import com.calmevex.stu.ui.lesson.nasa.NASACourseActivity
import com.calmevex.stu.ui.lesson.phc.PhonicsWorkActivity
import com.calmevex.stu.ui.lesson.playback.PlaybackActivity
import com.calmevex.stu.ui.lesson.sph.SPHWorkActivity
import com.calmevex.stu.ui.lesson.xkb.XKBWorkActivity
import com.calmevex.stu.util.StatEventTracker
import app.analytics.TrackEventBuilder
import app.analytics2.EventBuilder
import app.lesson.team.EmptyWebEventListener
import app.lesson.team.LessonTeamController
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.ConfirmDialog.ConfirmDialogListener
import org.threeten.bp.format.DateTimeFormatter

open class LessonDetailObservers {

    /**
     * Passed unchanged to LessonNavigator.startClass when the classroom event fires. It is read at
     * that moment, so a value set after bindObservers still applies.
     */
    var source: String? = null
    /**
     * Reload stored by the team invite share callback. Each new share replaces the previous one,
     * so at most one reload is waiting.
     */
    private var pendingAction: Runnable? = null

    /**
     * Runs the stored action at most once and then clears it. A second call without a new invite
     * share, or a call with nothing stored, does nothing.
     */
    fun runPendingAction() {
        pendingAction?.run()
        pendingAction = null
    }

    fun bindObservers(activity: BaseActivity, viewModel: LessonDetailViewModel) {

        viewModel.openClassRoom.observe(activity) {
            // A null result means the content was already taken, so a re-delivered event neither
            // reports nor navigates again.
            val data = it.getContentIfNotHandled() ?: return@observe

            TrackEventBuilder.create().apply {
                setProject("客户端3.12.0")
                setType(1)
                setPageName("课程详情页")
                setClickName("进教室")
                setCourseId(data.lesson.courseId)
                setCourseDetailId(data.lesson.courseDetailId)
            }.report()

            // The event content carries both the lesson and the chosen schedule, and both go to
            // the navigator together with source.
            LessonNavigator.startClass(activity, viewModel, data.lesson, data.sch, source)
        }

        viewModel.openReplay.observe(activity) {
            val data = it.getContentIfNotHandled() ?: return@observe

            TrackEventBuilder.create().apply {
                setProject("客户端3.12.0")
                setType(1)
                setPageName("课程详情页")
                setClickName("课程回放")
                setCourseId(data.detail.courseId)
                setCourseDetailId(data.detail.courseDetailId)
                // Status is 0 when the lesson status equals the missed-class code and 1 for every
                // other status. The same rule recurs in the observers below.
                setStatus(if (data.detail.lessonStatus == LessonStatus.MISSED_CLASS.status) 0 else 1)
            }.report()

            val intent = Intent(activity, PlaybackActivity::class.java).apply {
                putExtra("classDetail", ClassDetailWrapper.get(data.detail, data.sch))
                // The start time is formatted with a four-digit year and a 24-hour clock, so a
                // start at five past nine in the evening gives a time part of 21:05.
                putExtra(
                    "classTime",
                    data.sch.classStartTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                )
                putExtra("tchEnName", data.detail.tchEnName)
                putExtra("classSchId", data.sch.classSchId)

                // classLevel is added only for platform or system details. Platform passes
                // courseDetailLevel as is, while system maps its level title through levelToCode.
                // Any other detail type launches without the extra.
                if (data.detail is LessonDetailPlatform) {
                    putExtra("classLevel", (data.detail as LessonDetailPlatform).courseDetailLevel)
                }
                if (data.detail is LessonDetailSystem) {
                    putExtra(
                        "classLevel",
                        StatEventTracker.levelToCode((data.detail as LessonDetailSystem).courseDetailLevelCnTitle)
                    )
                }
            }

            // The intent is built up front but started only when the permission callback runs. If
            // the callback never runs, playback never opens.
            activity.requestASPermission(object : PermissionGrantedCallback {
                override fun run() {
                    activity.startActivity(intent)
                }
            })
        }

        // Opens the key-point cards for the lesson with the section list from the event, after a
        // report that uses the same missed-class status rule.
        viewModel.openPreSection.observe(activity) {
            val data = it.getContentIfNotHandled() ?: return@observe

            TrackEventBuilder.create().apply {
                setProject("客户端3.9.0")
                setType(1)
                setPageName("课程详情页")
                setClickName("知识点")
                setStatus(if (data.detail.lessonStatus == LessonStatus.MISSED_CLASS.status) 0 else 1)
                setCourseDetailId(data.detail.courseDetailId)
            }.report()

            LessonNavigator.openKeyPointCard(activity, data.detail, data.sectionList)
        }

        viewModel.openVideo.observe(activity) {
            val data = it.getContentIfNotHandled() ?: return@observe
            // Non-platform details get -1, so they can never match the level-0 check in the click
            // name below.
            val courseDetailLevel =
                if (data.detail is LessonDetailPlatform) (data.detail as LessonDetailPlatform).courseDetailLevel else -1
            val isNGK =
                data.detail.courseType == 0 || data.detail.courseType == 7

            TrackEventBuilder.create().apply {
                setProject("客户端3.12.0")
                setType(1)
                setPageName("课程详情页")
                // Example: courseType 7, courseTagType 0 and platform level 0 report the
                // picture-book name. The same lesson at level 1, or any non-platform detail,
                // reports the video name.
                setClickName(if (isNGK && data.detail.courseTagType == 0 && courseDetailLevel == 0) {
                    "看绘本"
                } else {
                    "看视频"
                })
                setStatus(if (data.detail.lessonStatus == LessonStatus.MISSED_CLASS.status) 0 else 1)
                setCourseDetailId(data.detail.courseDetailId)
            }.report()

            LessonNavigator.openPreview(activity, data.detail, data.sectionList, data.section)
        }

        // Opens the NGK book reader with the lesson's section list after reporting the listen
        // click.
        viewModel.openPicBook.observe(activity) {
            val data = it.getContentIfNotHandled() ?: return@observe

            TrackEventBuilder.create().apply {
                setProject("客户端3.12.0")
                setType(1)
                setPageName("课程详情页")
                setClickName("听绘本")
                setStatus(if (data.detail.lessonStatus == LessonStatus.MISSED_CLASS.status) 0 else 1)
                setCourseDetailId(data.detail.courseDetailId)
            }.report()

            LessonNavigator.openNgkBook(activity, data.detail, data.sectionList)
        }

        viewModel.openWork.observe(activity) {
            // The two values of courseTypeAndTag are passed along with two code-to-name maps. The
            // choice of map and key is made inside setEventFromMap.
            val typeAndTag = viewModel.courseTypeAndTag
            // This report goes out before the content check, so it is sent on every delivery of
            // the event, including deliveries whose content is already handled.
            EventBuilder.create(activity, null).apply {
                setEventFromMap(
                    typeAndTag[0], typeAndTag[1],
                    mapOf(
                        0 to "c2_app_NGKClassDetail_Homework",
                        2 to "c2_app_PhonicsClassDetailPop_Homework",
                        4 to "c2_app_SPHClassDetailPop_Homework"
                    ),
                    mapOf(0 to "c2_app_XKBClassDetail_Homework")
                )
                setStuId()
                setLevel(viewModel.courseDetailLevel)
                setCourseDetailId(viewModel.courseDetailId)
                setClassSchId(viewModel.classSchId)
                send()
            }

            val data = it.getContentIfNotHandled() ?: return@observe

            // Only platform details open homework. For any other detail the observer ends after
            // the report.
            if (data is LessonDetailPlatform) {
                activity.requestASPermission(object : PermissionGrantedCallback {
                    override fun run() {

                        // courseTagType 1 wins over courseType, so such a lesson always opens
                        // XKBWorkActivity. Otherwise types 0 and 7 open the level-2 homework at
                        // courseDetailLevel 2 and the regular homework at any other level. Types 2
                        // and 4 have their own screens, and any other type yields null.
                        val intent: Intent? = if (data.courseTagType == 1) {
                            Intent(activity, XKBWorkActivity::class.java)
                        } else when (data.courseType) {
                            0, 7 -> {
                                if (data.courseDetailLevel == 2) {
                                    Intent(activity, NGKWorkLevel2Activity::class.java)
                                } else {
                                    Intent(activity, NGKWorkActivity::class.java)
                                }
                            }

                            2 -> Intent(activity, PhonicsWorkActivity::class.java)
                            4 -> Intent(activity, SPHWorkActivity::class.java)

                            else -> null
                        }

                        // With a null intent the ?. chain skips both the extras and startActivity,
                        // so nothing opens even though permission was requested.
                        intent?.apply {
                            putExtra("classSchId", data.classSchId)
                            putExtra("courseDetailLevel", data.courseDetailLevel)
                            putExtra("courseType", data.courseType)
                            putExtra("courseId", data.courseId)
                            putExtra("courseDetailId", data.courseDetailId)
                            putExtra("courseDetailWorkTemplate", data.courseDetailWorkTemplate)
                            putExtra("webTitle", "分享你的作业")
                        }?.run { activity.startActivity(this) }
                    }
                })
            }
        }

        viewModel.openSectionContent.observe(activity) {
            // peekContent reads without consuming, so the report below can run before
            // getContentIfNotHandled claims the content further down.
            val data = it.peekContent()

            // The report is sent only when there are sections. Its key is the first section's
            // type, looked up in the ACC or SAC map chosen with the course type and tag. Unit maps
            // to an empty event name.
            if (!data.sectionList.isNullOrEmpty()) {
                val typeAndTag = viewModel.courseTypeAndTag
                EventBuilder.create(activity, null).apply {
                    setEventFromMapIndexed(
                        typeAndTag[0], typeAndTag[1], data.sectionList[0].type,
                        mapOf(
                            SectionType.Video.code to "c2_app_ACCClassDetail_Video",
                            SectionType.KeyPointPost.code to "c2_app_ACCClassDetail_KeyPoints",
                            SectionType.KeyPointPre.code to "c2_app_ACCClassDetail_KeyPoints",
                            SectionType.Speaking.code to "c2_app_ACCClassDetail_Speaking",
                            SectionType.Talking.code to "c2_app_ACCClassDetail_Talking",
                            SectionType.Reading.code to "c2_app_ACCClassDetail_Reading",
                            SectionType.Singing.code to "c2_app_ACCClassDetail_Singing",
                            SectionType.Quiz.code to "c2_app_ACCClassDetail_Quiz",
                            SectionType.Unit.code to "",
                            SectionType.SystemReport.code to "c2_app_ACCClassDetail_Report"
                        ),
                        mapOf(
                            SectionType.Video.code to "c2_app_SACClassDetail_Video",
                            SectionType.KeyPointPost.code to "c2_app_SACClassDetail_KeyPoints",
                            SectionType.KeyPointPre.code to "c2_app_SACClassDetail_KeyPoints",
                            SectionType.Speaking.code to "c2_app_SACClassDetail_Speaking",
                            SectionType.Talking.code to "c2_app_SACClassDetail_Talking",
                            SectionType.Reading.code to "c2_app_SACClassDetail_Reading",
                            SectionType.Singing.code to "c2_app_SACClassDetail_Singing",
                            SectionType.Quiz.code to "c2_app_SACClassDetail_Quiz",
                            SectionType.Unit.code to "",
                            SectionType.SystemReport.code to "c2_app_SACClassDetail_Report"
                        )
                    )
                    setStuId()
                    setLevel(viewModel.courseDetailLevel)
                    setCourseDetailId(viewModel.courseDetailId)
                    setClassSchId(viewModel.classSchId)
                    send()
                }
            }

            val sectionParam = it.getContentIfNotHandled() ?: return@observe

            // Course types 5 and 6 open the system section screen after the performance check, and
            // types 0 and 7 open the NGK section screen. Any other type builds no intent, and
            // nothing starts.
            val intent: Intent? = when (sectionParam.detail.courseType) {
                5 -> {
                    // Returning here skips the launch once the blocking dialog has been shown.
                    if (blockIfLowPerformance(sectionParam, activity)) return@observe

                    Intent(activity, SystemSectionActivity::class.java)
                }

                6 -> {
                    if (blockIfLowPerformance(sectionParam, activity)) return@observe
                    Intent(activity, SystemSectionActivity::class.java)
                }

                0, 7 -> {
                    Intent(activity, NGKSectionActivity::class.java)
                }

                else -> null
            }
            intent?.apply {
                // classSchId comes from the first schedule and is left out when the list is null
                // or empty.
                if (sectionParam.detail.classSchList != null && sectionParam.detail.classSchList.isNotEmpty()) {
                    putExtra("classSchId", sectionParam.detail.classSchList[0].classSchId)
                }
                putExtra("courseType", sectionParam.detail.courseType)
                putExtra("courseDetailId", sectionParam.detail.courseDetailId)
                // Sections are converted to pages with this lesson's courseDetailId, which fills
                // any course-detail placeholder in their urls.
                putExtra("sectionList", SectionPageMapper.buildSectionPages(sectionParam.sectionList, sectionParam.detail.courseDetailId))
            }?.apply {
                activity.requestASPermission(object : PermissionGrantedCallback {
                    override fun run() {
                        // this@apply names the intent, because a bare this inside the anonymous
                        // callback would be the callback itself.
                        activity.startActivity(this@apply)
                    }
                })
            }
        }


        viewModel.openTeamUp.observe(activity) {
            val data = it.getContentIfNotHandled() ?: return@observe

            TrackEventBuilder.create().apply {
                setProject("客户端3.10.0")
                setType(1)
                setPageName("课次详情页")
                setClickName("组队上课")
                setCourseDetailId(data.courseDetailId)
            }.report()

            // This controller gets a listener whose invite-share hook reports the chosen channel
            // and queues a reload in pendingAction.
            LessonTeamController.create(
                activity,
                data.courseType,
                data.courseTagType,
                data.courseId,
                data.classSchId,
                data.classSchStartTime,
                data.thumbnail,
                data.lessonEnName,
                object : EmptyWebEventListener() {

                    override fun onTeamInviteShare(flag: Boolean, inviteChannel: Int) {

                        TrackEventBuilder.create().apply {
                            setProject("客户端3.10.0")
                            setType(1)
                            setPageName("课次详情页")
                            setClickName("邀请组队途径")
                            setCourseDetailId(data.courseDetailId)
                            setKind(inviteChannel)
                        }.report()

                        // 邀请后待执行：重新加载组队信息
                        pendingAction = Runnable {
                            // The queued reload builds a fresh controller from the same lesson
                            // values without a listener argument and reloads team info when
                            // runPendingAction is called.
                            LessonTeamController.create(
                                activity,
                                data.courseType,
                                data.courseTagType,
                                data.courseId,
                                data.classSchId,
                                data.classSchStartTime,
                                data.thumbnail,
                                data.lessonEnName
                            ).loadTeamInfo(true)
                        }
                    }
                }).loadTeamInfo(true)
        }

        viewModel.scheduleEvent.observe(activity) {
            val scheduleList = it.getContentIfNotHandled() ?: return@observe

            // Shows the schedule times carried by the event content.
            LessonSchTimeListDialog(scheduleList).showSafely(activity.supportFragmentManager)
        }

        // The parameter is named event because the selection callback below must reach its biTask,
        // while an inner it would shadow it.
        viewModel.classSchEvent.observe(activity) { event ->
            val schIdList = event.getContentIfNotHandled() ?: return@observe

            LessonSchIdListDialog(schIdList, object : SchSelectListener {
                override fun onSchSelected(selectedSchId: Int) {
                    // The chosen schedule id is written to biTask as attachedData before the task
                    // runs, so the task reads the selection from there. Without a biTask the
                    // selection has no effect.
                    event.biTask?.let {
                        it.attachedData = selectedSchId
                    }

                    event.biTask?.run()
                }
            }).showSafely(activity.supportFragmentManager)
        }

        // The teacher report is sent on every delivery, but the dialog appears only when the
        // content is still unconsumed.
        viewModel.basicInfoEvent.observe(activity) {
            val typeAndTag = viewModel.courseTypeAndTag

            EventBuilder.create(activity, null).apply {
                setEventFromMap(
                    typeAndTag[0],
                    typeAndTag[1],
                    mapOf(
                        0 to "c2_app_NGKClassDetail_Teacher",
                        1 to "c2_app_MITClassDetail_Teacher",
                        2 to "c2_app_PhonicsClassDetail_Teacher",
                        3 to "c2_app_STEM2ClassDetail_Teacher",
                        4 to "c2_app_SPHClassDetail_Teacher",
                        5 to "c2_app_ACCClassDetail_Teacher"
                    ),
                    mapOf(
                        0 to "c2_app_XKBClassDetail_Teacher",
                        5 to "c2_app_SACClassDetail_Teacher"
                    )
                )
                setStuId()
                setLevel(viewModel.courseDetailLevel)
                setCourseDetailId(viewModel.courseDetailId)
                setClassSchId(viewModel.classSchId)
                send()
            }

            val teacherInfo = it.getContentIfNotHandled() ?: return@observe
            TeacherInfoDialog().setTeacherInfo(teacherInfo).showSafely(activity.supportFragmentManager)
        }

        // Shown when replay access has lapsed. Confirming opens NGKCourseActivity for the lesson's
        // course, while cancelling only dismisses.
        viewModel.openReplayDetail.observe(activity) {
            val detail = it.getContentIfNotHandled() ?: return@observe
            val dlg = ConfirmDialog(activity,
                "宝贝的会员权限过期喽！快去购课学习吧！",
                object : ConfirmDialogListener {
                    override fun onCancel(dialog: ConfirmDialog) {
                        dialog.dismiss()
                    }

                    override fun onConfirm(dialog: ConfirmDialog) {
                        dialog.dismiss()
                        val intent = Intent(activity, NGKCourseActivity::class.java)
                        intent.putExtra("courseId", detail.courseId)
                        activity.startActivity(intent)
                    }
                })
            dlg.setButtonTexts("前往购买", "我知道了")
            dlg.show()
        }

        // Trial-expired prompt. Confirming opens NASACourseActivity for the lesson's course.
        viewModel.openTrialExpire.observe(activity) {
            val detail = it.getContentIfNotHandled() ?: return@observe

            val dlg = ConfirmDialog(activity,
                activity.getString(R.string.dialog_buy_nasa),
                object : ConfirmDialogListener {
                    override fun onCancel(dialog: ConfirmDialog) {
                        dialog.dismiss()
                    }

                    override fun onConfirm(dialog: ConfirmDialog) {
                        dialog.dismiss()
                        val intent = Intent(activity, NASACourseActivity::class.java)
                        intent.putExtra("courseId", detail.courseId)
                        // With CLEAR_TOP, if a NASACourseActivity is already in the task, the
                        // activities above it are cleared instead of a new one being stacked on
                        // them.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        activity.startActivity(intent)
                    }
                })
            dlg.setButtonTexts("前往购买", "取消")
            dlg.setCancelable(false)
            dlg.setStyle(3)
            dlg.show()
        }
    }

    /**
     * Returns true after showing an informational dialog when the device runs below API 20
     * (KITKAT_WATCH) and the first section is a singing section. The caller then launches nothing.
     * Both buttons only dismiss. first() requires a non-empty sectionList.
     */
    private fun blockIfLowPerformance(sectionParam: OpenSectionContentParam, activity: AppCompatActivity): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH
            && sectionParam.sectionList.first().type == SectionType.Singing.code
        ) {
            ConfirmDialog(activity,
                "当前设备性能不佳，不支持本环节的体验哦~",
                object : ConfirmDialogListener {
                    override fun onCancel(dialog: ConfirmDialog) {
                        dialog.dismiss()
                    }

                    override fun onConfirm(dialog: ConfirmDialog) {
                        dialog.dismiss()
                    }
                }).apply {
                setConfirmText("我知道了")
                show()
            }
            return true
        }
        return false
    }

    /**
     * Named companion, so the section observer and other callers reach it as
     * SectionPageMapper.buildSectionPages.
     */
    companion object SectionPageMapper {

        /** 将 [sectionList] 转换为 [SectionPage] 列表 */
        fun buildSectionPages(sectionList: List<LessonDetail.Section>, courseDetailId: Long): ArrayList<SectionPage> {
            // Builds one page per section in input order, so an empty list gives an empty result.
            val list = ArrayList<SectionPage>()
            for (section in sectionList) {
                val page = SectionPage().apply {
                    type = section.type
                    // A missing start-page cover, audio or text becomes an empty string rather
                    // than null.
                    cover = section.startPageCover ?: ""
                    audioPath = section.startPageAudio ?: ""
                    title = section.startPageText ?: ""
                    courseSectionId = section.id.toInt()
                }

                // A template containing courseSectionId=%d is filled with the section id.
                // Otherwise one containing courseDetailId=%d is filled with courseDetailId, and
                // any other template is kept. Example: section 42 with a template ending
                // ?courseSectionId=%d gives ?courseSectionId=42. A missing template becomes an
                // empty string.
                var url = section.interactiveTemplate?.url ?: ""
                url = if (url.contains("courseSectionId=%d")) {
                    String.format(url, section.id)
                } else if (url.contains("courseDetailId=%d")) {
                    String.format(url, courseDetailId)
                } else url

                // Pages of type 109 get version=2 appended as an extra query parameter. All other
                // types keep the url as resolved above.
                page.url = if (page.type == 109) "$url&version=2" else url
                list.add(page)
            }
            return list
        }
    }

}
