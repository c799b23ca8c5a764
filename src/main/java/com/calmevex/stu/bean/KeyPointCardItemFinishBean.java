/*
 * Holds only one int award count, which stays 0 until it is set.
 */
package com.calmevex.stu.bean;

public class KeyPointCardItemFinishBean {

    /**
     * 选牌奖励数
     */
    public int awardCnt;

}
