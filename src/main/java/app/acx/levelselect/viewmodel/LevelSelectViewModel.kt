/*
 * Exposes the bought levels as a list and turns taps on list positions into one-shot events:
 * selectLevel emits the tapped level's info, playVideo its video URL. Both look positions up in
 * the current value of levels and do nothing while it is unset or empty.
 */
package app.acx.levelselect.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.acx.levelselect.usecase.LoadAcxLevelUseCase
import com.calmevex.stu.bean.ACXLevelBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.result.Event
import com.calmevex.stu.util.map
import f.k.b.viewmodel.BaseViewModel

/**
 * The ACX level choice: the bought levels, a picked level and a level's video as events.
 */
class LevelSelectViewModel(
    app: Application,
    private val loadLevelUseCase: LoadAcxLevelUseCase
) : BaseViewModel(app) {

    /**
     * Anything but Success, Loading and Error included, maps to an empty list, so each new load
     * first clears what the screen showed.
     */
    val levels: LiveData<List<ACXLevelBean>> = loadLevelUseCase.liveData.map { result ->
        if (result is AResult.Success) result.data else emptyList()
    }

    /**
     * Wrapped in Event so the binder's getContentIfNotHandled acts on each tap once.
     */
    private val levelEventData = MutableLiveData<Event<ACXLevelBean.LevelInfo>>()
    private val videoUrlEventData = MutableLiveData<Event<String>>()

    val levelEvents: LiveData<Event<ACXLevelBean.LevelInfo>>
        get() = levelEventData
    val videoUrlEvents: LiveData<Event<String>>
        get() = videoUrlEventData

    fun loadLevels(courseId: Long) {
        loadLevelUseCase.loadLevels(courseId)
    }

    /** position is a list index; an index outside the list is ignored. */
    fun selectLevel(position: Int) {
        val levels = levels.value ?: return
        if (position < 0 || position >= levels.size) return
        levelEventData.postValue(Event(levels[position].levelInfo))
    }

    fun playVideo(position: Int) {
        val levels = levels.value ?: return
        if (position < 0 || position >= levels.size) return
        val videoUrl = levels[position].levelInfo.videoUrl
        // A null or empty URL posts nothing.
        if (!TextUtils.isEmpty(videoUrl)) {
            videoUrlEventData.postValue(Event(videoUrl))
        }
    }
}
