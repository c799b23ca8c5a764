/*
 * Connects KeyPointViewModel to the list screen. On construction it installs an empty-state
 * provider, observes the key points with the page's lifecycle, and then starts loading for the
 * given id, so that a result posted by the load finds the observer already attached.
 */
package com.calmevex.stu.ui.keypoint

import androidx.lifecycle.Observer
import app.ui.state.EmptyStateViewProvider
import com.calmevex.stu.data.models.KeyPoint
import com.calmevex.stu.ui.keypoint.service.KeyPointViewModel

class KeyPointListPresenter(uCardId: Long,
                            listContextPage: KeyPointListView,
                            listViewModel: KeyPointViewModel
) {

    init {
        listContextPage.stateLayout.stateViewProvider = EmptyStateViewProvider()
        listViewModel.getKeyPoints().observe(listContextPage.getLifecycleOwner(), KeyPointsObserver(listContextPage))
        listViewModel.loadKeyPoints(uCardId)
    }

    private class KeyPointsObserver(
        private val listContextPage: KeyPointListView
    ) : Observer<List<KeyPoint>?> {

        override fun onChanged(keyPoints: List<KeyPoint>?) {
            // State 1 is used for a null or empty list and 0 otherwise. An empty result leaves the
            // adapter's previous items untouched.
            listContextPage.stateLayout.switchState(if (keyPoints.isNullOrEmpty()) 1 else 0)
            if (keyPoints.isNullOrEmpty()) return

            // A trailing footer item is appended after the loaded key points
            val items = ArrayList(keyPoints)
            items.add(
                KeyPoint().apply {
                    // Type 3 falls into the adapter's else branch and becomes footer view type 4.
                    type = 3
                }
            )
            listContextPage.adapter.setItems(items)
        }
    }
}
