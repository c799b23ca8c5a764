/*
 * Holds one integer, the award count returned for a daily share.
 */
package com.calmevex.stu.data.models;

public class DailyShareAward {

    /**
     * awardCnt : 1
     */

    public int awardCnt;
}
