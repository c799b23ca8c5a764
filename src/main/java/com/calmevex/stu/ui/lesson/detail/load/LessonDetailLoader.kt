/*
 * Loads a lesson's detail and its class schedule through one Rx chain and posts each outcome into
 * the inherited mutableLiveData. The type picks a pair of endpoints. The detail response is
 * validated, and its last video section gets a video URL and subtitles fetched by section id. The
 * detail is then posted once on the main thread. Only after that is the schedule requested and
 * merged into the same object, which is posted again. Failures, and a detail that fails
 * validation, end as an AResult.Error.
 */
package com.calmevex.stu.ui.lesson.detail.load

import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.ApiResult
import com.calmevex.stu.data.ApiResultParser
import com.calmevex.stu.data.models.LessonDetail
import com.calmevex.stu.data.models.LessonDetailSystem
import com.calmevex.stu.data.models.SectionContent
import com.calmevex.stu.data.subscriber.MaybeSubscriber
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

/**
 * 课程详情Loader
 */
class LessonDetailLoader(private val apiService: StudentApi) :
    ResultViewModel<LessonDetail>() {

    /**
     * 加载课程详情
     *
     * @param type     课程类型
     * @param courseDetailId 课程详情Id
     */
    fun loadLessonDetail(type: Int, courseDetailId: Long, debug: Int) {
        var lessonDetailObservable: Maybe<ApiResult<LessonDetailSystem>>? =
            null
        var scheduleDetailObservable:
                    Maybe<ApiResult<MutableList<LessonDetail.ClassSchTime>>>? = null
        // Only types 5 and 6 have endpoints; any other type leaves both Maybes null, so nothing is
        // requested and nothing is posted.
        when (type) {
            5 -> {
                lessonDetailObservable =
                    apiService.getCourseDetailV3(courseDetailId, debug)
                scheduleDetailObservable = apiService.listSchedSpan(courseDetailId)
            }
            6 -> {
                lessonDetailObservable =
                    apiService.getAcxCourseDetail(courseDetailId, debug)
                scheduleDetailObservable = apiService.listClassCampSchedSpan(courseDetailId)
            }
        }
        if (lessonDetailObservable != null && scheduleDetailObservable != null) {
            // If ResultValidator rejects the detail, the Maybe completes empty and the flow ends
            // in onRequestCompleted with an error instead of a success.
            lessonDetailObservable
                .compose(RxSchedulers.maybeSchedulers())
                .filter(ResultValidator)
                .observeOn(Schedulers.io())
                .flatMap(
                    { result ->
                        result.data!!.run { findVideoSection(this) }?.let {
                            // With no video section, a placeholder success holding one entry of
                            // empty strings is emitted. The flatMap still yields a value, and the
                            // template fields are overwritten with empty strings.
                            apiService.getSectionContent(it.id)
                                .toMaybe()
                        } ?: Maybe.just<ApiResult<List<SectionContent>>>(
                            ApiResult<List<SectionContent>>().apply {
                                errorCode = 0
                                data = listOf(
                                    SectionContent().apply {
                                        videoUrl = ""
                                        cnSubTitle = ""
                                        enSubTitle = ""
                                    })
                            }
                        )
                    },
                    { lessonResult, videoResult ->
                        if (ApiResultParser.checkResult(videoResult) && !videoResult.data.isNullOrEmpty()) {
                            // Only the first content entry is used, and only when the section has
                            // an interactiveTemplate. The detail is changed in place and returned
                            // as the same result.
                            lessonResult.data!!.run {
                                findVideoSection(this)?.run {
                                    interactiveTemplate?.run {
                                        url = videoResult.data!![0].videoUrl
                                        enSubTitle = videoResult.data!![0].enSubTitle
                                        cnSubTitle = videoResult.data!![0].cnSubTitle
                                    }
                                }
                            }
                        }
                        lessonResult
                    })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(
                    object : Consumer<ApiResult<LessonDetailSystem>> {
                        // This first Success is posted before the schedule arrives, so one load
                        // can give observers two Success values for the same detail object.
                        override fun accept(result: ApiResult<LessonDetailSystem>) {
                            result.data!!.run { applyCnLevelName(this) }
                            mutableLiveData.value = AResult.Success(result.data!!)
                        }
                    }
                )
                .observeOn(Schedulers.io())
                .flatMap(FixedSingleMapper(scheduleDetailObservable), ScheduleMerger)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : MaybeSubscriber<LessonDetailSystem>() {
                    // This second post carries the detail after ScheduleMerger has run.
                    override fun onRequestSuccess(data: LessonDetailSystem) {
                        mutableLiveData.value = AResult.Success(data)
                    }

                    // This runs when the chain completes without a value: either the detail failed
                    // validation or the schedule Maybe was empty.
                    override fun onRequestCompleted() {
                        mutableLiveData.value = AResult.Error(BusinessException(-1, "接口数据异常"))
                    }

                    override fun onRequestException(code: Int, message: String) {
                        mutableLiveData.value = AResult.Error(BusinessException(code, message))
                    }

                    override fun onRequestFailed(code: Int, message: String) {
                        mutableLiveData.value = AResult.Error(BusinessException(code, message))
                    }

                })
        }
    }

    /**
     * Returns the last section whose type equals the Video code (101). It returns null for a null
     * or empty list, or when no section matches. Both calls in the chain pass the same detail, so
     * they find the same section.
     */
    private fun findVideoSection(result: LessonDetail): LessonDetail.Section? {
        return if (result.sections.isNullOrEmpty()) {
            null
        } else {
            result.sections.findLast { item ->
                SectionType.Video.code == item.type
            }
        }
    }

    /**
     * Replaces whatever level name the response carried with the Chinese level title before the
     * first post.
     */
    private fun applyCnLevelName(result: LessonDetailSystem) {
        result.courseDetailLevelName = result.courseDetailLevelCnTitle
    }


    /**
     * 服务器响应校验结果过滤器
     */
    object ResultValidator : Predicate<ApiResult<LessonDetailSystem>> {
        /**
         * Passing here requires non-null data, which the later data!! calls on this result depend
         * on.
         */
        override fun test(t: ApiResult<LessonDetailSystem>): Boolean {
            return ApiResultParser.checkResult(t) && null != t.data
        }
    }

    class FixedSingleMapper<T>(private val single: Maybe<T>) :
        Function<ApiResult<*>, Maybe<T>> {
        /**
         * Ignores the upstream result and returns the same Maybe, so the schedule request is only
         * subscribed once the detail has emitted.
         */
        override fun apply(t: ApiResult<*>): Maybe<T> {
            return single
        }
    }

    object ScheduleMerger : BiFunction<ApiResult<LessonDetailSystem>,
            ApiResult<MutableList<LessonDetail.ClassSchTime>>, ApiResult<LessonDetailSystem>> {
        override fun apply(
            detail: ApiResult<LessonDetailSystem>,
            schList: ApiResult<MutableList<LessonDetail.ClassSchTime>>,
        ): ApiResult<LessonDetailSystem> {
            // The detail is always returned. Its schTimeList is replaced only when the schedule
            // response passes checkResult and has data, and is left as it was otherwise.
            return detail.apply {
                if (ApiResultParser.checkResult(schList) && null != schList.data) {
                    data!!.schTimeList = schList.data
                }
            }
        }
    }
}
