/*
 * Handles the end-of-lesson award message in one of two ways, chosen by its "type" field. Type 2
 * opens the pre-section transition screen with the award count and any sections stored through
 * setSections, then finishes the current activity. Type 1 plays the diamond award animation
 * centred in the area given to setBounds. Both stored values are set from outside before execution
 * and stay on the instance between messages.
 */
package app.web.action.impl

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.Gravity
import app.base.binding.ContextLifecycleOwner
import app.web.action.WebAction
import com.calmevex.stu.data.models.LessonDetail
import com.calmevex.stu.ui.lesson.presections.transition.PreSectionTransitionActivity
import com.calmevex.stu.widget.diamond.CourseDiamondLayout
import com.calmevex.stu.widget.diamond.ShowCourseDiamondUtil
import org.json.JSONObject

/**
 * 跳转到正课结束到领取奖励的页面
 */
class EndToAwardAction : WebAction {
    /**
     * Holds a copy of the list last passed to setSections; each call replaces the contents rather
     * than appending.
     */
    private val sections = mutableListOf<LessonDetail.Section>()
    private var bounds: Rect? = null

    fun setSections(value: List<LessonDetail.Section>) {
        sections.clear()
        sections.addAll(value)
    }

    fun setBounds(bounds: Rect?) {
        this.bounds = bounds
    }

    override fun execute(contextPage: ContextLifecycleOwner, msgJson: JSONObject) {
        // Nothing happens unless the page's context is an Activity, which is used to start and
        // finish screens.
        val activity = contextPage.getContext() as? Activity ?: return

        // A missing "count" means an award of 0, and a missing "type" means 1, the animation
        // branch. Any type other than 1 or 2 does nothing.
        val count = if (msgJson.has("count")) msgJson.getInt("count") else 0
        val type = if (msgJson.has("type")) msgJson.getInt("type") else 1

        if (type == 2) {
            Intent(contextPage.getContext(), PreSectionTransitionActivity::class.java).apply {
                // The section list extra is added only when sections were stored, so the next
                // screen may receive no list.
                if (sections.isNotEmpty()) {
                    val arrayList = arrayListOf<LessonDetail.Section>().apply {
                        addAll(sections)
                    }
                    putExtra("preSectionList", arrayList)
                }

                putExtra("AwardDiamond", count)
            }.run {
                // The current screen is finished right after the next one starts, so it is not
                // returned to.
                activity.startActivity(this)
                activity.finish()
            }
        } else if (type == 1) {
            // 领取钻石
            bounds?.let { area ->
                Rect().run {
                    // The diamond is a third of the area's width and half its height, centred in
                    // the area. For an area (0,0,300,200) that gives width 100, height 100 and the
                    // rect (100,50,200,150).
                    val diamondW = area.width() / 3
                    val diamondH = area.height() / 2

                    val diamondX = (area.left + area.right) / 2 - (diamondW / 2)
                    val diamondY = (area.top + area.bottom) / 2 - (diamondH / 2)

                    val shadowMargin = Rect().apply {
                        // Margins are given in dp and scaled by screen density; at density 2 the
                        // right margin is 74 px and the top margin 32 px.
                        val density = activity.resources.displayMetrics.density
                        // 将钻石动画的向右扩大X 放大会飞往区域
                        right = (37 * density).toInt()
                        // 将钻石动画的向上扩大Y 放大会飞往区域
                        top = (16 * density).toInt()
                    }

                    set(diamondX, diamondY, diamondX + diamondW, diamondY + diamondH)

                    ShowCourseDiamondUtil.getNewestDiamond(
                            count, this, bounds, shadowMargin, activity, null,
                            Gravity.TOP or Gravity.RIGHT, false,
                            EndAwardDiamondListener()
                    )
                }
            }
        }
    }

    /**
     * Both animation callbacks are empty, so the animation's end triggers nothing further here.
     */
    class EndAwardDiamondListener : CourseDiamondLayout.DiamondShowListener {
        override fun onEnd() {
        }

        override fun onAnimDoingAfter17FpsCount() {
        }

    }
}
