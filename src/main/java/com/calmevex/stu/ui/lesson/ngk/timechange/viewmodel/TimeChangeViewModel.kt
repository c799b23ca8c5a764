/*
 * Shows one course's schedule spans and sends a chosen span back as a time change. setCourseId
 * must run first: it stores the id and starts the load whose results feed both mapped LiveData,
 * and changeSchedSpan reads the spans already loaded there.
 */
package com.calmevex.stu.ui.lesson.ngk.timechange.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.calmevex.stu.bean.XKBSchedSpanResultBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.result.Event
import com.calmevex.stu.ui.lesson.ngk.timechange.repository.TimeChangeRepository
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.map as mapLiveData
import f.k.b.viewmodel.BaseViewModel

class TimeChangeViewModel constructor(app: Application, private val NGKTimeCase: TimeChangeRepository) : BaseViewModel(app) {

    private var courseId: Long = 0

    /**
     * Each load result passes through handleResult, then becomes the span list; an error or null
     * list gives an empty list.
     */
    val schedSpans = NGKTimeCase.liveData.mapLiveData {
        handleResult(it)
        if (it is AResult.Success) {
            it.data.schedSpanList ?: emptyList()
        } else emptyList()
    }

    val changeDivisionTime = NGKTimeCase.liveData.mapLiveData {
        if (it is AResult.Success) {
            it.data.changeValidDivisionTime ?: ""
        } else ""
    }

    private val messageEventsMutable = MutableLiveData<Event<String>>()
    val messageEvents: LiveData<Event<String>>
        get() = messageEventsMutable

    fun setCourseId(courseId: Long) {
        this.courseId = courseId
        NGKTimeCase.loadSchedSpan(this.courseId)
    }

    fun changeSchedSpan(selectIndex: Int) {
        // Uses the spans already delivered: before any load the value is null and nothing is sent,
        // and an index outside 0 to size-1 is ignored.
        schedSpans.value?.apply {
            if (selectIndex < 0 || size <= selectIndex) {
                return
            }
            // The first attempt never forces; forcing happens only through the retry task built in
            // getCallback.
            NGKTimeCase.updateSchedSpan(get(selectIndex).id, courseId, false, getCallback(get(selectIndex)))
        }
    }

    private fun getCallback(span: XKBSchedSpanResultBean.schedSpan): (Boolean, String, Boolean, Boolean) -> Unit {
        return { isSuccess, msg, isUnavailable, isTakeEffect ->
            if (isSuccess) {
                ToastUtils.showDefaultToastSafely(app, if (isTakeEffect) "上课时间已调整为${span.value}" else "已更改至该时间，明日生效")
                mutableEvents.postValue(Event(0))
            } else {
                ToastUtils.showDefaultToastSafely(app, msg)
                if (isUnavailable) {
                    // Offer a retry that forces the update
                    messageEventsMutable.postValue(Event("").also {
                        // The retry reuses the same span and a fresh callback, so a failed forced
                        // attempt goes through this same handling again.
                        it.pendingTask = Runnable {
                            NGKTimeCase.updateSchedSpan(span.id, courseId, true, getCallback(span))
                        }
                    })
                }
            }
        }
    }

}
