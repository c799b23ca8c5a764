package app.acx.levelselect.view

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import app.acx.levelselect.viewmodel.LevelSelectViewModel
import app.ui.levelresult.PreviewUrlObserver
import com.calmevex.stu.base.BaseActivity

/**
 * Binds the ACX level choice to its screen: a picked level finishes the screen with it as the
 * result, a level's video opens the preview.
 */
class LevelSelectBinder(owner: BaseActivity, viewModel: LevelSelectViewModel) {
    init {
        viewModel.levelEvents.observe(owner, Observer { event ->
            event.getContentIfNotHandled()?.let { levelInfo ->
                val intent = Intent().apply {
                    putExtra("selected_level", levelInfo.level)
                    putExtra("courseId", levelInfo.courseId)
                }
                owner.setResult(Activity.RESULT_OK, intent)
                owner.finish()
            }
        })
        viewModel.videoUrlEvents.observe(owner, PreviewUrlObserver(owner))
    }
}
