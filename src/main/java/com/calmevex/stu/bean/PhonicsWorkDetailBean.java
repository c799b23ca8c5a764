/*
 * Lists work entries, each with an index, a status, a type and a float score.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

/**
 * 功能：phonic作业列表
 */
public class PhonicsWorkDetailBean extends BaseBean {

    public ArrayList<PhonicsWorkDetail> data;

    public class PhonicsWorkDetail {
        public int index;
        public int status;
        public int type;
        public float score;
    }
}
