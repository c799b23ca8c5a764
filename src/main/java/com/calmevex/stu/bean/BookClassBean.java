/*
 * Response bean carrying the class schedule id of the booked class.
 */
package com.calmevex.stu.bean;

/**
 * 预约课程返回结果
 */
public class BookClassBean extends BaseBean {
    public BookData data;

    public class BookData {
        public long classSchId;
    }
}
