/*
 * Wraps one StudyMsg of long counters for lessons, words, awards, study days, MVPs and total
 * lesson time, plus a student id.
 */
package com.calmevex.stu.bean;

public class GetStudyMsgResultBean extends BaseBean {

    public StudyMsg data;

    public class StudyMsg {
        public long lessonCnt;
        public long wordsCnt;
        public long awardCnt;
        public long studyDayCnt;
        public long mvpCnt;
        public long lessonTotalTime;
        public long stuId;
    }
}
