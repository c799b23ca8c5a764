/*
 * Tracks the student's upcoming lessons and, once a second on the main thread, moves those whose
 * start time has passed and that are not finished out of the pending list. It then opens a class
 * dialog for the first such scheduled lesson not shown before. setLessons replaces the pending
 * list and starts the polling. The handler runs the check and posts itself again while pending
 * lessons remain. All of this works on the single shared instance from getInstance.
 */
package app.lesson.cache

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ClassDetailWrapper
import com.calmevex.stu.data.models.StuLessonAbstract
import com.calmevex.stu.data.models.StuLessonAbstract.SchLesson
import com.calmevex.stu.data.models.basicdatamapper.ClassSchStatus
import org.threeten.bp.LocalDateTime

class LessonPrefetchManager {

    /**
     * Pending lessons not yet due; filterDueLessons shrinks it as lessons reach their start time.
     */
    private val lessons = ArrayList<StuLessonAbstract>()

    /**
     * Scratch list that only holds due lessons during one check; it is cleared again before the
     * check ends.
     */
    private val dueLessons = ArrayList<StuLessonAbstract>()

    /**
     * Ids already given a dialog. setLessons does not clear it, so a lesson sent again after its
     * dialog is never prompted twice.
     */
    private val promptedIds = ArrayList<Long>()

    /**
     * An empty list clears both lists and starts no polling. A check that is already queued then
     * finds nothing and does not post again.
     */
    fun setLessons(lessons: List<StuLessonAbstract>) {
        this.lessons.clear()
        this.dueLessons.clear()
        if (lessons.isNotEmpty()) {
            this.lessons.addAll(lessons)
            postFlushMessage()
        }
    }

    fun markPrompted(id: Long) {
        if (!promptedIds.contains(id)) {
            promptedIds.add(id)
        }
    }

    private fun postFlushMessage() {
        val handler = MainThreadHandler
        // Only one check message is queued at a time, so repeated setLessons calls do not stack
        // timers.
        if (handler.hasMessages(CHECK_LESSONS_FLAG).not()) {
            handler.sendEmptyMessageDelayed(CHECK_LESSONS_FLAG, CHECK_LESSONS_INTERVAL)
        }
    }

    private fun notifyFirstLesson(lessons: List<StuLessonAbstract>) {
        if (lessons.isNotEmpty()) {
            // The cast holds because filterDueLessons passes only SchLesson items. Only the first
            // is shown; the others were already removed from lessons, so later checks do not offer
            // them again.
            val lesson = lessons[0] as SchLesson
            // The id is recorded before the dialog opens, so the next check skips this lesson.
            promptedIds.add(lesson.id)
            val data = ClassDetailWrapper.get(lesson)
            LawApplication.showClassDialog(data)
        }
    }

    private fun filterDueLessons() {
        dueLessons.clear()
        if (lessons.isNotEmpty()) {
            val now = LocalDateTime.now()
            for (l in lessons) {
                val startTime = l.classStartTime
                // A lesson is due when its start is at or before now and its status is not
                // finished. For example, start 10:00 and now 10:00:30 is due. A null start is
                // never due, and such lessons or finished ones stay pending and keep the polling
                // alive.
                if (startTime?.let { it <= now } == true &&
                    l.status != ClassSchStatus.FINISHED.status
                ) {
                    dueLessons.add(l)
                }
            }
        }
        if (dueLessons.isNotEmpty() && lessons.isNotEmpty()) {
            for (l in dueLessons) {
                lessons.remove(l)
            }
        }
        val filterLessons = ArrayList<StuLessonAbstract>()
        var index = 0
        val size = dueLessons.size
        while (index < size) {
            val l = dueLessons[index]
            // Due StickLesson items are dropped from pending but never prompted.
            if (l is SchLesson && !promptedIds.contains(l.id)) {
                filterLessons.add(l)
            }
            index++
        }
        dueLessons.clear()
        notifyFirstLesson(filterLessons)
    }

    /**
     * Holds the single instance, created on first access of the object.
     */
    object InstanceHolder {
        val MANAGER = LessonPrefetchManager()
    }

    /**
     * Bound to the main looper, so the checks and dialogs run on the UI thread.
     */
    object MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                CHECK_LESSONS_FLAG -> {
                    getInstance().filterDueLessons()
                    // Keep checking while lessons are still waiting to start
                    if (getInstance().lessons.isNotEmpty()) {
                        getInstance().postFlushMessage()
                    }
                }
            }
        }
    }

    companion object LessonPrefetchCompanion {

        private const val CHECK_LESSONS_FLAG = 2

        /**
         * Delay between checks, in milliseconds.
         */
        private const val CHECK_LESSONS_INTERVAL = 1000L

        fun getInstance() = InstanceHolder.MANAGER

    }

}
