/*
 * Ends the hosting activity with RESULT_OK as soon as a level event carries content. The returned
 * intent holds the chosen level under "selected_level" and its course id under "courseId". An
 * event whose getContentIfNotHandled gives null is ignored.
 */
package app.ui.levelresult

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.data.models.AccLevel
import com.calmevex.stu.result.Event

/**
 * Observer for level result events
 * Handles level result events and finishes the activity with result
 */
internal class LevelResultObserver(
    private val activity: BaseActivity
) : Observer<Event<AccLevel>> {

    override fun onChanged(accLevelEvent: Event<AccLevel>) {
        accLevelEvent.getContentIfNotHandled()?.let { accLevel ->
            val intent = Intent().apply {
                putExtra("selected_level", accLevel.level)
                putExtra("courseId", accLevel.courseId)
            }
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }
    }
}
