/*
 * Holds the confirm result for a chosen time span, with an int effectState and a long schId inside
 * the non-static ConfirmResult.
 */
package com.calmevex.stu.bean;

/**
 * 选择时间段
 */
public class SchedSpanConfirmResultBean extends BaseBean {
    public ConfirmResult data;

    public class ConfirmResult{
        public int effectState;
        public long schId;
    }
}
