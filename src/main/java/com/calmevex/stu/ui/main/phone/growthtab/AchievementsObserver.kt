/*
 * Turns each achievement-list event into an AchievementQueue run for GrowthTabFragment, then asks
 * the fragment's adapter to animate the awards once the queue empties.
 */
package com.calmevex.stu.ui.main.phone.growthtab

import androidx.lifecycle.Observer
import com.calmevex.stu.data.models.Achievement
import com.calmevex.stu.result.Event

internal class AchievementsObserver(private val fragment: GrowthTabFragment) : Observer<Event<List<Achievement>>> {
    override fun onChanged(achievements: Event<List<Achievement>>) {
        if (fragment.activity == null) {
            return
        }
        achievements.getContentIfNotHandled()?.let { list ->
            fragment.activity?.let { activity ->
                AchievementQueue(activity, list, object : AchievementQueue.QueueListener {
                    override fun onQueueEmpty() {
                        // adapter is nulled in onDestroyView, so the animation is skipped if the
                        // view is gone by then.
                        fragment.adapter?.playAwardAnimation(list.map { it.id })
                    }
                }).showNext()
            }
        }
    }
}
