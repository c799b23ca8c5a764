/*
 * Carries a list of SchedSpan records in data, each with a class date, start and end times and
 * audit fields, all times kept as plain strings.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

/**
 * 日程列表
 */
public class SchedSpanListBean extends BaseBean {

    /**
     * Static, so a SchedSpan can be built on its own, without an enclosing SchedSpanListBean
     * instance.
     */
    public static class SchedSpan{
        public long id;
        public String classDate;
        public String creator;
        public String createTime;
        public String updater;
        public String updateTime;
        public int isDel;
        public int versions;
        public String startTime;
        public String endTime;
    }

    public ArrayList<SchedSpan> data;
}
