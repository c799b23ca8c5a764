/*
 * Per-student study totals, keyed by stuId and kept as plain public long counters.
 */
package com.calmevex.stu.data.models;

public class StuStudyInfo {

    public long stuId;

    // 上课小时总数
    public long lessonTotalTime;

    // 词汇总数
    public long wordsCnt;

    // 奖励数
    public long awardCnt;

    // 连续学习天数
    public long studyDayCnt;

    // MVP总数
    public long mvpCnt;

    // 上课总节数
    public long lessonCnt;

}
