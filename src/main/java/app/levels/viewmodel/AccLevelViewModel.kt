/*
 * Backs the level list screen by combining two loaders for one course. Levels come from
 * LoadAccLevelCase and the current level from LoadCourseStuInfoCase, each mapped from AResult
 * LiveData into plain values. loadTrialLevels must run first, because selectLevel and playLevel
 * act only on the list that levels currently holds. They post Event-wrapped values for the chosen
 * level or its video URL.
 */
package app.levels.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.calmevex.stu.bean.CourseInfoBean
import com.calmevex.stu.data.models.AccLevel
import com.calmevex.stu.data.models.basicdatamapper.StuStatus
import com.calmevex.stu.result.AResult
import com.calmevex.stu.result.Event
import com.calmevex.stu.util.StatEventTracker
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.map
import app.config.AppSettings
import app.data.repository.LoadCourseStuInfoCase
import app.levels.usecase.LoadAccLevelCase
import f.k.b.viewmodel.BaseViewModel

class AccLevelViewModel(
    app: Application,
    private val loadAccTrialLevelCase: LoadAccLevelCase,
    private val loadCourseStuInfo: LoadCourseStuInfoCase,
) : BaseViewModel(app) {

    /**
     * Loading and Error both map to an empty list, so levels is empty while a reload is in flight
     * and selection calls are ignored.
     */
    object ExtractLevelList : (AResult<List<AccLevel>>) -> List<AccLevel> {
        override fun invoke(result: AResult<List<AccLevel>>): List<AccLevel> {
            return if (result is AResult.Success) {
                result.data
            } else {
                emptyList()
            }
        }
    }

    val levels: LiveData<List<AccLevel>> =
        loadAccTrialLevelCase.liveData.map(ExtractLevelList)

    /**
     * Set by loadTrialLevels. This flag, not the isTrial argument of selectLevel, decides whether
     * the server update is made.
     */
    private var trialMode = false

    // Only formal students (current or expired) have a current level; everyone else maps to -1.
    object StudyStatusLevelMapper {
        fun mapStuLevel(infoResult: AResult<CourseInfoBean.CourseInfo>): Int {
            if (infoResult is AResult.Success) {
                // For example, a Success with a formal status and stuLevel 3 gives 3; any other
                // status, or a Loading or Error result, gives -1.
                return if (infoResult.data.stuStatus == StuStatus.FORMAL.status || infoResult.data.stuStatus == StuStatus.FORMAL_EXPIRE.status)
                    infoResult.data.stuLevel else -1
            }
            return -1
        }
    }

    val currentLevel: LiveData<Int> =
        loadCourseStuInfo.liveData.map(StudyStatusLevelMapper::mapStuLevel)

    private val videoUrlEventData = MutableLiveData<Event<String>>()
    private val levelEventData = MutableLiveData<Event<AccLevel>>()

    val videoUrlEvents: LiveData<Event<String>>
        get() = videoUrlEventData
    val levelEvents: LiveData<Event<AccLevel>>
        get() = levelEventData

    fun loadTrialLevels(courseId: Long, isTrial: Boolean) {
        this.trialMode = isTrial
        loadAccTrialLevelCase.loadAccLevels(courseId)
        // Both loads start together and publish on their own, so levels and currentLevel can
        // arrive in either order.
        loadCourseStuInfo.load(courseId)
    }

    fun selectLevel(level: Int, isTrial: Boolean) {
        this.levels.value?.let { levels ->
            val size = levels.size
            // Out-of-range indexes, including any index while the list is empty, are dropped
            // without feedback.
            if (level < 0 || size <= level) return
            val theLevel = levels[level]
            StatEventTracker.reportLevelClick(theLevel.level, isTrial)
            // In debug the isLevelOn check is skipped, so levels that are not on can still be
            // opened.
            if (theLevel.isLevelOn() || AppSettings.getInstance().isDebug) {
                if (trialMode) {
                    // In trial mode the level event is posted only after the update call succeeds;
                    // on failure, the returned message is shown as a toast instead.
                    loadAccTrialLevelCase.updateAccLevel(theLevel.courseId, theLevel.level) { success, msg ->
                        if (success) {
                            levelEventData.postValue(Event(theLevel))
                        } else {
                            ToastUtils.showDefaultToastSafely(getApplication<Application>(), msg)
                        }
                    }
                } else {
                    levelEventData.postValue(Event(theLevel))
                }
            } else {
                ToastUtils.showDefaultToastSafely(getApplication<Application>(), "课程待解锁")
            }
        }
    }

    fun playLevel(level: Int, isTrial: Boolean) {
        levels.value?.let { levels ->
            val size = levels.size
            if (level < 0 || size <= level) return
            val theLevel = levels[level]
            StatEventTracker.reportLevelExpose(theLevel.level, isTrial)
            val videoUrl = theLevel.videoUrl
            // Levels with a null or empty video URL post nothing.
            if (!TextUtils.isEmpty(videoUrl)) {
                videoUrlEventData.postValue(Event(videoUrl))
            }
        }
    }
}
