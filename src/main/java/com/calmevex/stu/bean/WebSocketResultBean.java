package com.calmevex.stu.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WebSocketResultBean {

    public int socketConnectMaxNum;
    public int clientLeaseExpirationDuration;
    public int heartbeatInterval;
    public String channelName;
    public String companionUrl;
    public long realRoomId;
    public int pageIndex;
    public int stageIndex;
    public String currentTime;
    /**
     * Stays -1 when never assigned after construction, while the other int fields default to 0.
     */
    public int pageStep = -1;
    public int msgTag;
    public long currentTimestamp;
    public int errorCode;
    public String msg;

    public Assist assist;

    public ArrayList<Student> student;

    public Teacher teacher;

    public ArrayList<Teacher> standbyTeacher;

    public long userId;
    public long startTime;
    public int select;




    /**
     * Student is the only nested type here that is static and Serializable.
     */
    public static class Student implements Serializable {
        public int userId;
        public int serverType;
        public String platform;
        public String enName;
        public String cnName;
        public int teamStatus;
        public int online;
        public int sex;
        public int stageCount;
        public int awardCount;
        public String portrait;
    }

    public class Assist {
        public int userId;
        public String platform;
        public String enName;
        public String cnName;
        public int online;
    }

    public class Teacher {
        public int userId;
        public String cnName;
        public String enName;
        public String platform;
        public int online;
        public String portrait;
    }
    /**************** 比较双方是否相同 ********************/
    /**
     * 检测学生状态 是否有 【在线与下线】变化
     */
    public boolean StudentChange(ArrayList<WebSocketResultBean.Student> list) {
            // Needs student to be non-null, or a NullPointerException is thrown. Compares
            // the sizes first, then the online status of each element pair.
            if (list == null || this.student.size() != list.size()) {
                return true;
            }
            for (int i = 0; i < list.size(); i++) {
                if (this.student.get(i).online != list.get(i).online) {
                    return true;
                }
            }
            return false;

    }

    /**
     * 检测老师状态【在线与下线】变化
     */
    public boolean TeacherChange(WebSocketResultBean.Teacher newTeacher) {
        // Needs teacher to be non-null, or a NullPointerException is thrown. Returns true whenever
        // the online status of the two differs.
        return newTeacher == null || this.teacher.online != newTeacher.online;
    }
}
