/*
 * Loads a lesson's detail in one RxJava Maybe chain and publishes it through mutableLiveData as
 * AResult. The detail comes first, then its share data via ShareDataMapper and
 * DetailShareCombiner. On the main thread buildSectionsAndLevel rewrites the platform and a first
 * Success is posted. The student's course info is then fetched, StuCourseMerger attaches it to
 * that same platform object, and the subscriber posts it again, so observers can see two Success
 * values for one load.
 */
package com.calmevex.stu.ui.lesson.detail.load

import app.config.CourseTypes
import f.k.b.mvvm.ResultViewModel
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.ApiResult
import com.calmevex.stu.data.ApiResultParser
import com.calmevex.stu.data.models.LessonDetail
import com.calmevex.stu.data.models.LessonDetailPlatform
import com.calmevex.stu.data.models.StuCourseInfo
import com.calmevex.stu.data.subscriber.MaybeSubscriber
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * 负责课程详情+分享数据+学员课程信息的加载与拼装，输出为最终可用的 LessonDetailPlatform。
 */
class LessonDetailRepository(
    private val apiService: StudentApi
) : ResultViewModel<LessonDetail>() {

    /**
     * Both network follow-ups run after observeOn(io), while doOnSuccess and the subscriber run on
     * the main thread. The platform rewritten in doOnSuccess is the object later merged and
     * posted, so the second post carries the built sections too.
     */
    fun loadLessonDetail(stuId: Long, courseDetailId: Long, classSchId: Long?, channelId: Int) {
        apiService.getCourseDetail(courseDetailId, classSchId)
            .compose(RxSchedulers.maybeSchedulers())
            .observeOn(Schedulers.io())
            .flatMap(ShareDataMapper, DetailShareCombiner)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(Consumer<ApiResult<PlatformStatus>> {
                val platformData = it.data
                // A failed detail, or one without a platform, skips the building and the early
                // post, and the next flatMap then skips the student fetch.
                if (ApiResultParser.checkResult(it) && platformData?.platform != null) {
                    // enabled, true when the share URL was non-empty, decides whether the report
                    // section is added.
                    buildSectionsAndLevel(platformData.platform!!, platformData.enabled)
                    mutableLiveData.postValue(AResult.Success(platformData.platform))
                }
            })
            .observeOn(Schedulers.io())
            .flatMap(Function<ApiResult<PlatformStatus>, Maybe<ApiResult<StuCourseInfo>>> { input ->
                val inputData = input.data
                if (ApiResultParser.checkResult(input) && inputData?.platform != null) {
                    apiService.getStuCourseInfo(inputData.platform!!.courseId, stuId, channelId)
                } else {
                    // The -1 result keeps the flatMap emitting instead of completing empty;
                    // StuCourseMerger then returns the input unchanged, with the detail's own
                    // error code.
                    val errorResult = ApiResult<StuCourseInfo>()
                    errorResult.errorCode = -1
                    Maybe.just(errorResult)
                }
            }, StuCourseMerger)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : MaybeSubscriber<PlatformStatus>() {
                override fun onRequestSuccess(data: PlatformStatus) {
                    // DetailShareCombiner builds a PlatformStatus even without a detail payload,
                    // so a null platform is posted as a -1 BusinessException.
                    if (data.platform != null) {
                        mutableLiveData.postValue(AResult.Success(data.platform))
                    } else {
                        mutableLiveData.postValue(AResult.Error(BusinessException(-1, "请求出错了")))
                    }
                }

                override fun onRequestException(errCode: Int, errMsg: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(errCode, errMsg)))
                }

                override fun onRequestFailed(errCode: Int, errMsg: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(errCode, errMsg)))
                }

                override fun onRequestCompleted() {
                    mutableLiveData.postValue(AResult.Error(BusinessException(-1, "请求出错了")))
                }
            })
    }

    /**
     * Mutates lessonDetail in place: classSchList (only when a schedule can be built), sections
     * and courseDetailLevelName. courseType 0 and 7 count as live.
     */
    private fun buildSectionsAndLevel(
        lessonDetail: LessonDetailPlatform,
        hasAfterClassReport: Boolean
    ) {
        val courseType = lessonDetail.courseType
        val courseTagType = lessonDetail.courseTagType
        val live = courseType == 0 || courseType == 7

        // Live courses wrap the main schedule fields; sub-schedule types need subClassSchStartTime
        // and get replay status 0 and empty URLs; otherwise no entry, and any existing
        // classSchList is kept.
        val classSch = when {
            live -> LessonDetail.ClassSch(
                lessonDetail.classSchId,
                lessonDetail.classSchStartTime,
                lessonDetail.classSchEndTime,
                lessonDetail.replayStatus,
                lessonDetail.actionUrl,
                lessonDetail.videoUrl
            )

            CourseTypes.hasSubClassSchedule(courseType) -> lessonDetail.subClassSchStartTime?.let { startTime ->
                LessonDetail.ClassSch(
                    lessonDetail.subClassSchId,
                    startTime,
                    lessonDetail.subClassSchEndTime,
                    0,
                    "",
                    ""
                )
            }

            else -> null
        }

        if (classSch != null) {
            lessonDetail.classSchList = listOf(classSch)
        }

        val courseSections = ArrayList<LessonDetail.Section>()
        // The first section is always present; its status is 2 when wordsStatus is 1 and 0 for any
        // other value, e.g. wordsStatus 3 gives 0.
        val title = if (live && lessonDetail.courseTagType == 0) "认单词" else "知识点"
        courseSections += LessonDetail.Section(
            title,
            title,
            if (lessonDetail.wordsStatus == 1) 2 else 0,
            lessonDetail.wordsAwardCnt,
            SectionType.Word.code,
            0,
            0
        )

        // Hidden for course types 2 and 4, and for a live course with courseTagType 1 lacking a
        // prepare video; e.g. courseType 7, tag 1, isHasPrepareVideo 0 hides it.
        val showVideoSection = courseType != 2 && courseType != 4 &&
            !(live && courseTagType == 1 && lessonDetail.isHasPrepareVideo != 1)
        if (showVideoSection) {
            val videoTitle = if (live && courseTagType == 0 && lessonDetail.courseDetailLevel == 0) "看绘本" else "看视频"
            courseSections += LessonDetail.Section(
                videoTitle,
                videoTitle,
                if (lessonDetail.prepareVideoStatus == 1) 2 else 0,
                lessonDetail.prepareVideoAwardCnt,
                SectionType.Video.code,
                0,
                0
            )
        }

        // The picture-book listening section is added only for live courses with courseTagType 0
        // at level 2.
        if (live && courseTagType == 0 && lessonDetail.courseDetailLevel == 2) {
            val picBookTitle = "听绘本"
            courseSections += LessonDetail.Section(
                picBookTitle,
                picBookTitle,
                if (lessonDetail.picBookStatus == 1) 2 else 0,
                lessonDetail.picBookAwardCnt,
                SectionType.PicBook.code,
                0,
                0
            )
        }

        val afterClassSections = ArrayList<LessonDetail.Section>()
        // Only when isHasClassAfter is 1. workType 0 adds one work section with workStatus and
        // workScore unmapped; workType 1 reuses the server's sections, capped at four, so six
        // become the first four.
        if (lessonDetail.isHasClassAfter == 1) {
            if (lessonDetail.workType == 0) {
                afterClassSections += LessonDetail.Section(
                    "做作业",
                    "做作业",
                    lessonDetail.workStatus,
                    lessonDetail.workAwardCnt,
                    SectionType.Work.code,
                    1,
                    lessonDetail.workScore
                )
            }
            if (lessonDetail.workType == 1) {
                // The server's sections are read here before being replaced below, so this step
                // must stay ahead of the reassignment.
                val sections = lessonDetail.sections
                if (sections != null && sections.isNotEmpty()) {
                    if (sections.size > 4) {
                        afterClassSections.addAll(sections.subList(0, 4))
                    } else {
                        afterClassSections.addAll(sections)
                    }
                }
            }
        }

        lessonDetail.sections = courseSections + afterClassSections
        // The report section goes last, and only when the share URL was non-empty.
        if (hasAfterClassReport) {
            lessonDetail.sections.add(
                LessonDetail.Section(
                    "课后报告",
                    "分享你的课后报告",
                    0,
                    0,
                    SectionType.Report.code,
                    1,
                    0
                )
            )
        }

        // Live courses with courseTagType 0 and course types 2 and 4 get "L" plus the level, e.g.
        // level 2 gives "L2"; all others get an empty name.
        val levelName = when (courseType) {
            0, 7 -> if (lessonDetail.courseTagType == 0) "L${lessonDetail.courseDetailLevel}" else ""
            2, 4 -> "L${lessonDetail.courseDetailLevel}"
            else -> ""
        }
        lessonDetail.courseDetailLevelName = levelName
    }
}
