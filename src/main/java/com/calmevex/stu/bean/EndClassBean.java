/*
 * Serializable holder whose data field carries one EndClass record. That record holds the lesson
 * and word counts, a next-section flag, a share type, the student id and the class schedule id.
 */
package com.calmevex.stu.bean;

import java.io.Serializable;

public class EndClassBean extends BaseBean implements Serializable {

    /**
     * EndClass is a non-static inner class, so serializing it also writes its enclosing
     * EndClassBean, which is why the outer class implements Serializable too.
     */
    public class EndClass implements Serializable {
        /** 上课时长 */
        public long lessonCnt;
        /** 填词数量 */
        public long wordsCnt;
        /** 0：没有，1：有 */
        public int hasNextSection;
        /** 分享随机组合（0：生字词, 1：发音打分, 2：大家唱, 4: 句子打分）  */
        public int shareType;
        /** id  */
        public long stuId;
        /** 课堂课程排课id  */
        public long classSchId;
    }

    public EndClass data;

}
