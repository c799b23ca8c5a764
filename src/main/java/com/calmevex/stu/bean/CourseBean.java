package com.calmevex.stu.bean;

/**
 * 学生课程模块Bean
 */

public class CourseBean {
    public long id;  //课程ID

    public String cnName;
    public String enName;

    public String coverHPhoto;

    /**
     * coverVPhoto defaults to an empty string, while the other image URLs stay null until set.
     */
    public String coverVPhoto = "";
    public String padIconUrl;

    public long goodsMinPrice;
    public long goodsMaxPrice;

    public int configuredGoods;
    /**
     * 课程类别
     * 1:公开课
     * 10:达人借课
     * 20:预约课(新)
     */
    public int courseType;
    /**
     * 课程等级 0:L0 1:L1 2:L2
     */
    public int level;
    public int isPermanent;

    public int tagType;
    public String description;
    public long stuCnt;
    /**
     * 1.stuStatus 2 表示没有购买
     * 2.stuStatus 5 或 3 表示购买时间过期
     * 3.stuStatus 4 表示 试听课过期（appointType 2 ）
     * 4.stuStatus 1（和appointType 6）  /  2（和appointTypet 5）  表示过期
     */
    public int stuStatus;
    /**
     * Kept as a raw string and not parsed here.
     */
    public String stuExpireDate;

    /**
     * 	配置中的账号等级
     */
    public int stuLevel;
    /**
     * 通知状态 0：未设置 1：已设置
     */
    public int noticeStatus;

    /**
     * 课程是否下架  0:正常  1:下架
     */
    public int disable;
    /**
     * 课程当前阶段已经上课20堂，需要提示续课的课程标签:1开通即将上课提醒,2开通已上课提醒
     */
    public int trailNoticeStatus;

    public String activityPadIconUrl;
    public String activityMpIconUrl;
    /**
     * 是否显示课程活动标头，  0不显示；1显示
     */
    public int activityShow;
}
