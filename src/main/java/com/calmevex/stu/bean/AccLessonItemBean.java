/*
 * Holds one row of a level's lesson list: unit and level data, course display and status fields,
 * and local grouping indexes. transToNewUnit builds a row by copying unit fields from an
 * ACCNewLessonBean and, when one is given, course fields from its ACCCourseBean. It does not touch
 * the grouping fields totalIndex, courseIndex and isLastItemOfUnit, which keep their defaults
 * there. equals treats rows as the same when id, courseDetailId and sectionId all match.
 */
package com.calmevex.stu.bean;

/**
 * @class :   AccLessonItemBean
 * @function ： Acc首页新数据结构bean
 */

public class AccLessonItemBean extends BaseBean {
    public long id;
    public int courseDetailId;
    public String cnName;
    public String enName;
    public String cnTitle;
    public String enTitle;
    public String description;
    public String videoUrl;
    public String coverPhoto;
    public String coverHPhoto;
    public String backgroundPhoto;
    /**
     * Starts empty rather than null, but transToNewUnit replaces it with the course bean's value,
     * whatever that is, whenever a course bean is given.
     */
    public String thumbnailsPhoto = "";
    public String completeThumbnailsPhoto = "";
    public String companionUrl;
    public int type;
    public int unit;
    public int studyStatus;
    public int isHasReplay;
    public int level;
    public int isLevelTest;
    public double testScore;
    public long classSchStartTime = 0L;
    public int isAvailable = 0;


    /** 状态相关 */
    public int lockStatus;                // 0 不显示 1 只显示锁 2 显示锁+解锁时间
    public int buyStatus;                 //0.未购买 1.已购买,显示"了解更多" 2.已购买,显示"跳转购买页" 3 显示"联系顾问"    只有在最后一个测试课和下一等级展示里面使用
    public int completeStatus;            //0 不留下堂课记录 1课程完成 2 测试完成 3 补考  只有在课程完成的上一个课程有用(即测试课)
    public int finishSectionCnt;
    public int totalSectionCnt;
    public int lockAnimationStatus = 0;      // 0 不处理 1 需要加锁动画 2解锁动画
    public boolean isNowProgress;         // 是否为当前进行课时(进行课时的上一课为最后完成课时) == true则计算考级日期

    /** 分组使用 */
    public int totalIndex = -1;           // 当前等级课程的总index,从0开始(等级测试课排在第一位)
    public int courseIndex = -1;          // 课程的课时顺序,从1开始(测试课不算)
    public boolean isLastItemOfUnit = false;  //本单元下是否是最后一个课程(测试课排在第一位)

    /** 学习相关 */
    public int sectionId = -1;               //判断是否是review
    public int localType;

    /**
     * The level argument, not a field of dataBean, supplies the row's level. A null dataBean
     * throws NullPointerException. A null courseBean gives a unit-only row whose course fields
     * keep their defaults, for example sectionId -1 and empty thumbnail strings.
     */
    public static AccLessonItemBean transToNewUnit(ACCNewLessonBean dataBean, ACCNewLessonBean.ACCCourseBean courseBean, int level) {
        AccLessonItemBean itemBean = new AccLessonItemBean();

        itemBean.unit = dataBean.unit;
        itemBean.level = level;
        itemBean.cnTitle = dataBean.cnTitle;
        itemBean.enTitle = dataBean.enTitle;
        itemBean.coverPhoto = dataBean.coverPhoto;
        itemBean.backgroundPhoto = dataBean.backgroundPhoto;
        itemBean.videoUrl = dataBean.videoUrl;
        itemBean.isLevelTest = dataBean.isLevelTest;
        itemBean.id = dataBean.id;

        if (courseBean == null) {
            return itemBean;
        }

        itemBean.courseDetailId = courseBean.courseDetailId;
        itemBean.sectionId = courseBean.sectionId;
        itemBean.cnName = courseBean.cnName;
        itemBean.enName = courseBean.enName;
        itemBean.thumbnailsPhoto = courseBean.thumbnailsPhoto;
        itemBean.completeThumbnailsPhoto = courseBean.completeThumbnailsPhoto;
        itemBean.lockStatus = courseBean.lockStatus;
        itemBean.isHasReplay = courseBean.isHasReplay;
        itemBean.buyStatus = courseBean.buyStatus;
        itemBean.isNowProgress = courseBean.isNowProgress;
        itemBean.description = courseBean.description;
        itemBean.companionUrl = courseBean.companionUrl;
        itemBean.coverHPhoto = courseBean.coverHPhoto;
        // Replaces the unit cover copied above, so a row built with a course shows the course's
        // cover.
        itemBean.coverPhoto = courseBean.coverPhoto;
        itemBean.studyStatus = courseBean.studyStatus;
        itemBean.completeStatus = courseBean.completeStatus;
        itemBean.testScore = courseBean.testScore;
        itemBean.classSchStartTime = courseBean.classSchStartTime;
        itemBean.finishSectionCnt = courseBean.finishSectionCnt;
        itemBean.lockAnimationStatus = courseBean.lockAnimationStatus;
        itemBean.type = courseBean.type;
        itemBean.totalSectionCnt = courseBean.totalSectionCnt;
        itemBean.isAvailable = courseBean.isAvailable;
        return itemBean;
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing exact classes means an instance of a subclass is never equal to a plain
        // AccLessonItemBean.
        if (obj == null || obj.getClass() != AccLessonItemBean.class) {
            return false;
        }
        AccLessonItemBean compare = (AccLessonItemBean) obj;
        if (id == compare.id && courseDetailId == compare.courseDetailId && sectionId == compare.sectionId) {
            return true;
        }
        // When any of the three keys differs, BaseBean's equals decides the result.
        return super.equals(obj);
    }

    /**
     * Builds a key from level, unit and courseIndex minus one. For example, level 2, unit 3 and
     * courseIndex 4 give "l2u3c3". With courseIndex still at its default of -1, the suffix is
     * "c-2".
     */
    public String getLevelUnitCourseIndex() {
        String index = "l" + level + "u" + unit + "c" + (courseIndex - 1);
        return index;
    }
}
