/*
 * Plain data holders for a student's lessons, with no behaviour. The base class carries the class
 * start and end times, the class date, the status codes and the level flag. Its two nested
 * subclasses add the fields for each lesson kind, and StuLessonWrapper holds one list of each
 * kind.
 */
package com.calmevex.stu.data.models;

import java.io.Serializable;
import java.util.List;

import org.threeten.bp.LocalDateTime;

public class StuLessonAbstract extends LessonAbstractInfo {

    /**
     * Element type of the stickClassSch list; flags such as isLevelTest, lockStatus and
     * isHasReplay are kept as raw ints.
     */
    public static class StickLesson extends StuLessonAbstract{
        public String thumbnailsPhoto;
        public int type;
        public String title;
        public String subTitle;
        public String pcIcon;
        public String mpIcon;
        public String courseUnitEnTitle;
        public String courseUnitCnTitle;
        public String levelEnTitle;
        public String levelCnTitle;
        public int isLevelTest;
        public int lockStatus;
        public int isHasReplay;
        public int courseDetailUnit;
        public LocalDateTime courseExpireDate;
        public String incompletePcIcon;
        public String incompleteMpIcon;
    }

    /**
     * Element type of the classSch list; each team member carries only a student id and a
     * portrait.
     */
    public static class SchLesson  extends StuLessonAbstract{
        public long id;
        public List<TeamMember> teamMembers;
        public static class TeamMember implements Serializable{
            public long stuId;
            public String portrait;
        }
        public String courseThumbnailsPhoto;
        public String tchEnName;
        public String tchCnName;
        public String tchPortrait;
        public int isHasClassAfter;//1:有,0:无.课后那个按钮的状态

        public int isHasWork;
        public String courseDetailCompanionUrl;
        public int workType;
        public int debug;
        public int courseDetailWorkTemplate;
        public int teamStatus;
        public String courseDetailPrepareUrl;
    }

    /**
     * stuStatus : 2 //1:预约 2:有
     * isHasLevel : 1
     */

    public LocalDateTime classStartTime;

    public LocalDateTime classEndTime;

    public int stuStatus;

    public int status;// 0:班级关闭 1:正常 只是预约 2:服务暂停

    /**
     * Kept as a long, unlike the LocalDateTime start and end fields, and nothing here converts
     * between them.
     */
    public long classDate;

    //是否有Level课程， 1是有？0 ：否
    public int isHasLevel;
}
