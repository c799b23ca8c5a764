package com.calmevex.stu.data.models;

/**
 * 分享好友助力返回的consume内容
 */
public class ShareClassContent {
    public int courseType; //课程类型  : 1系统课 2平台课
    public long courseId;//课程id
    public String courseCnName;//课程中文名
    public long stuId;//学生id
    public String stuEnName;//学生英文名
    public String stuPortrait;//学生头像
    public int studyDays;//上课天数
    public int totalWordsCnt;//累计学习单词数
    public String courseDetailEnName;//课次英文名
    public String courseDetailCnName;//课次中文名
    public int courseTagType;//1-飞云 2-CC 华为 3-PC
    /**
     * An int flag, 1 or 0, not a boolean, so compare it against 1.
     */
    public int dailyShareStatus;//今天是否分享过 :  1是 0否
    public int dailyShareAwardCnt;//邀请完成获得的金币数量
    public int courseDetailLevel;//当前课次 level
}
