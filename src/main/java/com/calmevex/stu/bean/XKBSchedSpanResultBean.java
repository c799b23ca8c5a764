/*
 * Holds the time span choices in data as schedSpanList, together with a changeValidDivisionTime
 * string.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

/**
 * 选课宝选择时间段
 */
public class XKBSchedSpanResultBean extends BaseBean {
    /**
     * Has the same fields as SchedSpanResultBean.schedSpan but is a separate type, so lists of one
     * cannot be used as lists of the other.
     */
    public class schedSpan{
        public long id;
        public String value;
        public String startTime;
        public String endTime;
        public int isCurrent;
    }

    public class XKBSchedSpanResultData{
        public ArrayList<XKBSchedSpanResultBean.schedSpan> schedSpanList;
        public String changeValidDivisionTime;
    }

    public XKBSchedSpanResultBean.XKBSchedSpanResultData data;
}
