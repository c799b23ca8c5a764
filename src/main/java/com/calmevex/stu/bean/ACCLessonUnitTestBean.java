/*
 * Unit-test detail response whose payload repeats the level-test bean's status, comps score,
 * course access code, section and progress fields and adds a string courseId, but as public fields
 * with no Parcel support. Its Section and InteractiveTemplate are inner, non-static classes, so
 * each instance is tied to an enclosing bean.
 */
package com.calmevex.stu.bean;

public class ACCLessonUnitTestBean extends BaseBean {

    public UnitTestDetailBean data;

    public class UnitTestDetailBean {
        public int stuId = 0;
        /** 1-没做lt 2-做过lt完成了首次comps 3-已经做且comps完成二次或多次 */
        public int status = 0;
        public int mistakesAnalysisStatus = 0;
        /** comps分数 */
        public double score = 0;
        /** 判断当前用户是否可以练习初级lt，0-报错,1-开通了Unit Test，2-开通了Comprehensive、未开通Unit Test,3-都没有开通 */
        public int courseStatus = -1;
        /**
         * Both ids here are Strings, while the Section below stores courseId and courseUnitId as
         * ints.
         */
        public String courseId = "";
        public String courseUnitId = "";
        public Section section;
        /** 1:没有记录缓存（可能是没做过） 2:有记录缓存 */
        public String progress = "";
    }

    public class Section {
        /** 标题，例如Line-by-line reading、Level Major */
        public String title = "";
        /** 涉及课程周数，Main Course+Guided Practice:Week1-2、Extension:Week3-4、LessonTest:Week5 */
        public String subTitle = "";
        public int id = 0;
        public int courseId = 0;
        public int courseLevelId = 0;
        public int courseUnitId = 0;
        public int courseDetailId = 0;
        /** 数据库里展示序 */
        public int index = 0;
        public int courseInteractiveTemplateId = 0;
        public int contentId = 0;
        public int courseStudySectionTemplateId = 0;
        public String desc = "";
        public String mpIcon = "";
        public String pcIcon = "";
        public InteractiveTemplate interactiveTemplate;
        /**
         * Starts at -1, as does classType, while the int ids default to 0.
         */
        public int type = -1;
        public int classType = -1;
    }

    public class InteractiveTemplate {

        public int id = 0;
        public int courseId = 0;
        public String name = "";
        /** 1-PPT，2-Docx·，3-Excel */
        public int type = -1;
        public String url = "";
        public String reportUrl = "";
    }

}
