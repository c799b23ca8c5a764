package com.calmevex.stu.data.models;

/**
 * Three counts from one result; any value never assigned stays 0.
 */
public class SaveVideoAward {

    /**
     * awardCnt : 5
     * starsCnt : 点赞数量
     * score : 分数
     */

    public int awardCnt;
    public int starsCnt;//点赞数量
    public int score;//分数
}
