/*
 * Wraps a single course detail number string for phonics work.
 */
package com.calmevex.stu.bean;

/**
 * 功能：phonic作业
 */
public class PhonicsWorkInfoBean extends BaseBean {

    public PhonicsWorkInfo data;

    public class PhonicsWorkInfo {
        public String courseDetailNo;
    }
}
