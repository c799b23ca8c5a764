/*
 * Binds three URL strings to XML elements of the same names through Simple XML annotations, and
 * exposes them through plain getters and setters. Because @Root has strict = false, the parser
 * skips elements that have no matching field. Because each element has required = false, a field
 * stays null when its element is missing.
 */
package com.calmevex.stu.ui.live.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false) public class XMLBean {

    @Element(name = "h5CoursewareUrl", required = false) private String h5CoursewareUrl;

    @Element(name = "h5CoursewareNextPageUrl", required = false)
    private String h5CoursewareNextPageUrl;

    @Element(name = "teachingPlanUrl", required = false) private String teachingPlanUrl;

    public String getH5CoursewareNextPageUrl() {
        return h5CoursewareNextPageUrl;
    }

    public String getH5CoursewareUrl() {
        return h5CoursewareUrl;
    }

    public String getTeachingPlanUrl() {
        return teachingPlanUrl;
    }

    public void setH5CoursewareNextPageUrl(String h5CoursewareNextPageUrl) {
        this.h5CoursewareNextPageUrl = h5CoursewareNextPageUrl;
    }

    public void setH5CoursewareUrl(String h5CoursewareUrl) {
        this.h5CoursewareUrl = h5CoursewareUrl;
    }

    public void setTeachingPlanUrl(String teachingPlanUrl) {
        this.teachingPlanUrl = teachingPlanUrl;
    }
}
