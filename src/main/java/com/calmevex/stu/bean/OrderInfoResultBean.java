/*
 * Holds a list of order entries, each with a student id, a course Chinese name and an expiry date
 * string.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class OrderInfoResultBean extends BaseBean {

    public ArrayList<OrderInfo> data;

    public class OrderInfo {
        public long stuId;
        public String courseCnName;
        public String expireDate;
    }
}
