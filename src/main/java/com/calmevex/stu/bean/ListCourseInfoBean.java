package com.calmevex.stu.bean;

import java.util.ArrayList;

/**
 * Holds a list of CourseInfo entries. Each entry has the course names, description and cover
 * photos, level and student level, status and notice flags, a long price range, icon URLs, a
 * course type, a tag type and a disable flag.
 */
public class ListCourseInfoBean extends BaseBean {

    /**
     * description :
     * enName :
     * stuExpireDate : 2021-10-01
     * cnName : 应试课零阶段
     * activityShow : 0
     * trailNoticeStatus : 0
     * level : 1
     * stuLevel : 1
     * id : 5281
     * isPermanent : 0
     * coverHPhoto :
     * coverVPhoto :
     * configuredGoods : 0
     * courseType : 7
     * stuStatus : 1
     * activityPadIconUrl :
     * stuCnt : 0
     * noticeStatus : 0
     * goodsMinPrice : 0
     * goodsMaxPrice : 0
     * activityMpIconUrl :
     * padIconUrl :
     */

    public ArrayList<CourseInfo> data;


    /**
     * Same field shape as CourseInfoBean.CourseInfo plus the activity, course type, icon, tag type
     * and disable fields; the two classes do not share a type.
     */
    public class CourseInfo {
        public String description;
        public String enName;
        public String stuExpireDate;
        public String cnName;
        public int activityShow;
        public int trailNoticeStatus;
        public int level;
        public int stuLevel;
        public long id;
        public int isPermanent;
        public String coverHPhoto;
        /**
         * Starts as the empty string, unlike the other strings here, which start as null, so it
         * reads as non-null until something overwrites it.
         */
        public String coverVPhoto = "";
        public int configuredGoods;
        public int courseType;
        public int stuStatus;
        public String activityPadIconUrl;
        public long stuCnt;
        public int noticeStatus;
        public long goodsMinPrice;
        public long goodsMaxPrice;
        public String activityMpIconUrl;
        public String padIconUrl;
        /**
         * tagType and disable do not appear in the sample above, so they stay 0 when they are
         * never set.
         */
        public int tagType;
        public int disable;
    }
}
