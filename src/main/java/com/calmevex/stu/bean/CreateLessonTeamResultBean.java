/*
 * Holds one lesson team record under data, with a team id, a camp id and a referrer id.
 */
package com.calmevex.stu.bean;

public class CreateLessonTeamResultBean extends BaseBean {

    public class LessonTeam {
        public long teamId;
        public int classCampId;
        public long referrerId;
    }

    public LessonTeam data;
}
