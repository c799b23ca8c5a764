/*
 * Serializable response bean with after-class details: course and lesson names, lesson and word
 * counts, cover and share background URLs, and the student's id, portrait, name and total award
 * count. The inner class must also be Serializable, because serializing the bean writes data as
 * well.
 */
package com.calmevex.stu.bean;

import java.io.Serializable;

public class AfterClassInfoBean extends BaseBean implements Serializable{
    public AfterClassInfo data;

    public class AfterClassInfo implements Serializable{
        public long courseId;
        public String courseCnName;
        public String courseDetailEnName;
        public String courseDetailCnName;
        public int lessonCnt;
        public int wordsCnt;
        public String courseDetailDescription;
        public String courseDetailCoverHPhoto;
        public int courseTagType;
        public long stuId;
        public String AndroidShareBGUrl;
        public String AndroidMvpShareBGUrl;
        public String stuPortrait;
        public String stuEnName;
        public int totalAwardCnt;
    }
}
