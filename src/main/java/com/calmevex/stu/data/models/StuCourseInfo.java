/*
 * Course form details for a student: status, level, names, images, price range, notice flags and a
 * trial expiry string.
 */
package com.calmevex.stu.data.models;

public class StuCourseInfo {
    public int stuStatus;
    public int stuLevel;
    public String enName;
    public String cnName;
    public String coverHPhoto;
    public String description;
    /**
     * Starts as an empty string, while the other strings start null.
     */
    public String coverVPhoto = "";
    /**
     * A price range kept as two longs.
     */
    public long goodsMinPrice;
    public long goodsMaxPrice;

    // 增加是否有form 有form就有name
     public int configuredGoods;

    /**
     * 1- 已通知； 0或者null-未通知
     */
    public int noticeStatus;

    /**
     * 试听试用是否通知此条信息。isPermanent=2下此字段使用
     */
    public int trailNoticeStatus;

    // stustatus字段为2的时候，使用此form失效时间。免费试听课的有效期
    public String stuExpireDate;
    public int level;

    public long stuCnt;
    public long id;

    /*
     * 课程类型：1：正式课；2：试看课
     */
    public int isPermanent;

}
