/*
 * Wraps one course detail record with id, cover photo and Chinese and English names, alongside the
 * highlight fields commented below.
 */
package com.calmevex.stu.bean;

public class NestResultBean extends BaseBean {

    public NestClass data;

    public class NestClass {
        public long courseDetailId;
        public String courseDetailCoverHPhoto;
        public String courseDetailCnName;
        public String courseDetailEnName;
        public int isShow;                    //是否展示高亮
        public int courseDetailLevel;         //高亮课程的等级
    }
}
