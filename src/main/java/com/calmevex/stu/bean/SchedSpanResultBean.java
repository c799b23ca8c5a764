/*
 * Holds a list of selectable time spans in data, each with an id, value text, start and end
 * strings.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

/**
 * 获取时间段
 */
public class SchedSpanResultBean extends BaseBean {
    public class schedSpan{
        public long id;
        public String value;
        public String startTime;
        public String endTime;
        /**
         * isCurrent is an int, not a boolean, so callers compare it as a number.
         */
        public int isCurrent;
    }
    public ArrayList<schedSpan> data;
}
