/*
 * Helpers over achievement award lists: one sets the status of the award whose id matches a target
 * to 2, and the other collects the awards whose status is 0.
 */
package com.calmevex.stu.util

import com.calmevex.stu.bean.AchieveAwardBean.AchieveAward

class AchieveAwardUtils {

    companion object {
        // 给定achieveAward且标记状态为已完成
        @JvmStatic
        fun markAwardCompleted(
            targetAward: AchieveAward,
            awardList: List<AchieveAward>
        ): List<AchieveAward> {

            // Only the first award with a matching achieveAwardId changes. With no match, nothing
            // changes. The same list object is returned, not a copy.
            val award = awardList.find { it.achieveAwardId == targetAward.achieveAwardId }
            award?.status = 2

            return awardList
        }

        // 筛选出未领取的勋章
        @JvmStatic
        fun getUnclaimedAwards(awardList: List<AchieveAward>): MutableList<AchieveAward> {

            val unclaimedAwards = mutableListOf<AchieveAward>()

            for (award in awardList) {
                // Only status 0 is collected, into a new list, so the input list is left
                // unchanged.
                if (award.status == 0) {
                    unclaimedAwards.add(award)
                }
            }

            return unclaimedAwards
        }
    }
}
