/*
 * Shows one Achievement in a dialog from AchievementDialogs, passing its name, description, award
 * points, level and icon. Share hands the achievement to AchievementShareHelper. Close dismisses
 * the dialog and then calls the owning AchievementQueue's showNext, so the popups appear one after
 * another.
 */
package com.calmevex.stu.ui.main.phone.growthtab

import android.app.Activity
import android.app.Dialog
import com.calmevex.stu.data.models.Achievement
import com.calmevex.stu.ui.main.phone.AchievementShareHelper
import com.calmevex.stu.util.AchievementDialogs

/**
 * 单个成就弹窗，关闭后由队列显示下一个
 */
class AchievementPopup(
    val activity: Activity,
    val achievement: Achievement,
    val queue: AchievementQueue
) {
    fun show() {
        //实例化弹窗本体
        AchievementDialogs.showAchievement(
            activity,
            achievement.name,
            achievement.description,
            achievement.awardPoint,
            achievement.currentLevel,
            achievement.icon,
            object : AchievementDialogs.ActionListener {
                override fun onShare(dialog: Dialog) {
                    //分享成就
                    AchievementShareHelper.shareAchievement(activity, achievement)
                }

                override fun onClose(dialog: Dialog) {
                    //先关闭弹窗，再调用队列的下一个弹窗弹出
                    dialog.dismiss()
                    queue.showNext()
                }
            })
    }
}
