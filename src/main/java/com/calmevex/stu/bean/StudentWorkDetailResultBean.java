/*
 * Holds one student work record in data, with a score, URLs, names, photos and a status.
 */
package com.calmevex.stu.bean;

import java.io.Serializable;

/**
 * 作品详细信息
 */
public class StudentWorkDetailResultBean extends BaseBean implements Serializable {

    /**
     * A non-static inner class, so serializing it also writes the enclosing bean through its
     * implicit outer reference.
     */
    public class StudentWorkDetail implements Serializable {
        public long id;
        /**
         * score is a float here, while the singing beans use double.
         */
        public float score;
        public String url;
        public String courseDetailCnName;
        public String courseDetailEnName;
        public String courseDetailGroupMpPhoto;
        public String courseDetailGroupPcPhoto;
        public String courseDetailWorkUrl;
        public int status;
        public String courseDetailCoverHPhoto;
    }

    public StudentWorkDetail data;
}
