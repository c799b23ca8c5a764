/*
 * Describes one lesson in detail: course and lesson ids, names, teacher details, status, schedule
 * and, for platform courses, its sections. The class itself is not Parcelable; only the nested
 * Section and InteractiveTemplate can be written to a Parcel, and each Section carries an
 * InteractiveTemplate inside it. ClassSch and ClassSchTime hold schedule values and have no Parcel
 * support. LessonDetailPlatform and LessonDetailSystem extend it with fields for their course
 * types.
 */
package com.calmevex.stu.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.threeten.bp.LocalDateTime;

/**
 * 课程详细信息
 */

public class LessonDetail {
    //课程类型，1 系统课程 2 平台课程
    public int courseType;
    /**
     * 课程Id
     */
    public long courseId;
    /**
     * 课程详情Id
     */
    public long courseDetailId;
    /**
     * 课次等级
     */
    public String courseDetailLevelName;
    /**
     * 课程is永久正课
     */
    public int isMvp;
    /**
     * 课程中文回名称
     */
    public String courseDetailCnName;
    /**
     * 课程英文回名称
     */
    public String courseDetailEnName;
    /**
     * 课次封面图
     */
    public String courseDetailCoverHPhoto;
    /**
     * 伴学建议
     */
    public String courseDetailDescription;
    /**
     * 伴学视频
     */
    public String courseDetailCompanionUrl;
    /**
     * 服务老师中文名称
     */
    public String tchCnName;
    /**
     * 服务老师英文名称
     */
    public String tchEnName;
    /**
     * 服务老师的自我介绍
     */
    public String tchDescription;
    /**
     * 服务老师头像
     */
    public String tchPortrait;
    /**
     * 飞云
     * 课次Index
     */
    public String accIndexInfo;
    /**
     * 课次状态 (无课，未开课，上课中，下课)
     * 20 表示已经下课了.这个时候课有区分回放还是单词巩固
     * 0 没有打开首页的课。
     * 1 表示打开首页了.但是还没有上课
     * 10 表示在上课中
     */
    public int lessonStatus;
    /**
     * 课次上课时间
     */
    public List<ClassSchTime> schTimeList;
    /**
     * 课次课节
     */
    public List<ClassSch> classSchList;
    /**
     * 平台课程单元
     */
    public List<Section> sections;
    /**
     * 课次是否有课后时间
     */
    public int isHasClassAfter;
    /**
     * 课次获得金币数量
     */
    public int lessonAwardCnt;

    /**
     * 课程技术类型
     * 1 飞云
     * 2 CC
     */
    public int courseTagType;



    /**
     * One unit of a platform course, with titles, status, award count, icons, an optional
     * interactive template and start page content; unlike the enclosing LessonDetail, it can
     * travel in a Parcel.
     */
    public static class Section implements Parcelable{
        public String title;
        public String subTitle;
        public int status;
        public int awardCnt;
        public long id;
        public String mpIcon;
        public String pcIcon;
        public InteractiveTemplate interactiveTemplate;
        public int type;
        public int classType;
        public int score;
        public String startPageCover;
        public String startPageText;
        public String startPageAudio;
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Sets only seven fields; id, both icons, interactiveTemplate and the three start page
         * fields stay null or zero. For example, new Section("Words", "", 1, 3, 2, 0, 0) leaves id
         * at 0 and mpIcon null.
         */
        public Section(String title, String subTitle, int status, int awardCnt, int type, int classType, int score) {
            this.title = title;
            this.subTitle = subTitle;
            this.status = status;
            this.awardCnt = awardCnt;
            this.type = type;
            this.classType = classType;
            this.score = score;
        }

        /**
         * The sequence here is the contract with the Parcel constructor: a new field must go in at
         * the same position in both, or every later read is shifted.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.subTitle);
            dest.writeInt(this.status);
            dest.writeInt(this.awardCnt);
            dest.writeLong(this.id);
            dest.writeString(this.mpIcon);
            dest.writeString(this.pcIcon);
            // A null template is written as a null marker, so readParcelable returns null for it.
            dest.writeParcelable(this.interactiveTemplate, flags);
            dest.writeInt(this.type);
            dest.writeInt(this.classType);
            dest.writeInt(this.score);
            dest.writeString(this.startPageCover);
            dest.writeString(this.startPageText);
            dest.writeString(this.startPageAudio);
        }

        /**
         * Leaves every field at its default: null strings and template, and zero numbers.
         */
        public Section() {
        }

        protected Section(Parcel in) {
            this.title = in.readString();
            this.subTitle = in.readString();
            this.status = in.readInt();
            this.awardCnt = in.readInt();
            this.id = in.readLong();
            this.mpIcon = in.readString();
            this.pcIcon = in.readString();
            // The InteractiveTemplate class loader lets readParcelable resolve the class name that
            // writeParcelable stored.
            this.interactiveTemplate = in.readParcelable(InteractiveTemplate.class.getClassLoader());
            this.type = in.readInt();
            this.classType = in.readInt();
            this.score = in.readInt();
            this.startPageCover = in.readString();
            this.startPageText = in.readString();
            this.startPageAudio = in.readString();
        }

        /**
         * Android rebuilds Section objects and arrays from a Parcel through this field.
         */
        public static final Creator<Section> CREATOR = new Creator<Section>() {
            @Override
            public Section createFromParcel(Parcel source) {
                return new Section(source);
            }

            @Override
            public Section[] newArray(int size) {
                return new Section[size];
            }
        };
    }


    /**
     * A URL with English and Chinese subtitles, parceled in that order; it is nested inside
     * Section.
     */
    public static class InteractiveTemplate implements Parcelable {
        public String url;
        public String enSubTitle;
        public String cnSubTitle;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
            dest.writeString(this.enSubTitle);
            dest.writeString(this.cnSubTitle);
        }

        public InteractiveTemplate() {
        }

        /**
         * Must keep the exact sequence of writeToParcel; all three values are strings, so a swap
         * would raise no error and would silently put values in the wrong fields.
         */
        protected InteractiveTemplate(Parcel in) {
            this.url = in.readString();
            this.enSubTitle = in.readString();
            this.cnSubTitle = in.readString();
        }

        public static final Creator<InteractiveTemplate> CREATOR = new Creator<InteractiveTemplate>() {
            @Override
            public InteractiveTemplate createFromParcel(Parcel source) {
                return new InteractiveTemplate(source);
            }

            @Override
            public InteractiveTemplate[] newArray(int size) {
                return new InteractiveTemplate[size];
            }
        };
    }

    /**
     * Holds a single start time as a string, unlike ClassSch, which uses LocalDateTime.
     */
    public static class ClassSchTime {
        public String startTime;
    }

    /**
     * classStartTime : {"date":"2018-10-26T06:53:34.985Z","time":1540536814985,"timezoneOffset":-480,"dayOfMonth":26,"dayOfWeek":5,"dayOfYear":300,"hours":14,"minutes":53,"month":9,"second":14,"year":2018}
     * classEndTime : {"date":"2018-10-26T15:23:34.985Z","time":1540567414985,"timezoneOffset":-480,"dayOfMonth":26,"dayOfWeek":5,"dayOfYear":300,"hours":23,"minutes":23,"month":9,"second":14,"year":2018}
     * classSchId : 95188
     *
     * url : http://www.baidu.com
     */

    public static class ClassSch {

        /**
         * ClassSch holds LocalDateTime values and is not Parcelable, unlike Section.
         */
        public long classSchId;
        /**
         * LocalDateTime from the threetenbp backport has no time zone, so these values carry no
         * offset of their own.
         */
        public LocalDateTime classStartTime;
        public LocalDateTime classEndTime;
        public int replayStatus;
        public String actionUrl;
        public String videoUrl;

        /**
         * Sets all six fields in declaration order; nothing here checks that the end time follows
         * the start time.
         */
        public ClassSch(long classSchId, LocalDateTime classStartTime, LocalDateTime classEndTime, int replayStatus, String actionUrl, String videoUrl) {
            this.classSchId = classSchId;
            this.classStartTime = classStartTime;
            this.classEndTime = classEndTime;
            this.replayStatus = replayStatus;
            this.actionUrl = actionUrl;
            this.videoUrl = videoUrl;
        }

        /**
         * Leaves the ids and status at zero and the times and URLs null.
         */
        public ClassSch() {
        }
    }
}
