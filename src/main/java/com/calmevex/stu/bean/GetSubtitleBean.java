/*
 * Wraps one record that holds a Chinese subtitle string, an English subtitle string and an id.
 */
package com.calmevex.stu.bean;

public class GetSubtitleBean extends BaseBean {

    public class CourseInfo {
        public String cnSubtitle;
        public String enSubtitle;
        public long id;
    }

    public CourseInfo data;

}
