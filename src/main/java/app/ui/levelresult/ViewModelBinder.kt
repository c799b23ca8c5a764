/*
 * Subscribes both observers to the view model's events at construction, using the activity as
 * lifecycle owner and target.
 */
package app.ui.levelresult

import app.levels.viewmodel.AccLevelViewModel
import com.calmevex.stu.base.BaseActivity

class ViewModelBinder(
    owner: BaseActivity,
    private val viewModel: AccLevelViewModel
) {
    init {
        viewModel.levelEvents.observe(owner, LevelResultObserver(owner))
        viewModel.videoUrlEvents.observe(owner,PreviewUrlObserver(owner))
    }
}
