/*
 * Opens PreviewActivity for each URL event whose content is still available, passing the URL and
 * an onlyPlayVideo flag of true. Unlike the level observer, it leaves the current activity
 * running.
 */
package app.ui.levelresult

import android.content.Intent
import androidx.lifecycle.Observer
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.result.Event
import com.calmevex.stu.ui.lesson.preview.PreviewActivity

/**
 * Observer for video preview URL events
 * Handles the UI logic for showing video preview
 */
internal class PreviewUrlObserver(
    private val activity: BaseActivity
) : Observer<Event<String>> {

    override fun onChanged(urlEvent: Event<String>) {
        urlEvent.getContentIfNotHandled()?.let { url ->
            val intent = Intent(activity, PreviewActivity::class.java).apply {
                putExtra("url", url)
                putExtra("onlyPlayVideo", true)
            }
            activity.startActivity(intent)
        }
    }
}
