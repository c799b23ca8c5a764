/*
 * Wraps one LessonTeamInfo as data. It carries the team, camp and referrer ids, a status and a
 * member list of TeamPersonInfo entries, each with an id, a portrait and names.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class GetLessonTeamResultBean extends BaseBean {

    /**
     * Static nested class, so unlike the inner team type in CreateLessonTeamResultBean it can be
     * built without an outer instance.
     */
    public static class LessonTeamInfo {
        public long teamId;
        public int classCampId;
        public long referrerId;
        public int teamStatus;
        public ArrayList<TeamPersonInfo> memberList;
    }

    public static class TeamPersonInfo {
        public long stuId;
        public String portrait;
        public String enName;
        public String cnName;
        public String wxNickname;
    }

    public LessonTeamInfo data;
}
