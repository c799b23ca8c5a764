/*
 * Supplies StateLayout with the view for a requested state; only state 1 gets one, inflated from
 * layout_kn_empty, and every other state gets null.
 */
package app.ui.state

import android.view.LayoutInflater
import android.view.View
import com.calmevex.stu.R
import com.calmevex.stu.widget.StateLayout

class EmptyStateViewProvider : StateLayout.StateViewProvider {
    /**
     * 创建 StateLayout 的指定 state 对应的 View
     */
    override fun getViewByState(state: Int, container: StateLayout): View? {
        return when (state) {
            1 -> {
                // With attachToRoot set to false, the container supplies layout params but the
                // view is not added to it here.
                LayoutInflater.from(container.context)
                    .inflate(R.layout.layout_kn_empty, container, false)
            }
            else -> null
        }
    }
}
