/*
 * Gives the presenter the adapter and state layout, plus what ContextLifecycleOwner supplies.
 */
package com.calmevex.stu.ui.keypoint

import app.base.binding.ContextLifecycleOwner
import com.calmevex.stu.widget.StateLayout

interface KeyPointListView : ContextLifecycleOwner {
    val adapter: KeyPointAdapter
    val stateLayout: StateLayout
}
