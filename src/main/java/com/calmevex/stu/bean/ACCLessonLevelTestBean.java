/*
 * Carries a student's level-test state (status codes, comps score and best score, course access
 * code, progress flag, popup flag) with a nested section, its interactive template and a
 * teacher-call video, all as Android Parcelables so the tree can go into an Intent or Bundle. Each
 * of the four classes writes its fields in a fixed order in writeToParcel and reads them back in
 * that order in its Parcel constructor, which CREATOR calls when Android rebuilds an instance.
 * Children are written inline through writeParcelable, so one parent stream holds every nested
 * object. Accessors only get and set, with no checks.
 */
package com.calmevex.stu.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ACCLessonLevelTestBean implements Parcelable {

    /**
     * Field initializers run before the Parcel constructor body, which then assigns every field,
     * so after unparceling these defaults are always replaced by the written values;
     * courseStatus's -1 is outside its documented codes 0 to 3.
     */
    private int stuId = 0;
    /** 1-没做lt 2-做过lt完成了首次comps 3-已经做且comps完成二次或多次 */
    private int status = 0;
    private int mistakesAnalysisStatus = 0;
    /** comps分数 */
    private double score = 0;
    /** 判断当前用户是否可以练习初级lt，0-报错,1-开通了Unit Test，2-开通了Comprehensive、未开通Unit Test,3-都没有开通 */
    private int courseStatus = -1;
    /**
     * A String here, while Section keeps its own courseUnitId as an int; the two are separate
     * fields.
     */
    private String courseUnitId = "";
    /** 1:没有记录缓存（可能是没做过） 2:有记录缓存 */
    private String progress = "";
    /**
     * May be null: writeParcelable and readParcelable carry a null reference through the parcel as
     * null, and the getter returns it unchanged.
     */
    private Section section;
    private TeacherCall teacherCall;
    private double historyScore;//comps历史最高分数
    private int firstPopupStatus;

    public int getCourseStatus() {
        return courseStatus;
    }

    public String getCourseUnitId() {
        return courseUnitId;
    }

    public int getFirstPopupStatus() {
        return firstPopupStatus;
    }

    public double getHistoryScore() {
        return historyScore;
    }

    public int getMistakesAnalysisStatus() {
        return mistakesAnalysisStatus;
    }

    /**
     * The flag is a String, so a check for the documented codes must compare text such as "2", and
     * the empty-string default matches neither.
     */
    public String getProgress() {
        return progress;
    }

    public double getScore() {
        return score;
    }

    public Section getSection() {
        return section;
    }

    public int getStatus() {
        return status;
    }

    public int getStuId() {
        return stuId;
    }

    public TeacherCall getTeacherCall() {
        return teacherCall;
    }

    public void setCourseStatus(int courseStatus) {
        this.courseStatus = courseStatus;
    }

    public void setCourseUnitId(String courseUnitId) {
        this.courseUnitId = courseUnitId;
    }

    public void setFirstPopupStatus(int firstPopupStatus) {
        this.firstPopupStatus = firstPopupStatus;
    }

    public void setHistoryScore(double historyScore) {
        this.historyScore = historyScore;
    }

    public void setMistakesAnalysisStatus(int mistakesAnalysisStatus) {
        this.mistakesAnalysisStatus = mistakesAnalysisStatus;
    }

    /**
     * Stores the argument as given; a null replaces the empty-string default, and writeString and
     * readString carry that null through a parcel unchanged.
     */
    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStuId(int stuId) {
        this.stuId = stuId;
    }

    public void setTeacherCall(TeacherCall teacherCall) {
        this.teacherCall = teacherCall;
    }

    /**
     * Reads in exactly the order writeToParcel writes: int stuId, int status, int
     * mistakesAnalysisStatus, double score, int courseStatus, two strings, the two nested
     * parcelables, double historyScore, int firstPopupStatus. Parcel values are positional, so
     * swapping two reads misassigns them silently (stuId 5 and status 2 would come back as stuId 2
     * and status 5), and a read of the wrong width shifts every later field.
     */
    protected ACCLessonLevelTestBean(Parcel in) {
        stuId = in.readInt();
        status = in.readInt();
        mistakesAnalysisStatus = in.readInt();
        score = in.readDouble();
        courseStatus = in.readInt();
        courseUnitId = in.readString();
        progress = in.readString();
        // The class loader lets readParcelable resolve the class name stored by writeParcelable; a
        // null written there comes back as null.
        section = in.readParcelable(Section.class.getClassLoader());
        teacherCall = in.readParcelable(TeacherCall.class.getClassLoader());
        historyScore = in.readDouble();
        firstPopupStatus = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances; createFromParcel
     * delegates to the protected constructor and newArray supplies a typed array for array reads.
     */
    public static final Creator<ACCLessonLevelTestBean> CREATOR = new Creator<ACCLessonLevelTestBean>() {
        @Override
        public ACCLessonLevelTestBean createFromParcel(Parcel in) {
            return new ACCLessonLevelTestBean(in);
        }

        @Override
        public ACCLessonLevelTestBean[] newArray(int size) {
            return new ACCLessonLevelTestBean[size];
        }
    };

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defines the wire order the Parcel constructor must mirror, so any field added here needs a
     * read at the same position there; flags is passed unchanged to the nested writes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stuId);
        dest.writeInt(status);
        dest.writeInt(mistakesAnalysisStatus);
        dest.writeDouble(score);
        dest.writeInt(courseStatus);
        dest.writeString(courseUnitId);
        dest.writeString(progress);
        // Writes the Section's class name followed by its own writeToParcel output, so the whole
        // Section sits between progress and teacherCall in this stream.
        dest.writeParcelable(section, flags);
        dest.writeParcelable(teacherCall, flags);
        dest.writeDouble(historyScore);
        dest.writeInt(firstPopupStatus);
    }

    /**
     * Mirrors the unit-test Section fields behind private accessors; ids are ints defaulting to 0,
     * type and classType start at -1, and as in the outer class the Parcel constructor assigns
     * every field.
     */
    public static class Section implements Parcelable {
        /** 标题，例如Line-by-line reading、Level Major */
        private String title = "";
        /** 涉及课程周数，Main Course+Guided Practice:Week1-2、Extension:Week3-4、LessonTest:Week5 */
        private String subTitle = "";
        private int id = 0;
        private int courseId = 0;
        private int courseLevelId = 0;
        private int courseUnitId = 0;
        private int courseDetailId = 0;
        /** 数据库里展示序 */
        private int index = 0;
        private int courseInteractiveTemplateId = 0;
        private int contentId = 0;
        private int courseStudySectionTemplateId = 0;
        private String desc = "";
        private String mpIcon = "";
        private String pcIcon = "";
        private InteractiveTemplate interactiveTemplate;
        private int type = -1;
        private int classType = -1;

        public int getClassType() {
            return classType;
        }

        public int getContentId() {
            return contentId;
        }

        public int getCourseDetailId() {
            return courseDetailId;
        }

        public int getCourseId() {
            return courseId;
        }

        public int getCourseInteractiveTemplateId() {
            return courseInteractiveTemplateId;
        }

        public int getCourseLevelId() {
            return courseLevelId;
        }

        public int getCourseStudySectionTemplateId() {
            return courseStudySectionTemplateId;
        }

        public int getCourseUnitId() {
            return courseUnitId;
        }

        public String getDesc() {
            return desc;
        }

        public int getId() {
            return id;
        }

        public int getIndex() {
            return index;
        }

        public InteractiveTemplate getInteractiveTemplate() {
            return interactiveTemplate;
        }

        public String getMpIcon() {
            return mpIcon;
        }

        public String getPcIcon() {
            return pcIcon;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public void setClassType(int classType) {
            this.classType = classType;
        }

        public void setContentId(int contentId) {
            this.contentId = contentId;
        }

        public void setCourseDetailId(int courseDetailId) {
            this.courseDetailId = courseDetailId;
        }

        public void setCourseId(int courseId) {
            this.courseId = courseId;
        }

        public void setCourseInteractiveTemplateId(int courseInteractiveTemplateId) {
            this.courseInteractiveTemplateId = courseInteractiveTemplateId;
        }

        public void setCourseLevelId(int courseLevelId) {
            this.courseLevelId = courseLevelId;
        }

        public void setCourseStudySectionTemplateId(int courseStudySectionTemplateId) {
            this.courseStudySectionTemplateId = courseStudySectionTemplateId;
        }

        public void setCourseUnitId(int courseUnitId) {
            this.courseUnitId = courseUnitId;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setInteractiveTemplate(InteractiveTemplate interactiveTemplate) {
            this.interactiveTemplate = interactiveTemplate;
        }

        public void setMpIcon(String mpIcon) {
            this.mpIcon = mpIcon;
        }

        public void setPcIcon(String pcIcon) {
            this.pcIcon = pcIcon;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Order is title, subTitle, nine ints from id through courseStudySectionTemplateId, desc,
         * mpIcon, pcIcon, the template, then type and classType; writeToParcel below lists them
         * identically.
         */
        protected Section(Parcel in) {
            title = in.readString();
            subTitle = in.readString();
            id = in.readInt();
            courseId = in.readInt();
            courseLevelId = in.readInt();
            courseUnitId = in.readInt();
            courseDetailId = in.readInt();
            index = in.readInt();
            courseInteractiveTemplateId = in.readInt();
            contentId = in.readInt();
            courseStudySectionTemplateId = in.readInt();
            desc = in.readString();
            mpIcon = in.readString();
            pcIcon = in.readString();
            // A null template written by writeToParcel comes back as null here, so
            // getInteractiveTemplate can return null.
            interactiveTemplate = in.readParcelable(InteractiveTemplate.class.getClassLoader());
            type = in.readInt();
            classType = in.readInt();
        }

        /**
         * Used when the outer readParcelable call rebuilds a Section from the nested bytes.
         */
        public static final Creator<Section> CREATOR = new Creator<Section>() {
            @Override
            public Section createFromParcel(Parcel in) {
                return new Section(in);
            }

            @Override
            public Section[] newArray(int size) {
                return new Section[size];
            }
        };

        /**
         * Returns 0, as no field holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the same sequence the Parcel constructor reads; flags reaches the template's
         * writeToParcel.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(subTitle);
            dest.writeInt(id);
            dest.writeInt(courseId);
            dest.writeInt(courseLevelId);
            dest.writeInt(courseUnitId);
            dest.writeInt(courseDetailId);
            dest.writeInt(index);
            dest.writeInt(courseInteractiveTemplateId);
            dest.writeInt(contentId);
            dest.writeInt(courseStudySectionTemplateId);
            dest.writeString(desc);
            dest.writeString(mpIcon);
            dest.writeString(pcIcon);
            dest.writeParcelable(interactiveTemplate, flags);
            dest.writeInt(type);
            dest.writeInt(classType);
        }

        /**
         * Template type starts at -1, outside its documented codes 1 to 3, so an unset template is
         * not mistaken for a PPT, Docx or Excel one.
         */
        public static class InteractiveTemplate implements Parcelable {

            private int id = 0;
            private int courseId = 0;
            private String name = "";
            /** 1-PPT，2-Docx·，3-Excel */
            private int type = -1;
            private String url = "";
            private String reportUrl = "";

            public int getCourseId() {
                return courseId;
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getReportUrl() {
                return reportUrl;
            }

            public int getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }

            public void setCourseId(int courseId) {
                this.courseId = courseId;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setReportUrl(String reportUrl) {
                this.reportUrl = reportUrl;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            /**
             * Reads int id, int courseId, name, int type, url and reportUrl, matching
             * writeToParcel's order field for field.
             */
            protected InteractiveTemplate(Parcel in) {
                id = in.readInt();
                courseId = in.readInt();
                name = in.readString();
                type = in.readInt();
                url = in.readString();
                reportUrl = in.readString();
            }

            /**
             * Rebuilds a template for Section's readParcelable call.
             */
            public static final Creator<InteractiveTemplate> CREATOR = new Creator<InteractiveTemplate>() {
                @Override
                public InteractiveTemplate createFromParcel(Parcel in) {
                    return new InteractiveTemplate(in);
                }

                @Override
                public InteractiveTemplate[] newArray(int size) {
                    return new InteractiveTemplate[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * This order is the contract for the constructor above; adding a field means adding a
             * read at the same spot.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeInt(courseId);
                dest.writeString(name);
                dest.writeInt(type);
                dest.writeString(url);
                dest.writeString(reportUrl);
            }
        }
    }

    /**
     * Holds the teacher-call video: a completion code, the video URL and a background picture URL,
     * the URLs empty strings until set.
     */
    public static class TeacherCall implements Parcelable {

        private int completeStatus = 0;
        private String videoUrl = "";
        private String backgroundPic = "";

        public String getBackgroundPic() {
            return backgroundPic;
        }

        public int getCompleteStatus() {
            return completeStatus;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setBackgroundPic(String backgroundPic) {
            this.backgroundPic = backgroundPic;
        }

        public void setCompleteStatus(int completeStatus) {
            this.completeStatus = completeStatus;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        /**
         * Reads completeStatus, videoUrl and backgroundPic in the order writeToParcel writes them.
         */
        protected TeacherCall(Parcel in) {
            completeStatus = in.readInt();
            videoUrl = in.readString();
            backgroundPic = in.readString();
        }

        public static final Creator<TeacherCall> CREATOR = new Creator<TeacherCall>() {
            @Override
            public TeacherCall createFromParcel(Parcel in) {
                return new TeacherCall(in);
            }

            @Override
            public TeacherCall[] newArray(int size) {
                return new TeacherCall[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Any reordering here must be matched in the constructor, or completeStatus and the URLs
         * are read from the wrong positions.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(completeStatus);
            dest.writeString(videoUrl);
            dest.writeString(backgroundPic);
        }
    }

}
