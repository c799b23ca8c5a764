/*
 * Holds an int show flag that starts at 0 and an activity info object with a single jump URL.
 */
package com.calmevex.stu.bean;

public class MitCashBackBean {

    public class CashBackInfo {
        public String jumpUrl;
    }

    public int show = 0;
    public CashBackInfo activityInfo;
}
