package com.calmevex.stu.data.models;

import org.threeten.bp.LocalDateTime;

/**
 * 平台课程信息
 */
public class LessonDetailPlatform extends LessonDetail {
    /**
     * 课次状态 (无课，未开课，上课中，下课)
     * 20 表示已经下课了.这个时候课有区分回放还是单词巩固
     * 0 没有打开首页的课。
     * 1 表示打开首页了.但是还没有上课
     * 10 表示在上课中
     */
    public int classSchStatus;
    /**
     * 课次Id
     */
    public long classSchId;
    /**
     * 课次单元状态
     */
    public int lessonStudyStatus;
    /**
     * 上课时间
     */
    public LocalDateTime classSchStartTime;
    /**
     * 下课时间
     */
    public LocalDateTime classSchEndTime;

    /**
     * Replay expiry is a LocalDateTime here, while StuCourse keeps replayExpireDate as a plain
     * string.
     */
    public LocalDateTime replayExpireDate;


    //关联课程
    public long subClassSchId;
    /**
     * Start and end of the linked lesson, paired with subClassSchId above. All three stay at
     * defaults when there is no linked lesson.
     */
    public LocalDateTime subClassSchStartTime;
    public LocalDateTime subClassSchEndTime;


    /**
     * 组队开课状态，appointType 为7 时有效
     * 1：未开课
     * 10：上课中
     */
    public int teamStatus;

    /**
     * 课次单元状态，用于自定义UI，例如
     * sectionStatus==2时，展示要求区域
     * sectionStatus==4时展示挑战赛按钮
     * sectionStatus==6时展示最新战绩按钮
     */
    public int workStatus;

    /**
     * 视频课次单元状态
     */
    public int prepareVideoStatus;

    /**
     * 绘本课次单元状态
     */
    public int picBookStatus;

    /**
     * 单词课次单元状态
     */
    public int wordsStatus;


    /**
     * 小课位置 appointType决定小课属于哪种类型，效验order接口返回类型
     * 1：制作 2：表演 3：写作 4：书法 5：挑战赛
     */
    public int workType;

    /**
     * 小课对应分数
     * -1：尚未评分
     * 0：未获得分数
     */
    public int workScore;

    /**
     * 单词完成奖励数量
     */
    public int wordsAwardCnt;

    /**
     * 视频课次奖励数量
     */
    public int prepareVideoAwardCnt;

    /**
     * 绘本课次奖励数量
     */
    public int picBookAwardCnt;

    /**
     *  小课奖励星星数量，注意：只存在于小课返回中
     */
    public int workAwardCnt;
    /**
     * 免费预习视频地址
     */
    public String courseDetailPrepareUrl;
    /**
     * 直播间类型 校验用
     */
    public int appointType;

    /**
     * 课程说明页面配照片
     */
    public String courseThumbnailsPhoto;

    /**
     * 课程说明页面配视频(分享视频)
     */
    public String videoUrl;

    /**
     * 点击分享视频按钮类型
     */
    public int shareType;


    /**
     *  正式课课次点分享点赞掌握的课程知识点 视频链接
     */
    public String actionUrl;

    /**
     * 检测是否能默写
     */
    public int courseDetailWorkTemplate;

    /**
     * 是否有可听可说视频
     */
    public int isHasPrepareVideo;

    /**
     * 单元form信息
     */
    public StuCourseInfo stuCourseInfo;

    /**
     * 回放状态：
     * 0:未生成 1：已生成
     */
    public int replayStatus;
    /**
     * 课程级别
     */
    public int courseDetailLevel;
}
