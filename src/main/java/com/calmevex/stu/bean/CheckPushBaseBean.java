/*
 * Response bean whose data holds a single boolean check flag.
 */
package com.calmevex.stu.bean;

public class CheckPushBaseBean extends BaseBean {
    public CheckPushBean data;

    public class CheckPushBean {
        public boolean check;
    }
}
